/*
 * Binds a list of Task0 items to rows inflated from task_expired_item, one row per list entry.
 * getView reuses the row the list hands back. It finds the child views once, caches them in a
 * ViewHolder on the row's tag, then fills the cover through Glide and three text fields from the
 * task at that position. The list is held by reference, so a replaced or changed list only shows
 * after the caller notifies the adapter.
 */
package com.elmetec.student.adapter.task;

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
import com.elmetec.student.bean.Task0;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class ExpiredAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Holds the caller's list by reference. The constructor and setTasks assign the given list
     * without copying it, so this empty initial list is replaced at once.
     */
    private ArrayList<Task0> tasks = new ArrayList<>();

    public ExpiredAdapter(Context context, ArrayList<Task0> tasks) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.tasks = tasks;
    }

    /**
     * Does not call notifyDataSetChanged, so the owner must do that after swapping the list.
     */
    public void setTasks(ArrayList<Task0> tasks) {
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
        // Row ids are just positions, so an item's id changes when items before it are inserted or
        // removed.
        return position;
    }

    private final class ViewHolder {
        private ImageView ivCatAvatar;
        private TextView tvMusic;
        private TextView tvCatalog;
        private TextView tvDeadline;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A null convertView means there is no row to recycle. Only then are the child lookups
        // done and stored on the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.task_expired_item, null);

            holder.ivCatAvatar = (ImageView)convertView.findViewById(R.id.ivCatAvatar);
            holder.tvMusic = (TextView)convertView.findViewById(R.id.tvMusic);
            holder.tvCatalog = (TextView)convertView.findViewById(R.id.tvCatalog);
            holder.tvDeadline = (TextView)convertView.findViewById(R.id.tvDeadline);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }

        final Task0 task = tasks.get(position);

        String avatar = task.getCatAvatar();
        // A null avatar throws here. An empty one skips loading and puts the cover back.
        if (avatar.length() > 0) {
            RequestOptions options = new RequestOptions();
            options.dontAnimate().placeholder(R.mipmap.cover).error(R.mipmap.cover);
            // Rounds all four corners with radius 20 and margin 5. The cover resource shows while
            // loading and on error.
            options.transform(new RoundedCornersTransformation(20, 5, RoundedCornersTransformation.CornerType.ALL));
            Glide.with(context).load(avatar).apply(options).into(holder.ivCatAvatar);
        } else {
            // Cancels any Glide request still bound to this reused ImageView, so it cannot replace
            // the cover set next.
            Glide.with(context).clear(holder.ivCatAvatar);
            holder.ivCatAvatar.setImageResource(R.mipmap.cover);
        }

        String musTitle = task.getMusTitle();
        // Each text is written only when it is non-empty. An empty string leaves the TextView as
        // it was.
        if (musTitle.length() > 0) {
            holder.tvMusic.setText(musTitle);
        }

        String catTitle = task.getCatTitle();
        if (catTitle.length() > 0) {
            holder.tvCatalog.setText(catTitle);
        }

        String deadline = task.getDeadline();
        if (deadline.length() > 0) {
            holder.tvDeadline.setText(deadline);
        }

        return convertView;
    }
}
