/*
 * Shrinks gallery items by their distance from the center.
 */
package com.elmetec.student.util;

import android.view.View;

/**
 * 画廊项缩放:离中间越远越小
 */
public class ScaleTransformer implements GalleryLayoutManager.ItemTransformer {

    @Override
    public void transformItem(GalleryLayoutManager layoutManager, View item, float fraction) {
        // A fraction of 0 gives 1.0 and 0.5 gives 0.9. Anything beyond ±1 is clamped to 0.8.
        float scale = 1 - 0.2f * Math.min(Math.abs(fraction), 1);
        item.setScaleX(scale);
        item.setScaleY(scale);
    }
}
