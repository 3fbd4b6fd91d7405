/*
 * Shows one practice task: its demo video, its phrase list and remark, plus the ways into phrase
 * practice and video recording or upload. onCreate reads the Task0 extra, builds the views and
 * registers a local receiver that closes the screen. If the task came with no video URL, initData
 * fetches the detail on a worker thread and fills video, phrases and remark back on the UI thread;
 * otherwise the video plays at once. Recording goes through preVideo, then BindFlagTask's server
 * check, then a handler message that opens ChoseVideoDialog, which leads to VideoActivity (camera)
 * or LocalVideoChose (picked file). Picked files return through onActivityResult. The playback
 * position is saved when a phrase opens and restored in onResume.
 */
package com.elmetec.student.activity.task;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.text.TextUtils;
import android.transition.Transition;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.elmetec.student.R;
import com.elmetec.student.activity.base.BaseActivity;
import com.elmetec.student.activity.teacher.SearchActivity;
import com.elmetec.student.adapter.task.PhraseAdapter;
import com.elmetec.student.bean.Phrase;
import com.elmetec.student.bean.Task0;
import com.elmetec.student.business.TaskBusiness;
import com.elmetec.student.business.UserBusiness;
import com.elmetec.student.business.businessImpl.TaskBusinessImpl;
import com.elmetec.student.business.businessImpl.UserBusinessImpl;
import com.elmetec.student.listener.OnTransitionListener;
import com.elmetec.student.listener.SampleListener;
import com.elmetec.student.util.CheckPermissionUtils;
import com.elmetec.student.util.LocalVideoChose;
import com.elmetec.student.util.NetworkUtil;
import com.elmetec.student.util.OrientationUtils;
import com.elmetec.student.widget.LandLayoutVideo;
import com.elmetec.student.widget.MyDialog;
import com.elmetec.student.widget.MyDialog3;
import com.elmetec.student.widget.MyDialogFull;
import com.elmetec.student.widget.MyToast;
import com.elmetec.student.widget.NoScrollListView;
import com.elmetec.student.widget.dialog.ChoseVideoDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 任务详情界面
 */
public class DetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        ChoseVideoDialog.ChoseVideoDialogListener {

    /**
     * Transition name that initTransition gives the player when the shared-element enter
     * transition is used.
     */
    public static final String IMG_TRANSITION = "IMG_TRANSITION";
    /**
     * Read only by initTransition; while false, that method starts playback directly instead of
     * waiting for a transition.
     */
    private boolean isTransition;
    private Transition transition;

    /**
     * The task on screen: set from the "task" Intent extra, replaced by the fetched detail in
     * initData, and passed on to PhraseActivity, VideoActivity and ExerciseActivity.
     */
    private Task0 task;
    private TaskBusiness taskBusiness;
    private UserBusiness userBusiness;

    private OrientationUtils orientationUtils;

    private RelativeLayout rlPhrase;
    private NoScrollListView lvPhrase;
    private TextView tvPhraseNone, tvRemark;
    /**
     * Initial backing list for PhraseAdapter; refreshPhrase later hands the adapter the task's own
     * phrase list via setPhrases.
     */
    private ArrayList<Phrase> phrases = new ArrayList<>();
    private PhraseAdapter phraseAdapter;
    private LinearLayout llNone, llBind;
    private ImageView ivNone;
    private TextView tvNone, tvBind;
    private LinearLayout llLoading;
    private MyToast toast;
    private NetworkUtil networkUtil;

    private int current;
    /**
     * Last bind flag parsed from the server reply in BindFlagTask.onPostExecute; the values 1 to 4
     * each lead to a different reaction there.
     */
    private int flag;
    private LandLayoutVideo videoPlayer;

    /**
     * Position captured when a phrase is opened from the list. onResume seeks to it once and then
     * resets it, so 0 means "just resume the player".
     */
    private long currentPlayPos = 0;

    private ChoseVideoDialog choseVideoDialog;
    private AudioManager audioManager;

    private String videoPath;

    /**
     * Which speed is loaded while both URLs exist: 0 means the slow URL plays and the button
     * offers "常速", 1 means the common URL plays and the button offers "慢速".
     */
    private int playtype;

    /**
     * Kept so preVideo can refuse to start a second check while one is pending or running, and so
     * onDestroy can cancel a running one.
     */
    private BindFlagTask bindFlagTask;

