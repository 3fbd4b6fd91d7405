/*
 * Searches for a teacher by the text typed into etPhone and hands a match to DetailActivity. judge
 * normalises the input and rejects an empty keyword. search then checks connectivity and runs
 * userBusiness.searchTeacher on a worker thread. That thread stores the result in the teacher
 * field and posts a code to the main-looper handler, which opens the detail screen or fills the
 * empty-state panel. When the detail screen returns OK, this screen returns OK to its caller and
 * closes. Separately, onCreate starts getData, which stores the HasTeacher value in spu under
 * user_hasTeacher.
 */
package com.elmetec.student.activity.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmetec.student.R;
import com.elmetec.student.activity.base.BaseActivity;
import com.elmetec.student.bean.HasTeacher;
import com.elmetec.student.bean.MyTeacher;
import com.elmetec.student.bean.User;
import com.elmetec.student.business.UserBusiness;
import com.elmetec.student.business.businessImpl.UserBusinessImpl;
import com.elmetec.student.util.NetworkUtil;
import com.elmetec.student.util.ShareUtil;
import com.elmetec.student.util.SoftInputUtil;
import com.elmetec.student.widget.MyToast;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.media.UMImage;

public class SearchActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {
    private EditText etPhone;
    private LinearLayout llShare;
    private LinearLayout llNone;
    private ImageView ivNone;
    private TextView tvNone;
    private LinearLayout llBind;
    private TextView tvBind;
    private LinearLayout llLoading;
    private TextView tvLoading;

    private MyToast toast;
    private UserBusiness userBusiness;
    private SoftInputUtil softInputUtil;
    private NetworkUtil networkUtil;
    private ShareUtil shareUtil;
    private ShareUtil shareUtil2;
    private User user;

    private String keyword;
    private MyTeacher teacher;
    private HasTeacher hasTeacher;
    /**
     * Reset to false at the start of every search and set true only when search finds no network.
     * It decides whether the llBind button retries or shares.
     */
    private boolean offline;

