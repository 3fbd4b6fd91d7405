// Stand-in for GSYVideoPlayer's video.StandardGSYVideoPlayer (com.shuyu.gsyvideoplayer): a renderer
// stand-in that draws no video. It shows the layout its subclass names, keeps the play state and
// position that the app sets and reads, drives GSYVideoManager's shared player and fires the
// VideoAllCallBack callbacks. Its layouts and drawables are in the app's res.
package com.shuyu.gsyvideoplayer.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetec.student.R;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;

import java.io.File;

/**
 * 视频播放器（不解码）
 */
public abstract class StandardGSYVideoPlayer extends FrameLayout {

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_ERROR = 7;

    //是否全屏播放器
    protected boolean mIfCurrentIsFullscreen;
    //开始按钮
    protected View mStartButton;
    //播放状态
    protected int mCurrentState = CURRENT_STATE_NORMAL;
    //暂停时的位置（毫秒）
    protected long mCurrentPosition;
    //非WiFi时是否提示
    protected boolean mNeedShowWifiTip;

    private View mBackButton;
    private View mFullscreenButton;
    private TextView mTitleTextView;
    private ViewGroup mThumbImageViewLayout;
    private String mUrl;
    private String mTitle;
    private long mSeekOnStart;
    private VideoAllCallBack mVideoAllCallBack;
    //全屏时盖在页面上的播放器
    private StandardGSYVideoPlayer mFullPlayer;

