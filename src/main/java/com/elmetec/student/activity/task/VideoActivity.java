/*
 * Records a video clip with a live preview, then hands the file and the received task to
 * ExerciseActivity. A tap on the start control switches between start() and stop(). start() makes
 * a fresh .mp4 path in the disk cache and starts the recorder and the chronometer. stop() reads
 * the chronometer text and refuses takes under three seconds. The isRecording flag is shared by
 * the click, back-key, tick and lifecycle handlers, and it decides whether a take is handed on or
 * discarded. An orientation listener keeps isLandscape current so start() can suggest landscape
 * shooting.
 */
package com.elmetec.student.activity.task;

import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;

import com.elmetec.student.R;
import com.elmetec.student.activity.base.BaseActivity;
import com.elmetec.student.bean.Task0;
import com.elmetec.student.util.FileUtil;
import com.elmetec.student.util.MediaRecorderUtil;
import com.elmetec.student.widget.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.UUID;

/**
 * @description 录制视频
 */
public class VideoActivity extends BaseActivity implements View.OnClickListener , Chronometer.OnChronometerTickListener{

    private SurfaceView svPreview;
    private Chronometer chronometer;
    private ImageView ivStart;
    private MediaRecorderUtil mediaRecorderUtil;
    private Task0 task;
    private FileUtil fileUtil;
    /**
     * Path of the current take: start() sets it, back() deletes the file, and a successful stop()
     * passes it to ExerciseActivity.
     */
    private String filePath;
    private boolean isRecording;
    private MyToast toast;
    private AlbumOrientationEventListener orientationEventListener;
    private boolean isLandscape;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 保持屏幕常亮
        setContentView(R.layout.task_video);
        getIntentData();
        // initWidget must run before initInstance, because the recorder util is built around the
        // SurfaceView found there.
        initWidget();
        initInstance();
        initData();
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
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is enabled in initData, so it is turned off here to stop orientation
        // callbacks after the screen is gone.
        orientationEventListener.disable();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen while recording goes through stop(), which applies the same
        // three-second rule as a tap. A take still too short to hand in is dropped as back()
        // drops it, so nothing goes on recording in the background.
        if (isRecording) {
            stop();
        }
        if (isRecording) {
            back();
        }
    }

    @Override
    protected void getIntentData() {
        super.getIntentData();
        task = getIntent().getParcelableExtra("task");
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        svPreview = (SurfaceView) findViewById(R.id.svPreview);
        chronometer = (Chronometer) findViewById(R.id.chronometer);
        ivStart = (ImageView) findViewById(R.id.ivStart);
        toast = new MyToast(this);
    }

    @Override
    protected void initInstance() {
        super.initInstance();
        fileUtil = new FileUtil();
        mediaRecorderUtil = new MediaRecorderUtil(context, svPreview);
    }

    @Override
    protected void initData() {
        super.initData();
        orientationEventListener = new AlbumOrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL);
        orientationEventListener.enable();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                back();
                break;
            case R.id.rlStart:
                if (isRecording) {
                    stop();
                }else {
                    start();
                }
                break;
            default:
                break;
        }
    }

    /**
     * @description 监听对返回按钮的监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key goes through back(), so it discards the current take instead of
                // handing it on.
                back();
                handled = true;
                break;

            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }

        return handled;
    }

    /**
     * @description 返回
     */
    private void back() {
        // Puts the chronometer, the button image and the recorder back in their idle state before
        // leaving, matching what a successful stop() does.
        if (isRecording) {
            chronometer.stop();
            chronometer.setOnChronometerTickListener(null);
            chronometer.setBase(SystemClock.elapsedRealtime());
            ivStart.setImageResource(R.drawable._ff0000_filling_100r);
            ivStart.setPadding(4, 4, 4, 4);
            isRecording = false;
            mediaRecorderUtil.stopRecoder();
        }
        // Deletes the file start() created, so leaving by this path keeps no clip; filePath is
        // still null if no take was ever started.
        if (filePath != null && filePath.length()>0) {
            new FileUtil().deleteFileSafely(new File(filePath));
        }
        finish();
    }

    /**
     * 开始录制
     */
    private void start() {
        if (!isLandscape) {
            toast.showToast("建议横屏拍摄");
        }
        
        ivStart.setImageResource(R.drawable._86af49_filling_5r);
        ivStart.setPadding(40, 40, 40, 40);
        isRecording = true;
        // Each take gets a random UUID name, e.g. <cache>/video/<uuid>.mp4, so successive takes do
        // not share a file.
        String fileName = UUID.randomUUID().toString()+".mp4";
        String fileFolder = FileUtil.getDiskCacheDir(this, "video").getAbsolutePath();
        filePath = fileFolder + File.separator+ fileName;
        fileUtil.existsFile(filePath);
        mediaRecorderUtil.startRecoder(filePath);
        chronometer.setOnChronometerTickListener(this);
        // The base is reset to now so the chronometer text starts at 00:00, which stop() and
        // onChronometerTick parse.
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();
    }

    private void stop() {

        // Parses the MM:SS text. For example, "00:02" gives min 0 and second 2, so only a toast
        // shows and recording goes on. "00:03" or later stops the recorder, opens ExerciseActivity
        // with the task and path, and finishes.
        String time = chronometer.getText().toString();
        String fields[] = time.split(":");
        int min = Integer.parseInt(fields[0]);
        int second = Integer.parseInt(fields[1]);
        if (min == 0 && second <= 2) {
            toast.showToast(getResources().getString(R.string.less_2));
        }else {
            chronometer.stop();
            chronometer.setOnChronometerTickListener(null);
            chronometer.setBase(SystemClock.elapsedRealtime());
            ivStart.setImageResource(R.drawable._ff0000_filling_100r);
            ivStart.setPadding(4, 4, 4, 4);
            isRecording = false;
            mediaRecorderUtil.stopRecoder();
            ExerciseActivity.startExerciseActivity(VideoActivity.this, task, filePath, false);
            finish();
        }
    }

    @Override
    public void onChronometerTick(Chronometer chronometer) {
        String time = chronometer.getText().toString();
        // Auto-stop: the first tick that shows 10:01 calls stop(). There min is 10, so the
        // short-take check passes and the clip is handed on.
        if ("10:01".equals(time)) {
            stop();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 1 closes this screen; any other result leaves it
        // open.
        if (resultCode != RESULT_OK) {
            return;
        }else {
            switch (requestCode) {
                case 1:
                    finish();
                    break;
            }
        }
    }

    private class AlbumOrientationEventListener extends OrientationEventListener {

        public AlbumOrientationEventListener(Context context) {
            super(context);
        }

        public AlbumOrientationEventListener(Context context, int rate) {
            super(context, rate);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            if (orientation == ORIENTATION_UNKNOWN) {
                return;
            }

            // Sensor degrees map to quadrants. Values near 0 or 180 (e.g. 20 or 200) count as
            // portrait, and values near 90 or 270 (e.g. 100 or 300) count as landscape. The final
            // else catches anything outside 0 to 359.
            if ((orientation >= 0 && orientation <= 45) || orientation > 315) {
                isLandscape = false;
            } else if (orientation > 45 && orientation <= 135) {
                isLandscape = true;
            } else if (orientation > 135 && orientation <= 225) {
                isLandscape = false;
            } else if (orientation > 225 && orientation <= 315) {
                isLandscape= true;
            } else {
                isLandscape = false;
            }
        }
    }
}
