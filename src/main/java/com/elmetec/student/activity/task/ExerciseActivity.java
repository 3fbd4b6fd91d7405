/*
 * Lets the student preview a recorded or picked video, type a message and submit it for a task.
 * submit checks the network and the file; for paid tasks it first fetches the balance on a worker
 * thread and shows SubmitTaskDialog. upload posts the file as multipart form data through OkHttp,
 * then calls submitTask with the returned video address on the callback thread. showResult moves
 * back to the UI thread, broadcasts refresh intents on success and opens TaskSuccessActivity,
 * whose OK result closes this screen.
 */
package com.elmetec.student.activity.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.elmetec.student.R;
import com.elmetec.student.activity.base.BaseActivity;
import com.elmetec.student.activity.mine.money.MoneyHomeActivity;
import com.elmetec.student.bean.MoneyBalance;
import com.elmetec.student.bean.Status;
import com.elmetec.student.bean.Task0;
import com.elmetec.student.business.TaskBusiness;
import com.elmetec.student.business.UserBusiness;
import com.elmetec.student.business.businessImpl.TaskBusinessImpl;
import com.elmetec.student.business.businessImpl.UserBusinessImpl;
import com.elmetec.student.util.ClientUtil;
import com.elmetec.student.util.FileUtil;
import com.elmetec.student.util.NetworkUtil;
import com.elmetec.student.util.ValueUtil;
import com.elmetec.student.widget.MyToast;
import com.elmetec.student.widget.dialog.SubmitTaskDialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 提交作业界面：预览视频、填写留言，上传视频后提交作业
 */
public class ExerciseActivity extends BaseActivity implements View.OnClickListener {

    private Task0 task;
    private String filePath;
    /**
     * Decides who owns the file: when false, onDestroy deletes filePath.
     */
    private boolean isLocal;

    private TextView tvTitle;
    private VideoView vvTake;
    private EditText etMessage;
    private TextView tvSubmit;
    private LinearLayout llLoading;

    private TaskBusiness taskBusiness;
    private UserBusiness userBusiness;
    private ClientUtil clientUtil;
    private NetworkUtil networkUtil;
    private MyToast toast;
    /**
     * Created lazily on the first paid submit and reused afterwards; its listener is set only
     * once.
     */
    private SubmitTaskDialog submitTaskDialog;

    /**
     * 打开提交作业界面；isLocal 为 true 是相册中选择的视频，false 是刚录制的视频
     */
    public static void startExerciseActivity(Activity act, Task0 task, String filePath, boolean isLocal) {
        Intent intent = new Intent(act, ExerciseActivity.class);
        intent.putExtra("task", task);
        intent.putExtra("filePath", filePath);
        intent.putExtra("isLocal", isLocal);
        // Request code 1; after a successful submission this activity sets RESULT_OK, which the
        // caller receives once this activity finishes.
        act.startActivityForResult(intent, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_exercise);
        // Order matters: initWidget reads task for the title and filePath for the video, so the
        // intent data must be loaded first.
        getIntentData();
        initInstance();
        initWidget();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        vvTake.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 录制的视频只是缓存，离开时删除；相册中的视频保留
        if (!isLocal && filePath != null && filePath.length() > 0) {
            new FileUtil().deleteFileSafely(new File(filePath));
        }
    }

    @Override
    protected void getIntentData() {
        super.getIntentData();
        task = getIntent().getParcelableExtra("task");
        filePath = getIntent().getStringExtra("filePath");
        // Defaults to false, so a missing extra is treated as a recorded video, and its file is
        // deleted on destroy.
        isLocal = getIntent().getBooleanExtra("isLocal", false);
    }

    @Override
    protected void initInstance() {
        super.initInstance();
        taskBusiness = TaskBusinessImpl.getInstance(this);
        userBusiness = UserBusinessImpl.getInstance(this);
        clientUtil = new ClientUtil(this);
        networkUtil = new NetworkUtil(this);
        toast = new MyToast(this);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        // task comes straight from the intent extra and must be present here.
        tvTitle.setText(task.getMusTitle());
        vvTake = (VideoView) findViewById(R.id.vvTake);
        etMessage = (EditText) findViewById(R.id.etMessage);
        tvSubmit = (TextView) findViewById(R.id.tvSubmit);
        llLoading = (LinearLayout) findViewById(R.id.llLoading);
        // The video is loaded only if the file exists; otherwise the view stays empty and submit
        // later reports the missing file.
        if (filePath != null && new File(filePath).exists()) {
            vvTake.setVideoPath(filePath);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llBack:
                finish();
                break;
            case R.id.vvTake:
                if (vvTake.isPlaying()) {
                    vvTake.pause();
                } else {
                    vvTake.start();
                }
                break;
            case R.id.tvSubmit:
                submit();
                break;
            default:
                break;
        }
    }

    /**
     * 提交：检查网络和视频文件，付费作业先核对余额
     */
    private void submit() {
        // The checks run in order: no connection (type 0), then a missing file, then the paid-task
        // detour; only a free task with a file uploads directly.
        if (networkUtil.getType() == 0) {
            toast.showToast(getResources().getString(R.string.network_0));
        } else if (filePath == null || !new File(filePath).exists()) {
            toast.showToast(getResources().getString(R.string.videoPath_none));
        } else if (task.isWorkPay()) {
            // Paid tasks go through the balance dialog, and upload runs only if the dialog reports
            // that the student can pay.
            showSubmitTaskDialog();
        } else {
            upload();
        }
    }

