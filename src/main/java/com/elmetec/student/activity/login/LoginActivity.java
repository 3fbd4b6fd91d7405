/*
 * Signs a student in with a phone number and a four-character SMS code. Edits to both fields go
 * through one text watcher that shows the clear icons and enables the code and login buttons. The
 * code request and the login run on worker threads and report back by message codes to a
 * main-looper handler. The handler drives a 60-step countdown, shows errors, stores the signed-in
 * user in preferences and closes the screen. A user without a name is first sent to FirstActivity,
 * and only its OK result closes this screen.
 */
package com.elmetec.student.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.elmetec.student.R;
import com.elmetec.student.activity.base.BaseActivity;
import com.elmetec.student.bean.User;
import com.elmetec.student.business.UserBusiness;
import com.elmetec.student.business.businessImpl.UserBusinessImpl;
import com.elmetec.student.util.MyToastUtils;
import com.elmetec.student.util.NetworkUtil;
import com.elmetec.student.util.SoftInputUtil;
import com.elmetec.student.widget.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Acts as its own click, editor-action and text-change listener, so the fields phone and code hold
 * the space-stripped input last read by afterTextChanged or login.
 */
public class LoginActivity extends BaseActivity implements OnClickListener,
        OnEditorActionListener, TextWatcher {

    private UserBusiness userBusiness;

    private SoftInputUtil softInputUtil;

    private String phone;
    private String code;
    /**
     * Starts as the stored id and name from initInstance and is replaced by the server's user on a
     * successful login; case 2 of the handler reads it.
     */
    private User user;

    private NetworkUtil networkUtil;

    private EditText etPhone;
    // 清空编辑框图标
    private LinearLayout llClean_p;
    private EditText etCode;
    // 清空编辑框图标
    private LinearLayout llClean_c;
    private TextView tvGetCode;
    private TextView tvLogin;

    private MyToast toast;

    /**
     * Created anew for each countdown and released when the count reaches 0 or the screen is
     * destroyed.
     */
    private Timer timer;
    /**
     * Remaining countdown seconds, decremented on the timer's thread on each tick and reset to 60
     * when it reaches 0.
     */
    private int second = 60;

    /**
     * Swaps the phone field's background between a focused and an unfocused drawable; onFocusCode
     * does the same for the code field.
     */
    private OnFocusChangeListener onFocusPhone = new OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                etPhone.setBackgroundResource(R.drawable._86af49_sf_100r);
            } else {
                etPhone.setBackgroundResource(R.drawable._ffffff_filling_100r);
            }
        }
    };

    private OnFocusChangeListener onFocusCode = new OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            if (hasFocus) {
                etCode.setBackgroundResource(R.drawable._86af49_sf_100r);
            } else {
                etCode.setBackgroundResource(R.drawable._ffffff_filling_100r);
            }
        }
    };

    /**
     * Bound to the main looper so the worker threads and the timer can change views: 1 code sent,
     * -1 code failed, -2 login failed, 2 login succeeded, 3 countdown tick.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: // 验证码发送成功，开始倒计时
                    Toast.makeText(context, "发送成功", Toast.LENGTH_SHORT).show();

                    timer = new Timer();
                    // Delay 0 and period 1000 ms make the first tick fire at once, so the label
                    // shows 59 immediately and reaches 0 on the tick at about 59 s.
                    timer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            second--;
                            handler.sendEmptyMessage(3);
                        }
                    }, 0, 1000);
                    break;
                case -1: // 发送短信失败
                    // Restores the initial label, which afterTextChanged accepts as an enabled
                    // state.
                    tvGetCode.setText("获取验证码");
                    tvGetCode.setTextColor(getResources().getColor(
                            R.color._86af49));
                    tvGetCode.setBackgroundResource(R.drawable.s_100r_86af49);
                    tvGetCode.setClickable(true);
                    toast.showToast(getResources().getString(R.string.fail_code));
                    break;
                case -2: // 登录失败
                    tvLogin.setText(getResources().getString(R.string.login));
                    tvLogin.setBackgroundResource(R.drawable._86af49_filling_22r_click);
                    tvLogin.setClickable(true);

                    // A message sent with sendEmptyMessage(-2) has no data, so getData gives an
                    // empty bundle, getString returns null and the default text is shown.
                    Bundle bundle = msg.getData();
                    String errorText = "登录异常，请稍后再试";

                    if (bundle.getString("msg") != null) {
                        errorText = bundle.getString("msg");
                        // A server message containing the incorrect-code phrase is shortened to a
                        // plain wrong-code text.
                        if(errorText.contains("验证码不正确")){
                            errorText = "验证码错误" ;
                        }
                    }
                    toast.showToast(errorText);
                    break;
                case 2: // 登录成功

                    tvLogin.setText(getResources().getString(R.string.login));
                    tvLogin.setBackgroundResource(R.drawable._86af49_filling_22r_click);
                    tvLogin.setClickable(true);

                    String userName = user.getName();
                    // commit writes synchronously, so every user field is stored before the
                    // broadcasts below are sent.
                    spu.edit().putInt("user_id", user.getId()).commit();
                    spu.edit().putString("user_name", userName).commit();
                    spu.edit().putString("user_alias", user.getAlias()).commit();
                    spu.edit().putInt("user_hasTeacher", user.getHasTeacher()).commit();
                    spu.edit().putString("accessToken", user.getAccessToken()).commit();
                    spu.edit().putString("share", user.getShare()).commit();

                    // Local broadcasts reach only receivers inside this app process.
                    LocalBroadcastManager.getInstance(LoginActivity.this).sendBroadcast(new Intent("refresh_task_flag"));
                    LocalBroadcastManager.getInstance(LoginActivity.this).sendBroadcast(new Intent("home_jpush_flag"));

                    // With a non-empty name the countdown stops, a global "parentFragment"
                    // broadcast goes out and the screen returns RESULT_OK. Otherwise FirstActivity
                    // gets the user under request code 1, answered in onActivityResult.
                    if (userName != null && userName.length() != 0) {

                        if (timer != null) {
                            timer.cancel();
                        }

                        Intent intent = new Intent() ;
                        intent.setAction("parentFragment") ;
                        context.sendBroadcast(intent);

                        setResult(RESULT_OK);
                        finish();

                    } else {
                        Intent intent = new Intent(context, FirstActivity.class);
                        intent.putExtra("user", user);
                        startActivityForResult(intent, 1);
                    }
                    break;
                case 3: // 倒计时
                    // At 0 the timer is released and the resend label is shown, and that label is
                    // one of the two texts afterTextChanged treats as enabled.
                    if (second == 0) {
                        second = 60;
                        timerRelease();

                        tvGetCode.setClickable(true);
                        tvGetCode.setTextColor(getResources().getColor(
                                R.color._86af49));
                        tvGetCode.setBackgroundResource(R.drawable.s_100r_86af49);
                        tvGetCode.setText("重新获取");
                    } else {
                        tvGetCode.setClickable(false);
                        tvGetCode.setTextColor(getResources().getColor(
                                R.color._cad1be));
                        tvGetCode.setBackgroundResource(R.drawable.s_100r_cad1be);
                        // For example "42" followed by the "after" string; this label matches
                        // neither text checked in afterTextChanged.
                        tvGetCode.setText(second + getResources().getString(R.string.after));
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        initInstance();
        initWidget();

        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the session's resume and pause to the MobclickAgent analytics.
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
        // Stops the countdown so no further ticks post message 3 after the screen is destroyed.
        timerRelease();
    }

    @Override
    protected void initInstance() {
        super.initInstance();
        userBusiness = UserBusinessImpl.getInstance(this);
        softInputUtil = new SoftInputUtil(this);
        networkUtil = new NetworkUtil(this);
        user = new User();
        // Defaults 0 and empty string apply when nothing is stored yet.
        user.setId(spu.getInt("user_id", 0));
        user.setName(spu.getString("user_name", ""));
    }

    @Override
    protected void initWidget() {
        super.initWidget();

        etPhone = (EditText) findViewById(R.id.etPhone);
        // Both fields share this activity as watcher; only the code field also handles the
        // keyboard's done action.
        etPhone.addTextChangedListener(this);
        etPhone.setOnFocusChangeListener(onFocusPhone);
        llClean_p = (LinearLayout) findViewById(R.id.llClean_p);

        etCode = (EditText) findViewById(R.id.etCode);
        etCode.addTextChangedListener(this);
        etCode.setOnFocusChangeListener(onFocusCode);
        etCode.setOnEditorActionListener(this);
        llClean_c = (LinearLayout) findViewById(R.id.llClean_c);

        tvGetCode = (TextView) findViewById(R.id.tvGetCode);
        tvLogin = (TextView) findViewById(R.id.tvLogin);

        toast = new MyToast(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Both fields are re-read on every edit to either, with all spaces stripped: typing "123
        // 4567 8901" gives an 11-character phone.
        phone = etPhone.getText().toString().replace(" ", "");
        code = etCode.getText().toString().replace(" ", "");

        if (phone.length() > 0) {
            llClean_p.setVisibility(View.VISIBLE);
        } else {
            llClean_p.setVisibility(View.GONE);
        }
        if (code.length() > 0) {
            llClean_c.setVisibility(View.VISIBLE);
        } else {
            llClean_c.setVisibility(View.GONE);
        }

        // The code button needs exactly 11 phone characters and login also needs exactly 4 code
        // characters; any other phone length disables both buttons.
        if (phone.length() == 11) {
            // The button is enabled only while it shows the initial label or the resend label.
            // During the countdown the label differs, so typing cannot re-enable it.
            if ("获取验证码".equals(tvGetCode.getText().toString())
                    || "重新获取".equals(tvGetCode.getText().toString())) {
                tvGetCode.setClickable(true);
                tvGetCode.setTextColor(getResources().getColor(R.color._86af49));
                tvGetCode.setBackgroundResource(R.drawable.s_100r_86af49);
            } else {
                tvGetCode.setClickable(false);
                tvGetCode.setTextColor(getResources()
                        .getColor(R.color._cad1be));
                tvGetCode.setBackgroundResource(R.drawable.s_100r_cad1be);
            }
            if (code.length() == 4) {
                tvLogin.setClickable(true);
                tvLogin.setBackgroundResource(R.drawable._86af49_filling_22r_click);
            } else {
                tvLogin.setClickable(false);
                tvLogin.setBackgroundResource(R.drawable.f_100r_d8d8d8);
            }
        } else {
            tvGetCode.setClickable(false);
            tvGetCode.setTextColor(getResources().getColor(R.color._cad1be));
            tvGetCode.setBackgroundResource(R.drawable.s_100r_cad1be);

            tvLogin.setClickable(false);
            tvLogin.setBackgroundResource(R.drawable._cad1be_filling_100r);
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is closed for every click before dispatch.
        softInputUtil.close(etPhone, etCode);

        switch (v.getId()) {
            case R.id.llClean_p:
                etPhone.setText("");
                break;
            case R.id.llClean_c:
                etCode.setText("");
                break;
            case R.id.tvGetCode:
                // Clearing the code disables login through the watcher until a new code is typed.
                if (!etPhone.getText().toString().replace(" ", "").equals("")) {
                    etCode.setText("");
                    getCode();
                }
                break;
            case R.id.tvLogin:
                login();
                break;
            case R.id.llProtocol:
                startActivity(new Intent(context , ProtocolActivity.class));
                break;

        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Uses the values cached by afterTextChanged, so it logs in only under the same length
        // rules that enable the button. Returning false leaves the action unconsumed for default
        // handling.
        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE:
                if (phone != null && phone.length() == 11 && code != null
                        && code.length() == 4) {
                    softInputUtil.close(etPhone, etCode);
                    login();
                }
                break;
        }
        return false;
    }

    private void getCode() {
        // Network type 0 is treated as no connection.
        if (networkUtil.getType() == 0) {
            toast.showToast("请检查网络连接");
        } else {
            // The loading label matches neither enabling text, so edits keep the button disabled
            // until the handler answers with 1 or -1.
            tvGetCode.setText(getResources().getString(R.string.loading_get));
            tvGetCode.setBackgroundResource(R.drawable._cad1be_filling_100r);
            tvGetCode.setClickable(false);

            new Thread(new Runnable() {

                @Override
                public void run() {
                    // A null or empty result (the request was refused) and an exception are all
                    // reported as -1.
                    String code = null;
                    try {
                        // Sends to the phone value last set by afterTextChanged.
                        code = userBusiness.getVerCode(phone);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(code)) {
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(-1);
                    }
                }
            }).start();
        }
    }

    /**
     * Checks only that phone and code are non-empty, not the 11 and 4 lengths the button state
     * uses, then logs in on a worker thread.
     */
    private void login() {
        // Spaces are removed as in afterTextChanged, so the phone is the one the code was sent to.
        phone = etPhone.getText().toString().replace(" ", "");
        if (TextUtils.isEmpty(phone)) {
            MyToastUtils.showShort(this, "手机号不能为空");
        } else {
            code = etCode.getText().toString().replace(" ", "");
            if (TextUtils.isEmpty(code)) {
                MyToastUtils.showShort(this, "验证码不能为空");
            } else {
                if (networkUtil.getType() == 0) {
                    toast.showToast("请检查网络连接");
                } else {
                    // The loading label and disabled state stay until the handler receives 2 or
                    // -2.
                    tvLogin.setText(getResources().getString(R.string.loading_login));
                    tvLogin.setBackgroundResource(R.drawable._cad1be_filling_100r);
                    tvLogin.setClickable(false);

                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                Map<String, String> map = userBusiness.login(
                                        phone, code);
                                // Status "0" marks success and msg then carries the user JSON; any
                                // other status passes msg on as the error text.
                                if ("0".equals(map.get("status"))) {
                                    JSONObject json = new JSONObject(
                                            map.get("msg"));
                                    // Only the student id is logged: the JSON holds the access token.
                                    Log.e("user", json.optString("studentId"));
                                    // Assigned before message 2 is sent, so the handler reads the
                                    // new user.
                                    user = new User(json);
                                    handler.sendEmptyMessage(2);
                                } else {
                                    Message msg = handler.obtainMessage();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("msg", map.get("msg"));
                                    msg.setData(bundle);
                                    msg.what = -2;
                                    handler.sendMessage(msg);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A failed call, a null map or bad JSON ends here with no data,
                                // which shows the default error text.
                                handler.sendEmptyMessage(-2);
                            }
                        }
                    }).start();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 1 from FirstActivity closes this screen with RESULT_OK;
        // any other result leaves it open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    setResult(RESULT_OK);
                    if (timer != null) {
                        timer.cancel();
                    }
                    finish();
                    break;
            }
        }
    }

    /**
     * Nulls the timer after cancelling so a repeated call does nothing.
     */
    private void timerRelease() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
