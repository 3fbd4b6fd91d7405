/*
 * Shows the current user's teacher profile and lets the user bind to or unbind from that teacher.
 * The profile comes from the "teacher" intent extra. When that extra is absent, it is fetched with
 * userBusiness.myTeacher on a worker thread. Results return to the main thread as message codes on
 * handler, which either runs refresh() or reports the bind outcome. The preference user_hasTeacher
 * drives the bound or unbound look and decides which way bind() goes. onCreate calls initInstance
 * before initWidget because initWidget already uses networkUtil and may start a load that needs
 * userBusiness.
 */
package com.elmetec.student.activity.teacher;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.elmetec.student.R;
import com.elmetec.student.activity.base.BaseActivity;
import com.elmetec.student.bean.MyTeacher;
import com.elmetec.student.business.UserBusiness;
import com.elmetec.student.business.businessImpl.UserBusinessImpl;
import com.elmetec.student.constant.IntegerConstant;
import com.elmetec.student.util.FileUtil;
import com.elmetec.student.util.NetworkUtil;
import com.elmetec.student.util.ScreenUtil;
import com.elmetec.student.widget.CircleImageView;
import com.elmetec.student.widget.MyDialog2;
import com.elmetec.student.widget.MyToast;
import com.elmetec.student.widget.NoneView;
import com.elmetec.student.widget.PopupWindowLV;
import com.umeng.analytics.MobclickAgent;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * @description 老师信息
 */
public class DetailActivity extends BaseActivity implements View.OnClickListener , PopupWindowLV.OnPopupWindowLVListener{
    
    private TextView tvNone, btnNone;
    private LinearLayout llNone, llLoading;
    private ImageView ivNone, ivBack, ivBind, ivMore, ivGlass;
    private TextView tvTitle, tvName, tvPhone, tvLocal, tvBind;
    private RelativeLayout rlDetail, rlTop;
    private LinearLayout llBind;
    private NoneView none;
    private CircleImageView ivAvatar;
    private ImageView ivGender;
    private PopupWindow popupWindow;
    private Button btn_disbond, btn_group, btn_tag, btn_cancel;
    private PopupWindowLV popupWindowLV;
    private ScreenUtil screenUtil;
    private UserBusiness userBusiness;
    private MyTeacher teacher;
    private NetworkUtil networkUtil;
    private MyToast toast;
    
