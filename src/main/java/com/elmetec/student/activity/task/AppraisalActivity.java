/*
 * Plays a student's submitted task video and lists the teacher's appraisals of it beneath, so each
 * review can be replayed at the moment of the video it refers to. onCreate reads the task from the
 * intent, builds helpers and views, loads the appraisals on a background thread when the intent
 * says they exist, and then sets up the video player. Tapping an audio appraisal pauses the video
 * at its time frame and plays the voice clip with a speaking animation; onAudioCompletion resumes
 * the video. The recording button first runs BindFlagTask to check the student's binding with the
 * teacher, and only flag 2 leads, through the handler, to the dialog that offers camera or local
 * video. currentPlayPos carries a seek position from onPhrase to the next onResume, and
 * audioPlayerUtil is shared with the list adapter.
 */
package com.elmetec.student.activity.task;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.transition.Transition;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.elmetec.student.R;
import com.elmetec.student.activity.base.BaseActivity;
import com.elmetec.student.activity.teacher.SearchActivity;
import com.elmetec.student.adapter.task.TaskAppAdapter;
import com.elmetec.student.bean.Appraisal;
import com.elmetec.student.bean.Music;
import com.elmetec.student.bean.Province;
import com.elmetec.student.bean.Task0;
import com.elmetec.student.bean.Task1;
import com.elmetec.student.bean.User;
import com.elmetec.student.business.TaskBusiness;
import com.elmetec.student.business.UserBusiness;
import com.elmetec.student.business.businessImpl.TaskBusinessImpl;
import com.elmetec.student.business.businessImpl.UserBusinessImpl;
import com.elmetec.student.listener.OnTransitionListener;
import com.elmetec.student.listener.SampleListener;
import com.elmetec.student.util.AudioPlayerUtil;
import com.elmetec.student.util.CheckPermissionUtils;
import com.elmetec.student.util.FileUtil;
import com.elmetec.student.util.LocalVideoChose;
import com.elmetec.student.util.MediaPlayerUtil;
import com.elmetec.student.util.NetworkUtil;
import com.elmetec.student.util.OrientationUtils;
import com.elmetec.student.util.ShareUtil;
import com.elmetec.student.widget.CircleImageView;
import com.elmetec.student.widget.LandLayoutVideo;
import com.elmetec.student.widget.MyDialog3;
import com.elmetec.student.widget.MyToast;
import com.elmetec.student.widget.dialog.ChoseVideoDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.media.UMImage;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * Activity that acts as its own click, audio, media, adapter and video-choice dialog listener, so
 * every callback routes back into the methods below.
 */
