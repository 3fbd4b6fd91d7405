/*
 * Base for the API classes. Each instance takes one OkHttp client from ClientUtil and appends a
 * subclass's path, which starts with a slash, to the fixed base address.
 */
package com.elmetec.student.dao.daoImpl;

import android.content.Context;

import com.elmetec.student.util.ClientUtil;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 接口的公共部分：向 API_V2_SERVICE 提交一个表单并返回响应文本，与 TaskDaoImpl 相同
 */
abstract class FormDao {
    private static final String API_V2_SERVICE = "https://m.service.example/v2";

    private OkHttpClient client;

    FormDao(Context context) {
        client = new ClientUtil(context).getClient();
    }

    /**
     * 提交表单，返回响应文本
     */
    String post(String path, FormBody.Builder formBuilder) throws Exception {
        RequestBody formBody = formBuilder.build();

        Request request = new Request.Builder().url(API_V2_SERVICE + path)
                .post(formBody)
                .build();

        // execute blocks the calling thread until the reply arrives, so post has to be called off
        // the main thread; network failures come out as exceptions, and the body text is returned
        // whatever the HTTP status.
        Response response = client.newCall(request).execute();
        return response.body().string();
    }
}
