/*
 * Lets a user set a display name and, if they wish, an avatar, then posts both to the server in
 * one multipart request. Choosing an avatar runs a chain of activity results: a permission screen
 * (request 3), then the camera (1) or the album (2), then a crop screen (4) whose output path is
 * kept in cropPath. Saving checks the network, uploads on a worker thread and reports back through
 * a main-looper Handler. The handler re-enables the save button and either shows an error or
 * stores the name and finishes with RESULT_OK. The save button's enabled state is derived from the
 * name and from the button's own text.
 */
package com.elmetec.student.activity.login;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elmetec.student.R;
import com.elmetec.student.activity.base.BaseActivity;
import com.elmetec.student.activity.permission.PermissionActivity;
import com.elmetec.student.bean.Status;
import com.elmetec.student.bean.User;
import com.elmetec.student.business.UserBusiness;
import com.elmetec.student.business.businessImpl.UserBusinessImpl;
import com.elmetec.student.util.BitmapUtil;
import com.elmetec.student.util.ClientUtil;
import com.elmetec.student.util.FileUtil;
import com.elmetec.student.util.NetworkUtil;
import com.elmetec.student.util.SoftInputUtil;
import com.elmetec.student.util.SystemUtil;
import com.elmetec.student.widget.CircleImageView;
import com.elmetec.student.widget.MyToast;
import com.elmetec.student.widget.PopupWindowLV;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 初始信息页面
 */
public class FirstActivity extends BaseActivity implements View.OnClickListener, TextWatcher, PopupWindowLV.OnPopupWindowLVListener {

    /**
     * The button text doubles as state: setTvSave enables the button only while its text equals
     * SAVE, so switching to UPLOADING blocks a second save until the handler sets SAVE again.
     */
    private final static String SAVE = "保存";
    private final static String UPLOADING = "正在上传...";
    private final static String NONEFILE = "文件不存在";

