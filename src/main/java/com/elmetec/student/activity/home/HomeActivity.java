/*
 * Hosts the three-tab home screen, swapping task, catalog and mine fragments in one container and
 * restyling the bottom tab icons and labels to match the chosen tab. onCreate runs initInstance,
 * initWidget and initData in that order: the first registers receivers, starts push setup and adds
 * the task fragment, the second binds the tab views, and the last starts background version-check
 * and crash-upload threads, then may switch to the catalog tab when no login data is stored. The
 * version thread hands its result to the main-thread handler, which shows an error toast or an
 * update dialog. Two back presses within two seconds close the database, clear the video cache and
 * finish.
 */
package com.elmetec.student.activity.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.elmetec.student.R;
import com.elmetec.student.activity.base.BaseActivity;
import com.elmetec.student.activity.mine.MineFragment;
import com.elmetec.student.activity.music.CatalogHomeFragment;
import com.elmetec.student.activity.task.TaskFragment;
import com.elmetec.student.bean.Status;
import com.elmetec.student.bean.Version;
import com.elmetec.student.business.UserBusiness;
import com.elmetec.student.business.businessImpl.UserBusinessImpl;
import com.elmetec.student.db.DBHelper;
import com.elmetec.student.util.CheckPermissionUtils;
import com.elmetec.student.util.ClientUtil;
import com.elmetec.student.util.MyToastUtils;
import com.elmetec.student.util.NetworkUtil;
import com.elmetec.student.widget.MyToast;
import com.elmetec.student.widget.UpdateDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Set;

