/*
 * Adds no methods of its own to the video player's VideoAllCallBack.
 */
package com.elmetec.student.listener;

import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

public interface StandardVideoAllCallBack extends VideoAllCallBack {
}