    /**
     * Every message hides the loading panel first. Code 1 means a teacher was found, 2 means the
     * server reported none (status 500102), and -1 covers every other status, a null result or an
     * exception.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            llLoading.setVisibility(View.GONE);
            switch (msg.what) {
                case 1:
                    llNone.setVisibility(View.GONE);
                    Intent intent = new Intent(context, DetailActivity.class);
                    // teacher was written by the worker thread before it sent message 1. Passing
                    // it as an extra requires MyTeacher to be Serializable or Parcelable.
                    intent.putExtra("teacher", teacher);
                    // Request code 1 is matched in onActivityResult.
                    startActivityForResult(intent, 1);
                    break;
                case -1:
                    llShare.setVisibility(View.GONE);
                    llNone.setVisibility(View.VISIBLE);
                    ivNone.setImageResource(R.mipmap.def_no_search);
                    tvNone.setText("搜索失败");
                    llBind.setVisibility(View.VISIBLE);
                    tvBind.setText("小猪慢弹");
                    break;
                case 2:
                    llShare.setVisibility(View.GONE);
                    llNone.setVisibility(View.VISIBLE);
                    ivNone.setImageResource(R.mipmap.def_no_search);
                    tvNone.setText(getResources().getString(R.string.none_teacher_search));
                    llBind.setVisibility(View.VISIBLE);
                    tvBind.setText("小猪慢弹");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_search);
        initInstance();
        initWidget();
        // Refreshes the stored "user_hasTeacher" flag in the background when this screen opens;
        // after initWidget, because offline it shows a toast.
        getData();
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
        softInputUtil = new SoftInputUtil(this);
        networkUtil = new NetworkUtil(this);
        shareUtil = new ShareUtil(this);
        shareUtil2 = new ShareUtil(this);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        etPhone = (EditText) findViewById(R.id.etPhone);
        // Lets the keyboard's search action start a search through onEditorAction.
        etPhone.setOnEditorActionListener(this);
        llShare = (LinearLayout) findViewById(R.id.llShare);
        llNone = (LinearLayout) findViewById(R.id.llNone);
        llNone.setVisibility(View.GONE);
        ivNone = (ImageView) findViewById(R.id.ivNone);
        tvNone = (TextView) findViewById(R.id.tvNone);
        llBind = (LinearLayout) findViewById(R.id.llBind);
        tvBind = (TextView) findViewById(R.id.tvBind);
        llLoading = (LinearLayout) findViewById(R.id.llLoading);
        tvLoading = (TextView) findViewById(R.id.tvLoading);
        tvLoading.setText(getResources().getString(R.string.loading_search));
        toast = new MyToast(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llClean:
                etPhone.setText("");
                // Reopens the keyboard on the now-empty field so the user can type again at once.
                softInputUtil.show(etPhone, 0);
                break;
            case R.id.llBind:
                // The same button means "try again" after an offline failure and "share"
                // otherwise. offline picks which.
                if (offline) {
                    judge();
                } else {
                    shareUtil2.setTitle(getResources().getString(R.string.share_title));
                    shareUtil2.setDescription(getResources().getString(R.string.share_slogan));
                    // Uses the link stored under "share" in preferences, or an empty string if
                    // none is stored.
                    shareUtil2.setWeb(spu.getString("share", ""));
                    shareUtil2.setThumb(new UMImage(this, R.mipmap.share_t));
                    shareUtil2.setPlatform("WEIXIN");
                    shareUtil2.share();
                }
                break;
            case R.id.tvBack:
                softInputUtil.close(etPhone);
                finish();
                break;
            case R.id.llShare:
                softInputUtil.close(etPhone);
                shareUtil2.setTitle(getResources().getString(R.string.share_title));
                shareUtil2.setDescription(getResources().getString(R.string.share_slogan));
                shareUtil2.setWeb(spu.getString("share", ""));
                shareUtil2.setThumb(new UMImage(this, R.mipmap.share_t));
                shareUtil2.setPlatform("WEIXIN");
                shareUtil2.share();
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                judge();
                break;
        }
        // Returning false leaves the action unconsumed, so the framework's default handling still
        // runs after judge.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    softInputUtil.close(etPhone);
                    // Passes the OK on to the caller. NoneActivity, which starts this screen with
                    // request 1, closes on it as well.
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }

    private void search() {
        // Starts from the loading view with the share row shown, before the network check can
        // replace it with the offline panel.
        llShare.setVisibility(View.VISIBLE);
        llNone.setVisibility(View.GONE);
        llLoading.setVisibility(View.VISIBLE);
        offline = false;
        // A network type of 0 is treated as offline. The retry panel is shown and no thread is
        // started.
        if (networkUtil.getType() == 0) {
            llLoading.setVisibility(View.GONE);
            llNone.setVisibility(View.VISIBLE);
            ivNone.setImageResource(R.mipmap.def_no_network);
            tvNone.setText(getResources().getString(R.string.loadFail));
            llBind.setVisibility(View.VISIBLE);
            tvBind.setText(getResources().getString(R.string.tryAgain));
            offline = true;
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // If opening or closing this raw resource throws, the catch below reports
                        // the search as failed, the same as a failed request.
                        context.getResources().openRawResource(R.raw.region).close();
                        teacher = userBusiness.searchTeacher(keyword);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failed search keeps no teacher from an earlier one.
                        teacher = null;
                    }
                    // Status 500102 is "none found"; any status other than 0 fails like no answer.
                    if (teacher != null) {
                        if (teacher.getStatus() == 0) {
                            handler.sendEmptyMessage(1);
                        } else if (teacher.getStatus() == 500102) {
                            handler.sendEmptyMessage(2);
                        } else {
                            handler.sendEmptyMessage(-1);
                        }
                    } else {
                        handler.sendEmptyMessage(-1);
                    }
                }
            }).start();
        }
    }

    private void judge() {
        // Leading and trailing whitespace is trimmed, then inner spaces are removed. For example,
        // " 138 0013 8000 " becomes "13800138000". Only the space character is stripped from the
        // middle; other whitespace there remains.
        keyword = etPhone.getText().toString().trim();
        keyword = keyword.replace(" ", "");
        softInputUtil.close(etPhone);

        // An input made only of spaces ends up empty here. It shows a toast, reopens the keyboard
        // and starts no search.
        if (keyword.length() == 0) {
            toast.showToast(getResources().getString(R.string.keyword_phone_none));
            softInputUtil.show(etPhone, 0);
        } else {
            llLoading.setVisibility(View.VISIBLE);
            llNone.setVisibility(View.GONE);
            search();
        }
    }

    private void share() {
        shareUtil.setTitle(getResources().getString(R.string.share_title));
        shareUtil.setDescription(getResources().getString(R.string.share_slogan));
        shareUtil.setWeb(spu.getString("share", ""));
        shareUtil.setThumb(new UMImage(this, R.mipmap.share_t));
        shareUtil.share();
    }

    private void getData() {
        // When offline on open, the user only sees a toast and the stored flag keeps its old
        // value.
        if (networkUtil.getType() == 0) {
            toast.showToast(getResources().getString(R.string.network_0));
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (networkUtil.getType() == 0) {
                            toast.showToast(getResources().getString(R.string.network_0));
                        } else {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // If the call throws, or returns null so that getData
                                        // fails, the catch below leaves the stored user_hasTeacher
                                        // unchanged.
                                        hasTeacher = userBusiness.getHasTeacher();
                                        spu.edit().putInt("user_hasTeacher", hasTeacher.getData()).commit();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }
}