@SuppressLint("NewApi")
public class AppraisalActivity extends BaseActivity
	implements View.OnClickListener,
	AudioPlayerUtil.OnAudioPlayerListener,
	MediaPlayerUtil.OnMediaPlayerListener,
	TaskAppAdapter.OnAdapterListener,
	ChoseVideoDialog.ChoseVideoDialogListener {
	/**
	 * Task received through the intent extra "task"; its ids and titles feed every screen this
	 * activity opens.
	 */
	private Task1 task;
	/**
	 * Built afresh from task's teacher, music and task ids before each hand-off to DetailActivity,
	 * VideoActivity or ExerciseActivity.
	 */
	private Task0 task0 = new Task0();
	private TaskBusiness taskBusiness;
	private RelativeLayout rlContent, rlAppraisal, rlShare, rlsubmit;
	private TextView tvContent, tvMusTitle, tvCatTitle, tvNone,
		tvStuName, tvShare, ivShare, tvRecording;
	private LinearLayout llLoading, llAppNone, llNone, llBind;
	private View view;
	private CircleImageView ivAvatar;
	private ListView lvAppraisals;
	private TaskAppAdapter appAdapter;
	/**
	 * Replaced wholesale by the background load in initData; set to null when that load throws.
	 */
	private ArrayList<Appraisal> appraisals = new ArrayList<Appraisal>();
	private ImageView ivNone;

	private boolean isInPause;

	private UserBusiness userBusiness;

	private static final int[] pics = {
		R.mipmap.speak_g_1,
		R.mipmap.speak_g_2,
		R.mipmap.speak_g_3,
	};

	private LandLayoutVideo videoPlayer;

	private AudioPlayerUtil audioPlayerUtil;

	private String videoPath;

	private ImageView ivAnimation;

	private TextView tvBind;

	private String mess;

	private ShareUtil shareUtil;

	private int current;
	private int arg;

	private int lastcurrent = -1;

	private OrientationUtils orientationUtils;

	private ImageView ivHasMsg;

	private AudioManager audioManager;

	private NetworkUtil networkUtil;

	private MyToast toast;

	private User user = new User();

	private String useravatar;

	private ChoseVideoDialog choseVideoDialog;

	/**
	 * Video position in ms to seek to on the next onResume; 0 means a plain resume, and onResume
	 * resets it to 0 after use.
	 */
	private long currentPlayPos = 0;

	public static final String IMG_TRANSITION = "IMG_TRANSITION";
	public static final String TRANSITION = "TRANSITION";

	private boolean isTransition;
	/**
	 * Index of the last appraisal tapped, -1 before any tap; used to toggle play and pause when
	 * the same non-audio item is tapped twice.
	 */
	private int indexold = -1;
	/**
	 * Taken from the intent; decides whether appraisals are loaded and whether the submit or the
	 * share bar is shown.
	 */
	private boolean hasAppraisal;
	private Transition transition;

	/**
	 * At most one bind check runs at a time: onClick starts a new one only when this is null or
	 * finished.
	 */
	private BindFlagTask bindFlagTask;
	private int flag;

	/**
	 * Order matters: hasAppraisal and task are read in getIntentData and used by initWidget, and
	 * initWidget creates videoPlayer and toast before initVideo uses them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(
			WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.task_appraisal);
		// initInstance first: getIntentData's thread uses userBusiness
		initInstance();
		getIntentData();
		// Without stored appraisals the list is never loaded; the empty view shows the no-review
		// image and text and hides the retry button.
		initWidget();
		if (hasAppraisal) {
			initData();
		} else {
			llNone.setVisibility(View.VISIBLE);
			ivNone.setImageResource(R.mipmap.def_no_review);
			tvNone.setText("暂无点评哦...");
			llBind.setVisibility(View.GONE);
		}
		initVideo();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Configures the player only when NetworkUtil reports a type other than 0; otherwise just a
	 * no-network toast is shown and orientationUtils stays null, which is why later code checks it
	 * for null.
	 */
	private void initVideo() {
		if (networkUtil.getType() != 0) {
			videoPlayer.setUp(videoPath, true, null, task.getMusTitle());
			//增加封面
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setImageResource(R.mipmap.video);

			videoPlayer.setThumbImageView(imageView);
			//增加title
			videoPlayer.getTitleTextView().setVisibility(View.VISIBLE);
			videoPlayer.getTitleTextView().setText(task.getMusTitle());
			//设置旋转
			orientationUtils = new OrientationUtils(this, videoPlayer);

			//设置全屏按键功能,这是使用的是选择屏幕，而不是全屏
			videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					videoPlayer.setLand(orientationUtils);
					orientationUtils.resolveByClick();
				}
			});
			// On leaving fullscreen the layout is put back to portrait and the back button shown
			// again.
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
			//是否可以滑动调整
			videoPlayer.setIsTouchWiget(true);
			//返回按键功能,设置后，会有返回按键
			videoPlayer.getBackButton().setVisibility(View.VISIBLE);
			videoPlayer.getBackButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					back();
				}
			});
			// Starts playback, either at once or after the shared-element enter transition ends.
			initTransition();
		} else {
			toast.showToast(getResources().getString(R.string.network_0));
		}

	}

	/**
	 * Resumes the video; when onPhrase stored a time frame, the player instead restarts from that
	 * position, e.g. currentPlayPos 15000 seeks to 15 s before playing.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (currentPlayPos == 0) {
			videoPlayer.onVideoResume();
		} else {
			videoPlayer.setSeekOnStart(currentPlayPos);
			videoPlayer.startPlayLogic2();
		}
		currentPlayPos = 0;
	}

	/**
	 * Pauses the video and always releases the audio player, so a voice clip never keeps playing
	 * behind another screen.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if (videoPlayer != null) {
			videoPlayer.onVideoPause();
		}
		stopAudio();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (audioPlayerUtil.isPlaying()) {
			stopAudio();
		}
	}

	/**
	 * Cancelling a running bind check keeps its result from reaching this destroyed activity,
	 * since AsyncTask skips onPostExecute once cancelled.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bindFlagTask != null && bindFlagTask.getStatus() == AsyncTask.Status.RUNNING) {
			bindFlagTask.cancel(true);
			bindFlagTask = null;
		}
		// The callback is cleared before release so no player event reaches the activity after
		// this point.
		videoPlayer.setVideoAllCallBack(null);
		videoPlayer.release();
		if (orientationUtils != null) {
			orientationUtils.releaseListener();
		}
	}

	/**
	 * Bound to the main looper so the dialog is shown on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 1 comes from BindFlagTask when flag is 2. The isShowing check keeps repeated
			// taps from stacking the dialog.
			switch (msg.what) {
				case 1:
					if (!choseVideoDialog.isShowing()) {
						choseVideoDialog.show();
					}
					break;
			}
		}
	};

	/**
	 * Reads the task, its video URL and the hasAppraisal flag, then loads the user's profile in
	 * the background so useravatar can be passed on to MessageActivity.
	 */
	@Override
	protected void getIntentData() {
		super.getIntentData();
		task = getIntent().getParcelableExtra("task");
		videoPath = task.getTaskUrl();
		hasAppraisal = getIntent().getBooleanExtra("hasAppraisal", false);
		// The region list is parsed from a raw resource and handed to getUserInformation; any
		// exception is only logged, leaving user and useravatar as they were.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream inputStream = context.getResources().openRawResource(R.raw.region);
					ArrayList<Province> provinces = userBusiness.getProvinces(inputStream);
					user = userBusiness.getUserInformation(spu.getInt("user_id", 0), provinces);
					useravatar = user.getAvatar();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Creates the business singletons and helpers; the adapter gets the same audioPlayerUtil so
	 * list items and this activity share one audio player.
	 */
	@Override
	protected void initInstance() {
		super.initInstance();
		taskBusiness = TaskBusinessImpl.getInstance(this);
		userBusiness = UserBusinessImpl.getInstance(this);

		audioPlayerUtil = new AudioPlayerUtil(this);
		audioPlayerUtil.setOnAudioPlayerListener(this);
		appAdapter = new TaskAppAdapter(context, appraisals, audioPlayerUtil);
		appAdapter.setOnAdapterListener(this);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		networkUtil = new NetworkUtil(this);
		shareUtil = new ShareUtil(this);
	}

	/**
	 * Binds views and fills them from task; task must already be set by getIntentData.
	 */
	@SuppressLint("SetTextI18n")
	@Override
	protected void initWidget() {
		super.initWidget();
		view = LayoutInflater.from(context).inflate(R.layout.task_appraisal_head, null);
		rlContent = (RelativeLayout) findViewById(R.id.rlContent);
		tvContent = (TextView) findViewById(R.id.tvContent);
		rlAppraisal = (RelativeLayout) findViewById(R.id.rlAppraisal);
		tvMusTitle = (TextView) findViewById(R.id.tvMusTitle);
		tvMusTitle.setText(task.getMusTitle());

		tvCatTitle = (TextView) findViewById(R.id.tvCatTitle);
		tvCatTitle.setText("──" + task.getCatTitle());
		llLoading = (LinearLayout) findViewById(R.id.llLoading);
		lvAppraisals = (ListView) findViewById(R.id.lvAppraisals);
		// The header view is added before setAdapter, so it scrolls with the appraisal rows.
		lvAppraisals.addHeaderView(view);
		lvAppraisals.setAdapter(appAdapter);
		llAppNone = (LinearLayout) findViewById(R.id.llAppNone);
		llNone = (LinearLayout) findViewById(R.id.llNone);
		ivNone = (ImageView) findViewById(R.id.ivNone);
		tvNone = (TextView) findViewById(R.id.tvNone);
		llBind = (LinearLayout) findViewById(R.id.llBind);
		tvBind = (TextView) findViewById(R.id.tvBind);

		ivAvatar = (CircleImageView) findViewById(R.id.ivAvatar);
		String avatar = task.getTeacherAvater();
		if (avatar.length() > 0) {
			RequestOptions options = new RequestOptions();
			options.dontAnimate().
				placeholder(R.mipmap.info_avatar).
				error(R.mipmap.info_avatar);
			Glide.with(this).load(avatar).apply(options).into(ivAvatar);
		}
		ivAvatar.setOnClickListener(this);
		tvStuName = (TextView) findViewById(R.id.tvStuName);
		tvStuName.setText(task.getTeacherName());
		ivHasMsg = (ImageView) findViewById(R.id.hasMsg);
		if (task.getHasMsg() == 1) {
			ivHasMsg.setVisibility(View.VISIBLE);
		} else {
			ivHasMsg.setVisibility(View.GONE);
		}
		toast = new MyToast(this);
		rlShare = (RelativeLayout) findViewById(R.id.rlShare);
		rlsubmit = (RelativeLayout) findViewById(R.id.rlsubmit);

		// Exactly one of the two bars is visible: submit when appraisals exist, share when they do
		// not.
		if (hasAppraisal) {
			rlShare.setVisibility(View.GONE);
			rlsubmit.setVisibility(View.VISIBLE);
		} else {
			rlShare.setVisibility(View.VISIBLE);
			rlsubmit.setVisibility(View.GONE);
		}
		tvShare = (TextView) findViewById(R.id.tvShare);
		tvShare.setOnClickListener(this);

		tvRecording = (TextView) findViewById(R.id.tvRecording);
		tvRecording.setOnClickListener(this);

		ivShare = (TextView) findViewById(R.id.ivShare);
		tvSubmit = (LinearLayout) findViewById(R.id.tvSubmit);
		tvSubmit.setOnClickListener(this);

		videoPlayer = (LandLayoutVideo) findViewById(R.id.videoplayer);
		choseVideoDialog = new ChoseVideoDialog(this);
		choseVideoDialog.setListener(this);
	}

	/**
	 * Shows only the loading view, then ends in one of three states: the filled list, the empty
	 * view, or the retry view from network0.
	 */
	@Override
	protected void initData() {
		super.initData();
		llLoading.setVisibility(View.VISIBLE);
		llNone.setVisibility(View.GONE);
		lvAppraisals.setVisibility(View.GONE);
		llAppNone.setVisibility(View.GONE);

		// With NetworkUtil type 0 no request is made and the retry view appears at once.
		if (networkUtil.getType() == 0) {
			network0();
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						appraisals = taskBusiness.getAppraisals(spu.getInt("user_id", 0), task.getMusId(), task.getTaskId());
					} catch (Exception e) {
						e.printStackTrace();
						// A failed load leaves no list, and the retry view is shown below.
						appraisals = null;
					} finally {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								llLoading.setVisibility(View.GONE);
								// A failed load shows the retry view, an empty result the "no
								// appraisals" view instead of the list.
								if (appraisals != null && appraisals.size() > 0) {
									lvAppraisals.setVisibility(View.VISIBLE);
									llAppNone.setVisibility(View.GONE);
									appAdapter.setAppraisals(appraisals);
									appAdapter.notifyDataSetChanged();
								} else if (appraisals == null) {
									network0();
								} else {
									lvAppraisals.setVisibility(View.GONE);
									llAppNone.setVisibility(View.VISIBLE);
								}
							}
						});
					}
				}
			}).start();
		}
	}

	private Timer timer;
	private LinearLayout tvSubmit;

	/**
	 * Handles all view taps of the screen; cases for ids not wired in initWidget rely on listeners
	 * set elsewhere, e.g. in the layout.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ivClose:
				tvContent.setText("");
				rlContent.setVisibility(View.GONE);
				break;
			case R.id.ivAvatar:
			case R.id.tvStuName:
				Intent messageIntent = new Intent(context, MessageActivity.class);
				messageIntent.putExtra("workId", task.getTaskId());
				messageIntent.putExtra("musicTitle", task.getMusTitle());
				messageIntent.putExtra("avatar", task.getTeacherAvater());
				messageIntent.putExtra("useravatar", useravatar);
				startActivity(messageIntent);
				break;
			// Retry after a failed or offline load.
			case R.id.llBind:
				initData();
				break;
			// Stops any voice clip before the share sheet opens; the description joins the stored
			// user name with a fixed phrase.
			case R.id.rlShare:
			case R.id.tvShare:
				stopAudio();
				shareUtil.setTitle(task.getMusTitle());
				shareUtil.setDescription(spu.getString("user_name", "") + "的钢琴演奏，大家快来围观啊!");
				shareUtil.setWeb(task.getShare());
				shareUtil.setThumb(new UMImage(this, R.mipmap.share_s));
				shareUtil.share();
				break;

			// Taps while a bind check is pending or running are ignored, so only one request is in
			// flight.
			case R.id.tvRecording:
				if (networkUtil.getType() == 0) {
					toast.showToast("请检查网络连接");
				} else if (bindFlagTask == null || bindFlagTask.getStatus() == AsyncTask.Status.FINISHED) {
					bindFlagTask = new BindFlagTask();
					bindFlagTask.execute();
				}
				break;
			// Submit bar, visible only when appraisals exist; opens DetailActivity with task0.
			case R.id.tvSubmit:
				task0.setTeacherId(task.getTeacherId());
				task0.setMusId(task.getMusId());
				task0.setMusTitle(task.getMusTitle());
				task0.setTaskId(task.getTaskId());
				Intent detailIntent = new Intent(context, DetailActivity.class);
				detailIntent.putExtra("task", task0);
				startActivity(detailIntent);
				break;

			case R.id.llReference:
				stopAudio();
				Intent intent = new Intent(this, com.elmetec.student.activity.music.DetailActivity.class);
				Music music = new Music();
				music.setId(task.getMusId());
				music.setTitle(task.getMusTitle());
				intent.putExtra("music", music);
				intent.putExtra("musicId", task.getMusId());
				intent.putExtra("reference", true);
				startActivity(intent);
				break;
			case R.id.llBack:
				back();
				break;
			case R.id.ivFull:
				if (getResources().getConfiguration().orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				break;
		}
	}

	/**
	 * Back goes through back() so landscape first returns to portrait; volume keys change the
	 * music stream with on-screen UI and a sound. These three keys report handled, others go to
	 * the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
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
				handled = super.onKeyDown(keyCode, event);
				break;
		}
		return handled;
	}

	/**
	 * End of a voice clip: resets the speaking icon and lets the paused video continue.
	 */
	@Override
	public void onAudioCompletion() {
		animationStop();
		videoPlayer.onVideoResume();
	}

	@Override
	public void onCompletion() {

	}

	@Override
	public void playing(int current) {
	}

	/**
	 * Retry state: no-network image, load-fail text and the retry button; the R.id.llBind case in
	 * onClick reruns initData.
	 */
	private void network0() {
		llLoading.setVisibility(View.GONE);
		llNone.setVisibility(View.VISIBLE);
		ivNone.setImageResource(R.mipmap.def_no_network);
		tvNone.setText(getResources().getString(R.string.loadFail));
		llBind.setVisibility(View.VISIBLE);
		tvBind.setText(getResources().getString(R.string.tryAgain));
	}

	/**
	 * Stops any running animation first, so only the icon in ivAnimation animates; ivAnimation
	 * must be set before this call.
	 */
	private void animationStart() {
		animationStop();
		ivAnimation.setImageResource(R.drawable.animation_g_speak);
		AnimationDrawable animationDrawable = (AnimationDrawable) ivAnimation.getDrawable();
		animationDrawable.start();
	}

	/**
	 * Cancels the timer if one exists and puts the current icon back on its still frame speak_g_3.
	 */
	private void animationStop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (ivAnimation != null) {
			ivAnimation.setImageResource(R.mipmap.speak_g_3);
		}

	}

	/**
	 * Portrait restores the appraisal panel and the bar chosen by hasAppraisal, the same rule as
	 * initWidget; landscape hides the panel and both bars so the video fills the screen.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			videoPlayer.getMrl_AutoAppraisal().setVisibility(View.GONE);
			rlAppraisal.setVisibility(View.VISIBLE);
			if (hasAppraisal) {
				rlShare.setVisibility(View.GONE);
				rlsubmit.setVisibility(View.VISIBLE);
			} else {
				rlShare.setVisibility(View.VISIBLE);
				rlsubmit.setVisibility(View.GONE);
			}
			videoPlayer.getmAutoPlay().setVisibility(View.GONE);
		} else {
			rlAppraisal.setVisibility(View.GONE);
			if (rlsubmit.getVisibility() == View.VISIBLE) {
				rlsubmit.setVisibility(View.GONE);
			}
			if (rlShare.getVisibility() == View.VISIBLE) {
				rlShare.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * In landscape the first back only rotates to portrait; in portrait it finishes the activity.
	 */
	private void back() {
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			//横屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			videoPlayer.setLand(orientationUtils);
		} else {
			finish();
		}
		// Null when the network was down at start and the player was never configured.
		if (orientationUtils != null) {
			orientationUtils.backToProtVideo();
		}
	}

	/**
	 * With isTransition set on API 21 or newer, playback waits for the shared-element transition;
	 * otherwise it starts immediately.
	 */
	private void initTransition() {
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
		transition = getWindow().getSharedElementEnterTransition();
		if (transition != null) {
			transition.addListener(new OnTransitionListener() {
				@Override
				public void onTransitionEnd(Transition transition) {
					super.onTransitionEnd(transition);
					videoPlayer.startPlayLogic2();
					// The listener removes itself, so playback is started once per transition.
					transition.removeListener(this);
				}
			});
			return true;
		}
		return false;
	}

	/**
	 * Jumps the video to the tapped appraisal's time frame. For a voice appraisal (file type 0)
	 * the video pauses and the clip plays; for others the video pauses on a new item and toggles
	 * pause and play on the same item.
	 */
	@Override
	public void onClick(int index, ImageView imageView) {
		Appraisal appraisal = appraisals.get(index);
		// Tapping a different item resets the previous icon to its still frame.
		if (ivAnimation != null && !ivAnimation.equals(imageView)) {
			ivAnimation.setImageResource(R.mipmap.speak_g_3);
		}
		if (appraisal.getFileType() == 0) {
			if (audioPlayerUtil.isPlaying()) {
				stopAudio();
				// Tapping the item whose clip is playing acts as stop: the clip ends and the video
				// resumes without replaying.
				if (ivAnimation != null && ivAnimation.equals(imageView)) {
					videoPlayer.onVideoResume();
					return;
				}
			}
			ivAnimation = imageView;
			indexold = index;

			// If the media player cannot seek in its current state the IllegalStateException is
			// only logged, and setCurrentPosition below still records the time frame.
			try {
				GSYVideoManager.instance().getMediaPlayer().seekTo(appraisal.getTimeFrame());
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			videoPlayer.setCurrentPosition(appraisal.getTimeFrame());
			videoPlayer.onVideoPause();
			animationStart();

			try {
				audioPlayerUtil.start(FileUtil.getLPath(context, appraisal.getAudioPath()));
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			if (audioPlayerUtil.isPlaying()) {
				stopAudio();
			}
			try {
				GSYVideoManager.instance().getMediaPlayer().seekTo(appraisal.getTimeFrame());
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			videoPlayer.setCurrentPosition(appraisal.getTimeFrame());
			// Example: first tap on item 3 pauses; a second tap on item 3 resumes if paused,
			// pauses if playing.
			if (indexold != index) {
				videoPlayer.onVideoPause();
			} else {
				if (GSYVideoManager.instance().getMediaPlayer().isPlaying()) {
					videoPlayer.onVideoPause();
				} else {
					videoPlayer.onVideoResume();
				}
			}
			indexold = index;
		}
	}

	/**
	 * Releasing the player rather than pausing it means the next clip starts from the beginning.
	 */
	private void stopAudio() {
		audioPlayerUtil.release();
		animationStop();
	}

	/**
	 * Opens the reference screen for the appraisal's phrase and stores its time frame, so onResume
	 * continues the video from there on return.
	 */
	@Override
	public void onPhrase(int index) {
		Intent intent = new Intent(context, ReferenceActivity.class);
		intent.putExtra("task", task);
		intent.putExtra("phraseUrl", appraisals.get(index).getPhraseUrl());
		startActivity(intent);
		currentPlayPos = appraisals.get(index).getTimeFrame();
	}

	@Override
	public void onVideoChose() {
		toVideo();
	}

	@Override
	public void onLocalChose() {
		LocalVideoChose.choseVideo(this);
	}

	/**
	 * In landscape the choice only rotates to portrait and opens nothing. In portrait, camera,
	 * storage and audio permissions are checked; on success VideoActivity opens with task0, and on
	 * refusal nothing happens.
	 */
	private void toVideo() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			CheckPermissionUtils.checkPermission(this, new CheckPermissionUtils.CheckListener() {
				@Override
				public void success() {
					task0.setTeacherId(task.getTeacherId());
					task0.setMusId(task.getMusId());
					task0.setMusTitle(task.getMusTitle());
					task0.setTaskId(task.getTaskId());

					Intent intent = new Intent(context, VideoActivity.class);
					intent.putExtra("task", task0);
					startActivity(intent);
				}

				@Override
				public void failed() {

				}
			}, Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.RECORD_AUDIO);

		}
	}

	/**
	 * Failure dialog with a cancel button and a button that opens SearchActivity to bind a
	 * teacher.
	 */
	private void dialog(String content) {
		final MyDialog3 dialog = new MyDialog3(this, R.style.MyDialog);
		dialog.setResId(R.mipmap.def_failed);
		dialog.setContent(content);
		dialog.setNegative("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setPositive("绑定老师", R.drawable.c_100r_bfd158, getResources().getColor(R.color._ffffff), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				AppraisalActivity.this.startActivity(new Intent(AppraisalActivity.this.context, SearchActivity.class));
			}
		});
		dialog.show();
	}

	/**
	 * Handles only OK results with request code 188; the path of the first picked media goes to
	 * ExerciseActivity together with task0.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 188:
					List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
					if (selectList != null && selectList.size() > 0) {
						LocalMedia media = selectList.get(0);
						final String filePath = media.getPath();
						task0.setTeacherId(task.getTeacherId());
						task0.setMusId(task.getMusId());
						task0.setMusTitle(task.getMusTitle());
						task0.setTaskId(task.getTaskId());
						ExerciseActivity.startExerciseActivity(this, task0, filePath, true);
					}
					break;
			}
		}
	}

	/**
	 * Asks the server for the binding flag between the user and the task's teacher and reacts to
	 * it on the UI thread.
	 */
	private class BindFlagTask extends AsyncTask<String, String, Map> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Map doInBackground(String... params) {
			Map map = null;
			// A teacher id that is not an integer throws here; like a failed call it is logged and
			// yields null, which onPostExecute shows as a failure toast.
			try {
				map = userBusiness.bindFlag(spu.getInt("user_id", 0),
					Integer.parseInt(task.getTeacherId()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return map;
		}

		/**
		 * Status "0": flag 4 opens the bind dialog, flag 2 shows the video-choice dialog through
		 * the handler, flag 1 asks the user to wait for the teacher to accept, and flag 3 does
		 * nothing.
		 */
		@Override
		protected void onPostExecute(Map result) {
			super.onPostExecute(result);
			if (result == null) {
				toast.showToast(getResources().getString(R.string.fail));
			} else {
				if ("0".equals(result.get("status"))) {
					flag = Integer.parseInt(result.get("flag").toString());
					if (flag == 4) {
						dialog("您已与老师解除绑定关系，无法拍摄视频");
					} else if (flag == 2) {
						handler.sendEmptyMessage(1);
					} else if (flag == 1) {
						toast.showToast("请等待老师接受申请");
					} else if (flag == 3) {
					}
				} else if ("500115".equals(result.get("status"))) {
					toast.showToast("该作业的老师已与你解除绑定");
				} else {
					toast.showToast(result.get("msg").toString());
				}
			}
		}

	}
}
