/*
 * Checks and requests the runtime permissions named in the "permissions" string-list extra,
 * finishing with RESULT_OK once all are held. onCreate shows a full-screen layout, reads the list
 * and calls checkSelfPermission, which drops granted entries and requests the rest with code 1.
 * onRequestPermissionsResult removes newly granted entries. If any remain, it builds a message
 * naming storage, camera or audio and shows a dialog that either closes the screen or opens this
 * app's settings page. Every exit goes through finish_, and a refusal finishes without setting a
 * result.
 */
package com.elmetec.student.activity.permission;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.elmetec.student.R;
import com.elmetec.student.activity.base.BaseActivity;
import com.elmetec.student.widget.MyDialog;

import java.util.ArrayList;

public class PermissionActivity extends BaseActivity {

    /**
     * Permissions still missing: replaced by the intent list in getIntentData and shrunk as grants
     * are found.
     */
    private ArrayList<String> needPermissions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //全屏显示
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.permission);

        getIntentData();
        initData();
    }

    @Override
    protected void getIntentData() {
        super.getIntentData();
        // Replaces the empty default list; getStringArrayListExtra gives null when the extra is
        // absent.
        needPermissions = getIntent().getStringArrayListExtra("permissions");
    }

    @Override
    protected void initData() {
        super.initData();
        checkSelfPermission();
    }

    /**
     * 申请权限
     */
    public void checkSelfPermission() {
        // Before API 23 permissions are granted at install time, so the screen returns RESULT_OK
        // at once.
        if (Build.VERSION.SDK_INT >= 23) {//如果版本大于等于23
            // Granted entries are collected first and removed after the loop, so the list is not
            // changed while the loop indexes it.
            ArrayList<String> remove = new ArrayList<>();//需要去掉的申请
            for (int i = 0; i < needPermissions.size(); i++) {
                if (checkSelfPermission(needPermissions.get(i)) == PackageManager.PERMISSION_GRANTED) {//如果获取到权限
                    remove.add(needPermissions.get(i));
                }
            }
            needPermissions.removeAll(remove);
            if (needPermissions.size() == 0) {//如果全部都有权限
                setResult(RESULT_OK);
                finish_();
            } else {//请求权限
                // Remaining names are copied into an array for requestPermissions; request code 1
                // matches the case handled in onRequestPermissionsResult.
                String[] strings = new String[needPermissions.size()];
                for (int i = 0; i < needPermissions.size(); i++) {
                    strings[i] = needPermissions.get(i);
                }
                requestPermissions(strings, 1);
            }
        } else {
            setResult(RESULT_OK);
            finish_();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                ArrayList<String> array = new ArrayList<>();
                for (int i = 0; i < permissions.length; i++) {
                    // Results are matched to names by index. Only granted entries are removed, so
                    // denied ones stay in needPermissions.
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {//添加不需要权限的数组
                        array.add(permissions[i]);
                    }
                }
                needPermissions.removeAll(array);
                if (needPermissions.size() == 0) {//权限全部通过
                    setResult(RESULT_OK);
                    finish_();
                } else {//不通过权限
                    // Example: with camera and audio denied, the text becomes the camera label,
                    // the dayton separator, then the audio label, and is then wrapped in a fixed
                    // sentence.
                    String content = "";
                    for (int i = 0; i < needPermissions.size(); i++) {
                        int length = content.length();
                        if (content.length() > 0) {
                            content += getResources().getString(R.string.dayton);
                        }
                        if ("android.permission.WRITE_EXTERNAL_STORAGE".equals(needPermissions.get(i))) {
                            content += getResources().getString(R.string.permissions_write);
                        } else if ("android.permission.CAMERA".equals(needPermissions.get(i))) {
                            content += getResources().getString(R.string.permissions_camera);
                        } else if ("android.permission.RECORD_AUDIO".equals(needPermissions.get(i))) {
                            content += getResources().getString(R.string.permissions_audio);
                        } else {
                            // An unnamed permission takes back the separator added for it.
                            content = content.substring(0, length);
                        }
                    }
                    content = "请在设置—应用—小猪慢弹中开启" + content + "权限，以便正常使用该功能。";
                    dialog(content);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 弹出权限失败的dialog
     *
     * @param content
     */
    private void dialog(String content) {
        MyDialog dialog = new MyDialog(this, R.style.MyDialog);
        dialog.setContent(content);
        dialog.setNegativeButton(getResources().getString(R.string.none), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing by this button finishes without calling setResult, so the caller gets
                // the default cancelled result.
                finish_();
            }
        });
        dialog.setPositiveButton(getResources().getString(R.string.setting), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Targets the stock Settings details page by explicit component, with the package
                // URI selecting this app.
                String pkg = "com.android.settings";
                String cls = "com.android.settings.applications.InstalledAppDetails";
                intent.setComponent(new ComponentName(pkg, cls));
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // A Settings app without that class still opens app details by the action.
                    intent.setComponent(null);
                    context.startActivity(intent);
                }
                // The screen closes right after opening settings, so the caller does not wait for
                // the user to grant anything there.
                finish_();
            }
        });
        // Dismissing the dialog also finishes the screen without a result.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish_();
            }
        });
        dialog.show();
    }


    /**
     * Finishes and passes 0, 0 to overridePendingTransition so no exit animation plays.
     */
    private void finish_() {
        finish();
        overridePendingTransition(0, 0);
    }
}
