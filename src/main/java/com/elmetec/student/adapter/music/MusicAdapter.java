package com.elmetec.student.adapter.music;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmetec.student.R;
import com.elmetec.student.bean.Music;

import java.util.ArrayList;

/**
 * 目录曲目列表
 */
public class MusicAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	private ArrayList<Music> musics;

	public MusicAdapter(Context context, ArrayList<Music> musics) {
		this.inflater = LayoutInflater.from(context);
		this.musics = musics;
	}

	public void setMusics(ArrayList<Music> musics) {
		this.musics = musics;
	}

	@Override
	public int getCount() {
		return musics.size();
	}

	@Override
	public Object getItem(int position) {
		return musics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tvTitle;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.music_right_item, null);
			tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			convertView.setTag(tvTitle);
		} else {
			tvTitle = (TextView) convertView.getTag();
		}
		tvTitle.setText(musics.get(position).getTitle());
		return convertView;
	}
}
