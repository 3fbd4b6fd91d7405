/*
 * Reacts to push broadcasts: every incoming intent first triggers a local "refresh_task_flag"
 * broadcast, then the action decides the rest. When a notification arrives, its extra JSON is read
 * and, if its title is task or evaluate, re-sent as a WARN_TASK broadcast carrying that type. When
 * a notification is opened, all tracked activities except the first are finished and HomeActivity
 * is started in a new task.
 */
package com.elmetec.student.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.elmetec.student.activity.home.HomeActivity;
import com.elmetec.student.util.ExitApplicationUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushReciver extends BroadcastReceiver {

    /**
     * Holds the context of the latest onReceive call so sendBroadcast can use it.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;

        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("refresh_task_flag"));
        if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            // 在收到推送的消息时的操作
            String content = null;
            try {
                content = intent.getExtras().getString("cn.jpush.android.EXTRA");
                // Malformed JSON or a missing title key is caught here as JSONException, and the
                // push is then not forwarded.
                sendBroadcast(content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())){
            // 点击消息推送后的操作
            ArrayList<Activity> activityList = ExitApplicationUtil.getInstance().getActivities();

            if (activityList.size() > 1) {
                // Starts at index 1 so the first tracked activity stays alive; activities already
                // finishing are skipped.
                for (int i = 1; i < activityList.size(); i++) {
                    Activity activity = activityList.get(i);
                    if (activity != null && !activity.isFinishing()) {
                        activity.finish();
                    }
                }
            }
            Intent homeIntent = new Intent(context, HomeActivity.class);
            homeIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            homeIntent.setAction(Intent.ACTION_MAIN);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(homeIntent);
        }
    }

    private void sendBroadcast(String content) throws JSONException {
        JSONObject jsonObject=new JSONObject(content);
        String type = jsonObject.getString("title");

        if ("task".equals(type) || "evaluate".equals(type)) {
            Intent intent = new Intent("android.intent.action.WARN_TASK");
            intent.putExtra("type", type);
            context.sendBroadcast(intent);
        }
    }
}
