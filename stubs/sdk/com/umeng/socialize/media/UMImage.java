// Stand-in for the Umeng share SDK's com.umeng.socialize.media.UMImage: a share thumb from a
// resource or a URL.
package com.umeng.socialize.media;

import android.content.Context;

/**
 * 分享缩略图
 */
public class UMImage {

    private final Object source;

    public UMImage(Context context, int resId) {
        source = resId;
    }

    public UMImage(Context context, String url) {
        source = url;
    }
}