/**
 * 描述：首页
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener, TagAliasCallback {
    /**
     * Fragments in tab order; list positions must match INDEX_TASK, INDEX_CATALOG and INDEX_MINE
     * because setView indexes this list with them.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Tab most recently requested by a click or by identity; position below is the tab actually on
     * screen.
     */
    private int index;

    private ImageView ivTask;
    private TextView tvTask;
    private ImageView ivWarnTask;
    private ImageView ivCatalog;
    private TextView tvCatalog;
    private ImageView ivMine;
    private TextView tvMine;
    private static final int INDEX_TASK = 0;
    private static final int INDEX_CATALOG = 1;
    private static final int INDEX_MINE = 2;
    /**
     * Tab currently shown; it starts at 0, matching the task fragment added in initInstance, so
     * setView knows which fragment to hide.
     */
    private int position;

    private ClientUtil clientUtil;
    private Version version;
    private NetworkUtil networkUtil;
    private UserBusiness userBusiness;

    private WarnReciver receiver;
    /**
     * Last value delivered by the WARN_HOME broadcast; setWarn reads it to decide whether the task
     * warning dot shows.
     */
    private boolean warn_home_task;

    private MyJPushReceiver myJPushReceiver;


    /**
     * Bound to the main looper so the version thread in initData can post its result here and the
     * dialog or toast is built on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // A missing result or any status other than "0" skips the dialog; only a
                    // non-null result without data gets an error toast.
                    if (version == null || !"0".equals(version.getStatus())) {
                        if (version != null && version.getData() == null) {
                            Status status = new Status();
                            // The status string is parsed to an int and mapped by
                            // clientUtil.getError into a displayable message; code 400100 produces
                            // no toast.
                            status.setCode(Integer.parseInt(version.getStatus()));
                            status.setMsg(version.getMsg());
                            status = clientUtil.getError(status);
                            if (status.getCode() != 400100) {
                                new MyToast(context).showToast(status.getMsg());
                            }
                        }
                        break;
                    }
                    // Type 0 does nothing; type 1 offers an update, forced when getForce is true.
                    switch (version.getData().getType()) {
                        case 0:

                            break;
                        case 1:
                            if (version.getData().getForce()) {       //强制升级
                                // The forced update passes isCancel false, so the dialog gets no
                                // cancel label.
                                updateDialog("小猪慢弹新版本全面升级", true, version.getData().getDownloadUrl(), false, getResources().getColor(R.color._86af49), version.getData().getVersion(), version.getData().getRemark());
                            } else {    //非强制升级
                                updateDialog("小猪慢弹新版本全面升级", true, version.getData().getDownloadUrl(), true, getResources().getColor(R.color._86af49), version.getData().getVersion(), version.getData().getRemark());
                            }
                            break;
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);

        initInstance();
        initWidget();
        initData();
    }

    @Override
    protected void initInstance() {
        super.initInstance();
        myJPushReceiver = new MyJPushReceiver();
        // Local broadcasts with action home_jpush_flag re-run initJPush; this receiver is
        // unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(myJPushReceiver, new IntentFilter("home_jpush_flag"));
        initJPush();//初始化推送

        receiver = new WarnReciver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.WARN_HOME");
        // System-wide receiver for WARN_HOME that updates the task warning dot; it must be
        // unregistered in onDestroy or the activity is leaked.
        registerReceiver(receiver, filter);// 提醒广播

        clientUtil = new ClientUtil(context);
        fragments.add(new TaskFragment());
        fragments.add(new CatalogHomeFragment());
        fragments.add(new MineFragment());
        // Only the task fragment is added up front; setView adds the others the first time their
        // tab is chosen.
        getSupportFragmentManager().beginTransaction().add(R.id.ll_content, fragments.get(INDEX_TASK)).show(fragments.get(INDEX_TASK)).commit();
        networkUtil = new NetworkUtil(HomeActivity.this);
        userBusiness = UserBusinessImpl.getInstance(this);
        // Requests camera, storage write and audio permissions; success needs no action, refusal
        // shows a long toast naming them.
        CheckPermissionUtils.checkPermission(this, new CheckPermissionUtils.CheckListener() {
            @Override
            public void success() {

            }

            @Override
            public void failed() {
                MyToastUtils.showLong(HomeActivity.this, "请在应用授权中打开'相机、录音、读写手机存储权限',保证应用正常使用。");
            }
        }, android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.RECORD_AUDIO);
    }

    private void initJPush() {
        // Push is set up only when a user alias is stored; an empty alias leaves push untouched.
        String userAlias = spu.getString("user_alias", "");
        if (!TextUtils.isEmpty(userAlias)) {
            JPushInterface.setDebugMode(false);    //关闭调试日志
            JPushInterface.init(this);             // 初始化 JPush
            // Resuming and binding the alias happen only when push was stopped; if push is already
            // running, the alias is not set again here. Results arrive in gotResult, which ignores
            // them.
            if(JPushInterface.isPushStopped(this)){
                JPushInterface.resumePush(this);
                JPushInterface.setAliasAndTags(this, userAlias, null, this);
            }
        }
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        ivTask = (ImageView) findViewById(R.id.ivTask);
        tvTask = (TextView) findViewById(R.id.tvTask);
        ivWarnTask = (ImageView) findViewById(R.id.ivWarnTask);
        ivCatalog = (ImageView) findViewById(R.id.ivCatalog);
        tvCatalog = (TextView) findViewById(R.id.tvCatalog);
        ivMine = (ImageView) findViewById(R.id.ivMine);
        tvMine = (TextView) findViewById(R.id.tvMine);
    }

    @Override
    protected void initData() {
        super.initData();
        // Version check: fetches update info off the main thread and stores it in the version
        // field, then message 1 makes the handler show the outcome.
        new Thread(new Runnable() {
            @Override
            public void run() {  //版本更新
                try {
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    String versionName = packageInfo.versionName;
                    version = UserBusinessImpl.getInstance(context).version(0);
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        // Crash upload: sends the stored crash text only when it is non-empty and the network type
        // is not 0.
        new Thread(new Runnable() {
            @Override
            public void run() { //上传崩溃日志
                try {
                    String error = spu.getString("crash", "");
                    if (error.length() > 0 && networkUtil.getType() != 0) { //有错误日志并联网
                        Status status = userBusiness.errorLog("android", 1, error);
                        // The stored log is cleared only on code 0, so a failed upload keeps it
                        // for the next launch.
                        if (status.getCode() == 0) {
                            spu.edit().putString("crash", "").commit();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        // This must run after initWidget, since a switch to the catalog tab restyles the tab
        // views.
        identity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports page resume and pause to the analytics SDK so it can track sessions.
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
        unregisterReceiver(receiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myJPushReceiver);
    }

    @Override
    public void onClick(View view) {
        // Each tab container id maps to its index; setView ignores a click on the tab already
        // shown.
        switch (view.getId()) {
            case R.id.llTask:
                index = INDEX_TASK;
                setView(index);
                break;
            case R.id.llCatalog:
                index = INDEX_CATALOG;
                setView(index);
                break;
            case R.id.llMine:
                index = INDEX_MINE;
                setView(index);
                break;
        }
    }

    /**
     * True during the two seconds after a first back press; a second press in that window exits.
     */
    private boolean back;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                if (!back) {
                    back = true;
                    Toast.makeText(context, "再按一次回到桌面", Toast.LENGTH_SHORT).show();
                    timer();
                } else {
                    // Before finishing, the shared database is closed and the video player's
                    // default cache is cleared.
                    DBHelper.getInstance(context).closeDatabase();
                    GSYVideoManager.clearAllDefaultCache(context);
                    finish();
                }
                break;
            }
            default:
                // Other keys keep their default handling and result.
                flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * Resets back after 2000 ms on a worker thread; the finally block does the reset even if the
     * sleep is interrupted, and runOnUiThread keeps the write on the UI thread, where onKeyDown
     * reads it.
     */
    private void timer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            back = false;
                        }
                    });
                }
            }
        }).start();
    }

    private void setView(int index) {
        // Re-selecting the current tab does nothing. Otherwise every tab is reset to its normal
        // icon and grey colour, then the chosen one gets its focused icon and green colour.
        if (position != index) {
            ivTask.setImageResource(R.mipmap.tab_task_nm);
            tvTask.setTextColor(getResources().getColor(R.color._cad1be));
            ivCatalog.setImageResource(R.mipmap.tab_library_nm);
            tvCatalog.setTextColor(getResources().getColor(R.color._cad1be));
            ivMine.setImageResource(R.mipmap.tab_mine_nm);
            tvMine.setTextColor(getResources().getColor(R.color._cad1be));

            if (index == INDEX_TASK) {
                ivTask.setImageResource(R.mipmap.tab_task_fc);
                tvTask.setTextColor(getResources().getColor(R.color._86af49));
            } else if (index == INDEX_CATALOG) {
                ivCatalog.setImageResource(R.mipmap.mine_library);
                tvCatalog.setTextColor(getResources().getColor(R.color._86af49));
            } else if (index == INDEX_MINE) {
                ivMine.setImageResource(R.mipmap.tab_mine_fc);
                tvMine.setTextColor(getResources().getColor(R.color._86af49));
            }
            // Hides the current fragment, adds the target to ll_content if it is not yet added,
            // and shows the target, all in one transaction; position is updated afterwards so the
            // next call hides the right fragment.
            FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
            trx.hide(fragments.get(position));
            if (!fragments.get(index).isAdded()) {
                trx.add(R.id.ll_content, fragments.get(index));
            }
            trx.show(fragments.get(index)).commit();
            position = index;
            // The warning dot is refreshed here only when the task tab is reached.
            if (position == INDEX_TASK) {
                setWarn();
            }
        }
    }

    private void setWarn() {
        // The dot shows when the flag is set or another tab is active. For example, on the catalog
        // tab a broadcast carrying false still leaves it visible, while on the task tab false
        // hides it.
        if (warn_home_task || position != INDEX_TASK) {
            ivWarnTask.setVisibility(View.VISIBLE);
        } else {
            ivWarnTask.setVisibility(View.GONE);
        }
    }

    @Override
    public void gotResult(int code, String alias, Set<String> tags) {
        // 推送别名设置结果，不做处理
    }


    private class WarnReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as false.
            warn_home_task = intent.getBooleanExtra("warn_home_task", false);
            setWarn();
        }
    }

    private class MyJPushReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            initJPush();
        }
    }

    /**
     * isShow goes to the dialog constructor; isCancel chooses between a "取消" label and a null
     * negative label, and either button dismisses the dialog.
     */
    private void updateDialog(String content, boolean isShow, final String url, boolean isCancel, int color, String version, String character) {
        final UpdateDialog dialog = new UpdateDialog(this, R.style.MyDialog, isShow);
        dialog.setResId(R.mipmap.def_update);
        dialog.setContent(content);
        dialog.setVersion("最新版本:" + version);
        dialog.setCharacter(character);
        dialog.setContentColor(color);
        if (isCancel) {
            dialog.setNegative("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else {
            dialog.setNegative(null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        dialog.setPositive("立即更新", R.drawable.c_100r_bfd158, getResources().getColor(R.color._ffffff), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, then url is opened with ACTION_VIEW in whatever
                // app handles it.
                dialog.dismiss();
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(url);
                    intent.setData(uri);
                    // startActivity throws when no app can handle the URL; the catch turns that
                    // into a toast.
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.getStackTrace();
                    new MyToast(context).showToast("浏览器打开失败");
                }
            }
        });
        dialog.show();
    }

    private void identity() {
        // A missing access token or user name means no login data, so the home screen opens on the
        // catalog tab instead of tasks.
        String token = spu.getString("accessToken", "");
        String name = spu.getString("user_name", "");
        if (token.length() == 0 || name.length() == 0) {
            index = INDEX_CATALOG;
            setView(index);
        }
    }

}
