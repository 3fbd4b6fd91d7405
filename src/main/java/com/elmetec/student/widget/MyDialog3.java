/*
 * A two-button dialog from base_dialog3 with a caveat icon, a message, and a positive button whose
 * background and text color can change. The only constructor needs a theme; it disables cancel by
 * outside tap but leaves back-key cancel on, then builds the views. Null button text hides that
 * button, an empty string keeps the layout's text, and a null listener keeps the previous one.
 * Clicks do not dismiss the dialog unless the given listener does.
 */
package com.elmetec.student.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetec.student.R;

/**
 * 弹出dialog
 */
public class MyDialog3 extends Dialog {
    private ImageView ivCaveat;
    private TextView tvContent;
    private TextView tvNegative, tvPositive;

    public MyDialog3(Context context, int theme) {
        super(context, theme);
        setCanceledOnTouchOutside(false);
        // The back key can still close the dialog.
        setCancelable(true);
        initialize();
    }

    /**
     * 初始化
     */
    private void initialize() {
        Window window = getWindow();
        // 将自定义窗口显示出来
        window.setContentView(R.layout.base_dialog3);
        ivCaveat = (ImageView) window.findViewById(R.id.ivCaveat);
        tvContent = (TextView) window.findViewById(R.id.tvContent);
        tvNegative = (TextView) window.findViewById(R.id.tvNegative);
        tvPositive = (TextView) window.findViewById(R.id.tvPositive);
    }

    public void setResId(int resId) {
        // Replaces the icon from the layout with the given drawable resource.
        ivCaveat.setImageResource(resId);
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
            // An empty string keeps the layout's default label.
            if (text.length() > 0) tvNegative.setText(text);
        } else tvNegative.setVisibility(View.GONE);
        // Listeners are only ever replaced here, never cleared.
        if (onClickListener != null) tvNegative.setOnClickListener(onClickListener);
    }


    /**
     * 点击"是"按钮事件监听器
     *
     * @param text            显示文本
     * @param onClickListener 事件监听器
     */
    public void setPositive(String text, int background, int textcolor, android.view.View.OnClickListener onClickListener) {
        if (text != null) {
            tvPositive.setVisibility(View.VISIBLE);
            // Style changes need non-empty text; an empty string keeps the default look and label.
            if (text.length() > 0) {
                tvPositive.setText(text);
                tvPositive.setTextColor(textcolor);
                tvPositive.setBackgroundResource(background);
            }
        } else tvPositive.setVisibility(View.GONE);
        // Same null-listener rule as the negative button.
        if (onClickListener != null) tvPositive.setOnClickListener(onClickListener);
    }
}
