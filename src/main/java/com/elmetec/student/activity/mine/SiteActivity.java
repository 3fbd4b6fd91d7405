/*
 * Settings screen that shows the app cache size and lets the user clear it, toggles a stored
 * "play_notwifi" preference, shows the installed version name, and signs the user out.
 * initInstance measures the cache before initWidget reads the resulting size and unit to fill the
 * views, so onCreate must call them in that order. Click handling, the switch redraw and sign-out
 * all read or write the shared preferences held in spu. Sign-out runs only through the
 * confirmation dialog, which clears stored login fields, stops push, broadcasts a task refresh and
 * closes the screen.
 */
package com.elmetec.student.activity.mine;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.elmetec.student.R;
import com.elmetec.student.activity.base.BaseActivity;
import com.elmetec.student.util.FileUtil;
import com.elmetec.student.widget.MyDialog;
import com.elmetec.student.widget.MyDialog2;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.DecimalFormat;

public class SiteActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Divisor for each unit step of the cache size, so a step turns the measured amount into the
	 * next larger unit.
	 */
	private static final double MAX = 1024.0;
	private ImageView ivBack, tvClean, ivSwitch;
	private TextView tvTitle, tvCache, tvVersion, tvSignOut;
	private RelativeLayout rlSwitch;
	private FileUtil fileUtil;
	private File cacheFile;
	/**
	 * Counts how many times cacheSize was divided by MAX, capped at 2; it also picks the unit
	 * suffix in initWidget.
	 */
	private int type;// 0:无缓存，1:KB,2:M
	/**
	 * Measured cache size, scaled down by MAX once per increment of type.
	 */
	private double cacheSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_setting);

		initInstance();
		initWidget();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		MobclickAgent.onPause(this);
	}

	@Override
	protected void initInstance() {
		super.initInstance();

		// 获取缓存文件
		fileUtil = new FileUtil();
		// Wraps the disk cache directory in a new File; the same object is later passed to
		// deleteFileSafely when the user clears the cache.
		cacheFile = new File(FileUtil.getDiskCacheDir(this, "").getAbsolutePath());
		cacheSize = fileUtil.getFileSize(cacheFile);
		// Example: 3,145,728 becomes 3072 with type 1, then 3.0 with type 2, shown as "(3.0M)". A
		// size of 1024 or less never enters the loop and leaves type at 0.
		while (cacheSize > MAX && type < 2) {
			cacheSize = cacheSize / MAX;
			type++;
		}
		
	}

	@Override
	protected void initWidget() {
		super.initWidget();
		
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(getResources().getString(R.string.setting));
		ivBack = (ImageView) findViewById(R.id.ivLeft);
		ivBack.setVisibility(View.VISIBLE);

		tvCache = (TextView) findViewById(R.id.tvCache);
		// When type is 0 the label keeps its layout text, so a small or empty cache shows no
		// number.
		if (type > 0) {
			DecimalFormat df = new DecimalFormat("0.0");
			String size = df.format(cacheSize);
			String s = type == 1 ? "KB" : "M";
			tvCache.setText("(" + size + s + ")");
		}
		tvClean = (ImageView) findViewById(R.id.tvClean);
		// The clean button is made clickable only when there is a measured cache to clear; onClick
		// turns it off again after clearing.
		if (type > 0) {
			tvClean.setClickable(true);
		}
		rlSwitch = (RelativeLayout) findViewById(R.id.rlSwitch);
		ivSwitch = (ImageView) findViewById(R.id.ivSwitch);
		showSwitch();
		tvVersion = (TextView) findViewById(R.id.tvVersion);

		String version = null;
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} finally {
			// Runs in finally so the label is set whether or not the lookup threw; a failed lookup
			// leaves version null and the label unchanged.
			if (version != null && version.length() > 0) {
				tvVersion.setText(version);
			}
		}

		tvSignOut = (TextView) findViewById(R.id.tvSignOut);
		String token = spu.getString("accessToken", "");
		String name = spu.getString("user_name", "");
		// Sign-out is offered only when both a token and a user name are stored; either one being
		// empty hides it.
		if (token.length() == 0 || name.length() == 0) {
			tvSignOut.setVisibility(View.GONE);
		} else {
			tvSignOut.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivLeft:
			finish();
			break;
		case R.id.tvClean:
			// The label is reset to "(0KB)" directly instead of measuring the directory again.
			fileUtil.deleteFileSafely(cacheFile);
			tvCache.setText("(0KB)");
			tvClean.setClickable(false);
			Toast.makeText(this, "已清空", Toast.LENGTH_SHORT).show();
			break;
		case R.id.rlSwitch:
			// Flips the stored flag, with a missing value read as false, then redraws the switch
			// from the new value.
			boolean notWifi = spu.getBoolean("play_notwifi", false) ? false : true;
			spu.edit().putBoolean("play_notwifi", notWifi).commit();
			showSwitch();
			break;
		case R.id.tvSignOut:

			dialog2(getResources().getString(R.string.dialog_exit), true);
			break;
		default:
			break;
		}
	}

	private void showSwitch() {
		RelativeLayout.LayoutParams ivParam = (RelativeLayout.LayoutParams) ivSwitch.getLayoutParams();
		// Both alignment rules are removed first so the rule from the previous state does not stay
		// on the thumb next to the new one.
		ivParam.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
		ivParam.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		if (spu.getBoolean("play_notwifi", false)) {
			rlSwitch.setBackgroundResource(R.drawable._b8e986_filling_100r);
			ivParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		} else {
			rlSwitch.setBackgroundResource(R.drawable._cad1be_filling_100r);
			ivParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		}
		ivSwitch.setLayoutParams(ivParam);
	}

	private void dialog() {
		final MyDialog dialog = new MyDialog(this, R.style.MyDialog);
		dialog.setContent(getResources().getString(R.string.dialog_exit));
		dialog.setNegativeButton(getResources().getString(R.string.none), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setPositiveButton(getResources().getString(R.string.exit), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				signOut();
			}
		});
		dialog.show();
	}

	/**
	 * Confirmation dialog used by the sign-out button; hasNegative is passed to MyDialog2 along
	 * with a cancel handler that only dismisses.
	 */
	private void dialog2(String content, boolean hasNegative) {
		final MyDialog2 dialog = new MyDialog2(this, R.style.MyDialog, hasNegative);
		dialog.setContent(content);
		dialog.setNegative(getResources().getString(R.string.cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setPositive(getResources().getString(R.string.exit), R.drawable._ffffff_filling_24r,
				getResources().getColor(R.color._ff0000), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();

						signOut();
					}
				});
		dialog.show();
	}

	/**
	 * Stops push only if it is still running, then overwrites each stored login field with a blank
	 * or default value, committing each edit separately.
	 */
	private void signOut() {
		if (!JPushInterface.isPushStopped(this))
			JPushInterface.stopPush(this);

		spu.edit().putInt("user_id", 0).commit();
		spu.edit().putString("user_name", "").commit();
		spu.edit().putString("user_alias", "").commit();
		spu.edit().putInt("user_hasTeacher", 1).commit();
		spu.edit().putString("share", "").commit();
		spu.edit().putString("accessToken", "").commit();

		// 清空任务
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("refresh_task_flag"));

		// Finishing after the broadcast returns the user to the previous screen with the login
		// data already cleared.
		finish();
	}
}
