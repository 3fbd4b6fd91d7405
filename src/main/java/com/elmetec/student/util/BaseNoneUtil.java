/*
 * Controls a panel in an activity's layout made of a container, an icon, a text and a button. The
 * constructor looks up these views by fixed IDs, and setWidget shows or hides them. The context
 * passed in must be an Activity, or the cast throws ClassCastException.
 */
package com.elmetec.student.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmetec.student.R;

public class BaseNoneUtil {
    private LinearLayout llNone;
    private TextView tvNone;
    private ImageView ivNone;
    private TextView btnNone;

    public BaseNoneUtil(Context context) {
        initialWidget((Activity) context);
    }

    /**
     * 加载控件
     */
    private void initialWidget(Activity activity) {
        // Views missing from the activity's current layout come back null, so setContentView must
        // have run before this class is built.
        llNone = (LinearLayout) activity.findViewById(R.id.llNone);
        ivNone = (ImageView) activity.findViewById(R.id.ivNone);
        tvNone = (TextView) activity.findViewById(R.id.tvNone);
        btnNone = (TextView) activity.findViewById(R.id.btnNone);
    }

    public LinearLayout getLlNone() {
        return llNone;
    }

    /**
     * The setters replace the looked-up views, so later setWidget and setOnClickListener calls act
     * on the replacements.
     */
    public void setLlNone(LinearLayout llNone) {
        this.llNone = llNone;
    }

    public ImageView getIvNone() {
        return ivNone;
    }

    public void setIvNone(ImageView ivNone) {
        this.ivNone = ivNone;
    }

    public TextView getTvNone() {
        return tvNone;
    }

    public void setTvNone(TextView tvNone) {
        this.tvNone = tvNone;
    }

    public TextView getBtnNone() {
        return btnNone;
    }

    public void setBtnNone(TextView btnNone) {
        this.btnNone = btnNone;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        // A null button, from a layout without that ID, is skipped instead of failing.
        if (btnNone != null) {
            btnNone.setOnClickListener(listener);
        }
    }

    /**
     * 参数说明：
     * 当iconId<=0或text为null时，整个页面都隐藏；
     * 按钮文字为空时隐藏按钮
     *
     * @param iconId 图片ID
     * @param text   文字
     * @param buttonText 按钮文字
     */
    public void setWidget(int iconId, String text, String buttonText) {
        // Example: setWidget(icon, "No data", null) shows the panel and text and hides the button,
        // since TextUtils.isEmpty treats null as empty, while an iconId of 0 hides the whole panel
        // whatever the text.
        if (iconId > 0 && text != null) {
            llNone.setVisibility(View.VISIBLE);
            ivNone.setImageResource(iconId);
            tvNone.setText(text);
            if (!TextUtils.isEmpty(buttonText)) {
                btnNone.setVisibility(View.VISIBLE);
                btnNone.setText(buttonText);
            } else {
                btnNone.setVisibility(View.GONE);
            }
        } else {
            llNone.setVisibility(View.GONE);
        }
    }
}
