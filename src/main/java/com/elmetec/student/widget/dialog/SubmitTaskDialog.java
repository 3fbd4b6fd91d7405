/*
 * Confirms submitting a task that costs coins. It shows either a success panel with the price or a
 * shortage panel with the required amount and the balance. setMoneyData decides which panel, label
 * and balance color to show and stores the result in isCanSubmit. onClick hands that flag to the
 * listener's onSubmit, so the caller chooses between submitting and recharging. Any button tap
 * closes the dialog.
 */
package com.elmetec.student.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmetec.student.R;

import java.math.BigDecimal;

/**
 * 主动完成作业
 */
public class SubmitTaskDialog extends Dialog implements View.OnClickListener{

    private LinearLayout llSuccess;//成功
    private LinearLayout llFail;//失败

    private TextView tvWorkMoneySuccess;//所需猪币
    private TextView tvWorkMoneyFail;//所需猪币
    private TextView tvMyBalance;//我的余额

    private TextView tvNegative;//取消
    private TextView tvPositive;//提交或充值

    private SubmitTaskDialogListener listener;

    public void setListener(SubmitTaskDialogListener listener) {
        this.listener = listener;
    }

    /**
     * 是否能够提交
     */
    private boolean isCanSubmit = false;

    public SubmitTaskDialog(Context context) {
        super(context, R.style.moneyTipDialog_style);
        setCanceledOnTouchOutside(false);//点击外部，不消失
        setCancelable(true);//点击back按钮，消失
        initialize();
    }

    /**
     * 初始化
     */
    private void initialize() {
        Window window = getWindow();
        window.setContentView(R.layout.layout_submit_task_dialog);//设置内容
        llSuccess = (LinearLayout)window.findViewById(R.id.llSuccess);
        llFail = (LinearLayout)window.findViewById(R.id.llFail);
        tvWorkMoneySuccess = (TextView) window.findViewById(R.id.tvWorkMoneySuccess);
        tvWorkMoneyFail = (TextView) window.findViewById(R.id.tvWorkMoneyFail);
        tvMyBalance = (TextView) window.findViewById(R.id.tvMyBalance);
        tvNegative = (TextView) window.findViewById(R.id.tvNegative);
        tvPositive = (TextView) window.findViewById(R.id.tvPositive);

        tvNegative.setOnClickListener(this);
        tvPositive.setOnClickListener(this);
    }

    /**
     * @param workMoney 任务目标需要的金额
     * @param myBalance 我的余额
     */
    public void setMoneyData(BigDecimal workMoney, BigDecimal myBalance) {
        // Both arguments must be non-null; the balance is shown through BigDecimal's toString, so
        // "15.50" keeps its two decimals.
        tvMyBalance.setText(String.valueOf(myBalance));
        // BigDecimal.compareTo returns only -1, 0 or 1, so this means the cost is strictly above
        // the balance. Example: cost 20 against balance 15 gives 1 and the shortage panel; cost 15
        // against balance 15 gives 0 and allows submitting.
        if (workMoney.compareTo(myBalance) == 1) {//提示充值
            isCanSubmit = false;
            // Exactly one panel stays visible; each branch hides the other, so a repeated call
            // switches cleanly.
            llSuccess.setVisibility(View.GONE);
            llFail.setVisibility(View.VISIBLE);
            tvWorkMoneyFail.setText("所需猪猪币" + workMoney);
            tvPositive.setText("充值");
            tvMyBalance.setTextColor(Color.parseColor("#FF5C61"));
        } else {//提示支付
            isCanSubmit = true;
            llFail.setVisibility(View.GONE);
            llSuccess.setVisibility(View.VISIBLE);
            tvWorkMoneySuccess.setText(String.valueOf(workMoney));
            tvPositive.setText("提交");
            tvMyBalance.setTextColor(Color.parseColor("#6C6C6C"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvPositive:
                if (listener != null) {
                    // The flag is passed on rather than acted on here, so the same button means
                    // submit or recharge depending on the last setMoneyData call.
                    listener.onSubmit(isCanSubmit);
                }
                break;
            case R.id.tvNegative:
                if (listener != null) {
                    listener.onCancel();
                }
                break;
            default:
                break;
        }
        dismiss();
    }

    public interface SubmitTaskDialogListener {
        public void onSubmit(boolean isCanSubmit);
        public void onCancel();
    }

}
