/*
 * Shared WeChat app ID and secret constants; WechatpayHandle registers the app ID before each
 * payment request.
 */
package com.elmetec.student.wxapi;

public interface WXConstants {

    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";
}