    public StandardGSYVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        mIfCurrentIsFullscreen = fullFlag;
        init(context);
    }

    /** 载入布局，找到开始、返回、全屏按钮、标题和封面 */
    protected void init(Context context) {
        View.inflate(context, getLayoutId(), this);
        mStartButton = findViewById(R.id.start);
        mBackButton = findViewById(R.id.back);
        mFullscreenButton = findViewById(R.id.fullscreen);
        mTitleTextView = (TextView) findViewById(R.id.title);
        mThumbImageViewLayout = (ViewGroup) findViewById(R.id.thumb);
        mStartButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickStart();
            }
        });
    }

    /** 布局，需含 start、back、fullscreen、title、thumb */
    public abstract int getLayoutId();

    /** 地址与标题；替身不缓存 */
    public boolean setUp(String url, boolean cacheWithPlay, File cachePath, String title) {
        mUrl = url;
        mTitle = title;
        mTitleTextView.setText(title);
        return true;
    }

    public void setNeedShowWifiTip(boolean needShowWifiTip) {
        mNeedShowWifiTip = needShowWifiTip;
    }

    // 以下设置只关乎画面的循环、旋转、动画和手势；替身无画面，播不到结尾，不转屏，故不记
    public void setLooping(boolean looping) {
    }

    public void setLockLand(boolean lockLand) {
    }

    public void setShowFullAnimation(boolean showFullAnimation) {
    }

    public void setNeedLockFull(boolean needLockFull) {
    }

    public void setRotateViewAuto(boolean rotateViewAuto) {
    }

    public void setIsTouchWiget(boolean isTouchWiget) {
    }

    /** 封面，未播放时显示 */
    public void setThumbImageView(View view) {
        mThumbImageViewLayout.removeAllViews();
        mThumbImageViewLayout.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setVideoAllCallBack(VideoAllCallBack videoAllCallBack) {
        mVideoAllCallBack = videoAllCallBack;
    }

    /** 下次开始播放的位置（毫秒） */
    public void setSeekOnStart(long seekOnStart) {
        mSeekOnStart = seekOnStart;
    }

    /** 从 setSeekOnStart 的位置开始播放；无地址则出错 */
    public void startPlayLogic() {
        if (TextUtils.isEmpty(mUrl)) {
            setStateAndUi(CURRENT_STATE_ERROR);
            if (mVideoAllCallBack != null) mVideoAllCallBack.onPlayError(mUrl, mTitle, this);
            return;
        }
        GSYVideoManager manager = GSYVideoManager.instance();
        manager.setCurrent(this);
        manager.getMediaPlayer().seekTo(mSeekOnStart);
        manager.getMediaPlayer().start();
        mSeekOnStart = 0;
        // Moves straight to playing and calls onPrepared before returning, whereas the real player
        // first enters a preparing state and reports onPrepared later, once the media is ready.
        setStateAndUi(CURRENT_STATE_PLAYING);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onPrepared(mUrl, mTitle, this);
    }

    /** 播放中则暂停，记下位置 */
    public void onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            GSYVideoManager manager = GSYVideoManager.instance();
            if (manager.getCurrent() == this) {
                // Because the shared player never advances, pausing saves the start position, e.g.
                // 5000 ms after setSeekOnStart(5000), however long it has played; a real player
                // would save how far it got.
                mCurrentPosition = manager.getMediaPlayer().getCurrentPosition();
                manager.getMediaPlayer().pause();
            }
            setStateAndUi(CURRENT_STATE_PAUSE);
        }
    }

    /** 暂停中则从记下的位置接着播 */
    public void onVideoResume() {
        if (mCurrentState == CURRENT_STATE_PAUSE) {
            GSYVideoManager manager = GSYVideoManager.instance();
            manager.setCurrent(this);
            manager.getMediaPlayer().seekTo(mCurrentPosition);
            manager.getMediaPlayer().start();
            setStateAndUi(CURRENT_STATE_PLAYING);
        }
    }

    /** 停止并回到未播放状态 */
    public void release() {
        if (mFullPlayer != null) mFullPlayer.release();
        GSYVideoManager manager = GSYVideoManager.instance();
        if (manager.getCurrent() == this) {
            manager.getMediaPlayer().stop();
            manager.setCurrent(null);
        }
        mCurrentPosition = 0;
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    public long getCurrentPositionWhenPlaying() {
        GSYVideoManager manager = GSYVideoManager.instance();
        if (mCurrentState == CURRENT_STATE_PLAYING && manager.getCurrent() == this) {
            return manager.getMediaPlayer().getCurrentPosition();
        }
        return mCurrentPosition;
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    protected void setStateAndUi(int state) {
        mCurrentState = state;
        if (state == CURRENT_STATE_PLAYING) {
            changeUiToPlayingShow();
        } else if (state != CURRENT_STATE_PAUSE) {
            mThumbImageViewLayout.setVisibility(VISIBLE);
        }
        updateStartImage();
    }

    /** 播放中：收起封面 */
    protected void changeUiToPlayingShow() {
        mThumbImageViewLayout.setVisibility(INVISIBLE);
    }

    /** 播放中显示暂停图标，否则显示播放图标 */
    protected void updateStartImage() {
        if (mStartButton instanceof ImageView) {
            ((ImageView) mStartButton).setImageResource(mCurrentState == CURRENT_STATE_PLAYING
                    ? R.drawable.video_click_pause_selector : R.drawable.video_click_play_selector);
        }
    }

    /** 开始按钮：播放中暂停，暂停中继续，否则开始 */
    private void clickStart() {
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            onVideoPause();
        } else if (mCurrentState == CURRENT_STATE_PAUSE) {
            onVideoResume();
        } else {
            startButtonLogic();
        }
    }

    /** 非WiFi且需提示时先问，否则开始播放 */
    protected void startButtonLogic() {
        if (!CommonUtil.isWifiConnected(getActivityContext()) && mNeedShowWifiTip) {
            showWifiDialog();
        } else {
            startPlayLogic();
        }
    }

    /** 非WiFi提示，确定后开始播放 */
    protected void showWifiDialog() {
        new AlertDialog.Builder(getActivityContext())
                .setMessage("当前不是WiFi网络，是否继续播放？")
                .setPositiveButton("继续播放", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startPlayLogic();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 全屏：同类的全屏播放器盖住页面，接着播放；按它的返回键退出全屏
     */
    public StandardGSYVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        // actionBar and statusBar are ignored here, whereas the real player uses them to decide
        // whether to hide those bars in fullscreen.
        final ViewGroup content = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
        final StandardGSYVideoPlayer full;
        try {
            full = getClass().getConstructor(Context.class, Boolean.class).newInstance(context, true);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        full.setUp(mUrl, true, null, mTitle);
        handOver(this, full);
        content.addView(full, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mFullPlayer = full;
        full.mBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                content.removeView(full);
                mFullPlayer = null;
                handOver(full, StandardGSYVideoPlayer.this);
                if (mVideoAllCallBack != null) mVideoAllCallBack.onQuitFullscreen(mUrl, mTitle, StandardGSYVideoPlayer.this);
            }
        });
        if (mVideoAllCallBack != null) mVideoAllCallBack.onEnterFullscreen(mUrl, mTitle, this);
        return full;
    }

    /** 播放状态与位置交给另一播放器 */
    private static void handOver(StandardGSYVideoPlayer from, StandardGSYVideoPlayer to) {
        GSYVideoManager manager = GSYVideoManager.instance();
        to.mCurrentPosition = from.getCurrentPositionWhenPlaying();
        if (manager.getCurrent() == from) manager.setCurrent(to);
        to.setStateAndUi(from.mCurrentState);
    }

    public View getFullscreenButton() {
        return mFullscreenButton;
    }

    public View getBackButton() {
        return mBackButton;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public Context getActivityContext() {
        return getContext();
    }
}
