/*
 * Plays the practice videos of one music piece one part at a time, walking through its phrases and
 * the parts inside each phrase. The piece detail, the starting phrase index and the reference flag
 * come from the launching intent. onCreate reads them, builds the audio manager and widgets, then
 * refresh() loads the current part's video and labels. phraseIndex and partIndex form a shared
 * cursor: setPart moves it back or forward and nextAction jumps to the next phrase's first part,
 * each releasing the player before refresh() starts the new video. Finishing the last part of the
 * last phrase shows a full-screen dialog that returns RESULT_OK.
 */
package com.elmetec.student.activity.music;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.transition.Transition;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmetec.student.R;
import com.elmetec.student.activity.base.BaseActivity;
import com.elmetec.student.bean.Music;
import com.elmetec.student.bean.MusicDetail;
import com.elmetec.student.listener.OnTransitionListener;
import com.elmetec.student.listener.SampleListener;
import com.elmetec.student.util.MediaPlayerUtil;
import com.elmetec.student.util.OrientationUtils;
import com.elmetec.student.widget.LandLayoutVideo;
import com.elmetec.student.widget.MyDialog;
import com.elmetec.student.widget.MyDialogFull;
import com.elmetec.student.widget.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * @类描述：乐句视频播放页面
 */
public class PhraseActivity extends BaseActivity implements View.OnClickListener, MediaPlayerUtil.OnMediaPlayerListener {

    /**
     * 5.0以上动画使用
     */
    private Transition transition;
    public static final String TRANSITION = "TRANSITION";
    /**
     * Shared-element transition name given to the video player in initTransition, so an enter
     * animation only matches a launching view that uses the same name.
     */
    public static final String IMG_TRANSITION = "IMG_TRANSITION";
    private RelativeLayout rlClaim;
    private LinearLayout llPrevious;
    private MediaPlayerUtil mediaPlayerUtil;
    private AudioManager audioManager;
    private int current, playtype;
    private MyToast toast;
    private LandLayoutVideo videoPlayer;
    /**
     * Created together with the player in initWidget and used by the fullscreen button, the
     * quit-fullscreen callback and back(); its listener is released in onDestroy.
     */
    private OrientationUtils orientationUtils;
    private MusicDetail.DataBean musicDetail;
    /**
     * Cursor into musicDetail: phraseIndex picks the phrase and starts at the intent's value
     * (default 0), while partIndex picks a part within that phrase and starts at 0. refresh and
     * refreshPart index the lists with these values directly.
     */
    private int phraseIndex, partIndex;
    private TextView tvExercise, tvPhrase, tvClaim, tvMolecular, tvDenominator;
    private Music music;
    /**
     * Holds the current part's video path and is replaced by each refreshVideo call; an empty
     * value means playback is skipped and only a toast is shown.
     */
    private String videoPath = "";
    /**
     * Read only by initTransition; when false, playback starts directly instead of waiting for an
     * enter transition.
     */
    private boolean isTransition;

