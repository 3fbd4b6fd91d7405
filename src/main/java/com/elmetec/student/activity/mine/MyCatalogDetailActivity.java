/*
 * Shows the user's catalogs as a horizontal gallery and, below it, a paged list of the music in
 * the chosen catalog. A header above the list shows the catalog name and, for catalogs that must
 * be paid for, either an owned label or the total price. Worker threads fetch pages and post them
 * to a main-thread Handler, which merges them into per-catalog caches keyed by the MyCatalog
 * object and refreshes the list. Choosing a catalog in the gallery either replays its cached list
 * or requests a page, and load-more requests the next page based on how much is cached. Tapping
 * the price opens a purchase dialog; a successful purchase marks the catalog paid, drops its cache
 * and reloads it.
 */
package com.elmetec.student.activity.mine;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmetec.student.R;
import com.elmetec.student.activity.base.BaseActivity;
import com.elmetec.student.activity.login.LoginActivity;
import com.elmetec.student.activity.mine.money.MoneyHomeActivity;
import com.elmetec.student.activity.music.DetailActivity;
import com.elmetec.student.adapter.mine.MyCatalogBottomMusicAdapter;
import com.elmetec.student.adapter.mine.MyCatalogTopBookAdapter;
import com.elmetec.student.bean.MoneyBalance;
import com.elmetec.student.bean.Music;
import com.elmetec.student.bean.MusicListDetail;
import com.elmetec.student.bean.MusicListDetailCommData;
import com.elmetec.student.bean.MyCatalog;
import com.elmetec.student.business.MusicBusiness;
import com.elmetec.student.business.UserBusiness;
import com.elmetec.student.business.businessImpl.MusicBusinessImpl;
import com.elmetec.student.business.businessImpl.UserBusinessImpl;
import com.elmetec.student.util.GalleryLayoutManager;
import com.elmetec.student.util.NetworkUtil;
import com.elmetec.student.util.ScaleTransformer;
import com.elmetec.student.widget.LoadMoreListView;
import com.elmetec.student.widget.MyToast;
import com.elmetec.student.widget.dialog.BookBuyDialog;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the listener for four sources: clicks on the price, back and retry views, taps on list
 * rows, load-more from the list, and selection changes in the gallery.
 */
