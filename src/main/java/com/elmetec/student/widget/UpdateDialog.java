package com.elmetec.student.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetec.student.R;

/**
 * 版本更新dialog
 */
public class UpdateDialog extends Dialog {
    private ImageView ivCaveat;
    private TextView tvContent, tvVersion, tvCharacter;
    private TextView tvNegative, tvPositive;
    private boolean isShow;

    /**
     * isShow shows the version and the update notes. The back key cancels this dialog, but taps
     * outside do not.
     */
    public UpdateDialog(Context context, int theme, boolean isShow) {
        super(context, theme);
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        this.isShow = isShow;
        initialize();
    }

    /**
     * 初始化
     */
    private void initialize() {
        Window window = getWindow();
        // 将自定义窗口显示出来
        window.setContentView(R.layout.update_dialog);
        ivCaveat = (ImageView) window.findViewById(R.id.ivCaveat);
        tvContent = (TextView) window.findViewById(R.id.tvContent);
        tvVersion = (TextView) window.findViewById(R.id.tvVersion);
        tvCharacter = (TextView) window.findViewById(R.id.tvCharacter);
        if (isShow) {
            tvVersion.setVisibility(View.VISIBLE);
            tvCharacter.setVisibility(View.VISIBLE);
        } else {
            tvVersion.setVisibility(View.GONE);
            tvCharacter.setVisibility(View.GONE);
        }
        tvNegative = (TextView) window.findViewById(R.id.tvNegative);
        tvPositive = (TextView) window.findViewById(R.id.tvPositive);
    }

    public void setResId(int resId) {
        ivCaveat.setImageResource(resId);
    }

    public void setContent(String content) {
        tvContent.setText(content);
    }

    public void setContentColor(int color) {
        tvContent.setTextColor(color);
    }

    public void setVersion(String version) {
        tvVersion.setText(version);
    }

    public void setCharacter(String character) {
        tvCharacter.setText(character);
    }

    /**
     * 点击"否"按钮事件监听器
     *
     * @param text            显示文本
     * @param onClickListener 事件监听器
     */
    public void setNegative(String text, android.view.View.OnClickListener onClickListener) {
        // null hides the button (a forced update). "" shows it with the layout's text.
        if (text != null) {
            tvNegative.setVisibility(View.VISIBLE);
            if (text.length() > 0) tvNegative.setText(text);
        } else tvNegative.setVisibility(View.GONE);
        if (onClickListener != null) tvNegative.setOnClickListener(onClickListener);
    }

    /**
     * 点击"是"按钮事件监听器
     *
     * @param text            显示文本
     * @param onClickListener 事件监听器
     */
    public void setPositive(String text, int background, int textcolor, android.view.View.OnClickListener onClickListener) {
        // The colour and background are applied only when the text is non-empty. null hides the
        // button.
        if (text != null) {
            tvPositive.setVisibility(View.VISIBLE);
            if (text.length() > 0) {
                tvPositive.setText(text);
                tvPositive.setTextColor(textcolor);
                tvPositive.setBackgroundResource(background);
            }
        } else tvPositive.setVisibility(View.GONE);
        if (onClickListener != null) tvPositive.setOnClickListener(onClickListener);
    }
}