    private EditText etName;
    private ImageView ivBack;
    private ImageView ivCover;
    private CircleImageView ivAvatar;
    private LinearLayout llLoading;
    private PopupWindowLV popupWindow;
    private SoftInputUtil softInputUtil;
    private NetworkUtil networkUtil;
    private SystemUtil systemUtil;
    private ClientUtil clientUtil;
    private FileUtil fileUtil;
    private BitmapUtil bitmapUtil;
    private UserBusiness userBusiness;
    private TextView tvLoading;
    private TextView tvSave;
    private TextView tvTitle;
    private MyToast toast;
    /**
     * 用户
     */
    private User user;
    /**
     * 姓名
     */
    private String name = "";
    /**
     * 头像相关
     */
    /**
     * 头像 类型
     */
    private int avatarType;
    /**
     * 头像 名称
     */
    private String imgName = "";
    /**
     * 头像 文件夹路径
     */
    private String imgFolder = "";
    /**
     * 头像 路径
     */
    private String imgPath = "";
    /**
     * 缓存裁剪图片路径
     */
    private String cropPath = "";
    /**
     * Handler
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        // Runs on the main thread for results from the worker and network threads. what 0 means
        // the request finished: obj is the parsed Status, or null when the request failed,
        // returned an empty body or returned JSON that would not parse. what 1 means the cropped
        // file was gone before upload.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    tvSave.setText(SAVE);
                    // The text was set back to SAVE just above, so setTvSave can re-enable the
                    // button if the name is still non-empty.
                    setTvSave();
                    Status status = (Status) msg.obj;

                    if (status == null) {
                        toast.showToast(FirstActivity.this.getString(R.string.fail));
                    } else {
                        if (status.getCode() != 0) {
                            // A non-zero code is passed through clientUtil.getError and its
                            // message is shown; the page stays open so the user can try again.
                            status = clientUtil.getError(status);
                            toast.showToast(status.getMsg());
                        } else {
                            // The name is written to the shared preferences under user_name only
                            // on code 0; commit writes synchronously before the page closes with
                            // RESULT_OK.
                            spu.edit().putString("user_name", name).commit();
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                    break;
                case 1:
                    toast.showToast(NONEFILE);
                    tvSave.setText(SAVE);
                    // Clearing cropPath makes the next save send the name alone unless a new
                    // avatar is chosen.
                    cropPath = null;
                    setTvSave();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_first);
        // Order matters: getIntentData supplies user, which afterTextChanged writes to, and
        // initInstance creates the helpers that the widgets and listeners use.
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
        user = (User) getIntent().getParcelableExtra("user");
    }

    @Override
    protected void initInstance() {
        super.initInstance();
        userBusiness = UserBusinessImpl.getInstance(this);
        networkUtil = new NetworkUtil(this);
        fileUtil = new FileUtil();
        bitmapUtil = new BitmapUtil();
        softInputUtil = new SoftInputUtil(this);
        systemUtil = new SystemUtil(this);
        clientUtil = new ClientUtil(context);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        ivBack = (ImageView) findViewById(R.id.ivLeft);
        ivBack.setVisibility(View.VISIBLE);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(getResources().getString(R.string.title_personal));
        tvSave = (TextView) findViewById(R.id.tvSave);
        tvSave.setOnClickListener(this);
        ivAvatar = (CircleImageView) findViewById(R.id.ivAvatar);
        etName = (EditText) findViewById(R.id.etName);
        etName.addTextChangedListener(this);
        llLoading = (LinearLayout) findViewById(R.id.llLoading);
        llLoading.setVisibility(View.GONE);
        tvLoading = (TextView) findViewById(R.id.tvLoading);
        tvLoading.setText(getResources().getString(R.string.uploading));
        ivCover = (ImageView) findViewById(R.id.ivCover);
        // Item clicks in the popup arrive in onItemClick with the position of the chosen row.
        popupWindow = new PopupWindowLV(this);
        popupWindow.setOnPopupWindowLVListener(this);
        toast = new MyToast(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Spaces anywhere in the text are removed before counting, so "a b" counts as 2
        // characters.
        name = etName.getText().toString().replaceAll(" ", "");

        // Over 13 characters the text is cut back. setText fires afterTextChanged again, and that
        // nested call stores the 13-character name in user. Example: typing a 14th character gives
        // length 14, setText keeps the first 13, and the inner call sets name to those 13, so the
        // selection below lands at 13.
        if (name.length() > 13) {
            toast.showToast(getResources().getString(R.string.upperlimit_8));
            etName.setText(name.substring(0, 13));
        } else {
            user.setName(name);
        }
        etName.setSelection(name.length());
        // Re-evaluated on each edit, so clearing the field disables saving.
        setTvSave();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivLeft:
                softInputUtil.close(etName);
                finish();
                break;
            case R.id.rlAvatar:
                softInputUtil.close(etName);
                popupWindow.setItems(getResources().getStringArray(R.array.avatar));
                popupWindow.show(v, ivCover);
                break;
            case R.id.tvSave:
                // An empty name only shows a prompt; nothing is sent.
                if (name.length() == 0) {
                    toast.showToast(getResources().getString(R.string.actualName));
                } else {
                    softInputUtil.close(etName);
                    save();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(int position) {
        // Position 0 is treated as the camera and any other position as the album. The stored
        // avatarType is read again when the permission screen returns with request 3.
        avatarType = position;
        ArrayList<String> needs = new ArrayList<>();
        // Storage permission is requested for both choices; camera permission is added only for
        // position 0.
        needs.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (avatarType == 0) {
            needs.add(Manifest.permission.CAMERA);
        }
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putStringArrayListExtra("permissions", needs);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(intent, 3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled camera or crop, leaves imgPath and
        // cropPath as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // The camera was told to write to imgPath, so the crop reads from there.
                    cut();
                    break;
                case 2:
                    //相册
                    if (data != null) {
                        Uri uri = data.getData();
                        // Resolves the returned content URI to a file path through the DATA
                        // column; imgName is the part after the last "/". No cursor, no row, no
                        // DATA column or no path leaves the avatar as it was.
                        String[] filePathColumns = {MediaStore.Images.Media.DATA};
                        Cursor c = getContentResolver().query(uri, filePathColumns, null, null, null);
                        if (c != null) {
                            int columnIndex = c.getColumnIndex(filePathColumns[0]);
                            String path = c.moveToFirst() && columnIndex >= 0 ? c.getString(columnIndex) : null;
                            c.close();
                            if (path != null) {
                                imgPath = path;
                                imgName = imgPath.substring(imgPath.lastIndexOf("/") + 1, imgPath.length());
                                cut();
                            }
                        }
                    }
                    break;
                case 3:
                    //权限获取后：拍照或相册
                    if (avatarType == 0) {
                        // A random name in the avatar cache folder gives each photo its own file.
                        // imgPath is set before the camera starts so that request 1 can find the
                        // photo.
                        imgName = UUID.randomUUID().toString() + ".jpg";
                        imgFolder = FileUtil.getDiskCacheDir(this, "avatar").getAbsolutePath();
                        imgPath = imgFolder + File.separator + imgName;
                        startActivityForResult(systemUtil.camera(imgPath), 1);
                    } else {
                        startActivityForResult(systemUtil.album(), 2);
                    }
                    break;
                case 4:
                    // By now cropPath holds the cropped image written by the crop screen.
                    setTvSave();
                    //选中图片
                    RequestOptions options = new RequestOptions();
                    // The default avatar image shows while loading and also if cropPath cannot be
                    // read.
                    options
                            .dontAnimate()
                            .placeholder(R.mipmap.info_avatar)
                            .error(R.mipmap.info_avatar);
                    Glide
                            .with(this)
                            .load(cropPath)
                            .apply(options)
                            .into(ivAvatar);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 压缩
     */
    private void compress(File file) {
        // Integer division gives whole KiB, so only files of 801 KiB or more are recompressed. For
        // example, 820,224 bytes gives 801 and is compressed, while 819,200 bytes gives 800 and is
        // sent as it is.
        if ((file.length() / 1024) > 800) {
            imgName = UUID.randomUUID().toString() + ".jpg";
            imgFolder = FileUtil.getDiskCacheDir(this, "avatar").getAbsolutePath();
            cropPath = imgFolder + File.separator + imgName;
            // cropPath takes whatever path compressImage returns, and upload builds the file from
            // that value afterwards. Files at or under the limit keep their old cropPath.
            cropPath = bitmapUtil.compressImage(file.getAbsolutePath(), cropPath, 800);
        }
    }

