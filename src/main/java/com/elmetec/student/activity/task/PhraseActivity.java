/*
 * Shows a task's practice material one part at a time and plays each part's video on loop. The
 * current phrase and part indexes act as a cursor. Previous/next moves through the parts of a
 * phrase and then across phrases. Past the last part of the last phrase, a full-screen completion
 * dialog appears. Choosing to record there runs a background bind check against the task's
 * teacher. Depending on the returned flag, the activity shows a message, a dialog offering to bind
 * a teacher, or asks for storage, camera and audio permissions before opening VideoActivity. A
 * local broadcast on "refresh_task_phrase_flag" closes the activity.
 */
package com.elmetec.student.activity.task;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.transition.Transition;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmetec.student.R;
import com.elmetec.student.activity.base.BaseActivity;
import com.elmetec.student.activity.permission.PermissionActivity;
import com.elmetec.student.activity.teacher.SearchActivity;
import com.elmetec.student.bean.Part;
import com.elmetec.student.bean.Phrase;
import com.elmetec.student.bean.Task0;
import com.elmetec.student.business.UserBusiness;
import com.elmetec.student.business.businessImpl.UserBusinessImpl;
import com.elmetec.student.listener.OnTransitionListener;
import com.elmetec.student.listener.SampleListener;
import com.elmetec.student.util.MediaPlayerUtil;
import com.elmetec.student.util.OrientationUtils;
import com.elmetec.student.widget.LandLayoutVideo;
import com.elmetec.student.widget.MyDialog;
import com.elmetec.student.widget.MyDialog3;
import com.elmetec.student.widget.MyDialogFull;
import com.elmetec.student.widget.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Map;

public class PhraseActivity extends BaseActivity implements View.OnClickListener, MediaPlayerUtil.OnMediaPlayerListener {

    /**
     * Transition name given to the video player when the shared-element enter transition runs.
     */
    public static final String IMG_TRANSITION = "IMG_TRANSITION";
    public static final String TRANSITION = "TRANSITION";

    private RelativeLayout rlClaim;
    private TextView tvExercise;
    private TextView tvPhrase;

    private MyToast toast;
    private Task0 task;
    /**
     * Index into phrases, taken from the intent with a default of 0. Together with partIndex it
     * forms the cursor that refresh, setPart and nextAction move.
     */
    private int phraseIndex;
    private ArrayList<Phrase> phrases = new ArrayList<>();
    private ArrayList<Part> parts = new ArrayList<>();
    /**
     * Index into the parts of the current phrase. It starts at 0 and is reset to 0 whenever the
     * phrase changes forward.
     */
    private int partIndex;

