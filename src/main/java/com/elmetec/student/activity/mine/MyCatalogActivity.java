/*
 * Shows the courses the user has bought in a grid, with pull-to-refresh and a placeholder for no
 * network or no results. onResume checks the network; with a connection it hides the detail panel
 * and calls initData, which shows the loading view and starts getMyCatalog on a worker thread.
 * That thread stores the result in the shared myCatalogs field and posts REFRESH_COMPLETE or
 * REFRESH_FAIL to a main-looper handler. The handler stops the loading indicators and either fills
 * the adapter or shows the empty-music placeholder. Tapping a grid item opens
 * MyCatalogDetailActivity with the whole list and the tapped position.
 */
package com.elmetec.student.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmetec.student.R;
import com.elmetec.student.activity.base.BaseActivity;
import com.elmetec.student.adapter.mine.MyCatalogAdapter;
import com.elmetec.student.bean.MyCatalog;
import com.elmetec.student.business.UserBusiness;
import com.elmetec.student.business.businessImpl.UserBusinessImpl;
import com.elmetec.student.util.NetworkUtil;
import com.elmetec.student.widget.MyToast;
import com.elmetec.student.widget.NoneView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MyCatalogActivity extends BaseActivity implements View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener,AdapterView.OnItemClickListener{
	private ImageView ivBack;
	private TextView tvTitle;
	private SwipeRefreshLayout srRefresh;
	private GridView gVCatalogs;			// 栏目
	private UserBusiness userBusiness;
	/**
	 * Written by the worker thread in getMyCatalog and read on the main thread by refresh and
	 * onItemClick. If the fetch throws, the field keeps the list from the previous load, and the
	 * size check there decides on that earlier list.
	 */
	private ArrayList<MyCatalog> myCatalogs;
	private MyCatalogAdapter myCatalogAdapter;
	private MyToast toast;
	private NetworkUtil networkUtil;
	private LinearLayout llNone,llLoading,llMyCatalogDetail;
	private ImageView ivNone;
	private TextView tvNone,btnNone;
	private NoneView none;

	/**
	 * Values for Message.what, sent by getMyCatalog and switched on in the handler.
	 */
	private final static int REFRESH_COMPLETE = 1;
	private final static int REFRESH_FAIL = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_catalog);
		getIntentData();
		initInstance();
		initWidget();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// 0 表示当前无网络
		if (networkUtil.getType() == 0) {
			network0();
		}else {
			// The grid panel stays hidden while reloading; refresh makes it visible again only
			// when the load returns courses.
			llMyCatalogDetail.setVisibility(View.GONE);
			initData();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * 获取前一个Activity界面传来的数据
	 */
	@Override
	protected void getIntentData() {
		super.getIntentData();
	}
	
	/**
	 * 初始化相关数据
	 */
	@Override
	protected void initInstance() {
		super.initInstance();
		userBusiness = UserBusinessImpl.getInstance(this);
		myCatalogAdapter = new MyCatalogAdapter(context);
		networkUtil = new NetworkUtil(this);
	}
	
	/**
	 * 初始化控件
	 */
	@Override
	protected void initWidget() {
		super.initWidget();
		ivBack = (ImageView) findViewById(R.id.ivLeft);
		ivBack.setVisibility(View.VISIBLE);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText("我购买的曲目");
		
		gVCatalogs = (GridView) findViewById(R.id.gVCatalogs);
		gVCatalogs.setAdapter(myCatalogAdapter);
		gVCatalogs.setOnItemClickListener(this);

		srRefresh = (SwipeRefreshLayout) findViewById(R.id.srRefresh);
		srRefresh.setOnRefreshListener(this);
		
		llNone = (LinearLayout) findViewById(R.id.llNone);
		ivNone = (ImageView) findViewById(R.id.ivNone);
		tvNone = (TextView) findViewById(R.id.tvNone);
		btnNone = (TextView) findViewById(R.id.btnNone);
		none = new NoneView(context);
		none.setLlNone(llNone);
		none.setIvNone(ivNone);
		none.setTvNone(tvNone);
		none.setBtnNone(btnNone);
		none.setOnClickListener(this);
		
		llLoading = (LinearLayout) findViewById(R.id.llLoading);
		llMyCatalogDetail = (LinearLayout) findViewById(R.id.llMyCatalogDetail);
		
		toast = new MyToast(this);
	}
	
	/**
	 * 显示无网络时的界面
	 */
	private void network0() {
		srRefresh.setRefreshing(false);
		llLoading.setVisibility(View.GONE);
		llNone.setVisibility(View.VISIBLE);
		ivNone.setImageResource(R.mipmap.def_no_network);
		tvNone.setText(getResources().getString(R.string.loadFail));
		btnNone.setText(getResources().getString(R.string.tryAgain));
	}
	
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivLeft:
			this.finish();
			break;
		case R.id.btnNone:
			// With no network a retry tap only shows a toast; otherwise setWidget is called with 0
			// and nulls before the data is reloaded.
			if (networkUtil.getType() == 0) {
				toast.showToast("请检查网络");
			} else {
				none.setWidget(0, null, null);
				initData();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 获取相关数据
	 */
	@Override
	protected void initData() {
		super.initData();
		llLoading.setVisibility(View.VISIBLE);
		// The loading view was just shown, so it is hidden again, with the swipe spinner, when
		// there is no network to load from.
		if (networkUtil.getType() == 0) {
			// Puts the no-network image and texts into the placeholder.
			none.setWidget(R.mipmap.def_no_network, getResources().getString(R.string.none_wifi),
						getResources().getString(R.string.tryAgain));
			llLoading.setVisibility(View.GONE);
			srRefresh.setRefreshing(false);
		}else {
			getMyCatalog();
		}
	}

	/**
	 * 获取所购买的曲目
	 */
	private void getMyCatalog(){
		// The course request runs off the main thread, and the result reaches the UI only through
		// the handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					myCatalogs = userBusiness.getPayCourses();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Both a null and an empty list count as failure, so a user with zero purchases
				// sees the no-music placeholder rather than an empty grid.
				if (myCatalogs != null && myCatalogs.size() > 0) {
					handler.sendEmptyMessage(REFRESH_COMPLETE);
				}else {
					handler.sendEmptyMessage(REFRESH_FAIL);
				}
			}
		}).start();
	}

	/**
	 * 刷新数据
	 */
	private void refresh(){
		// The handler message can arrive after the screen is closing, so the views are left alone
		// in that case.
		if (!isFinishing()) {
			llLoading.setVisibility(View.GONE);
			llNone.setVisibility(View.GONE);
			llMyCatalogDetail.setVisibility(View.VISIBLE);
			myCatalogAdapter.addData(myCatalogs);
		}
	}
	
	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		// The swipe gesture reuses the normal load path; its spinner is stopped either in
		// initData's no-network branch or in the handler.
		initData();
	}

	/**
	 * 点击每项科目的相应事件
     */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(MyCatalogActivity.this, MyCatalogDetailActivity.class);
		Bundle bundle = new Bundle();
		// The full list goes along with the index, which putParcelableArrayList allows because
		// MyCatalog is Parcelable.
		bundle.putParcelableArrayList("catalogs",myCatalogs);
		bundle.putInt("catIndex",position);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	//==============================================================================================
	/**
	 * 使用Handler更新UI
	 */
	private Handler handler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Every message, success or failure, first clears the loading view and the swipe
			// spinner.
			llLoading.setVisibility(View.GONE);
			srRefresh.setRefreshing(false);

			switch (msg.what) {
			case REFRESH_COMPLETE:
				refresh();
				break;
			case REFRESH_FAIL:
				llNone.setVisibility(View.VISIBLE);
				ivNone.setImageResource(R.mipmap.def_no_music);
				tvNone.setText(getResources().getString(R.string.none_music));
				break;
			default:
				break;
			}
		}
	};
}
