/*
 * Purchase prompt for a single audio item that also shows the price of its whole catalog. setData
 * fills the labels and decides, from the audio price and the balance, whether the positive button
 * buys or recharges. onClick reads that decision and routes each tap to one of the three
 * MusicBuyDialogListener callbacks before dismissing. setData is expected before show, since the
 * flag starts false.
 */
package com.elmetec.student.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elmetec.student.R;

import java.math.BigDecimal;

/**
 * 购买音频任务
 */
public class MusicBuyDialog extends Dialog implements View.OnClickListener {

    private TextView tvCatalogMoney;//目录价格
    private TextView tvMusicName;//音频名称
    private TextView tvMusicMoney;//音频价格

    private TextView tvMyBalanceTitle;
    private TextView tvMyBalance;//我的金额
    private TextView tvPositive;//购买或充值

    private boolean isCanBuy = false;//是否能够支付,充足

    private MusicBuyDialogListener listener;

    public void setListener(MusicBuyDialogListener listener) {
        this.listener = listener;
    }

    public MusicBuyDialog(@NonNull Context context) {
        this(context, R.style.musicbuyDialog_style);
    }

    public MusicBuyDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        init(context);
    }

    private void init(Context context) {
        Window window = getWindow();
        window.setContentView(R.layout.layout_music_buy_dialog);

        tvCatalogMoney = (TextView) window.findViewById(R.id.tvCatalogMoney);
        tvMusicName = (TextView) window.findViewById(R.id.tvMusicName);
        tvMusicMoney = (TextView) window.findViewById(R.id.tvMusicMoney);
        tvMyBalanceTitle = (TextView) window.findViewById(R.id.tvMyBalanceTitle);
        tvMyBalance = (TextView) window.findViewById(R.id.tvMyBalance);
        tvPositive = (TextView) window.findViewById(R.id.tvPositive);
        tvPositive.setOnClickListener(this);
        window.findViewById(R.id.tvNegative).setOnClickListener(this);
        // The catalog row is clickable too and leads to onMusicBookBuyClick, separate from buying
        // the single audio.
        window.findViewById(R.id.llCatalog).setOnClickListener(this);
    }

    /**
     * @param bookGhostMoney 购买目录需要的额度
     * @param musicName      音频名称
     * @param musicGhostMoney 音频所需的额度
     */
    public void setData(String bookGhostMoney, String musicName, String musicGhostMoney, String myBalance) {
        // The catalog price is only displayed, with its currency suffix; it plays no part in the
        // affordability check below.
        if (TextUtils.isEmpty(bookGhostMoney)) {
            bookGhostMoney = "0";
        }
        tvCatalogMoney.setText(bookGhostMoney + "猪猪币");

        if (TextUtils.isEmpty(musicName)) {
            musicName = "";
        }
        tvMusicName.setText(musicName);

        // Empty amounts become "0" so the BigDecimal constructors below always get text.
        if (TextUtils.isEmpty(musicGhostMoney)) {
            musicGhostMoney = "0";
        }
        tvMusicMoney.setText(musicGhostMoney);

        if (TextUtils.isEmpty(myBalance)) {
            myBalance = "0";
        }
        // Only the audio price is compared with the balance. Example: balance "5" against price
        // "8" gives -1, so the dialog switches to the recharge state; "8" against "8.0" gives 0
        // and allows buying.
        BigDecimal myBalanceBD = new BigDecimal(myBalance);
        BigDecimal musicBD = new BigDecimal(musicGhostMoney);
        if (myBalanceBD.compareTo(musicBD) >= 0) {
            isCanBuy = true;
        } else {
            isCanBuy = false;
        }
        // Each branch resets the title, balance, color and button label, so repeated setData calls
        // leave no earlier state behind.
        if (isCanBuy) {
            tvMyBalanceTitle.setText("我的余额：");
            tvMyBalance.setText(myBalance);
            tvMyBalance.setTextColor(getContext().getResources().getColor(R.color._6c6c6c));
            tvPositive.setText("立即购买");
        } else {
            tvMyBalanceTitle.setText("余额不足：");
            tvMyBalance.setText(myBalance);
            tvMyBalance.setTextColor(getContext().getResources().getColor(R.color._FF5C61));
            tvPositive.setText("充值");
        }

    }

    /**
     * Positive taps pick buy or recharge from isCanBuy; the cancel button hits the default branch;
     * every tap ends with dismiss.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvPositive:
                if (listener != null) {
                    if (isCanBuy) {
                        listener.onBuyClick();
                    } else {
                        listener.onReChargeClick();
                    }
                }
                break;
            case R.id.llCatalog:
                if (listener != null) {
                    listener.onMusicBookBuyClick();
                }
                break;
            default:
                break;
        }
        dismiss();
    }

    /**
     * 购买或充值回调接口
     */
    public interface MusicBuyDialogListener {
        public void onBuyClick();//购买音频

        public void onReChargeClick();//立即充值

        public void onMusicBookBuyClick();//跳转购买目录页面
    }
}
