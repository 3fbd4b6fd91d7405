/*
 * Drives an ExpandableListView of catalog groups. Each group header shows a collection name, its
 * item count and an arrow for the expanded state. An expanded group shows one child row holding a
 * horizontal RecyclerView of that group's items. The data lives in one owned list filled by
 * refreshCatalogs, and each child row owns a RvCatalogAdapter that is refilled on every bind. A
 * tap inside a child's RecyclerView is passed up through CatalogAdapterListener with the whole
 * group list, the group position and the tapped item's position.
 */
package com.elmetec.student.adapter.music;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetec.student.R;
import com.elmetec.student.bean.CatalogHomeBean;
import com.elmetec.student.bean.CatalogHomeListBean;

import java.util.ArrayList;

public class CatalogHomeAdapter extends BaseExpandableListAdapter {

    private LayoutInflater inflater;
    private Context context;

    /**
     * This is optional; while it is unset, taps on child items are dropped.
     */
    private CatalogAdapterListener listener;

    public void setListener(CatalogAdapterListener listener) {
        this.listener = listener;
    }

    public interface CatalogAdapterListener {
        /**
         * data is the adapter's own list, not a copy, so the receiver also sees later refreshes.
         */
        void onCatalogItemChose(ArrayList<CatalogHomeBean> data, int groupPosition, int childPosition);
    }


    private final ArrayList<CatalogHomeBean> catalogHomeBeans = new ArrayList<>();

    public CatalogHomeAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void refreshCatalogs(ArrayList<CatalogHomeBean> catalogHomeBeans) {
        // Null or empty input leaves the current groups unchanged.
        if (catalogHomeBeans != null && catalogHomeBeans.size() > 0) {
            this.catalogHomeBeans.clear();
            this.catalogHomeBeans.addAll(catalogHomeBeans);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getGroupCount() {

        return catalogHomeBeans != null ? catalogHomeBeans.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group has at most one child. The count is 1 when the group's item list is non-empty
        // and 0 otherwise, so a group with no items expands to nothing.
        return (catalogHomeBeans != null && catalogHomeBeans.get(groupPosition) != null && catalogHomeBeans.get(groupPosition).getCataList() != null && catalogHomeBeans.get(groupPosition).getCataList().size() > 0) ? 1 : 0;
    }

    @Override
    public CatalogHomeBean getGroup(int groupPosition) {

        return catalogHomeBeans != null ? catalogHomeBeans.get(groupPosition) : null;
    }

    @Override
    public ArrayList<CatalogHomeListBean> getChild(int groupPosition, int childPosition) {

        // Returns the group's whole item list rather than one element, because the single child
        // row shows them all; childPosition is ignored.
        return catalogHomeBeans.get(groupPosition) != null ? catalogHomeBeans.get(groupPosition).getCataList() : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // This is 0 in practice, since a group has at most one child.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        CatalogHeadViewHolder groupViewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_catalog_home_head, parent, false);
            groupViewHolder = new CatalogHeadViewHolder();
            groupViewHolder.vLine = convertView.findViewById(R.id.vLine);
            groupViewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
            groupViewHolder.tvCatalogName = (TextView) convertView.findViewById(R.id.tvCatalogName);
            groupViewHolder.tvCatalogNum = (TextView) convertView.findViewById(R.id.tvCatalogNum);

            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (CatalogHeadViewHolder) convertView.getTag();
        }

        CatalogHomeBean catalogHomeBean = getGroup(groupPosition);
        // The arrow icon follows the expanded state. The divider hidden on collapse is set again
        // by the position check below, which has the last word.
        if (isExpanded) {//expanded
            groupViewHolder.ivIcon.setBackgroundDrawable(context.getResources().getDrawable(R.mipmap.group_arrow_down));
        } else {//collapsed
            groupViewHolder.ivIcon.setBackgroundDrawable(context.getResources().getDrawable(R.mipmap.group_arrow));
            groupViewHolder.vLine.setVisibility(View.GONE);
        }


        // The count is the size of the group's item list, or 0 when that list is null; three
        // items, for example, show 3.
        if (catalogHomeBean != null && catalogHomeBean.getCollection() != null) {
            groupViewHolder.tvCatalogName.setText(catalogHomeBean.getCollection().getName());
            groupViewHolder.tvCatalogNum.setText(String.valueOf(catalogHomeBean.getCataList() != null ? catalogHomeBean.getCataList().size() : 0));
        }

        // Only the first header hides its divider; every later header shows it.
        if (groupPosition == 0) {
            groupViewHolder.vLine.setVisibility(View.GONE);
        } else {
            groupViewHolder.vLine.setVisibility(View.VISIBLE);

        }

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        CatalogChildViewHolder childViewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.music_catalog_home_item, parent, false);
            childViewHolder = new CatalogChildViewHolder();
            childViewHolder.rvCatalog = (RecyclerView) convertView.findViewById(R.id.rvCatalog);
            // The RecyclerView, its horizontal layout manager and its adapter are built once per
            // inflated child view and kept in the holder, so recycled child views reuse them.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            childViewHolder.rvCatalog.setLayoutManager(layoutManager);
            childViewHolder.rvCatalogAdapter = new RvCatalogAdapter(context);
            childViewHolder.rvCatalog.setAdapter(childViewHolder.rvCatalogAdapter);

            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (CatalogChildViewHolder) convertView.getTag();
        }
        // addData skips a null or empty list. getChildrenCount only creates a child for a
        // non-empty list, though, so a bound child always gets fresh data.
        childViewHolder.rvCatalogAdapter.addData(getChild(groupPosition, childPosition));
        // The listener is replaced on every bind so that it captures this call's groupPosition. A
        // recycled child view then reports its current group, not the one it was first built for.
        childViewHolder.rvCatalogAdapter.setListener(new RvCatalogAdapter.RvCatalogAdapterListener() {
            @Override
            public void onCatalogChose(int pos, CatalogHomeListBean catalogHomeListBean) {
                if (listener != null) {
                    listener.onCatalogItemChose(catalogHomeBeans, groupPosition, pos);
                }
            }
        });
        return convertView;
    }

    public class CatalogHeadViewHolder {
        public View vLine;
        public ImageView ivIcon;
        public TextView tvCatalogName;
        public TextView tvCatalogNum;
    }

    public class CatalogChildViewHolder {
        private RecyclerView rvCatalog;
        private RvCatalogAdapter rvCatalogAdapter;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list accept clicks on child rows.
        return true;
    }
}
