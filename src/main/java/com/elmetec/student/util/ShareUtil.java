/*
 * Collects a web page's title, description, link and thumbnail through setters. share then builds
 * a UMWeb from them and sends it to the chosen platform, with this object as the callback. The
 * callback methods report success, failure or cancel as a short toast on the same activity.
 */
package com.elmetec.student.util;

import android.app.Activity;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * 分享网页，默认到微信
 */
public class ShareUtil implements UMShareListener {

    private Activity activity;
    /**
     * WeChat is used unless setPlatform names another platform.
     */
    private SHARE_MEDIA platform = SHARE_MEDIA.WEIXIN;
    private String title;
    private String description;
    private String web;
    private UMImage thumb;

    public ShareUtil(Activity activity) {
        this.activity = activity;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    /**
     * @param platform 平台名，如 "WEIXIN"
     */
    public void setPlatform(String platform) {
        // The name must match a SHARE_MEDIA constant exactly. Otherwise valueOf throws
        // IllegalArgumentException, and a null name throws NullPointerException.
        this.platform = SHARE_MEDIA.valueOf(platform);
    }

    public void share() {
        // The setters must run before this, because any field not set is passed in as null.
        UMWeb umWeb = new UMWeb(web);
        umWeb.setTitle(title);
        umWeb.setDescription(description);
        umWeb.setThumb(thumb);
        new ShareAction(activity).withMedia(umWeb).setPlatform(platform).setCallback(this).share();
    }

    @Override
    public void onResult(SHARE_MEDIA platform) {
        MyToastUtils.showShort(activity, "分享成功");
    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {
        MyToastUtils.showShort(activity, "分享失败");
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
        MyToastUtils.showShort(activity, "分享取消");
    }
}
