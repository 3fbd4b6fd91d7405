/*
 * Shows a two-pane screen with music catalogs on the left and the selected catalog's tracks on the
 * right, loaded 20 at a time. Every load goes through initData, which checks the network and then
 * calls getMusics. getMusics fetches on a background thread and posts message 1, 0 or -1 to the
 * main-looper handler, with the catalog id and page attached. The handler appends to musics_all,
 * shows the empty view or shows the retry view. page, catIndex and musics_all are shared state
 * that catalog taps, search results and load-more all change before they reload. Opening a track
 * needs an access token; without one, login runs first and the remembered track opens afterwards.
 */
package com.elmetec.student.activity.music;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetec.student.R;
import com.elmetec.student.activity.base.BaseActivity;
import com.elmetec.student.activity.login.LoginActivity;
import com.elmetec.student.adapter.music.LeftAdapter;
import com.elmetec.student.adapter.music.MusicAdapter;
import com.elmetec.student.bean.Catalog;
import com.elmetec.student.bean.Music;
import com.elmetec.student.business.MusicBusiness;
import com.elmetec.student.business.businessImpl.MusicBusinessImpl;
import com.elmetec.student.util.NetworkUtil;
import com.elmetec.student.widget.LoadMoreListView;
import com.elmetec.student.widget.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 名称：MusicActivity
 	*描述：音乐列表展示
 */
public class MusicActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, LoadMoreListView.OnLoadMoreListener {
	
	private ImageView ivBack;//返回键	
	private TextView tvTitle;//标题	
	private ImageView ivSearch;//搜索键
	
	private ListView lvCatalogs;//左列表	
	private LeftAdapter leftAdapter;//左列表适配器
	
	private LoadMoreListView lvMusics;//右列表(网络显示)
	private MusicAdapter rightAdapter;//右列表适配器	
	
	private LayoutInflater inflater;
	private LinearLayout llNone;//无数据时显示的类目
	private ImageView ivNone;
	private TextView tvNone;
	private LinearLayout llBind;//重新加载	
	private TextView tvBind;//重新加载	
	private LinearLayout llLoading;//进度条
	
	private MyToast myToast;
	private NetworkUtil networkUtil;
	private MusicBusiness musicBusiness;
	
	private ArrayList<Catalog> catalogs = new ArrayList<Catalog>();
	private ArrayList<Music> musics_page = new ArrayList<Music>();//新加载的音乐列表
	private ArrayList<Music> musics_all = new ArrayList<Music>();//总的音乐列表
	/**
	 * Incremented by onLoadMore before the request and stepped back when a later page comes back
	 * empty or fails, so the next load-more asks for the same page again.
	 */
	private int page = 1;//请求的页码数

	
	/**
	 * Kept so the same track can be opened after login returns with request code 3.
	 */
	private Music currentChoseMusic;//选中的曲目
	
	private String bookName;
	/**
	 * Index into catalogs; it also drives the left highlight, the header title and which catalog
	 * id is requested.
	 */
	private int catIndex;
	
	private View headview;
	private TextView tvExpired;
	private View footView;//底部
	private LinearLayout llNoMore;
	

