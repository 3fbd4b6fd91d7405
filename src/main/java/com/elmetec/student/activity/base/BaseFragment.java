/*
 * Base for fragments. onAttach stores the host context and opens the shared preferences file.
 * setUserVisibleHint calls delayLoad only when the fragment becomes visible while it is already
 * resumed, so subclasses can load lazily. Subclasses supply delayLoad and init.
 */
package com.elmetec.student.activity.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;

/**
 * 所有页面碎片的基类
 */
public abstract class BaseFragment extends Fragment {
    protected Context context;
    protected SharedPreferences spu;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        spu = context.getSharedPreferences("Elmetec", 0);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            delayLoad();
        }
    }

    protected void initInstance() {
    }

    protected void initWidget() {
    }

    protected void initData() {
    }

    /**
     * 页面对用户可见时加载
     */
    protected abstract void delayLoad();

    /**
     * 初始化加载
     */
    protected abstract void init();
}
