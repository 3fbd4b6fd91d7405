package com.elmetec.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmetec.student.R;

/**
 * 弹出框选项适配器
 */
public class PopupAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private String[] items;

    public PopupAdapter(Context context, String[] items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.popupwindow_item, parent, false);
        }
        TextView tvItem = (TextView) convertView.findViewById(R.id.tvItem);
        tvItem.setText(items[position]);
        return convertView;
    }
}
