/*
 * Lists the student's unfinished tasks ten at a time, with pull-to-refresh and load-more.
 * onActivityCreated binds the views, then creates the adapter and helpers, registers a local
 * receiver for refresh_task_flag and calls init, which resets to page 1. initData checks the login
 * token and the network, then fetches one page on a worker thread. It posts the result, tagged
 * with its page number, to a main-looper Handler that merges pages into task_all, drives the empty
 * view and turns load-more on or off. page is the shared cursor changed by refresh, load-more, the
 * network check and the handler.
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
import com.elmetec.student.adapter.task.UnfinishedAdapter;
import com.elmetec.student.bean.Task0;
import com.elmetec.student.business.TaskBusiness;
import com.elmetec.student.business.businessImpl.TaskBusinessImpl;
import com.elmetec.student.util.BaseNoneUtil;
import com.elmetec.student.util.NetworkUtil;
import com.elmetec.student.widget.LoadMoreListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 未完成任务
 */
public class UnfinishedFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMoreListener {
    //视图控件
    private View view;
    private SwipeRefreshLayout srRefresh;
    private LoadMoreListView lvTasks;
    private TextView tvExpired;
    private LinearLayout llNone, llLoading;
    private ImageView ivNone;
    private TextView tvNone, btnNone;
    //网络及数据
    private NetworkUtil networkUtil;
    private BaseNoneUtil baseNoneUtil;
    private TaskBusiness taskBusiness;
    private UnfinishedAdapter taskAdapter;
    private RefreshReceiver refreshReceiver;
    //数据
    private int page = 1;//页数
    /**
     * The page most recently delivered to the handler.
     */
    private ArrayList<Task0> task_page = new ArrayList<Task0>();
    /**
     * All loaded tasks in order; the adapter is built on this same list, so clearing or appending
     * here changes what it shows.
     */
    private ArrayList<Task0> task_all = new ArrayList<Task0>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Replaces the context stored in onAttach with the host activity.
        this.context = getActivity();
        view = inflater.inflate(R.layout.task0, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initWidget must run before initInstance, which hands lvTasks and the empty-view widgets
        // to the adapter and to BaseNoneUtil.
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
        taskAdapter = new UnfinishedAdapter(context, task_all);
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
        // ExerciseActivity sends this after a successful submit, and onReceive reloads from page
        // 1.
        LocalBroadcastManager.getInstance(context).registerReceiver(refreshReceiver, new IntentFilter("refresh_task_flag"));
    }

    /**
     * 初始化控件
     */
    @Override
    protected void initWidget() {
        super.initWidget();
        //刷新
        srRefresh = (SwipeRefreshLayout) view.findViewById(R.id.srRefresh);
        srRefresh.setOnRefreshListener(this);
        //列表
        lvTasks = (LoadMoreListView) view.findViewById(R.id.lvTask);
        lvTasks.setOnLoadMoreListener(this);
        lvTasks.setOnItemClickListener(this);
        //过期作业
        tvExpired = (TextView) view.findViewById(R.id.tvExpired);
        tvExpired.setOnClickListener(this);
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
        // Pairs with the registration in initInstance.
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
        // Clearing task_all makes initData show the full-screen loading view instead of the list.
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
            // Undoes the increment made by onLoadMore so the same page is retried later; for
            // example, page 3 becomes 2 again.
            if (page > 1)
                page--;//维护page的状态
            srRefresh.setRefreshing(false);
            llLoading.setVisibility(View.GONE);
            baseNoneUtil.setWidget(R.mipmap.def_no_network, getResources().getString(R.string.loadFail), getResources().getString(R.string.tryAgain));
            lvTasks.setVisibility(View.GONE);
            return;
        }
        llNone.setVisibility(View.GONE);
        // When tasks are already shown, a refresh or load-more keeps the list visible; only a
        // first load hides it behind the loading view.
        if (task_all.size() == 0) {
            lvTasks.setVisibility(View.GONE);
            llLoading.setVisibility(View.VISIBLE);
        } else {
            lvTasks.setVisibility(View.VISIBLE);
            llLoading.setVisibility(View.GONE);
        }
        // The page is captured now so the reply carries the page it asked for, even if page
        // changes in the meantime.
        final int load = page;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays an empty list if the call throws, so an error is posted as -1, the same as
                // no tasks.
                ArrayList<Task0> task_page = new ArrayList<Task0>();
                try {
                    // Requests page load with a size of 10 for the stored user id, which defaults
                    // to 0.
                    task_page = taskBusiness.getTask0(spu.getInt("user_id", 0), 0, load, 10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // what is 1 for data and -1 for none; arg1 carries the page number.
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
            case R.id.tvExpired:
                startActivity(new Intent(context, ExpiredActivity.class));
                break;
            case R.id.btnNone:
                // The button label tells which state the empty view is in: the login label opens
                // LoginActivity, and any other label retries the load.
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
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.lvTask:
                // Positions at or beyond the size of task_all are ignored.
                if (position < task_all.size()) {
                    Intent intent = new Intent(context, DetailActivity.class);
                    intent.putExtra("task", task_all.get(position));
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * 下拉刷新监听
     */
    @Override
    public void onRefresh() {
        // Resets to page 1; the handler clears task_all only when the page-1 data arrives, so the
        // old list stays on screen until then.
        page = 1;
        initData();
    }

    /**
     * 刷新下拉样式
     */
    @Override
    public void onSwipeRefresh(boolean enabled) {
        // Enables or disables pull-to-refresh when LoadMoreListView asks.
        srRefresh.setEnabled(enabled);
    }

    /**
     * 加载更多监听
     */
    @Override
    public void onLoadMore() {
        // Advanced before fetching; if the fetch is empty or has no network, the handler or
        // initData steps it back.
        page++;
        initData();
    }

    /**
     * 子线程取得的数据在主线程显示
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //刷新之后才回来的加载更多作废，其余以这次的页数和数据为准
            if (msg.arg1 > page)
                return;
            // A reply for an earlier page resets page to that number; for example, a page-1 reply
            // that arrives after load-more moved to 2 brings page back to 1.
            page = msg.arg1;
            task_page = (ArrayList<Task0>) msg.obj;
            llLoading.setVisibility(View.GONE);
            // Only page-1 replies end the pull-to-refresh spinner.
            if (page == 1)
                srRefresh.setRefreshing(false);
            switch (msg.what) {
                case -1:
                    // An empty first page shows the no-task view; an empty later page steps page
                    // back and stops load-more, so page 4 returning nothing leaves page at 3.
                    if (page == 1) {
                        lvTasks.setVisibility(View.GONE);
                        baseNoneUtil.setWidget(R.mipmap.def_no_task, context.getResources().getString(R.string.none_task), null);
                    } else {
                        page--;
                        lvTasks.setLoadMoreEnable(false);
                    }
                    break;
                case 1:
                    lvTasks.setVisibility(View.VISIBLE);
                    llNone.setVisibility(View.GONE);
                    // A page-1 result replaces everything, so a refresh drops tasks that are no
                    // longer listed.
                    if (page == 1)
                        task_all.clear();
                    task_all.addAll(task_page);
                    taskAdapter.setTasks(task_all);
                    taskAdapter.notifyDataSetChanged();
                    // A page with fewer than 10 tasks is taken as the last one.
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
            // Delivered on the main thread by LocalBroadcastManager, so init can touch the views
            // directly.
            init();
        }
    }
}
