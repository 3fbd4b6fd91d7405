// Stand-in for GSYVideoPlayer's GSYVideoManager (com.shuyu.gsyvideoplayer): one shared player that
// decodes nothing and only keeps whether it plays and where it stands.
package com.shuyu.gsyvideoplayer;

import android.content.Context;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * 共享的播放器管理
 */
public class GSYVideoManager {

    private static GSYVideoManager videoManager;

    private final Player mediaPlayer = new Player();

    /** 当前占用播放器的视图 */
    private StandardGSYVideoPlayer current;

    public static synchronized GSYVideoManager instance() {
        if (videoManager == null) {
            videoManager = new GSYVideoManager();
        }
        return videoManager;
    }

    /** 播放器，不为空 */
    public Player getMediaPlayer() {
        return mediaPlayer;
    }

    /** 清除播放缓存：替身不缓存，无可清除 */
    public static void clearAllDefaultCache(Context context) {
    }

    public StandardGSYVideoPlayer getCurrent() {
        return current;
    }

    public void setCurrent(StandardGSYVideoPlayer current) {
        this.current = current;
    }

    /**
     * 不解码的播放器：只记播放与否和位置（毫秒）
     */
    public static class Player {
        private boolean playing;
        private long position;

        public boolean isPlaying() {
            return playing;
        }

        public void start() {
            playing = true;
        }

        public void pause() {
            playing = false;
        }

        public void stop() {
            playing = false;
            position = 0;
        }

        public void seekTo(long position) {
            this.position = position;
        }

        /**
         * Returns the last seekTo value, because nothing advances it during play, unlike a real
         * media player whose position grows while it plays.
         */
        public long getCurrentPosition() {
            return position;
        }
    }
}
