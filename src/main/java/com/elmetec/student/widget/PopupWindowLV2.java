/*
 * A bottom popup list of strings that reports the tapped position. show hands the current list to
 * the adapter and refreshes it, so setItems may be called at any time before show. show passes 0.7
 * to ScreenUtil.darkenBackground, and the dismiss listener passes 1, so every way of closing the
 * window, tap, outside touch or back press, resets the background.
 */
package com.elmetec.student.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elmetec.student.R;
import com.elmetec.student.adapter.popupwindow.ItemAdapter;
import com.elmetec.student.util.ScreenUtil;

import java.util.ArrayList;

/**
 * The window, list and adapter are built once in the constructor and reused by every show. The
 * background is dimmed through ScreenUtil instead of a cover view.
 */
public class PopupWindowLV2 implements AdapterView.OnItemClickListener {

    private Context context;
    private ScreenUtil screenUtil;

    private ItemAdapter itemAdapter;
    private PopupWindow popupWindow;
    private OnPopupWindowLVListener onPopupWindowLVListener;
    // 控件
    private ListView lvItem;

    /**
     * Starts as an empty list so the adapter built in inital has data before any setItems call.
     */
    private ArrayList<String> items = new ArrayList<>();

    public interface OnPopupWindowLVListener {
        public void onItemClick(int position);
    }


    public PopupWindowLV2(Context context) {
        this.context = context;
        screenUtil = new ScreenUtil(this.context);
        inital();
    }

    private void inital() {
        View view = LayoutInflater.from(context).inflate(R.layout.popupwindow, null);

        popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00ffffff));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Passing 1 here undoes the 0.7 passed by show.
                screenUtil.darkenBackground(1f);
            }
        });

        lvItem = (ListView) view.findViewById(R.id.lvItems);
        lvItem.setOnItemClickListener(this);
        itemAdapter = new ItemAdapter(context, items);
        lvItem.setAdapter(itemAdapter);
    }

    /**
     * Only replaces the reference. The adapter sees the new list when show next runs, not while
     * the window is open.
     */
    public void setItems(ArrayList<String> items) {
        this.items = items;
    }

    public void setOnPopupWindowLVListener(OnPopupWindowLVListener onPopupWindowLVListener) {
        this.onPopupWindowLVListener = onPopupWindowLVListener;
    }

    public void show(View parent) {
        screenUtil.darkenBackground(0.7f);

        itemAdapter.setItems(items);
        itemAdapter.notifyDataSetChanged();

        // The position is fixed at the bottom with no offset; this class has no gravity or offset
        // setters.
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The window is dismissed before the callback. A missing listener is skipped, so a tap
        // with no listener set only closes the window.
        switch (parent.getId()) {
            case R.id.lvItems:
                popupWindow.dismiss();
                if (onPopupWindowLVListener != null) {
                    onPopupWindowLVListener.onItemClick(position);
                }
                break;
        }
    }

}
