package com.elmetec.student.util;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 分享网页到指定平台
 */
public class ShareUtil2 extends ShareUtil {

    public ShareUtil2(Activity activity) {
        super(activity);
    }

    /**
     * @param platform 平台名，如 "WEIXIN"
     */
    public void setPlatform(String platform) {
        this.platform = SHARE_MEDIA.valueOf(platform);
    }
}
