/*
 * Places items in one horizontal row of equal slots, all as wide as item 0, driven by one scroll
 * offset. fill rebuilds the visible views from that offset on every layout and scroll step. An
 * idle-state listener set up by attach snaps the offset to a whole slot and then reports the
 * centred position. select posts the callback only when the position changes. attach must be used
 * instead of setLayoutManager, because it stores the RecyclerView that select and the snapping
 * depend on.
 */
package com.elmetec.student.util;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 画廊布局:横向排列等宽的项,选中项居中;滑动停止后对齐到最近的一项并回调选中位置
 */
public class GalleryLayoutManager extends RecyclerView.LayoutManager {

    private int orientation;
    private RecyclerView recyclerView;
    private ItemTransformer itemTransformer;
    private OnItemSelectedListener onItemSelectedListener;

    /**
     * 滑动距离,0时第一项居中
     */
    private int scroll;
    private int itemWidth;
    /**
     * 下次整体布局(首次或数据更换后)时居中的位置
     */
    private int targetPosition;
    /**
     * 已知的选中位置,居中项与它不同时回调
     */
    private int selectedPosition;
    private boolean laidOut;

    /**
     * @param orientation 只支持横向(0)
     */
    public GalleryLayoutManager(int orientation) {
        this.orientation = orientation;
    }

    /**
     * 从第一项开始,首次布局不回调
     */
    public void attach(RecyclerView recyclerView) {
        attach(recyclerView, -1);
    }

    /**
     * 从selected项开始,首次布局时回调该项
     */
    public void attach(RecyclerView recyclerView, int selected) {
        this.recyclerView = recyclerView;
        // A negative request is clamped to 0, so the first layout centres item 0.
        targetPosition = Math.max(selected, 0);
        // -1 matches no real position, so the first layout's select fires for the requested item;
        // with no request it is 0, so landing on item 0 stays silent.
        selectedPosition = selected < 0 ? 0 : -1;
        recyclerView.setLayoutManager(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && itemWidth > 0) {
                    // Rounds the offset to the nearest slot: scroll 250 with width 100 gives 3,
                    // since 2.5 rounds up. An unaligned offset is scrolled the rest of the way,
                    // and once that scroll goes idle the offset matches and the item is selected.
                    int position = Math.round((float) scroll / itemWidth);
                    if (position * itemWidth != scroll) {
                        recyclerView.smoothScrollBy(position * itemWidth - scroll, 0);
                    } else {
                        select(position);
                    }
                }
            }
        });
    }

    public void setItemTransformer(ItemTransformer itemTransformer) {
        this.itemTransformer = itemTransformer;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return orientation == RecyclerView.HORIZONTAL;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() == 0) {
            detachAndScrapAttachedViews(recycler);
            return;
        }
        // The pre-layout pass for item animations is skipped; only the real layout is computed.
        if (state.isPreLayout()) {
            return;
        }
        // The width is measured from item 0 on the first layout and again whenever the item set
        // changes; other layouts reuse the cached width and offset.
        if (itemWidth == 0 || state.didStructureChange()) {
            // 数据更换后回到第一项,不回调;之前请求的位置在这里居中并回调
            if (laidOut) {
                // After the first layout, a data change resets the known selection to 0, so
                // landing on item 0 fires nothing, while a stored target elsewhere does fire.
                selectedPosition = 0;
            }
            detachAndScrapAttachedViews(recycler);
            View first = recycler.getViewForPosition(0);
            measureChildWithMargins(first, 0, 0);
            itemWidth = getDecoratedMeasuredWidth(first);
            recycler.recycleView(first);
            // The stored target is clamped to the last item: target 7 with 5 items of width 100
            // gives scroll 400, centring item 4. The target is then cleared so later relayouts
            // start from item 0.
            scroll = Math.min(targetPosition, getItemCount() - 1) * itemWidth;
            targetPosition = 0;
            fill(recycler);
            laidOut = true;
            // A zero-width item would make this a division by zero, so no selection is made then.
            if (itemWidth > 0) {
                select(scroll / itemWidth);
            }
        } else {
            fill(recycler);
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() == 0 || itemWidth == 0) {
            return 0;
        }
        // Keeps the offset between 0, first item centred, and (count - 1) * width, last item
        // centred; returning the part actually used tells RecyclerView where the ends are. Scroll
        // 380, dx 50, 5 items of width 100 gives 400 and returns 20.
        int newScroll = Math.max(0, Math.min(scroll + dx, (getItemCount() - 1) * itemWidth));
        int consumed = newScroll - scroll;
        scroll = newScroll;
        fill(recycler);
        return consumed;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // Before the width is known, or while adapter updates are pending, the position is stored
        // for the next layout that re-measures instead of being scrolled to now.
        if (itemWidth == 0 || recyclerView.hasPendingAdapterUpdates()) {
            targetPosition = position;
        } else {
            // Scrolls by the slot difference; the idle listener then selects the item.
            recyclerView.smoothScrollBy(position * itemWidth - scroll, 0);
        }
    }

    /**
     * 按滑动距离摆放可见的项
     */
    private void fill(RecyclerView.Recycler recycler) {
        // Each pass starts over: every view is scrapped, visible positions are taken back from the
        // recycler, and leftovers are recycled at the end.
        detachAndScrapAttachedViews(recycler);
        int center = getWidth() / 2;
        for (int i = 0; i < getItemCount(); i++) {
            // With view width 1000 and item width 200, scroll 0 puts item 0 at 400 to 600,
            // centred, and item 1 at 600 to 800.
            int left = center - itemWidth / 2 + i * itemWidth - scroll;
            // Items entirely left of 0 or starting past the right edge are not added.
            if (left + itemWidth < 0 || left > getWidth()) {
                continue;
            }
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int height = getDecoratedMeasuredHeight(child);
            // Each item is centred vertically by its own measured height.
            int top = (getHeight() - height) / 2;
            layoutDecorated(child, left, top, left + itemWidth, top + height);
            if (itemTransformer != null) {
                // The fraction is the slot distance from centre: at scroll 0 item 0 gets 0 and
                // item 1 gets 1.
                itemTransformer.transformItem(this, child, (float) (left + itemWidth / 2 - center) / itemWidth);
            }
        }
        // recycleView removes a view from the scrap list, so a copy of that list is walked to
        // avoid changing it during iteration.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
    }

    private void select(final int position) {
        // Repeated selection of the same position is ignored, so snapping or relayout onto the
        // current item fires nothing.
        if (position == selectedPosition) {
            return;
        }
        selectedPosition = position;
        // Posting runs the callback after the current layout or scroll ends, when
        // findViewByPosition can see the view; it may still be null if the item has left the
        // screen.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (onItemSelectedListener != null) {
                    onItemSelectedListener.onItemSelected(recyclerView, findViewByPosition(position), position);
                }
            }
        });
    }

    /**
     * 选中回调接口
     */
    public interface OnItemSelectedListener {
        void onItemSelected(RecyclerView recyclerView, View item, int position);
    }

    /**
     * 项的变换,fraction为项中心到居中位置的距离(以项宽计,负数在左)
     */
    public interface ItemTransformer {
        void transformItem(GalleryLayoutManager layoutManager, View item, float fraction);
    }
}
