/*
 * Collects a feedback report made of a category picked with two toggles, free text with a live
 * character count, and pictures taken with the camera or picked from the gallery. Picture paths
 * live in pics, which starts with one empty placeholder entry that the grid shows as the add slot,
 * and new paths go in front of it. Submitting runs submit() on a worker thread. That method builds
 * a multipart form, shrinks pictures over 1 MiB and posts the form with OkHttp. The reply's status
 * goes to a main-looper Handler, which hides the loading layer and then either reports failure or
 * closes the screen.
 */
package com.elmetec.student.activity.mine;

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
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elmetec.student.R;
import com.elmetec.student.activity.base.BaseActivity;
import com.elmetec.student.adapter.OpinionAdapter;
import com.elmetec.student.picture.AlideActivity;
import com.elmetec.student.util.BitmapUtil;
import com.elmetec.student.util.CheckPermissionUtils;
import com.elmetec.student.util.ClientUtil;
import com.elmetec.student.util.FileUtil;
import com.elmetec.student.util.NetworkUtil;
import com.elmetec.student.util.PermissionUtil;
import com.elmetec.student.util.SoftInputUtil;
import com.elmetec.student.util.SystemUtil;
import com.elmetec.student.util.ValueUtil;
import com.elmetec.student.widget.MyToast;
import com.elmetec.student.widget.PopupWindowLV2;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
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

public class OpinionActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, TextWatcher, PopupWindowLV2.OnPopupWindowLVListener {

    /**
     * TITLE is the screen title; SUCCESS is the toast text shown when the server replies with
     * status 0.
     */
    private static final String TITLE = "意见反馈";
    private static final String SUCCESS = "提交成功";
    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvLimit;
    private ImageView ivGoods, ivQuestion;
    private EditText etContent;
    private TextView tvSize;
    private GridView gvPicture;
    private OpinionAdapter opinionAdapter;
    private LinearLayout llSubmit;
    private PopupWindowLV2 popupWindowLV;
    private RelativeLayout rlLoading;

    private MyToast toast;

    private String content;
    /**
     * Feedback category, sent as the "type" form field: 0 when the goods toggle is selected and 1
     * for the question toggle. It starts at 0.
     */
    private int type;
    /**
     * Backs the grid adapter. Real picture paths sit before the empty placeholder, so the picture
     * count is size minus one.
     */
    private ArrayList<String> pics = new ArrayList<>();
    private ArrayList<String> permissions = new ArrayList<>();

    private FileUtil fileUtil;
    private PermissionUtil permissionUtil;
    private SystemUtil systemUtil;
    private BitmapUtil bitmapUtil;
    private NetworkUtil networkUtil;
    private SoftInputUtil softInputUtil;

