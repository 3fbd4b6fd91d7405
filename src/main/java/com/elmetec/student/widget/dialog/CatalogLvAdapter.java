/*
 * Backs a list of catalog entries, showing each entry's collection name. The row at selection gets
 * R.color._86af49 and the other rows get R.color._333333. Callers replace the rows with addData,
 * move the highlight with setSelection and receive row clicks through CatalogLvAdapterListener.
 */
package com.elmetec.student.widget.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmetec.student.R;
import com.elmetec.student.bean.CatalogHomeBean;

import java.util.ArrayList;

/**
 * 目录选择列表适配器,选中的目录高亮
 */
public class CatalogLvAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private final ArrayList<CatalogHomeBean> data = new ArrayList<>();
    /**
     * Position of the highlighted row. It starts at 0, so the first row is highlighted until it is
     * set otherwise.
     */
    private int selection;
    private CatalogLvAdapterListener listener;

    public CatalogLvAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void addData(ArrayList<CatalogHomeBean> data) {
        // A null list is ignored and the current rows stay. Otherwise the rows are replaced, not
        // appended.
        if (data != null) {
            this.data.clear();
            this.data.addAll(data);
            notifyDataSetChanged();
        }
    }

    public void setSelection(int selection) {
        this.selection = selection;
        // Notifying redraws all rows so the old highlight is cleared.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(CatalogLvAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView tvName;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_catalog_lv, null);
            // The TextView is stored as the row's tag so that recycled rows skip findViewById.
            tvName = (TextView) convertView.findViewById(R.id.tvName);
            convertView.setTag(tvName);
        } else {
            tvName = (TextView) convertView.getTag();
        }
        final CatalogHomeBean item = data.get(position);
        // An entry without a collection shows an empty name.
        tvName.setText(item.getCollection() != null ? item.getCollection().getName() : "");
        tvName.setTextColor(context.getResources().getColor(position == selection ? R.color._86af49 : R.color._333333));
        // The click listener is set on every bind so that a recycled row reports its new item and
        // position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.OnItemClick(item, position);
                }
            }
        });
        return convertView;
    }

    /**
     * 目录点击回调接口
     */
    public interface CatalogLvAdapterListener {
        void OnItemClick(CatalogHomeBean item, int position);
    }
}
