/*
 * Lists the tracks under a catalog on top of BottomMusicAdapter's rows, filled at construction and
 * refilled through setMusics.
 */
package com.elmetec.student.adapter.music;

import android.content.Context;

import com.elmetec.student.bean.Music;

import java.util.ArrayList;

/**
 * 目录下的曲目列表：BottomMusicAdapter 的行，每次以整个列表替换
 */
public class MusicAdapter extends BottomMusicAdapter {

	public MusicAdapter(Context context, ArrayList<Music> musics) {
		super(context);
		addMusics(musics);
	}

	public void setMusics(ArrayList<Music> musics) {
		// clear comes first, and then the new list is added.
		clear();
		addMusics(musics);
	}
}
