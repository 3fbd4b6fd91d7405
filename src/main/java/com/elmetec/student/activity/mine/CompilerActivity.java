/*
 * Lets the user edit their profile (avatar, name, gender, birthday and region), starting from a
 * User passed in the intent extra "user". Gender, birthday and region choices update that User and
 * are sent through UserBusiness.modifyInformation on a worker thread, while a new name comes back
 * from ModifyNameActivity under request 4. The avatar moves through a chain of activity results:
 * permissions (3), then camera (1) or album (2), then crop (5), then optional compression and a
 * multipart upload with OkHttp. Worker threads and the OkHttp callback report back through a
 * main-looper Handler, which hides the loading view and shows errors. The birthday and region
 * wheels share Ok/Cancel buttons and keep their selection in index fields that the Ok handlers
 * read.
 */
package com.elmetec.student.activity.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elmetec.student.R;
import com.elmetec.student.activity.base.BaseActivity;
import com.elmetec.student.activity.permission.PermissionActivity;
import com.elmetec.student.bean.Area;
import com.elmetec.student.bean.City;
import com.elmetec.student.bean.Province;
import com.elmetec.student.bean.User;
import com.elmetec.student.business.UserBusiness;
import com.elmetec.student.business.businessImpl.UserBusinessImpl;
import com.elmetec.student.util.BitmapUtil;
import com.elmetec.student.util.ClientUtil;
import com.elmetec.student.util.DateUtil;
import com.elmetec.student.util.FileUtil;
import com.elmetec.student.util.NetworkUtil;
import com.elmetec.student.util.SystemUtil;
import com.elmetec.student.widget.CircleImageView;
import com.elmetec.student.widget.MyToast;
import com.elmetec.student.widget.PopupWindowLV;
import com.elmetec.student.widget.WheelView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料编辑界面
 */
public class CompilerActivity extends BaseActivity implements View.OnClickListener, PopupWindowLV.OnPopupWindowLVListener {

	private static final Float NOVALUE = 14f;
	private static final Float HASVALUE = 18f;

