/*
 * Bottom sheet offering two video sources plus a cancel row. Each row is a LinearLayout wired to
 * the same onClick. That method maps the row's id to a ChoseVideoDialogListener callback and then
 * dismisses the dialog, so the sheet closes after any choice.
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
 * 选择视频
 */
public class ChoseVideoDialog extends Dialog implements View.OnClickListener {
    private View dialogView;
    private LinearLayout lin_video;//选择视频
    private LinearLayout lin_local;
    private LinearLayout lin_cancle;//取消

    
    private ChoseVideoDialogListener listener;

    public void setListener(ChoseVideoDialogListener listener) {
        this.listener = listener;
    }

    public ChoseVideoDialog(@NonNull Context context) {
        this(context, R.style.payDialog_style);
    }

    public ChoseVideoDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        init(context);
    }

    private void init(Context context) {
        dialogView = LayoutInflater.from(context).inflate(R.layout.layout_chose_video_dialog, null);
        setContentView(dialogView);
        setCanceledOnTouchOutside(true);
        Window dialogWindow = getWindow();
        // Edits the window attributes in place: full width, height taken from the content,
        // anchored to the bottom.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;

        initView();
        // Must follow initView, since it attaches the click handler to the rows that initView
        // looks up.
        initListener();
    }

    private void initView() {
        lin_video = (LinearLayout) dialogView.findViewById(R.id.lin_video);
        lin_local = (LinearLayout) dialogView.findViewById(R.id.lin_local);
        lin_cancle = (LinearLayout) dialogView.findViewById(R.id.lin_cancle);

    }

    private void initListener() {
        lin_video.setOnClickListener(this);
        lin_local.setOnClickListener(this);
        lin_cancle.setOnClickListener(this);
    }

    /**
     * lin_video triggers onVideoChose, lin_local triggers onLocalChose, and lin_cancle only
     * dismisses; callbacks are skipped when no listener is set.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_video:
                if (listener != null) {
                    listener.onVideoChose();
                }
                break;
            case R.id.lin_local:
                if (listener != null) {
                    listener.onLocalChose();
                }
            // After onLocalChose, control runs on into this branch, which only breaks, so the
            // result is the same as for the other cases.
            default:
                break;
        }
        dismiss();
    }

    public interface ChoseVideoDialogListener {
        public void onVideoChose();
        public void onLocalChose();
    }
}
