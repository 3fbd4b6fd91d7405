/*
 * A ListView that appends a "load more" footer. It asks its listener for the next page when
 * scrolling stops at the bottom or the footer is tapped. onScroll records the last visible
 * position and the total count, and onScrollStateChanged compares them once the list is idle.
 * loading() sets isLoading and calls onLoadMore; the caller must then call setLoadMoreEnable to
 * clear the flag and say whether more pages exist. The listener must be set before scrolling,
 * since it is called without a null check.
 */
package com.elmetec.student.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elmetec.student.R;

/**
 * 加载更多
 */

public class LoadMoreListView extends ListView {


    private Context context;
    private LayoutInflater inflater;
    private OnLoadMoreListener onLoadMoreListener;
    private View view, noView;
    /**
     * isLoading blocks repeat requests until setLoadMoreEnable; more is false once the caller
     * reports no further pages.
     */
    private boolean isLoading, more = true;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Footers count in totalItemCount, so equality means the footer row is on screen. Example:
     * first 5 plus 10 visible gives 15; with a total of 15, loading starts.
     */
    private int lastItem, totalItem;
    private LinearLayout llMore;
    private boolean isShowNoView = false;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loading();
        }
    };

    public LoadMoreListView(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.load_more_footer, null, false);
        noView = inflater.inflate(R.layout.load_no_footer, null, false);
        // The no-more footer takes no clicks, so tapping it never starts a load.
        noView.setClickable(false);
        llMore = (LinearLayout) view.findViewById(R.id.llMore);
        llMore.setOnClickListener(onClickListener);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        textView = (TextView) view.findViewById(R.id.textView);
        addFooterView(view);
        setOnScrollListener(onScrollListener);
    }

    private OnScrollListener onScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case OnScrollListener.SCROLL_STATE_IDLE: //滚动停止
                    // On each stop, the listener learns whether the list is at its very top, so it
                    // can enable swipe-to-refresh only there.
                    onLoadMoreListener.onSwipeRefresh(isListViewReachTopEdge(view));
                    break;
                case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: //手指拖动滚动
                    break;
                case OnScrollListener.SCROLL_STATE_FLING: //惯性滚动
                    break;
            }
            // Only an idle stop at the bottom with more pages loads; flings and drags alone do
            // not.
            if (totalItem == lastItem && more && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                loading();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            lastItem = firstVisibleItem + visibleItemCount;
            totalItem = totalItemCount;
        }
    };

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        // Only the first listener is kept; later calls are ignored.
        if (this.onLoadMoreListener == null)
            this.onLoadMoreListener = onLoadMoreListener;
    }

    private void loading() {
        if (!isLoading) {
            if (more) {
                isLoading = true;
                // The progress bar and "正在加载" stay until setLoadMoreEnable resets the footer.
                progressBar.setVisibility(View.VISIBLE);
                textView.setText("正在加载");
                onLoadMoreListener.onLoadMore();
            }
        }
    }

    public interface OnLoadMoreListener {

        void onSwipeRefresh(boolean isEnable);

        void onLoadMore();
    }


    private boolean isListViewReachTopEdge(AbsListView listView) {
        boolean result = false;
        if (listView.getFirstVisiblePosition() == 0) {
            View topChildView = listView.getChildAt(0);
            // At the top only when the first row is position 0 and not scrolled up, i.e. its top
            // is at 0.
            result = topChildView.getTop() == 0;
        }
        return result;
    }

    public void setShowNoView(boolean isShowNoView) {
        this.isShowNoView = isShowNoView;
    }


    public void setLoadMoreEnable(boolean enable) {
        // Both footers are removed before one is added back, so repeated calls never stack
        // footers.
        isLoading = false;
        more = enable;
        removeFooterView(view);
        if (isShowNoView) removeFooterView(noView);
        if (more) {
            progressBar.setVisibility(View.GONE);
            textView.setText("加载更多");
            addFooterView(view);
            // The scroll listener is set again each time loading is re-enabled.
            setOnScrollListener(onScrollListener);
        } else {
            // With no more pages, the list ends with the no-more footer only if
            // setShowNoView(true) was called; otherwise with no footer at all.
            if (isShowNoView) addFooterView(noView);
        }
    }

}