	private NetworkUtil networkUtil;
	private User user;
	private UserBusiness userBusiness;
	private ArrayList<String> years = new ArrayList<>();
	private ArrayList<String> months = new ArrayList<>();
	private ArrayList<String> days = new ArrayList<>();
	private ClientUtil clientUtil;
	private BitmapUtil bitmapUtil;
	private FileUtil fileUtil;
	private SystemUtil systemUtil;
	/**
	 * Path of the avatar file currently in the chain: the camera target, then the album source,
	 * then the crop output, then the compressed output if one is made.
	 */
	private String imgPath;
	private String imgName;
	private String imgFolder;
	/**
	 * Result of the last modifyInformation call, written on a worker thread and read by the
	 * handler; it is -1 after an exception.
	 */
	private int status;
	/**
	 * Records which list the shared PopupWindowLV is showing, so onItemClick knows whether a
	 * position is an avatar source (0) or a gender (1).
	 */
	private int action;
	private int avatarType;
	private DateUtil dateUtil;
	private ArrayList<Province> provinces = new ArrayList<>();
	private ArrayList<City> cities = new ArrayList<>();
	private ArrayList<Area> areas = new ArrayList<>();
	/**
	 * True while the region popup is the open one and false for the birthday popup; it routes the
	 * shared tvOk/tvCancel clicks.
	 */
	private boolean cityPopup;
	/**
	 * Selected positions in the birthday and region wheels, updated when a wheel stops and read by
	 * birthdayAction and cityAction.
	 */
	private int yIndex;
	private int mIndex;
	private int dIndex;
	private int pIndex;
	private int cIndex;
	private int aIndex;
	private RelativeLayout rlMain;
	private ImageView ivBack;
	private TextView tvTitle;
	private CircleImageView ivAvatar;
	private TextView tvName;
	private TextView tvGender;
	private TextView tvBirthday;
	private TextView tvCity;
	private PopupWindowLV popupWindow;
	private ImageView ivCover;
	private WheelView wvYear;
	private WheelView wvMonth;
	private WheelView wvDay;
	private WheelView wvProvince;
	private WheelView wvCity;
	private WheelView wvArea;
	private PopupWindow popBirthday;
	private PopupWindow popCity;
	private LinearLayout llLoading;
	private TextView tvLoading;
	/**
	 * Bound to the main looper so worker threads and the OkHttp callback can touch views; every
	 * message hides the loading view first. what 0 is a modifyInformation result, -1 a failed
	 * avatar upload and 1 an accepted upload.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			llLoading.setVisibility(View.GONE);
			switch(msg.what) {
				case 0://修改结果
					// 0 from modifyInformation counts as success and shows nothing; any other
					// value, including the -1 set on an exception, shows the failure toast.
					if(status != 0) {
						toast.showToast("提交失败");
					}
					break;
				case -1://头像上传失败
					toast.showToast(getResources().getString(R.string.avatarFail));
					break;
				case 1://上传成功
					// imgPath still names the file handed to postAsynFile, so the local copy is
					// removed once the server reports status 0.
					File file = new File(imgPath);
					fileUtil.deleteFileSafely(file);
					break;
			}
		}
	};
	private MyToast toast;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_compiler);

		// getIntentData must run before initWidget, which reads user to fill the avatar, name,
		// gender, birthday and region views.
		getIntentData();

		initInstance();
		initWidget();
		initData();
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
		user = getIntent().getParcelableExtra("user");
		// A missing extra falls back to an empty User so later getters are not called on null.
		if(user == null) {
			user = new User();
		}
	}

	@Override
	protected void initInstance() {
		super.initInstance();
		userBusiness = UserBusinessImpl.getInstance(this);
		clientUtil = new ClientUtil(this);
		networkUtil = new NetworkUtil(this);
		fileUtil = new FileUtil();
		bitmapUtil = new BitmapUtil();
		dateUtil = new DateUtil();
		systemUtil = new SystemUtil(this);

		int year;
		// Years run from 1990 through the year dateUtil reports, inclusive, so index 0 of the year
		// wheel is always "1990".
		for(year = 1990; year <= dateUtil.getYear(); year++) {
			years.add(String.valueOf(year));
		}
		// Months are zero-padded, "01" to "12", and index i holds month i+1, which popBirthday
		// relies on when it parses a value back to an int.
		for(int i = 1; i < 13; i++) {
			String month;
			if(i < 10) {
				month = "0" + i;
			} else {
				month = String.valueOf(i);
			}
			months.add(month);
		}
	}

	@SuppressLint("CheckResult")
	@Override
	protected void initWidget() {
		super.initWidget();
		rlMain = (RelativeLayout) findViewById(R.id.rlMain);

		ivBack = (ImageView) findViewById(R.id.ivLeft);
		ivBack.setVisibility(View.VISIBLE);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText("个人资料");

		ivAvatar = (CircleImageView) findViewById(R.id.ivAvatar);
		// Glide shows the placeholder while loading and the same image on error; with no avatar
		// URL the view keeps its layout image.
		if(user.getAvatar() != null) {
			String avatar = user.getAvatar();
			RequestOptions options = new RequestOptions();
			options.dontAnimate()
					.placeholder(R.mipmap.info_avatar)
					.error(R.mipmap.info_avatar);
			Glide.with(this).load(avatar).apply(options).into(ivAvatar);
		}

		tvName = (TextView) findViewById(R.id.tvName);
		if(user.getName() != null) {
			tvName.setText(user.getName());
		}

		tvGender = (TextView) findViewById(R.id.tvGender);
		setTvGender();

		tvBirthday = (TextView) findViewById(R.id.tvBirthday);
		setTvBirthday();

		tvCity = (TextView) findViewById(R.id.tvCity);
		setTvCity();

		ivCover = (ImageView) findViewById(R.id.ivCover);

		popupWindow = new PopupWindowLV(this);
		popupWindow.setOnPopupWindowLVListener(this);

		llLoading = (LinearLayout) findViewById(R.id.llLoading);
		llLoading.setVisibility(View.GONE);

		tvLoading = (TextView) findViewById(R.id.tvLoading);
		tvLoading.setText("正在上传");

		toast = new MyToast(this);
	}

	@Override
	protected void initData() {
		super.initData();
		// Provinces are parsed from the raw region resource on a background thread; until it
		// finishes, provinces is the empty list created with the field, and popCity reads whatever
		// it holds. Parse errors are only printed, which leaves the list empty too.
		new Thread(new Runnable() {
			@Override
			public void run() {
				InputStream inputStream = context.getResources().openRawResource(R.raw.region);
				try {
					provinces = userBusiness.getProvinces(inputStream);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void modifyInformation() {
		// Network type 0 is treated as offline: a toast is shown and nothing is sent, while the
		// local User and views keep the new value set by the caller.
		if(networkUtil.getType() == 0) {
			toast.showToast("请检查网络连接");
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// If the call throws, the attempt is reported as failed.
					try {
						status = userBusiness.modifyInformation(user);
						handler.sendEmptyMessage(0);
					} catch (Exception e) {
						e.printStackTrace();
						status = -1;
						handler.sendEmptyMessage(0);
					}
				}
			}).start();
		}
	}
	
	private void setTvGender() {
		int gender = user.getGender();
		// Gender -1 and any value of 2 or more show the grey "请选择" prompt; 0 and 1 index the
		// gender string array, so 1 shows its second entry.
		if(gender == -1) {
			tvGender.setTextColor(ContextCompat.getColor(this, R.color._9b9b9b));
			tvGender.setTextSize(18f);
			tvGender.setText("请选择");
		} else if(gender >= 2) {
			tvGender.setTextColor(ContextCompat.getColor(this, R.color._9b9b9b));
			tvGender.setTextSize(18f);
			tvGender.setText("请选择");
		} else {
			tvGender.setTextColor(ContextCompat.getColor(this, R.color._6c6c6c));
			tvGender.setTextSize(HASVALUE);
			tvGender.setText(getResources().getStringArray(R.array.gender)[gender]);
		}
	}
	
	private void setTvBirthday() {
		String birthday = user.getBirthdy();
		// An empty birthday leaves whatever text the layout gives the view.
		if(birthday.length() > 0) {
			tvBirthday.setText(birthday);
		}
	}
	
	private void setTvCity() {
		Province province = user.getProvince();
		City city = user.getCity();
		Area area = user.getArea();
		// All three parts must be non-null. Each level is added only if the one before it is
		// non-empty, so names "A", "B", "" give "A/B", and an empty province name gives "" and
		// leaves the view unchanged.
		if(province != null && city != null && area != null) {
			String pStr = province.getName();
			String cStr = city.getName();
			String aStr = area.getName();
			String str = "";
			if(pStr.length() > 0) {
				str = pStr;
				if(cStr.length() > 0) {
					str += "/" + cStr;
					if(aStr.length() > 0) {
						str += "/" + aStr;
					}
				}
			}
			if(str.length() > 0) {
				tvCity.setText(str);
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.ivLeft:
				finish();
				break;
		case R.id.rlName://名称相关
				intent = new Intent(this, ModifyNameActivity.class);
				intent.putExtra("user", user);
				startActivityForResult(intent, 4);
				break;
		case R.id.rlAvatar://头像相关
				action = 0;
				popupWindow.setItems(getResources().getStringArray(R.array.avatar));
				popupWindow.show(v, ivCover);
				break;
		case R.id.rlBirthday://生日相关
				// Set before the popup is built so the shared tvOk/tvCancel handling below
				// dismisses and applies the right one.
				cityPopup = false;
				popBirthday();
				break;
		case R.id.rlCity://地区相关
				cityPopup = true;
				popCity();
				break;
		case R.id.rlGender://性别相关
				action = 1;
				popupWindow.setItems(getResources().getStringArray(R.array.gender));
				popupWindow.show(v, ivCover);
				break;
		case R.id.tvCancel:
			// cityPopup chooses between the city popup (true) and the birthday popup (false) for the
			// shared Ok/Cancel buttons.
			if(cityPopup) {
				popCity.dismiss();
			} else {
				popBirthday.dismiss();
			}
			break;
		case R.id.tvOk:
			if(cityPopup) {
				popCity.dismiss();
				cityAction();
			} else {
				popBirthday.dismiss();
				birthdayAction();
			}
			break;
		}
	}

	@Override
	public void onItemClick(int position) {
		switch(action) {
			case 0:
				// Position 0 is taken as the camera, which needs the CAMERA permission as well as
				// storage; any other position goes to the album. PermissionActivity returning
				// RESULT_OK under request 3 continues the chain.
				avatarType = position;
				ArrayList<String> needs = new ArrayList<>();
				needs.add("android.permission.WRITE_EXTERNAL_STORAGE");
				if(avatarType == 0) {
					needs.add("android.permission.CAMERA");
				}
				Intent intent = new Intent(context, PermissionActivity.class);
				intent.putStringArrayListExtra("permissions", needs);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivityForResult(intent, 3);
				break;
			case 1:
				// The list position is stored directly as the gender code, the same index
				// setTvGender reads back.
				user.setGender(position);
				setTvGender();

				modifyInformation();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as a cancelled camera, album or crop, ends the avatar chain with
		// no change.
		if(resultCode == Activity.RESULT_OK) {
			switch(requestCode) {
				case 1:
					// Camera returned: imgPath still points at the file the camera was told to
					// write in case 3, so it becomes the crop source.
					cut();
					break;
				case 2:
					if(data != null) {
						Uri uri = data.getData();
						// The picked album URI is turned into a file path through the MediaStore
						// DATA column. The name is whatever follows the last '/'. No cursor, no row,
						// no DATA column or no path leaves the avatar as it was.
						String[] filePathColumns = {MediaStore.Images.Media.DATA};
						Cursor cursor = getContentResolver().query(uri, filePathColumns, null, null, null);
						if(cursor != null) {
							int columnIndex = cursor.getColumnIndex(filePathColumns[0]);
							String path = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
							cursor.close();
							if(path != null) {
								imgPath = path;
								imgName = imgPath.substring(imgPath.lastIndexOf("/") + 1, imgPath.length());
								cut();
							}
						}
					}
					break;
				case 3:
					// Permissions granted: for the camera, a fresh UUID-named .jpg path in the
					// "avatar" cache folder is passed to the camera intent, and the result comes
					// back as request 1; the album result comes back as request 2.
					if(avatarType == 0) {
						imgName = UUID.randomUUID().toString() + ".jpg";
						imgFolder = fileUtil.getDiskCacheDir(this, "avatar").getAbsolutePath();
						imgPath = imgFolder + File.separator + imgName;
						startActivityForResult(systemUtil.camera(imgPath), 1);
					} else {
						startActivityForResult(systemUtil.album(), 2);
					}
					break;
				case 4://修改用户名
					if(data != null) {
						// The returned name goes through fileUtil.decode before it is stored and
						// shown; this branch does not call modifyInformation.
						String name = fileUtil.decode(data.getStringExtra("user_name"));
						user.setName(name);
						tvName.setText(name);
					}
					break;
				case 5:
					// Crop finished: imgPath names the crop output, which uploadAvatar compresses
					// if needed and sends.
					uploadAvatar();
					break;
			}
		}
	}
	
	private void cut() {
		// The current imgPath is kept as the crop source before it is replaced by a new UUID-named
		// target, so afterwards imgPath refers to the crop output, which is read again when
		// request 5 returns.
		String sourcePath = imgPath;
		imgName = UUID.randomUUID().toString() + ".jpg";
		imgFolder = fileUtil.getDiskCacheDir(this, "avatar").getAbsolutePath();
		imgPath = imgFolder + File.separator + imgName;
		Intent intent = systemUtil.cut(sourcePath, imgPath);
		startActivityForResult(intent, 5);
	}
	
	private void compress() {
		File file = new File(imgPath);
		// Only files larger than 1 MiB (1,048,576 bytes) are recompressed, so a 900 KB crop is
		// uploaded as is. imgName takes the new UUID name and imgPath takes whatever compressImage
		// returns.
		if(file.length() > 1024 * 1024) {
			imgName = UUID.randomUUID().toString() + ".jpg";
			imgFolder = fileUtil.getDiskCacheDir(this, "avatar").getAbsolutePath();
			String newPath = imgFolder + File.separator + imgName;
			fileUtil.existsFile(newPath);
			imgPath = bitmapUtil.compressImage(imgPath, newPath, 800);
		}
	}

	private void uploadAvatar() {
		llLoading.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Compression runs off the UI thread; the network check, the Glide preview and the
				// upload then start on the UI thread. When offline, the loader is hidden here
				// because no handler message will follow.
				compress();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(networkUtil.getType() == 0) {
							toast.showToast(getResources().getString(R.string.network_0));
							llLoading.setVisibility(View.GONE);
						} else {
							RequestOptions options = new RequestOptions();
							options.dontAnimate()
									.placeholder(R.mipmap.info_avatar)
									.error(R.mipmap.info_avatar);
							Glide.with(context).load(imgPath).apply(options).into(ivAvatar);
							postAsynFile(imgName, imgPath);
						}
					}
				});
			}
		}).start();
	}
	
	private void birthdayAction() {
		// Indices map straight into the three lists, so yIndex 0, mIndex 1 and dIndex 4 give
		// "1990-02-05".
		String birthday = years.get(yIndex) + "-" + months.get(mIndex) + "-" + days.get(dIndex);
		user.setBirthdy(birthday);

		setTvBirthday();

		modifyInformation();
	}
	
	private void cityAction() {
		// A province with no cities, or a city with no areas, stores a freshly built City or Area
		// instead of indexing the empty list, so setTvCity still gets non-null parts.
		Province province = provinces.get(pIndex);
		
		City city = new City();
		if(province.getCities().size() > 0) {
			city = province.getCities().get(cIndex);
		}
		
		Area area = new Area();
		if(city.getAreas().size() > 0) {
			area = city.getAreas().get(aIndex);
		}
		
		user.setProvince(province);
		user.setCity(city);
		user.setArea(area);

		setTvCity();
		
		modifyInformation();
	}
	
	private void popBirthday() {
		// Indices are reset on every opening, so the wheels start at the first year, month and day
		// rather than at the stored birthday.
		yIndex = 0;
		mIndex = 0;
		dIndex = 0;

		View view = LayoutInflater.from(this).inflate(R.layout.wheel, null);

		wvYear = (WheelView) view.findViewById(R.id.wv0);
		wvYear.setData(years);
		wvYear.setDefault(yIndex);
		wvYear.setOnSelectListener(new WheelView.OnSelectListener() {
			@Override
			public void selecting(int id, String text) {

			}
			@Override
			public void endSelect(int id, String text) {
				if(yIndex != id) {
					yIndex = id;
				}
			}
		});

		wvMonth = (WheelView) view.findViewById(R.id.wv1);
		wvMonth.setData(months);
		wvMonth.setDefault(mIndex);
		wvMonth.setOnSelectListener(new WheelView.OnSelectListener() {
			@Override
			public void selecting(int id, String text) {

			}
			@Override
			public void endSelect(int id, String text) {
				if(mIndex != id) {
					// A new month rebuilds days for the selected year and month, then resets the
					// day wheel to its first entry so dIndex stays inside the new list.
					mIndex = id;

					int year = Integer.parseInt(years.get(yIndex));
					int month = Integer.parseInt(months.get(mIndex));
					getDays(year, month);

					wvDay.resetData(days);
					dIndex = 0;
					wvDay.setDefault(dIndex);
				}
			}
		});

		wvDay = (WheelView) view.findViewById(R.id.wv2);
		// The first day list is built from years.get(0) and months.get(0), which is January 1990
		// with 31 days.
		int year = Integer.parseInt(years.get(yIndex));
		int month = Integer.parseInt(months.get(mIndex));
		getDays(year, month);
		wvDay.setData(days);
		wvDay.setDefault(dIndex);
		wvDay.setOnSelectListener(new WheelView.OnSelectListener() {
			@Override
			public void selecting(int id, String text) {

			}
			@Override
			public void endSelect(int id, String text) {
				if(dIndex != id) {
					dIndex = id;
				}
			}
		});
		
		// Focusable popup that closes on an outside touch; ivCover is shown behind it while it is
		// open and hidden on dismiss.
		popBirthday = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		popBirthday.setOutsideTouchable(true);
		popBirthday.setBackgroundDrawable(new ColorDrawable(0xffffff));
		popBirthday.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		popBirthday.setAnimationStyle(R.style.bottom_popup_animation);
		popBirthday.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Clearing the field marks the popup as gone; each opening builds a new one.
				if(popBirthday != null) {
					ivCover.setVisibility(View.GONE);
					popBirthday = null;
				}
			}
		});

		ivCover.setVisibility(View.VISIBLE);
		popBirthday.showAtLocation(rlMain, Gravity.BOTTOM|Gravity.START, 0, 0);
	}
	
	private void getDays(int year, int month) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month - 1);
		// Day is set to 1 after year and month so that a current day such as 31 cannot roll the
		// calendar into the next month before the maximum is read; month 2 of a leap year then
		// gives 29 entries, "01" to "29".
		cal.set(Calendar.DATE, 1);
		
		int lastDay = cal.getActualMaximum(Calendar.DATE);
		days.clear();
		for(int i = 1; i < lastDay + 1; i++) {
			String day;
			if(i < 10) {
				day = "0" + i;
			} else {
				day = String.valueOf(i);
			}
			days.add(day);
		}
	}

	private void popCity() {
		pIndex = 0;
		cIndex = 0;
		aIndex = 0;

		View view = LayoutInflater.from(this).inflate(R.layout.wheel, null);

		wvProvince = (WheelView) view.findViewById(R.id.wv0);
		wvProvince.setData(getProvinces());
		wvProvince.setDefault(pIndex);
		wvProvince.setOnSelectListener(new WheelView.OnSelectListener() {
			@Override
			public void selecting(int id, String text) {

			}
			@Override
			public void endSelect(int id, String text) {
				if(pIndex != id) {
					// A new province refreshes cities first, then resets cIndex before getAreas,
					// because getAreas reads the cities list and cIndex; the reverse order would
					// read the old province's cities.
					pIndex = id;

					wvCity.resetData(getCities());
					cIndex = 0;
					wvCity.setDefault(cIndex);

					wvArea.resetData(getAreas());
					aIndex = 0;
					wvArea.setDefault(aIndex);
				}
			}
		});

		wvCity = (WheelView) view.findViewById(R.id.wv1);
		wvCity.setData(getCities());
		wvCity.setDefault(cIndex);
		wvCity.setOnSelectListener(new WheelView.OnSelectListener() {
			@Override
			public void selecting(int id, String text) {

			}
			@Override
			public void endSelect(int id, String text) {
				if(cIndex != id) {
					cIndex = id;

					wvArea.resetData(getAreas());
					aIndex = 0;
					wvArea.setDefault(aIndex);
				}
			}
		});

		wvArea = (WheelView) view.findViewById(R.id.wv2);
		wvArea.setData(getAreas());
		wvArea.setDefault(aIndex);
		wvArea.setOnSelectListener(new WheelView.OnSelectListener() {
			@Override
			public void selecting(int id, String text) {

			}
			@Override
			public void endSelect(int id, String text) {
				if(aIndex != id) {
					aIndex = id;
				}
			}
		});
		
		popCity = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		popCity.setOutsideTouchable(true);
		popCity.setBackgroundDrawable(new ColorDrawable(0xffffff));
		popCity.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		popCity.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if(popCity != null) {
					ivCover.setVisibility(View.GONE);
					popCity = null;
				}
			}
		});

		ivCover.setVisibility(View.VISIBLE);
		popCity.showAtLocation((View) findViewById(R.id.rlMain), Gravity.BOTTOM|Gravity.START, 0, 0);
	}
	
	/**
	 * Names are listed in provinces order, so a wheel position is also an index into provinces.
	 */
	private ArrayList<String> getProvinces() {
		ArrayList<String> list = new ArrayList<>();
		for(Province province : provinces) {
			list.add(province.getName());
		}
		return list;
	}

