/*
 * Shows the screen for a student with no teacher, plus a list of teacher applications loaded on a
 * worker thread through userBusiness.myTeacherApply. Worker threads do not touch views: they post
 * result codes to handler, which runs on the main looper and either fills the adapter or shows a
 * toast. A bind tap from the adapter saves an application on another thread. On success it records
 * user_hasTeacher as 2 in spu and closes the screen. The add button opens SearchActivity, and an
 * OK result from it closes this screen as well.
 */
package com.elmetec.student.activity.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetec.student.R;
import com.elmetec.student.activity.base.BaseActivity;
import com.elmetec.student.adapter.ApplyTeacherAdapter;
import com.elmetec.student.bean.ApplyTeacher;
import com.elmetec.student.business.UserBusiness;
import com.elmetec.student.business.businessImpl.UserBusinessImpl;
import com.elmetec.student.widget.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class NoneActivity extends BaseActivity implements View.OnClickListener, ApplyTeacherAdapter.ApplyTeacherAdapterListener {
    private ImageView ivBack;
    private TextView tvTitle;
    private LinearLayout llNone;
    private ImageView ivNone;
    private TextView tvNone;
    private LinearLayout llBind;
    private TextView tvBind;

    private ListView lvTeacher;
    /**
     * Starts empty and is replaced wholesale by the worker thread's result, never appended to; the
     * main thread reads it only after message 1 arrives.
     */
    private List<ApplyTeacher> allApplyTeacher = new ArrayList<ApplyTeacher>();
    private ApplyTeacherAdapter adapter;

    private MyToast toast;
    private UserBusiness userBusiness;
    /**
     * Message codes are 1 for list loaded, -1 for load failed, 2 for bind saved and -2 for bind
     * failed. Both failures show the same toast, and unknown codes are ignored.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    adapter.setApplyTeachers(allApplyTeacher);
                    break;
                case -1:
                    toast.showToast("请求失败");
                    break;
                case -2:
                    toast.showToast("请求失败");
                    break;
                case 2:
                    // commit writes synchronously, so the stored 2 is in place before finish runs
                    // and before any screen opened afterwards reads it.
                    spu.edit().putInt("user_hasTeacher", 2).commit();
                    finish();
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_none);
        initInstance();
        initWidget();
        // Runs after initInstance and initWidget because the worker needs userBusiness and message
        // 1 needs adapter to exist.
        getTeacher();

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
    protected void initInstance() {
        super.initInstance();
        userBusiness = UserBusinessImpl.getInstance(this);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        ivBack = (ImageView) findViewById(R.id.ivLeft);
        ivBack.setVisibility(View.VISIBLE);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(getResources().getString(R.string.title_teacher));
        llNone = (LinearLayout) findViewById(R.id.llNone);
        llNone.setVisibility(View.VISIBLE);
        ivNone = (ImageView) findViewById(R.id.ivNone);
        ivNone.setImageResource(R.mipmap.def_no_bond);
        tvNone = (TextView) findViewById(R.id.tvNone);
        tvNone.setText(getResources().getString(R.string.none_teacher));
        llBind = (LinearLayout) findViewById(R.id.llBind);
        llBind.setVisibility(View.VISIBLE);
        tvBind = (TextView) findViewById(R.id.tvBind);
        tvBind.setText(getResources().getString(R.string.add_teacher));
        toast = new MyToast(this);

        lvTeacher = (ListView) findViewById(R.id.lvTeacher);
        adapter = new ApplyTeacherAdapter(this);
        // Routes bind taps on list rows back to onBindClick.
        adapter.setListener(this);
        lvTeacher.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivLeft:
                finish();
                break;
            case R.id.llBind:
                // Request code 1 is the one onActivityResult checks.
                startActivityForResult(new Intent(context, SearchActivity.class), 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SearchActivity sets RESULT_OK only after its detail screen returned OK. A completed bind
        // there therefore closes this screen too, while a cancel keeps it open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    finish();
                    break;
            }
        }
    }

    private void getTeacher() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    allApplyTeacher = userBusiness.myTeacherApply();
                    // A null list counts as a failure just like a thrown exception, so the adapter
                    // is not handed null.
                    if (allApplyTeacher != null) {
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(-1);
                }
            }
        }).start();
    }

    @Override
    public void onBindClick(ApplyTeacher applyTeacher) {
        // A null row is ignored and sends no message.
        if (applyTeacher != null) {
            saveTeacherApply(applyTeacher.getTeacherId());
        }
    }

    private void saveTeacherApply(final long teacherId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int status = userBusiness.saveTeacherApply(teacherId);
                    // Only status 0 counts as saved; any other status, or an exception, sends -2.
                    if (status == 0) {
                        handler.sendEmptyMessage(2);
                    }else{
                        handler.sendEmptyMessage(-2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(-2);
                }
            }
        }).start();
    }
}
