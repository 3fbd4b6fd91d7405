package com.elmetec.student.util;

import android.app.Activity;

/**
 * 直接打开系统相机、相册（结果回到activity的onActivityResult）
 */
public class SystemUtil2 {

    private Activity activity;

    public SystemUtil2(Activity activity) {
        this.activity = activity;
    }

    /**
     * 相册选图
     */
    public void album(int requestCode) {
        activity.startActivityForResult(new SystemUtil(activity).album(), requestCode);
    }

    /**
     * 拍照，照片写入outPath
     */
    public void camera(String outPath, int requestCode) {
        activity.startActivityForResult(new SystemUtil(activity).camera(outPath), requestCode);
    }
}
