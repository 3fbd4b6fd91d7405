/*
 * A two-button dialog from base_dialog2 with a message and an extra label whose visibility is
 * fixed at construction. The positive button can also take a background resource and a text color.
 * Outside taps do not cancel it, but the back key does. For both buttons, null text hides the
 * button, an empty string keeps the layout's text, and a null listener keeps the previous one.
 * Nothing here dismisses the dialog after a click, so listeners must.
 */
package com.elmetec.student.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elmetec.student.R;

/**
 * 弹出dialog
 * 确认按钮带背景图片
 */

public class MyDialog2 extends Dialog {
    private TextView tvContent;
    private TextView tvNegative, tvPositive, tv_l;
    private boolean isShow;

    public MyDialog2(Context context, int theme, boolean isShow) {
        super(context, theme);
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        // Assigned before initialize, which reads it to show or hide tv_l.
        this.isShow = isShow;
        initialize();
    }

    /**
     * 初始化
     */
    private void initialize() {
        Window window = getWindow();
        // 将自定义窗口显示出来
        window.setContentView(R.layout.base_dialog2);
        tv_l = (TextView) window.findViewById(R.id.tv_l);
        // Visibility is decided once; nothing later changes it.
        if (isShow) {
            tv_l.setVisibility(View.VISIBLE);
        } else {
            tv_l.setVisibility(View.GONE);
        }
        tvContent = (TextView) window.findViewById(R.id.tvContent);
        tvNegative = (TextView) window.findViewById(R.id.tvNegative);
        tvPositive = (TextView) window.findViewById(R.id.tvPositive);
    }


    public void setContent(String content) {
        tvContent.setText(content);
    }


    /**
     * 点击"否"按钮事件监听器
     *
     * @param text            显示文本
     * @param onClickListener 事件监听器
     */
    public void setNegative(String text, android.view.View.OnClickListener onClickListener) {
        if (text != null) {
            tvNegative.setVisibility(View.VISIBLE);
            if (text.length() > 0) tvNegative.setText(text);
        } else tvNegative.setVisibility(View.GONE);
        // A null listener leaves any earlier one attached.
        if (onClickListener != null) tvNegative.setOnClickListener(onClickListener);
    }


    /**
     * 点击"是"按钮事件监听器
     *
     * @param text            显示文本
     * @param onClickListener 事件监听器
     */
    public void setPositive(String text, int background, int textcolor, android.view.View.OnClickListener onClickListener) {
        // textcolor is a color value passed to setTextColor; background is a drawable resource id.
        if (text != null) {
            tvPositive.setVisibility(View.VISIBLE);
            // Color and background apply only with non-empty text, so an empty string keeps the
            // layout's style as well as its text.
            if (text.length() > 0) {
                tvPositive.setText(text);
                tvPositive.setTextColor(textcolor);
                tvPositive.setBackgroundResource(background);
            }
        } else tvPositive.setVisibility(View.GONE);
        if (onClickListener != null) tvPositive.setOnClickListener(onClickListener);
    }
}
