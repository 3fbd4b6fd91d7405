/*
 * Fetches raw JSON strings from MusicDao and turns them into beans for catalogs, scores, search
 * results, banners, payment details and book score lists. Each public method makes one DAO call.
 * It checks that the response's status is zero, then reads the "data" node, either by hand with
 * org.json or by mapping it with Gson. Empty or failed responses give an empty list, a blank bean
 * or null, depending on the method. Malformed JSON or missing keys throw from org.json. One shared
 * instance is created lazily under synchronization, and every call goes through its single DAO.
 */
package com.elmetec.student.business.businessImpl;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elmetec.student.bean.Book;
import com.elmetec.student.bean.BookPayDetail;
import com.elmetec.student.bean.CatMus;
import com.elmetec.student.bean.Catalog;
import com.elmetec.student.bean.CatalogBanner;
import com.elmetec.student.bean.CatalogHomeBean;
import com.elmetec.student.bean.Music;
import com.elmetec.student.bean.Music0;
import com.elmetec.student.bean.MusicDetail;
import com.elmetec.student.bean.MusicListDetail;
import com.elmetec.student.bean.MusicListDetailCommData;
import com.elmetec.student.bean.MusicWithBook;
import com.elmetec.student.bean.SearchData;
import com.elmetec.student.bean.Status;
import com.elmetec.student.business.MusicBusiness;
import com.elmetec.student.dao.MusicDao;
import com.elmetec.student.dao.daoImpl.MusicDaoImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询乐谱业务实现类
 * 
 */
public class MusicBusinessImpl implements MusicBusiness {

	/**
	 * The one shared instance. It is created on the first getInstance call and reused afterwards.
	 */
	private static MusicBusiness musicBusiness = null;// 单例模式
	private MusicDao musicDao;

	/**
	 * Private, so instances come only through getInstance. The DAO built here is the one every
	 * method calls.
	 */
	private MusicBusinessImpl(Context context) {
		musicDao = new MusicDaoImpl(context);
	}

	/**
	 * Synchronized so that two threads calling at once cannot both see null and build two
	 * instances. Only the Context from the first call reaches the DAO; contexts passed on later
	 * calls are ignored.
	 */
	public static synchronized MusicBusiness getInstance(Context context) {
		if (musicBusiness == null) {
			musicBusiness = new MusicBusinessImpl(context);
		}
		return musicBusiness;
	}

	/**
	 * Gives one of three results. A null or empty string gives null. A non-zero code gives a map
	 * holding the parsed Status under "status". A zero code gives a map holding the whole parsed
	 * JSONObject under "json". Callers tell failure from success by whether "status" is present.
	 * Invalid JSON throws from the JSONObject constructor.
	 */
	private Map judge(String result) throws Exception {
		Map map = null;
		if (result != null && result.length() != 0) {
			JSONObject json = new JSONObject(result);
			Status status = new Status(json);
			if (status.getCode() != 0) {
				map = new HashMap();
				map.put("status", status);
			} else {
				Map<String, JSONObject> map1 = new HashMap<String, JSONObject>();
				map1.put("json", json);
				map = map1;
			}
		}
		return map;
	}

