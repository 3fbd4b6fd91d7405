/*
 * Feeds a list with one row per Catalog title and paints the row at the selected index in
 * highlight colors, and every other row in the plain ones. The caller sets the selection with
 * setIndex, and the rows repaint on the next getView pass.
 */
package com.elmetec.student.adapter.music;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmetec.student.R;
import com.elmetec.student.bean.Catalog;

import java.util.ArrayList;

/**
 * 曲目列表左侧目录菜单,选中项高亮
 */
public class LeftAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;

	private ArrayList<Catalog> catalogs;
	/**
	 * Starts at 0, so the first catalog shows as selected until setIndex is called.
	 */
	private int index;//选中的目录

	public LeftAdapter(Context context, ArrayList<Catalog> catalogs) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.catalogs = catalogs;
	}

	/**
	 * Only stores the position; rows redraw with it after notifyDataSetChanged or a relayout.
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	@Override
	public int getCount() {
		return catalogs.size();
	}

	@Override
	public Object getItem(int position) {
		return catalogs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tvTitle;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.music_left_item, null);
			tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			// The tag holds the TextView itself, so recycled rows skip findViewById.
			convertView.setTag(tvTitle);
		} else {
			tvTitle = (TextView) convertView.getTag();
		}
		tvTitle.setText(catalogs.get(position).getTitle());
		// Both branches set text color and background, because a recycled row may still carry the
		// highlight from its previous position.
		if (position == index) {
			tvTitle.setTextColor(context.getResources().getColor(R.color._86af49));
			convertView.setBackgroundColor(context.getResources().getColor(R.color._ffffff));
		} else {
			tvTitle.setTextColor(context.getResources().getColor(R.color._6c6c6c));
			// 0 is a fully transparent color, so the list's own background shows through.
			convertView.setBackgroundColor(0);
		}
		return convertView;
	}
}