    /**
     * Path of the latest picture. camera() sets it before capture and the gallery result sets it
     * after a pick; addPic() reads it.
     */
    private String imgPath;
    /**
     * Result of the most recent compress() call in submit(). It is null when that picture was sent
     * unchanged.
     */
    String compresspath;
    /**
     * Runs on the main looper because OkHttp callbacks arrive on a worker thread. msg.what is the
     * server status: -1 (request failure or an unreadable reply) shows a failure toast and 0 shows
     * success and closes the screen. Any other value only hides the loading layer.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            rlLoading.setVisibility(View.GONE);
            switch (msg.what) {
                case -1:
                    toast.showToast(getString(R.string.submitFailed));
                    break;
                case 0:
                    Toast.makeText(context, SUCCESS, Toast.LENGTH_SHORT).show();
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_opinion);
        initWidget();
        initInstance();
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        ivBack = (ImageView) findViewById(R.id.ivLeft);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setImageResource(R.mipmap.back);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(TITLE);

        tvLimit = (TextView) findViewById(R.id.tvLimit);
        // Starts at zero pictures out of two.
        tvLimit.setText("(0/2)");

        ivGoods = (ImageView) findViewById(R.id.ivGoods);
        ivQuestion = (ImageView) findViewById(R.id.ivQuestion);

        etContent = (EditText) findViewById(R.id.etContent);
        // The hint gets its own 14dp size span, so the hint size does not depend on the EditText's
        // text size.
        SpannableString ss = new SpannableString(getResources().getString(R.string.opinion_hint));
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14, true);
        ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        etContent.setHint(new SpannedString(ss));
        etContent.addTextChangedListener(this);

        tvSize = (TextView) findViewById(R.id.tvSize);

        gvPicture = (GridView) findViewById(R.id.gvPicture);
        gvPicture.setOnItemClickListener(this);

        llSubmit = (LinearLayout) findViewById(R.id.llSubmit);
        llSubmit.setOnClickListener(this);
        // Submit stays disabled until afterTextChanged sees non-empty text.
        llSubmit.setClickable(false);

        popupWindowLV = new PopupWindowLV2(this);
        popupWindowLV.setOnPopupWindowLVListener(this);

        rlLoading = (RelativeLayout) findViewById(R.id.rlLoading);

        toast = new MyToast(this);
    }

    @Override
    protected void initInstance() {
        super.initInstance();
        // Adds the add-picture placeholder. With one real path in front of it the size is 2 and
        // the label reads "(1/2)".
        pics.add("");
        opinionAdapter = new OpinionAdapter(this, pics);
        opinionAdapter.setOnDeleteListener(new OpinionAdapter.OnDeleteListener() {
            @Override
            public void delete() {
                // Called back by the adapter on delete; it recounts pics less the placeholder.
                tvLimit.setText("(" + (pics.size() - 1) + "/2)");
            }
        });
        gvPicture.setAdapter(opinionAdapter);

        fileUtil = new FileUtil();
        permissionUtil = new PermissionUtil(this);
        systemUtil = new SystemUtil(this);
        bitmapUtil = new BitmapUtil();
        networkUtil = new NetworkUtil(this);
        softInputUtil = new SoftInputUtil(this);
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivLeft:
                finish();
                break;
            case R.id.llSubmit:
                //是否连接网络
                if (networkUtil.getType() == 0) {
                    toast.showToast(getString(R.string.network_0));
                    return;
                }
                // The loading layer stays up until the Handler gets a status. The upload runs off
                // the main thread because it reads and compresses files.
                rlLoading.setVisibility(View.VISIBLE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        submit();
                    }
                }).start();
                break;
            case R.id.llGoods:
                // The views are repainted only when the category changes. The chosen icon gets the
                // check image, and the other icon loses its image and gets the grey round
                // background.
                if (type != 0) {
                    type = 0;
                    ivGoods.setImageResource(R.mipmap.check);
                    ivQuestion.setBackgroundResource(R.drawable.s_100r_9b9b9b);
                    ivQuestion.setImageResource(0);
                }
                break;
            case R.id.llQuestion:
                if (type != 1) {
                    type = 1;
                    ivGoods.setBackgroundResource(R.drawable.s_100r_9b9b9b);
                    ivGoods.setImageResource(0);
                    ivQuestion.setImageResource(R.mipmap.check);
                }
                break;
        }
    }

    //执行提交
    private void submit() {
        // Labels the connection from getType(): -1 is sent as mobile data, 1 as WiFi, and any
        // other value as an empty string.
        String network = "";
        if (networkUtil.getType() == -1) {
            network = "移动流量";
        } else if (networkUtil.getType() == 1) {
            network = "WiFi";
        }
        String currentapiVersion = "Android  " + android.os.Build.VERSION.RELEASE;
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // "resource" is fixed at "2". "detail" is the content field, last set by afterTextChanged,
        // passed through ValueUtil.convert.
        body.addFormDataPart("resource", "2");
        body.addFormDataPart("model", android.os.Build.MODEL);
        body.addFormDataPart("detail", new ValueUtil().convert(content));
        body.addFormDataPart("type", String.valueOf(type));
        body.addFormDataPart("network", network);
        body.addFormDataPart("sysVersion", currentapiVersion);

        File file;
        // Each entry naming an existing file becomes one "fileName" part, and other entries add
        // nothing. When compress() returns a path, the smaller copy is sent in place of the
        // original.
        for (int i = 0; i < pics.size(); i++) {
            file = new File(pics.get(i));
            if (file.exists()) {
                compresspath=compress(file);
                if (compresspath!=null) {
                    file=new File(compresspath);
                }
                body.addFormDataPart("fileName", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
            }
        }
        RequestBody requestBody = body.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url("https://m.app.example/v2/phone/common/feedBack.json");
        requestBuilder.post(requestBody);
        Request request = requestBuilder.build();
        OkHttpClient client = new ClientUtil(context).getClient();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(-1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                // Defaults to -1, so a body that is not JSON or has no int "status" is treated as
                // a failure.
                int status = -1;
                try {
                    status = new JSONObject(result).getInt("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(status);
            }
        });
    }

    /**
     * 压缩
     */
    private String compress(File file) {
        // Only files larger than 1048576 bytes (1 MiB) are compressed. For example, a
        // 2,000,000-byte photo gets a random .jpg name in the "opinion" disk cache folder, while a
        // 500,000-byte one returns null. The result is whatever compressImage returns for that
        // target with 800 as its size argument.
        String compressedPath = null;
        String imgName;
        String imgFolder;
        String newPath;
        if (file.length() > 1048576L) {
            imgName = UUID.randomUUID().toString() + ".jpg";
            imgFolder = FileUtil.getDiskCacheDir(context, "opinion").getAbsolutePath();
            newPath = imgFolder + File.separator + imgName;
            fileUtil.existsFile(newPath);
            compressedPath = bitmapUtil.compressImage(file.getAbsolutePath(), newPath, 800);
        }
        return compressedPath;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Hides the keyboard before either the preview or the popup opens.
        softInputUtil.close(etContent);
        switch (parent.getId()) {
            case R.id.gvPicture:
                //预览图片
                if (pics.get(position).length() > 0) {
                    Intent intent = new Intent(this, AlideActivity.class);
                    intent.putStringArrayListExtra("pics", pics);
                    intent.putExtra("position", position);
                    startActivityForResult(intent, 3);
                    return;
                }
                //添加图片
                String[] items = getResources().getStringArray(R.array.avatar);
                ArrayList<String> list = new ArrayList<>();
                for (int i = 0; i < items.length; i++) {
                    list.add(items[i]);
                }
                popupWindowLV.setItems(list);
                popupWindowLV.show(view);
                break;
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
        // Kept in a field because submit() reads it later from its worker thread.
        content = etContent.getText().toString();
        // For example, 15 characters show "(15/200)".
        tvSize.setText("(" + content.length() + "/200)");
        if (content.length() > 0) {
            llSubmit.setBackgroundResource(R.drawable.c_100r_bfd158);
            llSubmit.setClickable(true);
        } else {
            llSubmit.setBackgroundResource(R.drawable.f_100r_d8d8d8);
            llSubmit.setClickable(false);
        }
    }

    @Override
    public void onItemClick(int position) {
        // The camera needs CAMERA and WRITE_EXTERNAL_STORAGE, while the gallery needs only
        // WRITE_EXTERNAL_STORAGE. A refusal does nothing. album(2) uses request code 2, which
        // onActivityResult resolves to a path.
        if (position == 0) {
            CheckPermissionUtils.checkPermission(this,
                    new CheckPermissionUtils.CheckListener() {
                        @Override
                        public void success() {
                            camera();
                        }

                        @Override
                        public void failed() {

                        }
                    },
                    Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            CheckPermissionUtils.checkPermission(this,
                    new CheckPermissionUtils.CheckListener() {
                        @Override
                        public void success() {
                            systemUtil.album(2);
                        }

                        @Override
                        public void failed() {

                        }
                    },
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    private void camera() {
        // A random UUID name gives each capture its own file in the "avatar" cache folder. The
        // path is stored before the camera starts under request code 1 because that result branch
        // ignores the returned Intent and adds imgPath.
        String imgName = UUID.randomUUID().toString() + ".jpg";
        String imgFolder = FileUtil.getDiskCacheDir(this, "avatar").getAbsolutePath();
        this.imgPath = imgFolder + File.separator + imgName;
        systemUtil.camera(this.imgPath, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results leave pics unchanged.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case 1:
                addPic();
                break;
            case 2:
                if (data != null) {
                    Uri uri = data.getData();
                    String[] filePathColumns = {MediaStore.Images.Media.DATA};
                    // Resolves the picked content Uri to a file path through the DATA column,
                    // because the upload builds File objects from paths. No cursor, no row, no
                    // DATA column or no path adds no picture.
                    Cursor cursor = getContentResolver().query(uri, filePathColumns, null, null, null);
                    if (cursor != null) {
                        int columnIndex = cursor.getColumnIndex(filePathColumns[0]);
                        String path = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
                        cursor.close();
                        if (path != null) {
                            imgPath = path;
                            addPic();
                        }
                    }
                }
                break;
            case 3:
                if (data != null) {
                    pics.clear();
                    // Replaces the whole list with the one the preview returns, then refreshes the
                    // grid and the count.
                    pics.addAll(data.getStringArrayListExtra("pics"));
                    showPics();
                }
                break;
        }
    }

    private void addPic() {
        // Inserting at index 0 keeps the placeholder after the real pictures and puts the newest
        // picture first.
        pics.add(0, imgPath);
        showPics();
    }

    /** Shows pics in the grid and their count, less the placeholder, in tvLimit. */
    private void showPics() {
        opinionAdapter.setPics(pics);
        tvLimit.setText("(" + (pics.size() - 1) + "/2)");
        opinionAdapter.notifyDataSetChanged();
    }
}
