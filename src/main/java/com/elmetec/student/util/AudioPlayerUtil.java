/*
 * Plays one audio file at a time with a MediaPlayer that start creates and release tears down, and
 * passes the end of playback on to an optional listener.
 */
package com.elmetec.student.util;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;

public class AudioPlayerUtil implements MediaPlayer.OnCompletionListener {
    private MediaPlayer mediaPlayer;
    private Context context;
    /**
     * Holds the path last passed to start; it is set before the source is opened, so it keeps that
     * path even if preparing fails.
     */
    public String filePath;

    public AudioPlayerUtil(Context context) {
        this.context = context.getApplicationContext();
    }

    private OnAudioPlayerListener onAudioPlayerListener;

    public void setOnAudioPlayerListener(OnAudioPlayerListener onAudioPlayerListener) {
        this.onAudioPlayerListener = onAudioPlayerListener;
    }

    public void start(String filePath) throws IOException {
        // Releasing first means a second start stops and frees the previous player.
        release();

        this.filePath = filePath;

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setDataSource(filePath);
        // prepare blocks until the source is ready and throws on an unreadable file.
        mediaPlayer.prepare();
        mediaPlayer.start();
    }

    public void release() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public boolean isPlaying() {
        return mediaPlayer == null ? false : mediaPlayer.isPlaying();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // The player is not released on completion, and isPlaying reports false from then until
        // the next start.
        if (onAudioPlayerListener != null) {
            onAudioPlayerListener.onAudioCompletion();
        }
    }

    public interface OnAudioPlayerListener {
        /**
         * 音频播放完成
         */
        void onAudioCompletion();
    }
}
