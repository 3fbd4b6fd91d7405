/*
 * Bottom sheet listing catalog entries for picking a chapter. Data and the current selection are
 * pushed into a CatalogLvAdapter through addData and setSelection. The adapter reports a tapped
 * row back through OnItemClick, which forwards the item and its position to the
 * CatalogChoseDialogListener and closes the dialog.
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
import android.widget.ListView;

import com.elmetec.student.R;
import com.elmetec.student.bean.CatalogHomeBean;
import com.elmetec.student.util.ScreenUtil;

import java.util.ArrayList;

/**
 * 选择目录
 */
public class CatalogChoseDialog extends Dialog implements CatalogLvAdapter.CatalogLvAdapterListener{
    private Context mContext;
    private View dialogView;

    private ListView catalogLv;

    private CatalogLvAdapter catalogLvAdapter;

    private CatalogChoseDialogListener listener;

    public void setListener(CatalogChoseDialogListener listener) {
        this.listener = listener;
    }

    public CatalogChoseDialog(@NonNull Context context) {
        this(context, R.style.payDialog_style);
    }

    public CatalogChoseDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        init(context);
    }

    /**
     * Runs from the constructor, so the list and adapter exist before any addData or setSelection
     * call.
     */
    private void init(Context context) {
        mContext = context;
        dialogView = LayoutInflater.from(context).inflate(R.layout.layout_catalog_chose_dialog, null);
        setContentView(dialogView);
        setCanceledOnTouchOutside(true);
        Window dialogWindow = getWindow();
        // The window's attribute object is edited in place: full width, a height of 390 dp
        // converted to pixels by ScreenUtil.dip2px, anchored to the bottom edge.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = ScreenUtil.dip2px(getContext(), 390);
        lp.gravity = Gravity.BOTTOM;

        initView();
        // Must follow initView, because it registers on the adapter that initView creates.
        initListener();
    }

    private void initView() {
        catalogLv = (ListView) dialogView.findViewById(R.id.catalogLv);
        catalogLvAdapter = new CatalogLvAdapter(getContext());
        catalogLv.setAdapter(catalogLvAdapter);
    }

    /**
     * 添加数据
     */
    public void addData(ArrayList<CatalogHomeBean> data) {
        // Hands the list to the adapter unchanged; how it combines with earlier data is up to the
        // adapter.
        catalogLvAdapter.addData(data);
    }

    /**
     * 设置选择的章节
     */
    public void setSelection(int currentPosition) {
        catalogLvAdapter.setSelection(currentPosition);
    }

    private void initListener() {
        catalogLvAdapter.setOnItemClickListener(this);
    }

    /**
     * Called by the adapter on a row tap; the dialog closes even when no listener is set, and the
     * position is passed on exactly as the adapter gave it.
     */
    @Override
    public void OnItemClick(CatalogHomeBean item, int position) {
        if (listener != null) {
            listener.onItemChose(item, position);
        }
        dismiss();
    }

    public interface CatalogChoseDialogListener {
        public void onItemChose(CatalogHomeBean item, int position);
    }

}
