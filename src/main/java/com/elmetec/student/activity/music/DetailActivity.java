/*
 * Shows one piece of music, identified by the "musicId" extra, with its video player and a list of
 * phrases, and gates paid content behind login and purchase. Each time the screen resumes, the
 * stored access token is compared with the one used for the last load. When they differ, the
 * detail and the balance are fetched on a background thread, and the phrase list and player are
 * refreshed on the UI thread. isCanPaly decides whether a phrase may be opened; it sends the user
 * to login or to the buy dialog. A successful purchase reloads the detail so the bought flag is
 * current.
 */
package com.elmetec.student.activity.music;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.transition.Transition;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmetec.student.R;
import com.elmetec.student.activity.base.BaseActivity;
import com.elmetec.student.activity.login.LoginActivity;
import com.elmetec.student.activity.mine.money.MoneyHomeActivity;
import com.elmetec.student.activity.music.buy.MusiBookBuyActivity;
import com.elmetec.student.adapter.music.PhraseAdapter;
import com.elmetec.student.bean.MoneyBalance;
import com.elmetec.student.bean.Music;
import com.elmetec.student.bean.MusicDetail;
import com.elmetec.student.bean.MusicPlayType;
import com.elmetec.student.business.MusicBusiness;
import com.elmetec.student.business.UserBusiness;
import com.elmetec.student.business.businessImpl.MusicBusinessImpl;
import com.elmetec.student.business.businessImpl.UserBusinessImpl;
import com.elmetec.student.listener.OnTransitionListener;
import com.elmetec.student.listener.SampleListener;
import com.elmetec.student.util.DensityUtils;
import com.elmetec.student.util.MediaPlayerUtil;
import com.elmetec.student.util.NetworkUtil;
import com.elmetec.student.util.OrientationUtils;
import com.elmetec.student.widget.LandLayoutVideo;
import com.elmetec.student.widget.LandLayoutVideoListener;
import com.elmetec.student.widget.MyToast;
import com.elmetec.student.widget.NoScrollListView;
import com.elmetec.student.widget.dialog.MusicBuyDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class DetailActivity extends BaseActivity implements OnClickListener, OnItemClickListener, LandLayoutVideoListener {

    private PhraseAdapter phraseAdapter;
    /**
     * Starts empty and is handed to the adapter in initInstance; refreshPhrase later replaces the
     * adapter's data with the loaded detail's phrases.
     */
    private List<MusicDetail.DataBean.PhrasesBean> phrases = new ArrayList<>();
    private Music music;

    private LinearLayout llPhrase;
    private NoScrollListView lvPhrase;
    private TextView tvPhraseNone;

    /**
     * 用户余额
     */
    private MoneyBalance moneyBalance;

    /**
     * 加载详情时的登录凭证
     */
    private String loadedToken;

    /**
     * 是否有过渡
     */
    private boolean isTransition;
    public static final String TRANSITION = "TRANSITION";
    public static final String IMG_TRANSITION = "IMG_TRANSITION";
    private Transition transition;

    /**
     * 全屏动画
     */
    private OrientationUtils orientationUtils;
    private LandLayoutVideo videoPlayer;
    /**
     * 播放url
     */
    private String videoPath;
    /**
     * 播放类型
     */
    private int playtype;
    private String playUrl;
    /**
     * 音频管理器，用于音量控制
     */
    private AudioManager audioManager;

    private MediaPlayerUtil mediaPlayerUtil;

    private LinearLayout llNone;
    private ImageView ivNone;
    private TextView tvNone;
    private LinearLayout llBind;
    private TextView tvBind;
    private LinearLayout llLoading;

    private MyToast toast;
    /**
     * 网络工具
     */
    private NetworkUtil networkUtil;

    private int current;

    /**
     * Read from the intent and passed unchanged to PhraseActivity.
     */
    private boolean reference;

    /**
     * 播放到的位置
     */
    private long currentPlayPos = 0;
    /**
     * Defaults to 0 when the launching intent carries no "musicId" extra; it is used for the
     * detail request, the purchase and the book-buy screen.
     */
    private int musicId;
    /**
     * Written by the background loader and read on the UI thread; it stays null until a load
     * succeeds, and every method that reads it either checks for null or runs only after a
     * successful load.
     */
    private MusicDetail.DataBean musicDetail;

    // 是否购买曲目成功
    private boolean buyMusicSuccess = false;

    // 网络请求
    private MusicBusiness musicBusiness;
    private UserBusiness userBusiness;

    // 曲目购买提示框
    private MusicBuyDialog musicBuyDialog;

    // 是否是第一次进入
    private boolean isFirstEnter = true;

    // =========================Activity生命周期===========================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.music_detail);

        // Order matters: initInstance creates the adapter and network helper that initWidget binds
        // to views. No data is loaded here; the first onResume does that because loadedToken is
        // still null.
        getIntentData();
        initInstance();
        initWidget();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // umeng统计界面
        MobclickAgent.onResume(this);

        // A non-zero position is set only in onItemClick just before opening a phrase. So
        // returning from PhraseActivity reseeks to where playback stopped, while an ordinary
        // resume just unpauses.
        if (currentPlayPos == 0) {
            // 回复暂停状态
            videoPlayer.onVideoResume();
        } else {
            // 设置从某处开始播放
            videoPlayer.setSeekOnStart(currentPlayPos);
            // 继续播放
            videoPlayer.startPlayLogic2();
        }
        // Cleared so that a later resume, such as returning from the login or recharge screens,
        // does not seek back to an old position.
        currentPlayPos = 0;

        // 获取用户余额
        getBalance();

        // 数据初始化：登录状态变了才重新加载，未登录返回时不再提示登录
        String token = spu.getString("accessToken", "");
        // The first resume always loads, because loadedToken starts null. Afterwards a reload
        // happens only when the user logged in or out elsewhere; for example, returning from
        // LoginActivity with a new token triggers initData.
        if (!token.equals(loadedToken)) {
            loadedToken = token;
            initData();
        }
    }

    /**
     * 获取用户余额
     */
    private void getBalance() {
        // Runs off the UI thread; the detail load fetches the balance as well, so the buy dialog
        // shown after the detail has it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on a worker thread; if the call throws, moneyBalance keeps its previous
                    // value, and onShowBugMusicDialog refuses to open while it is null.
                    moneyBalance = userBusiness.getMyBalance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // umeng统计界面
        MobclickAgent.onPause(this);

        // 暂停播放
        if (videoPlayer != null) {
            // Null check guards against a pause arriving before initWidget has assigned the
            // player.
            videoPlayer.onVideoPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 释放播放资源
        videoPlayer.setVideoAllCallBack(null);
        videoPlayer.release();
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
    }

    @Override
    protected void getIntentData() {
        super.getIntentData();

        // Resetting isFirstEnter here makes the first onLogin call after launch silent; see
        // onLogin.
        musicId = getIntent().getIntExtra("musicId", 0);
        reference = getIntent().getBooleanExtra("reference", false);

        // 初始化是否第一次进入
        isFirstEnter = true;
    }

    @Override
    protected void initInstance() {
        super.initInstance();

        musicBusiness = MusicBusinessImpl.getInstance(this);
        userBusiness = UserBusinessImpl.getInstance(this);

        // 音乐片段适配器
        phraseAdapter = new PhraseAdapter(this, phrases);

        // 网络工具
        networkUtil = new NetworkUtil(this);

        // 音频管理器
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    protected void initWidget() {
        super.initWidget();

        llPhrase = (LinearLayout) findViewById(R.id.llPhrase);
        lvPhrase = (NoScrollListView) findViewById(R.id.lvPhrase);
        // Needs phraseAdapter from initInstance, otherwise the list would be bound to null.
        lvPhrase.setAdapter(phraseAdapter);
        lvPhrase.setOnItemClickListener(this);

        tvPhraseNone = (TextView) findViewById(R.id.tvPhraseNone);

        llNone = (LinearLayout) findViewById(R.id.llNone);
        ivNone = (ImageView) findViewById(R.id.ivNone);
        tvNone = (TextView) findViewById(R.id.tvNone);
        llBind = (LinearLayout) findViewById(R.id.llBind);
        tvBind = (TextView) findViewById(R.id.tvBind);
        llLoading = (LinearLayout) findViewById(R.id.llLoading);

        toast = new MyToast(this);

        videoPlayer = (LandLayoutVideo) findViewById(R.id.videoplayer);
        videoPlayer.setListener(this);
        orientationUtils = new OrientationUtils(this, videoPlayer);
        // setLand runs before resolveByClick, so it sees the orientation state from before the
        // toggle and sizes the player for the state being entered.
        videoPlayer.getFullscreenButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //直接横屏
                setLand();
                orientationUtils.resolveByClick();
            }
        });
        //是否可以滑动界面改变进度，声音等
        videoPlayer.setIsTouchWiget(true);

        // When the player leaves fullscreen, orientation is returned to portrait and the back
        // button is shown again.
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

    /**
     * 横屏或竖屏
     */
    private void setLand() {
        // An orientation state of 0 lets the player wrap its content for the rotated view; any
        // other state restores the fixed 230dp portrait height, the same height back() uses.
        if (orientationUtils.getIsLand() == 0) {
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) videoPlayer.getLayoutParams();
            linearParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            videoPlayer.setLayoutParams(linearParams);
        } else {
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) videoPlayer.getLayoutParams();
            linearParams.height = DensityUtils.dp2px(context, 230);
            videoPlayer.setLayoutParams(linearParams);
        }
    }

    @Override
    protected void initData() {
        super.initData();

        llNone.setVisibility(View.GONE);
        llLoading.setVisibility(View.VISIBLE);

        // A network type of 0 is handled as no connection: the retry panel is shown and no request
        // is made.
        if (networkUtil.getType() == 0) {
            network0();
        } else {
            getMusicDetail2();
        }
    }

    /**
     * 获取曲目详情
     */
    private void getMusicDetail2() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If either call throws, musicDetail keeps what it held before. On a first
                    // load that means null, so the UI thread only hides the loading view.
                    musicDetail = musicBusiness.getMusicDetail2(musicId);
                    // The balance is fetched with the detail, so the buy dialog shown after loading has it.
                    moneyBalance = userBusiness.getMyBalance();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Posted from finally, so the loading view is hidden whether the
                            // requests succeeded or failed.
                            llLoading.setVisibility(View.GONE);

                            // 详情获取失败时不刷新界面
                            if (musicDetail == null) {
                                return;
                            }
                            refreshPhrase();
                            refreshVideo();
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llBind:
                initData();
                break;

            case R.id.llBack:
                back();
                break;

            case R.id.ivFull:
                // Flips between landscape and portrait based on the current configuration, not on
                // the player's own orientation state.
                int currentOrientation = getResources().getConfiguration().orientation;
                if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.lvPhrase:
                // Passing true makes a paid, unbought piece open the buy dialog instead of the
                // phrase screen.
                if (isCanPaly(true)) {
                    // 获取当前播放的位置
                    currentPlayPos = videoPlayer.getCurrentPositionWhenPlaying();

                    Intent intent = new Intent(context, PhraseActivity.class);
                    intent.putExtra("music", musicDetail);
                    intent.putExtra("phraseIndex", position);
                    intent.putExtra("reference", reference);
                    // Request code 1 is matched in onActivityResult.
                    startActivityForResult(intent, 1);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 判断是否可以播放
     *
     * @param isShowBugMusicDialog 是否显示购买曲目提示框
     */
    private boolean isCanPaly(boolean isShowBugMusicDialog) {
        // Returns true only when the detail is loaded and the piece is either free or already
        // bought. If detail is null, the result is false and no prompt is shown. Paid with no
        // token calls onLogin and returns false. Paid but not bought optionally shows the buy
        // dialog and returns false.
        boolean canPlay = false;
        if (musicDetail != null) {
            if (musicDetail.isNeedMoney()) {
                String token = spu.getString("accessToken", "");
                // An empty token means not logged in; spu returns "" when the key is absent.
                if (token.length() == 0) {
                    onLogin();
                    return canPlay;
                } else {
                    if (!musicDetail.isBuy()) {
                        if (isShowBugMusicDialog) {
                            onShowBugMusicDialog();
                        }
                        return canPlay;
                    }
                }
            }
            canPlay = true;
        }
        return canPlay;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 监听返回键，不使用父类返回键监听
        switch (keyCode) {
            // Back is routed through back() so landscape returns to portrait before the activity
            // finishes.
            case KeyEvent.KEYCODE_BACK:
                // 返回
                back();
                break;

            // Volume keys adjust the music stream directly and show the system volume UI.
            // Returning true below consumes them so the base class does not handle them again.
            case KeyEvent.KEYCODE_VOLUME_UP:// 音量增加键
                // 增大音量
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_SHOW_UI);
                break;

            case KeyEvent.KEYCODE_VOLUME_DOWN://音量降低键
                // 降低音量
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_SHOW_UI);
                break;

            default:
                return super.onKeyDown(keyCode, event);
        }
        // Reached only for the three handled keys; every other key went to the superclass.
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When PhraseActivity (request 1) ends with RESULT_OK, this screen closes too; other
        // results leave it open.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    finish();
                    break;

                default:
                    break;
            }
        }
    }

    private void network0() {
        // Replaces the loading view with the no-network image, and turns llBind into a retry
        // button that calls initData again through onClick.
        llLoading.setVisibility(View.GONE);
        llNone.setVisibility(View.VISIBLE);
        ivNone.setImageResource(R.mipmap.def_no_network);
        tvNone.setText(getResources().getString(R.string.loadFail));
        llBind.setVisibility(View.VISIBLE);
        tvBind.setText(getResources().getString(R.string.tryAgain));
    }

    /**
     * 刷新音乐片段
     */
    private void refreshPhrase() {
        // An empty phrase list shows the placeholder text instead of the list; a non-empty one is
        // pushed to the adapter and redrawn.
        if (musicDetail.getPhrases().size() == 0) {
            lvPhrase.setVisibility(View.GONE);
            tvPhraseNone.setVisibility(View.VISIBLE);
        } else {
            lvPhrase.setVisibility(View.VISIBLE);
            tvPhraseNone.setVisibility(View.GONE);

            phraseAdapter.setPhrases(musicDetail.getPhrases());
            phraseAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 刷新视频播放
     */
    private void refreshVideo() {


        // Both URLs are normalized so that null and the literal text "null" become an empty
        // string. The length checks below can then run without null checks.
        if (musicDetail.getVideoSlow() == null || "null".equals(musicDetail.getVideoSlow())) {
            musicDetail.setVideoSlow("");
        }
        if (musicDetail.getVideoCommon() == null || "null".equals(musicDetail.getVideoCommon())) {
            musicDetail.setVideoCommon("");
        }

        // Four cases: both URLs start the slow video with a speed switch; only one URL plays that
        // one with the switch hidden; neither URL shows a toast. For example, slow "a" and common
        // "" takes the second branch.
        if (musicDetail.getVideoSlow().length() > 0 && musicDetail.getVideoCommon().length() > 0) {
            videoPlayer.setUp(musicDetail.getVideoSlow(), true, null, musicDetail.getMusicName());
            playUrl = musicDetail.getVideoSlow();

            videoPlayer.getmChangeView().setText("常速");
            videoPlayer.getmChangeView().setVisibility(View.VISIBLE);
            // playtype tracks which of the two videos is loaded; 0 means slow, and the switch
            // label offers the other speed.
            playtype = 0;
        } else if (musicDetail.getVideoSlow().length() > 0 && musicDetail.getVideoCommon().length() == 0) {
            videoPlayer.setUp(musicDetail.getVideoSlow(), true, null, musicDetail.getMusicName());
            playUrl = musicDetail.getVideoSlow();

            videoPlayer.getmChangeView().setVisibility(View.GONE);
        } else if (musicDetail.getVideoSlow().length() == 0 && musicDetail.getVideoCommon().length() > 0) {
            videoPlayer.setUp(musicDetail.getVideoCommon(), true, null, musicDetail.getMusicName());
            playUrl = musicDetail.getVideoCommon();

            videoPlayer.getmChangeView().setVisibility(View.GONE);
        } else {
            // With no URL the player is not set up, yet startPlayLogic2 below is still called on
            // it.
            toast.showToast(getResources().getString(R.string.videoPath_none));

            videoPlayer.getmChangeView().setVisibility(View.GONE);
        }

        // The listener is attached in every case, but its view is visible only when both URLs
        // exist, so the toggle works only in that case.
        videoPlayer.getmChangeView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // The current video is released before setUp loads the other URL. Playback then
                // restarts from the beginning of the other speed, not from the same position.
                videoPlayer.release();
                if (playtype == 0) {
                    videoPlayer.setUp(musicDetail.getVideoCommon(), true, null, musicDetail.getMusicName());
                    videoPlayer.getmChangeView().setText("慢速");
                    videoPlayer.getmChangeView().setVisibility(View.VISIBLE);
                    playtype = 1;
                } else {
                    videoPlayer.setUp(musicDetail.getVideoSlow(), true, null, musicDetail.getMusicName());
                    videoPlayer.getmChangeView().setText("常速");
                    videoPlayer.getmChangeView().setVisibility(View.VISIBLE);
                    playtype = 0;
                }
                initPlayerCover();
                videoPlayer.startPlayLogic2();

            }
        });

        // The cover, title and back button are set before playback starts, so the thumbnail shows
        // while the video loads.
        initPlayerCover();
        // 播放视频
        // 设置当前播放数据
        videoPlayer.setMusicDetailData(musicDetail, spu, MusicPlayType.PLAYTYPE_MUSIC_DETAIL);

        videoPlayer.startPlayLogic2();
        // Checked after playback is started. For an unbought paid piece with a token, the buy
        // dialog opens over the player. With no token, onLogin only clears isFirstEnter on this
        // first load.
        isCanPaly(true);
    }

    private void initPlayerCover() {
        //增加封面
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(R.mipmap.video);
        videoPlayer.setThumbImageView(imageView);

        videoPlayer.getTitleTextView().setVisibility(View.VISIBLE);
        videoPlayer.getTitleTextView().setText(musicDetail.getMusicName());
        videoPlayer.getBackButton().setVisibility(View.VISIBLE);
        videoPlayer.getBackButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    /**
     * 返回
     */
    private void back() {
        // In landscape, back only returns to portrait and restores the 230dp player height; the
        // activity finishes only when already in portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) videoPlayer.getLayoutParams();
            linearParams.height = DensityUtils.dp2px(context, 230);
            videoPlayer.setLayoutParams(linearParams);
        } else {
            finish();
        }
        // Called in both branches to keep the orientation helper's state in step with the portrait
        // layout.
        if (orientationUtils != null) {
            orientationUtils.backToProtVideo();
        }
    }

    private void initTransition() {
        // With a transition on Lollipop or later, the enter transition is postponed while the
        // player gets the shared-element name and a listener. Playback then starts when the
        // transition ends. Otherwise playback starts at once.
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
     * 过渡动画
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean addTransitionListener() {
        transition = getWindow().getSharedElementEnterTransition();
        if (transition != null) {
            transition.addListener(new OnTransitionListener() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    super.onTransitionEnd(transition);
                    videoPlayer.startPlayLogic2();
                    // The listener removes itself after the first end, so playback is started only
                    // once.
                    transition.removeListener(this);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * 跳转至登录页
     */
    @Override
    public void onLogin() {
        // The first login request after launch only clears the flag, so opening a paid piece while
        // logged out does not immediately jump to login. Any later request, such as tapping a
        // phrase, opens LoginActivity.
        if (!isFirstEnter) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            isFirstEnter = false;
        }
    }

    @Override
    public void onShowBugMusicDialog() {
        // Both the balance and the detail come from background loads; the dialog is refused with a
        // toast until both are present.
        if (moneyBalance == null) {
            toast.showToast("未能获取到用户余额,无法进行购买");
        } else if (musicDetail == null) {
            toast.showToast("未能获取到该曲目详情,无法进行购买");
        } else {
            // The dialog and its listener are created once and reused; later calls only update its
            // data.
            if (musicBuyDialog == null) {
                musicBuyDialog = new MusicBuyDialog(this);
                musicBuyDialog.setListener(new MusicBuyDialog.MusicBuyDialogListener() {
                    @Override
                    public void onBuyClick() {
                        // 购买曲目
                        buyMusic();
                    }

                    @Override
                    public void onReChargeClick() {
                        // 充值
                        startActivity(new Intent(DetailActivity.this, MoneyHomeActivity.class));
                    }

                    @Override
                    public void onMusicBookBuyClick() {
                        // 查看曲谱购买信息
                        Intent intent = new Intent(DetailActivity.this, MusiBookBuyActivity.class);
                        intent.putExtra("musicId", musicId);
                        startActivity(intent);
                    }
                });
            }
            // Data is refreshed on every call, so prices and balance reflect the latest loads even
            // when the dialog already exists.
            musicBuyDialog.setData(musicDetail.getCatalogMoney(), musicDetail.getMusicName(), musicDetail.getMusicMoney(), moneyBalance.getBalance());
            if (!musicBuyDialog.isShowing()) {
                musicBuyDialog.show();
            }
        }
    }

    /**
     * 购买曲目
     */
    private void buyMusic() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A thrown exception leaves buyMusicSuccess unchanged, and the finally block
                    // still reports the result on the UI thread.
                    buyMusicSuccess = userBusiness.buyMusic(String.valueOf(musicId));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On success the detail is reloaded so isBuy becomes true, and the
                            // balance is fetched again to show the amount after payment.
                            if (buyMusicSuccess) {
                                toast.showToast("购买曲目成功");
                                musicBuyDialog.dismiss();
                                initData();
                                getBalance();
                            } else {
                                toast.showToast("购买曲目失败");
                            }
                        }
                    });
                }
            }
        }).start();
    }
}
