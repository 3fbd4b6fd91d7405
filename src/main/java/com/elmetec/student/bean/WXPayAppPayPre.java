/*
 * Holds the values needed to start a WeChat app payment, copied by key from the server's prepay
 * reply. The JSONObject constructor fills every payment field but not msg. The no-argument
 * constructor leaves them all null, so after setMsg the message is the only data present.
 */
package com.elmetec.student.bean;

import org.json.JSONObject;

/**
 * 微信APP支付预备的订单数据；失败时只有 msg
 */
public class WXPayAppPayPre {

    private String appid;
    private String partnerid;
    private String prepayid;
    private String packageName;
    private String noncestr;
    private String timestamp;
    private String sign;
    private String msg;

    public WXPayAppPayPre() {
    }

    /**
     * optString gives an empty string for a missing key, so an incomplete reply leaves "" here,
     * not null.
     */
    public WXPayAppPayPre(JSONObject data) {
        appid = data.optString("appid");
        partnerid = data.optString("partnerid");
        prepayid = data.optString("prepayid");
        // The reply key is package, a Java keyword, so the value is stored as packageName.
        packageName = data.optString("package");
        noncestr = data.optString("noncestr");
        timestamp = data.optString("timestamp");
        sign = data.optString("sign");
    }

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
