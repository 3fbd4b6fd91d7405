/*
 * A two-button alert dialog from base_dialog, with a caveat icon and a message. Each constructor
 * turns off cancel by outside tap but keeps back-key cancel, then builds the views. The button
 * setters share one rule: null text hides the button, an empty string shows it with the layout's
 * own text, and a null listener keeps any earlier one. No code here dismisses the dialog on a
 * button click, so the passed listener has to.
 */
package com.elmetec.student.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetec.student.R;

public class MyDialog extends Dialog {
    private ImageView ivCaveat;
    private TextView tvContent;
    private TextView tvNegative, tvPositive;

    public MyDialog(Context context) {
        super(context);
        // Outside taps cannot close it; the back key still can.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        initialize();
    }

    public MyDialog(Context context, int theme) {
        super(context, theme);
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        initialize();
    }

    /**
     * 初始化
     */
    private void initialize() {
        Window window = getWindow();
        // 将自定义窗口显示出来
        window.setContentView(R.layout.base_dialog);
        ivCaveat = (ImageView) window.findViewById(R.id.ivCaveat);
        tvContent = (TextView) window.findViewById(R.id.tvContent);
        tvNegative = (TextView) window.findViewById(R.id.tvNegative);
        tvPositive = (TextView) window.findViewById(R.id.tvPositive);
    }

    public void setResId(int resId) {
        ivCaveat.setImageResource(resId);
    }

    public void setContent(String content) {
        tvContent.setText(content);
    }


    /**
     * 点击"否"按钮事件监听器
     *
     * @param text        显示文本
     * @param onClickListener 事件监听器
     */
    public void setNegativeButton(String text, android.view.View.OnClickListener onClickListener) {
        // An empty string shows the button but keeps the text from the layout.
        if (text != null) {
            tvNegative.setVisibility(View.VISIBLE);
            if (text.length() > 0) tvNegative.setText(text);
        } else tvNegative.setVisibility(View.GONE);
        // Skipped for null, so an earlier listener stays attached.
        if (onClickListener != null) tvNegative.setOnClickListener(onClickListener);
    }


    /**
     * 点击"是"按钮事件监听器
     *
     * @param text        显示文本
     * @param onClickListener 事件监听器
     */
    public void setPositiveButton(String text, android.view.View.OnClickListener onClickListener) {
        if (text != null) {
            tvPositive.setVisibility(View.VISIBLE);
            if (text.length() > 0) tvPositive.setText(text);
        } else tvPositive.setVisibility(View.GONE);
        // Same null rules as the negative button.
        if (onClickListener != null) tvPositive.setOnClickListener(onClickListener);
    }
}
