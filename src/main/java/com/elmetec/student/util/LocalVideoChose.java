/*
 * Starts PictureSelector's video chooser from the given activity under request code 188.
 */
package com.elmetec.student.util;

import android.app.Activity;

import com.luck.picture.lib.PictureSelector;

/**
 * 从本地选一个视频，结果回到 onActivityResult 的 188
 */
public class LocalVideoChose {

    public static void choseVideo(Activity activity) {
        PictureSelector.create(activity).openVideo(188);
    }
}
