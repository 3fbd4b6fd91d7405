/*
 * Sets up a horizontal RecyclerView that fills this FrameLayout and snaps one page at a time.
 * Subclasses supply the adapter through the protected field.
 */
package com.elmetec.student.widget.Banner;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 轮播图基类:横向逐页滑动的RecyclerView
 */
public abstract class RecyclerViewBannerBase extends FrameLayout {

    protected RecyclerView recyclerView;

    public RecyclerViewBannerBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        // false keeps the items in left-to-right order.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // PagerSnapHelper settles each scroll or fling on a single item, which gives page-by-page
        // swiping.
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 轮播图点击回调接口
     */
    public interface OnBannerItemClickListener {
        void onItemClick(int position);
    }
}
