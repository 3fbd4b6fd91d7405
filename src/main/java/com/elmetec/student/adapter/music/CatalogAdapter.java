/*
 * Shows catalog covers in an AdapterView, one image per entry, loaded through Glide with rounded
 * corners. The list comes from the constructor or setCatalogs and is read in place, not copied.
 * Later changes by the caller show up once the view redraws.
 */
package com.elmetec.student.adapter.music;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elmetec.student.R;
import com.elmetec.student.bean.Catalog;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class CatalogAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;

	/**
	 * The constructor and setCatalogs both replace this reference, so the empty list is only a
	 * default. Passing null makes getCount throw.
	 */
	private ArrayList<Catalog> catalogs = new ArrayList<>();

	public CatalogAdapter(Context context, ArrayList<Catalog> catalogs) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.catalogs = catalogs;
	}

	/**
	 * This only swaps the reference and signals no refresh, so a redraw waits for
	 * notifyDataSetChanged.
	 */
	public void setCatalogs(ArrayList<Catalog> catalogs) {
		this.catalogs = catalogs;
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
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.music_catalog_item, null);
			holder.ivCatalog = (ImageView) convertView.findViewById(R.id.ivCatalog);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 数据
		Catalog catalog = catalogs.get(position);
		String cover = catalog.getAvatar();
		// Covers are loaded only when the avatar string is non-empty; otherwise, and also when
		// loading fails, the row shows the placeholder.
		if (cover != null && cover.length() > 0) {
			RequestOptions requestOptions = new RequestOptions();
			requestOptions.dontAnimate().placeholder(R.mipmap.cover).error(R.mipmap.cover);
			requestOptions.transform(new RoundedCornersTransformation(20, 5, RoundedCornersTransformation.CornerType.ALL));
			Glide.with(context).load(cover).apply(requestOptions).into(holder.ivCatalog);
		} else {
			// Clearing first cancels any Glide load still pending for this recycled view, so a
			// late result cannot overwrite the placeholder.
			Glide.with(context).clear(holder.ivCatalog);
			holder.ivCatalog.setImageResource(R.mipmap.cover);
		}
		return convertView;
	}

	private final class ViewHolder {
		private ImageView ivCatalog;
	}
}
