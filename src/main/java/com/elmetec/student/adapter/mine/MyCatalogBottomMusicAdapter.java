/*
 * Reuses BottomMusicAdapter unchanged for the user's own catalog tracks; only the context is
 * passed up to it.
 */
package com.elmetec.student.adapter.mine;

import android.content.Context;

import com.elmetec.student.adapter.music.BottomMusicAdapter;

/**
 * 我的书目曲目列表adapter（与书籍曲目列表相同）
 */
public class MyCatalogBottomMusicAdapter extends BottomMusicAdapter {

    public MyCatalogBottomMusicAdapter(Context context) {
        super(context);
    }
}
