/*
 * Shows either the signed-in student's profile page or, when no access token or user name is
 * stored, a visitor layout with a login prompt. Taps lead to the login, profile, wallet, catalog,
 * teacher, feedback and settings screens. Loading runs as a chain: getData fetches the user on a
 * background thread, then the handler fetches the teacher flag and the sign-in status in turn.
 * Each step posts the next message from a finally block, so the chain reaches refresh even when a
 * fetch throws. refresh runs on the main thread, saves the user to preferences and fills the
 * header views.
 */
package com.elmetec.student.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.elmetec.student.R;
import com.elmetec.student.activity.base.BaseFragment;
import com.elmetec.student.activity.login.LoginActivity;
import com.elmetec.student.activity.mine.money.MoneyHomeActivity;
import com.elmetec.student.activity.teacher.DetailActivity;
import com.elmetec.student.activity.teacher.NoneActivity;
import com.elmetec.student.bean.City;
import com.elmetec.student.bean.HasTeacher;
import com.elmetec.student.bean.PointStatus;
import com.elmetec.student.bean.Province;
import com.elmetec.student.bean.SignPoint;
import com.elmetec.student.bean.User;
import com.elmetec.student.business.UserBusiness;
import com.elmetec.student.business.businessImpl.UserBusinessImpl;
import com.elmetec.student.constant.IntegerConstant;
import com.elmetec.student.util.BaseNoneUtil;
import com.elmetec.student.util.NetworkUtil;
import com.elmetec.student.widget.CircleImageView;
import com.elmetec.student.widget.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.ArrayList;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class MineFragment extends BaseFragment implements View.OnClickListener {
    private View view;
    private UserBusiness userBusiness;
    private NetworkUtil networkUtil;
    private MyToast toast;
    /**
     * Filled by the background fetch in getData, or replaced by the edited copy returned from the
     * profile screen; refresh does nothing while it is null.
     */
    private User user;
    private BaseNoneUtil baseNoneUtil;
    /**
     * Teacher flag from the chain's first handler step; refresh writes its data into the
     * user_hasTeacher preference that the my-teacher tap reads.
     */
    private HasTeacher hasTeacher;
    /**
     * Today's sign-in status, null until the chain's second step succeeds; the sign button only
     * acts when it is set.
     */
    private PointStatus pointstatus;
    /**
     * Result of the sign-in request, passed on to the sign-in detail screen.
     */
    private SignPoint signPoint;

    private RelativeLayout rlCompiler;
    private RelativeLayout rlUser;
    private RelativeLayout rlVisitor;
    private ImageView ivGlass;
    private CircleImageView ivAvatar;
    private TextView tvName;
    private ImageView ivGender;
    private TextView tvLocal;
    private TextView tvPhone;
    private TextView tvBirthday;
    private TextView tvTeacher;
    private TextView tvLogin;
    private ImageView ivLine;
    private RelativeLayout rlIntroduce;
    private RelativeLayout rlMyTeacher;
    private RelativeLayout rlMyMoney;
    private RelativeLayout rlMyCatalog;
    private RelativeLayout rlOperation;
    private RelativeLayout rlOpinion;
    private RelativeLayout rlSetting;


    private LinearLayout llNone;
    private ImageView ivNone;
    private TextView tvNone;
    private TextView btnNone;
    private TextView tv_sign;
    /**
     * Set when a sign-in request starts, so that the next refresh opens the detail screen once and
     * then clears it.
     */
    private boolean isSign = false;

    /**
     * Request code for the wallet and sign-in detail screens; onActivityResult does not match it,
     * so on return the screen is updated by the onResume reload.
     */
    public static final int POINTSTATUS_REQUEST = 17;

    /**
     * Runs on the main looper so the background threads can hand off through messages: 1 fetches
     * the teacher flag, 2 fetches the sign-in status, 3 redraws. A failed fetch leaves its field
     * holding the earlier value, and the chain still moves on.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                hasTeacher = userBusiness.getHasTeacher();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                handler.sendEmptyMessage(2);
                            }
                        }
                    }).start();
                    break;
                case 2:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                pointstatus = userBusiness.pointStatus();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                handler.sendEmptyMessage(3);
                            }
                        }
                    }).start();
                    break;
                case 3:
                    // The chain may end after the fragment has left its activity; the next resume
                    // loads again.
                    if (isAdded()) {
                        refresh();
                    }
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set here because initWidget, initInstance and all the loaders use it.
        context = getActivity();
        view = inflater.inflate(R.layout.mine, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initWidget must run first, because initInstance hands the empty-state views it found to
        // BaseNoneUtil, and init then loads data into the widgets.
        initWidget();
        initInstance();
        init();
    }

    @Override
    protected void initInstance() {
        super.initInstance();
        userBusiness = UserBusinessImpl.getInstance(context);
        networkUtil = new NetworkUtil(context);
        baseNoneUtil = new BaseNoneUtil(context);
        baseNoneUtil.setLlNone(llNone);
        baseNoneUtil.setIvNone(ivNone);
        baseNoneUtil.setTvNone(tvNone);
        baseNoneUtil.setBtnNone(btnNone);
        baseNoneUtil.setOnClickListener(this);

    }

    @Override
    protected void initWidget() {
        super.initWidget();

        rlCompiler = (RelativeLayout) view.findViewById(R.id.rlCompiler);
        rlCompiler.setOnClickListener(this);
        ivGlass = (ImageView) view.findViewById(R.id.ivGlass);
        ivAvatar = (CircleImageView) view.findViewById(R.id.ivAvatar);
        rlUser = (RelativeLayout) view.findViewById(R.id.rlUser);
        tvName = (TextView) view.findViewById(R.id.tvName);
        ivGender = (ImageView) view.findViewById(R.id.ivGender);
        tvLocal = (TextView) view.findViewById(R.id.tvLocal);
        tvPhone = (TextView) view.findViewById(R.id.tvPhone);
        tvBirthday = (TextView) view.findViewById(R.id.tvBirthday);
        tvTeacher = (TextView) view.findViewById(R.id.tvTeacher);

        rlVisitor = (RelativeLayout) view.findViewById(R.id.rlVisitor);
        tvLogin = (TextView) view.findViewById(R.id.tvLogin);
        tvLogin.setOnClickListener(this);

        rlMyTeacher = (RelativeLayout) view.findViewById(R.id.rlMyTeacher);
        rlMyTeacher.setOnClickListener(this);
        rlMyMoney = (RelativeLayout) view.findViewById(R.id.rlMyMoney);
        rlMyMoney.setOnClickListener(this);
        rlMyCatalog = (RelativeLayout) view.findViewById(R.id.rlMyCatalog);
        rlMyCatalog.setOnClickListener(this);
        rlMyTeacher = (RelativeLayout) view.findViewById(R.id.rlMyTeacher);
        rlMyTeacher.setOnClickListener(this);
        rlOpinion = (RelativeLayout) view.findViewById(R.id.rlOpinion);
        rlOpinion.setOnClickListener(this);
        rlSetting = (RelativeLayout) view.findViewById(R.id.rlSetting);
        rlSetting.setOnClickListener(this);
        rlOperation = (RelativeLayout) view.findViewById(R.id.rlOperation);
        rlOperation.setOnClickListener(this);

        toast = new MyToast(context);
        llNone = (LinearLayout) view.findViewById(R.id.llNone);
        ivNone = (ImageView) view.findViewById(R.id.ivNone);
        tvNone = (TextView) view.findViewById(R.id.tvNone);
        btnNone = (TextView) view.findViewById(R.id.btnNone);
        tv_sign = (TextView) view.findViewById(R.id.tv_sign);
        tv_sign.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(context);
        // Reloads on every resume, which also updates the page after returning from any screen
        // this fragment opened.
        initData();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(context);
    }

    @Override
    protected void delayLoad() {
    }

    @Override
    protected void init() {
        initData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A fragment shown again with show() gets no onResume, so reloading here keeps the page
        // current.
        if (!hidden) {
            initData();
        }
    }

    /**
     * With no stored user id (default 0), shows the visitor avatar and name, puts a login prompt
     * in the empty-state widget and hides the sign button; otherwise it clears the empty state and
     * reloads.
     */
    private void visitor() {
        if (spu.getInt("user_id", 0) == 0) {
            ivAvatar.setImageResource(R.mipmap.add_work_plus);
            tvName.setText(getResources().getString(R.string.visitor));
            baseNoneUtil.setWidget(R.mipmap.def_welcome, getResources().getString(R.string.none_login), getResources().getString(R.string.login));
            tv_sign.setVisibility(View.INVISIBLE);
        } else {
            tv_sign.setVisibility(View.VISIBLE);
            baseNoneUtil.setWidget(0, null, null);
            initData();
        }
    }

    @Override
    protected void initData() {
        super.initData();

        // Both the token and the user name must be non-empty to count as signed in; if either is
        // missing, the visitor layout is shown.
        String token = spu.getString("accessToken", "");
        String name = spu.getString("user_name", "");
        if ((token.length() == 0) || (name.length() == 0)) {
            /**
             * 本地无用户信息，则显示默认占位符图片
             */
            rlCompiler.setClickable(false);

            // Background image: the default avatar, center-cropped, blurred with radius 55 and
            // resized to the OVERRIDE constants.
            RequestOptions options = new RequestOptions().centerCrop();
            options.transforms(new CenterCrop(), new BlurTransformation(55))
                    .override(IntegerConstant.OVERRIDE_WIDTH, IntegerConstant.OVERRIDE_HEIGHT);
            Glide.with(context)
                    .load(R.mipmap.info_avatar)
                    .apply(options)
                    .into(ivGlass);

            RequestOptions user_options = new RequestOptions().dontAnimate()
                    .placeholder(R.mipmap.info_avatar)
                    .error(R.mipmap.info_avatar);
            Glide.with(context)
                    .load(R.mipmap.info_avatar)
                    .apply(user_options)
                    .into(ivAvatar);

            rlUser.setVisibility(View.GONE);
            rlVisitor.setVisibility(View.VISIBLE);
            tvTeacher.setTextColor(getResources().getColor(R.color._6c6c6c));
        } else {
            /**
             * 本地有用户信息，则显示用户信息
             */
            rlCompiler.setClickable(true);
            rlUser.setVisibility(View.VISIBLE);
            rlVisitor.setVisibility(View.GONE);
            tvTeacher.setTextColor(getResources().getColor(R.color._6c6c6c));
            // Starts the load chain that ends in refresh.
            getData();
        }
    }


    /**
     * 请求个人信息
     */
    private void getData() {
        // When getType() returns 0, only a toast is shown and the chain does not start, so the
        // views keep their previous content.
        if (networkUtil.getType() == 0) {
            toast.showToast(getResources().getString(R.string.network_0));
        } else {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // The raw region file is parsed into provinces on each load and passed to
                        // getUserInformation with the stored user id (0 when none is stored).
                        InputStream in = context.getResources().openRawResource(R.raw.region);
                        ArrayList<Province> provinces = userBusiness.getProvinces(in);
                        user = userBusiness.getUserInformation(spu.getInt("user_id", 0), provinces);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Posted even on failure so the chain continues; refresh then redraws from
                        // whatever user holds.
                        handler.sendEmptyMessage(1);
                    }
                }
            }).start();
        }
    }

    @Override
    public void onClick(View view) {
        // Read on each tap; an empty token sends the teacher, wallet and catalog entries to the
        // login screen instead.
        String token = spu.getString("accessToken", "");
        switch (view.getId()) {
            case R.id.btnNone://登录
                startActivity(new Intent(context, LoginActivity.class));
                break;
            case R.id.tvLogin://登录
                startActivity(new Intent(context, LoginActivity.class));
                break;
            case R.id.rlCompiler://查看信息
                Intent compiler = new Intent(context, CompilerActivity.class);
                // Passes the user as last loaded; request code 1 is what onActivityResult matches
                // to take the edited user back.
                compiler.putExtra("user", user);
                startActivityForResult(compiler, 1);
                break;
            case R.id.tv_sign://每日签到
                if (pointstatus == null) {
                    toast.showToast("获取签到信息出错");
                } else {
                    // Sign 0 starts a sign-in request, 1 only shows a toast, and any other value
                    // does nothing. After the request the handler re-enters the chain at step 2,
                    // so the status is fetched again before refresh runs; because isSign is set,
                    // toGoSignInfo then opens the detail screen.
                    if (pointstatus.getSign() == 0) {
                        isSign = true;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    signPoint = userBusiness.point();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    handler.sendEmptyMessage(2);
                                }
                            }
                        }).start();
                    } else if (pointstatus.getSign() == 1) {
                        toast.showToast("已经签到");
                    }
                }
                break;
            case R.id.rlMyTeacher://我的老师
                if (token.length() == 0) {
                    startActivity(new Intent(context, LoginActivity.class));
                } else {
                    // Only a stored flag of 2 opens the teacher detail; any other value, including
                    // the default 3 when nothing was stored, opens NoneActivity.
                    if (spu.getInt("user_hasTeacher", 3) == 2) {
                        startActivity(new Intent(context, DetailActivity.class));
                    } else {
                        startActivity(new Intent(context, NoneActivity.class));
                    }
                }
                break;
            case R.id.rlMyMoney://我的钱包
                if (token.length() == 0) {
                    startActivity(new Intent(context, LoginActivity.class));
                } else {
                    Intent money = new Intent(context, MoneyHomeActivity.class);
                    // Hands over the sign-in status from the last load, which is null if that
                    // fetch never succeeded.
                    money.putExtra("pointstatus",pointstatus);
                    startActivityForResult(money,POINTSTATUS_REQUEST);
                }
                break;
            case R.id.rlMyCatalog://我的目录
                if (token.length() == 0) {
                    startActivity(new Intent(context, LoginActivity.class));
                } else {
                    startActivity(new Intent(context, MyCatalogActivity.class));
                }
                break;
            case R.id.rlOperation:
                Intent dynamic = new Intent(context, WebActivity.class);
                startActivity(dynamic);
                break;
            case R.id.rlOpinion://意见反馈
                Intent opinion = new Intent(context, OpinionActivity.class);
                startActivity(opinion);
                break;
            case R.id.rlSetting://系统设置
                Intent setting = new Intent(context, SiteActivity.class);
                startActivity(setting);

                break;
        }
    }

    /**
     * Called at the end of each refresh; it opens the sign-in detail at most once per sign-in
     * started, because the flag is cleared before the activity starts.
     */
    private void toGoSignInfo() {
        if (isSign){
            isSign = false;
            Intent signinfo = new Intent(context, SignInfoActivity.class);
            signinfo.putExtra("signPoint",signPoint);
            startActivityForResult(signinfo,POINTSTATUS_REQUEST);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1 is read: the profile screen returns the edited user, which is shown at
        // once without a network round trip. The null check covers a result sent with no extras.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (data != null) {
                        user = data.getParcelableExtra("user");
                        refresh();
                    }
                    break;
            }
        }
    }

    /**
     * Redraws only when user is set. It first saves the id, name, teacher flag and avatar to
     * preferences, which initData and the teacher tap read later.
     */
    private void refresh() {
        if (user != null) {
            spu.edit().putInt("user_id", user.getId()).commit();
            spu.edit().putString("user_name", user.getName()).commit();
            if (hasTeacher != null) {
                // Skipped when the teacher fetch has not produced a value, so the flag stored
                // earlier stays.
                spu.edit().putInt("user_hasTeacher", hasTeacher.getData()).commit();
            }

            spu.edit().putString("avatar", user.getAvatar()).commit();
            String avatar = user.getAvatar();
            RequestOptions options = new RequestOptions().centerCrop();
            options.transforms(new CenterCrop(), new BlurTransformation(55))
                    .override(IntegerConstant.OVERRIDE_WIDTH, IntegerConstant.OVERRIDE_HEIGHT);

            RequestOptions user_options = new RequestOptions().dontAnimate()
                    .placeholder(R.mipmap.info_avatar)
                    .error(R.mipmap.info_avatar);
            // An empty avatar string loads the bundled default for both the blurred background and
            // the round avatar. The round avatar uses Glide.with(this), which ties that request to
            // this fragment's lifecycle.
            if (avatar.length() > 0) {
                Glide.with(context)
                        .load(avatar)
                        .apply(options)
                        .into(ivGlass);
                Glide.with(this)
                        .load(avatar)
                        .apply(user_options)
                        .into(ivAvatar);
            } else {
                Glide.with(context)
                        .load(R.mipmap.info_avatar)
                        .apply(options)
                        .into(ivGlass);
                Glide.with(this)
                        .load(R.mipmap.info_avatar)
                        .apply(user_options)
                        .into(ivAvatar);
            }

            tvName.setText(user.getName());
            int gender = user.getGender();
            // Gender 0 and 1 pick the two icons; any other value hides the icon.
            if (gender == 0) {
                ivGender.setVisibility(View.VISIBLE);
                ivGender.setImageResource(R.mipmap.info_gender_m);
            } else if (gender == 1) {
                ivGender.setVisibility(View.VISIBLE);
                ivGender.setImageResource(R.mipmap.info_gender_f);
            } else {
                ivGender.setVisibility(View.GONE);
            }

            City city = user.getCity();
            // Location falls back from the city name to the province name to the not-filled label;
            // for example, an empty city with province "X" shows "X".
            if ((city.getName() != null) && (city.getName().length() > 0)) {
                tvLocal.setVisibility(View.VISIBLE);
                tvLocal.setText(city.getName());
            } else if ((city.getName() == null) || (city.getName().length() == 0)) {
                if (user.getProvince().getName() != null && (user.getProvince().getName().length() > 0)) {
                    tvLocal.setVisibility(View.VISIBLE);
                    tvLocal.setText(user.getProvince().getName());
                } else {
                    tvLocal.setVisibility(View.VISIBLE);
                    tvLocal.setText("未填写");
                }
            }

            String phone = user.getPhone();
            // A null phone hides the field, but an empty string shows it blank.
            if (phone != null) {
                tvPhone.setVisibility(View.VISIBLE);
                tvPhone.setText(phone);
            } else {
                tvPhone.setVisibility(View.GONE);
            }

            String birthday = user.getBirthdy();
            // Unlike the phone, a missing birthday still shows, with the not-filled label.
            if (birthday != null && birthday.length() > 0) {
                tvBirthday.setVisibility(View.VISIBLE);
                tvBirthday.setText(birthday);
            } else {
                tvBirthday.setVisibility(View.VISIBLE);
                tvBirthday.setText("未填写");
            }

            // A null status leaves the button looking as it last did; a sign value other than 0 or
            // 1 also changes nothing.
            if (pointstatus != null) {
                if (pointstatus.getSign() == 0) {
                    tv_sign.setText("每日签到");
                    tv_sign.setTextColor(getResources().getColor(R.color._ffffff));
                    tv_sign.setBackground(getResources().getDrawable(R.drawable.no_sign_s));
                } else if (pointstatus.getSign() == 1) {
                    tv_sign.setText("已签到");
                    tv_sign.setTextColor(getResources().getColor(R.color._FF86AF49));
                    tv_sign.setBackground(getResources().getDrawable(R.drawable.sign_s));
                }
            }
            toGoSignInfo();
        }
    }

}
