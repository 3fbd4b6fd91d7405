/*
 * Backs a popup's option list with one text row per string, in list order.
 */
package com.elmetec.student.adapter.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmetec.student.R;

import java.util.ArrayList;

/**
 * 弹出框选项适配器
 */
public class ItemAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<String> items;

    public ItemAdapter(Context context, ArrayList<String> items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    /**
     * Swaps the reference only; the popup's list redraws after notifyDataSetChanged.
     */
    public void setItems(ArrayList<String> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing parent with attachToRoot false lets the row keep the layout params from its
            // XML without adding it to the parent; the AdapterView adds the row itself.
            convertView = inflater.inflate(R.layout.popupwindow_item, parent, false);
        }
        // Looked up on every call because no holder is cached; the same lookup works for both new
        // and recycled rows.
        TextView tvItem = (TextView) convertView.findViewById(R.id.tvItem);
        tvItem.setText(items.get(position));
        return convertView;
    }
}
