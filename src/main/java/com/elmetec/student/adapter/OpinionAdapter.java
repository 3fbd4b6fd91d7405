/*
 * Shows picture slots from a list of path strings. An empty string marks a slot with no picture;
 * any other string is loaded with Glide beside a delete button. Only the first two positions draw
 * a slot. Delete removes its entry from the shared list, tells the optional OnDeleteListener, and
 * then refreshes.
 */
package com.elmetec.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.elmetec.student.R;

import java.util.ArrayList;

public class OpinionAdapter extends BaseAdapter {
    private Context context;
    /**
     * Holds the caller's list itself, so a delete here also shortens the caller's list.
     */
    private ArrayList<String> pics = new ArrayList<>();
    private LayoutInflater inflater;
    private OnDeleteListener mOnDeleteListener;

    public OpinionAdapter(Context context, ArrayList<String> pics) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.pics = pics;
    }

    /**
     * Swaps the list without refreshing, so notifyDataSetChanged must follow.
     */
    public void setPics(ArrayList<String> pics) {
        this.pics = pics;
    }

    @Override
    public int getCount() {
        return pics.size();
    }

    @Override
    public Object getItem(int position) {
        return pics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.mine_opinion_pic_item, null);

            holder.rlPicture = (RelativeLayout) convertView.findViewById(R.id.rlPicture);
            holder.ivPic0 = (ImageView) convertView.findViewById(R.id.ivPic0);
            holder.ivPic1 = (ImageView) convertView.findViewById(R.id.ivPic1);
            holder.ivDelete = (ImageView) convertView.findViewById(R.id.ivDelete);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // Only positions 0 and 1 show a slot. An entry at position 2 still gets a row, but its
        // picture area is hidden.
        if (position <= 1) {
            holder.rlPicture.setVisibility(View.VISIBLE);

            // An empty path shows ivPic0 and hides the picture and the delete button; a non-empty
            // path is loaded into ivPic1 and offers delete.
            if (pics.get(position).length() == 0) {
                holder.ivPic0.setVisibility(View.VISIBLE);
                holder.ivPic1.setVisibility(View.GONE);
                holder.ivDelete.setVisibility(View.GONE);
            } else {
                holder.ivPic0.setVisibility(View.GONE);
                holder.ivPic1.setVisibility(View.VISIBLE);
                Glide.with(context).load(pics.get(position)).into(holder.ivPic1);
                holder.ivDelete.setVisibility(View.VISIBLE);
            }

        } else {
            holder.rlPicture.setVisibility(View.GONE);
        }

        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal uses the position captured at bind time, and the listener runs before
                // the refresh, so it sees the list already shortened. For example, deleting at 0
                // from [a, b] leaves [b].
                pics.remove(position);

                if (mOnDeleteListener != null) {
                    mOnDeleteListener.delete();
                }

                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.mOnDeleteListener = onDeleteListener;
    }

    private class ViewHolder {
        private RelativeLayout rlPicture;
        private ImageView ivPic0;
        private ImageView ivPic1;
        private ImageView ivDelete;
    }

    public interface OnDeleteListener {
        void delete();
    }

}
