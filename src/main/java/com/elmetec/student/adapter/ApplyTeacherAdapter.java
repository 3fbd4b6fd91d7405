/*
 * Lists teachers with an avatar, a decoded name and a bind button, and reports a press on that
 * button to an optional listener along with the teacher in that row. setApplyTeachers replaces the
 * list and refreshes the view, and rows are reused through a ViewHolder kept in each view's tag.
 */
package com.elmetec.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elmetec.student.R;
import com.elmetec.student.bean.ApplyTeacher;
import com.elmetec.student.util.FileUtil;
import com.elmetec.student.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ApplyTeacherAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ApplyTeacherAdapterListener listener;
    /**
     * Starts empty, so getCount is 0 until a non-empty list arrives.
     */
    private List<ApplyTeacher> applyTeachers = new ArrayList<>();

    public ApplyTeacherAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setListener(ApplyTeacherAdapterListener listener) {
        this.listener = listener;
    }

    public void setApplyTeachers(List<ApplyTeacher> applyTeachers) {
        // A null or empty list is ignored and the previous list stays, yet the refresh still runs.
        // For example, passing an empty list after three teachers leaves three rows.
        if (applyTeachers != null && applyTeachers.size() > 0) {
            this.applyTeachers = applyTeachers;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return applyTeachers.size();
    }

    @Override
    public ApplyTeacher getItem(int position) {
        return applyTeachers.get(position);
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
            convertView = inflater.inflate(R.layout.item_apply_teacher, null);

            holder.ivAvatar = (CircleImageView) convertView.findViewById(R.id.ivAvatar);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvBind = (TextView) convertView.findViewById(R.id.tvBind);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ApplyTeacher teacher = getItem(position);
        // A null entry skips the avatar load and the name.
        if (teacher != null) {
            RequestOptions options = new RequestOptions();
            options.dontAnimate()
                    .placeholder(R.mipmap.info_avatar)
                    .error(R.mipmap.info_avatar);
            Glide.with(context).load(teacher.getAvatar()).apply(options).into(holder.ivAvatar);
            // The name goes through FileUtil.decode before display.
            holder.tvName.setText(new FileUtil().decode(teacher.getName()));
        }

        // The teacher is looked up at tap time by the captured position, so it comes from the list
        // current then. Without a listener the tap does nothing.
        holder.tvBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBindClick(getItem(position));
                }
            }
        });
        return convertView;
    }

    private final class ViewHolder {
        private CircleImageView ivAvatar;
        private TextView tvName;
        private TextView tvBind;
    }

    public interface ApplyTeacherAdapterListener {
        void onBindClick(ApplyTeacher applyTeacher);
    }
}