    private TextView tvClaim;
    private TextView tvRemark;
    private LandLayoutVideo videoPlayer;
    private String videoPath = "";
    private Transition transition;
    /**
     * Read only by initTransition. While false, no postponed enter transition is set up.
     */
    private boolean isTransition;
    private OrientationUtils orientationUtils;
    private int playtype;
    private int current;
    /**
     * Last bind flag parsed from the server reply in BindFlagTask.onPostExecute.
     */
    private int flag;
    private AudioManager audioManager;
    private BindFlagTask bindFlagTask;
    private UserBusiness userBusiness;
    /**
     * Message 1 is posted only when the bind flag is 2. That flag comes from nextAction(1), which
     * in the shown calls is reached only from the completion dialog's button, so dialogFull is set
     * by then. Request code 2 is handled in onActivityResult.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    dialogFull.dismiss();
                    ArrayList<String> needs = new ArrayList<String>();
                    needs.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    needs.add(Manifest.permission.CAMERA);
                    needs.add(Manifest.permission.RECORD_AUDIO);
                    Intent intent = new Intent(context, PermissionActivity.class);
                    intent.putStringArrayListExtra("permissions", needs);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivityForResult(intent, 2);
                    break;
                default:
                    break;
            }
        }
    };
    private LinearLayout llPrevious;
    private TextView tvMolecular;
    private TextView tvDenominator;
    private PhraseRefreshReceiver phraseRefreshReceiver;

    /**
     * Closes this screen when the local broadcast arrives. It is registered in onCreate and
     * unregistered in onDestroy.
     */
    public class PhraseRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.task_phrase);
        // The order matters: intent data supplies phrases and indexes, initWidget finds the views,
        // and only then can refresh fill the views and set up the video.
        getIntentData();
        initInstance();
        initWidget();

        phraseRefreshReceiver = new PhraseRefreshReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(phraseRefreshReceiver,
                new IntentFilter("refresh_task_phrase_flag"));

        refresh();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Keeps playback tied to the activity's visible state, paused in onPause and resumed here.
        videoPlayer.onVideoResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        videoPlayer.onVideoPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (phraseRefreshReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(phraseRefreshReceiver);
        }

        // Cancelling a running task means its onPostExecute will not run, so it won't show toasts
        // or dialogs on a destroyed activity.
        if (bindFlagTask != null && bindFlagTask.getStatus() == AsyncTask.Status.RUNNING) {
            bindFlagTask.cancel(true);
            bindFlagTask = null;
        }

        // The callback is cleared before release so the quit-fullscreen listener no longer reaches
        // this activity.
        videoPlayer.setVideoAllCallBack(null);
        videoPlayer.release();
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
    }

    //获取Intent传过来的值
    @Override
    protected void getIntentData() {
        super.getIntentData();
        // The "task" extra must be present and phraseIndex must be a valid index, otherwise the
        // lookups below throw.
        task = getIntent().getParcelableExtra("task");
        phraseIndex = getIntent().getIntExtra("phraseIndex", 0);
        phrases = task.getPhrases();
        parts = phrases.get(phraseIndex).getParts();
    }

    //初始化实例
    @Override
    protected void initInstance() {
        super.initInstance();
        userBusiness = UserBusinessImpl.getInstance(this);

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
    }

    //初始化控件
    @Override
    protected void initWidget() {
        super.initWidget();

        rlClaim = (RelativeLayout) findViewById(R.id.rlClaim);
        tvExercise = (TextView) findViewById(R.id.tvExercise);
        tvPhrase = (TextView) findViewById(R.id.tvPhrase);

        tvClaim = (TextView) findViewById(R.id.tvClaim);
        tvRemark = (TextView) findViewById(R.id.tvRemark);

        llPrevious = (LinearLayout) findViewById(R.id.llPrevious);

        tvMolecular = (TextView) findViewById(R.id.tvMolecular);
        tvDenominator = (TextView) findViewById(R.id.tvDenominator);

        toast = new MyToast(this);

        videoPlayer = (LandLayoutVideo) findViewById(R.id.videoplayer);

        videoPlayer.setNeedShowWifiTip(true);
        videoPlayer.setLooping(true);

        videoPlayer.setLockLand(false);
        videoPlayer.setShowFullAnimation(false);
        videoPlayer.setNeedLockFull(false);

        //增加旋转
        orientationUtils = new OrientationUtils(this, videoPlayer);

        //设置旋转
        videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoPlayer.setLand(orientationUtils);
                orientationUtils.resolveByClick();
            }
        });
        videoPlayer.setIsTouchWiget(true);
        //退出全屏时恢复竖屏并显示返回按键
        videoPlayer.setVideoAllCallBack(new SampleListener() {
            @Override
            public void onQuitFullscreen(String url, Object... objects) {
                super.onQuitFullscreen(url, objects);
                if (orientationUtils != null) {
                    orientationUtils.backToProtVideo();
                    videoPlayer.getBackButton().setVisibility(View.VISIBLE);
                }
            }
        });

        // initTransition runs here, before refresh() has set up the current part's video.
        initTransition();
    }

    @Override
    public void onClick(View v) {
        // Both arrows call setPart with isSetting false, so moving past a phrase's last part goes
        // straight to the next phrase without the confirmation dialog.
        switch (v.getId()) {
            case R.id.llPrevious:
                setPart(false, false);
                break;

            case R.id.llNext:
                setPart(true, false);
                break;

            case R.id.llBack:
                back();
                break;

            case R.id.ivFull:
                // Toggles between portrait and landscape based on the current configuration, not
                // on the player state.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
        }
    }

    @Override
    public void onCompletion() {
    }

    @Override
    public void playing(int current) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than OK are ignored. Code 2 (permissions granted) opens VideoActivity with
        // code 1. OK from that closes this screen with OK as well.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    setResult(RESULT_OK);
                    finish();
                    break;

                case 2: {
                    Intent intent = new Intent(context, VideoActivity.class);
                    intent.putExtra("task", task);
                    startActivityForResult(intent, 1);
                    break;
                }

                default:
                    break;
            }
        }
    }

    //按键事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back goes through back() so landscape drops to portrait first. The volume keys drive the
        // music stream directly and consume the event.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                back();
                return true;

            case KeyEvent.KEYCODE_VOLUME_UP:    //音量调节
                audioManager.adjustStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND
                );
                return true;

            case KeyEvent.KEYCODE_VOLUME_DOWN:  //音量调节
                audioManager.adjustStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND
                );
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Does nothing when the current phrase has no parts.
     */
    private void refresh() {
        // Parts are reloaded because phraseIndex may have changed. partIndex must already be valid
        // for the new list. A phrase with no parts leaves the screen unchanged.
        parts = phrases.get(phraseIndex).getParts();
        if (parts.size() > 0) {
            refreshPart();
            refreshVideo();
        }
    }

    //刷新视频
    private void refreshVideo() {
        // The URL must not be null because its length is read. An empty URL only shows a toast and
        // leaves the player as it was.
        videoPath = parts.get(partIndex).getUrl();
        if (videoPath.length() > 0) {
            videoPlayer.setUp(videoPath, true, null, task.getMusTitle());

            //设置封面样式
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(R.mipmap.video);
            videoPlayer.setThumbImageView(imageView);
            //增加title
            videoPlayer.getTitleTextView().setVisibility(View.VISIBLE);
            videoPlayer.getTitleTextView().setText(task.getMusTitle());
            //设置循环
            videoPlayer.setLooping(true);
            videoPlayer.setLockLand(false);
            videoPlayer.setShowFullAnimation(false);
            videoPlayer.setNeedLockFull(false);
            //设置返回按键功能
            videoPlayer.getBackButton().setVisibility(View.VISIBLE);

            // The player's own back button uses the same back() logic as the hardware key.
            videoPlayer.getBackButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    back();
                }
            });
            videoPlayer.startPlayLogic2();
        } else {
            toast.showToast(getResources().getString(R.string.videoPath_none));
        }
    }

    //刷新小节
    private void refreshPart() {
        parts = phrases.get(phraseIndex).getParts();
        Part part = parts.get(partIndex);

        //练习类型

        String exercise;
        // Type 1 selects exercise_high, 2 selects exercise_low, and any other value selects
        // exercise_double.
        if (part.getType() == 1) {
            exercise = getResources().getString(R.string.exercise_high);
        } else if (part.getType() == 2) {
            exercise = getResources().getString(R.string.exercise_low);
        } else {
            exercise = getResources().getString(R.string.exercise_double);
        }
        tvExercise.setText(exercise);

        //乐句
        if (phrases != null && phrases.size() > 0) {
            Phrase phrase = phrases.get(phraseIndex);

            // For example, phraseIndex 0 with start 1 and end 4 gives "第1乐句  (1-4节)". The part
            // counter reads "current part/part count", e.g. "1/3".
            String phraseText = "第" + (phraseIndex + 1) + "乐句  (" + phrase.getStart() + "-" + phrase.getEnd() + "节)";
            tvPhrase.setText(phraseText);
            tvDenominator.setText("/" + parts.size());
        }

        // 重点要求
        tvClaim.setText(part.getClaim());

        // 备注
        tvRemark.setText(part.getRemark());

        // Previous is hidden only at the very first part of the first phrase, the one position
        // where setPart(false, …) does nothing.
        if (phraseIndex == 0 && partIndex == 0)
            llPrevious.setVisibility(View.GONE);
        else
            llPrevious.setVisibility(View.VISIBLE);

        // The counter's numerator is 1-based, so partIndex 2 shows "3".
        tvMolecular.setText(String.valueOf(partIndex + 1));
    }

    //切换小节
    private void setPart(boolean next, boolean isSetting) {
        // Example for next with 3 parts: at partIndex 2 with another phrase left, it moves to that
        // phrase (or shows the dialog when isSetting). On the last phrase it opens the completion
        // dialog instead.
        videoPlayer.onVideoPause();
        if (next) {    //下一小节
            if (partIndex < parts.size() - 1) {
                // The current video is released before the index changes so refresh sets up the
                // new part's URL from scratch.
                videoPlayer.release();
                partIndex++;
                refresh();
            } else if (phraseIndex < phrases.size() - 1) {
                if (isSetting)
                    dialog(0);
                else
                    nextAction(0);
            } else {
                dialogfull();
            }
        } else {    //上一小节
            if (partIndex > 0) {
                videoPlayer.release();
                partIndex--;
                refresh();
            } else if (phraseIndex > 0) {
                // Going back from the first part of a phrase lands on the last part of the
                // previous phrase. For example, 4 parts gives partIndex 3. A previous phrase with
                // no parts would set partIndex to -1.
                videoPlayer.release();
                phraseIndex--;
                partIndex = phrases.get(phraseIndex).getParts().size() - 1;
                refresh();
            }
        }
    }

    /**
     * With flag 0, the dialog congratulates the user on the finished phrase and offers the next
     * one. Any other value shows the all-done text with a video button. Reset goes back to the
     * first part of the same phrase, and the positive button passes flag to nextAction.
     */
    private void dialog(final int flag) {
        final MyDialog dialog = new MyDialog(this, R.style.MyDialog);
        dialog.setResId(R.mipmap.def_cong);

        String content;
        String positive;
        if (flag == 0) {
            // For phraseIndex 1 with start 5 and end 8, this reads "你已经学习完第2乐句（5~8小节），接下来你需要：".
            content = "你已经学习完第" + (phraseIndex + 1) + "乐句（" +
                    phrases.get(phraseIndex).getStart() + "~" + phrases.get(phraseIndex).getEnd() + "小节），接下来你需要：";
            positive = getResources().getString(R.string.dialog_next);
        } else {
            content = getResources().getString(R.string.dialog_all);
            positive = getResources().getString(R.string.dialog_video);
        }

        dialog.setContent(content);
        dialog.setNegativeButton(getResources().getString(R.string.dialog_reset),
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        videoPlayer.release();
                        partIndex = 0;
                        refresh();
                    }
                }
        );
        dialog.setPositiveButton(positive,
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        nextAction(flag);
                    }
                }
        );
        dialog.show();
    }

    /**
     * Kept as a field so the handler can dismiss it once the permission flow starts.
     */
    private MyDialogFull dialogFull;

    private void dialogfull() {
        dialogFull = new MyDialogFull(this, R.style.Dialog_Fullscreen);
        dialogFull.setResId(R.mipmap.def_studyend);
        String content = task.getMusTitle();
        dialogFull.setContent(content);
        // Return releases the player and closes the screen. Record only starts the bind check, and
        // the dialog stays open until flag 2 makes the handler dismiss it.
        dialogFull.setNegativeButton("返回曲目",
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogFull.dismiss();
                        videoPlayer.release();
                        finish();
                    }
                }
        );
        dialogFull.setPositiveButton("拍摄视频",
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nextAction(1);
                    }
                }
        );
        dialogFull.show();
    }

    private void nextAction(int flag) {
        // Flag 0 moves to the first part of the next phrase. Callers must ensure phraseIndex is
        // below the last index.
        if (flag == 0) {
            videoPlayer.release();
            partIndex = 0;
            phraseIndex++;
            refresh();
        } else {
            //检测是否绑定
            if (bindFlagTask == null || bindFlagTask.getStatus() == AsyncTask.Status.FINISHED) {
                bindFlagTask = new BindFlagTask();
                bindFlagTask.execute();
            }
        }
    }

    private class BindFlagTask extends AsyncTask<String, String, Map> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Map doInBackground(String... params) {
            Map map = null;
            try {
                // The user id falls back to 0 when not stored. A non-numeric teacher id, like any
                // other exception here, leaves map null, which shows the failure toast.
                map = userBusiness.bindFlag(spu.getInt("user_id", 0), Integer.parseInt(task.getTeacherId()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return map;
        }

        @Override
        protected void onPostExecute(Map map) {
            super.onPostExecute(map);
            if (map == null) {
                toast.showToast(getResources().getString(R.string.fail));
            } else {
                // Status "0" carries a flag: 4 shows the bind-teacher dialog, 2 starts the
                // permission flow, 1 asks the user to wait, and 3 does nothing. Status "500115"
                // has its own toast, and any other status shows the server's msg.
                if ("0".equals(map.get("status"))) {
                    // The reply must contain a numeric "flag" when status is "0", otherwise this
                    // throws on the main thread.
                    flag = Integer.parseInt(map.get("flag").toString());
                    Log.e("flag", flag + "");
                    if (flag == 4) {
                        dialog("您已与老师解除绑定关系，无法拍摄视频");
                    } else if (flag == 2) {
                        handler.sendEmptyMessage(1);
                    } else if (flag == 1) {
                        toast.showToast("请等待老师接受申请");
                    } else if (flag == 3) {
                    }
                } else if ("500115".equals(map.get("status"))) {
                    toast.showToast("该作业的老师已与你解除绑定");
                } else {
                    toast.showToast(map.get("msg").toString());
                }
            }
        }
    }

    //返回
    private void back() {
        // In landscape, back only returns to portrait and keeps the screen. In portrait, it closes
        // the activity. Both paths reset the player to its portrait layout.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            videoPlayer.setLand(orientationUtils);
        } else {
            finish();
        }
        if (orientationUtils != null) {
            orientationUtils.backToProtVideo();
        }
    }

    private void initTransition() {
        // The shared-element setup happens only on API 21+ with isTransition set. Playback is
        // started here either way, and again when the transition ends.
        if (isTransition && Build.VERSION.SDK_INT >= 21) {
            postponeEnterTransition();
            ViewCompat.setTransitionName(videoPlayer, IMG_TRANSITION);
            addTransitionListener();
            startPostponedEnterTransition();
        }

        videoPlayer.startPlayLogic2();
    }

    @TargetApi(21)
    private boolean addTransitionListener() {
        // Returns whether a listener was attached. The listener removes itself after the first
        // transition end, so it fires only once.
        transition = getWindow().getSharedElementEnterTransition();
        if (transition != null) {
            transition.addListener(new OnTransitionListener() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    super.onTransitionEnd(transition);
                    videoPlayer.startPlayLogic2();
                    transition.removeListener(this);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * This overload offers to bind a teacher. Cancel releases the player. The positive button
     * opens SearchActivity while leaving this screen on the stack.
     */
    private void dialog(String content) {
        final MyDialog3 dialog = new MyDialog3(this, R.style.MyDialog);
        dialog.setResId(R.mipmap.def_failed);
        dialog.setContent(content);

        dialog.setNegative("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                videoPlayer.release();
            }
        });
        dialog.setPositive("绑定老师", R.drawable.c_100r_bfd158, getResources().getColor(R.color._ffffff), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivity(new Intent(context, SearchActivity.class));
            }
        });
        dialog.show();
    }
}
