/*
 * A bottom popup list of strings that reports the tapped position. Each call to show builds a new
 * window, list and PopupAdapter from the current items. It shows the caller's cover view while the
 * window is open and hides it again on dismissal. A tap dismisses the window before the listener
 * receives the position.
 */
package com.elmetec.student.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elmetec.student.R;
import com.elmetec.student.adapter.PopupAdapter;

public class PopupWindowLV implements AdapterView.OnItemClickListener {

	private Context context;

	private PopupWindow popupWindow;
	private OnPopupWindowLVListener onPopupWindowLVListener;

	public interface OnPopupWindowLVListener {
		public void onItemClick(int position);
	}

	/**
	 * Read only when show runs, so an array set while the window is open appears on the next show.
	 */
	private String[] items;

	/**
	 * 在窗口中的显示位置(默认显示在底部)
	 */
	private int gravity = Gravity.BOTTOM;
	private int OffsetX;// 相对于指定位置横坐标的偏移量
	private int OffsetY;// 相对于指定位置纵坐标的偏移量


	public PopupWindowLV(Context context) {
		this.context = context;
	}


	public void setOnPopupWindowLVListener(OnPopupWindowLVListener onPopupWindowLVListener) {
		this.onPopupWindowLVListener = onPopupWindowLVListener;
	}


	public void setItems(String[] items) {
		this.items = items;
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	public void setOffsetX(int offsetX) {
		OffsetX = offsetX;
	}


	public void setOffsetY(int offsetY) {
		OffsetY = offsetY;
	}


	public void show(View parent,final ImageView ivCover) {

		// 初始化popupWindow中的控件
		View contentView = LayoutInflater.from(context).inflate(R.layout.popupwindow, null);
		PopupAdapter popupAdapter = new PopupAdapter(context, items);
		ListView lvItems = (ListView) contentView.findViewById(R.id.lvItems);
		lvItems.setAdapter(popupAdapter);
		lvItems.setOnItemClickListener(this);

		// The window is focusable so the list gets touch and back-key events. The transparent
		// background lets an outside touch dismiss it.
		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00ffffff));
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				ivCover.setVisibility(View.GONE);
				// Cleared on each dismissal; the next show makes a new window.
				popupWindow = null;
			}
		});

		// 显示popupWindow
		popupWindow.showAtLocation(parent, gravity, OffsetX, OffsetY);
		
		// 背景变暗
		ivCover.setVisibility(View.VISIBLE);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only taps from the list with id lvItems are handled. The listener must already be set,
		// since it is called without a check.
		switch (parent.getId()) {
		case R.id.lvItems:
			popupWindow.dismiss();
			onPopupWindowLVListener.onItemClick(position);
			break;
		}
	}
}
