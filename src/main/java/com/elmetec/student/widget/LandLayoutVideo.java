/*
 * Extends the GSY video player with two layouts (full screen and normal), getters for custom child
 * views, and a purchase gate for music-detail playback. isCanPaly is the gate: startPlayLogic2,
 * startButtonLogic, showWifiDialog and changeUiToPlayingShow go through it, and it calls
 * LandLayoutVideoListener to ask for login or purchase. For the music-detail type,
 * setMusicDetailData must run before play; without it musicDetail is null and playback is blocked
 * silently. Pausing records the position and, when the state is not yet pause, starts a 500 ms
 * polling chain. The chain pauses the video once it reports playing.
 */
package com.elmetec.student.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.elmetec.student.R;
import com.elmetec.student.bean.MusicDetail;
import com.elmetec.student.bean.MusicPlayType;
import com.elmetec.student.util.DensityUtils;
import com.elmetec.student.util.OrientationUtils;

import java.io.File;

public class LandLayoutVideo extends StandardGSYVideoPlayer {
    private TextView mChangeView;
    private Button mAutoPlay;
    private SeekBar mProgressBar;
    private RelativeLayout mrl_AutoAppraisal;

    /**
     * Stored in init and later read for SharedPreferences and dp conversion.
     */
    private Context mContext;
    //是否是暂停状态
    private boolean isPause;
    //暂停视频加载次数
    private int repeatPauseCount = 20;
    //播放类型
    private int isNeedCanPlayType = MusicPlayType.PLAYTYPE_DEFAULT.getValue();
    //数据
    private MusicDetail.DataBean musicDetail;
    /**
     * Source of accessToken in isCanPaly. It is set only by setMusicDetailData and must be
     * non-null for paid items.
     */
    private SharedPreferences spu;

    /**
     * May stay null; each callback checks for null first.
     */
    private LandLayoutVideoListener listener;

    /*
    音频功能
     */
    private LinearLayout llContent;
    private RelativeLayout rlContent;
    private ImageView ivAudio;//播放按钮
    private TextView tvAudioTime;//音频时长
    private ImageView ivDetailA;//查看详情
    private TextView tvContent;//歌词内容
    private ImageView ivDetailT;//查看详情

    public LandLayoutVideo(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public LandLayoutVideo(Context context) {
        super(context);
    }

    public LandLayoutVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        mContext = context;
        // Views are cached here once, after super.init.
        initView();
    }

    /**
     * 1.setUp 使用 路径, 是否边播边缓存, 本地缓存路径, title
     */
    @Override
    public boolean setUp(String url, boolean cacheWithPlay, File cachePath, String title) {
        // The true is ignored by the override below, which reads the setting from preferences.
        setNeedShowWifiTip(true);//是否需要显示wifi提示
        setLooping(false);//是否循环
        setLockLand(false);//是否锁定屏幕方向
        setShowFullAnimation(false);//是否全屏动画效果(横竖屏切换)
        setNeedLockFull(false);
        setRotateViewAuto(false);//自动旋转（根据手机旋转，也会调整为旋转效果）
        return super.setUp(url, cacheWithPlay, cachePath, title);
    }

    private void initView() {
        mChangeView = (TextView) findViewById(R.id.change_view);
        mAutoPlay = (Button) findViewById(R.id.aoto_play);
        mProgressBar = (SeekBar) findViewById(R.id.progress);
        mrl_AutoAppraisal = (RelativeLayout) findViewById(R.id.rl_AutoAppraisal);
        rlContent = (RelativeLayout) findViewById(R.id.rlContent);
        llContent = (LinearLayout) findViewById(R.id.llContent);
        ivAudio = (ImageView) findViewById(R.id.ivAudio);
        tvAudioTime = (TextView) findViewById(R.id.tvAudioTime);
        ivDetailA = (ImageView) findViewById(R.id.ivDetailA);
        tvContent = (TextView) findViewById(R.id.tvContent);
        ivDetailT = (ImageView) findViewById(R.id.ivDetailT);
    }


