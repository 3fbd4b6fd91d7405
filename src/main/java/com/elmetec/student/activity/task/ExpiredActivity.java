/*
 * Shows a paged list of the user's tasks fetched through TaskBusiness, with pull-to-refresh,
 * load-more paging, a detail screen on tap and a confirmed delete on long press. Each page is
 * fetched in a background DataTask and merged into the shared tasks list that backs
 * ExpiredAdapter. The page field is shared by every path: refresh resets it to 1, load-more
 * increments it before the request, and getTask or onPostExecute roll it back when the device is
 * offline or a later page comes back empty. Deletion runs on a plain worker thread and applies its
 * result on the UI thread.
 */
package com.elmetec.student.activity.task;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetec.student.R;
import com.elmetec.student.activity.base.BaseActivity;
import com.elmetec.student.adapter.task.ExpiredAdapter;
import com.elmetec.student.bean.Task0;
import com.elmetec.student.business.TaskBusiness;
import com.elmetec.student.business.businessImpl.TaskBusinessImpl;
import com.elmetec.student.util.BaseNoneUtil;
import com.elmetec.student.util.NetworkUtil;
import com.elmetec.student.widget.LoadMoreListView;
import com.elmetec.student.widget.MyDialog2;
import com.elmetec.student.widget.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ExpiredActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, SwipeRefreshLayout.OnRefreshListener,
		LoadMoreListView.OnLoadMoreListener {

	/**
	 * Number of items requested per page; a returned page whose size is not a multiple of this
	 * ends paging.
	 */
	private static final int PAGE_SIZE = 10;

	private LayoutInflater inflater;
	private ImageView ivBack;
	private TextView tvTitle;
	private SwipeRefreshLayout srRefresh;
	private View footView;
	private LoadMoreListView lvTask;
	private ExpiredAdapter expiredAdapter;
	private BaseNoneUtil baseNoneUtil;

	private TaskBusiness taskBusiness;
	private NetworkUtil networkUtil;
	private MyToast toast;

	/**
	 * Backing list handed to ExpiredAdapter; it is cleared, appended to and shrunk only inside
	 * UI-thread callbacks.
	 */
	private ArrayList<Task0> tasks = new ArrayList<>();
	/**
	 * 1-based index of the page being requested; DataTask reads it when it runs, so it must be set
	 * before getTask is called.
	 */
	private int page = 1;

	private DataTask dataTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_expired);
		initWidget();
		initInstance();
		initData();
	}

	@Override
	protected void initWidget() {
		super.initWidget();
		inflater = LayoutInflater.from(context);
		ivBack = (ImageView) findViewById(R.id.ivLeft);
		ivBack.setVisibility(View.VISIBLE);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(getResources().getString(R.string.isExpired));
		srRefresh = (SwipeRefreshLayout) findViewById(R.id.srRefresh);
		srRefresh.setColorSchemeColors(getResources().getColor(R.color._86af49));
		srRefresh.setOnRefreshListener(this);
		// Blank footer adds list positions past the end of tasks, which the click handlers filter
		// out.
		footView = inflater.inflate(R.layout.base_foot_blank, null, false);
		lvTask = (LoadMoreListView) findViewById(R.id.lvTask);
		lvTask.setOnLoadMoreListener(this);
		lvTask.setOnItemClickListener(this);
		lvTask.setOnItemLongClickListener(this);
		lvTask.addFooterView(footView);
		toast = new MyToast(this);
	}

	@Override
	protected void initInstance() {
		super.initInstance();
		expiredAdapter = new ExpiredAdapter(this, tasks);
		lvTask.setAdapter(expiredAdapter);
		taskBusiness = TaskBusinessImpl.getInstance(this);
		networkUtil = new NetworkUtil(this);
		baseNoneUtil = new BaseNoneUtil(this);
		baseNoneUtil.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		super.initData();
		getTask();
	}

	private void getTask() {
		// Offline: undo the page increment from onLoadMore, so a load-more at page 3 drops back to
		// 2 and a retry asks for page 3 again.
		if (networkUtil.getType() == 0) {// 无网络
			if (page > 1) {// 翻页请求
				page--;
			}
			srRefresh.setRefreshing(false);
			if (tasks != null && tasks.size() > 0) {
				lvTask.setVisibility(View.VISIBLE);
				// Disabled and then re-enabled, ending with load-more enabled so a later scroll
				// can request the page again.
				lvTask.setLoadMoreEnable(false);
				lvTask.setLoadMoreEnable(true);
				baseNoneUtil.setWidget(0, null, null);
			} else {
				lvTask.setVisibility(View.GONE);
				baseNoneUtil.setWidget(R.mipmap.def_no_network, getResources().getString(R.string.loadFail),
						getResources().getString(R.string.tryAgain));
			}
			toast.showToast(getResources().getString(R.string.network_0));
		} else {// 有网络
			// The refresh spinner is shown only for the first page; load-more requests run without
			// it.
			if (page == 1) {
				srRefresh.setRefreshing(true);
			}
			baseNoneUtil.setWidget(0, null, null);
			dataTask = new DataTask();
			dataTask.execute();
		}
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
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling keeps onPostExecute from running, so it cannot update views after the
		// activity is gone.
		if (dataTask != null && dataTask.getStatus() == AsyncTask.Status.RUNNING) {
			dataTask.cancel(true);
			dataTask = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivLeft:
			finish();
			break;
		case R.id.btnNone:
			getTask();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.lvTask:
			// Positions at or past the end of the data are the footers and are ignored.
			if (position < tasks.size()) {
				Intent intent = new Intent(context, DetailActivity.class);
				intent.putExtra("task", tasks.get(position));
				// Request code 1; onActivityResult finishes this screen on any RESULT_OK, whatever
				// the request code.
				startActivityForResult(intent, 1);
			}
			break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.lvTask:
			if (position < tasks.size()) {
				deleteDialog(position, true);
			}
			break;
		}
		// Returning true consumes the long press so a plain item click is not also delivered.
		return true;
	}

	private void deleteDialog(final int position, boolean cancelable) {
		final MyDialog2 dialog = new MyDialog2(this, R.style.MyDialog, cancelable);
		dialog.setContent(getResources().getString(R.string.dialog_delete));
		dialog.setNegative("取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setPositive("删除", R.drawable._ffffff_filling_24r, getResources().getColor(R.color._ff0000), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				delete(position);
			}
		});
		dialog.show();
	}

	/**
	 * The position is the one captured when the dialog opened, and the worker thread reads tasks
	 * at that index before contacting the server.
	 */
	private void delete(final int position) {
		if (networkUtil.getType() == 0) {
			toast.showToast(getResources().getString(R.string.network_0));
		} else {
			new Thread(new Runnable() {

				@Override
				public void run() {
					Task0 task = tasks.get(position);
					com.elmetec.student.bean.Status status = null;
					try {
						status = taskBusiness.deleteTask(spu.getInt("user_id", 0), task.getTaskId(), task.getMusId());
					} catch (Exception e) {
						e.printStackTrace();
						return;
					} finally {
						// The finally block also runs after the catch returns, so a UI update is
						// posted even when no status was received.
						final com.elmetec.student.bean.Status result = status;
						((Activity) context).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// the request may have failed before any status was received
								if (result == null) {
									return;
								}
								if (result.getCode() == 0) {
									tasks.remove(position);
									expiredAdapter.setTasks(tasks);
									expiredAdapter.notifyDataSetChanged();
								} else {
									toast.showToast(result.getMsg());
								}
								// Once the last item is gone, paging restarts from 1 and the empty
								// placeholder replaces the list.
								if (tasks.size() == 0) {
									page = 1;
									lvTask.setVisibility(View.GONE);
									baseNoneUtil.setWidget(R.mipmap.def_no_task, getResources().getString(R.string.none_expiretask), null);
								}
							}
						});
					}
				}
			}).start();
		}
	}

	@Override
	public void onRefresh() {
		page = 1;
		getTask();
	}

	@Override
	public void onSwipeRefresh(boolean enabled) {
		// Called by LoadMoreListView to switch swipe-to-refresh on or off.
		srRefresh.setEnabled(enabled);
	}

	@Override
	public void onLoadMore() {
		// Incremented before getTask so DataTask requests the next page; failure paths decrement
		// it again.
		page++;
		getTask();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			finish();
		}
	}

	private class DataTask extends AsyncTask<String, String, ArrayList<Task0>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<Task0> doInBackground(String... params) {
			ArrayList<Task0> list = new ArrayList<>();
			try {
				// Any exception leaves the empty list, which onPostExecute treats as the end of
				// data.
				list = taskBusiness.getTask0(spu.getInt("user_id", 0), 1, page, PAGE_SIZE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<Task0> list) {
			super.onPostExecute(list);
			srRefresh.setRefreshing(false);
			lvTask.setVisibility(View.VISIBLE);
			if (list != null && list.size() > 0) {
				// Page 1 replaces the contents, as after a refresh; later pages are appended.
				if (page == 1) {
					tasks.clear();
				}
				tasks.addAll(list);
				expiredAdapter.setTasks(tasks);
				expiredAdapter.notifyDataSetChanged();
				// Example: a page of 10 gives 10 % 10 = 0 and load-more stays on; a page of 7
				// gives 7 and turns it off. If the last page holds exactly 10, the next request
				// returns empty and is handled below.
				if (list == null || list.size() == 0 || list.size() % PAGE_SIZE > 0) {
					lvTask.setLoadMoreEnable(false);
				} else {
					lvTask.setLoadMoreEnable(true);
				}
			} else {
				// An empty later page rolls the page back; an empty first page hides the list and
				// shows the placeholder.
				if (page > 1) {
					page--;
				} else {
					lvTask.setVisibility(View.GONE);
					baseNoneUtil.setWidget(R.mipmap.def_no_task, getResources().getString(R.string.none_expiretask), null);
				}
				lvTask.setLoadMoreEnable(false);
			}
		}
	}

}
