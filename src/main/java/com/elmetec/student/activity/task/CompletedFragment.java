/*
 * Shows the user's tasks as a paged list, ten rows per page, fetched from TaskBusiness on a
 * background thread and handed back to a main-looper Handler that merges each page into the list
 * behind the adapter. Pull-to-refresh and the "refresh_task_flag" local broadcast restart from
 * page 1, and load-more asks for the next page. The shared page counter is adjusted both when a
 * request starts and when its answer arrives. When the user is logged out, offline or has no rows,
 * BaseNoneUtil shows a placeholder, and its button either opens login or retries. Tapping a row
 * opens AppraisalActivity.
 */
package com.elmetec.student.activity.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmetec.student.R;
import com.elmetec.student.activity.base.BaseFragment;
import com.elmetec.student.activity.login.LoginActivity;
import com.elmetec.student.adapter.task.Task1Adapter;
import com.elmetec.student.bean.Task1;
import com.elmetec.student.business.TaskBusiness;
import com.elmetec.student.business.businessImpl.TaskBusinessImpl;
import com.elmetec.student.util.BaseNoneUtil;
import com.elmetec.student.util.NetworkUtil;
import com.elmetec.student.widget.LoadMoreListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 已完成任务
 */
public class CompletedFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMoreListener {
    //视图控件
    private View view;
    private LayoutInflater inflater;
    private View footView;// 加载更多视图
    private SwipeRefreshLayout srRefresh;
    private LoadMoreListView lvTasks;
    private LinearLayout llNone, llLoading,llNoMore;
    private ImageView ivNone;
    private TextView tvNone, btnNone;
    //网络及数据
    private NetworkUtil networkUtil;
    private BaseNoneUtil baseNoneUtil;
    private TaskBusiness taskBusiness;
    private Task1Adapter taskAdapter;
    /**
     * Registered in initInstance and unregistered in onDestroy, so each broadcast reloads only
     * while the fragment exists.
     */
    private RefreshReceiver refreshReceiver;
    //数据
    private int page = 1;//页数
    /**
     * Holds the batch the handler last received; the worker thread fills its own local list
     * instead.
     */
    private ArrayList<Task1> task_page = new ArrayList<Task1>();
    /**
     * This same list instance is given to the adapter, so clear and addAll here change what the
     * list shows.
     */
    private ArrayList<Task1> task_all = new ArrayList<Task1>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context must be set here because onActivityCreated's setup steps all use it.
        this.context = getActivity();
        view = inflater.inflate(R.layout.task1, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters: initInstance binds the adapter to lvTasks and passes the placeholder
        // views to baseNoneUtil, so the widgets must be looked up first, and init needs both.
        initWidget();
        initInstance();
        init();
    }

    /**
     * 初始化实例
     */
    @Override
    protected void initInstance() {
        super.initInstance();
        taskBusiness = TaskBusinessImpl.getInstance(context);
        //适配器
        taskAdapter = new Task1Adapter(context, task_all);
        lvTasks.setAdapter(taskAdapter);
        //网络相关
        networkUtil = new NetworkUtil(context);
        baseNoneUtil = new BaseNoneUtil(context);
        baseNoneUtil.setLlNone(llNone);
        baseNoneUtil.setIvNone(ivNone);
        baseNoneUtil.setTvNone(tvNone);
        baseNoneUtil.setBtnNone(btnNone);
        baseNoneUtil.setOnClickListener(this);
        //登录、退出及推送后刷新
        refreshReceiver = new RefreshReceiver();
        // Each broadcast with this action calls init, which clears the list and reloads page 1.
        LocalBroadcastManager.getInstance(context).registerReceiver(refreshReceiver, new IntentFilter("refresh_task_flag"));
    }

    /**
     * 初始化控件
     */
    @Override
    protected void initWidget() {
        super.initWidget();
        inflater = LayoutInflater.from(context);
        //刷新
        srRefresh = (SwipeRefreshLayout) view.findViewById(R.id.srRefresh);
        srRefresh.setOnRefreshListener(this);
        //列表
        lvTasks = (LoadMoreListView) view.findViewById(R.id.lvTaskx);
        lvTasks.setOnLoadMoreListener(this);
        lvTasks.setOnItemClickListener(this);
        //空视图
        llNone = (LinearLayout) view.findViewById(R.id.llNone);
        ivNone = (ImageView) view.findViewById(R.id.ivNone);
        tvNone = (TextView) view.findViewById(R.id.tvNone);
        btnNone = (TextView) view.findViewById(R.id.btnNone);
        //加载中
        llLoading = (LinearLayout) view.findViewById(R.id.llLoading);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(context);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check avoids unregistering when initInstance never ran.
        if (refreshReceiver != null)
            LocalBroadcastManager.getInstance(context).unregisterReceiver(refreshReceiver);
    }

    /**
     * 延迟加载数据
     */
    @Override
    protected void delayLoad() {
    }

