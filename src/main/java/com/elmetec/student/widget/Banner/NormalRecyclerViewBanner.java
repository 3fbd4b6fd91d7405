/*
 * Fills the banner's horizontal RecyclerView with one full-size ImageView per URL. Each image
 * loads through Glide and shows a cover image while loading or on failure. A click reports the
 * item's current adapter position to the optional listener.
 */
package com.elmetec.student.widget.Banner;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elmetec.student.R;

import java.util.List;

/**
 * 图片轮播图,点击回调图片位置
 */
public class NormalRecyclerViewBanner extends RecyclerViewBannerBase {

    public NormalRecyclerViewBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置图片地址与点击回调
     */
    public void initBannerImageView(final List<String> urls, final OnBannerItemClickListener listener) {
        // Calling this again replaces the adapter. urls is kept by reference and must be non-null.
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                ImageView imageView = new ImageView(parent.getContext());
                // MATCH_PARENT makes each image fill one page, and the base class's snap helper
                // moves through the pages one at a time.
                imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                return new RecyclerView.ViewHolder(imageView) {
                };
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
                RequestOptions options = new RequestOptions();
                // Placeholder and error both use R.mipmap.cover, so a slow URL or a failed one
                // shows the cover.
                options.placeholder(R.mipmap.cover).error(R.mipmap.cover);
                Glide.with(getContext()).load(urls.get(position)).apply(options).into((ImageView) holder.itemView);
                // A new listener is set on every bind, replacing the one left from the row's
                // earlier position.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // getAdapterPosition is read at click time, so it stays correct after
                            // items move. It can be NO_POSITION (-1) while a change is pending.
                            listener.onItemClick(holder.getAdapterPosition());
                        }
                    }
                });
            }

            @Override
            public int getItemCount() {
                return urls.size();
            }
        });
    }
}
