/*
 * Shows the result of a sign-in from a SignPoint passed as a serializable Intent extra: the point
 * total, today's gain and the run of consecutive days. Without that extra it shows the no-network
 * empty view instead. Tapping the points row or the consume button opens MoneyHomeActivity with a
 * PointStatus built from the same amount and closes this screen.
 */
package com.elmetec.student.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmetec.student.R;
import com.elmetec.student.activity.base.BaseActivity;
import com.elmetec.student.activity.mine.money.MoneyHomeActivity;
import com.elmetec.student.bean.PointStatus;
import com.elmetec.student.bean.SignPoint;
import com.elmetec.student.widget.NoneView;
import com.umeng.analytics.MobclickAgent;

public class SignInfoActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvTitle;
    private ImageView ivBack;
    private LinearLayout llNone;
    private ImageView ivNone;
    private TextView tvNone;
    private TextView btnNone;
    private NoneView none;
    private RelativeLayout llMyMoneyDetail;//有网络
    private TextView tvPlusPoint, tvMyPoint, tvSignDay;//添加今天获的积分
    private SignPoint signPoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_info);
        // getIntentData must run before initWidget, because initWidget uses signPoint to choose
        // between the empty view and the details.
        getIntentData();
        initInstance();
        initWidget();
    }

    @Override
    protected void getIntentData() {
        // signPoint stays null when there is no Intent or no "signPoint" extra.
        if (getIntent() != null && getIntent().getSerializableExtra("signPoint") != null) {
            signPoint = (SignPoint) getIntent().getSerializableExtra("signPoint");
        }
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
    protected void initWidget() {
        super.initWidget();
        ivBack = (ImageView) findViewById(R.id.ivLeft);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(this);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("积分签到");
        llNone = (LinearLayout) findViewById(R.id.llNone);
        ivNone = (ImageView) findViewById(R.id.ivNone);
        tvNone = (TextView) findViewById(R.id.tvNone);
        btnNone = (TextView) findViewById(R.id.btnNone);

        tvMyPoint = (TextView) findViewById(R.id.tvMyPoint);//我的积分
        tvPlusPoint = (TextView) findViewById(R.id.tvPlusPoint);//我加多少积分
        tvSignDay = (TextView) findViewById(R.id.tvSignDay);//连续多少天获得
        none = new NoneView(context);
        none.setLlNone(llNone);
        none.setIvNone(ivNone);
        none.setTvNone(tvNone);
        none.setBtnNone(btnNone);
        none.setOnClickListener(this);
        llMyMoneyDetail = (RelativeLayout) findViewById(R.id.llMyMoneyDetail);
        findViewById(R.id.llpoint).setOnClickListener(this);
        findViewById(R.id.tvConsumePoint).setOnClickListener(this);

        // A null signPoint hides the details and fills the empty view with the no-network image,
        // message and retry label.
        if (signPoint == null) {
            llNone.setVisibility(View.VISIBLE);
            llMyMoneyDetail.setVisibility(View.GONE);
            none.setWidget(R.mipmap.def_no_network, getResources().getString(R.string.none_wifi),
                    getResources().getString(R.string.tryAgain));
        } else {
            llNone.setVisibility(View.GONE);
            llMyMoneyDetail.setVisibility(View.VISIBLE);

            // The numbers are turned into strings by concatenation; an amount of 120 shows "120".
            tvMyPoint.setText(signPoint.getAmount() + "");
            tvPlusPoint.setText("签到成功，积分+" + signPoint.getPlusPoint());
            tvSignDay.setText("" + signPoint.getSeriesDay());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both ids share one branch, and nothing happens without signPoint. PointStatus
            // carries the amount with sign set to 1. finish() removes this screen, so going back
            // from the money screen does not return here.
            case R.id.llpoint://我的积分
            case R.id.tvConsumePoint:
                if(signPoint!=null){
                    Intent intent=new Intent(context,MoneyHomeActivity.class);
                    PointStatus pointstatus=new PointStatus();
                    pointstatus.setAmount(signPoint.getAmount());
                    pointstatus.setSign(1);
                    intent.putExtra("pointstatus",pointstatus);
                    startActivity(intent);
                    finish();
                }
                break;

            case R.id.ivLeft:
                finish();
                break;
            default:
                break;
        }
    }
}
