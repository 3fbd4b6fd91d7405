/*
 * Declares the music and book catalog calls, each returning its result as a String and allowed to
 * throw any Exception. The paged calls take an offset and a page size, and searchBookAndMusic
 * takes one such pair for each of its two lists.
 */
package com.elmetec.student.dao;

public interface MusicDao {

    String getMusicListDetail(long bookId, int offset, int pageSize) throws Exception;

    String getMusics(int bookId, int offset, int pageSize) throws Exception;

    String getAllMyMusic(long studentId) throws Exception;

    String getCatalogs(int offset, int pageSize) throws Exception;

    String getCatalogBanners() throws Exception;

    String getCatalogHomeData() throws Exception;

    String musicDetail(int musicId) throws Exception;

    String getBookPayDetail(String bookIds) throws Exception;

    String searchMusics(String keywords, int offset, int pageSize) throws Exception;

    String searchBookAndMusic(String keywords, int bookOffset, int bookPageSize, int musicOffset, int musicPageSize) throws Exception;
}