    /**
     * Registered in onCreate and unregistered in onDestroy with the same LocalBroadcastManager.
     */
    private TaskDetailReceiver taskDetailReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.task_detail);
        // Order matters: task must be read before anything below uses it, and initInstance must
        // create phraseAdapter before initWidget attaches it to the list.
        getIntentData();
        initInstance();
        initWidget();
        // Any "refresh_task_detail_flag" broadcast closes this screen with RESULT_OK; see
        // TaskDetailReceiver.
        taskDetailReceiver = new TaskDetailReceiver();
        LocalBroadcastManager.getInstance(this).
                registerReceiver(taskDetailReceiver, new IntentFilter("refresh_task_detail_flag"));
        // With neither URL present, the detail is fetched from the server; if either URL is
        // already set, the extra's data plays directly without a fetch.
        if(TextUtils.isEmpty(task.getUrl_slow()) && TextUtils.isEmpty(task.getUrl_common())) {
            initData();
        } else {
            refreshVideo();
        }
    }

    @Override
    protected void  onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this); //在Activity执行onResume时执行MobclickAgent.onResume(mContext),保证正确统计Activity的展示与停留时间
        // A saved position (from onItemClick) restarts playback seeking to it; otherwise the
        // paused player is simply resumed. Resetting to 0 makes the seek happen only once.
        if (currentPlayPos == 0) {
            videoPlayer.onVideoResume();
        } else {
            videoPlayer.setSeekOnStart(currentPlayPos);
            videoPlayer.startPlayLogic2();
        }
        currentPlayPos = 0;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this); //在Activity执行 onPause时执行MobclickAgent.onPause(mContext)，保证正确统计Activity的展示与停留时间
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
        // cancel(true) interrupts the bind check so its onPostExecute does not show toasts or
        // dialogs on a destroyed screen.
        if(bindFlagTask != null && bindFlagTask.getStatus() == AsyncTask.Status.RUNNING) {
            bindFlagTask.cancel(true);
            bindFlagTask = null;
        }
        // The callback is detached first because the listener set in initWidget references
        // orientationUtils and the player's back button.
        videoPlayer.setVideoAllCallBack(null);
        videoPlayer.release();
        if (orientationUtils != null)
            orientationUtils.releaseListener();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(taskDetailReceiver);
    }

    @Override
    protected void getIntentData() {
        super.getIntentData();
        // Must run before any other setup; onCreate reads the URLs of this task right after
        // initialisation.
        task = getIntent().getParcelableExtra("task");
    }

    @Override
    protected void initInstance() {
        super.initInstance();
        taskBusiness = TaskBusinessImpl.getInstance(this);
        userBusiness = UserBusinessImpl.getInstance(this);
        phraseAdapter = new PhraseAdapter(context, phrases);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        networkUtil = new NetworkUtil(this);
    }

    @Override
    protected void initWidget() {
        super.initWidget();

        rlPhrase = (RelativeLayout) findViewById(R.id.rlPhrase);
        lvPhrase = (NoScrollListView) findViewById(R.id.lvPhrase);
        lvPhrase.setAdapter(phraseAdapter);
        lvPhrase.setOnItemClickListener(this);

        tvPhraseNone = (TextView) findViewById(R.id.tvPhraseNone);

        tvRemark = (TextView) findViewById(R.id.tvRemark);

        llNone = (LinearLayout) findViewById(R.id.llNone);
        ivNone = (ImageView) findViewById(R.id.ivNone);
        tvNone = (TextView) findViewById(R.id.tvNone);

        llBind = (LinearLayout) findViewById(R.id.llBind);
        tvBind = (TextView) findViewById(R.id.tvBind);

        llLoading = (LinearLayout) findViewById(R.id.llLoading);

        toast = new MyToast(this);

        videoPlayer = (LandLayoutVideo) findViewById(R.id.videoplayer);
        // Player setup: looping playback, free rotation, no fullscreen animation and no fullscreen
        // lock; the Wi-Fi tip is enabled.
        videoPlayer.setNeedShowWifiTip(true);
        videoPlayer.setLooping(true);
        videoPlayer.setLockLand(false);
        videoPlayer.setShowFullAnimation(false);
        videoPlayer.setNeedLockFull(false);
        orientationUtils = new OrientationUtils(this, videoPlayer);
        //设置全屏按键功能
        videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The player is given orientationUtils before it resolves the rotation, so
                // fullscreen and orientation change together.
                videoPlayer.setLand(orientationUtils);
                orientationUtils.resolveByClick();
            }
        });
        videoPlayer.setIsTouchWiget(true);
        //退出全屏时恢复竖屏并显示返回键
        videoPlayer.setVideoAllCallBack(new SampleListener() {
            @Override
            public void onQuitFullscreen(String url, Object... objects) {
                super.onQuitFullscreen(url, objects);
                if (orientationUtils != null) {
                    // Leaving fullscreen through the player also restores portrait and re-shows
                    // the back button that initPlayerCover wires to back().
                    orientationUtils.backToProtVideo();
                    videoPlayer.getBackButton().setVisibility(View.VISIBLE);
                }

            }
        });

        choseVideoDialog = new ChoseVideoDialog(this);
        choseVideoDialog.setListener(this);

    }

    @Override
    protected void initData() {
        super.initData();

        // The error panel is hidden and the spinner shown before either branch, so a retry from
        // llBind starts from the loading state.
        llNone.setVisibility(View.GONE);
        llLoading.setVisibility(View.VISIBLE);

        // Network type 0 goes to network0, which shows the offline panel with a retry button; no
        // request is made.
        if (networkUtil.getType() == 0) {
            network0();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Runs off the main thread. If the call throws, task keeps its previous
                        // value and the finally block still refreshes the UI with it.
                        task = taskBusiness.getTaskDetail(task);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Views may only be touched on the UI thread, so the spinner is hidden and
                        // video, phrases and remark are refreshed there, after success or failure.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                llLoading.setVisibility(View.GONE);
                                //刷新视频
                                refreshVideo();
                                //刷新短语
                                refreshPhrase();
                                //刷新备注
                                tvRemark.setText(task.getRemark());
                            }
                        });
                    }
                }
            }).start();
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tvExercise:
                // With at least one phrase, practice starts at phrase 0 with request code 1; a
                // result of RESULT_OK for code 1 closes this screen. With no phrases, the
                // completion dialog is shown instead.
                if(task.getPhrases().size() > 0) {
                    Intent intent = new Intent(context, PhraseActivity.class);
                    intent.putExtra("task", task);
                    intent.putExtra("phraseIndex", 0);
                    startActivityForResult(intent, 1);
                } else {
                    dialogfull();
                }
                break;
            case R.id.llBind:

                // llBind is the retry button made visible by network0; it simply reruns initData.
                initData();

                break;
            case R.id.tvRecording:

                preVideo();

                break;
            case R.id.llBack:
                back();
                break;
            case R.id.ivFull:
                // Toggles between portrait and landscape based on the current configuration.
                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
            default:
                break;
        }

    }

    /**
     * 录制短语dialog
     */
    private void dialog() {

        // Congratulation dialog: the negative button only closes it, the positive one closes it
        // and starts the recording path through preVideo.
        final MyDialog dialog = new MyDialog(this, R.style.MyDialog);
        dialog.setResId(R.mipmap.def_cong);
        dialog.setContent(getResources().getString(R.string.dialog_all));
        dialog.setNegativeButton(getResources().getString(R.string.dialog_reset), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(getResources().getString(R.string.dialog_video), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                preVideo();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

            }
        });
        dialog.show();

    }

    /**
     * when a student has successfully unbinded with his/her teacher
     */
    private void dialog(String content) {

        // Shown when the bind check returns flag 4. The positive button opens SearchActivity so a
        // teacher can be bound again.
        final MyDialog3 dialog = new MyDialog3(this, R.style.MyDialog);
        dialog.setResId(R.mipmap.def_failed);
        dialog.setContent(content);
        dialog.setNegative("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositive("绑定老师", R.drawable.c_100r_bfd158, getResources().getColor(R.color._ffffff),
                new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivity(new Intent(context, SearchActivity.class));
            }
        });
        dialog.show();

    }

    /**
     * 全课完成dialog
     */
    private void dialogfull() {
        // Playback is paused while the full-screen completion dialog covers the video; closing it
        // in any way resumes playback through the dismiss listener.
        videoPlayer.onVideoPause();
        final MyDialogFull dialog = new MyDialogFull(this, R.style.Dialog_Fullscreen);
        dialog.setResId(R.mipmap.def_studyend);
        String content = task.getMusTitle();
        dialog.setContent(content);
        dialog.setNegativeButton("返回曲目", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                videoPlayer.onVideoResume();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                videoPlayer.onVideoResume();
            }
        });
        dialog.setPositiveButton("拍摄视频", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Dismissing first triggers the resume listener; preVideo then starts the bind
                // check.
                preVideo();
            }
        });
        dialog.show();
    }

    /**
     * 录制课程视频
     */
    private void preVideo() {

        // The bind check needs the server, so type 0 stops here with a toast.
        if(networkUtil.getType() == 0) {
            toast.showToast("请检查网络连接");
        } else {
            // Only one BindFlagTask runs at a time. Taps while it is pending or running are ignored.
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
            // Returns null on any failure, including a non-numeric teacher id in parseInt;
            // onPostExecute shows a generic failure toast for null. The user id defaults to 0 when
            // none is stored.
            Map flagMap = null;
            try {
                flagMap = userBusiness.bindFlag(spu.getInt("user_id", 0),
                        Integer.parseInt(task.getTeacherId()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return flagMap;
        }

        @Override
        protected void onPostExecute(Map map) {
            super.onPostExecute(map);
            if(map == null) {
                toast.showToast(getResources().getString(R.string.fail));
            } else {
                // Status "0" means the check answered. Flag 4 shows the unbound dialog, 2 posts
                // message 1 to open the video-source chooser, 1 asks the user to wait for the
                // teacher, and 3 does nothing. Status "500115" has its own toast; any other status
                // shows the server's "msg".
                if("0".equals(map.get("status"))) {
                    flag = Integer.parseInt(map.get("flag").toString());
                    Log.e("flag", flag + "");
                    if(flag == 4) {
                        dialog("您已与老师解除绑定关系，无法拍摄视频");
                    } else if(flag == 2) {
                        handler.sendEmptyMessage(1);
                    } else if(flag == 1) {
                        toast.showToast("请等待老师接受申请");
                    } else if(flag == 3) {
                        //绑定
                    }
                } else if("500115".equals(map.get("status"))) {
                    toast.showToast("该作业的老师已与你解除绑定");
                } else {
                    toast.showToast(map.get("msg").toString());
                }
            }
        }
    }

    /**
     * Bound to the main looper, so the dialog is shown on the UI thread. Message 1 opens
     * ChoseVideoDialog only if it is not already showing, so repeated results never stack dialogs.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                case 1:

                    if (!choseVideoDialog.isShowing()) {
                        choseVideoDialog.show();
                    }

                    break;
                default:
                    break;
            }

        }

    };

    @Override
    public void onVideoChose() {

        // Camera choice from ChoseVideoDialog; the camera, storage and audio permissions are
        // checked first.
        toVideo();

    }

    @Override
    public void onLocalChose() {

        //本地视频
        LocalVideoChose.choseVideo(this);

    }

    private void toVideo() {

        // VideoActivity opens only after all three permissions are granted; if they are refused,
        // nothing happens.
        CheckPermissionUtils.checkPermission(DetailActivity.this, new CheckPermissionUtils.CheckListener() {
            @Override
            public void success() {

                Intent intent = new Intent(context, VideoActivity.class);
                intent.putExtra("task", task);
                startActivity(intent);

            }

            @Override
            public void failed() {

            }
        }, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.lvPhrase:
                // Saved before leaving so onResume can seek back to the same spot when
                // PhraseActivity returns.
                currentPlayPos = videoPlayer.getCurrentPositionWhenPlaying();
                Intent intent = new Intent(context, PhraseActivity.class);
                intent.putExtra("task", task);
                // The tapped row's position becomes the starting phrase index; the request code 1
                // result closes this screen on RESULT_OK.
                intent.putExtra("phraseIndex", position);
                startActivityForResult(intent, 1);
                break;
            default:
                break;
        }
    }

    /**
     * 音量和返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through back() so landscape returns to portrait instead of finishing. Volume
        // keys adjust the music stream with UI and a sound, and are consumed here.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                back();
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. Code 1 (phrase practice or recording) closes this screen,
        // code 2 opens VideoActivity under code 1, and code 188 passes the first picked media's
        // path to ExerciseActivity.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    finish();
                    break;
                case 2:
                    //录制

                    Intent intent = new Intent(context, VideoActivity.class);
                    intent.putExtra("task", task);
                    startActivityForResult(intent, 1);
                    break;
                case 188:
                    // 图片选择结果回调
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    // An empty or missing selection is ignored; only the first item is used even
                    // if several were returned.
                    if(selectList != null && selectList.size() > 0)
                    {
                        LocalMedia media = selectList.get(0);
                        String filePath = media.getPath();
                        ExerciseActivity.startExerciseActivity(this, task, filePath, true);
                    }
                    break;
                default:
                    break;
            }

        }
    }

    public class TaskDetailReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // RESULT_OK is set before finishing so the screen that opened this one sees a
            // successful result.
            DetailActivity.this.setResult(RESULT_OK);
            DetailActivity.this.finish();
        }

    }

    /**
     * Offline state: spinner hidden, the no-network image and text shown, and llBind turned into a
     * "try again" button that calls initData.
     */
    private void network0() {
        llLoading.setVisibility(View.GONE);
        llNone.setVisibility(View.VISIBLE);
        ivNone.setImageResource(R.mipmap.def_no_network);
        tvNone.setText(getResources().getString(R.string.network_0));
        llBind.setVisibility(View.VISIBLE);
        tvBind.setText(getResources().getString(R.string.tryAgain));
    }

    private void refreshPhrase() {
        // An empty phrase list hides the list and shows the placeholder text; otherwise the
        // adapter gets the task's list and is told to redraw.
        if(task.getPhrases().size() == 0) {
            lvPhrase.setVisibility(View.GONE);
            tvPhraseNone.setVisibility(View.VISIBLE);
        } else {
            lvPhrase.setVisibility(View.VISIBLE);
            tvPhraseNone.setVisibility(View.GONE);
            phraseAdapter.setPhrases(task.getPhrases());
            phraseAdapter.notifyDataSetChanged();
        }
    }

    private void refreshVideo() {

        // Null and the literal text "null" both become "", so the length checks below can pick a
        // case without null checks.
        if(task.getUrl_slow() == null || "null".equals(task.getUrl_slow())) {
            task.setUrl_slow("");
        }
        if(task.getUrl_common() == null || "null".equals(task.getUrl_common())) {
            task.setUrl_common("");
        }
        // Both URLs: the slow one plays first and the button offers normal speed. Only one URL: it
        // plays with no speed button. None: a toast, and the player is left unset.
        if(task.getUrl_slow().length() > 0 && task.getUrl_common().length() > 0) {
            videoPlayer.setUp(task.getUrl_slow(), true, null, task.getMusTitle());
            videoPlayer.getmChangeView().setText("常速");
            videoPlayer.getmChangeView().setVisibility(View.VISIBLE);
            playtype = 0;
        } else if(task.getUrl_slow().length() > 0 && task.getUrl_common().length() == 0) {
            videoPlayer.setUp(task.getUrl_slow(), true, null, task.getMusTitle());
            videoPlayer.getmChangeView().setVisibility(View.GONE);
        } else if(task.getUrl_slow().length() == 0 && task.getUrl_common().length() > 0) {
            videoPlayer.setUp(task.getUrl_common(), true, null, task.getMusTitle());
            videoPlayer.getmChangeView().setVisibility(View.GONE);
        } else {
            toast.showToast(getResources().getString(R.string.videoPath_none));
            videoPlayer.getmChangeView().setVisibility(View.GONE);
        }

        // The speed button's listener is attached in every case, but the button is visible only
        // when both URLs exist.
        videoPlayer.getmChangeView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current source is released before setUp loads the other URL; the cover and
                // title are rebuilt and playback restarts from the beginning.
                videoPlayer.release();
                if (playtype == 0) {
                    videoPlayer.setUp(task.getUrl_common(), true, null, task.getMusTitle());
                    videoPlayer.getmChangeView().setText("慢速");
                    videoPlayer.getmChangeView().setVisibility(View.VISIBLE);
                    playtype = 1;
                } else {
                    videoPlayer.setUp(task.getUrl_slow(), true, null, task.getMusTitle());
                    videoPlayer.getmChangeView().setText("常速");
                    videoPlayer.getmChangeView().setVisibility(View.VISIBLE);
                    playtype = 0;
                }
                //音乐封面
                initPlayerCover();
                videoPlayer.startPlayLogic2();

            }
        });

        initPlayerCover();

        videoPlayer.startPlayLogic2();

    }

    private void initPlayerCover() {
        // A new cover ImageView is built on each call, because it runs again after every speed
        // switch.
        ImageView ivCover = new ImageView(context);
        ivCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ivCover.setImageResource(R.mipmap.video);
        videoPlayer.setThumbImageView(ivCover);

        videoPlayer.getTitleTextView().setVisibility(View.VISIBLE);
        videoPlayer.getTitleTextView().setText(task.getMusTitle());

        videoPlayer.getBackButton().setVisibility(View.VISIBLE);
        videoPlayer.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    private void back() {
        // In landscape, back only returns to portrait and leaves the screen open; in portrait it
        // finishes. backToProtVideo runs in both cases.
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
        // Shared-element transitions exist only from API 21. Entry is postponed so the listener
        // can be attached, then resumed; otherwise playback starts at once.
        if (isTransition && Build.VERSION.SDK_INT >= 21) {
            postponeEnterTransition();
            ViewCompat.setTransitionName(videoPlayer, IMG_TRANSITION);
            addTransitionListener();
            startPostponedEnterTransition();
        } else {
            videoPlayer.startPlayLogic2();
        }
    }

    @TargetApi(21)
    private boolean addTransitionListener() {
        // Returns true only when a shared-element enter transition exists. The listener starts
        // playback when the transition ends and then removes itself, so it fires once.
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

}
