/*
 * Plays one task video full screen. onCreate reads the Task1 and the video URL from the launching
 * intent, sets up the LandLayoutVideo player (cover image, title, back and fullscreen buttons,
 * rotation through OrientationUtils) and starts playback at once. The lifecycle methods resume and
 * pause the player and report to Umeng analytics, and onDestroy detaches the player callback and
 * releases the player. The back key, the player's back button and llBack clicks all go through
 * back(), which leaves landscape first and finishes only from portrait. Volume keys are routed to
 * the music stream.
 */
package com.elmetec.student.activity.task;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.transition.Transition;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmetec.student.R;
import com.elmetec.student.activity.base.BaseActivity;
import com.elmetec.student.bean.Task1;
import com.elmetec.student.listener.OnTransitionListener;
import com.elmetec.student.listener.SampleListener;
import com.elmetec.student.util.MediaPlayerUtil;
import com.elmetec.student.util.OrientationUtils;
import com.elmetec.student.widget.LandLayoutVideo;
import com.umeng.analytics.MobclickAgent;

/**
 * 任务视频界面
 *
 */
public class ReferenceActivity extends BaseActivity implements
		View.OnClickListener, MediaPlayerUtil.OnMediaPlayerListener {
	/**
	 * Parcelable read from the "task" extra; onCreate calls getMusTitle on it for the player
	 * title, so launching without this extra fails with a NullPointerException.
	 */
	private Task1 task;
	/** 共享元素过度 */
	public static final String TRANSITION = "TRANSITION";
	/** 共享元素过度图片 */
	public static final String IMG_TRANSITION = "IMG_TRANSITION";
	private boolean isTransition;
	private Transition transition;
	/** 视频布局 */
	private LandLayoutVideo videoPlayer;
	/** 设备方向工具类 */
	private OrientationUtils orientationUtils;

	/** 视频播放路径 */
	private String videoPath;
	private AudioManager audioManager;
	private TextView tvCatalog;
	private TextView tvMusic;
	private RelativeLayout rlTitle_;
	/** 用户是否点击的暂停 */
	private boolean isPause;
	private int repeatPauseCount = 20;
	private int current;

	private MediaPlayerUtil mediaPlayerUtil;
	/**
	 * Created while the activity is constructed on the main thread, so the retries posted by
	 * pauseVideo run on the UI thread, where touching the player is allowed.
	 */
	private Handler handler = new Handler();

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.elmetec.student.activity.base.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The layout must be set before initWidget, because findViewById returns null without it.
		setContentView(R.layout.task_app_reference);
		// The order matters: videoPath and task must be read, and videoPlayer must be found,
		// before setUp and the player calls below use them.
		getIntentData();
		initInstance();
		initWidget();
		videoPlayer.setUp(videoPath, true, null, task.getMusTitle());
		// 增加封面
		ImageView imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setImageResource(R.mipmap.video);
		videoPlayer.setThumbImageView(imageView);
		// 增加title
		videoPlayer.getTitleTextView().setVisibility(View.VISIBLE);
		videoPlayer.getTitleTextView().setText(task.getMusTitle());

		videoPlayer.setLockLand(false);
		// 设置是否显示切换动画
		videoPlayer.setShowFullAnimation(false);
		// 设置全屏后是否锁定屏幕
		videoPlayer.setNeedLockFull(false);

		// 返回按钮显示
		videoPlayer.getBackButton().setVisibility(View.VISIBLE);
		// 设置旋转
		orientationUtils = new OrientationUtils(this, videoPlayer);
		// 设置全屏按键功能
		videoPlayer.getFullscreenButton().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The orientation is switched first, and then the player enters its
						// fullscreen window.
						orientationUtils.resolveByClick();
						videoPlayer.startWindowFullscreen(context, true, true);
					}
				});
		// 设置是否可以触摸控制
		videoPlayer.setIsTouchWiget(true);
		// 返回按键功能
		videoPlayer.getBackButton().setVisibility(View.VISIBLE);
		videoPlayer.getBackButton().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						back();
					}
				});
		// Only onQuitFullscreen is overridden. It returns the screen to portrait and shows the
		// back button again.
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
		// Playback starts as soon as the activity is created, without waiting for any shared
		// element transition.
		videoPlayer.startPlayLogic2();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.elmetec.student.activity.base.BaseActivity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.elmetec.student.activity.base.BaseActivity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The player is resumed each time the activity returns to the foreground. It is paired
		// with onVideoPause in onPause.
		videoPlayer.onVideoResume();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.elmetec.student.activity.base.BaseActivity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if (videoPlayer != null) {
			videoPlayer.onVideoPause();
		}
	}

	/**
	 * Retries every 500 ms while isPause stays true. It pauses only once the player reports it is
	 * playing, and gives up after 20 attempts (about 10 s). repeatPauseCount is reset to 20 on every
	 * exit path so the next call gets a full budget.
	 */
	private void pauseVideo() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (isPause && videoPlayer != null && repeatPauseCount > 0) {
					if (videoPlayer.getCurrentState() == LandLayoutVideo.CURRENT_STATE_PLAYING) {
						repeatPauseCount = 20;
						videoPlayer.onVideoPause();
					} else {
						repeatPauseCount--;
						pauseVideo();
					}
				} else {
					repeatPauseCount = 20;
				}
			}
		}, 500);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.elmetec.student.activity.base.BaseActivity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Clearing isPause means any pauseVideo retry still queued falls into its else branch on
		// the next tick. That branch resets the counter and stops retrying.
		isPause = false;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The listener is detached before release, so no player callback can reach this activity
		// after it is destroyed.
		videoPlayer.setVideoAllCallBack(null);
		videoPlayer.release();
		if (orientationUtils != null)
			orientationUtils.releaseListener();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.elmetec.student.activity.base.BaseActivity#getIntentData()
	 */
	@Override
	protected void getIntentData() {
		super.getIntentData();
		task = getIntent().getParcelableExtra("task");
		// This URL is passed to videoPlayer.setUp in onCreate.
		videoPath = getIntent().getStringExtra("phraseUrl");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.elmetec.student.activity.base.BaseActivity#initInstance()
	 */
	@Override
	protected void initInstance() {
		super.initInstance();
		// Used only by onKeyDown to change the music stream volume.
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.elmetec.student.activity.base.BaseActivity#initWidget()
	 */
	@Override
	protected void initWidget() {
		super.initWidget();
		videoPlayer = (LandLayoutVideo) findViewById(R.id.videoplayer);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llBack:
			back();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key is consumed, so the default finish is skipped and back() decides between
		// rotating and finishing.
		case KeyEvent.KEYCODE_BACK:
			back();
			return true;
		case KeyEvent.KEYCODE_VOLUME_UP:
			// Always adjusts the music stream, whatever stream the system would pick. Returning true
			// keeps the default volume handling from also running.
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			// Mirrors the volume-up case but lowers the music stream, and is also consumed.
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			return true;
		}
		// Every other key gets the default activity handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void playing(int current) {

	}

	@Override
	public void onCompletion() {

	}

	private void back() {
		// Example: in landscape, the first press requests portrait and the activity stays open; a
		// second press, now in portrait, finishes it. backToProtVideo then runs in both cases.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			finish();
		}
		if (orientationUtils != null)
			orientationUtils.backToProtVideo();

	}

	/** 初始化共享元素 */
	private void initTransition() {
		// The shared element path needs API 21 or higher and isTransition set. The enter
		// transition is postponed while the transition name and end listener are attached, and
		// playback starts when the transition ends. Otherwise playback starts straight away.
		if (isTransition && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			postponeEnterTransition();
			ViewCompat.setTransitionName(videoPlayer, IMG_TRANSITION);
			addTransitionListener();
			startPostponedEnterTransition();
		} else {
			videoPlayer.startPlayLogic();
		}
	}

	/** 添加共享元素转场监听 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private boolean addTransitionListener() {
		// This is null when the window has no shared element enter transition; the method then
		// returns false and attaches nothing.
		transition = getWindow().getSharedElementEnterTransition();
		if (transition != null) {
			transition.addListener(new OnTransitionListener() {
				@Override
				public void onTransitionEnd(Transition transition) {
					super.onTransitionEnd(transition);
					// Playback starts only once the shared element animation has finished. The
					// listener then removes itself, so this runs once.
					videoPlayer.startPlayLogic();
					// 移除当前加入的监听
					transition.removeListener(this);
				}
			});
			return true;
		}
		return false;
	}

}
