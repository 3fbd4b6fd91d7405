/*
 * Holds one app-wide activity list, created eagerly; nothing here adds or removes entries, so
 * every change goes through the live list that getActivities returns.
 */
package com.elmetec.student.util;

import android.app.Activity;

import java.util.ArrayList;

/**
 * 记录打开的界面，最先打开的在前
 */
public class ExitApplicationUtil {
    private static final ExitApplicationUtil instance = new ExitApplicationUtil();
    private final ArrayList<Activity> activities = new ArrayList<>();

    public static ExitApplicationUtil getInstance() {
        return instance;
    }

    public ArrayList<Activity> getActivities() {
        return activities;
    }
}
