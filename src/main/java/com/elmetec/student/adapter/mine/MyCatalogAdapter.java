/*
 * Shows the user's catalogs as rows, each with a rounded cover image and a bought/total count.
 * addData replaces the rows, and getView binds each one through a ViewHolder cached on the row
 * view. Glide loads the covers asynchronously into image views that may be recycled.
 */
package com.elmetec.student.adapter.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elmetec.student.R;
import com.elmetec.student.bean.MyCatalog;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class MyCatalogAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflate = null;

    /**
     * This final list is refilled in place by addData and is never replaced.
     */
    private final List<MyCatalog> datas = new ArrayList<>();

    public MyCatalogAdapter(Context context) {
        this.inflate = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * A null or empty argument leaves the current rows and skips the refresh. Otherwise the rows
     * are swapped for a copy of the argument's contents.
     */
    public void addData(ArrayList<MyCatalog> myCatalogs) {
        if (myCatalogs != null && myCatalogs.size() > 0) {
            datas.clear();
            datas.addAll(myCatalogs);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public MyCatalog getItem(int i) {
        return datas.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row inflates the layout and looks up its views; a recycled row takes the
        // holder from its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflate.inflate(R.layout.item_my_catalog, null);
            holder.ivCatalog = convertView.findViewById(R.id.ivCatalog);
            holder.tvBuyMusicNumber = convertView.findViewById(R.id.tvBuyMusicNumber);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MyCatalog item = getItem(position);
        // The cover must not be null. An empty cover skips loading and shows the placeholder.
        String headImageUrl = item.getCover();
        if (headImageUrl.length() > 0) {
            // The default cover serves as both the placeholder and the error image. The
            // transformation rounds all four corners with radius 20 and margin 5.
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.dontAnimate().placeholder(R.mipmap.cover).error(R.mipmap.cover);
            requestOptions.transform(new RoundedCornersTransformation(20, 5, RoundedCornersTransformation.CornerType.ALL));
            Glide.with(context).load(headImageUrl).apply(requestOptions).into(holder.ivCatalog);
        } else {
            // Clearing cancels any pending load on a recycled image view, so an earlier row's
            // cover cannot arrive later and replace the default cover.
            Glide.with(context).clear(holder.ivCatalog);
            holder.ivCatalog.setImageResource(R.mipmap.cover);
        }
        // Shows owned music over the paid course total. For example, 3 musics out of 10 gives
        // "3/10". getMusics must not return null.
        long maxSize = item.getTotalNeedPaidCourseCount();
        long nowSize = item.getMusics().size();
        holder.tvBuyMusicNumber.setText(nowSize + "/" + maxSize);
        return convertView;
    }

    private final class ViewHolder {
        private ImageView ivCatalog;
        private TextView tvBuyMusicNumber;
    }
}