    /**
     * 仪表评估来本页面标志
     */
    private boolean reference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.music_phrase);
        // Order matters: the intent data must be read before refresh() indexes into musicDetail,
        // and initWidget must create videoPlayer and toast before refresh uses them.
        getIntentData();
        initInstance();
        initWidget();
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
        // Resumes the video paused in onPause, paired with the analytics session calls around it.
        videoPlayer.onVideoResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        if (videoPlayer != null) {
            videoPlayer.onVideoPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player first and then the orientation listener, so neither outlives the
        // activity.
        videoPlayer.release();
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
    }

    @Override
    protected void getIntentData() {
        super.getIntentData();
        // musicDetail arrives as a Parcelable under the key "music" and is dereferenced by refresh
        // without a check, so the launcher has to supply it.
        musicDetail = getIntent().getParcelableExtra("music");
        phraseIndex = getIntent().getIntExtra("phraseIndex", 0);
        // True when opened from the instrument assessment flow; it only changes the positive
        // button text of the all-done prompt in dialog.
        reference = getIntent().getBooleanExtra("reference", false);
    }

    @Override
    protected void initInstance() {
        super.initInstance();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        rlClaim = (RelativeLayout) findViewById(R.id.rlClaim);
        tvExercise = (TextView) findViewById(R.id.tvExercise);
        tvPhrase = (TextView) findViewById(R.id.tvPhrase);
        tvClaim = (TextView) findViewById(R.id.tvClaim);
        llPrevious = (LinearLayout) findViewById(R.id.llPrevious);
        tvMolecular = (TextView) findViewById(R.id.tvMolecular);
        tvDenominator = (TextView) findViewById(R.id.tvDenominator);
        toast = new MyToast(this);

        videoPlayer = (LandLayoutVideo) findViewById(R.id.videoplayer);
        orientationUtils = new OrientationUtils(this, videoPlayer);
        // The fullscreen button hands orientationUtils to the player, then lets
        // orientationUtils.resolveByClick() rotate the screen.
        videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoPlayer.setLand(orientationUtils);
                orientationUtils.resolveByClick();
            }
        });
        videoPlayer.setIsTouchWiget(true);
        // On leaving fullscreen, the orientation helper goes back to the portrait video and the
        // back button is made visible again.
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
    }

    @Override
    public void onClick(View v) {
        // Previous and next pass isConfirm false, so at the end of a phrase the move to the next
        // phrase happens without the confirmation dialog; ivFull requests whichever orientation
        // the screen is not in now.
        switch (v.getId()) {
            case R.id.llPrevious://上一步
                setPart(false, false);
                break;
            case R.id.llNext://下一步
                setPart(true, false);
                break;
            case R.id.llBack://返回
                back();
                break;
            case R.id.ivFull:
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 设置横屏
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 设置竖屏
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and both volume keys are consumed by returning true; volume keys adjust the music
        // stream with the system volume UI and a feedback sound. Every other key goes to the
        // superclass.
        boolean isKey = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                back();
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                break;
            default:
                isKey = super.onKeyDown(keyCode, event);
                break;
        }
        return isKey;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCompletion() {
    }

    @Override
    public void playing(int current) {
    }

    /**
     * 刷新乐句
     */
    private void refresh() {
        // Loads the part only when the current phrase has at least one part; a null or empty parts
        // list shows the no-video toast and leaves the labels as they were.
        List<MusicDetail.DataBean.PhrasesBean.PartsBean> parts = musicDetail.getPhrases().get(phraseIndex).getParts();
        if (parts != null && parts.size() > 0) {
            refreshVideo();
            refreshPart();
        } else {
            toast.showToast(getResources().getString(R.string.videoPath_none));
        }
    }

    /**
     * 刷新视频
     */
    private void refreshVideo() {
        videoPath = musicDetail.getPhrases().get(phraseIndex).getParts().get(partIndex).getVideo();
        // An empty path skips player setup and playback and shows the same toast as refresh.
        if (videoPath.length() > 0) {
            // The piece name is used as the video title; a new cover ImageView and a back-button
            // listener are attached for every part loaded.
            videoPlayer.setUp(videoPath, true, null, musicDetail.getMusicName());
            //增加封面
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(R.mipmap.video);
            videoPlayer.setThumbImageView(imageView);
            //增加title
            videoPlayer.getTitleTextView().setVisibility(View.VISIBLE);
            videoPlayer.getTitleTextView().setText(musicDetail.getMusicName());
            //设置返回键
            videoPlayer.getBackButton().setVisibility(View.VISIBLE);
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

    /**
     * 刷新部分
     */
    private void refreshPart() {
        MusicDetail.DataBean.PhrasesBean.PartsBean part = musicDetail.getPhrases().get(phraseIndex).getParts().get(partIndex);
        String type = "";
        int partType = part.getType();
        // Types 1 and 2 have their own labels; any other value, including 0, falls through to the
        // exercise_double label.
        if (partType == 1) {
            type = getResources().getString(R.string.exercise_high);
        } else if (partType == 2) {
            type = getResources().getString(R.string.exercise_low);
        } else {
            type = getResources().getString(R.string.exercise_double);
        }
        tvExercise.setText(type);
        MusicDetail.DataBean.PhrasesBean phraseBean = musicDetail.getPhrases().get(phraseIndex);
        // Uses a 1-based phrase number and the phrase's start and end bars, e.g. phraseIndex 1
        // with bars 5 to 8 reads 第2乐句  (5-8节).
        String phrase = "第" + (phraseIndex + 1) + "乐句  (" + phraseBean.getStart() + "-" + phraseBean.getEnd() + "节)";
        tvPhrase.setText(phrase);
        // The part counter reads "current part/part count", e.g. "1/3".
        tvDenominator.setText("/" + phraseBean.getParts().size());
        String claim = part.getClaim();
        // A null or empty claim leaves tvClaim showing the previous part's text.
        if (claim != null && claim.length() > 0) {
            tvClaim.setText(claim);
        }
        // Previous is hidden only at the very first part of the whole piece; the first part of a
        // later phrase keeps it because setPart can step back into the preceding phrase.
        if (phraseIndex == 0 && partIndex == 0) {
            llPrevious.setVisibility(View.GONE);
        } else {
            llPrevious.setVisibility(View.VISIBLE);
        }
        // Numerator is 1-based, so partIndex 0 shows 1 against the "/size" denominator.
        tvMolecular.setText(String.valueOf(partIndex + 1));
    }

    /**
     * 获取上一个或下一个音频
     *
     * @param isNext    是否加一
     * @param isConfirm 是否确认
     */
    private void setPart(boolean isNext, boolean isConfirm) {
        // Forward moves to the next part, or at a phrase's last part to the next phrase (via
        // dialog(0) only when isConfirm), or at the piece's last part shows dialogfull. Backward
        // moves to the previous part, or from a phrase's first part to the previous phrase's last
        // part. At the first part of the first phrase, backward does nothing.
        List<MusicDetail.DataBean.PhrasesBean> phrases = musicDetail.getPhrases();
        List<MusicDetail.DataBean.PhrasesBean.PartsBean> parts = phrases.get(this.phraseIndex).getParts();
        if (isNext) {
            if (this.partIndex < parts.size() - 1) {
                // The old video is released before the index changes, so refresh sets up the new
                // part on a stopped player.
                videoPlayer.release();
                this.partIndex += 1;
                refresh();
            } else if (this.phraseIndex < phrases.size() - 1) {
                if (isConfirm) {
                    dialog(0);
                } else {
                    nextAction(0);
                }
            } else if (this.phraseIndex == phrases.size() - 1) {
                dialogfull();
            }
        } else {
            if (this.partIndex > 0) {
                videoPlayer.release();
                this.partIndex -= 1;
                refresh();
            } else if (this.phraseIndex > 0) {
                videoPlayer.release();
                this.phraseIndex -= 1;
                // Lands on the previous phrase's last part, e.g. 3 parts gives partIndex 2; a
                // phrase with no parts gives -1, and refresh then only shows the toast.
                this.partIndex = phrases.get(this.phraseIndex).getParts().size() - 1;
                refresh();
            }
        }
    }

    /**
     * 决定下一步或者重新学一遍
     */
    private void dialog(final int type) {
        // Type 0 is the end-of-phrase prompt naming the finished phrase and offering the next one;
        // any other type is the all-done prompt whose positive text depends on reference. The
        // negative button restarts the current phrase from part 0; the positive button passes type
        // on to nextAction.
        String positiveText = "", contentText = "";
        final MyDialog dialog = new MyDialog(this, R.style.MyDialog);
        if (type == 0) {
            MusicDetail.DataBean.PhrasesBean phraseBean = musicDetail.getPhrases().get(phraseIndex);
            contentText = "你已经学习完第" + (phraseIndex + 1) + "乐句（" + phraseBean.getStart() + "~" +
                    phraseBean.getEnd() + "小节），接下来你需要：";
            positiveText = getResources().getString(R.string.dialog_next);
        } else {
            contentText = getResources().getString(R.string.dialog_all);
            if (reference) {
                positiveText = getResources().getString(R.string.dialog_back_assess);
            } else {
                positiveText = getResources().getString(R.string.dialog_back_musics);
            }
        }
        dialog.setContent(contentText);
        dialog.setNegativeButton(getResources().getString(R.string.dialog_reset), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                videoPlayer.release();
                partIndex = 0;
                refresh();
            }
        });
        dialog.setPositiveButton(positiveText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                nextAction(type);
            }
        });
        dialog.show();
    }

    /**
     * 大屏幕的最终dialog
     */
    private void dialogfull() {
        // Pauses the video while the end-of-study dialog is shown and resumes it whenever the
        // dialog is dismissed; the negative button does nothing.
        videoPlayer.onVideoPause();
        final MyDialogFull dialog = new MyDialogFull(this, R.style.Dialog_Fullscreen);
        dialog.setResId(R.mipmap.def_studyend);
        dialog.setContent(musicDetail.getMusicName());
        dialog.setNegativeButton(null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                videoPlayer.onVideoResume();
            }
        });
        dialog.setPositiveButton("返回曲库", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing also fires the resume listener; the player is then released and
                // nextAction(1) sets RESULT_OK and goes back.
                dialog.dismiss();
                videoPlayer.release();
                nextAction(1);
            }
        });
        dialog.show();
    }

    /**
     * 开始下一步
     */
    private void nextAction(int type) {
        // Type 0 advances to the first part of the next phrase, relying on the caller to have
        // checked a next phrase exists as setPart does. Any other value sets RESULT_OK and calls
        // back().
        if (type == 0) {
            videoPlayer.release();
            phraseIndex += 1;
            partIndex = 0;
            refresh();
        } else {
            setResult(RESULT_OK);
            back();
        }
    }

    /**
     * 回退按钮
     */
    private void back() {
        // In landscape, back only rotates to portrait and keeps the activity open; the activity
        // finishes only from portrait. backToProtVideo runs in both cases.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 横竖屏的问题
            videoPlayer.setLand(orientationUtils);
        } else {
            finish();
        }
        if (orientationUtils != null) {
            orientationUtils.backToProtVideo();
        }
    }

    /**
     * 初始化变换
     */
    private void initTransition() {
        // On Lollipop and later with isTransition set, playback waits for the shared-element enter
        // transition to end; otherwise it starts at once.
        if (isTransition && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            postponeEnterTransition();
            ViewCompat.setTransitionName(videoPlayer, IMG_TRANSITION);
            addTransitionListener();
            startPostponedEnterTransition();
        } else {
            videoPlayer.startPlayLogic2();
        }
    }

    /**
     * 监听动画结束变换
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean addTransitionListener() {
        // Returns false when the window has no shared-element enter transition; then no listener
        // is added and nothing here starts playback. The listener removes itself after its first
        // end, so a later transition does not restart playback.
        boolean result = false;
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
            result = true;
        }
        return result;
    }

}
