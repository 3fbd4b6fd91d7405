/*
 * Shown when a task is finished. It reads a share title and URL from the intent. Tapping tvShare
 * builds a web share through ShareUtil, with a description that uses the stored user name. Leaving
 * through tvBack or the back key returns RESULT_OK.
 */
package com.elmetec.student.activity.task;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.elmetec.student.R;
import com.elmetec.student.activity.base.BaseActivity;
import com.elmetec.student.util.ShareUtil;
import com.umeng.socialize.media.UMImage;

/**
 * 任务完成界面
 */
public class TaskSuccessActivity extends BaseActivity implements
		View.OnClickListener {
	private ShareUtil shareUtil;
	private String share_title = "";
	private String share_url = "";

	/**
	 * 活动创建
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_success);
		getIntentData();
		initInstance();
		initWidget();
	}

	/**
	 * 获取界面传值
	 */
	@Override
	protected void getIntentData() {
		super.getIntentData();
		// Both values come from the intent and become null if the extra is absent, replacing the
		// empty defaults.
		share_title = getIntent().getStringExtra("share_title");
		share_url = getIntent().getStringExtra("share_url");
	}

	/** 初始化实例变量 */
	@Override
	protected void initInstance() {
		super.initInstance();
		shareUtil = new ShareUtil(this);
	}

	/** 初始化视图 */
	@Override
	protected void initWidget() {
		super.initWidget();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvShare:
			shareUtil.setTitle(share_title);
			// The stored user name is put in front of fixed text; if no name is stored, the
			// description starts with that text alone.
			shareUtil.setDescription(spu.getString("user_name", "")
					+ "的钢琴演奏，大家快来围观啊!");
			shareUtil.setWeb(share_url);
			shareUtil.setThumb(new UMImage(this, R.mipmap.share_s));
			shareUtil.share();
			break;
		case R.id.tvBack:
			// The back view and the back key both report RESULT_OK, so the caller cannot tell the
			// two exits apart.
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			setResult(RESULT_OK);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
