/*
 * Gives empty bodies for the prepared, error and fullscreen enter and quit callbacks, each given
 * the url and extra arguments, so a subclass overrides only the events it handles.
 */
package com.elmetec.student.listener;

/**
 * 播放回调的空实现，按需覆盖
 */
public class SampleListener implements StandardVideoAllCallBack {

    @Override
    public void onPrepared(String url, Object... objects) {
    }

    @Override
    public void onPlayError(String url, Object... objects) {
    }

    @Override
    public void onEnterFullscreen(String url, Object... objects) {
    }

    @Override
    public void onQuitFullscreen(String url, Object... objects) {
    }
}
