/*
 * Shows the books of one catalog in a horizontal scaling gallery and, below it, a paged list of
 * the selected book's tracks, with a header holding the book name and, for books that must be
 * paid, either the total price or an owned mark. The starting catalog and book positions come from
 * the launching intent; choosing a book in the gallery, a catalog in the title dialog or a result
 * from search sets the current* fields and then calls initData, which either shows an offline
 * panel or starts a worker thread that fetches one page. Pages, pay data and a has-more flag are
 * kept per book in three maps, so returning to a book can show its cached tracks without a
 * request. The worker threads and the purchase thread report back through the main-thread handler
 * by message code, and only the handler writes pages into the maps. Tapping a track or the price
 * first sends a user with no stored access token to login, then opens the track detail or the buy
 * dialog.
 */
package com.elmetec.student.activity.music;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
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
import com.elmetec.student.adapter.music.BottomMusicAdapter;
import com.elmetec.student.adapter.music.TopBookAdapter;
import com.elmetec.student.bean.CatalogHomeBean;
import com.elmetec.student.bean.CatalogHomeCollection;
import com.elmetec.student.bean.CatalogHomeListBean;
import com.elmetec.student.bean.MoneyBalance;
import com.elmetec.student.bean.Music;
import com.elmetec.student.bean.MusicListDetail;
import com.elmetec.student.bean.MusicListDetailCommData;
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
import com.elmetec.student.widget.dialog.CatalogChoseDialog;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as its own listener for view clicks, track taps, list load-more and gallery selection.
 */
