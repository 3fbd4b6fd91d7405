/*
 * Drives an in-page video player on a VideoView, with its title bar, buffering spinner, reload
 * panel, play button, time labels and seek bar all found in the activity's layout. mediaPlay
 * checks the network type and a saved preference, may ask the user first, then mediaInitialize
 * loads the path and registers the player callbacks. onPrepared sizes the view, sets the duration
 * and seeks to the stored position, and that seek's completion starts playback. A repeating timer
 * copies the playback position into the shared current field and the seek bar, and the seek-bar
 * listener turns those updates into the time label and playing callbacks. Errors and completion
 * stop at the reload panel, and calcel4G makes the next play(true) restart from mediaPlay.
 */
package com.elmetec.student.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.elmetec.student.R;
import com.elmetec.student.constant.IntegerConstant;
import com.elmetec.student.widget.MyDialog;
import com.elmetec.student.widget.MyToast;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MediaPlayerUtil {
 
    private Activity activity;
    private SharedPreferences sharedPreferences;

    /**
     * The activity's content view must already hold every id looked up in initWidget, since
     * llReload gets its click listener right away and a missing view would fail there.
     */
    public MediaPlayerUtil(Activity activity, SharedPreferences sharedPreferences) {
        this.activity = activity;
        this.sharedPreferences = sharedPreferences;
        initInstance();
        initWidget();
    }

    private void initInstance() {
        networkUtil = new NetworkUtil(activity);
        dateUtil = new DateUtil();
    }

    private void initWidget() {
        rlVideo = activity.findViewById(R.id.rlVideo);
        vvScreen = activity.findViewById(R.id.vvScreen);
        ivDefault = activity.findViewById(R.id.ivDefault);
        llReset = activity.findViewById(R.id.llReset);
        llReload = activity.findViewById(R.id.llReload);
        llReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llReset.setVisibility(View.GONE);
                play(true);
            }
        });
        rlTitle = activity.findViewById(R.id.rlTitle);
        tvTitle = activity.findViewById(R.id.tvTitle);
        rlSpeed = activity.findViewById(R.id.rlSpeed);
        tvSpeed = activity.findViewById(R.id.tvSpeed);
        pgBuffer = activity.findViewById(R.id.pgBuffer);
        rlManipulate = activity.findViewById(R.id.rlManipulate);
        ivPlay = activity.findViewById(R.id.ivPlay);
        tvCurrent = activity.findViewById(R.id.tvCurrent);
        sbProgress = activity.findViewById(R.id.sbProgress);
        tvDuration = activity.findViewById(R.id.tvDuration);
        ivFull = activity.findViewById(R.id.ivFull);
        toast = new MyToast(activity);
    }
    private NetworkUtil networkUtil;
    private DateUtil dateUtil;
    private RelativeLayout rlVideo;
    private VideoView vvScreen;
    private ImageView ivDefault;
    private LinearLayout llReset;
    private LinearLayout llReload;
    private RelativeLayout rlTitle;
    private TextView tvTitle;
    private RelativeLayout rlSpeed;
    private TextView tvSpeed;
    private ProgressBar pgBuffer;
    private RelativeLayout rlManipulate;
    private ImageView ivPlay;
    private TextView tvCurrent;
    private SeekBar sbProgress;
    private MyToast toast;
    private TextView tvDuration;

    private ImageView ivFull;

    public RelativeLayout getRlVideo() {
        return rlVideo;
    }

    public void setRlVideo(RelativeLayout rlVideo) {
        this.rlVideo = rlVideo;
    }

    public VideoView getVvScreen() {
        return vvScreen;
    }

    public void setVvScreen(VideoView vvScreen) {
        this.vvScreen = vvScreen;
    }

    public ImageView getIvDefault() {
        return ivDefault;
    }

    public void setIvDefault(ImageView ivDefault) {
        this.ivDefault = ivDefault;
    }

    public RelativeLayout getRlTitle() {
        return rlTitle;
    }

    public void setRlTitle(RelativeLayout rlTitle) {
        this.rlTitle = rlTitle;
    }

    public TextView getTvTitle() {
        return tvTitle;
    }

    public void setTvTitle(TextView tvTitle) {
        this.tvTitle = tvTitle;
    }

    public RelativeLayout getRlSpeed() {
        return rlSpeed;
    }

    public void setRlSpeed(RelativeLayout rlSpeed) {
        this.rlSpeed = rlSpeed;
    }

    public TextView getTvSpeed() {
        return tvSpeed;
    }

    public void setTvSpeed(TextView tvSpeed) {
        this.tvSpeed = tvSpeed;
    }

    public ProgressBar getPgBuffer() {
        return pgBuffer;
    }

    public void setPgBuffer(ProgressBar pgBuffer) {
        this.pgBuffer = pgBuffer;
    }

    public RelativeLayout getRlManipulate() {
        return rlManipulate;
    }

    public void setRlManipulate(RelativeLayout rlManipulate) {
        this.rlManipulate = rlManipulate;
    }

    public ImageView getIvPlay() {
        return ivPlay;
    }

    public void setIvPlay(ImageView ivPlay) {
        this.ivPlay = ivPlay;
    }

    public TextView getTvCurrent() {
        return tvCurrent;
    }

    public void setTvCurrent(TextView tvCurrent) {
        this.tvCurrent = tvCurrent;
    }

    public SeekBar getSbProgress() {
        return sbProgress;
    }

    public void setSbProgress(SeekBar sbProgress) {
        this.sbProgress = sbProgress;
    }

    public TextView getTvDuration() {
        return tvDuration;
    }

    public void setTvDuration(TextView tvDuration) {
        this.tvDuration = tvDuration;
    }

    public ImageView getIvFull() {
        return ivFull;
    }

    public void setIvFull(ImageView ivFull) {
        this.ivFull = ivFull;
    }

    /**
     * column and prompt are only read and written through their accessors; nothing in this class
     * acts on them.
     */
    private boolean column;
    private boolean prompt;
    private boolean speed;
    /**
     * Playback position in milliseconds, shared by the timer, the seek bar, seekTo, onPrepared and
     * the error handler; mediaRelease sets it back to 0.
     */
    private int current;
    private int duration;
    private int width;
    private int height;
    private boolean local;
    /**
     * When true, play(true) goes back through mediaPlay instead of starting vvScreen; it is set
     * after the data dialog is declined or after an error, and cleared once loading goes ahead.
     */
    private boolean calcel4G;
    /**
     * Starts true, is set false in onPrepared and true again in onCompletion.
     */
    private boolean end = true;
    private boolean orientation;

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    private String videoPath = "";

    public boolean isColumn() {
        return column;
    }

    public void setColumn(boolean column) {
        this.column = column;
    }

    public boolean isPrompt() {
        return prompt;
    }

    public void setPrompt(boolean prompt) {
        this.prompt = prompt;
    }

    public boolean isSpeed() {
        return speed;
    }

    public void setSpeed(boolean speed) {
        this.speed = speed;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public boolean isEnd() {
        return end;
    }

    public void setEnd(boolean end) {
        this.end = end;
    }

    public boolean isOrientation() {
        return orientation;
    }

    public void setOrientation(boolean orientation) {
        this.orientation = orientation;
    }

    /**
     * Both the one-millisecond timer and a user drag change the seek bar's progress, so this
     * listener refreshes the time label and the callback on both paths.
     */
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // During a drag the label follows the thumb, while current keeps its last value until
            // the finger lifts.
            if (seekBarTouch) {
                tvCurrent.setText(dateUtil.millisecondToTime(progress));
            } else {
                tvCurrent.setText(dateUtil.millisecondToTime(current));
            }
            // The listener gets current, not progress, so while the user is dragging it keeps
            // getting the position from before the drag.
            if (onMediaPlayerListener != null) {
                onMediaPlayerListener.playing(current);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Playback pauses for the whole drag, so the timer, which only updates while playing,
            // cannot move the thumb under the finger.
            seekBarTouch = true;
            play(false);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            seekBarTouch = false;
            // Lifting the finger seeks with seekPause false, so onSeekComplete starts playback
            // again at the chosen point.
            current = seekBar.getProgress();
            seekTo(current, false);
        }
    };
    private boolean seekPause;

    public interface OnMediaPlayerListener {
        void playing(int current);

        void onCompletion();
    }

    public void setOnMediaPlayerListener(OnMediaPlayerListener onMediaPlayerListener) {
        this.onMediaPlayerListener = onMediaPlayerListener;
    }

    private OnMediaPlayerListener onMediaPlayerListener;
    /**
     * Runs once the loaded video is ready: it hides the placeholder, spinner and reload panel,
     * then sets up size, duration and position in the order later steps need.
     */
    private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            setEnd(false);
            // The buffering and seek-complete listeners are attached to the MediaPlayer here,
            // because the VideoView setup in mediaInitialize registers only the prepared, info,
            // error and completion listeners.
            mp.setOnBufferingUpdateListener(onBufferingUpdateListener);
            mp.setOnSeekCompleteListener(onSeekCompleteListener);
            ivDefault.setVisibility(View.GONE);
            pgBuffer.setVisibility(View.GONE);
            llReset.setVisibility(View.GONE);
            // The video's own size is stored before setConfiguration, which uses it to keep the
            // aspect ratio.
            width = mp.getVideoWidth();
            height = mp.getVideoHeight();
            setConfiguration();
            duration = vvScreen.getDuration();
            tvDuration.setText(dateUtil.millisecondToTime(duration));
            sbProgress.setMax(duration);
            // Seeking to the saved position, which is 0 on a fresh load, is what starts playback:
            // seekTo pauses, and onSeekComplete then calls play(true) because seekPause is false.
            seekTo(current, false);
            timerStart();
        }
    };
    /**
     * Shows the spinner while the player stalls to buffer and hides it when it resumes.
     */
    private MediaPlayer.OnInfoListener onInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    pgBuffer.setVisibility(View.VISIBLE);
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    pgBuffer.setVisibility(View.GONE);
                    break;
            }
            return true;
        }
    };
    /**
     * Stops the player after an error and offers the reload panel. mediaRelease zeroes current, so
     * the position is saved first and restored; playing again goes through mediaPlay, and
     * onPrepared then seeks back to it. Returning true keeps VideoView from calling the completion
     * listener for this error.
     */
    private MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            pgBuffer.setVisibility(View.GONE);
            int position = getCurrent();
            mediaRelease();
            current = position;
            calcel4G = true;
            llReset.setVisibility(View.VISIBLE);
            return true;
        }
    };
    private MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // Turns the buffered percentage into the same millisecond scale as the seek bar: with
            // duration 200000 and percent 25, the secondary progress is 50000. The product stays
            // within int for durations up to about 21,474,836 ms.
            sbProgress.setSecondaryProgress(duration * percent / 100);
        }
    };
    private MediaPlayer.OnSeekCompleteListener onSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            // Seeks asked with seekPause true stay paused; others resume.
            if (!seekPause) {
                play(true);
            }
        }
    };
    /**
     * At the end the label shows the full duration, the play icon returns and the reload panel is
     * offered; llReload then calls play(true).
     */
    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            tvCurrent.setText(dateUtil.millisecondToTime(duration));
            pgBuffer.setVisibility(View.GONE);
            llReset.setVisibility(View.VISIBLE);
            ivPlay.setImageResource(R.mipmap.video_play);
            setEnd(true);
            if (onMediaPlayerListener != null) {
                onMediaPlayerListener.onCompletion();
            }
        }
    };

    /**
     * Entry point for starting a video: it shows the spinner and hides the reload panel before
     * choosing a branch by network type.
     */
    public void mediaPlay() {
        pgBuffer.setVisibility(View.VISIBLE);
        llReset.setVisibility(View.GONE);
        // For type 0 only the placeholder image and a toast appear and nothing is loaded.
        if (networkUtil.getType() == 0) {
            ivDefault.setVisibility(View.VISIBLE);
            toast.showToast(activity.getResources().getString(R.string.network_0));
        } else {
            ivDefault.setVisibility(View.GONE);
            // A remote video on type -1 waits for the dialog unless the user already allowed it,
            // which is stored under play_notwifi; local files skip this check.
            if (!local && networkUtil.getType() == -1 && !sharedPreferences.getBoolean("play_notwifi", false)) {
                dialog();
            } else {
                calcel4G = false;
                sbProgress.setOnSeekBarChangeListener(onSeekBarChangeListener);
                mediaInitialize();
            }
        }
    }

    /**
     * Asks before playing; the choice decides whether play(true) next reloads through mediaPlay or
     * can start vvScreen.
     */
    private void dialog() {
        MyDialog dialog = new MyDialog(activity, R.style.MyDialog);
        dialog.setContent(activity.getResources().getString(R.string.dialog_notwifi));
        dialog.setNegativeButton(activity.getResources().getString(R.string.none), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // With calcel4G set, a later press on play opens this check again through
                // mediaPlay.
                calcel4G = true;
                ivDefault.setVisibility(View.VISIBLE);
                ivPlay.setImageResource(R.mipmap.video_play);
            }
        });
        dialog.setPositiveButton(activity.getResources().getString(R.string.play), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                calcel4G = false;
                ivDefault.setVisibility(View.GONE);
                ivPlay.setImageResource(R.mipmap.close);
                // Saving the choice first means the nested mediaPlay call passes the check and
                // loads the video without showing the dialog again.
                sharedPreferences.edit().putBoolean("play_notwifi", true).commit();
                mediaPlay();
            }
        });
        dialog.show();
    }

    public void mediaInitialize() {
        // With a null or empty path nothing is loaded, so onPrepared never fires and the spinner
        // shown by mediaPlay stays visible.
        if (videoPath != null && videoPath.length() != 0) {
            vvScreen.requestFocus();
            // local picks a file path; otherwise the string is parsed as a URI for streaming.
            if (local) {
                vvScreen.setVideoPath(videoPath);
            } else {
                vvScreen.setVideoURI(Uri.parse(videoPath));
            }
            vvScreen.setOnPreparedListener(onPreparedListener);
            vvScreen.setOnInfoListener(onInfoListener);
            vvScreen.setOnErrorListener(onErrorListener);
            vvScreen.setOnCompletionListener(onCompletionListener);
        }
    }

    /**
     * Stops the timer and the player and resets position and duration to 0, so a later load starts
     * from the beginning unless current is set again first, as the error handler does.
     */
    public void mediaRelease() {
        timerStop();
        if (vvScreen != null) {
            vvScreen.stopPlayback();
        }
        current = 0;
        duration = 0;
    }

    /**
     * Central play/pause switch used by the button, seeks, the reload panel and the dialog; it
     * also hides the reload panel either way.
     */
    public void play(boolean play) {
        llReset.setVisibility(View.GONE);
        if (play) {
            // After the dialog was declined or an error, pressing play runs the whole network
            // check again and loads the video instead of starting vvScreen.
            if (calcel4G) {
                mediaPlay();
            } else {
                // Start is skipped when already playing; the button icon is updated in either
                // case.
                if (!isPlaying()) {
                    vvScreen.start();
                }
                ivPlay.setImageResource(R.mipmap.close);
            }
        } else {
            if (isPlaying()) {
                vvScreen.pause();
            }
            ivPlay.setImageResource(R.mipmap.video_play);
        }
    }

    public boolean isPlaying() {
        return vvScreen.isPlaying();
    }

    /**
     * Stores the position and the seekPause flag read by onSeekComplete, then pauses before
     * seeking, so playback only resumes from the seek-complete callback.
     */
    public void seekTo(int current, boolean seekPause) {
        this.current = current;
        this.seekPause = seekPause;
        // The pause runs through play(false) so the button icon shows the paused state until the
        // seek finishes.
        play(false);
        sbProgress.setProgress(current);
        vvScreen.seekTo(current);
    }

    private Timer timer;

    /**
     * Stops any earlier timer first so only one runs; the task is scheduled with no delay and a
     * one-millisecond period on the timer's own thread.
     */
    private void timerStart() {
        timerStop();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Each tick moves to the UI thread before touching vvScreen or the seek bar;
                // nothing changes while paused, so current keeps the paused position.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isPlaying()) {
                            current = vvScreen.getCurrentPosition();
                            sbProgress.setProgress(current);
                        }
                    }
                });
            }
        }, 0, 1);
    }

    /**
     * Cancels and drops the timer so timerStart and mediaRelease can be called repeatedly.
     */
    private void timerStop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private boolean seekBarTouch;

    /**
     * Picks between two encodings of one video: with both paths present, video_speed is 1 and
     * isSpeed selects fastPath over slowPath; with only one present, video_speed is 0 and that
     * path is used, slowPath first. Both arguments must be non-null.
     */
    public HashMap<String, String> getVideoPath(String slowPath, String fastPath) {
        HashMap<String, String> map = new HashMap<>();
        if (slowPath.length() > 0 && fastPath.length() > 0) {
            map.put("video_speed", "1");
            map.put("video_path", isSpeed() ? fastPath : slowPath);
        } else {
            map.put("video_speed", "0");
            // For example, slowPath "a" and fastPath "" give video_speed 0 and video_path "a"; if
            // both are empty the result is the empty fastPath.
            map.put("video_path", slowPath.length() != 0 ? slowPath : fastPath);
        }
        return map;
    }

    /**
     * Sizes the player for the current orientation flag, keeping the video's aspect ratio from
     * width and height when both are known and falling back to a screen dimension when either is
     * 0.
     */
    public void setConfiguration() {
        int dstWidth;
        int dstHeight;
        // With orientation set, the height is IntegerConstant.screenWidth and the width is scaled
        // from it.
        if (orientation) {
            dstHeight = IntegerConstant.screenWidth;
            dstWidth = width > 0 && height > 0 ? dstHeight * width / height : IntegerConstant.screenHeight;
        } else {
            // Otherwise the player is a 16:9 box across the screen width: a screenWidth of 1080
            // gives height 607, and a 1280x720 video then gets width 607 * 1280 / 720 = 1079.
            dstHeight = IntegerConstant.screenWidth * 9 / 16;
            dstWidth = width > 0 && height > 0 ? dstHeight * width / height : IntegerConstant.screenWidth;
        }
        Log.e("width:" + dstWidth, "hight:" + dstHeight);
        // Only the container's height changes; its width stays as laid out.
        ViewGroup.LayoutParams rlParams = rlVideo.getLayoutParams();
        rlParams.height = dstHeight;
        rlVideo.setLayoutParams(rlParams);
        // The computed width and height go to the video surface as a fixed buffer size, separate
        // from the container's layout height.
        vvScreen.getHolder().setFixedSize(dstWidth, dstHeight);
    }
}
