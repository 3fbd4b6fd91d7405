/*
 * Shows search results, each row a track title and its catalog's title prefixed with a rule. The
 * list reference comes from the constructor or setMusics and is not copied. getView reads the
 * music and catalog parts of each CatMus by position.
 */
package com.elmetec.student.adapter.music;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmetec.student.R;
import com.elmetec.student.bean.CatMus;

import java.util.ArrayList;

public class SearchAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	/**
	 * The constructor replaces this default, so a null argument makes getCount throw.
	 */
	private ArrayList<CatMus> musics = new ArrayList<>();

	public SearchAdapter(Context context, ArrayList<CatMus> musics) {
		this.inflater = LayoutInflater.from(context);
		this.musics = musics;
	}

	/**
	 * This swaps the reference only; a redraw waits for notifyDataSetChanged.
	 */
	public void setMusics(ArrayList<CatMus> musics) {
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
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.music_search_item, null);
			holder.tvMusic = (TextView) convertView.findViewById(R.id.tvMusic);
			holder.tvCatalog = (TextView) convertView.findViewById(R.id.tvCatalog);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CatMus catMus = musics.get(position);

		// getMusic and getCatalog must both be non-null for every result, or binding throws a
		// NullPointerException.
		String musicTitle = catMus.getMusic().getTitle();
		if (musicTitle != null) {
			holder.tvMusic.setText(musicTitle);
		}

		String catalogTitle = catMus.getCatalog().getTitle();
		if (catalogTitle != null) {
			// For example, a catalog titled "A" shows as "──A".
			holder.tvCatalog.setText("──" + catalogTitle);
		}

		return convertView;
	}

	private final class ViewHolder {
		private TextView tvMusic;
		private TextView tvCatalog;
	}
}
