/*
 * Sends the student task requests over HTTP. Each method turns its arguments into a form-encoded
 * POST body, posts it to a path under the v2 base address through one shared OkHttpClient, and
 * returns the response body as text. Calls run synchronously with execute, so each method blocks
 * its thread until the server answers and must not run on the Android main thread. The HTTP status
 * is not inspected, so whatever body the server sends comes back to the caller unchanged. Network
 * failures surface as IOException from execute.
 */
package com.elmetec.student.dao.daoImpl;

import android.content.Context;

import com.elmetec.student.bean.Task0;
import com.elmetec.student.dao.TaskDao;
import com.elmetec.student.db.DBHelper;
import com.elmetec.student.util.ClientUtil;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class TaskDaoImpl implements TaskDao {
    /**
     * Base address that every request path is appended to; changing it redirects all nine calls.
     */
    private static final String API_V2_SERVICE = "https://m.service.example/v2";

    /**
     * Built once in the constructor from ClientUtil and reused by every call, so all requests
     * share its settings.
     */
    private OkHttpClient client;
    private DBHelper db;

    /**
     * Both the client and db are created here, so the instance can send requests as soon as it is
     * constructed.
     */
    public TaskDaoImpl(Context context) {
        db = DBHelper.getInstance(context);
        client = new ClientUtil(context).getClient();
    }

    /**
     * Fetches a page of uncompleted tasks; each number is sent as a decimal string, so offset 20
     * and pageSize 10 become the form fields offset=20 and pageSize=10.
     */
    @Override
    public String getTask0(int studentId, int type, int offset, int pageSize) throws Exception {
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("studentId", String.valueOf(studentId));
        formBuilder.add("type", String.valueOf(type));
        formBuilder.add("offset", String.valueOf(offset));
        formBuilder.add("pageSize", String.valueOf(pageSize));
        RequestBody formBody = formBuilder.build();

        Request request = new Request.Builder().url(API_V2_SERVICE + "/phone/student/uncompleted.json")
                .post(formBody)
                .build();

        Response response = client.newCall(request).execute();
        return response.body().string();
    }

    /**
     * 删除作品
     */
    @Override
    public String deleteTask(int studentId, String workId, int musicId) throws Exception {
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("studentId", String.valueOf(studentId));
        // workId is sent as given, while the numeric identifiers are converted to strings first.
        formBuilder.add("workId", workId);
        formBuilder.add("musicId", String.valueOf(musicId));
        RequestBody formBody = formBuilder.build();

        Request request = new Request.Builder().url(API_V2_SERVICE+"/phone/student/deleteWork.json")
                .post(formBody)
                .build();

        Response response = client.newCall(request).execute();
        return response.body().string();
    }

    /**
     * Sends the same paging fields as getTask0 minus type, posted to the completed list instead of
     * the uncompleted one.
     */
    @Override
    public String getTask1(int studentId, int offset, int pageSize) throws Exception {
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("studentId", String.valueOf(studentId));
        formBuilder.add("offset", String.valueOf(offset));
        formBuilder.add("pageSize", String.valueOf(pageSize));
        RequestBody formBody = formBuilder.build();

        Request request = new Request.Builder().url(API_V2_SERVICE + "/phone/student/completed.json")
                .post(formBody)
                .build();

        Response response = client.newCall(request).execute();
        return response.body().string();
    }

    /**
     * 老师点评列表
     */
    @Override
    public String getAppraisals(int studentId, int musicId, String workId) throws Exception {
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("studentId", String.valueOf(studentId));
        formBuilder.add("musicId", String.valueOf(musicId));
        // The work is sent under the key workId here; getContrast posts to the same path but uses
        // the key taskId.
        formBuilder.add("workId", workId);
        RequestBody formBody = formBuilder.build();

        Request request = new Request.Builder().url(API_V2_SERVICE + "/phone/student/musicAppraisals.json")
                .post(formBody)
                .build();

        Response response = client.newCall(request).execute();
        return response.body().string();
    }

    /**
     * Reads the work identifier from getTaskId and the music identifier from getMusId of the task;
     * no studentId is sent.
     */
    @Override
    public String getTaskDetail(Task0 task) throws Exception {

        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("workId", task.getTaskId());
        formBuilder.add("musicId", String.valueOf(task.getMusId()));
        RequestBody formBody = formBuilder.build();

        Request request = new Request.Builder().url(API_V2_SERVICE + "/phone/student/taskMusicDetail.json")
                .post(formBody)
                .build();

        Response response = client.newCall(request).execute();
        return response.body().string();
    }

    /**
     * Posts to the same appraisal path as getAppraisals, differing only in sending the third
     * identifier under the key taskId.
     */
    @Override
    public String getContrast(int studentId, int musicId, String taskId) throws Exception {
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("studentId", String.valueOf(studentId));
        formBuilder.add("musicId", String.valueOf(musicId));
        formBuilder.add("taskId", taskId);
        RequestBody formBody = formBuilder.build();

        Request request = new Request.Builder().url(API_V2_SERVICE + "/phone/student/musicAppraisals.json")
                .post(formBody)
                .build();

        Response response = client.newCall(request).execute();
        return response.body().string();
    }

    /**
     * 提交作品
     */
    @Override
    public String submitTask(int studentId, int musicId, String taskId, String videoUrl, String message) throws Exception {

        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("studentId", String.valueOf(studentId));
        formBuilder.add("musicId", String.valueOf(musicId));
        // The taskId argument goes out under the key workId and message under the key messages, so
        // renaming the parameters does not change the form fields.
        formBuilder.add("workId", taskId);
        formBuilder.add("videoUrl", videoUrl);
        formBuilder.add("messages", message);
        RequestBody formBody = formBuilder.build();

        Request request = new Request.Builder().url(API_V2_SERVICE + "/phone/student/submitVideo.json")
                .post(formBody)
                .build();

        Response response = client.newCall(request).execute();
        return response.body().string();
    }

    /**
     * Sends appraisalIndexs as one prebuilt string to the examine path, together with the student,
     * music and task identifiers.
     */
    @Override
    public String examine(int studentId, int musicId, String taskId, String appraisalIndexs) throws Exception {
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("studentId", String.valueOf(studentId));
        formBuilder.add("musicId", String.valueOf(musicId));
        formBuilder.add("taskId", taskId);
        formBuilder.add("appraisalIndexs", appraisalIndexs);
        RequestBody formBody = formBuilder.build();

        Request request = new Request.Builder().url(API_V2_SERVICE + "/phone/student/musicAppraisalIdExamine.json")
                .post(formBody)
                .build();

        Response response = client.newCall(request).execute();
        return response.body().string();
    }

    /**
     * Narrows the declared exception to IOException, which the interface permits; a null workId
     * goes through String.valueOf and is sent as the text null.
     */
    @Override
    public String getMessageList(Long workId, int offset, int pageSize) throws IOException {
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("workId", String.valueOf(workId));
        formBuilder.add("offset", String.valueOf(offset));
        formBuilder.add("pageSize", String.valueOf(pageSize));
        RequestBody formBody = formBuilder.build();

        Request request = new Request.Builder().url(API_V2_SERVICE + "/phone/common/leaveMessageList.json")
                .post(formBody)
                .build();

        Response response = client.newCall(request).execute();
        return response.body().string();
    }
}
