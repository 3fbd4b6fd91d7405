/*
 * Backs a horizontal RecyclerView of catalog covers, used inside CatalogHomeAdapter child rows.
 * addData copies a new item list in and redraws. onBindViewHolder loads each cover with Glide and
 * installs a click handler that reports the tapped position and item to RvCatalogAdapterListener.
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

public class RvCatalogAdapter extends RecyclerView.Adapter<RvCatalogAdapter.RvCatalogViewHolder> {

    private Context context;
    private LayoutInflater inflater;

    /**
     * Set from outside, and replaced by CatalogHomeAdapter on each child bind; while it is null,
     * clicks do nothing.
     */
    private RvCatalogAdapterListener listener;

    public void setListener(RvCatalogAdapterListener listener) {
        this.listener = listener;
    }

    public interface RvCatalogAdapterListener {
        void onCatalogChose(int pos, CatalogHomeListBean catalogHomeListBean);
    }

    private ArrayList<CatalogHomeListBean> catalogHomeListBeans = new ArrayList<>();

    public RvCatalogAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Null or empty input is ignored, so the previous items stay on screen.
     */
    public void addData(ArrayList<CatalogHomeListBean> books) {
        if (books != null && books.size() > 0) {
            catalogHomeListBeans.clear();
            catalogHomeListBeans.addAll(books);
            notifyDataSetChanged();
        }
    }

    @Override
    public RvCatalogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with no parent, so the item root's layout params are not resolved
        // against the RecyclerView.
        return new RvCatalogViewHolder(inflater.inflate(R.layout.music_catalog_item_childe, null));
    }


    @Override
    public void onBindViewHolder(final RvCatalogViewHolder holder, final int position) {
        final CatalogHomeListBean catalog = catalogHomeListBeans.get(position);

        String cover = catalog.getCover();
        // Covers are loaded only for a non-empty string. The placeholder stands in otherwise and
        // when loading fails.
        if (cover != null && cover.length() > 0) {
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.dontAnimate().placeholder(R.mipmap.cover).error(R.mipmap.cover);
            requestOptions.transform(new RoundedCornersTransformation(20, 5, RoundedCornersTransformation.CornerType.ALL));


            Glide.with(context).load(cover).apply(requestOptions).into(holder.ivCatalog);
        } else {
            // Clearing cancels any Glide request still bound to this recycled view before the
            // placeholder is set.
            Glide.with(context).clear(holder.ivCatalog);
            holder.ivCatalog.setImageResource(R.mipmap.cover);
        }
        // A new click handler is set on each bind. It reads getLayoutPosition at click time, so
        // the reported index matches where the row is drawn now, while catalog is the item
        // captured at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCatalogChose(holder.getLayoutPosition(), catalog);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // The count comes from the owned list, so it stays as it was after an ignored addData.
        return catalogHomeListBeans.size();
    }

    public class RvCatalogViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivCatalog;

        public RvCatalogViewHolder(View itemView) {
            super(itemView);
            ivCatalog = (ImageView) itemView.findViewById(R.id.ivCatalog);


        }
    }
}
