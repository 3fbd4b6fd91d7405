/*
 * Binds Task0 items to task_unfinished_item rows: a Glide cover image, the music and catalog
 * titles, the deadline, and a tvLave field. Rows are recycled through a ViewHolder stored on each
 * row's tag. Every bind rereads the task at the given position from the list shared with the
 * caller. The tvLave field depends on the task status: status 1 shows the task's lave string, and
 * any other value shows a fixed label.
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

public class UnfinishedAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * The caller's list, assigned by reference in the constructor and in setTasks.
     */
    private ArrayList<Task0> tasks = new ArrayList<>();

    public UnfinishedAdapter(Context context, ArrayList<Task0> tasks) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.tasks = tasks;
    }

    /**
     * Does not refresh any view, so the owner must notify the adapter after calling it.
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
        // The position doubles as the id, so ids change when the list changes.
        return position;
    }

    private final class ViewHolder {
        private ImageView ivCatAvatar;
        private TextView tvMusTitle;
        private TextView tvCatTitle;
        private TextView tvDeadline;
        private TextView tvLave;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Only a freshly inflated row looks up its child views. Recycled rows get them back from
        // the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.task_unfinished_item, null);

            holder.ivCatAvatar = (ImageView)convertView.findViewById(R.id.ivCatAvatar);
            holder.tvMusTitle = (TextView)convertView.findViewById(R.id.tvMusTitle);
            holder.tvCatTitle = (TextView)convertView.findViewById(R.id.tvCatTitle);
            holder.tvDeadline = (TextView)convertView.findViewById(R.id.tvDeadline);
            holder.tvLave = (TextView)convertView.findViewById(R.id.tvLave);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }

        final Task0 task = tasks.get(position);

        String avatar = task.getCatAvatar();
        // A null avatar throws. An empty one skips loading and puts the cover back in a
        // recycled row.
        if (avatar.length() > 0) {
            RequestOptions options = new RequestOptions();
            options.dontAnimate().placeholder(R.mipmap.cover).error(R.mipmap.cover);
            // Radius 20, margin 5, all four corners. Both the placeholder and the error image are
            // the cover.
            options.transform(new RoundedCornersTransformation(20, 5, RoundedCornersTransformation.CornerType.ALL));
            Glide.with(context).load(avatar).apply(options).into(holder.ivCatAvatar);
        } else {
            // Cancels any load still pending on this reused ImageView before the cover is put
            // back.
            Glide.with(context).clear(holder.ivCatAvatar);
            holder.ivCatAvatar.setImageResource(R.mipmap.cover);
        }

        String musTitle = task.getMusTitle();
        // The titles and the deadline are written only when non-empty. An empty value leaves the
        // TextView unchanged, and a null value throws on length().
        if (musTitle.length() > 0) {
            holder.tvMusTitle.setText(musTitle);
        }

        String catTitle = task.getCatTitle();
        if (catTitle.length() > 0) {
            holder.tvCatTitle.setText(catTitle);
        }

        String deadline = task.getDeadline();
        if (deadline.length() > 0) {
            holder.tvDeadline.setText(deadline);
        }

        // Status 1 shows getLave when it is non-empty. Every other status, 0 included, shows "已过期"
        // whatever lave holds.
        if (task.getStatus() == 1) {
            String lave = task.getLave();
            if (lave.length() > 0) {
                holder.tvLave.setText(lave);
            }
        }
        else {
            holder.tvLave.setText("已过期");
        }

        return convertView;
    }
}
