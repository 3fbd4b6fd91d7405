/*
 * Builds intents for the system camera, the gallery and the crop screen. Two overloads start the
 * camera or gallery intent for a result on the held activity. The camera and crop intents write
 * their image to a file path chosen by the caller, and the folder for that path is created first.
 */
package com.elmetec.student.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 系统相机、相册与裁剪的Intent，或直接打开相机、相册
 */
public class SystemUtil {

    private Activity activity;

    public SystemUtil(Activity activity) {
        this.activity = activity;
    }

    /**
     * 拍照，照片写入outPath
     */
    public Intent camera(String outPath) {
        File file = new File(outPath);
        // The path must include a parent folder, because for a bare file name getParentFile
        // returns null.
        file.getParentFile().mkdirs();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT set, the full photo goes to the file and the result intent carries no
        // image data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        return intent;
    }

    /**
     * 相册选图
     */
    public Intent album() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

    /**
     * 裁剪src为正方形，结果写入dst
     */
    public Intent cut(String src, String dst) {
        File out = new File(dst);
        out.getParentFile().mkdirs();
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(new File(src)), "image/*");
        intent.putExtra("crop", "true");
        // An aspect of 1:1 with a 300x300 output gives a square JPEG 300 pixels on each side.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        // The result is written to dst through EXTRA_OUTPUT instead of being returned as a bitmap
        // extra.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        return intent;
    }

    /**
     * 相册选图（结果回到activity的onActivityResult）
     */
    public void album(int requestCode) {
        // The picked image's Uri comes back as the data of the result intent.
        activity.startActivityForResult(album(), requestCode);
    }

    /**
     * 拍照，照片写入outPath（结果回到activity的onActivityResult）
     */
    public void camera(String outPath, int requestCode) {
        activity.startActivityForResult(camera(outPath), requestCode);
    }
}
