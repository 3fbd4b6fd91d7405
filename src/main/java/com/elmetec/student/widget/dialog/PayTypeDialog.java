/*
 * Bottom sheet for choosing a payment method when recharging. Tapping the Alipay or WeChat row
 * calls the matching PayDialogListener method. Those rows and the close icon all share onClick,
 * which dismisses the dialog after any tap.
 */
package com.elmetec.student.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.elmetec.student.R;

/**
 * 充值选择支付方式
 */
public class PayTypeDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private View dialogView;

    private LinearLayout linAlipay;//支付宝
    private LinearLayout linWechatpay;//微信

    private PayDialogListener listener;

    public void setListener(PayDialogListener listener) {
        this.listener = listener;
    }

    public PayTypeDialog(@NonNull Context context) {
        this(context, R.style.payDialog_style);
    }

    public PayTypeDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        dialogView = LayoutInflater.from(context).inflate(R.layout.layout_pay_money_dialog, null);
        setContentView(dialogView);
        // Tapping outside also closes it, without any listener call.
        setCanceledOnTouchOutside(true);
        Window dialogWindow = getWindow();
        // Edits the window attributes in place: full width, height taken from the layout, pinned
        // to the bottom edge.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;

        initView();
        initListener();
    }

    private void initView() {
        // The close icon gets the handler here without a field; its id has no case in onClick, so
        // it only dismisses.
        dialogView.findViewById(R.id.ivClose).setOnClickListener(this);
        linAlipay = (LinearLayout) dialogView.findViewById(R.id.lin_alipay);
        linWechatpay = (LinearLayout) dialogView.findViewById(R.id.lin_wechatpay);
    }

    /**
     * Runs after initView, which must already have found both rows.
     */
    private void initListener() {
        linAlipay.setOnClickListener(this);
        linWechatpay.setOnClickListener(this);
    }

    /**
     * Maps the tapped row to a listener call, skipping the call when no listener is set; the
     * dialog closes in every case.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_alipay:
                if (listener != null) {
                    listener.onAlipay();
                }
                break;
            case R.id.lin_wechatpay:
                if (listener != null) {
                    listener.onWechatpay();
                }
               break;
            default:
                break;
        }
        dismiss();
    }

    /**
     * 选择支付方式接口
     */
    public interface PayDialogListener {
        public void onAlipay();

        public void onWechatpay();
    }
}
