/*
 * Maps the music catalog endpoints onto FormDao.post. Each method turns its arguments into text
 * form fields, posts them to one fixed path on the calling thread, and returns the raw reply for
 * the caller to parse. Nothing is cached or parsed here, and any network or I/O failure reaches
 * the caller as the thrown exception.
 */
package com.elmetec.student.dao.daoImpl;

import android.content.Context;

import com.elmetec.student.dao.MusicDao;

import okhttp3.FormBody;

/**
 * 曲库接口：每个方法向 API_V2_SERVICE 提交一个表单并返回响应文本
 */
public class MusicDaoImpl extends FormDao implements MusicDao {

    public MusicDaoImpl(Context context) {
        super(context);
    }

    /**
     * 教材的曲目（分页）及购买信息
     */
    @Override
    public String getMusicListDetail(long bookId, int offset, int pageSize) throws Exception {
        FormBody.Builder formBuilder = new FormBody.Builder();
        // bookId is a long here but an int in getMusics; both go out as decimal text.
        formBuilder.add("bookId", String.valueOf(bookId));
        formBuilder.add("offset", String.valueOf(offset));
        // offset and pageSize are passed through unchecked, so the server alone decides what a
        // negative or zero value means.
        formBuilder.add("pageSize", String.valueOf(pageSize));
        return post("/phone/student/getMusicListDetail.json", formBuilder);
    }

    /**
     * 教材的曲目（分页）
     */
    @Override
    public String getMusics(int bookId, int offset, int pageSize) throws Exception {
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("bookId", String.valueOf(bookId));
        formBuilder.add("offset", String.valueOf(offset));
        formBuilder.add("pageSize", String.valueOf(pageSize));
        return post("/phone/common/getMusics.json", formBuilder);
    }

    /**
     * 学生已购的曲目
     */
    @Override
    public String getAllMyMusic(long studentId) throws Exception {
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("studentId", String.valueOf(studentId));
        return post("/phone/student/getAllMyMusic.json", formBuilder);
    }

    /**
     * 教材列表（分页）
     */
    @Override
    public String getCatalogs(int offset, int pageSize) throws Exception {
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("offset", String.valueOf(offset));
        formBuilder.add("pageSize", String.valueOf(pageSize));
        return post("/phone/common/getCatalogs.json", formBuilder);
    }

    /**
     * 曲库首页轮播图
     */
    @Override
    public String getCatalogBanners() throws Exception {
        FormBody.Builder formBuilder = new FormBody.Builder();
        // An empty builder still makes a POST, with a body that holds no fields.
        return post("/phone/common/getCatalogBanners.json", formBuilder);
    }

    /**
     * 曲库首页的教材分组
     */
    @Override
    public String getCatalogHomeData() throws Exception {
        FormBody.Builder formBuilder = new FormBody.Builder();
        return post("/phone/common/getCatalogHomeData.json", formBuilder);
    }

    /**
     * 曲目详情
     */
    @Override
    public String musicDetail(int musicId) throws Exception {
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("musicId", String.valueOf(musicId));
        return post("/phone/common/musicDetail.json", formBuilder);
    }

    /**
     * 曲目所属教材的购买信息（参数为曲目ID）
     */
    @Override
    public String getBookPayDetail(String musicId) throws Exception {
        FormBody.Builder formBuilder = new FormBody.Builder();
        // The id string is sent as given; FormBody only form-encodes it.
        formBuilder.add("musicId", musicId);
        return post("/phone/student/getBookPayDetail.json", formBuilder);
    }

    /**
     * 按关键字搜索曲目（分页）
     */
    @Override
    public String searchMusics(String keywords, int offset, int pageSize) throws Exception {
        FormBody.Builder formBuilder = new FormBody.Builder();
        // Keywords go out as raw text that FormBody form-encodes, unlike the name in
        // UserDaoImpl.modifyInformation, which is URL-encoded first.
        formBuilder.add("keywords", keywords);
        formBuilder.add("offset", String.valueOf(offset));
        formBuilder.add("pageSize", String.valueOf(pageSize));
        return post("/phone/common/searchMusics.json", formBuilder);
    }

    /**
     * 按关键字搜索教材和曲目，两者各自分页
     */
    @Override
    public String searchBookAndMusic(String keywords, int bookOffset, int bookPageSize, int musicOffset, int musicPageSize) throws Exception {
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("keywords", keywords);
        // The book and music paging values travel as four separate fields, so the two lists can be
        // requested at different positions in one call.
        formBuilder.add("bookOffset", String.valueOf(bookOffset));
        formBuilder.add("bookPageSize", String.valueOf(bookPageSize));
        formBuilder.add("musicOffset", String.valueOf(musicOffset));
        formBuilder.add("musicPageSize", String.valueOf(musicPageSize));
        return post("/phone/common/searchBookAndMusic.json", formBuilder);
    }
}
