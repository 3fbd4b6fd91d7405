/*
 * A bottom popup for entering one block of text, with an icon, a title, a live character count and
 * a confirm button. Callers set the fields through the setters and then call show, which inflates
 * a fresh view each time and reads the fields at that moment. Typing updates content through
 * afterTextChanged. Any click dismisses the window, which hides the caller's cover view and
 * reports onDismiss; the confirm button then passes content to onDefinite. The listener must be
 * set before show, because both callbacks call it without a check.
 */
package com.elmetec.student.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elmetec.student.R;

public class PopupWindowET implements TextWatcher, View.OnClickListener {

	private Activity activity;
	
	// 控件
	private ImageView ivIcon;
	private TextView tvTitle,tvCurrent,tvMax,tvDefinite;
	private EditText etContent;
	private LinearLayout llClose,llLimit;
	
	private PopupWindow popupWindow;
	private OnPopupWindowETListener onPopupWindowETListener;

	public interface OnPopupWindowETListener {
		public void onDefinite(String content);
		public void onDismiss();
	}

	
	private int icon;
	private String title = "";
	private String hint="";
	private String content = "";
	/**
	 * Zero hides the count block in show; any other value is shown as the denominator after the
	 * live count.
	 */
	private int maxLength;

	/**
	 * 在窗口中的显示位置(默认显示在底部)
	 */
	private int gravity = Gravity.BOTTOM;
	private int OffsetX;// 相对于指定位置横坐标的偏移量
	private int OffsetY;// 相对于指定位置纵坐标的偏移量


	public PopupWindowET(Activity activity) {
		this.activity = activity;
	}


	public void setOnPopupWindowETListener(OnPopupWindowETListener onPopupWindowETListener) {
		this.onPopupWindowETListener = onPopupWindowETListener;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}


	public void setTitle(String title) {
		this.title = title;
	}


	public void setHint(String hint) {
		this.hint = hint;
	}

	
	public void setContent(String content) {
		this.content = content;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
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


	public void show(View parent, final ImageView ivCover) {
		View view = LayoutInflater.from(activity).inflate(R.layout.popupwindow_et, null);
		
		ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
		ivIcon.setImageResource(icon);
		tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvTitle.setText(title);
		llClose = (LinearLayout) view.findViewById(R.id.llClose);
		llClose.setOnClickListener(this);
		llLimit = (LinearLayout) view.findViewById(R.id.llLimit);
		tvCurrent = (TextView) view.findViewById(R.id.tvCurrent);
		tvMax = (TextView) view.findViewById(R.id.tvMax);
		// INVISIBLE rather than GONE keeps the count block's space in the layout.
		if(maxLength==0){
			llLimit.setVisibility(View.INVISIBLE);
		}else{
			llLimit.setVisibility(View.VISIBLE);
			tvMax.setText("/"+maxLength);
		}
		tvDefinite = (TextView) view.findViewById(R.id.tvDefinite);
		tvDefinite.setOnClickListener(this);
		
		
		etContent = (EditText) view.findViewById(R.id.etContent);
		// The watcher is added before the initial text is set, so that text passes through
		// afterTextChanged and the count and confirm state start in step with it.
		etContent.addTextChangedListener(this);
		etContent.setHint(hint);
		if(content!=null){
			etContent.setText(content);
		}


		// The last argument makes the window focusable so the EditText can take input. The fully
		// transparent background lets an outside touch dismiss the window.
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00ffffff));
		
		// 设置键盘
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE|
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		// Runs on every dismissal, whether by outside touch, back press or onClick. Clearing
		// popupWindow makes a later onClick skip a second dismiss.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				onPopupWindowETListener.onDismiss();
				ivCover.setVisibility(View.GONE);
				popupWindow = null;
			}
		});

		// 显示popupWindow
		popupWindow.showAtLocation(parent, gravity, OffsetX, OffsetY);

		// 背景变暗
		ivCover.setVisibility(View.VISIBLE);

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public void afterTextChanged(Editable s) {
		content = etContent.getText().toString();
		// Spaces and newlines are not counted, so "a b\n" counts 2. A text of only blanks counts 0
		// and disables confirm, while content still keeps the blanks.
		String cs = content.replace(" ", "").replace("\n", "");
		int cl = cs.length();
		tvCurrent.setText(String.valueOf(cl));
		if(cl==0){
			tvDefinite.setClickable(false);
			tvDefinite.setBackgroundResource(R.drawable._cad1be_filling_0r);
		}else{
			tvDefinite.setClickable(true);
			tvDefinite.setBackgroundResource(R.drawable._86af49_filling_0r_click);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Dismissing first runs the dismiss listener, so the caller gets onDismiss before
		// onDefinite. llClose has no case below, so a tap on it only closes the window.
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		switch (v.getId()) {
		case R.id.tvDefinite:
			onPopupWindowETListener.onDefinite(content);
			break;
		}
	}
	
}