    /**
     * 获取余额后显示付费作业对话框，余额不足时改为充值
     */
    private void showSubmitTaskDialog() {
        // The button is disabled while the balance request runs, so repeated taps cannot start
        // several requests; it is re-enabled on the UI thread whatever the outcome.
        tvSubmit.setEnabled(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                MoneyBalance balance = null;
                try {
                    // Any exception leaves balance null, and that is reported below as a failure
                    // to read the balance.
                    balance = userBusiness.getMyBalance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Copied into a final local so the inner Runnable can capture it.
                final MoneyBalance moneyBalance = balance;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvSubmit.setEnabled(true);
                        if (moneyBalance == null) {
                            toast.showToast("未能获取到用户余额,无法提交作业");
                            return;
                        }
                        if (submitTaskDialog == null) {
                            submitTaskDialog = new SubmitTaskDialog(ExerciseActivity.this);
                            submitTaskDialog.setListener(new SubmitTaskDialog.SubmitTaskDialogListener() {
                                @Override
                                public void onSubmit(boolean isCanSubmit) {
                                    // The dialog decides isCanSubmit from the values passed in
                                    // setMoneyData; true continues to the upload, false opens the
                                    // recharge screen instead.
                                    if (isCanSubmit) {
                                        upload();
                                    } else {
                                        // 充值
                                        startActivity(new Intent(ExerciseActivity.this, MoneyHomeActivity.class));
                                    }
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                        }
                        // The values are set again on every show, so a reused dialog shows the
                        // latest price and balance.
                        submitTaskDialog.setMoneyData(task.getWorkMoney(), new BigDecimal(moneyBalance.getBalance()));
                        submitTaskDialog.show();
                    }
                });
            }
        }).start();
    }

    /**
     * 上传视频文件，服务器返回视频地址后提交作业
     */
    private void upload() {
        // The button stays disabled and the loading view stays visible until showResult restores
        // both, on success or failure.
        tvSubmit.setEnabled(false);
        llLoading.setVisibility(View.VISIBLE);
        // The message is read now on the UI thread, because the callbacks below run on an OkHttp
        // background thread.
        final String message = new ValueUtil().convert(etMessage.getText().toString());

        File file = new File(filePath);
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Sent as one multipart part named fileName that carries the raw file bytes.
        body.addFormDataPart("fileName", file.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        Request request = new Request.Builder()
                .url("https://m.app.example/v2/phone/common/uploadVideo.json")
                .post(body.build())
                .build();
        // enqueue runs the request asynchronously; both callbacks arrive off the UI thread, so all
        // view changes go through showResult.
        clientUtil.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showResult(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole response body into memory.
                String result = response.body().string();
                HashMap<String, String> map = null;
                try {
                    JSONObject json = new JSONObject(result);
                    // Status 0 means the upload succeeded. The second step, submitTask, also runs
                    // on this background thread and returns its own status map.
                    if (json.getInt("status") == 0) {
                        // 视频地址在 data 中
                        map = taskBusiness.submitTask(spu.getInt("user_id", 0), task.getMusId(),
                                task.getTaskId(), json.getString("data"), message);
                    } else {
                        // A failed upload is put into the same status/msg map shape that
                        // submitTask returns, so showResult handles both alike; for example,
                        // status 3 with msg "x" becomes {"status":"3","msg":"x"}.
                        map = new HashMap<String, String>();
                        map.put("status", String.valueOf(json.getInt("status")));
                        map.put("msg", json.optString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If parsing or submitting throws, map stays null, and showResult reports a
                // generic submit failure.
                showResult(map);
            }
        });
    }

    /**
     * 提交结果：成功时通知任务界面刷新并打开完成界面，失败时显示错误
     */
    private void showResult(final HashMap<String, String> map) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvSubmit.setEnabled(true);
                llLoading.setVisibility(View.GONE);
                if (map == null || map.get("status") == null) {
                    toast.showToast(getResources().getString(R.string.submitFailed));
                } else if ("0".equals(map.get("status"))) {
                    // Three local broadcasts ask other screens to reload; UnfinishedFragment
                    // listens for refresh_task_flag and reloads from page 1.
                    LocalBroadcastManager manager = LocalBroadcastManager.getInstance(ExerciseActivity.this);
                    manager.sendBroadcast(new Intent("refresh_task_detail_flag"));
                    manager.sendBroadcast(new Intent("refresh_task_phrase_flag"));
                    manager.sendBroadcast(new Intent("refresh_task_flag"));
                    // This result reaches the caller once TaskSuccessActivity returns OK and this
                    // activity finishes.
                    setResult(RESULT_OK);
                    Intent intent = new Intent(ExerciseActivity.this, TaskSuccessActivity.class);
                    intent.putExtra("share_title", task.getMusTitle());
                    // The share address comes from the map returned by submitTask.
                    intent.putExtra("share_url", map.get("share"));
                    startActivityForResult(intent, 1);
                } else {
                    // The server's status code and message are mapped through ClientUtil.getError
                    // to the text shown to the student.
                    Status status = new Status();
                    status.setCode(Integer.parseInt(map.get("status")));
                    status.setMsg(map.get("msg"));
                    toast.showToast(clientUtil.getError(status).getMsg());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 完成界面返回后关闭本界面
        if (requestCode == 1 && resultCode == RESULT_OK) {
            finish();
        }
    }
}
