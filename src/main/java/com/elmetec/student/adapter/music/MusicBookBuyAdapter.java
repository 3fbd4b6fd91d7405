/*
 * Lists a book's tracks on its payment screen, one title and one purchased badge per row. addData
 * copies the server's track list in, and setBookPayed sets a book-wide flag; both trigger a
 * redraw. getView decides each row from the flag and the track's own payed value.
 */
package com.elmetec.student.adapter.music;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmetec.student.R;
import com.elmetec.student.bean.BookPayDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * 书籍付费页面的adapter
 */
public class MusicBookBuyAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;

	/**
	 * True when the whole book is paid. It then marks every row as bought, whatever each track's
	 * own flag says.
	 */
	private boolean bookPayed;

	private   ArrayList<BookPayDetail.DataBean.MusicBean> musics = new   ArrayList<>();

	public MusicBookBuyAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}
	public void addData( List<BookPayDetail.DataBean.MusicBean> bookMusics) {
		// Null is ignored, but an empty list does clear the rows.
		if (bookMusics != null){
			musics.clear();
			musics.addAll(bookMusics);
			notifyDataSetChanged();
		}
	}

	public void setBookPayed(boolean bookPayed) {
		this.bookPayed = bookPayed;
		// Each row's badge depends on this flag, so every visible row is redrawn.
		notifyDataSetChanged();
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
			convertView = inflater.inflate(R.layout.music_book_buy_item, null);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvMusicBuy = (TextView) convertView.findViewById(R.id.tvMusicBuy);// 购买
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 数据
		BookPayDetail.DataBean.MusicBean music = musics.get(position);
		String title = music.getMusicName();
		if (title != null) {
			holder.tvTitle.setText(title);
		}
		// A row counts as bought when the book is paid or the track's payed value equals 1. For
		// example, bookPayed false with payed 0 hides the badge, while bookPayed true shows "√已购"
		// even for payed 0.
		if (!bookPayed && !(music.getPayed()==1)) {
			holder.tvMusicBuy.setText("收费");
			holder.tvMusicBuy.setVisibility(View.GONE);
			holder.tvMusicBuy.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.shape_not_buy_music_bg));
		} else {
			holder.tvMusicBuy.setText("√已购");
			holder.tvMusicBuy.setVisibility(View.VISIBLE);
			holder.tvMusicBuy.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.shape_buy_music_bg));
		}
		return convertView;
	}

	private final class ViewHolder {
		private TextView tvTitle;
		public TextView tvMusicBuy;
	}
}
