/*
 * Shows the music catalog home screen: a picture banner above an expandable list of catalog
 * groups, with loading, empty and no-network states. Inflation in onCreateView, then instance
 * setup and view lookup in onActivityCreated, must come before initData, which runs on every
 * resume, pull-to-refresh and retry tap. initData either shows the no-network state at once or
 * starts two background threads, one for catalogs and one for banners. Both threads post their
 * results to a main-looper handler, which alone updates the views. Taps open search, the user's
 * catalogs or login, a banner's web page, or a chosen catalog's detail screen.
 */
package com.elmetec.student.activity.music;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmetec.student.R;
import com.elmetec.student.activity.base.BaseFragment;
import com.elmetec.student.activity.login.LoginActivity;
import com.elmetec.student.activity.mine.MyCatalogActivity;
import com.elmetec.student.adapter.music.CatalogHomeAdapter;
import com.elmetec.student.bean.CatalogBanner;
import com.elmetec.student.bean.CatalogHomeBean;
import com.elmetec.student.business.MusicBusiness;
import com.elmetec.student.business.businessImpl.MusicBusinessImpl;
import com.elmetec.student.util.NetworkUtil;
import com.elmetec.student.web.WebDetailActivity;
import com.elmetec.student.widget.Banner.NormalRecyclerViewBanner;
import com.elmetec.student.widget.Banner.RecyclerViewBannerBase;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * <br>类描述: 音乐首页
 */
