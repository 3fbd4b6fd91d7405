/*
 * Draws a vertical list of strings around the selected index and lets a drag move the selection.
 * offset holds the drag distance in pixels since the rows last shifted. Touch handling turns each
 * half row of offset into a change of selected, and onDraw places the rows using both values. The
 * listener hears selecting on every move and endSelect when the finger lifts or the gesture is
 * cancelled.
 */
package com.elmetec.student.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elmetec.student.util.DensityUtils;

import java.util.ArrayList;

/**
 * 滚轮选择器：上下拖动选择，中间一项为选中项，松手时回调endSelect
 */
public class WheelView extends View {
    /**
     * Number of rows in the measured height. onDraw paints one extra row above and one below.
     */
    private static final int SHOW_COUNT = 5;

    private ArrayList<String> data = new ArrayList<>();
    private int selected;
    /**
     * Pixels the rows are shifted from rest. It stays within about half a row, except at the two
     * ends of the list.
     */
    private float offset;
    private float lastY;
    private float itemHeight;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSelectListener onSelectListener;

    public interface OnSelectListener {
        void endSelect(int id, String text);

        void selecting(int id, String text);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Row height is 40dp, which is 80 px at xhdpi.
        itemHeight = DensityUtils.dp2px(context, 40);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(ArrayList<String> data) {
        this.data = data;
        invalidate();
    }

    public void resetData(ArrayList<String> data) {
        setData(data);
    }

    public void setDefault(int index) {
        // index must be within the bounds of data, because touch handling reads
        // data.get(selected).
        selected = index;
        offset = 0;
        invalidate();
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height defaults to five rows, 400 px at xhdpi, unless the parent's spec limits it.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (itemHeight * SHOW_COUNT), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float center = getHeight() / 2f;
        // i runs from -3 to 3 and draws seven rows, so rows sliding in at the edges are already
        // painted.
        for (int i = -SHOW_COUNT / 2 - 1; i <= SHOW_COUNT / 2 + 1; i++) {
            int index = selected + i;
            if (index < 0 || index >= data.size()) {
                continue;
            }
            // 选中项大且深，越远越淡
            paint.setTextSize(itemHeight * (i == 0 ? 0.5f : 0.4f));
            paint.setColor(i == 0 ? 0xff333333 : 0xff9b9b9b);
            // Subtracting (descent + ascent) / 2 moves the baseline so the text is centered
            // vertically on its row.
            float y = center + i * itemHeight + offset - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(data.get(index), getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.size() == 0) {
            // With no data, events are consumed and nothing changes.
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Example with 80 px rows: dragging down 50 px makes offset 50, which is over 40.
                // selected drops by one and offset becomes -30, keeping the text under the finger.
                offset += event.getY() - lastY;
                lastY = event.getY();
                // 拖过半项就换到相邻项
                while (offset > itemHeight / 2 && selected > 0) {
                    selected--;
                    offset -= itemHeight;
                }
                // At the first or last item the loops stop, so offset can keep growing and the
                // rows follow the finger past the end.
                while (offset < -itemHeight / 2 && selected < data.size() - 1) {
                    selected++;
                    offset += itemHeight;
                }
                if (onSelectListener != null) {
                    onSelectListener.selecting(selected, data.get(selected));
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing snaps the rows back to rest on the current selection.
                offset = 0;
                invalidate();
                if (onSelectListener != null) {
                    onSelectListener.endSelect(selected, data.get(selected));
                }
                break;
        }
        // Returning true keeps the MOVE and UP events coming after DOWN.
        return true;
    }
}
