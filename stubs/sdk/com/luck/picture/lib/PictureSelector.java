// Stand-in for PictureSelector's com.luck.picture.lib.PictureSelector: the picker is the device's
// own gallery. openVideo opens the system picker for one video; obtainMultipleResult turns its
// answer into the picked file's path.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择文件
 */
public class PictureSelector {

    //解析所选视频路径用
    private static Context appContext;

    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        appContext = activity.getApplicationContext();
        return new PictureSelector(activity);
    }

    /** 打开系统相册选一个视频，结果回到 onActivityResult(requestCode) */
    public void openVideo(int requestCode) {
        // Opens the system ACTION_PICK gallery rather than the real library's own picker screen,
        // so at most one video comes back.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /** 所选文件；未选时为空表 */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> list = new ArrayList<>();
        // Reads only getData, whereas the real library reads its selection list from the intent's
        // extras.
        Uri uri = data == null ? null : data.getData();
        if (uri != null) {
            list.add(new LocalMedia(getPath(uri)));
        }
        return list;
    }

    /** file: 取其路径；content: 查媒体库的文件路径，查不到则用地址本身 */
    private static String getPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (appContext != null) {
            Cursor cursor = appContext.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst() && cursor.getString(0) != null) {
                        return cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return uri.toString();
    }
}
