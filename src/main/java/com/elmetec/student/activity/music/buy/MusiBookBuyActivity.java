/*
 * Shows a whole music book, chosen by the musicId intent extra, for purchase with the user's
 * balance. onCreate reads the extra, sets up the business objects and views, and, when the network
 * type is not 0, starts two background threads. One loads the book's pay details and posts what -1
 * or 1 to the main-thread handler; the other only stores the balance. Tapping tvPositive checks
 * both results and the price before a third thread calls buyBook and posts what 2. The handler
 * then shows the failure panel, fills the details through refreshUI, or updates the buy button.
 */
package com.elmetec.student.activity.music.buy;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.elmetec.student.R;
import com.elmetec.student.activity.base.BaseActivity;
import com.elmetec.student.adapter.music.MusicBookBuyAdapter;
import com.elmetec.student.bean.BookPayDetail;
import com.elmetec.student.bean.MoneyBalance;
import com.elmetec.student.business.MusicBusiness;
import com.elmetec.student.business.UserBusiness;
import com.elmetec.student.business.businessImpl.MusicBusinessImpl;
import com.elmetec.student.business.businessImpl.UserBusinessImpl;
import com.elmetec.student.constant.IntegerConstant;
import com.elmetec.student.util.NetworkUtil;
import com.elmetec.student.widget.MyToast;
import com.elmetec.student.widget.NoneView;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class MusiBookBuyActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Result of the last buyBook call. It is written on a worker thread and read by the handler
     * when message 2 arrives, and it stays false if buyBook throws.
     */
    private boolean buyBookSuccess = false;
    private MusicBusiness musicBusiness;
    private UserBusiness userBusiness;
    /**
     * Filled by the worker thread in getMusicBookBuy and null until a load succeeds; onBookPay and
     * refreshUI both read it.
     */
    private BookPayDetail.DataBean bookPayDetail;
    /**
     * Filled by the getBalance thread, which sends no message. If the buy button is tapped before
     * that thread finishes, onBookPay reports that the balance is unavailable.
     */
    private MoneyBalance moneyBalance;

    private MyToast toast;
    private NetworkUtil networkUtil;
    private MusicBookBuyAdapter musicBookBuyAdapter;
    /**
     * Book to load, taken from the intent; it is 0 when the extra is missing and is passed to
     * getBookPayDetail as a string.
     */
    private int musicId;

    private ImageView ivGlass;
    private LinearLayout llMusicBookBuyDetail;
    private TextView tvPositive;
    private ImageView ivCatalog;
    private TextView tvCatalogName, tvBuyMusicNumber, tvMusicNumber, tvCatalogMoney, tvCatalogRealMoney;
    private ListView lvMusics;
    private NoneView none;
    private LinearLayout llLoading, llNone;
    private TextView tvBind;
    private TextView tvNone;
    private ImageView ivNone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_book_buy);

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
        musicId = getIntent().getIntExtra("musicId", 0);
    }

    @Override
    protected void initInstance() {
        super.initInstance();
        musicBusiness = MusicBusinessImpl.getInstance(this);
        userBusiness = UserBusinessImpl.getInstance(this);

        networkUtil = new NetworkUtil(this);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        findViewById(R.id.ivLeft).setOnClickListener(this);
        ivGlass = (ImageView) findViewById(R.id.ivGlass);
        llNone = (LinearLayout) findViewById(R.id.llNone);
        ivNone = (ImageView) findViewById(R.id.ivNone);
        tvNone = (TextView) findViewById(R.id.tvNone);
        tvBind = (TextView) findViewById(R.id.btnNone);
        // NoneView wraps the empty-state widgets so the retry path can reset them through
        // setWidget. This activity is its click listener, and onClick handles btnNone by id.
        none = new NoneView(context);
        none.setLlNone(llNone);
        none.setIvNone(ivNone);
        none.setTvNone(tvNone);
        none.setBtnNone(tvBind);
        none.setOnClickListener(this);

        llLoading = (LinearLayout) findViewById(R.id.llLoading);

        llMusicBookBuyDetail = (LinearLayout) findViewById(R.id.llMusicBookBuyDetail);
        ivCatalog = (ImageView) findViewById(R.id.ivCatalog);
        tvCatalogName = (TextView) findViewById(R.id.tvCatalogName);
        tvBuyMusicNumber = (TextView) findViewById(R.id.tvBuyMusicNumber);
        tvMusicNumber = (TextView) findViewById(R.id.tvMusicNumber);
        tvCatalogMoney = (TextView) findViewById(R.id.tvCatalogMoney);
        tvCatalogRealMoney = (TextView) findViewById(R.id.tvCatalogRealMoney);
        lvMusics = (ListView) findViewById(R.id.lvMusics);
        tvPositive = (TextView) findViewById(R.id.tvPositive);
        tvPositive.setOnClickListener(this);
        musicBookBuyAdapter = new MusicBookBuyAdapter(MusiBookBuyActivity.this);
        lvMusics.setAdapter(musicBookBuyAdapter);


        toast = new MyToast(this);
        // Network type 0 means no connection in every check in this class; in that case the retry
        // panel is shown instead of loading.
        if (networkUtil.getType() == 0) {
            network0();
        } else {
            // The detail panel stays hidden until refreshUI shows it after a successful load.
            llMusicBookBuyDetail.setVisibility(View.GONE);
            initData();
        }
    }

    /**
     * 获取不到网络
     */
    private void network0() {
        // Swaps the loading view for the empty-state panel with a retry button, so the user can
        // retry through btnNone.
        llLoading.setVisibility(View.GONE);
        llNone.setVisibility(View.VISIBLE);
        ivNone.setImageResource(R.mipmap.def_no_network);
        tvNone.setText(getResources().getString(R.string.loadFail));
        tvBind.setText(getResources().getString(R.string.tryAgain));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvPositive:
                onBookPay();
                break;
            case R.id.ivLeft:
                finish();
                break;
            case R.id.btnNone:
                if (networkUtil.getType() == 0) {//如果网络不通
                    toast.showToast("请检查网络");
                } else {
                    // With a connection restored, setWidget(0, null, null) resets the empty-state
                    // panel before loading again.
                    none.setWidget(0, null, null);
                    initData();
                }
                break;
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // Loading stays visible until the handler receives the detail result; the balance thread
        // never hides it.
        llLoading.setVisibility(View.VISIBLE);
        if (networkUtil.getType() == 0) {
            none.setWidget(R.mipmap.def_no_network, getResources().getString(R.string.none_wifi), getResources().getString(R.string.tryAgain));
            llLoading.setVisibility(View.GONE);
        } else {
            // Both requests run at the same time, but only the detail load reports back, so the
            // screen can appear before the balance arrives.
            getMusicBookBuy();
            getBalance();
        }
    }

    /**
     * 获取教程详情
     */
    private void getMusicBookBuy() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An exception leaves bookPayDetail at its previous value, so a retry after an
                    // earlier success still posts 1.
                    bookPayDetail = musicBusiness.getBookPayDetail(String.valueOf(musicId));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The outcome is sent as a message so views are touched only on the main looper:
                // -1 shows the failure panel and 1 fills the details.
                if (bookPayDetail == null) {
                    handler.sendEmptyMessage(-1);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }
        }).start();
    }

    /**
     * 获取用户余额
     */
    private void getBalance() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    moneyBalance = userBusiness.getMyBalance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 整本购买课程
     */
    private void onBookPay() {
        // Checks run in order: details, balance, price, then book id. The first one that fails
        // shows a toast, and no purchase request is made.
        if (bookPayDetail == null || TextUtils.isEmpty(bookPayDetail.getBookGhostMoney())) {
            toast.showToast("未能获取到该教材详细");
        } else if (moneyBalance == null || TextUtils.isEmpty(moneyBalance.getBalance())) {
            toast.showToast("未能获得用户余额");
        } else {
            // Amounts arrive as decimal strings and are compared as BigDecimal. A balance of
            // "10.00" against a price of "10" is enough, because compareTo returns 0 and ignores
            // scale.
            BigDecimal userMoney = new BigDecimal(moneyBalance.getBalance());
            BigDecimal bookMoney = new BigDecimal(bookPayDetail.getBookGhostMoney());
            if (userMoney.compareTo(bookMoney) < 0) {
                toast.showToast("用户余额不够");
            } else if (TextUtils.isEmpty(bookPayDetail.getBookId())) {
                toast.showToast("无法购买该教程");
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The finally block posts message 2 whether or not buyBook throws, so
                            // the handler shows a success or failure toast either way.
                            buyBookSuccess = userBusiness.buyBook(bookPayDetail.getBookId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            handler.sendEmptyMessage(2);
                        }
                    }
                }).start();
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            llLoading.setVisibility(View.GONE);
            switch (msg.what) {
                case -1://获取不到音乐
                    llNone.setVisibility(View.VISIBLE);
                    ivNone.setImageResource(R.mipmap.def_no_music);
                    tvNone.setText("获取详情失败");
                    break;
                case 1:
                    llNone.setVisibility(View.GONE);
                    refreshUI();
                    break;
                case 2:
                    if (buyBookSuccess) {
                        toast.showToast("购买成功");
                        // After a successful purchase the button is relabelled and greyed out, and
                        // the adapter is told the whole book is paid.
                        tvPositive.setText("√全书已购买");
                        tvPositive.setBackgroundDrawable(getResources().getDrawable(R.drawable.c_100r_80626262));
                        musicBookBuyAdapter.setBookPayed(true);
                    } else {
                        toast.showToast("购买失败");
                    }

                    break;
            }
        }
    };


    /**
     * 刷新UI
     */
    private void refreshUI() {
        // Skipped when the activity is finishing, so a late worker result does not load images or
        // fill views for a closing screen.
        if (!isFinishing()) {
            llLoading.setVisibility(View.GONE);
            llMusicBookBuyDetail.setVisibility(View.VISIBLE);
            // The first request draws the cover centre-cropped, blurred with radius 55 and resized
            // to the shared override size as the backdrop. The second draws it with corner radius
            // 20 and margin 5, showing the default cover while loading and on error.
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.centerCrop();
            requestOptions.transforms(new CenterCrop(), new BlurTransformation(55))
                    .override(IntegerConstant.OVERRIDE_WIDTH, IntegerConstant.OVERRIDE_HEIGHT);
            RequestOptions options = new RequestOptions();
            options.dontAnimate().placeholder(R.mipmap.cover).error(R.mipmap.cover);
            options.transform(new RoundedCornersTransformation(20, 5, RoundedCornersTransformation.CornerType.ALL));
            Glide.with(context).load(bookPayDetail.getCoverUrl()).apply(requestOptions).into(ivGlass);
            Glide.with(context).load(bookPayDetail.getCoverUrl()).apply(options).into(ivCatalog);
            tvCatalogName.setText(bookPayDetail.getBookName());
            tvBuyMusicNumber.setText("已购曲目:" + bookPayDetail.getPayedMusicCount() + "首");
            tvMusicNumber.setText("收费曲目" + bookPayDetail.getNeedPayCount() + "首");
            // Both price labels get the same book price. The second is drawn struck through, and
            // ANTI_ALIAS_FLAG is included because setFlags replaces all paint flags.
            tvCatalogMoney.setText(bookPayDetail.getBookGhostMoney());
            tvCatalogRealMoney.setText(bookPayDetail.getBookGhostMoney());
            tvCatalogRealMoney.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            // The book's track list goes to the adapter behind lvMusics.
            musicBookBuyAdapter.addData(bookPayDetail.getMusicsByBookPays());
        }
    }
}
