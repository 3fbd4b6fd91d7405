/*
 * Runs an Alipay payment on a worker thread and reports the outcome to a listener on the main
 * thread. alipayPay starts the blocking PayTask call and posts its result map through the
 * main-looper Handler. handleMessage then maps resultStatus to one of three listener methods.
 */
package com.elmetec.student.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * 支付宝支付
 */
public class AlipayHandle {
    private Activity activity;
    private AlipayHandleListener listener;

    /**
     * 支付结果回到主线程
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The cast relies on alipayPay being the only sender, and it always puts the payV2
            // result map in obj.
            String resultStatus = ((Map<String, String>) msg.obj).get("resultStatus");
            // 9000 calls onPaySuccess and 8000 calls onPaying; anything else, including a missing
            // resultStatus, calls onPayFaile.
            if ("9000".equals(resultStatus)) {
                listener.onPaySuccess();
            } else if ("8000".equals(resultStatus)) {
                listener.onPaying();
            } else {
                listener.onPayFaile();
            }
        }
    };

    public AlipayHandle(Activity activity, AlipayHandleListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * 调起支付宝支付
     */
    public void alipayPay(final String orderInfo) {
        // payV2 blocks until the payment ends, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(activity);
                Map<String, String> result = payTask.payV2(orderInfo, true);
                // what is set to 1, but handleMessage ignores it and reads only obj.
                handler.sendMessage(handler.obtainMessage(1, result));
            }
        }).start();
    }

    /**
     * 支付结果回调接口
     */
    public interface AlipayHandleListener {
        void onPaySuccess();

        void onPaying();

        void onPayFaile();
    }
}