	/**
	 * Returns an empty list, not null, when the response is empty or the status is non-zero;
	 * entries come from data.list.
	 */
	@Override
	public ArrayList<Catalog> getCatalogs(int page, int pageSize) throws Exception {
		String result = musicDao.getCatalogs(page, pageSize);
		ArrayList<Catalog> catalogs = new ArrayList<Catalog>();
		if (result != null && result.length() > 0) {
			JSONObject resutJson = new JSONObject(result);
			// getInt throws a JSONException if "status" is missing or not a number, so such a
			// response reaches the caller as an exception.
			if (resutJson.getInt("status") == 0) {
				// 获取data节点
				JSONArray jsonArray = resutJson.getJSONObject("data")
						.getJSONArray("list");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.optJSONObject(i);
					Catalog catalog = new Catalog(object);
					catalogs.add(catalog);
				}
			}
		}
		return catalogs;
	}

	@Override
	public ArrayList<Music> getMusics(int catalogId,int page, int pageSize) throws Exception {
		String result = musicDao.getMusics(catalogId,page, pageSize);
		ArrayList<Music> musics = new ArrayList<Music>();
		if (result != null && result.length() > 0) {
			JSONObject resutJson = new JSONObject(result);
			if (resutJson.getInt("status") == 0) {
				// 获取data节点
				JSONArray jsonArray = resutJson.getJSONObject("data")
						.getJSONArray("list");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.optJSONObject(i);
					Music music = new Music(object);
					musics.add(music);
				}
			}
		}
		return musics;
	}

	/**
	 * Here "data" is an array itself, not an object with a list. Each element is read twice, once
	 * as a Catalog and once as a Music, and the pair is wrapped in one CatMus.
	 */
	@Override
	public ArrayList<CatMus> searchMusics(String keyword, int page,
			int pageSize) throws Exception {
		String result = musicDao.searchMusics(keyword, page, pageSize);
		ArrayList<CatMus> catMuses = new ArrayList<CatMus>();
		if (result != null && result.length() > 0) {
			JSONObject resutJson = new JSONObject(result);
			if (resutJson.getInt("status") == 0) {
				// 获取data节点
				JSONArray jsonArray = resutJson.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.optJSONObject(i);
					Catalog catalog = new Catalog(object);
					Music music = new Music(object);
					CatMus catMus = new CatMus();
					catMus.setCatalog(catalog);
					catMus.setMusic(music);
					catMuses.add(catMus);
				}
			}
		}
		return catMuses;
	}

	/**
	 * Only the ID is sent to the DAO. A blank Music is returned when the response is empty or the
	 * status is non-zero, so callers never get null.
	 */
	@Override
	public Music musicDetail(Music music) throws Exception {
		String result = musicDao.musicDetail(music.getId());
		Music mus = new Music();
		if (result != null && result.length() > 0) {
			JSONObject resutJson = new JSONObject(result);
			if (resutJson.getInt("status") == 0) {
				// 获取data节点
				JSONObject object = resutJson.getJSONObject("data");
				mus = new Music(object);
				// id和title是传来的，不是返回的
				mus.setId(music.getId());
				mus.setTitle(music.getTitle());
			}
		}
		return mus;
	}

	/**
	 * Uses the same DAO call as musicDetail but maps the whole response with Gson. The status is
	 * compared as the string "0", and null is returned on an empty or failed response.
	 */
	@Override
	public MusicDetail.DataBean getMusicDetail2(int id) throws Exception {
		MusicDetail.DataBean music = null;
		String result = musicDao.musicDetail(id);
		if (result != null && result.length() > 0) {
			Gson gson = new Gson();
			MusicDetail musicDetail = gson.fromJson(result, MusicDetail.class);
			if ("0".equals(musicDetail.getStatus())) {
				music = musicDetail.getData();
			}
		}
		return music;

	}

	/**
	 * Returns null for an empty response. On a server error it returns the judge map holding only
	 * "status". On success it returns the judge map holding "json" plus a SearchData under
	 * "searchData".
	 */
	@Override
	public Map searchBookAndMusic(String keyword, int bookPage, int bookPageSize,
			int musicPage, int musicPageSize) throws Exception {
		String result = musicDao.searchBookAndMusic(keyword, bookPage, bookPageSize,
				musicPage, musicPageSize);
		Map map = judge(result);
		if (map == null) {
			map = null;
		} else {
			Status status = (Status) map.get("status");
			if (status == null) {
				JSONObject data = ((JSONObject) map.get("json"))
						.getJSONObject("data");

				SearchData searchData = new SearchData();
				JSONObject bObject = data.getJSONObject("books");
				JSONArray bArray = bObject.getJSONArray("list");
				ArrayList<Book> books = new ArrayList<Book>();
				for (int i = 0; i < bArray.length(); i++) {
					JSONObject object = bArray.optJSONObject(i);
					Book bBean = new Book(object);
					// Every book gets the same total, taken from books.size, which is the result
					// count rather than this page's length.
					bBean.setTotal(bObject.getInt("size"));
					books.add(bBean);
				}
				searchData.setBooks(books);

				JSONObject mObject = data.getJSONObject("musics");
				JSONArray mArray = mObject.getJSONArray("list");
				ArrayList<MusicWithBook> mbList = new ArrayList<MusicWithBook>();
				for (int i = 0; i < mArray.length(); i++) {
					JSONObject object = mArray.optJSONObject(i);
					// Each music entry is parsed from one JSON object into both a Music0 and a
					// Book, so each hit carries the book it belongs to.
					MusicWithBook mBean = new MusicWithBook();
					Music0 music = new Music0(object);
					music.setTotal(mObject.getInt("size"));
					mBean.setMusic(music);
					Book book = new Book(object);
					mBean.setBook(book);
					mbList.add(mBean);
				}
				searchData.setMbList(mbList);

				map.put("searchData", searchData);
			}
		}
		return map;
	}

	@Override
	public List<CatalogBanner> getCatalogBanners() throws Exception {
		String result = musicDao.getCatalogBanners();
		List<CatalogBanner> catalogBanners = new ArrayList<>();
		if (result != null && result.length() > 0) {
			JSONObject resutJson = new JSONObject(result);
			if (resutJson.getInt("status") == 0) {
				// 获取data节点
				JSONArray jsonArray = resutJson.getJSONArray("data");
				if (jsonArray != null) {
					int count = jsonArray.length();
					for (int i = 0; i < count; i++) {
						// getJSONObject throws if an element is not an object, whereas the
						// optJSONObject calls in the other loops yield null.
						CatalogBanner catalogBanner = new CatalogBanner(
								jsonArray.getJSONObject(i));
						catalogBanners.add(catalogBanner);
					}
				}
			}
		}
		return catalogBanners;
	}

	/**
	 * Returns null unless Gson finds the status "0", in which case the data bean is returned.
	 */
	@Override
	public BookPayDetail.DataBean getBookPayDetail(String id) throws Exception {
		BookPayDetail.DataBean boookPay = null;
		String result = musicDao.getBookPayDetail(id);
		if (result != null && result.length() > 0) {
			Gson gson = new Gson();
			BookPayDetail bookPayDetail = gson.fromJson(result,
					BookPayDetail.class);
			if ("0".equals(bookPayDetail.getStatus())) {
				boookPay = bookPayDetail.getData();
			}
		}
		return boookPay;

	}

	/**
	 * Gson maps the data array straight onto CatalogHomeBean fields. The TypeToken keeps the
	 * generic element type. The initial empty list is returned when the response is empty or the
	 * status is non-zero.
	 */
	@Override
	public ArrayList<CatalogHomeBean> getCatalogHomeData() throws Exception {
		ArrayList<CatalogHomeBean> catalogHomeBeans = new ArrayList<CatalogHomeBean>();
		String result = musicDao.getCatalogHomeData();
		if (result != null && result.length() > 0) {
			JSONObject resutJson = new JSONObject(result);
			if (resutJson.getInt("status") == 0) {
				// 获取data节点
				JSONArray jsonArray = resutJson.getJSONArray("data");
				if (jsonArray != null) {
					Gson gson = new Gson();
					catalogHomeBeans = gson.fromJson(
							jsonArray.toString(),
							new TypeToken<ArrayList<CatalogHomeBean>>() {
							}.getType());
				}
			}
		}
		return catalogHomeBeans;
	}

	/**
	 * Reads data.pageData.list into Music beans, then data.pageData.size, then data.commData.
	 * Returns null when the response is empty or the status is non-zero. An empty list skips
	 * setList, so the page data keeps the list MusicListDetail was built with.
	 */
	@Override
	public MusicListDetail getMusicListDetail(long bookId, int offset,
											  int pageSize) throws Exception {
		MusicListDetail musicListDetail = null;
		String result = musicDao.getMusicListDetail(bookId, offset, pageSize);
		if (result != null && result.length() > 0) {
			JSONObject resutJson = new JSONObject(result);
			if (resutJson.getInt("status") == 0) {
				// 获取data节点
				JSONObject dataJSONObject = resutJson.getJSONObject("data");
				if (dataJSONObject != null) {
					musicListDetail = new MusicListDetail();
					JSONObject pageDataJSONObject = dataJSONObject
							.getJSONObject("pageData");
					if (pageDataJSONObject != null) {
						JSONArray listJSONArray = pageDataJSONObject
								.getJSONArray("list");
						if (listJSONArray != null && listJSONArray.length() > 0) {
							ArrayList<Music> musics = new ArrayList<Music>();
							int listJsonArraySize = listJSONArray.length();
							for (int i = 0; i < listJsonArraySize; i++) {
								JSONObject object = listJSONArray.optJSONObject(i);
								Music music = new Music(object);
								musics.add(music);
							}
							musicListDetail.getPageData().setList(musics);
						}
						musicListDetail.getPageData().setSize(
								pageDataJSONObject.getInt("size"));

					}
				}
				JSONObject commDataJSONObject = dataJSONObject
						.getJSONObject("commData");
				if (commDataJSONObject != null) {
					MusicListDetailCommData musicListDetailCommData = new MusicListDetailCommData(
							commDataJSONObject);
					musicListDetail.setCommData(musicListDetailCommData);
				}

			}
		}
		return musicListDetail;
	}

	/**
	 * Sends the same request and parses it the same way as getMusicListDetail, except that only
	 * entries whose isBuy() is true are kept. The size still comes from pageData.size, so it is
	 * not recounted after filtering: a page of 10 entries with 3 bought gives a list of 3 and the
	 * server's size.
	 */
	@Override
	public MusicListDetail getAllMyMusic(long bookId, int offset,
			int pageSize) throws Exception {
		MusicListDetail musicListDetail = null;
		String result = musicDao.getMusicListDetail(bookId, offset, pageSize);
		if (result != null && result.length() > 0) {
			JSONObject resutJson = new JSONObject(result);
			if (resutJson.getInt("status") == 0) {
				// 获取data节点
				JSONObject dataJSONObject = resutJson.getJSONObject("data");
				if (dataJSONObject != null) {
					musicListDetail = new MusicListDetail();
					JSONObject pageDataJSONObject = dataJSONObject
							.getJSONObject("pageData");
					if (pageDataJSONObject != null) {
						JSONArray listJSONArray = pageDataJSONObject
								.getJSONArray("list");
						if (listJSONArray != null && listJSONArray.length() > 0) {
							ArrayList<Music> musics = new ArrayList<Music>();
							int listJsonArraySize = listJSONArray.length();
							for (int i = 0; i < listJsonArraySize; i++) {
								JSONObject object = listJSONArray.optJSONObject(i);
								Music music = new Music(object);
								if (music.isBuy()) {
									musics.add(music);
								}
							}
							musicListDetail.getPageData().setList(musics);
						}
						musicListDetail.getPageData().setSize(
								pageDataJSONObject.getInt("size"));

					}
				}
				JSONObject commDataJSONObject = dataJSONObject
						.getJSONObject("commData");
				if (commDataJSONObject != null) {
					MusicListDetailCommData musicListDetailCommData = new MusicListDetailCommData(
							commDataJSONObject);
					musicListDetail.setCommData(musicListDetailCommData);
				}

			}
		}
		return musicListDetail;
	}
}