	private ArrayList<String> getCities() {
		ArrayList<String> list = new ArrayList<>();
		cities.clear();
		// Refills the shared cities field for the current pIndex; getAreas reads this list, so it
		// must run first.
		cities.addAll(provinces.get(pIndex).getCities());
		if(cities.size() > 0)
			for(City city : cities) {
				list.add(city.getName());
			}
		return list;
	}

	private ArrayList<String> getAreas() {
		ArrayList<String> list = new ArrayList<>();
		areas.clear();
		// With no cities the area list stays empty, and an empty list is returned.
		if(cities.size() > 0) {
			areas.addAll(cities.get(cIndex).getAreas());
			if(areas.size() > 0)
				for(Area area : areas) {
					list.add(area.getName());
				}
		}
		return list;
	}

	private void postAsynFile(String fileName, String filePath) {
		// The file goes as one multipart form part named "fileName", with the file's own name and
		// an octet-stream type. The request is enqueued, so the callback runs off the UI thread
		// and reports only through handler messages.
		final MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
		File file = new File(filePath);
		if (!file.exists()) {
			toast.showToast("文件不存在");
		} else {

			body.addFormDataPart("fileName", file.getName(),
					RequestBody.create(MediaType.parse("application/octet-stream"), file));
			RequestBody requestBody = body.build();

			final Request.Builder requestBuilder = new Request.Builder();

			requestBuilder.url("https://m.app.example/v2/phone/student/modifyMine.json");
			requestBuilder.post(requestBody);

			final Request request = requestBuilder.build();
			OkHttpClient client = clientUtil.getClient();
			client.newCall(request).enqueue(new okhttp3.Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					handler.sendEmptyMessage(-1);
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					// The JSON "status" must be 0 for success; unparsable JSON or a missing field
					// leaves the local status at -1, and {"status":2} is likewise reported as a
					// failed upload.
					String result = response.body().string();
					int status = -1;
					try {
						JSONObject obj = new JSONObject(result);
						status = obj.getInt("status");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(status == 0) {
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(-1);
					}
				}
			});
		}
	}
	
}
