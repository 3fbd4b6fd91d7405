/*
 * Drives a VideoView and the overlay controls that it looks up by ID in the activity's layout.
 * mediaPlay checks the network type and may ask for confirmation, then mediaInitialize sets the
 * source and listeners. onPrepared sizes the surface, reads the duration and seeks to the saved
 * position, and the seek's completion starts playback. A timer then copies the position into the
 * seek bar on the UI thread. The field current is shared by the timer, the seek bar, seekTo and
 * the error path, and calcel4G makes the next play(true) rebuild the whole pipeline through
 * mediaPlay.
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

public class MediaPlayerUtil2 {

    private Activity activity;
    private SharedPreferences sharedPreferences;

    private RelativeLayout rlVideo;
    private VideoView vvScreen;
    private ImageView ivDefault;
    private LinearLayout llReset, llReload;

    private RelativeLayout rlTitle;
    private TextView tvTitle;

    private RelativeLayout rlSpeed;
    private TextView tvSpeed;

    private ProgressBar pgBuffer;

    private RelativeLayout rlManipulate;
    private ImageView ivPlay;
    private TextView tvCurrent;
    private SeekBar sbProgress;
    private TextView tvDuration;
    private ImageView ivFull;

    /**
     * Gets onPrepared(true) while the position is in the first second, onPrepared(false) in the
     * second second or after a drag to 1000 ms or later, and onCompletion at the end.
     */
    private OnMediaPlayerListener onMediaPlayerListener;

    public interface OnMediaPlayerListener {
        void onPrepared(boolean header);
        void onCompletion();
    }

    public void setOnMediaPlayerListener(OnMediaPlayerListener onMediaPlayerListener) {
        this.onMediaPlayerListener = onMediaPlayerListener;
    }

    private NetworkUtil networkUtil;
    private DateUtil dateUtil;

    private String videoPath;
    private boolean column;
    private boolean prompt;
    /**
     * When true, playback stays paused after a seek completes; when false, it resumes.
     */
    private boolean seekPause;
    private boolean seekBarTouch;
    private boolean speed;
    /**
     * When true, play(true) reruns mediaPlay instead of resuming; set by the dialog's negative
     * button and by an error, and cleared when loading goes ahead.
     */
    private boolean calcel4G;
    /**
     * Playback position in milliseconds, also the seek bar's progress, since the bar's max is the
     * duration in milliseconds.
     */
    private int current;
    private int duration;
    private int width;
    private int height;
    /**
     * True loads videoPath as a file path and skips the network check; false parses it as a URI.
     */
    private boolean local;
    /**
     * True until onPrepared, and true again after completion.
     */
    private boolean end = true;
    /**
     * Picks the layout branch in setConfiguration: true sizes the video to the full screen height
     * branch, false to a 16:9 box.
     */
    private boolean orientation;
    /**
     * True between the buffering-start and buffering-end info events.
     */
    private boolean buffer;

    /**
     * The activity's layout must already be set, because every view is found by ID and llReload
     * gets a listener right away.
     */
    public MediaPlayerUtil2(Activity activity, SharedPreferences sharedPreferences) {
        this.activity = activity;
        this.sharedPreferences = sharedPreferences;

        initialInstance();
        initialWidget();
    }

    private void initialInstance() {
        networkUtil = new NetworkUtil(activity);
        dateUtil = new DateUtil();
    }

    private void initialWidget() {
        rlVideo = (RelativeLayout) activity.findViewById(R.id.rlVideo);
        vvScreen = (VideoView) activity.findViewById(R.id.vvScreen);

        rlTitle = (RelativeLayout) activity.findViewById(R.id.rlTitle);
        tvTitle = (TextView) activity.findViewById(R.id.tvTitle);

        rlSpeed = (RelativeLayout) activity.findViewById(R.id.rlSpeed);
        tvSpeed = (TextView) activity.findViewById(R.id.tvSpeed);

        pgBuffer = (ProgressBar) activity.findViewById(R.id.pgBuffer);

        rlManipulate = (RelativeLayout) activity.findViewById(R.id.rlManipulate);
        ivPlay = (ImageView) activity.findViewById(R.id.ivPlay);
        tvCurrent = (TextView) activity.findViewById(R.id.tvCurrent);
        sbProgress = (SeekBar) activity.findViewById(R.id.sbProgress);
        tvDuration = (TextView) activity.findViewById(R.id.tvDuration);
        ivFull = (ImageView) activity.findViewById(R.id.ivFull);

        ivDefault = (ImageView) activity.findViewById(R.id.ivDefault);
        llReset = (LinearLayout) activity.findViewById(R.id.llReset);
        llReload = (LinearLayout) activity.findViewById(R.id.llReload);
        // Hides the reload panel and plays again; after an error calcel4G is true, so this reloads
        // through mediaPlay.
        llReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llReset.setVisibility(View.GONE);
                play(true);
            }
        });

        toast = new MyToast(activity);
    }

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

    public LinearLayout getLlReset() {
        return llReset;
    }

    public void setLlReset(LinearLayout llReset) {
        this.llReset = llReset;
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

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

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

    public boolean isBuffer() {
        return buffer;
    }

    /**
     * Shows the buffering spinner first; onPrepared, onError or completion hide it again.
     */
    public void mediaPlay() {
        pgBuffer.setVisibility(View.VISIBLE);
        llReset.setVisibility(View.GONE);
        // Network type 0 shows the default image and a toast and loads nothing.
        if (networkUtil.getType() == 0) {
            ivDefault.setVisibility(View.VISIBLE);
            toast.showToast(activity.getResources().getString(R.string.network_0));
        } else {
            ivDefault.setVisibility(View.GONE);
            // Loading goes ahead for local files, for any type other than -1, or once the stored
            // "play_notwifi" preference is true; otherwise the user is asked first.
            if (local || networkUtil.getType() != -1 || sharedPreferences.getBoolean("play_notwifi", false)) {
                calcel4G = false;
                sbProgress.setOnSeekBarChangeListener(onSeekBarChangeListener);
                mediaInitialize();
            } else
                dialog();
        }
    }

    /**
     * Asks before loading. Touching outside does not close it, but the back key does, leaving
     * calcel4G unchanged.
     */
    private void dialog() {
        final MyDialog dialog = new MyDialog(activity, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.setContent(activity.getResources().getString(R.string.dialog_notwifi));
        // Declining shows the default image and play icon; calcel4G makes the next play(true) ask
        // again through mediaPlay.
        dialog.setNegativeButton(activity.getResources().getString(R.string.none), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                calcel4G = true;
                ivDefault.setVisibility(View.VISIBLE);
                ivPlay.setImageResource(R.mipmap.video_play);
            }
        });
        // Accepting saves the preference so later calls skip the dialog, then reruns mediaPlay,
        // which now passes the check.
        dialog.setPositiveButton(activity.getResources().getString(R.string.play), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                calcel4G = false;
                ivDefault.setVisibility(View.GONE);
                ivPlay.setImageResource(R.mipmap.close);
                sharedPreferences.edit().putBoolean("play_notwifi", true).commit();
                mediaPlay();
            }
        });
        dialog.show();
    }

    /**
     * With a null or empty path nothing is loaded and no listener is set.
     */
    private void mediaInitialize() {
        if (videoPath != null && videoPath.length() != 0) {
            vvScreen.requestFocus();
            if (local)
                vvScreen.setVideoPath(videoPath);
            else
                vvScreen.setVideoURI(Uri.parse(videoPath));
            vvScreen.setOnPreparedListener(onPreparedListener);
            vvScreen.setOnInfoListener(onInfoListener);
            vvScreen.setOnErrorListener(onErrorListener);
            vvScreen.setOnCompletionListener(onCompletionListener);
        }
    }

    /**
     * Once prepared, this hides the overlays, sizes the surface from the video's dimensions, and
     * sets the duration label and the seek bar's max.
     */
    private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            setEnd(false);
            // These two listeners go on the MediaPlayer passed in, since VideoView has no setters
            // for them.
            mp.setOnBufferingUpdateListener(onBufferingUpdateListener);
            mp.setOnSeekCompleteListener(onSeekCompleteListener);
            ivDefault.setVisibility(View.GONE);
            pgBuffer.setVisibility(View.GONE);
            llReset.setVisibility(View.GONE);
            width = mp.getVideoWidth();
            height = mp.getVideoHeight();
            setConfiguration();
            duration = vvScreen.getDuration();
            tvDuration.setText(dateUtil.millisecondToTime(duration));
            sbProgress.setMax(duration);
            // Resumes from the saved position (0 on first load, the old position after an error);
            // seekTo pauses, and with seekPause false onSeekComplete starts playback.
            seekTo(current, false);
            timerStart();
        }
    };

    /**
     * Pauses while the stream buffers and resumes when it ends, showing the spinner in between.
     */
    private MediaPlayer.OnInfoListener onInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    play(false);
                    buffer = true;
                    pgBuffer.setVisibility(View.VISIBLE);
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    play(true);
                    buffer = false;
                    pgBuffer.setVisibility(View.GONE);
                    break;
            }
            return true;
        }
    };

    /**
     * Returning true marks the error as handled, so the completion listener is not called. The
     * player stops and the reload panel is shown; playing again goes through mediaPlay(). The
     * position is read before mediaRelease() sets current to 0, then put back so that onPrepared's
     * seekTo resumes from it.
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

    /**
     * Shows the full duration as the current time and offers the reload panel; end goes back to
     * true.
     */
    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            tvCurrent.setText(dateUtil.millisecondToTime(duration));
            pgBuffer.setVisibility(View.GONE);
            llReset.setVisibility(View.VISIBLE);
            ivPlay.setImageResource(R.mipmap.video_play);
            setEnd(true);
            if (onMediaPlayerListener != null)
                onMediaPlayerListener.onCompletion();
        }
    };

    private MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // Converts the buffered percentage to milliseconds: with a duration of 200000 and 35
            // percent, the secondary progress is 70000.
            sbProgress.setSecondaryProgress(duration * percent / 100);
        }
    };

    /**
     * Runs after every seek, including the one from onPrepared, so the seekPause flag given to
     * seekTo decides whether playback continues.
     */
    private MediaPlayer.OnSeekCompleteListener onSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            if (!seekPause)
                play(true);
            else
                play(false);
        }
    };

    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // While dragging, the label follows the thumb; otherwise it shows current, which the
            // timer updates just before setting the progress.
            if (seekBarTouch)
                tvCurrent.setText(dateUtil.millisecondToTime(progress));
            else
                tvCurrent.setText(dateUtil.millisecondToTime(current));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Pauses for the drag so the timer stops moving the thumb, because it only updates
            // while playing.
            seekBarTouch = true;
            play(false);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            seekBarTouch = false;
            // The drop point becomes the new position; the seek resumes playback because seekPause
            // is false.
            current = seekBar.getProgress();
            seekTo(current, false);
            if (onMediaPlayerListener != null) {
                // Drops before 1000 ms report true, for example 600 ms; drops at 1000 ms or later,
                // such as 4200, report false.
                if (current >= 1000)
                    onMediaPlayerListener.onPrepared(false);
                else
                    onMediaPlayerListener.onPrepared(true);
            }
        }
    };

    /**
     * Stops the timer and the playback, then resets position and duration to 0; callers that need
     * the position must read it first.
     */
    public void mediaRelease() {
        timerStop();
        if (vvScreen != null)
            vvScreen.stopPlayback();
        current = 0;
        duration = 0;
    }

    /**
     * Always hides the reload panel; true starts playback and shows the close icon, false pauses
     * and shows the play icon.
     */
    public void play(boolean play) {
        llReset.setVisibility(View.GONE);
        // After a declined dialog or an error, playing means loading again from the start of
        // mediaPlay.
        if (play)
            if (calcel4G)
                mediaPlay();
            else {
                if (!isPlaying())
                    vvScreen.start();
                ivPlay.setImageResource(R.mipmap.close);
            }
        else {
            if (isPlaying())
                vvScreen.pause();
            ivPlay.setImageResource(R.mipmap.video_play);
        }
    }

    public boolean isPlaying() {
        return vvScreen.isPlaying();
    }

    /**
     * Stores the target and the pause flag that onSeekComplete reads, pauses, and moves the bar at
     * once so it matches before the seek finishes.
     */
    public void seekTo(int current, boolean seekPause) {
        this.current = current;
        this.seekPause = seekPause;
        play(false);
        sbProgress.setProgress(current);
        vvScreen.seekTo(current);
    }

    private float downX;

    private Timer timer;

    /**
     * Stops any timer that is still running, then creates a new one.
     */
    private void timerStart() {
        timerStop();
        timer = new Timer();
        // Starts at once and repeats every 1 ms. Each tick posts to the UI thread because views
        // and the VideoView are touched there. Any timer still running is stopped first.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isPlaying()) {
                            // Only updates while playing, so a paused or dragged bar is not
                            // overwritten.
                            current = vvScreen.getCurrentPosition();
                            sbProgress.setProgress(current);
                            if (onMediaPlayerListener != null) {
                                // Rounds down to whole seconds: 450 gives 0 and reports true, 1530
                                // gives 1000 and reports false, 2100 gives 2000 and reports
                                // nothing; it reports again on every tick inside those windows.
                                int second = (current / 1000) * 1000;
                                if (second == 0)
                                    onMediaPlayerListener.onPrepared(true);
                                else if (second == 1000)
                                    onMediaPlayerListener.onPrepared(false);
                            }
                        }
                    }
                });
            }
        }, 0, 1);
    }

    private void timerStop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Returns "video_speed" and "video_path". When both paths are non-empty, speed is "1" and the
     * flag from setSpeed picks fast or slow; otherwise speed is "0" and the one usable path is
     * used. Null arguments throw on length().
     */
    public HashMap<String, String> getVideoPath(String slowPath, String fastPath) {
        HashMap<String, String> map = new HashMap<>();
        if (slowPath.length() > 0 && fastPath.length() > 0) {
            map.put("video_speed", "1");
            String video_path;
            if (isSpeed())
                video_path = fastPath;
            else
                video_path = slowPath;
            map.put("video_path", video_path);
        } else {
            map.put("video_speed", "0");
            String video_path = slowPath;
            // A slow path that is empty or the text "null" falls back to the fast one, so ("",
            // "b.mp4") gives "b.mp4".
            if (video_path.length() == 0 || "null".equals(video_path))
                video_path = fastPath;
            map.put("video_path", video_path);
        }
        return map;
    }

    /**
     * Box height comes from the screen constants, and width keeps the video's aspect ratio;
     * without dimensions, width falls back to a screen constant.
     */
    public void setConfiguration() {
        int layoutHeight, layoutWidth;
        if (orientation) {
            layoutHeight = IntegerConstant.screenWidth;
            if (width > 0 && height > 0)
                layoutWidth = width * layoutHeight / height;
            else
                layoutWidth = IntegerConstant.screenHeight;
        } else {
            // With a screenWidth of 1080, the height is 9720/16 = 607 after integer division; a
            // 1280x720 video then gets width 1280*607/720 = 1079.
            layoutHeight = IntegerConstant.screenWidth * 9 / 16;
            if (width > 0 && height > 0)
                layoutWidth = width * layoutHeight / height;
            else
                layoutWidth = IntegerConstant.screenWidth;
        }
        Log.e("width:" + layoutWidth, "hight:" + layoutHeight);
        // Only the container's height changes; the computed width is used only for the surface's
        // fixed size.
        ViewGroup.LayoutParams rlParams = rlVideo.getLayoutParams();
        rlParams.height = layoutHeight;
        rlVideo.setLayoutParams(rlParams);
        vvScreen.getHolder().setFixedSize(layoutWidth, layoutHeight);
    }

    /**
     * Created in initialWidget and used by mediaPlay for the network-type-0 message.
     */
    private MyToast toast;

}
