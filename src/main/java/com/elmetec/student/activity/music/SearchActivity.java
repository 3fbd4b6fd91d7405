/*
 * Runs a keyword search over books and music and shows the results in two lists, with a "more"
 * footer that pages through the music results. The search action, swipe-to-refresh and the retry
 * button set page to 1, and the footer increments it; each then calls getData, which checks the
 * input, the network and whether a task is running before starting a DataTask. DataTask shows the
 * loading state, queries musicBusiness in the background, then either rolls page back on failure
 * or calls refresh to fill the lists. Tapping a book opens MusicListDetailActivity or returns a
 * result to the caller, depending on fromBook.
 */
package com.elmetec.student.activity.music;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmetec.student.R;
import com.elmetec.student.activity.base.BaseActivity;
import com.elmetec.student.adapter.music.SearchBookAdapter;
import com.elmetec.student.adapter.music.SearchMusicAdapter;
import com.elmetec.student.bean.Book;
import com.elmetec.student.bean.CatalogHomeBean;
import com.elmetec.student.bean.CatalogHomeListBean;
import com.elmetec.student.bean.MusicWithBook;
import com.elmetec.student.bean.SearchData;
import com.elmetec.student.business.MusicBusiness;
import com.elmetec.student.business.businessImpl.MusicBusinessImpl;
import com.elmetec.student.util.ClientUtil;
import com.elmetec.student.util.NetworkUtil;
import com.elmetec.student.util.SoftInputUtil;
import com.elmetec.student.widget.MyToast;
import com.elmetec.student.widget.NoScrollListView;
import com.elmetec.student.widget.NoneView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Map;

public class SearchActivity extends BaseActivity implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, TextView.OnEditorActionListener{

	/**
	 * Toast text shown when the keyword is empty after spaces are removed.
	 */
	private static final String NOMESSAGE = "请输入搜索内容";
	private LayoutInflater inflater;
	@SuppressWarnings("unused")
	private View footView;

	/**
	 * Catalog groups received through the intent, used to turn a tapped book's name into group and
	 * child positions.
	 */
	private ArrayList<CatalogHomeBean> catalogs = new ArrayList<>();
	/**
	 * Music rows gathered across pages; the adapter is given this list, so click positions index
	 * into it.
	 */
	private ArrayList<MusicWithBook> musics = new ArrayList<>();
	/**
	 * Space-stripped input, refreshed on every edit and read by DataTask on its background thread.
	 */
	private String content;
	/**
	 * Chooses the book-click path: true opens a detail screen, false returns the choice to the
	 * caller.
	 */
	private boolean fromBook;
	private MusicBusiness musicBusiness;
	private SearchMusicAdapter musicAdapter;
	private SearchBookAdapter bookAdapter;
	/**
	 * Most recent successful response; book clicks index into its books.
	 */
	private SearchData searchData;
	/**
	 * 1-based page of music results. It is reset to 1 for a new search and incremented by the
	 * footer, and getData or DataTask decrement it when a load-more cannot run or fails.
	 */
	private int page;

