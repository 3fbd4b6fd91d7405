// Stand-in for the Umeng share SDK's com.umeng.socialize.bean.SHARE_MEDIA: the share platforms the
// app names.
package com.umeng.socialize.bean;

/**
 * 分享平台
 */
public enum SHARE_MEDIA {
    WEIXIN
}