public class MusicListDetailActivity extends BaseActivity implements
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        LoadMoreListView.OnLoadMoreListener,
        GalleryLayoutManager.OnItemSelectedListener {
    /**
     * Tracks asked for per request; a page shorter than this marks the book as fully loaded, and
     * the next page number comes from the cached count divided by it.
     */
    private static final int PAGE_SIZE = 20;
    private LayoutInflater inflater;

    private TopBookAdapter topBookAdapter;

    private View footView;
    private View headview;

    private ImageView ivBack;
    private TextView tvTitle;

    private RecyclerView rvCatalogs;
    private GalleryLayoutManager galleryLayoutManager;

    private LoadMoreListView lvMusics;

    private BottomMusicAdapter bottomMusicAdapter;

    private LinearLayout llNone;
    private ImageView ivNone;
    private TextView tvNone;
    private LinearLayout llBind;
    private TextView tvBind;

    private TextView tvExpired;
    private TextView tvAllMoneyTitle;
    private TextView tvAllMoney;

    private MusicBusiness musicBusiness;
    private UserBusiness userBusiness;

    /**
     * All catalogs from the launching intent; positions from the intent, the catalog dialog and
     * search results index into this list.
     */
    private ArrayList<CatalogHomeBean> allCatalogs;

    /**
     * The current selection: the catalog at currentChoseCatalogPosition, its collection and book
     * list, and the book at currentChoseBookPosition in that list. The book object is the key into
     * the three maps below and is what stale handler replies are checked against.
     */
    private CatalogHomeBean currentChoseCatalog;
    private CatalogHomeCollection currentChoseCatalogCollection;
    private ArrayList<CatalogHomeListBean> currentChoseCatalogAllBooks;
    private CatalogHomeListBean currentChoseCatalogBook;
    private int currentChoseCatalogPosition = 0;
    private int currentChoseBookPosition = 0;

    /**
     * Tracks loaded so far per book, in page order; the list size decides which page is requested
     * next. HashMap lookups use CatalogHomeListBean's equals and hashCode, which are identity
     * unless that class overrides them.
     */
    private HashMap<CatalogHomeListBean,ArrayList<Music>> allCatalogBookMusics = new HashMap<>();

    /**
     * Pay data of the latest page received for each book; the header price, the buy dialog and
     * onPause read it.
     */
    private HashMap<CatalogHomeListBean,MusicListDetailCommData> allCatalogBookCommData = new HashMap<>();

    /**
     * Whether each book may have more pages, false once a page shorter than PAGE_SIZE arrives;
     * onItemSelected treats a book with no entry as loadable.
     */
    private HashMap<CatalogHomeListBean,Boolean> allCatalogBookMusicsCanLoad = new HashMap<>();

    /**
     * Track tapped last, kept so that a return from login with request code 3 can open it.
     */
    private Music currentChoseMusic;

    /**
     * When true, loading a book that already has a cached list shows that list through code 3
     * instead of requesting; onLoadMore clears it so the next page is fetched, while gallery
     * selection, a purchase and code 4 set it.
     */
    private boolean isItemSelected = false;

    /**
     * Set in onPause when the current book's getRemainGhostMoney is above zero; the next onResume
     * clears it and reloads the book from page 1 through code 4.
     */
    private boolean isNeedRefresh = false;

    /**
     * Built on the first title tap and reused afterwards.
     */
    private CatalogChoseDialog catalogChoseDialog;

    private BookBuyDialog bookBuyDialog;

    private LinearLayout llLoading;

    private MyToast myToast;

    private NetworkUtil networkUtil;

    /**
     * Latest balance, written by getBalance's worker thread; while it is null the price tap shows
     * a toast and opens no dialog.
     */
    private MoneyBalance moneyBalance;

    /**
     * Worker threads report back here on the main thread by message code: 0 means no new data, 1
     * means a page arrived, 2 means a purchase ended, 3 means cached tracks should be shown, and 4
     * means the current book should be reloaded from page 1. Codes 0 and 1 carry the book they were
     * loaded for, and are dropped once another book is chosen.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message hides the loading panel, including replies that are then dropped as
            // stale.
            llLoading.setVisibility(View.GONE);
            switch (msg.what) {
                case 0://没有新数据
                    // The book check is by reference, against the very object captured when the
                    // request started.
                    if (msg.obj != currentChoseCatalogBook) {
                        break;
                    }
                    ArrayList<Music> musics_all = allCatalogBookMusics.get(currentChoseCatalogBook);
                    // Tracks already cached: keep the list and stop further load-more; nothing
                    // cached: replace the list with the empty-music panel and hide the retry row.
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
                case 1://请求成功数据不为空
                    // The worker thread's result, with the book it asked for. Code 1 is only sent
                    // when this list is not empty.
                    Pair<CatalogHomeListBean, MusicListDetail> loaded = (Pair<CatalogHomeListBean, MusicListDetail>) msg.obj;
                    if (loaded.first != currentChoseCatalogBook) {
                        break;
                    }
                    MusicListDetail currentRequestMusicListDetail = loaded.second;
                    boolean isNeedFirst = false;
                    lvMusics.setVisibility(View.VISIBLE);
                    llNone.setVisibility(View.GONE);
                    // No cached list means this is the book's first page, so a new list is made
                    // and the view scrolls to the top at the end.
                    musics_all = allCatalogBookMusics.get(currentChoseCatalogBook);
                    ArrayList<Music> musics_page = currentRequestMusicListDetail.getPageData().getList();
                    if (musics_all == null) {
                        musics_all = new ArrayList<>();
                        isNeedFirst = true;
                    }
                    // The page is appended to the cached list and the whole list goes to the
                    // adapter; with 20 tracks cached and a 7-track page, the adapter receives 27.
                    musics_all.addAll(musics_page);
                    bottomMusicAdapter.addMusics(musics_all);
                    allCatalogBookMusics.put(currentChoseCatalogBook, musics_all);
                    // Pay data is replaced by the newest page's, so the header follows the latest
                    // reply.
                    allCatalogBookCommData.put(currentChoseCatalogBook, currentRequestMusicListDetail.getCommData());
                    // Free books hide both price views; paid books show an owned text with no
                    // click, or the total price with a coin icon and this activity as click
                    // listener.
                    if (currentRequestMusicListDetail.getCommData().isMustPay()) {
                        tvAllMoney.setVisibility(View.VISIBLE);
                        tvAllMoneyTitle.setVisibility(View.VISIBLE);
                        if (currentRequestMusicListDetail.getCommData().isPayed()) {
                            tvAllMoney.setText("已拥有");
                            tvAllMoney.setOnClickListener(null);
                            tvAllMoney.setCompoundDrawables(null, null, null, null);
                        } else {
                            long totalGhostMoney = allCatalogBookCommData.get(currentChoseCatalogBook).getTotalGhostMoney();
                            tvAllMoney.setText(String.valueOf(totalGhostMoney));
                            tvAllMoney.setOnClickListener(MusicListDetailActivity.this);
                            Drawable dr = getResources().getDrawable(R.mipmap.item_coin);
                            dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
                            tvAllMoney.setCompoundDrawables(dr, null, null, null);
                        }
                    } else {
                        tvAllMoney.setVisibility(View.GONE);
                        tvAllMoneyTitle.setVisibility(View.GONE);
                    }

                    // Example: a full page of 20 keeps load-more on; a page of 7 marks the book
                    // complete, and onItemSelected restores that state when the book is chosen
                    // again.
                    if (musics_page.size() < PAGE_SIZE) {
                        lvMusics.setLoadMoreEnable(false);
                        allCatalogBookMusicsCanLoad.put(currentChoseCatalogBook, false);
                    } else {
                        lvMusics.setLoadMoreEnable(true);
                        allCatalogBookMusicsCanLoad.put(currentChoseCatalogBook, true);
                    }
                    if (isNeedFirst) {
                        lvMusics.setSelection(0);
                    }
                    break;

                case 2://购买
                    // buyBookSuccess is written by the purchase thread before it sends code 2. On
                    // success the book's cached list is dropped and isItemSelected set, so
                    // initData fetches page 1 again and the header picks up the new paid state.
                    if (buyBookSuccess) {
                        isItemSelected = true;
                        allCatalogBookMusics.remove(currentChoseCatalogBook);
                        initData();
                    } else {
                        myToast.showToast("购买失败");
                    }
                    break;
                case 3://显示已缓存的曲目
                    lvMusics.setVisibility(View.VISIBLE);
                    // Code 3 is only sent when a cached list exists, and code 1 stores each list
                    // together with its pay data, so the pay data below is read without a null
                    // check.
                    musics_all = allCatalogBookMusics.get(currentChoseCatalogBook);
                    bottomMusicAdapter.addMusics(musics_all);
                    if (allCatalogBookCommData.get(currentChoseCatalogBook).isMustPay()) {
                        tvAllMoney.setVisibility(View.VISIBLE);
                        tvAllMoneyTitle.setVisibility(View.VISIBLE);
                        if (allCatalogBookCommData.get(currentChoseCatalogBook).isPayed()) {
                            tvAllMoney.setText("已拥有");
                            tvAllMoney.setOnClickListener(null);
                            tvAllMoney.setCompoundDrawables(null, null, null, null);
                        } else {
                            long totalGhostMoney = allCatalogBookCommData.get(currentChoseCatalogBook).getTotalGhostMoney();
                            tvAllMoney.setText(String.valueOf(totalGhostMoney));
                            tvAllMoney.setOnClickListener(MusicListDetailActivity.this);
                            Drawable dr = getResources().getDrawable(R.mipmap.item_coin);
                            dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
                            tvAllMoney.setCompoundDrawables(dr, null, null, null);
                        }
                    } else {
                        tvAllMoney.setVisibility(View.GONE);
                        tvAllMoneyTitle.setVisibility(View.GONE);
                    }

                    // Cached tracks are shown from the top.
                    lvMusics.setSelection(0);
                    break;
                // Dropping the cached list means the load cannot take the cached path and asks for
                // page 1.
                case 4:
                    isItemSelected = true;
                    allCatalogBookMusics.remove(currentChoseCatalogBook);
                    initData();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Result of the latest buyBook call, set on the purchase thread and read by code 2 on the main
     * thread.
     */
    private boolean buyBookSuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_list_detail_activity);
        // Intent data must be read before initWidget, which fills the title, gallery and header
        // from it.
        getIntentData();
        initInstance();
        initWidget();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The balance is refetched on every resume, so a return from the recharge screen updates
        // it.
        getBalance();
        if (isNeedRefresh) {
            isNeedRefresh = false;
            handler.sendEmptyMessage(4);
        }
    }

    @Override
    protected void onPause() {
        // A book with no pay data yet, or a remaining amount of zero or less, leaves the flag
        // unchanged.
        if (allCatalogBookCommData.get(currentChoseCatalogBook) != null) {
            if (allCatalogBookCommData.get(currentChoseCatalogBook).getRemainGhostMoney() > 0) {
                isNeedRefresh = true;
            }
        }
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void getIntentData() {
        super.getIntentData();
        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                Bundle bundle = getIntent().getExtras();
                // Missing position extras read as 0, getInt's default.
                allCatalogs = bundle.getParcelableArrayList("catalog_fragment_catalogs");
                currentChoseCatalogPosition = bundle.getInt("catalog_fragment_groupposition");
                currentChoseBookPosition = bundle.getInt("catalog_fragment_position");
                if (allCatalogs != null && allCatalogs.size() > 0) {
                    // Positions are used as given; the current* fields stay null when the catalog
                    // list or its book list is absent.
                    currentChoseCatalog = allCatalogs.get(currentChoseCatalogPosition);
                    if (currentChoseCatalog != null) {
                        currentChoseCatalogCollection = currentChoseCatalog.getCollection();
                        currentChoseCatalogAllBooks = currentChoseCatalog.getCataList();
                        if (currentChoseCatalogAllBooks != null) {
                            currentChoseCatalogBook = currentChoseCatalogAllBooks.get(currentChoseBookPosition);
                        }
                    }
                }

            }
        }
    }

    @Override
    protected void initInstance() {
        super.initInstance();
        musicBusiness = MusicBusinessImpl.getInstance(this);
        topBookAdapter = new TopBookAdapter(this);
        bottomMusicAdapter = new BottomMusicAdapter(this);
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
        galleryLayoutManager = new GalleryLayoutManager(RecyclerView.HORIZONTAL);
        galleryLayoutManager.attach(rvCatalogs);
        galleryLayoutManager.setItemTransformer(new ScaleTransformer());
        galleryLayoutManager.setOnItemSelectedListener(this);

        rvCatalogs.setAdapter(topBookAdapter);

        lvMusics = (LoadMoreListView) findViewById(R.id.lvMusics);
        lvMusics.setAdapter(bottomMusicAdapter);
        lvMusics.setOnItemClickListener(this);
        lvMusics.setOnLoadMoreListener(this);
        lvMusics.setShowNoView(true);

        llNone = (LinearLayout) findViewById(R.id.llNone);
        ivNone = (ImageView) findViewById(R.id.ivNone);
        tvNone = (TextView) findViewById(R.id.tvNone);
        llBind = (LinearLayout) findViewById(R.id.llBind);
        tvBind = (TextView) findViewById(R.id.tvBind);

        llLoading = (LinearLayout) findViewById(R.id.llLoading);

        // The header carries the book name and price views and scrolls with the track list as its
        // first row.
        headview = LayoutInflater.from(context).inflate(
                R.layout.music_list_detail_head_view, null, false);

        tvExpired = (TextView) headview.findViewById(R.id.tvExpired);
        tvAllMoneyTitle = (TextView)headview.findViewById(R.id.tvAllMoneyTitle);
        tvAllMoney = (TextView) headview.findViewById(R.id.tvAllMoney);
        // Price taps reach onClick through this listener; the handler later clears or resets it
        // per book.
        tvAllMoney.setOnClickListener(this);
        lvMusics.addHeaderView(headview);

        myToast = new MyToast(this);

        refreshTopData();
        refreshBottomData();

        // For book 0 the load starts here; any other book is loaded by onItemSelected once the
        // gallery reaches it.
        if (currentChoseBookPosition == 0) {
            initData();
        }
    }

    /**
     * Puts the collection name in the title, the catalog's books in the gallery and starts a
     * smooth scroll to the chosen book.
     */
    private void refreshTopData() {
        if (currentChoseCatalogCollection != null) {
            tvTitle.setText(currentChoseCatalogCollection.getName());
        } else {
            tvTitle.setText("");
        }
        topBookAdapter.refreshData(currentChoseCatalogAllBooks);
        rvCatalogs.smoothScrollToPosition(currentChoseBookPosition);
    }

    private void refreshBottomData() {
        if (currentChoseCatalogBook != null) {
            tvExpired.setText(currentChoseCatalogBook.getName());
        } else {
            tvExpired.setText("");
        }
    }

    @Override
    protected void initData() {
        super.initData();

        llNone.setVisibility(View.GONE);

        // A getType of 0 leads to network0's retry panel and no request.
        if (networkUtil.getType() == 0) {
            network0();
        } else {
            getMusicsForCurrentChoseCatalogHomeListBean();
        }
    }

    /**
     * Runs the request off the main thread and answers only through the handler, so the maps are
     * only written on the main thread.
     */
    private void getMusicsForCurrentChoseCatalogHomeListBean() {
        if (currentChoseCatalogBook == null) {
            myToast.showToast("无法请求数据");
        } else {
            llLoading.setVisibility(View.VISIBLE);
            // The book is taken now, so a swipe while the request runs does not change it.
            final CatalogHomeListBean book = currentChoseCatalogBook;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    long bookId = book.getBookId();
                    ArrayList<Music> currentChoseMusicList = allCatalogBookMusics.get(book);
                    //已有缓存时直接显示
                    if (isItemSelected && currentChoseMusicList != null) {
                        handler.sendEmptyMessage(3);
                    } else {
                        // Next page from the cached count: 40 tracks gives 40 / 20 + 1 = page 3,
                        // 25 gives page 2, and an empty or missing list gives page 1.
                        int page = 1;
                        if (currentChoseMusicList != null && currentChoseMusicList.size() > 0) {
                            page = currentChoseMusicList.size() / PAGE_SIZE + 1;
                        }

                        MusicListDetail currentRequestMusicListDetail = null;
                        // Any exception leaves the result null, which is reported as code 0 like
                        // an empty page.
                        try {
                            currentRequestMusicListDetail = musicBusiness.
                                    getMusicListDetail(bookId, page, PAGE_SIZE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (currentRequestMusicListDetail != null) {
                            if (currentRequestMusicListDetail.getPageData() != null &&
                                    currentRequestMusicListDetail.getPageData().getList().size() > 0) {
                                handler.obtainMessage(1, Pair.create(book, currentRequestMusicListDetail)).sendToTarget();
                            } else {
                                handler.obtainMessage(0, book).sendToTarget();
                            }
                        } else {
                            handler.obtainMessage(0, book).sendToTarget();
                        }
                    }
                }
            }).start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The title tap opens the catalog dialog, built once; its listener switches to the
            // chosen catalog's first book and reloads.
            case R.id.tvTitle:
                if (catalogChoseDialog == null) {
                    catalogChoseDialog = new CatalogChoseDialog(this);
                    catalogChoseDialog.setListener(new CatalogChoseDialog.CatalogChoseDialogListener() {
                        @Override
                        public void onItemChose(CatalogHomeBean item,int position) {
                            currentChoseCatalogPosition = position;
                            currentChoseBookPosition = 0;
                            currentChoseCatalog = allCatalogs.get(currentChoseCatalogPosition);
                            if (currentChoseCatalog != null) {
                                currentChoseCatalogCollection = currentChoseCatalog.getCollection();
                                currentChoseCatalogAllBooks = currentChoseCatalog.getCataList();
                                // A catalog with no books clears both adapters and leaves no
                                // current book, so the load that follows makes no request.
                                if (currentChoseCatalogAllBooks != null && currentChoseCatalogAllBooks.size() > 0) {
                                    currentChoseCatalogBook = currentChoseCatalogAllBooks.get(currentChoseBookPosition);
                                } else {
                                    currentChoseCatalogBook = null;
                                    topBookAdapter.clear();
                                    bottomMusicAdapter.clear();
                                    lvMusics.setLoadMoreEnable(false);
                                }
                            }

                            refreshTopData();
                            refreshBottomData();
                            initData();
                        }
                    });
                    catalogChoseDialog.addData(allCatalogs);
                }
                catalogChoseDialog.setSelection(currentChoseCatalogPosition);
                if (!catalogChoseDialog.isShowing()) {
                    catalogChoseDialog.show();
                }
                break;
            case R.id.ivLeft:
                finish();
                break;
            case R.id.ivRight:
                // Search returns through onActivityResult with request code 2.
                Intent intent = new Intent(this, SearchActivity.class);
                intent.putExtra("fromBook", false);
                intent.putExtra("catalogs", allCatalogs);
                startActivityForResult(intent, 2);
                break;
            case R.id.tvAllMoney:
                // An empty stored token means not logged in; login comes back with request code 4,
                // which reloads the book and the balance.
                String token = spu.getString("accessToken", "");
                if (token.length() == 0) {//未登录
                    //去登录
                    intent = new Intent(MusicListDetailActivity.this, LoginActivity.class);
                    startActivityForResult(intent, 4);
                    return;
                }
                // Buying goes to onBookPay; recharge opens the money screen, and the balance is
                // refetched when this screen resumes.
                if (bookBuyDialog == null) {
                    bookBuyDialog = new BookBuyDialog(this);
                    bookBuyDialog.setListener(new BookBuyDialog.BookBuyDialogListener() {
                        @Override
                        public void onBuyBookClick() {
                            onBookPay();
                        }

                        @Override
                        public void onReChargeClick() {
                            startActivity(new Intent(MusicListDetailActivity.this,MoneyHomeActivity.class));
                        }
                    });
                }
                if (moneyBalance == null) {
                    myToast.showToast("未能获取到余额,无法购买");
                    return;
                }
                // The dialog needs the current book's pay data, so it cannot open before that
                // book's first page has arrived.
                MusicListDetailCommData musicListDetailCommData = allCatalogBookCommData.get(currentChoseCatalogBook);
                if (musicListDetailCommData == null || currentChoseCatalogBook == null) {
                    myToast.showToast("未能获取到当前书目购买信息,无法购买");
                    return;
                }
                // This owned check reads the book object from the catalog, not the pay data that
                // drives the header text.
                if (currentChoseCatalogBook.isPayed()) {
                    myToast.showToast("已经购买");
                    return;
                }
                long totalGhostMoney = musicListDetailCommData.getTotalGhostMoney();
                String cover = currentChoseCatalogBook.getCover();
                String bookName = currentChoseCatalogBook.getName();
                long hasBuyCourseCount = musicListDetailCommData.getHasBuyCourseCount();
                long totalCouseCount = musicListDetailCommData.getTotalCourseCount();
                String myBalance = moneyBalance.getBalance();
                // Course counts and the total price are passed as text together with the balance
                // text as fetched.
                bookBuyDialog.setData(cover, bookName, String.valueOf(hasBuyCourseCount), String.valueOf(totalCouseCount), String.valueOf(totalGhostMoney), myBalance);
                if (!bookBuyDialog.isShowing()) {
                    bookBuyDialog.show();
                }
                break;
            case R.id.llBind:
                initData();
                break;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Each result below loads the book or opens a track itself, so onResume starts no second load.
            isNeedRefresh = false;
            switch (requestCode) {
                case 2://搜索后选中某一本书
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        // The result's positions are applied the same way getIntentData applies
                        // the intent extras.
                        currentChoseCatalogPosition = bundle.getInt("catalog_fragment_groupposition");
                        currentChoseBookPosition = bundle.getInt("catalog_fragment_position");
                        if (allCatalogs != null) {
                            currentChoseCatalog = allCatalogs.get(currentChoseCatalogPosition);
                            if (currentChoseCatalog != null) {
                                currentChoseCatalogCollection = currentChoseCatalog.getCollection();
                                currentChoseCatalogAllBooks = currentChoseCatalog.getCataList();
                                if (currentChoseCatalogAllBooks != null) {
                                    currentChoseCatalogBook = currentChoseCatalogAllBooks.get(currentChoseBookPosition);
                                }
                            }
                        }

                        // As at start: the gallery reports any other book once it has scrolled there.
                        refreshTopData();
                        refreshBottomData();
                        if (currentChoseBookPosition == 0) {
                            initData();
                        }
                    }
                    break;
                case 3://从登录界面回来
                    // Request 3 came from a track tap while logged out; the stored track is opened
                    // now.
                    onGotoDetail(currentChoseMusic);
                    break;
                case 4:
                    // Code 4 forces page 1 of the current book, so pay state follows the new
                    // login.
                    handler.sendEmptyMessage(4);
                    getBalance();
                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.lvMusics:
                ArrayList<Music> musics_all = allCatalogBookMusics.get(currentChoseCatalogBook);
                if (musics_all != null) {
                    // Position 0 is the header view, so track i sits at list position i + 1:
                    // position 1 opens track 0, and positions beyond the cached list are ignored.
                    if (position > 0 && position <= musics_all.size()) {
                        currentChoseMusic = musics_all.get(position - 1);
                        String token = spu.getString("accessToken", "");
                        if (token.length() == 0) {//未登录
                            //去登录
                            Intent intent = new Intent(MusicListDetailActivity.this, LoginActivity.class);
                            startActivityForResult(intent, 3);
                        } else {
                            onGotoDetail(currentChoseMusic);
                        }
                    }
                }
                break;
        }

    }

    /**
     * Passes the track object and its id to DetailActivity; a null track shows a toast instead.
     */
    private void onGotoDetail(Music currentChoseMusic) {
        if (currentChoseMusic != null) {
            Intent intent = new Intent(MusicListDetailActivity.this, DetailActivity.class);
            intent.putExtra("music", currentChoseMusic);
            intent.putExtra("musicId", currentChoseMusic.getId());
            startActivity(intent);
        } else {
            myToast.showToast("无法进入该曲目详情");
        }
    }

    @Override
    public void onSwipeRefresh(boolean arg) {
    }

    @Override
    public void onLoadMore() {
        // Clearing isItemSelected makes the load request the next page even though the book has a
        // cached list.
        isItemSelected = false;
        initData();
    }


    /**
     * Offline state: hides loading, shows the no-network image and text, and shows the retry row,
     * which onClick handles by calling initData.
     */
    private void network0() {
        llLoading.setVisibility(View.GONE);
        llNone.setVisibility(View.VISIBLE);
        ivNone.setImageResource(R.mipmap.def_no_network);
        tvNone.setText(getResources().getString(R.string.loadFail));
        llBind.setVisibility(View.VISIBLE);
        tvBind.setText(getResources().getString(R.string.tryAgain));
    }

    @Override
    public void onItemSelected(RecyclerView recyclerView, View item, int position) {
        // Setting isItemSelected lets a book with cached tracks show them through code 3 without a
        // request.
        isItemSelected = true;
        lvMusics.setVisibility(View.GONE);
        currentChoseBookPosition = position;
        // Positions outside the book list are ignored; otherwise the book's load-more state is
        // restored and the book loaded.
        if (currentChoseBookPosition < currentChoseCatalogAllBooks.size()) {
            currentChoseCatalogBook = currentChoseCatalogAllBooks.get(currentChoseBookPosition);
            tvExpired.setText(currentChoseCatalogBook.getName());

            if (allCatalogBookMusicsCanLoad.get(currentChoseCatalogBook) != null &&
                    !allCatalogBookMusicsCanLoad.get(currentChoseCatalogBook)) {
                lvMusics.setLoadMoreEnable(false);
            } else {
                lvMusics.setLoadMoreEnable(true);
            }
            initData();
        }
    }

    /**
     * Fetches on a worker thread and writes moneyBalance directly; an exception keeps the previous
     * value.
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
     * Checks on the main thread that the book's price and the balance are both present and that
     * the balance covers the price, compared as BigDecimal; e.g. balance 15 against price 20 stops
     * with a toast. Only then does a worker thread call buyBook with the book id.
     */
    private void onBookPay() {
        if (currentChoseCatalogBook != null && !TextUtils.isEmpty(currentChoseCatalogBook.getGhostMoney())) {

        } else {
            myToast.showToast("未能获取到该教材详细");
            return;
        }
        if (moneyBalance != null && !TextUtils.isEmpty(moneyBalance.getBalance())) {

        } else {
            myToast.showToast("未能获得用户余额");
            return;
        }
        // new BigDecimal throws NumberFormatException for text that is not a number; the price
        // checked is the book's own ghost money text, not the total shown in the header.
        BigDecimal balance = new BigDecimal(moneyBalance.getBalance());
        BigDecimal ghostMoney = new BigDecimal(currentChoseCatalogBook.getGhostMoney());
        if (balance.compareTo(ghostMoney) < 0) {
            myToast.showToast("用户余额不够");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    buyBookSuccess = userBusiness.buyBook(String.valueOf(currentChoseCatalogBook.getBookId()));
                } catch (Exception e) {
                    e.printStackTrace();
                }finally {
                    // The finally sends code 2 after success, failure or exception; after an
                    // exception buyBookSuccess keeps the value from the previous call.
                    handler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

}
