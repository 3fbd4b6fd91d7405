/*
 * Feeds a ListView of tracks from its own list. Each row shows the title and, for paid tracks, a
 * purchase badge. Callers fill the list with addMusics or empty it with clear, and both ask the
 * view to redraw. getView then reads the list by row position and reuses row views through a
 * holder kept in the view's tag.
 */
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
 * 书籍曲目列表adapter
 */
public class BottomMusicAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;

	public BottomMusicAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * The list reference is final, so rows always read whatever addMusics last copied in. Later
	 * changes to the caller's list do not show.
	 */
	private final ArrayList<Music> musics = new ArrayList<>();

	public void clear() {
		musics.clear();
		notifyDataSetChanged();
	}

	public void addMusics(ArrayList<Music> musics) {
		// A null or empty argument is ignored and the current rows stay; clear is the way to empty
		// the list.
		if (musics != null && musics.size() > 0) {
			this.musics.clear();
			this.musics.addAll(musics);
			notifyDataSetChanged();
		}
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
		// Ids are just positions, so they change meaning whenever the list is refilled.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.music_right_item, null);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvMusicBuy = (TextView) convertView.findViewById(R.id.tvMusicBuy);// 购买
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 数据
		Music music = musics.get(position);
		String title = music.getTitle();
		// A recycled row may still hold an earlier title, so a null title is written as empty text
		// rather than skipped.
		if (title != null) {
			holder.tvTitle.setText(title);
		} else {
			holder.tvTitle.setText("");
		}
		if (music.isNeedMoney()) {
			holder.tvMusicBuy.setVisibility(View.VISIBLE);
			if (music.isBuy()) {
				holder.tvMusicBuy.setText("√已购");
				holder.tvMusicBuy.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.shape_buy_music_bg));
			} else {
				holder.tvMusicBuy.setText("收费");
				holder.tvMusicBuy.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.shape_not_buy_music_bg));
			}
		} else {
			holder.tvMusicBuy.setVisibility(View.GONE);
		}

		return convertView;
	}

	private final class ViewHolder {
		private TextView tvTitle;
		public TextView tvMusicBuy;
	}
}
