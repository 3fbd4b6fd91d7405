/*
 * A full-screen dialog showing an image, a content text and two optional text buttons, all taken
 * from one layout. Both constructors make it cancelable by back press and by outside touch, then
 * run initialize. The setters can therefore be called on a new instance before show.
 */
package com.elmetec.student.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetec.student.R;

public class MyDialogFull extends Dialog {

	private ImageView ivCaveat;
	private TextView tvContent, tvNegative, tvPositive;

	public MyDialogFull(Context context) {
		super(context);
		this.setCanceledOnTouchOutside(true);
		this.setCancelable(true);
		initialize();
	}

	public MyDialogFull(Context context, int theme) {
		super(context, theme);
		this.setCanceledOnTouchOutside(true);
		this.setCancelable(true);
		initialize();
	}

	/**
	 * Sets the layout on the window itself and stretches it to MATCH_PARENT in both directions.
	 * The four views are looked up from that window, so the setters below work before the dialog
	 * is shown.
	 */
	private void initialize() {
		Window window = getWindow();
		window.setContentView(R.layout.base_dialog_full);
		
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);// 设置对话框高宽
		
		ivCaveat = (ImageView) window.findViewById(R.id.ivCaveat);
		tvContent = (TextView) window.findViewById(R.id.tvContent);
		tvNegative = (TextView) window.findViewById(R.id.tvNegative);
		tvPositive = (TextView) window.findViewById(R.id.tvPositive);
	}

	public void setResId(int resId){
		ivCaveat.setImageResource(resId);
	}
	
	public void setContent(String content){
		tvContent.setText(content);
	}

	/**
	 * A null label hides the button, and an empty label shows it but keeps the layout's own text.
	 * A null listener leaves any earlier listener in place, and nothing here dismisses the dialog
	 * on a tap.
	 */
	public void setNegativeButton(String negative, android.view.View.OnClickListener clickListener) {
		if (negative != null) {
			tvNegative.setVisibility(View.VISIBLE);
			if (negative.length() > 0) {
				tvNegative.setText(negative);
			}
		} else {
			tvNegative.setVisibility(View.GONE);
		}

		if (clickListener != null) {
			tvNegative.setOnClickListener(clickListener);
		}
	}

	/**
	 * Follows the same rules as setNegativeButton: null hides the button, empty keeps the layout
	 * text, and a null listener changes nothing.
	 */
	public void setPositiveButton(String positive, android.view.View.OnClickListener clickListener) {
		if (positive != null) {
			tvPositive.setVisibility(View.VISIBLE);
			if (positive.length() > 0) {
				tvPositive.setText(positive);
			}
		} else {
			tvPositive.setVisibility(View.GONE);
		}

		if (clickListener != null) {
			tvPositive.setOnClickListener(clickListener);
		}
	}
}
