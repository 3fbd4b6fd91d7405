/*
 * Lets the user edit their display name. The current User arrives in the intent, the text field
 * keeps a space-free copy capped at 13 characters, and Save sends the changed User to the server
 * on a background thread. On success, the main-thread handler stores the name in preferences,
 * returns it to the caller with RESULT_OK and closes the screen. On failure a toast appears and
 * the screen stays open.
 */
package com.elmetec.student.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmetec.student.R;
import com.elmetec.student.activity.base.BaseActivity;
import com.elmetec.student.bean.User;
import com.elmetec.student.business.UserBusiness;
import com.elmetec.student.business.businessImpl.UserBusinessImpl;
import com.elmetec.student.util.NetworkUtil;
import com.elmetec.student.util.SoftInputUtil;
import com.elmetec.student.widget.MyToast;
import com.umeng.analytics.MobclickAgent;

public class ModifyNameActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvSave;
    private EditText etName;
    private LinearLayout llClean;
    private UserBusiness userBusiness;
    private NetworkUtil networkUtil;
    private MyToast toast;
    private SoftInputUtil softInputUtil;

    private User user;
    private String name_old = "";
    /**
     * Latest edited name with spaces removed; it starts as the incoming name, so Save works before
     * any edit.
     */
    private String name_new = "";

    /**
     * Background results come back here on the main thread: 1 means success, -1 means failure.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    spu.edit().putString("user_name", name_new).commit();
                    Intent result = new Intent();
                    // The result carries only the name, under user_name.
                    result.putExtra("user_name",name_new);
                    setResult(Activity.RESULT_OK,result);
                    finish();
                    break;
                case -1:
                    toast.showToast(getResources().getString(R.string.fail));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_modify_name);
        // Must run before initWidget, which fills the field from user; the intent has to carry a
        // user, since getIntentData reads its name at once.
        getIntentData();
        initInstance();
        initWidget();
    }

    @Override
    protected void getIntentData() {
        super.getIntentData();
        user = (User) getIntent().getParcelableExtra("user");
        name_new = user.getName();
    }

    @Override
    protected void initInstance() {
        super.initInstance();
        userBusiness = UserBusinessImpl.getInstance(this);
        networkUtil = new NetworkUtil(this);
        softInputUtil = new SoftInputUtil(this);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        ivBack = (ImageView) this.findViewById(R.id.ivLeft);
        ivBack.setImageResource(R.mipmap.close);
        ivBack.setVisibility(View.VISIBLE);

        tvTitle = (TextView) this.findViewById(R.id.tvTitle);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(getResources().getString(R.string.title_mod_name));

        tvSave = (TextView) this.findViewById(R.id.tvRight);
        tvSave.setText(getResources().getString(R.string.save));
        tvSave.setTextColor(getResources().getColor(R.color._86af49));
        tvSave.setClickable(true);
        tvSave.setBackgroundResource(0);
        tvSave.setVisibility(View.VISIBLE);
        tvSave.setOnClickListener(this);

        etName = (EditText) this.findViewById(R.id.etName);
        etName.setText(user.getName());
        etName.setSelection(user.getName().length());
        etName.addTextChangedListener(this);

        llClean = (LinearLayout) this.findViewById(R.id.llClean);
        toast = new MyToast(this);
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
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Removes every space character, so "a b" becomes "ab"; an empty result disables Save and
        // hides the clear control.
        name_new = etName.getText().toString().replaceAll(" ", "");
        if (name_new.length() == 0) {
            llClean.setVisibility(View.GONE);
            tvSave.setTextColor(getResources().getColor(R.color._d8d8d8));
            tvSave.setClickable(false);
        } else {
            llClean.setVisibility(View.VISIBLE);
            // Over 13 characters, setText with the first 13 fires this listener again, which sets
            // name_new to those 13, so the cursor lands at 13. For example, 14 typed letters keep
            // the first 13.
            if (name_new.length() > 13) {
                toast.showToast(getResources().getString(R.string.upperlimit_8));
                etName.setText(name_new.substring(0, 13));
                etName.setSelection(name_new.length());
            }
            tvSave.setTextColor(getResources().getColor(R.color._86af49));
            tvSave.setClickable(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivLeft:
                finish();
                break;
            case R.id.tvRight:
                // Sends name_new, the space-free text, rather than the raw field contents.
                user.setName(name_new);
                save();
                break;
            case R.id.llClean:
                etName.setText("");
                break;
        }
    }

    private void save() {
        if (networkUtil.getType() == 0) {
            toast.showToast(getResources().getString(R.string.network_0));
        } else {
            new Thread(new Runnable() {
                public void run() {
                    // Starts at -1 so that an exception counts as failure; only a status of 0
                    // posts success.
                    int status = -1;
                    try {
                        status = userBusiness.modifyInformation(user);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (status == 0) {
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(-1);
                    }
                }
            }).start();
        }
    }


}