public class MyCatalogDetailActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, LoadMoreListView.OnLoadMoreListener,
        GalleryLayoutManager.OnItemSelectedListener {

    private ImageView ivBack;
    private TextView tvTitle;

    private RecyclerView rvCatalogs;
    private LoadMoreListView lvMusics;
    private LinearLayout llNone;
    private ImageView ivNone;
    private TextView tvNone;
    private LinearLayout llBind;
    private TextView tvBind;
    private LinearLayout llLoading;

    private View headview;
    private TextView tvExpired;
    private TextView tvAllMoneyTitle;
    private TextView tvAllMoney;
    private View footView;
    private LinearLayout llNoMore;

    private LayoutInflater inflater;

    private ArrayList<MyCatalog> myCatalogs;
    /**
     * Index of the chosen catalog in myCatalogs. It is also the value stamped into arg1 of fetch
     * results, so the Handler can drop results that belong to a catalog the user has since left.
     */
    private int currentChoseBookPosition;
    /**
     * Kept equal to myCatalogs.get(currentChoseBookPosition). It is the key into all three
     * per-catalog maps.
     */
    private MyCatalog currentChoseMyCatalog;

    /**
     * Number of items requested per page. A returned page shorter than this marks its catalog as
     * fully loaded.
     */
    private static final int PAGE_SIZE = 20;

    private MyCatalogTopBookAdapter myCatalogTopBookAdapter;
    private MyCatalogBottomMusicAdapter myCatalogBottomMusicAdapter;

    /**
     * All music loaded so far for each catalog, with each new page appended. The list's size
     * decides which page is requested next.
     */
    private HashMap<MyCatalog, ArrayList<Music>> allCatalogBookMusics = new HashMap<>();
    /**
     * The comm data from the most recent page of each catalog. It supplies the total price, the
     * course counts and the remaining ghost money.
     */
    private HashMap<MyCatalog, MusicListDetailCommData> allCatalogBookCommData = new HashMap<>();
    /**
     * Whether each catalog may load more pages. A missing entry means the answer is not yet known,
     * and the catalog is treated as loadable.
     */
    private HashMap<MyCatalog, Boolean> allCatalogBookMusicsCanLoad = new HashMap<>();
    private MusicBusiness musicBusiness;

    /**
     * The page that message 1 carries in obj, taken on the main thread.
     */
    private MusicListDetail currentRequestMusicListDetail;

    private NetworkUtil networkUtil;

    private MyToast myToast;

    /**
     * When true and a cache exists for the chosen catalog, the fetch thread replays that cache
     * with message 3 instead of requesting a page. Load-more sets it to false, so a new page is
     * requested.
     */
    private boolean isItemSelected = false;

    private GalleryLayoutManager layoutManager;

    /**
     * Set in onPause when the current catalog still has remaining ghost money. onResume then posts
     * message 4, which reloads that catalog from page 1.
     */
    private boolean isNeedRefresh = false;

    /**
     * The last music row tapped. It stays here while the login screen is open.
     */
    private Music currentChoseMusic;

    // Messages: 0 empty page, 1 page loaded, 2 book purchase finished, 3 show cached list, 4 reload current catalog
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs for every message, including those dropped by the stale-position check below.
            llLoading.setVisibility(View.GONE);
            // A page or cached list (0, 1, 3) carries its catalog's position in arg1; one for a
            // catalog that is no longer chosen is dropped.
            if (msg.what != 2 && msg.what != 4 && msg.arg1 != currentChoseBookPosition) {
                return;
            }
            ArrayList<Music> musics_all;
            ArrayList<Music> musics_page;
            switch (msg.what) {
                case 1:
                    // True only when this is the first page cached for the catalog. In that case
                    // the list is scrolled back to the top.
                    boolean isNeedFirst = false;
                    lvMusics.setVisibility(View.VISIBLE);
                    llNone.setVisibility(View.GONE);

                    currentRequestMusicListDetail = (MusicListDetail) msg.obj;
                    musics_all = allCatalogBookMusics.get(currentChoseMyCatalog);
                    musics_page = currentRequestMusicListDetail.getPageData().getList();
                    if (musics_all == null) {
                        musics_all = new ArrayList<>();
                        isNeedFirst = true;
                    }
                    // musics_all is the same list object stored in the map, so the put below only
                    // adds anything new for a first page.
                    musics_all.addAll(musics_page);

                    allCatalogBookMusics.put(currentChoseMyCatalog, musics_all);
                    allCatalogBookCommData.put(currentChoseMyCatalog, currentRequestMusicListDetail.getCommData());

                    // Gives the adapter the whole cached list, not just the new page.
                    myCatalogBottomMusicAdapter.addMusics(musics_all);
                    // For a catalog that must be paid for, shows the owned label if it is paid.
                    // Otherwise it shows the total ghost money with a coin icon and makes the
                    // price clickable. For free catalogs both header texts are hidden.
                    if (currentChoseMyCatalog.isMustPay()) {
                        tvAllMoney.setVisibility(View.VISIBLE);
                        tvAllMoneyTitle.setVisibility(View.VISIBLE);
                        if (currentChoseMyCatalog.isPayed()) {
                            tvAllMoney.setText("已拥有");
                            tvAllMoney.setOnClickListener(null);
                            tvAllMoney.setCompoundDrawables(null, null, null, null);
                        } else {
                            // This comm data was stored just above, so it is not null here.
                            MusicListDetailCommData musicListDetailCommData = allCatalogBookCommData.get(currentChoseMyCatalog);
                            long totalGhostMoney = musicListDetailCommData.getTotalGhostMoney();
                            tvAllMoney.setText(String.valueOf(totalGhostMoney));
                            tvAllMoney.setOnClickListener(MyCatalogDetailActivity.this);
                            Drawable leftDrawable = getResources().getDrawable(R.mipmap.item_coin);
                            // setCompoundDrawables draws nothing unless the drawable has bounds,
                            // so the intrinsic size is applied first.
                            leftDrawable.setBounds(0, 0, leftDrawable.getIntrinsicWidth(), leftDrawable.getIntrinsicHeight());
                            tvAllMoney.setCompoundDrawables(leftDrawable, null, null, null);
                        }
                    } else {
                        tvAllMoney.setVisibility(View.GONE);
                        tvAllMoneyTitle.setVisibility(View.GONE);
                    }
                    // Example: a full page of 20 leaves load-more on; a later page of 7 turns it
                    // off. Either result is recorded in the map so onItemSelected can restore it
                    // for this catalog.
                    if (musics_page.size() < PAGE_SIZE) {
                        lvMusics.setLoadMoreEnable(false);
                        allCatalogBookMusicsCanLoad.put(currentChoseMyCatalog, false);
                    } else {
                        lvMusics.setLoadMoreEnable(true);
                        allCatalogBookMusicsCanLoad.put(currentChoseMyCatalog, true);
                    }
                    if (isNeedFirst) {
                        lvMusics.setSelection(0);
                    }
                    break;
                // Empty page. If earlier pages exist, the list stays and load-more stops; for
                // example, 40 items are cached and page 3 comes back empty. With nothing cached,
                // the no-music placeholder is shown and the retry row is hidden.
                case 0:
                    musics_all = allCatalogBookMusics.get(currentChoseMyCatalog);
                    if (musics_all != null && musics_all.size() > 0) {
                        lvMusics.setVisibility(View.VISIBLE);
                        lvMusics.setLoadMoreEnable(false);
                    } else {
                        lvMusics.setVisibility(View.GONE);
                        llNone.setVisibility(View.VISIBLE);
                        ivNone.setImageResource(R.mipmap.def_no_music);
                        tvNone.setText(getResources().getString(R.string.none_music));
                        llBind.setVisibility(View.GONE);
                    }

                    break;
                // Reload of the current catalog. The cache is removed, so even with isItemSelected
                // true the fetch thread finds no cache and requests page 1.
                case 4:
                    isItemSelected = true;
                    allCatalogBookMusics.remove(currentChoseMyCatalog);
                    initData();
                    break;
                // Replays a cached catalog without a network call. The header uses the comm data
                // saved when that cache was filled, and the list scrolls to the top.
                case 3:
                    lvMusics.setVisibility(View.VISIBLE);
                    musics_all = allCatalogBookMusics.get(currentChoseMyCatalog);
                    myCatalogBottomMusicAdapter.addMusics(musics_all);
                    if (currentChoseMyCatalog.isMustPay()) {
                        tvAllMoney.setVisibility(View.VISIBLE);
                        tvAllMoneyTitle.setVisibility(View.VISIBLE);
                        if (currentChoseMyCatalog.isPayed()) {
                            tvAllMoney.setText("已拥有");
                            tvAllMoney.setOnClickListener(null);
                            tvAllMoney.setCompoundDrawables(null, null, null, null);
                        } else {
                            MusicListDetailCommData musicListDetailCommData = allCatalogBookCommData.get(currentChoseMyCatalog);
                            long totalGhostMoney = musicListDetailCommData.getTotalGhostMoney();
                            tvAllMoney.setText(String.valueOf(totalGhostMoney));
                            tvAllMoney.setOnClickListener(MyCatalogDetailActivity.this);
                            Drawable leftDrawable = getResources().getDrawable(R.mipmap.item_coin);
                            leftDrawable.setBounds(0, 0, leftDrawable.getIntrinsicWidth(), leftDrawable.getIntrinsicHeight());
                            tvAllMoney.setCompoundDrawables(leftDrawable, null, null, null);
                        }
                    } else {
                        tvAllMoney.setVisibility(View.GONE);
                        tvAllMoneyTitle.setVisibility(View.GONE);
                    }
                    lvMusics.setSelection(0);
                    break;
                // Purchase finished. buyBookSuccess is written by the purchase thread before this
                // message is posted. On success the catalog is marked paid and reloaded from page
                // 1, so the header switches to the owned label.
                case 2:
                    if (buyBookSuccess) {
                        isItemSelected = true;
                        currentChoseMyCatalog.setPayed(true);
                        allCatalogBookMusics.remove(currentChoseMyCatalog);
                        initData();
                    } else {
                        myToast.showToast("购买失败");
                    }
                    break;
            }
        }
    };
    private UserBusiness userBusiness;
    private BookBuyDialog bookBuyDialog;
    private MoneyBalance moneyBalance;
    /**
     * Written by the purchase worker thread and read by the Handler when it handles message 2.
     */
    private boolean buyBookSuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_catalog_detail_activity);
        // Order matters here. initWidget reads the chosen position and catalog set by
        // getIntentData, and it attaches the adapters that initInstance creates.
        getIntentData();
        initInstance();
        initWidget();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The balance is refetched on every resume so the purchase dialog uses a recent value.
        getBalance();

        if (isNeedRefresh) {
            handler.sendEmptyMessage(4);
        }
    }

    @Override
    protected void onPause() {
        // Only flags a refresh when comm data exists and its remaining ghost money is above zero.
        // The next onResume then reloads the catalog.
        if (allCatalogBookCommData.get(currentChoseMyCatalog) != null &&
                allCatalogBookCommData.get(currentChoseMyCatalog).getRemainGhostMoney() > 0) {
            isNeedRefresh = true;
        }
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void getIntentData() {
        super.getIntentData();
        // Reads the extras "catalogs" and "catIndex". catIndex must be a valid index into that
        // list, or the get below throws.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            myCatalogs = bundle.getParcelableArrayList("catalogs");
            currentChoseBookPosition = bundle.getInt("catIndex");
            currentChoseMyCatalog = myCatalogs.get(currentChoseBookPosition);
        }
    }

    @Override
    protected void initInstance() {
        super.initInstance();
        musicBusiness = MusicBusinessImpl.getInstance(this);
        myCatalogTopBookAdapter = new MyCatalogTopBookAdapter(this);
        myCatalogBottomMusicAdapter = new MyCatalogBottomMusicAdapter(this);

        networkUtil = new NetworkUtil(this);

        userBusiness = UserBusinessImpl.getInstance(this);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        inflater = LayoutInflater.from(context);

        ivBack = (ImageView) findViewById(R.id.ivLeft);
        ivBack.setVisibility(View.VISIBLE);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setOnClickListener(this);
        rvCatalogs = (RecyclerView) findViewById(R.id.rvCatalogs);
        layoutManager = new GalleryLayoutManager(RecyclerView.HORIZONTAL);
        // Passing the start position makes the gallery open on the catalog chosen on the previous
        // screen.
        layoutManager.attach(rvCatalogs, currentChoseBookPosition);
        layoutManager.setItemTransformer(new ScaleTransformer());
        layoutManager.setOnItemSelectedListener(this);
        rvCatalogs.setAdapter(myCatalogTopBookAdapter);
        lvMusics = (LoadMoreListView) findViewById(R.id.lvMusics);
        lvMusics.setAdapter(myCatalogBottomMusicAdapter);
        lvMusics.setOnItemClickListener(this);
        lvMusics.setOnLoadMoreListener(this);
        lvMusics.setShowNoView(true);
        llNone = (LinearLayout) findViewById(R.id.llNone);
        ivNone = (ImageView) findViewById(R.id.ivNone);
        tvNone = (TextView) findViewById(R.id.tvNone);
        llBind = (LinearLayout) findViewById(R.id.llBind);
        tvBind = (TextView) findViewById(R.id.tvBind);
        llLoading = (LinearLayout) findViewById(R.id.llLoading);

        // Inflated without a parent and added as the list header. This shifts every music row's
        // position by one, which onItemClick undoes.
        headview = LayoutInflater.from(context).inflate(R.layout.music_list_detail_head_view, null, false);
        tvExpired = (TextView) headview.findViewById(R.id.tvExpired);
        tvAllMoneyTitle = (TextView) headview.findViewById(R.id.tvAllMoneyTitle);
        tvAllMoney = (TextView) headview.findViewById(R.id.tvAllMoney);
        tvAllMoney.setOnClickListener(this);

        lvMusics.addHeaderView(headview);

        myToast = new MyToast(this);

        refreshTopData();
        refreshBottomData();
    }

    private void refreshBottomData() {
        tvExpired.setText(currentChoseMyCatalog.getName());
    }

    private void refreshTopData() {
        myCatalogTopBookAdapter.refreshData(myCatalogs);
    }

    @Override
    protected void initData() {
        super.initData();
        llNone.setVisibility(View.GONE);
        // Network type 0 leads to the failure placeholder with a retry row instead of a request.
        if (networkUtil.getType() == 0) {
            network0();
        } else {
            getMusicsForCurrentChoseMyCatalog();
        }
    }

    private void getMusicsForCurrentChoseMyCatalog() {
        // The catalog is taken on the main thread, and its messages carry its position.
        final MyCatalog catalog = currentChoseMyCatalog;
        final int position = currentChoseBookPosition;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads from the catalog captured before the thread started, not from the live
                // fields, which may change while the thread runs.
                long bookId = catalog.getBookId();
                int page;
                ArrayList<Music> currentChoseMusicList = allCatalogBookMusics.get(catalog);
                // Only the replay path. A catalog that was chosen again and already has a cache is
                // shown without fetching.
                if (isItemSelected && currentChoseMusicList != null) {
                    handler.obtainMessage(3, position, 0).sendToTarget();
                } else {
                    // Next page follows the music already cached for this catalog
                    if (currentChoseMusicList != null && currentChoseMusicList.size() > 0) {
                        // Integer division: 40 cached gives 40/20+1 = 3, and 45 cached also gives
                        // page 3.
                        page = currentChoseMusicList.size() / PAGE_SIZE + 1;
                    } else {
                        page = 1;
                    }

                    // A request that throws leaves no page, so no earlier page is posted again.
                    MusicListDetail musicListDetail = null;
                    try {
                        musicListDetail = musicBusiness.getAllMyMusic(bookId, page, PAGE_SIZE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A null result posts no message, so the list keeps its current state.
                    if (musicListDetail != null) {
                        // A result with no page data or an empty list becomes message 0.
                        if (musicListDetail.getPageData() != null
                                && musicListDetail.getPageData().getList().size() > 0) {
                            // obj carries the page and arg1 carries the captured position, which
                            // the Handler checks against the current choice.
                            handler.obtainMessage(1, position, 0, musicListDetail).sendToTarget();
                        } else {
                            handler.obtainMessage(0, position, 0).sendToTarget();
                        }
                    }
                }
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivLeft:
                finish();
                break;
            case R.id.tvAllMoney:
                // The dialog is created on the first tap and reused afterwards. Its buy button
                // runs onBookPay and its recharge button opens the money screen.
                if (bookBuyDialog == null) {
                    bookBuyDialog = new BookBuyDialog(this);
                    bookBuyDialog.setListener(new BookBuyDialog.BookBuyDialogListener() {
                        @Override
                        public void onBuyBookClick() {
                            onBookPay();
                        }

                        @Override
                        public void onReChargeClick() {
                            startActivity(new Intent(MyCatalogDetailActivity.this, MoneyHomeActivity.class));
                        }
                    });
                }

                // Checks run in order: balance loaded, comm data loaded, not already paid. Each
                // failure shows a toast and stops before the dialog opens.
                if (moneyBalance == null) {
                    myToast.showToast("未能获取到余额,无法购买");
                    break;
                }

                MusicListDetailCommData musicListDetailCommData = allCatalogBookCommData.get(currentChoseMyCatalog);
                if (musicListDetailCommData == null || currentChoseMyCatalog == null) {
                    myToast.showToast("未能获取到当前书目购买信息,无法购买");
                    break;
                }

                if (currentChoseMyCatalog.isPayed()) {
                    myToast.showToast("已经购买");
                    break;
                }

                long totalGhostMoney = musicListDetailCommData.getTotalGhostMoney();
                String cover = currentChoseMyCatalog.getCover();
                String bookName = currentChoseMyCatalog.getName();
                long hasBuyCourseCount = musicListDetailCommData.getHasBuyCourseCount();
                long totalCouseCount = musicListDetailCommData.getTotalCourseCount();
                String myBalance = moneyBalance.getBalance();
                // The dialog receives the counts, the total price and the balance as strings.
                bookBuyDialog.setData(cover, bookName, String.valueOf(hasBuyCourseCount), String.valueOf(totalCouseCount), String.valueOf(totalGhostMoney), myBalance);

                if (!bookBuyDialog.isShowing()) {
                    bookBuyDialog.show();
                }


                break;
            // Retry from the no-network placeholder runs the same load path again.
            case R.id.llBind:
                initData();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.lvMusics:
                ArrayList<Music> musics_all = allCatalogBookMusics.get(currentChoseMyCatalog);
                // Position 0 is the header view
                if (position > 0 && position <= musics_all.size()) {
                    // position - 1 maps the list row to the cache index; for example, row 1 is the
                    // first music.
                    currentChoseMusic = musics_all.get(position - 1);
                    String accessToken = spu.getString("accessToken", "");
                    // An empty stored token opens login with request code 3 instead of the detail
                    // screen.
                    if (accessToken.length() == 0) {
                        Intent intent = new Intent(this, LoginActivity.class);
                        startActivityForResult(intent, 3);
                    } else {
                        onGotoDetail(currentChoseMusic);
                    }
                }
                break;
        }
    }

    /**
     * Passes the music both as an object and by its id. A null music shows a toast instead.
     */
    private void onGotoDetail(Music music) {
        if (music != null) {
            Intent intent = new Intent(this, DetailActivity.class);
            intent.putExtra("music", music);
            intent.putExtra("musicId", music.getId());
            startActivity(intent);
        }else {
            myToast.showToast("无法进入该曲目详情");
        }
    }

    @Override
    public void onSwipeRefresh(boolean isRefreshing) {
    }

    /**
     * Clearing isItemSelected stops the fetch from replaying the cache, so the next page is
     * requested.
     */
    @Override
    public void onLoadMore() {
        isItemSelected = false;
        initData();
    }

    /**
     * Shows the no-network image, the load-failure text and the retry row, and hides the loading
     * overlay.
     */
    private void network0() {
        llLoading.setVisibility(View.GONE);
        llNone.setVisibility(View.VISIBLE);
        ivNone.setImageResource(R.mipmap.def_no_network);
        tvNone.setText(getResources().getString(R.string.loadFail));
        llBind.setVisibility(View.VISIBLE);
        tvBind.setText(getResources().getString(R.string.tryAgain));
    }

    /**
     * Switches the chosen catalog and hides the list until a message shows it again. It restores
     * load-more from the map (no entry means enabled), then replays the cache or fetches a page.
     */
    @Override
    public void onItemSelected(RecyclerView recyclerView, View item, int position) {
        isItemSelected = true;
        lvMusics.setVisibility(View.GONE);
        currentChoseBookPosition = position;
        currentChoseMyCatalog = myCatalogs.get(currentChoseBookPosition);
        tvExpired.setText(currentChoseMyCatalog.getName());
        if (allCatalogBookMusicsCanLoad.get(currentChoseMyCatalog) != null
                && !allCatalogBookMusicsCanLoad.get(currentChoseMyCatalog)) {
            lvMusics.setLoadMoreEnable(false);
        } else {
            lvMusics.setLoadMoreEnable(true);
        }
        initData();
    }


    /**
     * The balance is written from a worker thread. An exception leaves the earlier value in place,
     * which may be null.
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
     * The price checked here is the catalog's own ghost money string, not the total from comm data
     * shown in the header.
     */
    private void onBookPay() {
        if (currentChoseMyCatalog == null || TextUtils.isEmpty(currentChoseMyCatalog.getGhostMoney())) {
            myToast.showToast("未能获取到该教材详细");
            return;
        }
        if (moneyBalance == null || TextUtils.isEmpty(moneyBalance.getBalance())) {
            myToast.showToast("未能获得用户余额");
            return;
        }

        // The strings are compared as BigDecimal by value. For example, balance "9.50" against
        // price "10" compares to -1, so the insufficient-balance toast is shown.
        BigDecimal balanceBigDecimal = new BigDecimal(moneyBalance.getBalance());
        BigDecimal priceBigDecimal = new BigDecimal(currentChoseMyCatalog.getGhostMoney());
        if (balanceBigDecimal.compareTo(priceBigDecimal) < 0) {
            myToast.showToast("用户余额不够");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An exception here leaves buyBookSuccess at its previous value.
                    buyBookSuccess = userBusiness.buyBook(String.valueOf(currentChoseMyCatalog.getBookId()));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Message 2 is posted in finally, so the Handler reports the outcome whether
                    // or not the request threw.
                    handler.sendEmptyMessage(2);
                }
            }
        }).start();
    }
}
