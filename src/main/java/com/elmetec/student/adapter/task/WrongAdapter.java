/*
 * Shows Wrong entries as rows from task_detail_wrong_item, each with a count badge and a name.
 * getView recycles rows through a ViewHolder and writes the entry's size into the badge. It colors
 * the badge by matching the entry's id or name against five categories, and anything else gets a
 * default drawable. The list is held by reference and replaced by setWrongs, and the owner must
 * refresh the view.
 */
package com.elmetec.student.adapter.task;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmetec.student.R;
import com.elmetec.student.bean.Wrong;

import java.util.ArrayList;

public class WrongAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * The caller's list, held by reference. getCount and getView read it directly.
     */
    private ArrayList<Wrong> wrongs = new ArrayList<>();

    public WrongAdapter(Context context, ArrayList<Wrong> wrongs) {
        inflater = LayoutInflater.from(context);
        this.wrongs = wrongs;
    }

    /**
     * Only swaps the reference, so notifyDataSetChanged is left to the caller.
     */
    public void setWrongs(ArrayList<Wrong> wrongs) {
        this.wrongs = wrongs;
    }

    @Override
    public int getCount() {
        return wrongs.size();
    }

    @Override
    public Object getItem(int position) {
        return wrongs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder {
        private TextView tvNumber;
        private TextView tvTitle;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.task_detail_wrong_item, null);

            holder.tvNumber = (TextView)convertView.findViewById(R.id.tvNumber);
            holder.tvTitle = (TextView)convertView.findViewById(R.id.tvTitle);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }

        final Wrong wrong = wrongs.get(position);

        // getSize is turned into text first, because an int passed straight to setText would be
        // read as a string resource id.
        String size = String.valueOf(wrong.getSize());
        holder.tvNumber.setText(size);

        // The branches are tried in order, and each one matches on id or on name, so the first hit
        // wins. For example, an entry with id 2 but name "音准" gets the first color. Calling equals
        // on the literal keeps a null name from throwing.
        if ((wrong.getId() == 1) || "音准".equals(wrong.getName())) {
            // 音准
            holder.tvNumber.setBackgroundResource(R.drawable._fc9a9a_filling_100r);
        }
        else if ((wrong.getId() == 2) || "节奏".equals(wrong.getName())) {
            // 节奏
            holder.tvNumber.setBackgroundResource(R.drawable._ffb366_filling_100r);
        }
        else if ((wrong.getId() == 3) || "指法".equals(wrong.getName())) {
            // 指法
            holder.tvNumber.setBackgroundResource(R.drawable.f_100r_bfd158);
        }
        else if ((wrong.getId() == 4) || "表情记号".equals(wrong.getName())) {
            // 表情记号
            holder.tvNumber.setBackgroundResource(R.drawable._99dcff_filling_100r);
        }
        else if ((wrong.getId() == 5) || "升降记号".equals(wrong.getName())) {
            // 升降记号
            holder.tvNumber.setBackgroundResource(R.drawable._9aadfe_filling_100r);
        }
        else {
            // Any id outside 1 to 5 whose name also matches none of the five, for example id 0
            // with a null name, gets this default badge.
            holder.tvNumber.setBackgroundResource(R.drawable.f_100r_86af49);
        }

        holder.tvTitle.setText(wrong.getName());

        return convertView;
    }

}
