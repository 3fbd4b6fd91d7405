/*
 * Adds version and update-notes text views, looked up in MyDialog3's window and shown only on
 * request. It also has setters for the content color and the texts.
 */
package com.elmetec.student.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elmetec.student.R;

/**
 * 版本更新dialog：MyDialog3 加上版本号和更新说明
 */
public class UpdateDialog extends MyDialog3 {
    private TextView tvContent, tvVersion, tvCharacter;

    /**
     * isShow shows the version and the update notes.
     */
    public UpdateDialog(Context context, int theme, boolean isShow) {
        super(context, theme);
        // The views are looked up after super returns, so MyDialog3's layout must already contain
        // these ids.
        tvContent = (TextView) getWindow().findViewById(R.id.tvContent);
        tvVersion = (TextView) getWindow().findViewById(R.id.tvVersion);
        tvCharacter = (TextView) getWindow().findViewById(R.id.tvCharacter);
        // When isShow is false, the two views keep the visibility set in the layout.
        if (isShow) {
            tvVersion.setVisibility(View.VISIBLE);
            tvCharacter.setVisibility(View.VISIBLE);
        }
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
}
