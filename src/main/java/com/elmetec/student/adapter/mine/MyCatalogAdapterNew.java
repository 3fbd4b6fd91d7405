/*
 * Feeds an expandable list in which each group is a catalog name and its children are the music
 * entries under it. addMyCatalogGroups fills two parallel lists: the group names, and at the same
 * index, that group's music list. The list widget reads counts through getGroupCount and
 * getChildrenCount and binds rows through getGroupView and getChildView. Each of these caches its
 * child views in a holder stored on the row's tag.
 */
package com.elmetec.student.adapter.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetec.student.R;
import com.elmetec.student.bean.MyCatalog;

import java.util.ArrayList;
import java.util.List;

public class MyCatalogAdapterNew extends BaseExpandableListAdapter {
    private Context context;
    private LayoutInflater inflate = null;
    private final List<String> myCatalogGroups = new ArrayList<>();
    /**
     * Index i holds the children of group i. This list must have at least as many entries as
     * myCatalogGroups, or getChildrenCount throws.
     */
    private final List<List<MyCatalog.MyMusic>> myCatalogChild = new ArrayList<>();

    public MyCatalogAdapterNew(Context context) {
        this.inflate = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Each list is replaced on its own, and a null or empty argument leaves that list as it was.
     * So passing only groups keeps the old children. The view refreshes in every case.
     */
    public void addMyCatalogGroups(List<String> groups, List<List<MyCatalog.MyMusic>> myMusic) {
        if (groups != null && groups.size() > 0) {
            myCatalogGroups.clear();
            myCatalogGroups.addAll(groups);
        }
        if (myMusic != null && myMusic.size() > 0) {
            myCatalogChild.clear();
            myCatalogChild.addAll(myMusic);
        }
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return myCatalogGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Reads the child list at the same index as the group; for example, a group whose list has
        // 4 musics reports 4.
        return myCatalogChild.get(groupPosition).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return myCatalogGroups.get(groupPosition);
    }

    @Override
    public MyCatalog.MyMusic getChild(int groupPosition, int childPosition) {
        return myCatalogChild.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, which matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            convertView = inflate.inflate(R.layout.item_my_catalog_group, parent, false);
            holder = new GroupViewHolder();
            holder.vLine = convertView.findViewById(R.id.vLine);
            holder.ivIcon = convertView.findViewById(R.id.ivIcon);
            holder.tvCatalogName = convertView.findViewById(R.id.tvCatalogName);
            holder.tvCatalogNum = convertView.findViewById(R.id.tvCatalogNum);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        String item = getGroup(groupPosition);
        // The arrow direction follows the expanded state that the list passes in.
        if (isExpanded) {
            holder.ivIcon.setBackgroundDrawable(this.context.getResources().getDrawable(R.mipmap.group_arrow_down));
        } else {
            holder.ivIcon.setBackgroundDrawable(this.context.getResources().getDrawable(R.mipmap.group_arrow));
            holder.vLine.setVisibility(View.GONE);
        }
        holder.tvCatalogName.setText(item);
        // Shows how many musics the group holds, taken from getChildrenCount.
        holder.tvCatalogNum.setText(String.valueOf(getChildrenCount(groupPosition)));
        // This runs after the expanded check, so vLine ends up visible for every group except the
        // first, whatever the expanded state.
        if (groupPosition == 0) {
            holder.vLine.setVisibility(View.GONE);
        } else {
            holder.vLine.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = inflate.inflate(R.layout.item_my_catalog_child, parent, false);
            holder = new ChildViewHolder();
            holder.tvMusicName = convertView.findViewById(R.id.tvMusicName);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        MyCatalog.MyMusic item = getChild(groupPosition, childPosition);
        holder.tvMusicName.setText(item.getMusicName());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row is selectable, so child clicks on the list are delivered.
        return true;
    }

    public static final class GroupViewHolder {
        public ImageView ivIcon;
        public TextView tvCatalogName, tvCatalogNum;
        public View vLine;
    }

    public static final class ChildViewHolder {
        public TextView tvMusicName;
    }
}