	//请求回调
	private Handler handler = new Handler(Looper.getMainLooper()) {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A load for a catalog or page other than the one now shown is dropped.
			if (msg.arg1 != catalogs.get(catIndex).getId() || msg.arg2 != page) {
				return;
			}
			// The handler runs on the main looper, so it can change these views directly.
			llLoading.setVisibility(View.GONE);
			switch (msg.what) {
			case 0:
				if(page == 1){
					//无曲目展示
					lvMusics.setVisibility(View.GONE);
					llNone.setVisibility(View.VISIBLE);
					ivNone.setImageResource(R.mipmap.def_no_music);
					tvNone.setText(getResources().getString(R.string.none_music));
					llBind.setVisibility(View.GONE);
				}else{
					// Example: page 3 is empty, so page goes back to 2 and load-more is switched
					// off because page 2 was the last one.
					page = page - 1;
					lvMusics.setLoadMoreEnable(false);
				}
				break;
			case -1:
				// A failed first page shows the retry view; a failed later page steps back and
				// leaves load-more on, so it can be tried again.
				if(page == 1){
					network0();
				}else{
					page = page - 1;
					lvMusics.setLoadMoreEnable(true);
				}
				break;
			case 1://有数据
				musics_page = (ArrayList<Music>) msg.obj;
				lvMusics.setVisibility(View.VISIBLE);
				llNone.setVisibility(View.GONE);
				// The first page replaces the list and later pages append. Example: page 1 gives
				// 20 tracks and page 2 gives 7, so the list holds 27 and load-more is switched
				// off.
				if(page == 1){
					musics_all.clear();
				}
				musics_all.addAll(musics_page);
				//信息展示
				rightAdapter.setMusics(musics_all);
				rightAdapter.notifyDataSetChanged();
				//是否需要加载更多
				if(musics_page.size() < 20){
					lvMusics.setLoadMoreEnable(false);
				}else{
					lvMusics.setLoadMoreEnable(true);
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
		setContentView(R.layout.music_cat_mus);
		getIntentData();
		initInstance();
		initWidget();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); 
		
		// Each return to the screen reloads from page 1. musics_all stays on screen until the
		// page-1 result clears and refills it.
		page = 1;
		initData();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void getIntentData() {
		super.getIntentData();
		catalogs = getIntent().getParcelableArrayListExtra("catalogs");
		catIndex = getIntent().getIntExtra("catIndex", -1);//默认为-1
		
		// With no index given, the first catalog whose title equals bookName is chosen.
		if(catIndex == -1){
			bookName = getIntent().getStringExtra("bookName");
			for (int i = 0; i < catalogs.size(); i++) {
				if(bookName.equals(catalogs.get(i).getTitle())){
					catIndex = i;
					break;
				}
			}
		}
	}
	
	@Override
	protected void initInstance() {
		super.initInstance();
		musicBusiness = MusicBusinessImpl.getInstance(this);
		// Both adapters wrap the lists built in getIntentData and initInstance, so getIntentData
		// must run before this.
		leftAdapter = new LeftAdapter(this, catalogs);
		leftAdapter.setIndex(catIndex);
		rightAdapter = new MusicAdapter(this, musics_all);
		networkUtil = new NetworkUtil(this);
	}
	
	@Override
	protected void initWidget() {
		super.initWidget();	
		inflater = LayoutInflater.from(context);
		
		ivBack = (ImageView)findViewById(R.id.ivLeft);
		ivBack.setVisibility(View.VISIBLE);
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(getResources().getString(R.string.title_music_list));
		ivSearch = (ImageView)findViewById(R.id.ivRight);
		ivSearch.setImageResource(R.mipmap.search);
		ivSearch.setVisibility(View.VISIBLE);
	
		lvCatalogs = (ListView)findViewById(R.id.lvCatalogs);
		lvCatalogs.setAdapter(leftAdapter);
		lvCatalogs.setOnItemClickListener(this);
		
		lvMusics = (LoadMoreListView)findViewById(R.id.lvMusics);
		lvMusics.setAdapter(rightAdapter);
		lvMusics.setOnItemClickListener(this);
		lvMusics.setOnLoadMoreListener(this);
		lvMusics.setShowNoView(true);
		llNone = (LinearLayout)findViewById(R.id.llNone);
		ivNone = (ImageView)findViewById(R.id.ivNone);
		tvNone = (TextView)findViewById(R.id.tvNone);
		llBind = (LinearLayout)findViewById(R.id.llBind);
		tvBind = (TextView)findViewById(R.id.tvBind);
		llLoading = (LinearLayout)findViewById(R.id.llLoading);
		
		//头部
		headview = LayoutInflater.from(context).inflate(R.layout.itemhead, null, false);
		tvExpired = (TextView)headview.findViewById(R.id.tvExpired);
		tvExpired.setText(catalogs.get(catIndex).getTitle());
		lvMusics.addHeaderView(headview);
		
		myToast = new MyToast(this);		
	}
	
	@Override
	protected void initData() {
		super.initData();
		llNone.setVisibility(View.GONE);
		
		// The spinner replaces the list only when nothing is shown yet; during load-more the list
		// stays visible.
		if(musics_all.size() == 0){
			lvMusics.setVisibility(View.GONE);
			llLoading.setVisibility(View.VISIBLE);
		}else{
			lvMusics.setVisibility(View.VISIBLE);
			llLoading.setVisibility(View.GONE);
		}
		// Type 0 is treated as no connection; the page increment from onLoadMore is undone, e.g. 2
		// back to 1, before the retry view shows.
		if(networkUtil.getType() == 0){
			//无连接
			if(page > 1){
				page --;
			}
			network0();
		}else{
			getMusics();
		}
	}
	
	
	private void getMusics(){
		// Catalog and page are taken now, and each load hands its own list to the handler.
		final int catalogId = catalogs.get(catIndex).getId();
		// Copied here because the handler compares these values with the current state when the
		// result arrives.
		final int requestPage = page;
		new Thread(new Runnable() {
					
			@Override
			public void run() {
				// A failed request is reported as a failure (message -1), not as an empty page.
				ArrayList<Music> musics = new ArrayList<Music>();
				try {
					musics = musicBusiness.getMusics(catalogId, requestPage, 20);
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(-1, catalogId, requestPage).sendToTarget();
					return;
				}
				
				// A successful call with no tracks is reported as message 0, the same as reaching
				// the end.
				if(musics.size() > 0){
					handler.obtainMessage(1, catalogId, requestPage, musics).sendToTarget();
				}else{
					handler.obtainMessage(0, catalogId, requestPage).sendToTarget();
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
		case R.id.ivRight:
			Intent intent = new Intent(this, SearchActivity.class);
			intent.putExtra("fromBook", false);//false为搜索音乐
			intent.putExtra("catalogs", catalogs);
			// The result comes back in onActivityResult under request code 2.
			startActivityForResult(intent, 2);
			break;
		case R.id.llBind:
			// Retry reloads with the current page and catalog.
			initData();
			break;
		default:
			break;
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case 2:
				if(data != null){
					// Same title lookup as getIntentData; if no title matches, catIndex keeps its
					// previous value.
					bookName = data.getStringExtra("bookName");
					for (int i = 0; i < catalogs.size(); i++) {
						if(bookName.equals(catalogs.get(i).getTitle())){
							catIndex = i;
							break;
						}
					}
					leftAdapter.setIndex(catIndex);
					leftAdapter.notifyDataSetChanged();
					initData();
				}
				break;
			case 3:
				//登录完成
				onGotoDetail(currentChoseMusic);
				break;
				
			default:
				break;
			}
		}	
	}
	
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.lvMusics:
			// Position 0 is the header, so position 1 maps to musics_all[0]; positions past the
			// list are ignored.
			if(position > 0 && position <= musics_all.size()){
				currentChoseMusic = musics_all.get(position - 1);
				String token = spu.getString("accessToken", "");
				// An empty stored token means the user is not logged in.
				if(token.length() == 0){
					//判断登录
					Intent intent = new Intent(this, LoginActivity.class);
					startActivityForResult(intent, 3);
				}else{
					onGotoDetail(currentChoseMusic);
				}
			}
			break;
		case R.id.lvCatalogs:
			if(catIndex != position){
				// The header is taken out and put back after its title is changed to the new
				// catalog.
				lvMusics.removeHeaderView(headview);
				catIndex = position;
				leftAdapter.setIndex(catIndex);
				leftAdapter.notifyDataSetChanged();
				tvExpired.setText(catalogs.get(catIndex).getTitle());
				lvMusics.addHeaderView(headview);
				
				// Both lists are cleared and page is reset, so the first-page path runs and
				// results for the old catalog id are dropped by the handler.
				page = 1;
				musics_page.clear();
				musics_all.clear();
				initData();
			}
			break;
		default:
			break;
		}
	}
	
	
	private void onGotoDetail(Music music){
		// music is null only when no track was remembered before login returned, and then a toast
		// is shown instead.
		if(music != null){
			Intent intent = new Intent(this, DetailActivity.class);
			intent.putExtra("music", music);
			intent.putExtra("musicId", music.getId());//musicId音乐id
			startActivity(intent);
		}else{
			myToast.showToast("无法进入该曲目详情");
		}
	}


	@Override
	public void onSwipeRefresh(boolean arg) {

	}


	@Override
	public void onLoadMore() {
		// The page is advanced before loading; initData or the handler steps it back if the load
		// fails or comes back empty.
		page++;
		initData();
	}
	
	private void network0(){
		// Hides the spinner and shows the no-network image with the retry button; the list's
		// visibility is left as it is.
		llLoading.setVisibility(View.GONE);
		llNone.setVisibility(View.VISIBLE);
		ivNone.setImageResource(R.mipmap.def_no_network);
		tvNone.setText(getResources().getString(R.string.loadFail));
		llBind.setVisibility(View.VISIBLE);
		tvBind.setText(getResources().getString(R.string.tryAgain));
	}
}