    /**
     * Bound to the main looper, so worker threads post codes here instead of touching views. Every
     * message first hides the loading view. Code -1 means the load failed and 1 means it
     * succeeded. Code -2 means a bind request failed, 2 bound, 3 unbound, and 4 that bind returned
     * 500110. Codes 2, 3 and 4 set RESULT_OK and close the screen.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            llLoading.setVisibility(View.GONE);
            switch (msg.what) {
                case -2:
                    toast.showToast("请求失败");
                    break;
                // 请求失败
                case -1:
                    toast.showToast("请求失败");
                    break;
                // 请求老师信息成功
                case 1:
                    refresh();
                    break;
                // 绑定
                case 2:
                    toast.showToast(getResources().getString(R.string.bind_1));
                    setResult(RESULT_OK);
                    finish();
                    break;
                // 解绑
                case 3:
                    toast.showToast("解绑成功");
                    // After an unbind, a stored value of 1 or 2 is reset to 3, the same value
                    // getInt falls back to when nothing is stored; other values are left
                    // unchanged.
                    if (spu.getInt("user_hasTeacher", 3) == 2 || spu.getInt("user_hasTeacher", 3) == 1) {
                        spu.edit().putInt("user_hasTeacher", 3).commit();
                    }
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 4:
                    toast.showToast(getResources().getString(R.string.bind_3));
                    setResult(RESULT_OK);
                    finish();
            }
        }   
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_detail);
        getIntentData();
        initInstance();
        initWidget();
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
    protected void getIntentData() {
        super.getIntentData();
        teacher = getIntent().getParcelableExtra("teacher");
    }

    @Override
    protected void initInstance() {
        super.initInstance();
        userBusiness = UserBusinessImpl.getInstance(this);
        screenUtil = new ScreenUtil(this);
        networkUtil = new NetworkUtil(this);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        ivGlass= (ImageView) findViewById(R.id.ivGlass);
        rlTop = (RelativeLayout) findViewById(R.id.rlTop);
        rlTop.setBackgroundColor(Color.TRANSPARENT);
        ivBack = (ImageView) findViewById(R.id.ivLeft);
        ivBack.setVisibility(View.VISIBLE);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("我的老师");
        ivMore = (ImageView) findViewById(R.id.ivRight);
        ivMore.setImageResource(R.mipmap.more);
        ivMore.setClickable(false);
        llNone = (LinearLayout) findViewById(R.id.llNone);
        ivNone = (ImageView) findViewById(R.id.ivNone);
        tvNone = (TextView) findViewById(R.id.tvNone);
        btnNone = (TextView) findViewById(R.id.btnNone);
        none = new NoneView(context);
        none.setLlNone(llNone);
        none.setIvNone(ivNone);
        none.setTvNone(tvNone);
        none.setBtnNone(btnNone);
        none.setOnClickListener(this);
        llLoading = (LinearLayout) findViewById(R.id.llLoading);
        rlDetail = (RelativeLayout) findViewById(R.id.rlDetail);
        ivAvatar = (CircleImageView) findViewById(R.id.ivAvatar);
        tvName = (TextView) findViewById(R.id.tvName);
        tvPhone = (TextView) findViewById(R.id.tvPhone);
        tvLocal = (TextView) findViewById(R.id.tvLocal);
        ivGender = (ImageView) findViewById(R.id.ivGender);
        llBind = (LinearLayout) findViewById(R.id.llBind);
        ivBind = (ImageView) findViewById(R.id.ivBind);
        tvBind = (TextView) findViewById(R.id.tvBind);
        popupWindowLV = new PopupWindowLV(this);
        popupWindowLV.setOnPopupWindowLVListener(this);
        toast = new MyToast(this);
        // With no network, only the retry view is visible, and the top bar and details stay hidden
        // until btnNone reloads.
        if (networkUtil.getType() == 0) {
            none.setWidget(R.mipmap.def_no_network, getResources().getString(R.string.none_wifi), getResources().getString(R.string.tryAgain));
            rlTop.setVisibility(View.GONE);
            rlDetail.setVisibility(View.GONE);
        }else {
            // Details stay hidden until refresh() fills them. A stored value of 2 is treated as
            // bound: the more button appears and the bind button turns grey with a check and 已绑定.
            rlDetail.setVisibility(View.GONE);
            if (spu.getInt("user_hasTeacher", 3) == 2) {
                ivMore.setVisibility(View.VISIBLE);
                llBind.setBackgroundResource(R.drawable._9b9b9b_stroke_24r);
                ivBind.setImageResource(R.mipmap.info_check);
                tvBind.setTextColor(getResources().getColor(R.color._9b9b9b));
                tvBind.setText("已绑定");
            }
            // A teacher passed in the intent is shown at once with no request; otherwise it is
            // fetched in the background.
            if (teacher == null) {
                initData();
            }
            if (teacher != null) {
                refresh();
            }
        }
    }
    
    @Override
    protected void initData() {
        super.initData();
        // The loading view is shown here and hidden by the handler on whatever code the worker
        // sends.
        llLoading.setVisibility(View.VISIBLE);
        if (networkUtil.getType() == 0) {
            none.setWidget(R.mipmap.def_no_network, getResources().getString(R.string.none_wifi), getResources().getString(R.string.tryAgain));
            llLoading.setVisibility(View.GONE);
        }else {
            new Thread(new Runnable() {
                
                @Override
                public void run() {
                    try {
                        // The raw region resource is opened and closed before the request. A
                        // failure there, or any exception from myTeacher, is reported as code -1.
                        context.getResources().openRawResource(R.raw.region).close();
                        // teacher is assigned on the worker thread and read on the main thread
                        // only after message 1 reaches the handler; user_id falls back to 0 if
                        // nothing is stored.
                        teacher = userBusiness.myTeacher(spu.getInt("user_id", 0));
                        if (teacher != null) {
                            handler.sendEmptyMessage(1);
                        }else {
                            handler.sendEmptyMessage(-1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(-1);
                    }
                }
            }).start();
        }
    }
    
    private void refresh() {
        // The load can finish after the screen has started closing, so views are only filled while
        // it is still active.
        if (!isFinishing()) {
            rlDetail.setVisibility(View.VISIBLE);
            // The more button stays unclickable from initWidget until here, so its menu only opens
            // once teacher data exists.
            ivMore.setClickable(true);
            // 模糊图片
            RequestOptions options = new RequestOptions();
            // The same avatar URL is loaded a second time, center-cropped and blurred with radius
            // 25, as the header background behind the circular avatar.
            options.transforms(new CenterCrop(), new BlurTransformation(25))
                .override(IntegerConstant.OVERRIDE_WIDTH, IntegerConstant.OVERRIDE_HEIGHT);
            // 头像
            RequestOptions avatarOptions = new RequestOptions();
            avatarOptions.dontAnimate().placeholder(R.mipmap.info_avatar).error(R.mipmap.info_avatar);
            Glide.with(context).load(teacher.getData().getAvatar()).apply(options).into(ivGlass);
            rlTop.setBackgroundColor(getResources().getColor(R.color._00ffffff));
            // An avatar value that is null, empty or the literal text "null" gets the default
            // image instead of a request.
            if (teacher.getData().getAvatar() != null && teacher.getData().getAvatar().length()!=0 && !"null".equals(teacher.getData().getAvatar())) {
                String avatarUrl = teacher.getData().getAvatar();
                Glide.with(this).load(avatarUrl).apply(avatarOptions).into(ivAvatar);
            }else {
                ivAvatar.setImageResource(R.mipmap.info_avatar);
            }
            // The name is run through FileUtil.decode before display; dialog() decodes it the same
            // way.
            String name = new FileUtil().decode(teacher.getData().getName());
            tvName.setText(name);
            tvPhone.setText(teacher.getData().getPhoneNumber());
            // 地区
            if(teacher.getData().getCityName() != null && teacher.getData().getCityName().length() > 0){
                tvLocal.setText(teacher.getData().getCityName());
            }else if(teacher.getData().getCityName() == null || teacher.getData().getCityName().length() == 0){
                if(teacher.getData().getProvinceName() != null && teacher.getData().getProvinceName().length() > 0){
                    tvLocal.setVisibility(View.VISIBLE);
                    tvLocal.setText(teacher.getData().getProvinceName());
                }else{
                    tvLocal.setText("未填写");
                }
            }
            // Sex 0 picks the info_gender_m icon and 1 picks info_gender_f; any other value hides
            // the icon.
            int gender = teacher.getData().getSex();
            if (gender == 0) {
                ivGender.setVisibility(View.VISIBLE);
                ivGender.setImageResource(R.mipmap.info_gender_m);
            }else if (gender == 1) {
                ivGender.setVisibility(View.VISIBLE);
                ivGender.setImageResource(R.mipmap.info_gender_f);
            }else {
                ivGender.setVisibility(View.GONE);
            }
            // Repeats the bound styling from initWidget once data is shown, with a different
            // border drawable.
            if (spu.getInt("user_hasTeacher", 3) == 2) {
                ivMore.setVisibility(View.VISIBLE);
                llBind.setBackgroundResource(R.drawable._d8d8d8_stroke_24r);
                ivBind.setImageResource(R.mipmap.info_check);
                tvBind.setTextColor(getResources().getColor(R.color._9b9b9b));
                tvBind.setText("已绑定");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ivLeft:
            finish();
            break;
        case R.id.ivRight:
            popupWindowMore();
            break;
        case R.id.btnNone:
            // Retry: if the network is still down, only a toast shows. Otherwise the retry view is
            // cleared, the top bar returns and the load runs again.
            if (networkUtil.getType() == 0) {
                toast.showToast("请检查网络");
            }else {
                none.setWidget(0, null, null);
                rlTop.setVisibility(View.VISIBLE);
                initData();
            }
            break;
        case R.id.llBind:
            // The bind button only acts while not bound; unbinding goes through the more menu and
            // the confirmation in dialog().
            if (spu.getInt("user_hasTeacher", 3) != 2) {
                bind();
            }
            break;
        case R.id.btn_cancel:
            popupWindow.dismiss();
            break;
        case R.id.btn_disbond:
            dialog();
            break;
        }
    }
    
    @Override
    public void onItemClick(int position) {
        switch (position) {
        case 0:
            dialog();
            break;
        }
    }   
    
    private void dialog() {
        // Dismisses the more-menu popup first, which relies on popupWindowMore having created
        // popupWindow.
        popupWindow.dismiss();
        final MyDialog2 dialog = new MyDialog2(this, R.style.MyDialog, false);

        dialog.setContent("确定与\""+new FileUtil().decode(teacher.getData().getName())+"\"解除绑定？");
        dialog.setNegative("不解绑", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositive("解绑", R.drawable.c_100r_bfd158, getResources().getColor(R.color._ffffff), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Confirming calls bind(), which picks the direction from the stored value; with 2
                // stored, it sends an unbind.
                bind();
            }
        });
        dialog.show();
    }
    
    private void bind() {
        if (networkUtil.getType() == 0) {
            toast.showToast("请检查网络连接");
        }else {
            new Thread(new Runnable() {
                
                @Override
                public void run() {
                    // The direction is read from the preference when the request runs: anything
                    // but 2 binds, and 2 unbinds. Response 0 maps to message 2 or 3, 500110 to 4,
                    // and any other code or exception to -2.
                    boolean bind = false;
                    try {
                        if (spu.getInt("user_hasTeacher", 3) != 2) {
                            bind = true;
                        }
                        int code = userBusiness.bind(bind, spu.getInt("user_id", 0), teacher.getData().getTeacherId());
                        if (code == 0) {
                            if (bind) {
                                handler.sendEmptyMessage(2);
                            }else {
                                handler.sendEmptyMessage(3);
                            }
                        }else if (code == 500110) {
                            handler.sendEmptyMessage(4);
                        }else {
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
    
    private void popupWindowMore() {
        // A new view and popup are built on each tap, so btn_disbond, btn_cancel and popupWindow
        // always refer to the latest menu.
        View popupWindowView = LayoutInflater.from(context).inflate(R.layout.popupwindow_stu, null);
        btn_disbond = (Button) popupWindowView.findViewById(R.id.btn_disbond);
        btn_disbond.setOnClickListener(this);
        btn_cancel = (Button) popupWindowView.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);
        popupWindow = new PopupWindow(popupWindowView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xffffff));
        popupWindow.setOutsideTouchable(true);
        // The background is dimmed with 0.7 while the menu is open, and the dismiss listener
        // restores it with 1, whichever way the popup closes.
        screenUtil.darkenBackground(0.7f);
        popupWindow.showAtLocation(popupWindowView, Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                screenUtil.darkenBackground(1f);
            }
        });
    }
}