    /**
     * 裁剪
     */
    private void cut() {
        // imgPath is copied first because the lines below reuse imgName and imgFolder for the crop
        // output.
        String filePath = imgPath;
        imgName = UUID.randomUUID().toString() + ".jpg";
        imgFolder = FileUtil.getDiskCacheDir(this, "avatar").getAbsolutePath();
        cropPath = imgFolder + File.separator + imgName;
        // The crop screen writes to cropPath, and its result comes back as request 4.
        Intent intent = systemUtil.cut(filePath, cropPath);
        startActivityForResult(intent, 4);
    }

    /**
     * 设置控件
     */
    private void setTvSave() {
        // Example: the name "Li" with the text SAVE gives a clickable button with the enabled
        // background. The same name with the text UPLOADING, or an empty name, disables it.
        if (name != null && name.length() > 0 && SAVE.equals(tvSave.getText().toString())) {
            tvSave.setClickable(true);
            tvSave.setBackgroundResource(R.drawable.c_100r_bfd158);
        } else {
            tvSave.setClickable(false);
            tvSave.setBackgroundResource(R.drawable.f_100r_d8d8d8);
        }
    }

    /**
     * 保存
     */
    private void save() {
        // Type 0 shows the network_0 message and leaves the button as it is.
        if (networkUtil.getType() == 0) {
            toast.showToast(getResources().getString(R.string.network_0));
        } else {
            tvSave.setText(UPLOADING);
            setTvSave();

            // upload builds the request and may compress a file, so it runs off the main thread;
            // its outcome comes back only through handler.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    upload();
                }
            }).start();
        }
    }

    /**
     * 上传
     */
    private void upload() {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // The name is passed through FileUtil.convert. A chosen avatar goes in the same request as
        // the part "fileName"; a crop that left no file posts what 1 and sends nothing.
        body.addFormDataPart("name", new FileUtil().convert(name));
        // A null or empty cropPath means no avatar was chosen, and only the name part is sent.
        if (cropPath != null && cropPath.length() > 0) {
            File file = new File(cropPath);
            if (!file.exists()) {
                // Message 1 restores the button and clears cropPath; no request is made.
                handler.sendEmptyMessage(1);
                return;
            }
            // compress may replace cropPath, so the File is rebuilt from it before being attached.
            compress(file);
            file = new File(cropPath);
            body.addFormDataPart("fileName", file.getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), file));
        }

        RequestBody requestBody = body.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url("https://m.student-app.example/v2/phone/student/modifyMine.json");
        requestBuilder.post(requestBody);

        Request request = requestBuilder.build();
        // enqueue runs the call asynchronously, so the callbacks are not on the main thread and
        // reach the UI through handler.
        OkHttpClient client = new ClientUtil(this).getClient();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A null obj makes the handler show the generic failure text.
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result;
                // The whole body is read as one string. The HTTP status code is not checked here,
                // only the code field parsed from the JSON.
                result = response.body().string();

                if (result != null && result.length() > 0) {
                    Status status = null;
                    try {
                        // The finally block sends message 0 whether parsing succeeded or not; on a
                        // JSONException, status is still null.
                        status = new Status(new JSONObject(result));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = status;
                        handler.sendMessage(msg);
                    }
                } else {
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }
}
