/*
 * Starts a WeChat app payment by copying the prepay fields of a WXPayAppPayPre into a
 * caller-supplied PayReq, then registering the app ID and sending that request through the given
 * IWXAPI. A separate static check compares the installed WeChat app's supported API level against
 * a fixed threshold.
 */
package com.elmetec.student.wxapi;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.elmetec.student.bean.WXPayAppPayPre;

public class WechatpayHandle {

    public void wechatPay(PayReq payReq,WXPayAppPayPre datas, IWXAPI msgApi) {

        // The fields must be filled before sending, because sendReq submits the PayReq as it
        // stands.
        genPayReq(payReq,datas);

        sendPayReq(msgApi, payReq);
    }

    private void genPayReq(PayReq payReq,WXPayAppPayPre datas) {

        payReq.appId = datas.getAppid();
        payReq.partnerId = datas.getPartnerid();
        payReq.prepayId = datas.getPrepayid();
        payReq.packageValue = datas.getPackageName();
        payReq.nonceStr = datas.getNoncestr();
        payReq.timeStamp = datas.getTimestamp();
        payReq.sign = datas.getSign();
    }


    private void sendPayReq(IWXAPI msgApi, PayReq payReq) {
        // Registration runs on every payment call, always before sendReq.
        msgApi.registerApp(WXConstants.WX_APP_ID);
        msgApi.sendReq(payReq);
    }

    /**
     * 微信支付是否支持
     *
     * @return true if the installed WeChat app supports the pay API
     */
    public static boolean isWechatPaySupported(IWXAPI msgApi) {
        // minimum WeChat app API level that supports payment
        int wxSdkVersion = msgApi.getWXAppSupportAPI();
        if (wxSdkVersion >= 0x22000001) {
            return true;
        } else {
            return false;
        }
    }

}
