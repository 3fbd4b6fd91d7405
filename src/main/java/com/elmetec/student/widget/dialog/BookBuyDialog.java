/*
 * Shows a purchase prompt for a course book, filling its cover, counts, price and the user's
 * balance, then turning the single positive button into either a buy or a recharge action. The
 * constructor loads the layout and binds the views once. setData must run before the dialog is
 * shown, because it both fills the views and sets the isCanBuy flag that onClick reads. Every
 * button click dismisses the dialog, and the positive one first reports the chosen action to the
 * registered BookBuyDialogListener.
 */
package com.elmetec.student.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elmetec.student.R;

import java.math.BigDecimal;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * 购买课程任务
 */
public class BookBuyDialog extends Dialog implements View.OnClickListener {

    private ImageView ivCatalog;//课程图片
    private TextView tvBookName;//课程名称
    private TextView tvMusicBuy;//已购买任务数量
    private TextView tvMusicTotal;//总共任务
    private TextView tvBookMoney;//购买需要金额

    private TextView tvMyBalanceTitle;
    private TextView tvMyBalance;//我的金额
    private TextView tvPositive;//购买或充值

    /**
     * Decided only in setData; until that runs it stays false, so the positive button would report
     * a recharge.
     */
    private boolean isCanBuy = false;//是否能够支付,充足

    /**
     * Optional; when null, clicks still dismiss the dialog but report nothing.
     */
    private BookBuyDialogListener listener;

    public void setListener(BookBuyDialogListener listener) {
        this.listener = listener;
    }

    public BookBuyDialog(@NonNull Context context) {
        // Same style as MusicBuyDialog and ConsumePointDialog use.
        this(context, R.style.musicbuyDialog_style);
    }

    public BookBuyDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        init(context);
    }

    private void init(Context context) {
        Window window = getWindow();
        // The layout is set straight on the window, so the views below are looked up through the
        // window instead of a kept root view.
        window.setContentView(R.layout.layout_book_buy_dialog);

        ivCatalog = (ImageView) window.findViewById(R.id.ivCatalog);
        tvBookName = (TextView) window.findViewById(R.id.tvBookName);
        tvMusicBuy = (TextView) window.findViewById(R.id.tvMusicBuy);
        tvMusicTotal = (TextView) window.findViewById(R.id.tvMusicTotal);
        tvBookMoney = (TextView) window.findViewById(R.id.tvBookMoney);
        tvMyBalanceTitle = (TextView) window.findViewById(R.id.tvMyBalanceTitle);
        tvMyBalance = (TextView) window.findViewById(R.id.tvMyBalance);
        tvPositive = (TextView) window.findViewById(R.id.tvPositive);
        tvPositive.setOnClickListener(this);
        // The cancel button has no case of its own in onClick; it reaches the default branch and
        // just dismisses.
        window.findViewById(R.id.tvNegative).setOnClickListener(this);
    }

    /**
     * @param cover             课程封面
     * @param bookName          课程名称
     * @param hasBuyCourseCount 已购买数量
     * @param totalCouseCount   收费的课程总数量
     * @param totalGhostMoney   收费课程总价
     * @param myBalance         我的余额
     */
    public void setData(String cover,String bookName, String hasBuyCourseCount, String totalCouseCount, String totalGhostMoney, String myBalance) {

        // An empty cover shows the placeholder, not an earlier book's cover.
        if (!TextUtils.isEmpty(cover)){
            RequestOptions options =new RequestOptions();
            // Placeholder and error image are the same default cover, so a slow or failed load
            // looks like a book without a cover.
            options.dontAnimate().placeholder(R.mipmap.cover).error(R.mipmap.cover);
            // Rounds all four corners with radius 20 and margin 5.
            options.transform(new RoundedCornersTransformation(20,5, RoundedCornersTransformation.CornerType.ALL));
            Glide.with(getContext()).load(cover).apply(options).into(ivCatalog);
        } else {
            // Clearing cancels any load still pending for this view, so it can't later overwrite
            // the default image set next.
            Glide.with(getContext()).clear(ivCatalog);
            ivCatalog.setImageResource(R.mipmap.cover);
        }
        if (TextUtils.isEmpty(bookName)) {
            bookName = "";
        }
        tvBookName.setText(bookName);

        // Missing counts and amounts fall back to "0" so the labels never show an empty number and
        // the BigDecimal parsing below always has a value.
        if (TextUtils.isEmpty(hasBuyCourseCount)) {
            hasBuyCourseCount = "0";
        }
        tvMusicBuy.setText("已购数量: " + hasBuyCourseCount);//已购数量
        if (TextUtils.isEmpty(totalCouseCount)) {
            totalCouseCount = "0";
        }
        tvMusicTotal.setText("收费数量: " + totalCouseCount);//收费数量

        if (TextUtils.isEmpty(totalGhostMoney)) {
            totalGhostMoney = "0";
        }
        tvBookMoney.setText(totalGhostMoney);

        if (TextUtils.isEmpty(myBalance)) {
            myBalance = "0";
        }
        // Both strings are parsed as BigDecimal so that the comparison is exact and ignores scale:
        // a balance "10" against a price "10.00" compares as 0, so the book counts as affordable.
        BigDecimal myBalanceBD = new BigDecimal(myBalance);
        BigDecimal totalGhostMoneyBD = new BigDecimal(totalGhostMoney);
        // An equal balance and price is enough to buy; only a balance strictly below the price
        // switches to the recharge state.
        if (myBalanceBD.compareTo(totalGhostMoneyBD) >= 0) {
            isCanBuy = true;
        } else {
            isCanBuy = false;
        }
        // Both branches set the title, balance text, color and button label, so calling setData
        // again fully replaces the previous state.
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
     * Dispatches by view id; whatever was clicked, the dialog is dismissed after any listener
     * call.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvPositive:
                if (listener != null) {
                    // Reads the flag from the last setData, so the action matches the label the
                    // user saw on the button.
                    if (isCanBuy) {
                        listener.onBuyBookClick();
                    } else {
                        listener.onReChargeClick();
                    }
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
    public interface BookBuyDialogListener {
        public void onBuyBookClick();

        public void onReChargeClick();
    }
}
