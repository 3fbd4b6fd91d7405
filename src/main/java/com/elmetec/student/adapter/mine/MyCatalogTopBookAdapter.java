/*
 * Supplies a RecyclerView with catalog cover images, each loaded by Glide with rounded corners.
 * refreshData replaces the items and redraws. onCreateViewHolder inflates a single view type, and
 * onBindViewHolder loads the cover for each position.
 */
package com.elmetec.student.adapter.mine;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elmetec.student.R;
import com.elmetec.student.bean.MyCatalog;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class MyCatalogTopBookAdapter extends RecyclerView.Adapter<MyCatalogTopBookAdapter.MyCatalogTopBookAdapterViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Refilled in place by refreshData; adapter positions index straight into it.
     */
    private ArrayList<MyCatalog> datas = new ArrayList<>();

    public MyCatalogTopBookAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Null or empty input keeps the current items and sends no notification. Otherwise the
     * contents are copied in and the whole list redraws.
     */
    public void refreshData(ArrayList<MyCatalog> list) {
        if (list != null && list.size() > 0) {
            datas.clear();
            datas.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public void onBindViewHolder(MyCatalogTopBookAdapterViewHolder holder, int position) {
        MyCatalog item = datas.get(position);
        String headImageUrl = item.getCover();
        // The cover must not be null. An empty cover skips loading and shows the placeholder.
        if (headImageUrl.length() > 0) {
            // The default cover shows while loading and on error, and all corners are rounded with
            // radius 20 and margin 5, the same as in MyCatalogAdapter.
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.dontAnimate().placeholder(R.mipmap.cover).error(R.mipmap.cover);
            requestOptions.transform(new RoundedCornersTransformation(20, 5, RoundedCornersTransformation.CornerType.ALL));
            Glide.with(context).load(headImageUrl).apply(requestOptions).into(holder.ivCatalog);
        } else {
            // Clearing stops a load started for this holder's previous position from later
            // replacing the default cover.
            Glide.with(context).clear(holder.ivCatalog);
            holder.ivCatalog.setImageResource(R.mipmap.cover);
        }
    }

    @Override
    public MyCatalogTopBookAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyCatalogTopBookAdapterViewHolder(inflater.inflate(R.layout.item_my_catalog_top, null));
    }

    /**
     * Looks up the cover image view once per created holder, so binding needs no findViewById.
     */
    public class MyCatalogTopBookAdapterViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivCatalog;

        public MyCatalogTopBookAdapterViewHolder(View view) {
            super(view);
            ivCatalog = view.findViewById(R.id.ivCatalog);
        }
    }
}