public class CatalogHomeFragment extends BaseFragment implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, RecyclerViewBannerBase.OnBannerItemClickListener,
        CatalogHomeAdapter.CatalogAdapterListener {

    /**
     * 页码
     */
    private static final int PAGE = 1;
    private MusicBusiness musicBusiness;

    private CatalogHomeAdapter catalogHomeAdapter;
    /**
     * Starts empty and is replaced by the catalog thread; the handler's message 1 and the search
     * button both read it on the main thread.
     */
    private ArrayList<CatalogHomeBean> newCatalogs = new ArrayList<>();

    private SwipeRefreshLayout srRefresh;
    private ExpandableListView lvCatalogs;

    private LinearLayout llNone;
    private ImageView ivNone;
    private TextView tvNone;
    private LinearLayout llBind;
    private TextView tvBind;
    private LinearLayout llLoading;

    private List<String> imageUrlList;
    /**
     * Replaced only in handler message 2, together with imageUrlList, so a banner position indexes
     * both lists alike.
     */
    private List<CatalogBanner> catalogBanners = new ArrayList<CatalogBanner>();
    private NormalRecyclerViewBanner banner;

    private NetworkUtil networkUtil;

    /**
     * Root of the inflated layout; initWidget looks every widget up in it, so it must run after
     * onCreateView.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        view = inflater.inflate(R.layout.music_catalog_home, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter and network helper must exist first, because initWidget attaches the adapter
        // to the list and sets this fragment as its listener.
        initInstance();
        initWidget();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(context);

        // Reloads on every resume, so coming back from search or a detail screen fetches catalogs
        // and banners again.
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
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    protected void initInstance() {
        super.initInstance();

        musicBusiness = MusicBusinessImpl.getInstance(context);

        catalogHomeAdapter = new CatalogHomeAdapter(context);

        networkUtil = new NetworkUtil(context);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        view.findViewById(R.id.ivRight).setOnClickListener(this);
        srRefresh = (SwipeRefreshLayout) view.findViewById(R.id.srRefresh);
        srRefresh.setOnRefreshListener(this);

        llNone = (LinearLayout) view.findViewById(R.id.llNone);
        ivNone = (ImageView) view.findViewById(R.id.ivNone);
        tvNone = (TextView) view.findViewById(R.id.tvNone);
        llBind = (LinearLayout) view.findViewById(R.id.llBind);
        llBind.setOnClickListener(this);
        tvBind = (TextView) view.findViewById(R.id.tvBind);

        lvCatalogs = (ExpandableListView) view.findViewById(R.id.lvCatalogs);
        catalogHomeAdapter.setListener(this);
        lvCatalogs.setAdapter(catalogHomeAdapter);

        llLoading = (LinearLayout) view.findViewById(R.id.llLoading);

        view.findViewById(R.id.rlMyCatalog).setOnClickListener(this);
        banner = (NormalRecyclerViewBanner) view.findViewById(R.id.banner);
    }

    @Override
    protected void initData() {
        super.initData();

        // Hides both the list and the empty state and shows the loading view; the handler or
        // network0 hides it again.
        llNone.setVisibility(View.GONE);
        lvCatalogs.setVisibility(View.GONE);
        llLoading.setVisibility(View.VISIBLE);

        // A type of 0 from NetworkUtil leads to network0, the disconnected state, and then neither
        // worker thread is started.
        if (networkUtil.getType() == 0) {
            network0();
        } else {
            getCatalogs();
            getBanner();
        }
    }

    /**
     * <p>描述(获取banner) <br/>
     * 参数 : 无<br/>
     * 返回值 : 无<br/>
     */
    private void getBanner() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The lists are handed to message 2, which swaps them in as the banner shows
                // them, so a banner tap indexes the list the banner shows. If this call throws,
                // the previous banners are kept, so no message is sent unless an earlier load
                // filled them.
                List<CatalogBanner> banners = catalogBanners;
                try {
                    banners = musicBusiness.getCatalogBanners();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (banners.size() > 0) {
                    List<String> urls = new ArrayList<>();
                    for (CatalogBanner catalogBanner : banners) {
                        urls.add(catalogBanner.getPicUrl());
                    }
                    handler.obtainMessage(2, Pair.create(banners, urls)).sendToTarget();
                }
            }
        }).start();
    }

    private void getCatalogs() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // If this call throws, newCatalogs keeps its previous value, so a list from an
                // earlier load is posted again as message 1; a null or empty result posts message
                // -1 and shows the empty state.
                try {
                    newCatalogs = musicBusiness.getCatalogHomeData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (null != newCatalogs && newCatalogs.size() > 0) {
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(-1);
                }
            }
        }).start();
    }

    /**
     * Bound to the main looper so results from the worker threads touch views only on the UI
     * thread. Every message, banner message 2 included, first hides the loading view and ends the
     * swipe refresh.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            llLoading.setVisibility(View.GONE);
            srRefresh.setRefreshing(false);
            switch (msg.what) {
                case 1:
                    llNone.setVisibility(View.GONE);
                    lvCatalogs.setVisibility(View.VISIBLE);
                    catalogHomeAdapter.refreshCatalogs(newCatalogs);
                    // Each group is expanded after the adapter refresh, so every catalog group
                    // opens with its items showing; with three groups this runs expandGroup for 0,
                    // 1 and 2.
                    int groupCount = catalogHomeAdapter.getGroupCount();
                    for (int i = 0; i < groupCount; i++) {
                        lvCatalogs.expandGroup(i);
                    }
                    break;
                case -1:
                    lvCatalogs.setVisibility(View.GONE);
                    llNone.setVisibility(View.VISIBLE);
                    ivNone.setImageResource(R.mipmap.def_no_music);
                    // The view's own resources: the fragment may have been left while the load ran.
                    tvNone.setText(R.string.none_music);
                    llBind.setVisibility(View.GONE);
                    break;
                case 2:
                    // The cast matches the Pair built in getBanner: first the banners, second
                    // their picture URLs in the same order.
                    Pair<List<CatalogBanner>, List<String>> lists = (Pair<List<CatalogBanner>, List<String>>) msg.obj;
                    catalogBanners = lists.first;
                    imageUrlList = lists.second;
                    banner.setVisibility(View.VISIBLE);
                    banner.initBannerImageView(imageUrlList, CatalogHomeFragment.this);
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // Opens search with the current catalog list and the fromBook flag set to true.
            case R.id.ivRight:
                intent = new Intent(context, SearchActivity.class);
                // This is empty until a catalog load has returned a list.
                intent.putExtra("catalogs", newCatalogs);
                intent.putExtra("fromBook", true);
                startActivity(intent);
                break;
            // llBind is the retry button that network0 shows; a tap simply runs the whole load
            // again.
            case R.id.llBind:
                initData();
                break;
            case R.id.rlMyCatalog:
                String token = spu.getString("accessToken", "");
                // A missing token reads as the empty default, so both cases count as logged out
                // and open the login screen instead of the user's catalogs.
                if (token.length() == 0) {
                    startActivity(new Intent(context, LoginActivity.class));
                } else {
                    startActivity(new Intent(context, MyCatalogActivity.class));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh takes the same path as a resume; the handler or network0 then stops the
        // refresh spinner.
        initData();
    }

    /**
     * <br>功能简述:网络断开
     */
    private void network0() {
        // Called from initData on the main thread, so it can set views directly; it also ends a
        // pull-to-refresh that found no network.
        srRefresh.setRefreshing(false);
        llLoading.setVisibility(View.GONE);
        llNone.setVisibility(View.VISIBLE);
        ivNone.setImageResource(R.mipmap.def_no_network);
        tvNone.setText(getResources().getString(R.string.loadFail));
        llBind.setVisibility(View.VISIBLE);
        tvBind.setText(getResources().getString(R.string.tryAgain));
    }

    @Override
    public void onItemClick(int position) {
        // position indexes catalogBanners, which message 2 swapped in together with the URLs the
        // banner shows, so position 0 gives the first picture's page, title, content and image.
        Intent intent = new Intent(getActivity(), WebDetailActivity.class);
        intent.putExtra("key_detailurl", catalogBanners
                .get(position).getH5Url());
        intent.putExtra("key_title", catalogBanners.get(position).getTitle());
        intent.putExtra("key_content", catalogBanners.get(position).getContent());
        intent.putExtra("key_image", catalogBanners.get(position).getImage());
        intent.putExtra("key_isshowshare", true);
        startActivity(intent);
    }

    @Override
    public void onCatalogItemChose(ArrayList<CatalogHomeBean> catalogHomeBeans, int groupPosition, int position) {
        // Passes the whole catalog list plus the group and child indices, so the detail screen can
        // find the chosen catalog within it.
        Intent intent = new Intent(context, MusicListDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("catalog_fragment_catalogs", catalogHomeBeans);
        bundle.putInt("catalog_fragment_groupposition", groupPosition);
        bundle.putInt("catalog_fragment_position", position);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
