/*
 * Lists search hits that pair a track with its book, showing the track name and the book name in
 * each row. The caller's list is used directly, set by the constructor or setMusics. Rows are
 * rebuilt from it by position, with a holder kept in each view's tag.
 */
package com.elmetec.student.adapter.music;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmetec.student.R;
import com.elmetec.student.bean.Book;
import com.elmetec.student.bean.Music0;
import com.elmetec.student.bean.MusicWithBook;

import java.util.ArrayList;

public class SearchMusicAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	/**
	 * The constructor argument replaces this empty default, so a null argument makes getCount
	 * throw.
	 */
	private ArrayList<MusicWithBook> musics = new ArrayList<>();

	public SearchMusicAdapter(Context context, ArrayList<MusicWithBook> musics) {
		this.inflater = LayoutInflater.from(context);
		this.musics = musics;
	}

	/**
	 * No redraw is signalled here; notifyDataSetChanged is needed after swapping.
	 */
	public void setMusics(ArrayList<MusicWithBook> musics) {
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
			convertView = inflater.inflate(R.layout.mine_music_search_music_item, null);
			holder.tvMusic = (TextView) convertView.findViewById(R.id.tvMusic);
			holder.tvBook = (TextView) convertView.findViewById(R.id.tvBook);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MusicWithBook musicWithBook = musics.get(position);

		// Each MusicWithBook needs non-null music and book parts, because their names are read
		// without a check.
		Music0 music = musicWithBook.getMusic();
		if (music.getName() != null) {
			holder.tvMusic.setText(music.getName());
		}

		Book book = musicWithBook.getBook();
		if (book.getName() != null) {
			holder.tvBook.setText(book.getName());
		}

		return convertView;
	}

	private class ViewHolder {
		private TextView tvMusic;
		private TextView tvBook;
	}
}
