/*
 * Shows one picture at a time from a list of image paths passed in the intent, loading each with
 * Glide. A horizontal swipe of more than 50 units steps to the next or previous picture, a shorter
 * touch toggles the top bar, and delete removes the picture on screen. On leaving, the edited list
 * is returned as the result only when at least one picture was deleted.
 */
package com.elmetec.student.picture;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.elmetec.student.R;
import com.elmetec.student.activity.base.BaseActivity;

import java.util.ArrayList;

/**
 * 滑动浏览、删除图片界面
 */
public class AlideActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rlTop;
    private ImageView ivPicture;
    /**
     * Replaced in getIntentData by the list under the extra pics; deletions edit this list, and
     * back returns it.
     */
    private ArrayList<String> pics = new ArrayList<>();
    /**
     * Index into pics of the picture on screen, starting from the extra position or 0.
     */
    private int position;
    private float downX = 0;
    private float upX = 0;
    /**
     * Set by the first deletion and never cleared; back uses it to decide whether to report a
     * result.
     */
    private boolean delete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_alide);
        // Must run before initWidget, which loads pics at position.
        getIntentData();
        initWidget();
    }

    @Override
    protected void getIntentData() {
        super.getIntentData();
        pics = getIntent().getStringArrayListExtra("pics");
        position = getIntent().getIntExtra("position", 0);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        rlTop = (RelativeLayout) findViewById(R.id.rlTop);
        ivPicture = (ImageView) findViewById(R.id.ivPicture);
        Glide.with(context).load(pics.get(position)).into(ivPicture);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                back();
                break;
            case R.id.tvDelete:
                delete = true;
                pics.remove(position);
                if (pics.size() == 1) {
                    back();
                } else {
                    // After removal the index stays if it is below the new last index, otherwise
                    // it steps back one; with 4 pictures shown at index 3, removal leaves 3 and
                    // the index becomes 2.
                    Glide.with(context).load(pics.get(position < pics.size() - 1 ? position : --position)).into(ivPicture);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The back key returns the deletions as the back arrow does.
        back();
    }

    private void back() {
        // Without a deletion no result is set, so the caller receives the default cancelled
        // result.
        if (delete) {
            Intent intent = new Intent();
            intent.putExtra("pics", pics);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                upX = event.getX();
                // Example: down at x 300 and up at x 200 gives 100, above 50, so the next picture
                // loads if its path is not empty.
                if (downX - upX > 50) {
                    // 如果向左滑动则显示后一张
                    if (position < pics.size() - 1 && pics.get(position + 1).length() > 0) {
                        Glide.with(context).load(pics.get(++position)).into(ivPicture);
                    }
                } else if (upX - downX > 50) {
                    // 向右滑动则显示前一张
                    if (position > 0) {
                        Glide.with(context).load(pics.get(--position)).into(ivPicture);
                    }
                } else if (rlTop.getVisibility() == View.GONE) {
                    rlTop.setVisibility(View.VISIBLE);
                } else {
                    rlTop.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }
}
