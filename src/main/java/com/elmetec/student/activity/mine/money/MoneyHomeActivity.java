/*
 * Runs the wallet screen: it shows the account balance and point total, lists recharge options,
 * starts an Alipay or WeChat recharge, and exchanges points. Each resume calls initData, which
 * starts worker threads for the account and points and for the recharge list. Those threads, like
 * the order and exchange requests, store results in shared fields and post an integer code to a
 * main-looper handler, which updates views or launches a payment. A recharge needs a selected
 * option, then a choice in PayTypeDialog, then a server order, before the payment SDK is called.
 */
package com.elmetec.student.activity.mine.money;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.elmetec.student.R;
import com.elmetec.student.activity.base.BaseActivity;
import com.elmetec.student.adapter.mine.MoneysAdapter;
import com.elmetec.student.alipay.AlipayHandle;
import com.elmetec.student.bean.ALIPayAppPayPre;
import com.elmetec.student.bean.MoneyList;
import com.elmetec.student.bean.MyAccount;
import com.elmetec.student.bean.PointStatus;
import com.elmetec.student.bean.WXPayAppPayPre;
import com.elmetec.student.business.UserBusiness;
import com.elmetec.student.business.businessImpl.UserBusinessImpl;
import com.elmetec.student.util.NetworkUtil;
import com.elmetec.student.web.WebDetailActivity;
import com.elmetec.student.widget.MyToast;
import com.elmetec.student.widget.NoneView;
import com.elmetec.student.widget.dialog.ConsumePointDialog;
import com.elmetec.student.widget.dialog.PayTypeDialog;
import com.elmetec.student.wxapi.WXConstants;
import com.elmetec.student.wxapi.WechatpayHandle;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class MoneyHomeActivity extends BaseActivity implements View.OnClickListener,
		PayTypeDialog.PayDialogListener, MoneysAdapter.MoneysAdapterListener, ConsumePointDialog.ConsumePointDialogListener {

	/**
	 * WeChat API handle. It is created and registered with the app id in initInstance, then
	 * checked for support and used to send the payment in handler case 4.
	 */
	private IWXAPI msgApi;
	/**
	 * Selected recharge option. onResume clears it, a loaded list selects its first entry, and
	 * adapter taps replace it. The payment paths refuse to run while it is null.
	 */
	private MoneyList mCurrentChoseMoney = null;
	private List<MoneyList> moneys = new ArrayList<MoneyList>();
	private MyAccount myAccount = null;
	private LinearLayout llLoading, llNone;
	private RelativeLayout llMyMoneyDetail;
	private TextView tvRight, tvTitle, tvMyBalance,tvMyPoint, tvNone, btnNone;
	private UserBusiness userBusiness;
	private MoneysAdapter moneysAdapter;
	private ListView lvMoneys;
	private NoneView none;
	private ImageView ivBack, ivNone;
	private NetworkUtil networkUtil;
	private MyToast toast;
	private PayTypeDialog payDialog;
	private ConsumePointDialog consumePointDialog;
	private PayReq payReq;
	private WXPayAppPayPre wxPayAppPayPre;
	private ALIPayAppPayPre aliPayAppPayPre;
	/**
	 * Point total returned by the latest server call; -1 means none was obtained, so the amount
	 * from the intent's PointStatus is kept.
	 */
	private int pointAmount = -1;
	/**
	 * Read from the "pointstatus" intent extra. When it is absent, points show as 0 and every
	 * exchange is refused.
	 */
	private PointStatus pointstatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money_home);

		// initWidget binds moneysAdapter, which initInstance creates, so these calls must run in
		// this order.
		getIntentData();
		initInstance();
		initWidget();
	}

	@Override
	protected void getIntentData() {
		if (getIntent() != null && getIntent().getSerializableExtra("pointstatus") != null) {
			pointstatus = (PointStatus) getIntent().getSerializableExtra("pointstatus");	
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The selection is reset on each return to the screen; a reloaded list selects its first
		// entry again.
		mCurrentChoseMoney = null;
		// A network type of 0 is treated as offline and shows the retry view. In both branches the
		// wallet panel stays hidden until refreshMyAccount shows it.
		if (networkUtil.getType() == 0) {
			none.setWidget(R.mipmap.def_no_network, getResources()
					.getString(R.string.none_wifi), getResources().getString(
					R.string.tryAgain));
			llMyMoneyDetail.setVisibility(View.GONE);
		} else {
			llMyMoneyDetail.setVisibility(View.GONE);
			initData();
		}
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
		networkUtil = new NetworkUtil(this);
		moneysAdapter = new MoneysAdapter(context);
		payReq = new PayReq();
		msgApi = WXAPIFactory.createWXAPI(this, null);
		msgApi.registerApp(WXConstants.WX_APP_ID);

	}

	@Override
	protected void initWidget() {
		super.initWidget();
		ivBack = (ImageView) findViewById(R.id.ivLeft);
		ivBack.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(this);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText("我的钱包");

		tvRight = (TextView) findViewById(R.id.tvRight);
		tvRight.setVisibility(View.VISIBLE);
		tvRight.setOnClickListener(this);
		tvRight.setText("明细");

		// setCompoundDrawables draws nothing without bounds, so they are set from the drawable's
		// minimum size.
		Drawable detailIcon = getResources().getDrawable(R.mipmap.mybag_detail);
		detailIcon.setBounds(0, 0, detailIcon.getMinimumWidth(), detailIcon.getMinimumHeight());
		tvRight.setCompoundDrawables(detailIcon, null, null, null);

		tvMyBalance = (TextView) findViewById(R.id.tvMyBalance);

		findViewById(R.id.tvMoney).setOnClickListener(this);
		findViewById(R.id.tvMoneyWeb).setOnClickListener(this);

		lvMoneys = (ListView) findViewById(R.id.lvMoneys);
		lvMoneys.setAdapter(moneysAdapter);
		moneysAdapter.setListener(this);

		llNone = (LinearLayout) findViewById(R.id.llNone);
		ivNone = (ImageView) findViewById(R.id.ivNone);
		tvNone = (TextView) findViewById(R.id.tvNone);
		btnNone = (TextView) findViewById(R.id.btnNone);
		tvMyPoint=(TextView) findViewById(R.id.tvMyPoint);
		

		// NoneView drives the empty-state views; its retry button reaches onClick as btnNone.
		none = new NoneView(context);
		none.setLlNone(llNone);
		none.setIvNone(ivNone);
		none.setTvNone(tvNone);
		none.setBtnNone(btnNone);
		none.setOnClickListener(this);

		llLoading = (LinearLayout) findViewById(R.id.llLoading);
		llMyMoneyDetail = (RelativeLayout) findViewById(R.id.llMyMoneyDetail);

		toast = new MyToast(this);
		
		payDialog = new PayTypeDialog(this);
		payDialog.setListener(this);
		
		consumePointDialog=new ConsumePointDialog(this);
		consumePointDialog.setListener(this);
		
		findViewById(R.id.llpoint).setOnClickListener(this);
		findViewById(R.id.tvConsumePoint).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llpoint:
		case R.id.tvConsumePoint:
			if (!consumePointDialog.isShowing()) {
				consumePointDialog.show();
			}
			break;
		case R.id.tvMoney:
			if (mCurrentChoseMoney==null) {
				toast.showToast("请先选择充值金额");
				return;
			}
			if (!payDialog.isShowing()) {
				payDialog.show();
			}
			break;
		case R.id.tvMoneyWeb:
			// 跳入到WebDetailActivity界面
			Intent intent = new Intent(this, WebDetailActivity.class);
			intent.putExtra("key_detailurl",
					"https://m.studyapp.example/v1.1/resource/phone/ruls/rechargeRuls.html");
			intent.putExtra("key_title", "付费说明");
			startActivity(intent);
			break;
		case R.id.ivLeft:
			finish();
			break;
		case R.id.tvRight:
			// myAccount stays null until a getAccountData call has loaded it, so the detail page
			// needs a successful load first.
			if (myAccount != null) {
				// 跳入到MoneyDetailActivity界面
				Intent detailIntent = new Intent(this, MoneyDetailActivity.class);
				detailIntent.putExtra("key_detailurl", myAccount.getDetailUrl());
				startActivity(detailIntent);
			} else {
				toast.showToast("无法查看账目详情");
			}

			break;
		case R.id.btnNone:
			if (networkUtil.getType() == 0) {
				toast.showToast("请检查网络");
				return;
			}
			// Clears the empty-state view before reloading.
			none.setWidget(0, null, null);
			initData();
			break;
		default:
			break;
		}
	}

	@Override
	protected void initData() {
		super.initData();
		// The loading overlay is hidden by the handler on the first message of any code.
		llLoading.setVisibility(View.VISIBLE);
		if (networkUtil.getType() == 0) {
			none.setWidget(R.mipmap.def_no_network, getResources()
					.getString(R.string.none_wifi), getResources().getString(
					R.string.tryAgain));
			llLoading.setVisibility(View.GONE);
		} else {
			// Both fetches run on parallel threads and each posts its own code. When both succeed,
			// refreshMyAccount runs twice, once after each finishes.
			getAccountData();
			getMoneyListData();
		}
	}

	/**
	 * Worker threads reach the UI only through this handler. Positive codes mean success and
	 * negative codes mean failure; -5 and -6 show the server message from the order response, and
	 * 7 reloads the account after an exchange.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			llLoading.setVisibility(View.GONE);
			switch (msg.what) {
			case 1:
				refreshMyAccount();
				break;
			case -1:
				toast.showToast("获取账户信息失败");
				break;
			case -2:
				toast.showToast("未能获取到充值列表");
				break;
			case -3:
				toast.showToast("支付宝充值下单失败");
				break;
			case -4:
				toast.showToast("微信充值下单失败");
				break;
			case -5:
				toast.showToast(aliPayAppPayPre.getMsg());
				break;
			case -6:
				toast.showToast(wxPayAppPayPre.getMsg());
				break;
			case -7:
				toast.showToast("积分兑换失败");
				break;
			case 7:
				toast.showToast("积分兑换成功");
				getAccountData();
				break;
			case 3:
				// A successful Alipay payment reloads the account so the new balance appears; the
				// in-progress callback does nothing.
				AlipayHandle alipayHandle = new AlipayHandle(
						MoneyHomeActivity.this,
						new AlipayHandle.AlipayHandleListener() {
							@Override
							public void onPaySuccess() {
								getAccountData();
							}

							@Override
							public void onPaying() {

							}

							@Override
							public void onPayFaile() {
								toast.showToast("支付宝充值失败");
							}
						});
				alipayHandle.alipayPay(aliPayAppPayPre.getData());

				break;
			case 4:
				// No WeChat result is handled here; the balance is refreshed by the data reload on
				// the next onResume.
				if (WechatpayHandle.isWechatPaySupported(msgApi)) {
					WechatpayHandle wechatpayHandle = new WechatpayHandle();
					wechatpayHandle.wechatPay(payReq, wxPayAppPayPre, msgApi);
				} else {
					toast.showToast("未安装微信或当前微信版本不支持！");
				}
				break;
			default:
				break;
			}
		}
	};

	private void getAccountData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// If getMyAccount throws, myAccount keeps its earlier value and getMyPoint is
					// not called. The failure code is sent only when no account object is held.
					myAccount = userBusiness.getMyAccount();
					pointAmount=userBusiness.getMyPoint();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (myAccount == null) {
					handler.sendEmptyMessage(-1);
				} else {
					handler.sendEmptyMessage(1);
				}

			}
		}).start();

	}

	private void getMoneyListData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					moneys = userBusiness.getMoneyList();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The first option is marked checked and selected, so the recharge button can pay
				// for it without a tap; an empty or null list posts -2.
				if (moneys != null && moneys.size() > 0) {
					moneys.get(0).setCheck(true);
					mCurrentChoseMoney = moneys.get(0);
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(-2);
				}
			}
		}).start();

	}

	/**
	 * 刷新余额
	 * 
	 */
	private void refreshMyAccount() {
		// Messages can arrive after the activity starts finishing, so views are only touched while
		// it is not finishing.
		if (!isFinishing()) {
			llLoading.setVisibility(View.GONE);
			llNone.setVisibility(View.GONE);
			llMyMoneyDetail.setVisibility(View.VISIBLE);

			if (myAccount != null) {
				tvMyBalance.setText(myAccount.getBalance());
			} else {
				tvMyBalance.setText("0");
			}
			if (pointstatus==null) {
				tvMyPoint.setText("0");
			}else {
				// Example: the intent carries 50 points and the server returns 80, so pointstatus
				// becomes 80 and 80 is shown. If the fetch gave nothing, pointAmount stays -1 and
				// 50 is shown.
				if (pointAmount!=-1) {
					pointstatus.setAmount(pointAmount);
				}
				tvMyPoint.setText(""+pointstatus.getAmount());
			}
			// The adapter gets whatever list is currently held, even when the message came from
			// the account fetch.
			moneysAdapter.setMoneys(moneys);
		}
	}

	@Override
	public void onAlipay() {
		if (mCurrentChoseMoney==null) {
			toast.showToast("请先选择充值金额");
			return;
		}
		// The order request uses the product id of the selected option.
		aliPay(mCurrentChoseMoney.getProductId());
	}

	@Override
	public void onWechatpay() {
		if (mCurrentChoseMoney==null) {
			toast.showToast("请先选择充值金额");
			return;
		}
		wxPay(mCurrentChoseMoney.getProductId());
	}

	/**
	 * 微信充值下单
	 * 
	 * 
	 * @param productId
	 */
	private void wxPay(final String productId) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					wxPayAppPayPre = userBusiness.wxPayAppPayPre(productId);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// There are three outcomes: no response posts -4 with a fixed text, a non-empty
				// server message posts -6 to show it, and otherwise code 4 starts the WeChat
				// payment.
				if (wxPayAppPayPre == null) {
					handler.sendEmptyMessage(-4);
				} else if (!TextUtils.isEmpty(wxPayAppPayPre.getMsg())) {
					handler.sendEmptyMessage(-6);
				} else {
					handler.sendEmptyMessage(4);
				}
			}
		}).start();

	}

	/**
	 * 支付宝充值下单
	 * 
	 * 
	 * @param productId
	 */
	private void aliPay(final String productId) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					aliPayAppPayPre = userBusiness.aliPayAppPayPre(productId);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// This uses the same three-way split as wxPay: -3 when there is no response, -5
				// for a server message, and 3 to start the Alipay payment.
				if (aliPayAppPayPre == null) {
					handler.sendEmptyMessage(-3);
				} else if (!TextUtils.isEmpty(aliPayAppPayPre.getMsg())) {
					handler.sendEmptyMessage(-5);
				} else {
					handler.sendEmptyMessage(3);
				}
			}
		}).start();

	}

	@Override
	public void onItemClick(MoneyList money) {
		// Called by the adapter when the user picks an option; this choice is what onAlipay and
		// onWechatpay pay for.
		mCurrentChoseMoney = money;
	}

	@Override
	public void onConsumePoint(final int point) {
		// The exchange is refused when there is no PointStatus or its amount is below the request.
		// Example: 30 held against 50 asked is refused, and 50 against 50 is allowed.
		if (pointstatus==null|| new BigDecimal(pointstatus.getAmount()).compareTo(new BigDecimal(point))<0) {
			toast.showToast("当前无法进行积分兑换");
			return;
		}
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// The value returned by consumePoint is taken as the new point total.
					pointAmount=userBusiness.consumePoint(point);
				} catch (Exception e) {
					e.printStackTrace();
					pointAmount=-1;
				}finally {
					// A result of -1, or a request that threw, counts as a failed exchange; any
					// other value becomes the new point total.
					if (pointAmount!=-1) {
						pointstatus.setAmount(pointAmount);
						handler.sendEmptyMessage(7);
					}else {
						handler.sendEmptyMessage(-7);
					}
					
				}
			}
		}).start();
	}
}