    /**
     * 初始化加载
     */
    @Override
    protected void init() {
        //初次加载
        llNone.setVisibility(View.GONE);
        llLoading.setVisibility(View.VISIBLE);
        lvTasks.setVisibility(View.GONE);
        // Starting from page 1 with an empty list makes initData show the loading view rather than
        // stale rows.
        page = 1;
        task_all.clear();
        //载入
        initData();
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        super.initData();
        //是否登录在初始状态
        if (spu.getString("accessToken", "").length() == 0) {
            srRefresh.setRefreshing(false);
            llLoading.setVisibility(View.GONE);
            baseNoneUtil.setWidget(R.mipmap.def_welcome, getResources().getString(R.string.none_login), getResources().getString(R.string.login));
            return;
        }
        //判断网络
        if (networkUtil.getType() == 0) {
            // This undoes the load-more increment so a retry asks for the same page. For example,
            // while on page 2, load-more sets 3, and going offline puts it back to 2.
            if (page > 1)
                page--;//维护page的状态
            srRefresh.setRefreshing(false);
            llLoading.setVisibility(View.GONE);
            baseNoneUtil.setWidget(R.mipmap.def_no_network, getResources().getString(R.string.loadFail), getResources().getString(R.string.tryAgain));
            lvTasks.setVisibility(View.GONE);
            return;
        }
        llNone.setVisibility(View.GONE);
        // The full loading view appears only when no rows are shown yet. During a refresh or a
        // load-more, the current list stays visible.
        if (task_all.size() == 0) {
            lvTasks.setVisibility(View.GONE);
            llLoading.setVisibility(View.VISIBLE);
        } else {
            lvTasks.setVisibility(View.VISIBLE);
            llLoading.setVisibility(View.GONE);
        }
        // The page is captured at request time so the handler can compare it with page when the
        // answer arrives.
        final int load = page;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Task1> task_page = new ArrayList<Task1>();
                try {
                    // The query asks for pages of 10 rows. If it throws, task_page stays empty, so
                    // the size check below sends -1, the same as an empty page.
                    task_page = taskBusiness.getTask1(spu.getInt("user_id", 0), load, 10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Message 1 means rows arrived in task_page. Message -1 means no rows or a failed
                // query. Each carries the page it asked for and its own rows.
                if (task_page.size() > 0)
                    handler.obtainMessage(1, load, 0, task_page).sendToTarget();
                else
                    handler.obtainMessage(-1, load, 0, task_page).sendToTarget();
            }
        }).start();
    }

    /**
     * 单击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnNone:
                // The login text opens LoginActivity. Any other text, such as try again after a
                // network failure, reruns initData for the current page.
                if (context.getResources().getString(R.string.login).equals(btnNone.getText().toString())) {
                    startActivity(new Intent(context, LoginActivity.class));
                } else {
                    initData();
                }
                break;
        }
    }

    /**
     * 列表事件
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.lvTaskx:
                // Positions at or past the end of task_all are ignored, so only real rows open a
                // task.
                if (task_all == null || task_all.size() <= 0) return;
                if (position < task_all.size()) {
                    // A status of 2 adds hasAppraisal=true; other rows are sent without that
                    // extra.
                    if (task_all.get(position).getAppStatus() == 2) {
                        Intent intent=new Intent(context, AppraisalActivity.class);
                        intent.putExtra("task",task_all.get(position));
                        intent.putExtra("hasAppraisal",true);
                        startActivity(intent);
                    } else {
                        Intent intent=new Intent(context, AppraisalActivity.class);
                        intent.putExtra("task",task_all.get(position));
                        startActivity(intent);
                    }
                }
                break;
        }
    }

    /**
     * 下拉刷新监听
     */
    @Override
    public void onRefresh() {
        // The list is not cleared, so the old rows stay visible until the page 1 answer replaces
        // them.
        page = 1;
        initData();
    }

    /**
     * 刷新下拉样式
     *
     * @param enabled
     */
    @Override
    public void onSwipeRefresh(boolean enabled) {
        // Lets the list turn pull-to-refresh on or off.
        srRefresh.setEnabled(enabled);
    }

    /**
     * 加载更多监听
     */
    @Override
    public void onLoadMore() {
        // The increment happens before the request; the offline branch or an empty reply steps it
        // back.
        page++;
        initData();
    }

    /**
     * 首先要知道的是:当我们在UI线程中创建一个handler对象的时候,handler对象会自动和当前线程绑定
     * 当我们在其他子线程中使用handler的sendMessage方法的时候,它的handlerMessage(Message msg)
     * 方法在UI线程中执行。
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        //该方法在主线程中
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A load-more that a later refresh overtook is dropped. Otherwise the page of this
            // answer is the current one, and its rows are the ones shown.
            if (msg.arg1 > page)
                return;
            page = msg.arg1;
            task_page = (ArrayList<Task1>) msg.obj;
            llLoading.setVisibility(View.GONE);
            // Only a page 1 answer stops the swipe spinner, because only refresh and init request
            // page 1.
            if (page == 1)
                srRefresh.setRefreshing(false);
            switch (msg.what) {
                case -1:
                    if (page == 1) {
                        lvTasks.setVisibility(View.GONE);
                        // Page 1 came back empty or failed, so the no-task placeholder is shown
                        // with no button text.
                        baseNoneUtil.setWidget(R.mipmap.def_no_task, context.getResources().getString(R.string.none_task), null);
                    } else {
                        // An empty later page means there are no more rows. For example, if page 3
                        // is empty, page returns to 2 and load-more is switched off.
                        page--;
                        lvTasks.setLoadMoreEnable(false);
                    }
                    break;
                case 1:
                    lvTasks.setVisibility(View.VISIBLE);
                    llNone.setVisibility(View.GONE);
                    // Page 1 replaces the rows and later pages append. For example, 10 rows on
                    // page 1 and then 4 rows on page 2 show 14 rows.
                    if (page == 1)
                        task_all.clear();
                    task_all.addAll(task_page);
                    taskAdapter.setTasks(task_all);
                    taskAdapter.notifyDataSetChanged();
                    // Fewer than the 10 rows requested marks the last page, so load-more turns
                    // off. A full page of 10 keeps it on, even if the next page turns out empty.
                    if (task_page.size() < 10) {
                        lvTasks.setLoadMoreEnable(false);
                    } else {
                        lvTasks.setLoadMoreEnable(true);
                    }
                    break;
            }
        }
    };

    /** 任务刷新广播接收 */
    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // LocalBroadcastManager delivers on the main thread, so init can touch the views
            // directly.
            init();
        }
    }
}