    /**
     * 设置是否需要显示wifi提示
     *
     * @param needShowWifiTip 是否显示
     */
    @Override
    public void setNeedShowWifiTip(boolean needShowWifiTip) {
        // The tip is shown unless "play_notwifi" is true in the "Elmetec" preferences. When the
        // key is missing, false is read and the tip appears.
        SharedPreferences spu = mContext.getSharedPreferences("Elmetec", Context.MODE_PRIVATE);
        boolean play_notwifi = spu.getBoolean("play_notwifi", false);
        super.setNeedShowWifiTip(!play_notwifi);
    }

    /**
     * 设置横竖屏的高度
     *
     * @param orientationUtils 屏幕状态
     */
    public void setLand(OrientationUtils orientationUtils) {
        // The layout params are cast to LinearLayout.LayoutParams, so this view must sit in a
        // LinearLayout. getIsLand 0 gives WRAP_CONTENT; any other value gives a fixed 230 dp
        // height.
        if (orientationUtils.getIsLand() == 0) {
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) getLayoutParams();
            linearParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            setLayoutParams(linearParams);
        } else {
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) getLayoutParams();
            linearParams.height = DensityUtils.dp2px(mContext, 230);
            setLayoutParams(linearParams);
        }
    }

    //获取自定义控件自动评价
    public TextView getmChangeView() {
        return mChangeView;
    }

    public Button getmAutoPlay() {
        return mAutoPlay;
    }

    public SeekBar getmProgressBar() {
        return mProgressBar;
    }

    public RelativeLayout getMrl_AutoAppraisal() {
        return mrl_AutoAppraisal;
    }

    public LinearLayout getLlContent() {
        return llContent;
    }

    public RelativeLayout getRlContent() {
        return rlContent;
    }

    public ImageView getIvAudio() {
        return ivAudio;
    }

    public TextView getTvAudioTime() {
        return tvAudioTime;
    }

    public ImageView getIvDetailA() {
        return ivDetailA;
    }

    public TextView getTvContent() {
        return tvContent;
    }

    public ImageView getIvDetailT() {
        return ivDetailT;
    }

    /**
     * 2.获取布局，进行视图管理
     *
     * @return 全屏或普通状态的布局
     */
    @Override
    public int getLayoutId() {
        // The full-screen state decides which of the two layouts is inflated.
        return mIfCurrentIsFullscreen ? R.layout.sample_video_land : R.layout.sample_video_normal;
    }

    /**
     * 3.修改开始按钮图标
     */
    @Override
    protected void updateStartImage() {
        // Only full screen uses custom icons: playing shows the pause icon, error and every other
        // state show the play icon. A start button that is not an ImageView is left as it is.
        if (mIfCurrentIsFullscreen) {
            if (mStartButton instanceof ImageView) {
                ImageView imageView = (ImageView) mStartButton;
                if (mCurrentState == CURRENT_STATE_PLAYING) {
                    imageView.setImageResource(R.drawable.video_click_pause_selector);
                } else if (mCurrentState == CURRENT_STATE_ERROR) {
                    imageView.setImageResource(R.drawable.video_click_play_selector);
                } else {
                    imageView.setImageResource(R.drawable.video_click_play_selector);
                }
            }
        } else {
            super.updateStartImage();
        }
    }

    /**
     * 4.设置记录当前位置
     *
     * @param currentPosition 当前位置
     */
    public void setCurrentPosition(int currentPosition) {
        // Writes the inherited position field directly, with no seek or state change.
        this.mCurrentPosition = currentPosition;
    }

    /**
     * 5.视频检查
     */
    @Override
    public void onVideoResume() {
        super.onVideoResume();
        // Clearing the flag makes any running pause chain stop at its next tick.
        isPause = false;
    }

    @Override
    public void onVideoPause() {
        // Set first, because the polling chain keeps going only while isPause is true.
        isPause = true;
        //由播放或者缓冲转换到暂停
        if (GSYVideoManager.instance().getMediaPlayer() != null
                && GSYVideoManager.instance().getMediaPlayer().isPlaying()) {
            // The pause UI state is set, and the current position is saved before the player is
            // paused.
            setStateAndUi(CURRENT_STATE_PAUSE);
            mCurrentPosition = GSYVideoManager.instance().getMediaPlayer().getCurrentPosition();
            if (GSYVideoManager.instance().getMediaPlayer() != null)
                GSYVideoManager.instance().getMediaPlayer().pause();
        }
        //由于video组件无法触发监听，正常状态下不会把状态改变到5暂停，轮询监控状态，防止网络请求中切换页面和锁屏无效等
        if (getCurrentState() != CURRENT_STATE_PAUSE) pauseVideo();
    }

    private void pauseVideo() {
        // Runs on the main looper every 500 ms. While not playing, the count drops: 20, 19, ...,
        // 0. The 21st tick sees 0, resets to 20 and stops, about 10.5 s in all. Once the state
        // becomes playing, onVideoPause runs again and pauses.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isPause && repeatPauseCount > 0) {
                    if (getCurrentState() == CURRENT_STATE_PLAYING) {
                        repeatPauseCount = 20;
                        onVideoPause();
                    } else {
                        repeatPauseCount--;
                        pauseVideo();
                    }
                } else repeatPauseCount = 20;
            }
        }, 500);
    }

    /**
     * Lets callers start or end the pause polling without calling onVideoPause or onVideoResume.
     */
    public void setPause(boolean pause) {
        isPause = pause;
    }


    /**
     * 设置播放数据
     *
     * @param musicDetail     音乐详情
     * @param spu             缓存文件
     * @param isNeedCanPlayer 播放类型
     */
    public void setMusicDetailData(MusicDetail.DataBean musicDetail, SharedPreferences spu, MusicPlayType isNeedCanPlayer) {
        this.musicDetail = musicDetail;
        this.spu = spu;
        // The enum is stored as its int value and compared in isCanPaly.
        this.isNeedCanPlayType = isNeedCanPlayer.getValue();
    }

    public void setListener(LandLayoutVideoListener listener) {
        this.listener = listener;
    }

    /**
     * Starts playback only past the gate. Off Wi-Fi, with the tip enabled, it shows the Wi-Fi
     * dialog first; otherwise it starts at once.
     */
    public void startPlayLogic2() {
        if (isCanPaly(true)) {
            //wifi判断
            if (!CommonUtil.isWifiConnected(getActivityContext()) && mNeedShowWifiTip) {
                showWifiDialog();
            } else {
                super.startPlayLogic();
            }
        }
    }

    @Override
    protected void showWifiDialog() {
        // Gated again because the player can open this dialog by other paths too.
        if (isCanPaly(true)) super.showWifiDialog();
    }

    @Override
    protected void startButtonLogic() {
        if (isCanPaly(true)) super.startButtonLogic();
    }

    @Override
    protected void changeUiToPlayingShow() {
        // A blocked item keeps its non-playing UI even if the player tries to switch.
        if (isCanPaly(true)) super.changeUiToPlayingShow();
    }

    //判断详情音乐是否可播
    private boolean isCanPaly(boolean isShowBugMusicDialog) {
        // Outcomes: not music-detail type gives true; no data gives false with no callback. A paid
        // item with an empty token calls onLogin and gives false. A paid item with a token but not
        // bought calls onShowBugMusicDialog and gives false. Free or bought items give true. Every
        // caller in this class passes true for the dialog flag.
        boolean canPlay = true;
        if (isNeedCanPlayType == MusicPlayType.PLAYTYPE_MUSIC_DETAIL.getValue()) {
            if (musicDetail == null) {
                canPlay = false;
            } else if (musicDetail.isNeedMoney()) {
                // An empty default means a missing token counts as logged out.
                String token = spu.getString("accessToken", "");
                if (token.length() == 0) {
                    if (listener != null) {
                        listener.onLogin();
                    }
                    canPlay = false;
                } else if (!musicDetail.isBuy()) {
                    if (listener != null && isShowBugMusicDialog) {
                        listener.onShowBugMusicDialog();
                    }
                    canPlay = false;
                }
            }
        }
        return canPlay;
    }
}
