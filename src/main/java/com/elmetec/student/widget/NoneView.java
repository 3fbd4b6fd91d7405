/*
 * A helper for an activity's empty-state block. It looks up a container, image, text and button by
 * id in the activity's current layout, and setWidget shows or hides them as one unit. It inflates
 * nothing, so the activity's content must already hold those ids when the constructor runs.
 */
package com.elmetec.student.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmetec.student.R;

/**
 * 无数据时的提示视图(图片、文字和按钮)
 */
public class NoneView {

	private LinearLayout llNone;
	private ImageView ivNone;
	private TextView tvNone;
	private TextView btnNone;
	
	/**
	 * The context is cast to Activity, so any other Context fails here with a ClassCastException.
	 */
	public NoneView(Context context){
		initialWidget((Activity) context);
	}
	
	/**
	 * 初始化控件
	 * @param activity
	 */
	private void initialWidget(Activity activity){
		llNone = (LinearLayout) activity.findViewById(R.id.llNone);
		ivNone = (ImageView) activity.findViewById(R.id.ivNone);
		tvNone = (TextView) activity.findViewById(R.id.tvNone);
		btnNone = (TextView) activity.findViewById(R.id.btnNone);
	}
	
	public LinearLayout getLlNone() {
		return llNone;
	}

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

	public void setOnClickListener(View.OnClickListener l){
		btnNone.setOnClickListener(l);
	}
	
	/**
	 * The block is shown only when resId is positive and tvString is non-null; otherwise the whole
	 * container is hidden and the other arguments are ignored. A null btnString hides just the
	 * button: setWidget(icon, "none", null) shows the image and text only.
	 */
	public void setWidget(int resId,String tvString,String btnString){
		if(resId>0&&tvString!=null){
			llNone.setVisibility(View.VISIBLE);
			ivNone.setImageResource(resId);
			tvNone.setText(tvString);
			if(btnString!=null){
				btnNone.setVisibility(View.VISIBLE);
				btnNone.setText(btnString);
			}else{
				btnNone.setVisibility(View.GONE);
			}
		}else{
			llNone.setVisibility(View.GONE);
		}
		
	}

}
