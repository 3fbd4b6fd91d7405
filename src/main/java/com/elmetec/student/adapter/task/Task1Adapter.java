/*
 * Feeds Task1 items into task1_item rows. It uses ViewHolder recycling and Glide cover loading in
 * the same way as the other task adapters in this package. Besides the cover and two titles, each
 * row shows one timestamp, and appStatus picks its source and labels. Status 1 shows the deadline
 * with "提交于" and "未点评". Any other status shows the comment time with "点评于" and the getMax value. A
 * footer view is made visible on the last row only.
 */
package com.elmetec.student.adapter.task;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elmetec.student.R;
import com.elmetec.student.bean.Task1;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class Task1Adapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference from the constructor or setTasks. The last-row check in getView reads its
     * current size.
     */
    private ArrayList<Task1> tasks = new ArrayList<>();

    public Task1Adapter(Context context, ArrayList<Task1> tasks) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.tasks = tasks;
    }

    /**
     * Changes no views by itself, so the caller must notify the adapter afterwards.
     */
    public void setTasks(ArrayList<Task1> tasks) {
        this.tasks = tasks;
    }

    @Override
    public int getCount() {
        return tasks.size();
    }

    @Override
    public Object getItem(int position) {
        return tasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches each inflated row's child views once. foot is kept as a plain View because only its
     * visibility is changed.
     */
    private final class ViewHolder {
        private ImageView ivCatAvatar;
        private TextView tvMusTitle;
        private TextView tvCatTitle;
        private TextView from_time_tv;
        private TextView tvDeadline;
        private TextView tvProgress;
        private TextView tvScan;
        private View foot;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.task1_item, null);

            holder.ivCatAvatar = (ImageView)convertView.findViewById(R.id.ivCatAvatar);
            holder.tvMusTitle = (TextView)convertView.findViewById(R.id.tvMusTitle);
            holder.tvCatTitle = (TextView)convertView.findViewById(R.id.tvCatTitle);
            holder.from_time_tv = (TextView)convertView.findViewById(R.id.from_time_tv);
            holder.tvDeadline = (TextView)convertView.findViewById(R.id.tvDeadline);
            holder.tvProgress = (TextView)convertView.findViewById(R.id.tvProgress);
            holder.tvScan = (TextView)convertView.findViewById(R.id.tvScan);
            holder.foot = convertView.findViewById(R.id.foot);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Empty or null avatar and title strings are skipped below (an empty avatar puts the cover
        // back). A null one throws on length().
        final Task1 task = tasks.get(position);

        String avatar = task.getCatAvatar();
        if (avatar.length() > 0) {
            RequestOptions options = new RequestOptions();
            options.dontAnimate().placeholder(R.mipmap.cover).error(R.mipmap.cover);
            // Corner radius 20 and margin 5 on all corners. The cover resource shows while loading
            // and on error.
            options.transform(new RoundedCornersTransformation(20, 5, RoundedCornersTransformation.CornerType.ALL));
            Glide.with(context).load(avatar).apply(options).into(holder.ivCatAvatar);
        } else {
            // Clearing first stops a pending load from an earlier item from landing on this reused
            // ImageView after the cover is set.
            Glide.with(context).clear(holder.ivCatAvatar);
            holder.ivCatAvatar.setImageResource(R.mipmap.cover);
        }

        String musTitle = task.getMusTitle();
        if (musTitle.length() > 0) {
            holder.tvMusTitle.setText(musTitle);
        }

        String catTitle = task.getCatTitle();
        if (catTitle.length() > 0) {
            holder.tvCatTitle.setText(catTitle);
        }

        // Both branches write tvDeadline, from_time_tv, tvProgress and tvScan, so a recycled row
        // never keeps these values from a row with the other status.
        if (task.getAppStatus() == 1) {
            // TextUtils.isEmpty accepts null, so a missing deadline or comment time clears
            // tvDeadline instead of throwing.
            if (!TextUtils.isEmpty(task.getDeadline())) {
                holder.tvDeadline.setText(task.getDeadline());
            } else {
                holder.tvDeadline.setText("");
            }
            holder.from_time_tv.setText("提交于");
            holder.tvProgress.setText("未点评");
            holder.tvScan.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(task.getCommTime())) {
                holder.tvDeadline.setText(task.getCommTime());
            } else {
                holder.tvDeadline.setText("");
            }
            holder.from_time_tv.setText("点评于");
            // Any status other than 1 takes this branch. For example, a getMax of 90 shows "点评
            // 90".
            holder.tvProgress.setText("点评 " + task.getMax());

            // tvScan is hidden in both branches, so it never appears in this list.
            holder.tvScan.setVisibility(View.GONE);
        }

        // With three tasks, only position 2 gets the footer. The else branch hides it again when a
        // row that once showed the footer is reused at another position.
        if (position == tasks.size() - 1) {
            holder.foot.setVisibility(View.VISIBLE);
        } else {
            holder.foot.setVisibility(View.GONE);
        }

        return convertView;
    }
}
