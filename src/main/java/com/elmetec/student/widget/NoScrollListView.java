/*
 * Measures the list at its full content height so that a parent ScrollView does the scrolling.
 */
package com.elmetec.student.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 全部展开、不自行滚动的列表，可放在 ScrollView 中
 */
public class NoScrollListView extends ListView {

    public NoScrollListView(Context context) {
        super(context);
    }

    public NoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure spec sizes use the low 30 bits, so MAX_VALUE >> 2 is the largest size allowed.
        // Under AT_MOST, ListView adds up the height of every row.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
    }
}
