/*
 * Base for the app's activities. On create it stores itself as context, opens the shared
 * preferences file and adds itself to the ExitApplicationUtil activity list; on destroy it removes
 * itself from that list. The four empty hooks are overridden by subclasses, which call them in
 * order from their own onCreate.
 */
package com.elmetec.student.activity.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.elmetec.student.util.ExitApplicationUtil;

/**
 * 所有界面的基类
 */
public class BaseActivity extends FragmentActivity {
    protected Context context;
    protected SharedPreferences spu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        spu = getSharedPreferences("Elmetec", 0);
        ExitApplicationUtil.getInstance().getActivities().add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ExitApplicationUtil.getInstance().getActivities().remove(this);
    }

    /**
     * 获取传递的数据
     */
    protected void getIntentData() {
    }

    /**
     * 初始化实例
     */
    protected void initInstance() {
    }

    /**
     * 初始化控件
     */
    protected void initWidget() {
    }

    /**
     * 初始化数据
     */
    protected void initData() {
    }
}
