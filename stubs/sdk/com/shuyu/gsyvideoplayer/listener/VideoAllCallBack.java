// Stand-in for GSYVideoPlayer's listener.VideoAllCallBack (com.shuyu.gsyvideoplayer): the
// callbacks the stand-in player fires. objects holds the title and the player.
package com.shuyu.gsyvideoplayer.listener;

/**
 * 播放回调
 */
public interface VideoAllCallBack {

    /** 开始播放 */
    void onPrepared(String url, Object... objects);

    /** 无地址，播放出错 */
    void onPlayError(String url, Object... objects);

    /** 进入全屏 */
    void onEnterFullscreen(String url, Object... objects);

    /** 退出全屏 */
    void onQuitFullscreen(String url, Object... objects);
}