	private EditText etContent;
	private SwipeRefreshLayout srRefresh;
	private RelativeLayout rlClean;
	private LinearLayout llBook, llMusic, llMore, llNoMore;
	private NoScrollListView lvBook, lvMusic;
	private ImageView ivLine;
	private TextView tvMore;
	private ProgressBar pbMore;
	private NoneView none;
	private SoftInputUtil softInputUtil;
	private MyToast toast;
	private NetworkUtil networkUtil;
	private ClientUtil clientUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_search);
		getIntentData();
		initWidget();
		initInstance();
	}

	@Override
	protected void getIntentData() {
		super.getIntentData();
		fromBook = getIntent().getBooleanExtra("fromBook", false);
		catalogs = getIntent().getParcelableArrayListExtra("catalogs");
	}

	@Override
	protected void initWidget() {
		super.initWidget();
		inflater = LayoutInflater.from(context);

		etContent = (EditText) findViewById(R.id.etContent);
		// afterTextChanged keeps content and the clear button in step with the text.
		etContent.addTextChangedListener(this);
		etContent.setOnEditorActionListener(this);
		rlClean = (RelativeLayout) findViewById(R.id.rlClean);

		srRefresh = (SwipeRefreshLayout) findViewById(R.id.srRefresh);
		srRefresh.setColorSchemeColors(ContextCompat.getColor(this, R.color._86af49));
		srRefresh.setOnRefreshListener(this);

		llBook = (LinearLayout) findViewById(R.id.llBook);
		lvBook = (NoScrollListView) findViewById(R.id.lvBook);
		lvBook.setOnItemClickListener(this);

		ivLine = (ImageView) findViewById(R.id.ivLine);
		
		llMusic = (LinearLayout) findViewById(R.id.llMusic);
		lvMusic = (NoScrollListView) findViewById(R.id.lvMusic);
		lvMusic.setOnItemClickListener(this);
		
		llMore = (LinearLayout) findViewById(R.id.llMore);
		pbMore = (ProgressBar) findViewById(R.id.pbMore);
		tvMore = (TextView) findViewById(R.id.tvMore);
		none = new NoneView(this);
		none.setOnClickListener(this);

		toast = new MyToast(this);
	}

	@Override
	protected void initInstance() {
		super.initInstance();
		bookAdapter = new SearchBookAdapter(this, new ArrayList<Book>());
		lvBook.setAdapter(bookAdapter);
		musicAdapter = new SearchMusicAdapter(this, new ArrayList<MusicWithBook>());
		lvMusic.setAdapter(musicAdapter);
		musicBusiness = MusicBusinessImpl.getInstance(context);
		softInputUtil = new SoftInputUtil(this);
		networkUtil = new NetworkUtil(this);
		clientUtil = new ClientUtil(context);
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
	protected void onDestroy() {
		super.onDestroy();
		// Only a running task is cancelled; with cancel, AsyncTask skips onPostExecute, so the
		// callback does not touch this activity's views after destroy.
		if (dataTask != null && dataTask.getStatus() == AsyncTask.Status.RUNNING) {
			dataTask.cancel(true);
			dataTask = null;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// All spaces are removed, not just the ends, so "a b" becomes "ab", matching the keyword
		// getData checks.
		content = etContent.getText().toString().replace(" ", "");
		if (content.length() > 0) {
			rlClean.setVisibility(View.VISIBLE);
		} else {
			rlClean.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llMore:
			// Incremented before getData; getData gives the page back if it cannot start a load.
			page++;
			getData();
			break;
		case R.id.btnNone:
			page = 1;
			getData();
			break;
		case R.id.rlClean:
			// Clearing the text fires afterTextChanged, which hides this clear button.
			etContent.setText("");
			softInputUtil.show(etContent, 0);
			break;
		case R.id.tvCancel:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.lvBook:
			if (fromBook) {
				Intent intent = new Intent(this, MusicListDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList("catalog_fragment_catalogs", catalogs);
				
				// Position indexes the latest searchData books, which are what bookAdapter shows.
				// If no catalog entry has this name, both positions are left unset.
				String bookName = searchData.getBooks().get(position).getName();
				// The labelled break leaves both loops at the first name match, with i as the
				// group index and j as the child index.
				search:
				for (int i = 0, catalogCount = catalogs.size(); i < catalogCount; i++) {
					CatalogHomeBean bean = catalogs.get(i);
					ArrayList<CatalogHomeListBean> beans = bean.getCataList();
					for (int j = 0, bookCount = beans.size(); j < bookCount; j++) {
						CatalogHomeListBean book = beans.get(j);
						if (bookName.equals(book.getName())) {
							bundle.putInt("catalog_fragment_position", j);
							bundle.putInt("catalog_fragment_groupposition", i);
							break search;
						}
					}
				}
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList("catalog_fragment_catalogs", catalogs);
				
				String bookName = searchData.getBooks().get(position).getName();
				// MusicActivity reads bookName; its catalogs are Catalog items, which the lookup skips.
				bundle.putString("bookName", bookName);
				search:
				for (int i = 0, catalogCount = catalogs.size(); i < catalogCount && catalogs.get(i) instanceof CatalogHomeBean; i++) {
					CatalogHomeBean bean = catalogs.get(i);
					ArrayList<CatalogHomeListBean> beans = bean.getCataList();
					for (int j = 0, bookCount = beans.size(); j < bookCount; j++) {
						CatalogHomeListBean book = beans.get(j);
						if (bookName.equals(book.getName())) {
							bundle.putInt("catalog_fragment_position", j);
							bundle.putInt("catalog_fragment_groupposition", i);
							break search;
						}
					}
				}
				intent.putExtras(bundle);
				// The bundle goes back to the calling activity, and finish closes this screen.
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		case R.id.lvMusic:
			// Guards against positions past the end of the gathered music list.
			if (position < musics.size()) {
				Intent intent = new Intent(this, DetailActivity.class);
				intent.putExtra("musicId", musics.get(position).getMusic().getId());
				startActivityForResult(intent, 1);
			}
			break;
		}
	}

	@Override
	public void onRefresh() {
		page = 1;
		getData();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
		case EditorInfo.IME_ACTION_SEARCH:
			page = 1;
			getData();
			break;
		}
		// Returning false leaves the editor's default handling of the action in place.
		return false;
	}
	
	/**
	 * Empty input and missing network are handled here. A new task starts only when no task is
	 * running, so a request made during a load is dropped, and a load-more gives its page back.
	 */
	private void getData() {
		softInputUtil.close(etContent);
		String keyword = etContent.getText().toString().replace(" ", "");
		if (keyword.length() == 0) {
			toast.showToast(NOMESSAGE);
			srRefresh.setRefreshing(false);
		} else if (networkUtil.getType() == 0) {
			toast.showToast(getString(R.string.network_0));
			// A new search with no network hides both sections and shows the no-network view; a
			// load-more instead undoes its increment and resets the footer.
			if (page == 1) {
				srRefresh.setRefreshing(false);
				llBook.setVisibility(View.GONE);
				ivLine.setVisibility(View.GONE);
				llMusic.setVisibility(View.GONE);
				none.setWidget(R.mipmap.def_no_network, getString(R.string.none_wifi), getString(R.string.tryAgain));
			} else {
				page--;
				pbMore.setVisibility(View.GONE);
				tvMore.setText(getString(R.string.loadMore));
				none.setWidget(0, null, null);
			}
		} else if (dataTask == null || dataTask.getStatus() == AsyncTask.Status.FINISHED) {
			dataTask = new DataTask();
			// The keyword and page are passed, but doInBackground reads the content and page
			// fields instead.
			dataTask.execute(keyword, String.valueOf(page));
		} else if (page > 1) {
			page--;
		}
	}

	private DataTask dataTask;
	private class DataTask extends AsyncTask<String, String, Map> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			none.setWidget(0, null, null);
			// Page 1 uses the swipe spinner and hides the footer; later pages show progress in the
			// footer.
			if (page == 1) {
				srRefresh.setRefreshing(true);
				llMore.setVisibility(View.GONE);
			} else {
				srRefresh.setRefreshing(false);
				pbMore.setVisibility(View.VISIBLE);
				tvMore.setText(getString(R.string.loading));
			}
		}

		@Override
		protected Map doInBackground(String... params) {
			Map map = null;
			try {
				// Any exception is printed and leaves map null, which onPostExecute reports as a
				// failure.
				map = musicBusiness.searchBookAndMusic(SearchActivity.this.content, 1, 100, page, 20);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return map;
		}

		@Override
		protected void onPostExecute(Map map) {
			super.onPostExecute(map);
			// Loading indicators are cleared with the same page test onPreExecute used to show
			// them.
			if (page == 1) {
				srRefresh.setRefreshing(false);
			} else {
				pbMore.setVisibility(View.GONE);
				tvMore.setText(getString(R.string.loadMore));
			}
			// On a null map or an error status, a load-more gives its page back so tapping the
			// footer retries the same page.
			if (map == null) {
				toast.showToast(getString(R.string.fail));
				if (page > 1) {
					page--;
				}
			} else {
				// A non-null "status" entry marks an error; clientUtil.getError supplies the
				// message shown.
				com.elmetec.student.bean.Status status = (com.elmetec.student.bean.Status) map.get("status");
				if (status != null) {
					status = clientUtil.getError(status);
					toast.showToast(status.getMsg());
					if (page > 1) {
						page--;
					}
				} else {
					// searchData is replaced only on success, so book clicks keep using the last
					// good result otherwise.
					searchData = (SearchData) map.get("searchData");
					refresh();
				}
			}
		}
		
		private void refresh() {
			ArrayList<Book> books = searchData.getBooks();
			ArrayList<MusicWithBook> mbList = searchData.getMbList();
			// The empty-result view appears only for page 1; an empty later page just hides the
			// footer.
			if (books.size() == 0 && mbList.size() == 0 && page == 1) {
				llBook.setVisibility(View.GONE);
				ivLine.setVisibility(View.GONE);
				llMusic.setVisibility(View.GONE);
				none.setWidget(R.mipmap.def_no_music, getResources().getString(R.string.none_search_music), null);
			} else {
				if (books.size() > 0) {
					llBook.setVisibility(View.VISIBLE);
					// Books are replaced on every page, while music rows are appended to musics.
					bookAdapter.setBooks(books);
					bookAdapter.notifyDataSetChanged();
				} else {
					llBook.setVisibility(View.GONE);
				}
				if (mbList.size() > 0) {
					llMusic.setVisibility(View.VISIBLE);
					if (page == 1) {
						// Page 1 clears old rows so a new search does not append to the previous
						// one.
						musics.clear();
					}
					musics.addAll(mbList);
					musicAdapter.setMusics(musics);
					musicAdapter.notifyDataSetChanged();
					// The total is read from the first item of this page and compared with the
					// accumulated list. For example, 20 rows against a total of 45 keeps the
					// footer shown. mbList is non-empty here, so get(0) is in range.
					if (musics.size() < mbList.get(0).getMusic().getTotal()) {
						llMore.setVisibility(View.VISIBLE);
						pbMore.setVisibility(View.GONE);
						tvMore.setText(getString(R.string.loadMore));
					} else {
						llMore.setVisibility(View.GONE);
					}
				} else {
					// With no music on this page, page 1 hides the music section, while a later
					// page keeps the earlier rows and drops the footer.
					if (page == 1) {
						llMusic.setVisibility(View.GONE);
					} else {
						llMore.setVisibility(View.GONE);
					}
				}
				// The divider is shown only when both the book and music sections are visible.
				if (llBook.getVisibility() == View.GONE || llMusic.getVisibility() == View.GONE) {
					ivLine.setVisibility(View.GONE);
				} else {
					ivLine.setVisibility(View.VISIBLE);
				}
			}
		}

	}

}
