/*
 * Asks the user for a number of points to exchange, checks it against a lower bound of 100, and
 * passes the accepted amount as an int to the ConsumePointDialogListener. Valid input and the
 * cancel button close the dialog. Rejected input keeps it open and shows a toast.
 */
package com.elmetec.student.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.elmetec.student.R;

import java.math.BigDecimal;

/**
 * 兑换积分
 */
public class ConsumePointDialog extends Dialog implements View.OnClickListener {
    private EditText etPoint;
    /**
     * Smallest amount accepted; entries below it are rejected in onClick.
     */
    private static final BigDecimal MIX_POINT = new BigDecimal(100);
    private ConsumePointDialogListener listener;
    public void setListener(ConsumePointDialogListener listener) {
        this.listener = listener;
    }

    public ConsumePointDialog(@NonNull Context context) {
        this(context, R.style.musicbuyDialog_style);
    }

    public ConsumePointDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    private void init(Context context) {
        Window window = getWindow();
        window.setContentView(R.layout.layout_cuosume_point);
        etPoint = (EditText) window.findViewById(R.id.etPoint);
        window.findViewById(R.id.tvNegative).setOnClickListener(this);
        window.findViewById(R.id.tvPositive).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvPositive:
                String point = etPoint.getText().toString().trim();
                // Example: "50" gives 100.compareTo(50) = 1, so a toast appears and the return
                // skips dismiss; "100" compares as 0 and passes.
                if (TextUtils.isEmpty(point) || MIX_POINT.compareTo(new BigDecimal(point)) > 0) {
                    Toast.makeText(getContext(), "请输入正确的积分", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (listener != null) {
                    etPoint.setText("");
                    // The field is cleared only when a listener exists; intValue drops any
                    // fraction, so "150.7" is reported as 150.
                    listener.onConsumePoint(new BigDecimal(point).intValue());
                }
                break;
            default:
                break;
        }
        dismiss();
    }

    /**
     * 兑换积分回调接口
     */
    public interface ConsumePointDialogListener {
        public void onConsumePoint(int point);
    }
}
