/*
 * Feeds a RecyclerView of book covers from an owned list of CatalogHomeListBean items. refreshData
 * replaces the list and clear empties it, and both are followed by a full redraw. onBindViewHolder
 * loads each cover with Glide or shows the placeholder. Rows get no click handling in this
 * adapter.
 */
package com.elmetec.student.adapter.music;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elmetec.student.R;
import com.elmetec.student.bean.CatalogHomeListBean;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class TopBookAdapter extends RecyclerView.Adapter<TopBookAdapter.TopBookAdapterViewHolder> {

    private Context context;
    private LayoutInflater inflater;

    /**
     * Items are copied in by refreshData, so later changes to the caller's list do not show.
     */
    private ArrayList<CatalogHomeListBean> catalogHomeListBeans = new ArrayList<>();

    public TopBookAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }
    public void clear(){
        catalogHomeListBeans.clear();
        notifyDataSetChanged();
    }

    public void refreshData(ArrayList<CatalogHomeListBean> books) {
        // Null or empty input keeps the current covers; clear is the way to empty the list.
        if (books != null && books.size() > 0) {
            catalogHomeListBeans.clear();
            catalogHomeListBeans.addAll(books);
            notifyDataSetChanged();
        }
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public int getItemCount() {
        return catalogHomeListBeans.size();
    }

    @Override
    public TopBookAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without a parent, so the item layout's root size attributes are not
        // applied against the RecyclerView.
        return new TopBookAdapterViewHolder(inflater.inflate(R.layout.music_left_item_new,null));
    }

    @Override
    public void onBindViewHolder(TopBookAdapterViewHolder holder, int position) {
        CatalogHomeListBean catalog = catalogHomeListBeans.get(position);

        String cover = catalog.getCover();
        // Covers are loaded only for a non-empty string, with rounded corners of radius 20 and
        // margin 5; otherwise the placeholder replaces a recycled row's cover.
        if (cover != null && cover.length() > 0) {
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.dontAnimate().placeholder(R.mipmap.cover).error(R.mipmap.cover);
            requestOptions.transform(new RoundedCornersTransformation(20, 5, RoundedCornersTransformation.CornerType.ALL));
            Glide.with(context).load(cover).apply(requestOptions).into(holder.ivCatalog);
        } else {
            // Clearing cancels a load still pending from this view's earlier item, so it cannot
            // replace the placeholder later.
            Glide.with(context).clear(holder.ivCatalog);
            holder.ivCatalog.setImageResource(R.mipmap.cover);
        }

    }

    /**
     * Holds the cover ImageView, looked up once for each inflated row.
     */
    public class TopBookAdapterViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivCatalog;

        public TopBookAdapterViewHolder(View itemView) {
            super(itemView);
            ivCatalog = (ImageView)itemView.findViewById(R.id.ivCatalog);
        }
    }
}
