/*
 * Lists book names from a search, one text row per Book, reusing rows through a ViewHolder kept in
 * each row's tag. setBooks swaps the backing list, and the rows follow once the caller notifies
 * the adapter.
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

import java.util.ArrayList;

/**
 * 搜索结果中的书目列表
 */
public class SearchBookAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	private ArrayList<Book> books;

	public SearchBookAdapter(Context context, ArrayList<Book> books) {
		this.inflater = LayoutInflater.from(context);
		this.books = books;
	}

	/**
	 * Replaces the reference only; call notifyDataSetChanged afterwards so that getCount and the
	 * rows follow the new list.
	 */
	public void setBooks(ArrayList<Book> books) {
		this.books = books;
	}

	@Override
	public int getCount() {
		return books.size();
	}

	@Override
	public Object getItem(int position) {
		return books.get(position);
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
			convertView = inflater.inflate(R.layout.music_search_book_item, null);
			holder.tvBook = (TextView) convertView.findViewById(R.id.tvBook);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Shows only the name; a Book built from JSON takes it from the bookName key.
		holder.tvBook.setText(books.get(position).getName());
		return convertView;
	}

	private class ViewHolder {
		private TextView tvBook;
	}
}
