/*
 * Hosts two task pages, unfinished and completed, in a ViewPager. Two tab labels move the pager
 * when tapped, and setView keeps them in step when the user swipes. WarnReciver takes
 * "android.intent.action.WARN_TASK" broadcasts and flags a dot on a tab the user is not viewing.
 * setHomeWarn shows those dots and rebroadcasts their combined state as
 * "android.intent.action.WARN_HOME". On every resume, identity() checks the stored token and user
 * name: with either missing it hides the tab bar and shows a login prompt that opens
 * LoginActivity. Otherwise it loads user details on a background thread and stores the avatar in
 * preferences.
 */
package com.elmetec.student.activity.task;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmetec.student.R;
import com.elmetec.student.activity.base.BaseFragment;
import com.elmetec.student.activity.login.LoginActivity;
import com.elmetec.student.bean.Province;
import com.elmetec.student.bean.User;
import com.elmetec.student.business.UserBusiness;
import com.elmetec.student.business.businessImpl.UserBusinessImpl;
import com.elmetec.student.util.BaseNoneUtil;
import com.elmetec.student.util.NetworkUtil;
import com.elmetec.student.widget.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * 任务碎片
 */
public class TaskFragment extends BaseFragment implements ViewPager.OnPageChangeListener,
		View.OnClickListener {
	private View view;
	private LinearLayout llNone;
	private ImageView ivNone;
	private TextView tvNone;
	private TextView btnNone;
	private BaseNoneUtil baseNoneUtil;
	/**
	 * Index of the highlighted tab. It starts at 0, matching the first page, so tapping the
	 * unfinished tab right after creation does nothing in setView.
	 */
	private int position;

	private VPContentAdpter contentAdpter;
	/**
	 * The order is fixed: index 0 holds the unfinished page and index 1 the completed page.
	 * setView and WarnReciver both depend on these indices.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private ViewPager vpContent;
	private TextView tvCompleted;
	private TextView tvCompleted_line;
	private TextView tvUnfinished;
	private TextView tvUnfinished_line;
	private ImageView ivWarnUnfinished;
	/**
	 * True while the unfinished tab should show its dot. setView clears it when that tab is
	 * selected.
	 */
	private boolean warnUnfinished;
	private ImageView ivWarnCompleted;
	private boolean warnCompleted;
	WarnReciver receiver;
	private UserBusiness userBusiness;
	private NetworkUtil networkUtil;
	private User user;
	private String avatar;
	private LinearLayout ll_title;
	private MyToast toast;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent and kept in a field, because initWidget looks up every child
		// view through it.
		view = inflater.inflate(R.layout.task, null);
		return view;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initData fills the page list and initInstance creates the adapter, and both must run
		// before initWidget hands that adapter to the ViewPager.
		initData();
		initInstance();
		initWidget();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
		// Runs on every resume so that logging in or out elsewhere is reflected when the fragment
		// returns.
		identity();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in initInstance.
		context.unregisterReceiver(receiver);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.Fragment#onHiddenChanged(boolean)
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	protected void delayLoad() {
	}

	@Override
	protected void init() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.elmetec.student.activity.base.BaseFragment#initData()
	 */
	@Override
	protected void initData() {
		super.initData();
		fragments.add(new UnfinishedFragment());
		fragments.add(new CompletedFragment());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.elmetec.student.activity.base.BaseFragment#initInstance()
	 */
	@Override
	protected void initInstance() {
		super.initInstance();
		receiver = new WarnReciver();
		IntentFilter filter = new IntentFilter();
		// Senders must use this exact action string for the tab dots to update.
		filter.addAction("android.intent.action.WARN_TASK");
		getActivity().registerReceiver(receiver, filter);

		// The child fragment manager is used because the pages are nested inside this fragment.
		contentAdpter = new VPContentAdpter(getChildFragmentManager());
		userBusiness = UserBusinessImpl.getInstance(context);
		networkUtil = new NetworkUtil(context);
		toast = new MyToast(context);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.elmetec.student.activity.base.BaseFragment#initWidget()
	 */
	@Override
	protected void initWidget() {
		super.initWidget();
		ll_title = (LinearLayout) view.findViewById(R.id.ll_title);
		tvUnfinished = (TextView) view.findViewById(R.id.tvUnfinished);
		tvUnfinished_line = (TextView) view.findViewById(R.id.tvUnfinished_line);
		tvUnfinished.setOnClickListener(this);
		ivWarnUnfinished = (ImageView) view.findViewById(R.id.ivWarnUnfinished);
		tvCompleted = (TextView) view.findViewById(R.id.tvCompleted);
		tvCompleted_line = (TextView) view.findViewById(R.id.tvCompleted_line);
		tvCompleted.setOnClickListener(this);
		ivWarnCompleted = (ImageView) view.findViewById(R.id.ivWarnCompleted);
		llNone = (LinearLayout) view.findViewById(R.id.llNone);
		ivNone = (ImageView) view.findViewById(R.id.ivNone);
		tvNone = (TextView) view.findViewById(R.id.tvNone);
		btnNone = (TextView) view.findViewById(R.id.btnNone);
		baseNoneUtil = new BaseNoneUtil(context);
		baseNoneUtil.setLlNone(llNone);
		baseNoneUtil.setIvNone(ivNone);
		baseNoneUtil.setTvNone(tvNone);
		baseNoneUtil.setBtnNone(btnNone);
		// The login prompt's button is routed to this fragment's onClick, which handles it as
		// R.id.btnNone.
		baseNoneUtil.setOnClickListener(this);
		vpContent = (ViewPager) view.findViewById(R.id.vpContent);
		vpContent.setAdapter(contentAdpter);
		vpContent.addOnPageChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvUnfinished:
			setView(0, true);
			break;
		case R.id.tvCompleted:
			setView(1, true);
			break;
		case R.id.btnNone:
			Log.e("login1111", "1111111111");
			// Request code 1 is the one onActivityResult checks before re-running identity().
			startActivityForResult(new Intent(context,
					LoginActivity.class), 1);
			Log.e("login2", "2222222222222");
			break;
		default:
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.Fragment#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK with request code 1 re-checks the login state; cancelled or other
		// results are ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				identity();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Passes false because a swipe has already moved the pager, so setView must not call
		// setCurrentItem again.
		setView(position, false);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	private void setView(int position, boolean isClick) {
		// Selecting the tab that is already current changes nothing and sends no broadcast.
		if (this.position != position) {
			this.position = position;
			// Both labels are reset to grey first, then the selected one is highlighted and its
			// dot flag is cleared.
			tvUnfinished.setTextColor(getResources().getColor(
					R.color._80626262));
			tvCompleted.setTextColor(getResources().getColor(R.color._80626262));
			if (position == 0) {
				tvUnfinished.setTextColor(getResources().getColor(
						R.color._86af49));
				tvUnfinished_line.setVisibility(View.VISIBLE);
				tvCompleted_line.setVisibility(View.GONE);
				warnUnfinished = false;
			} else {
				tvCompleted.setTextColor(getResources().getColor(R.color._86af49));
				tvCompleted_line.setVisibility(View.VISIBLE);
				tvUnfinished_line.setVisibility(View.GONE);
				warnCompleted = false;
			}
			// Only a tap moves the pager here, and it animates to the page.
			if (isClick)
				vpContent.setCurrentItem(this.position, true);
			setHomeWarn();
		}
	}

	/** 设置主页图标消息提醒 */
	private void setHomeWarn() {
		if (warnUnfinished) {
			ivWarnUnfinished.setVisibility(View.VISIBLE);
		} else {
			ivWarnUnfinished.setVisibility(View.GONE);
		}
		if (warnCompleted) {
			ivWarnCompleted.setVisibility(View.VISIBLE);
		} else {
			ivWarnCompleted.setVisibility(View.GONE);
		}
		// Example: with warnUnfinished true and warnCompleted false, the broadcast carries true.
		// It carries false only when both flags are false.
		boolean warn_home_task = (warnUnfinished || warnCompleted);
		Intent intent = new Intent("android.intent.action.WARN_HOME");
		intent.putExtra("warn_home_task", warn_home_task);
		getActivity().sendBroadcast(intent);
	}

	/** 获取用户信息 */
	private void getData() {
		// A network type of 0 is treated as offline: a toast is shown and no request is made.
		if (networkUtil.getType() == 0) {
			toast.showToast(getResources().getString(
					R.string.network_0));
		} else {
			// Runs off the UI thread. Any exception, including a null user from the lookup, is
			// printed and swallowed, so the stored avatar is then left unchanged.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The raw region resource is parsed into provinces, which
						// getUserInformation receives along with the stored user id.
						InputStream inputStream = context.getResources()
								.openRawResource(R.raw.region);
						ArrayList<Province> provinces = userBusiness
								.getProvinces(inputStream);
						user = userBusiness.getUserInformation(
								spu.getInt("user_id", 0), provinces);
						avatar = user.getAvatar();
						// commit() writes synchronously; here that happens on the background
						// thread.
						spu.edit().putString("avatar", avatar).commit();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	private class VPContentAdpter extends FragmentPagerAdapter {

		public VPContentAdpter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the instances built once in initData instead of creating new ones.
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

	}

	/** 任务提醒广播接收 */
	private class WarnReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The type "task" drives the unfinished dot; any other value, or a missing extra,
			// drives the completed dot. Example: with position 1 and type "task", warnUnfinished
			// becomes true; with position 0 it becomes false, because that tab is already on
			// screen.
			String type = intent.getStringExtra("type");
			if ("task".equals(type)) {
				if (position == 0) {
					warnUnfinished = false;
				} else {
					warnUnfinished = true;
				}
			} else {
				if (position == 1) {
					warnCompleted = false;
				} else {
					warnCompleted = true;
				}
			}
			setHomeWarn();
		}
	}
	private void identity() {
		// Both values default to empty, so a missing token or a missing name is treated as logged
		// out.
		String token = spu.getString("accessToken", "");
		String name = spu.getString("user_name", "");
		if (token.length() == 0 || name.length() == 0) {
			ll_title.setVisibility(View.GONE);
			baseNoneUtil.setWidget(R.mipmap.def_welcome,
					getResources().getString(R.string.none_login),
					getResources().getString(R.string.login));
		} else {
			Log.e("do", "11111111111111111");
			ll_title.setVisibility(View.VISIBLE);
			// Called with no image or text, in contrast to the logged-out branch, which passes the
			// prompt content.
			baseNoneUtil.setWidget(0, null, null);
			getData();
		}
	}

}
