/*
 * Declares the music catalogue operations the app calls: paged catalog and music lists, banners
 * and home data, keyword searches, and detail and pay lookups for books and pieces. Every method
 * declares throws Exception, so callers handle any failure. Paging is passed as page and pageSize,
 * or as offset and pageSize for the two MusicListDetail queries, and searchBookAndMusic takes
 * separate paging for books and music and returns a raw Map.
 */
package com.elmetec.student.business;

import com.elmetec.student.bean.BookPayDetail;
import com.elmetec.student.bean.CatMus;
import com.elmetec.student.bean.Catalog;
import com.elmetec.student.bean.CatalogBanner;
import com.elmetec.student.bean.CatalogHomeBean;
import com.elmetec.student.bean.Music;
import com.elmetec.student.bean.MusicDetail;
import com.elmetec.student.bean.MusicListDetail;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface MusicBusiness {

    ArrayList<Catalog> getCatalogs(int page, int pageSize) throws Exception;

    ArrayList<CatalogHomeBean> getCatalogHomeData() throws Exception;

    ArrayList<Music> getMusics(int catalogId, int page, int pageSize) throws Exception;

    List<CatalogBanner> getCatalogBanners() throws Exception;

    Music musicDetail(Music music) throws Exception;

    ArrayList<CatMus> searchMusics(String keyword, int page, int pageSize) throws Exception;

    BookPayDetail.DataBean getBookPayDetail(String musicId) throws Exception;

    MusicListDetail getMusicListDetail(long bookId, int offset, int pageSize) throws Exception;

    MusicListDetail getAllMyMusic(long bookId, int offset, int pageSize) throws Exception;

    MusicDetail.DataBean getMusicDetail2(int musicId) throws Exception;

    Map searchBookAndMusic(String keyword, int bookPage, int bookPageSize, int musicPage, int musicPageSize) throws Exception;

}
