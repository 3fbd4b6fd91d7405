/*
 * Binds message items to chat rows in two layouts: teacher rows for items of type 0 and student
 * rows for every other type, each with its own avatar URL and icon colour. getItemViewType both
 * picks the layout and stores the item in the shared appraisal field, which getView then reads, so
 * getView must call it for its own position before binding anything. Rows show either text decoded
 * with ValueUtil or a voice clip with its length. A voice clip's bind also calls
 * FileUtil.downloadfile and animates the icon only while AudioPlayerUtil is playing that clip.
 * Taps go to OnAdapterListener, and a foot view appears under the last row only.
 */
package com.elmetec.student.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elmetec.student.R;
import com.elmetec.student.bean.MessageList;
import com.elmetec.student.util.AudioPlayerUtil;
import com.elmetec.student.util.DateUtil;
import com.elmetec.student.util.DensityUtils;
import com.elmetec.student.util.FileUtil;
import com.elmetec.student.util.ValueUtil;
import com.elmetec.student.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class AppDetAssAdapter2 extends BaseAdapter {
    private List<MessageList.DataBean.ListBean> assesses = new ArrayList<>();

    /**
     * These are the values getItemViewType returns; they must stay within 0 to getViewTypeCount()
     * - 1, which 0 and 1 satisfy.
     */
    private final int TYPE_TEACHER = 0;
    private final int TYPE_STUDENT = 1;

    private Context context;
    private LayoutInflater inflater;
    private String stuavatar;
    private String teaavatar;
    private AudioPlayerUtil audioPlayerUtil;
    private DateUtil dateUtil;
    private OnAdapterListener onAdapterListener;

    public AppDetAssAdapter2(Context context, List<MessageList.DataBean.ListBean> assesses, String stuavatar, String teaavatar, AudioPlayerUtil audioPlayerUtil) {
        this.context = context;
        this.dateUtil = new DateUtil();
        this.inflater = LayoutInflater.from(context);
        this.assesses = assesses;
        this.stuavatar = stuavatar;
        this.teaavatar = teaavatar;
        this.audioPlayerUtil = audioPlayerUtil;
    }

    public void setAssesses(List<MessageList.DataBean.ListBean> assesses) {
        this.assesses = assesses;
    }

    public void setOnAdapterListener(OnAdapterListener onAdapterListener) {
        this.onAdapterListener = onAdapterListener;
    }

    @Override
    public int getCount() {
        return assesses.size();
    }

    @Override
    public Object getItem(int i) {
        return assesses.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * A shared item slot that getItemViewType writes and getView reads throughout. Any later
     * getItemViewType call for another position replaces it, which is why student-row click
     * handlers copy it first.
     */
    private MessageList.DataBean.ListBean appraisal;

    @Override
    public int getItemViewType(int position) {
        appraisal = assesses.get(position);
        // Only type 0 is a teacher item. Any other value, such as 2, falls to TYPE_STUDENT, so the
        // returned type never exceeds the two declared layouts.
        return appraisal.getType() == 0 ? TYPE_TEACHER : TYPE_STUDENT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        ViewHolder2 holder2 = null;
        final int index = position;
        // This call also loads appraisal for this position, so it must come before every read of
        // that field below.
        int type = getItemViewType(position);

        // A fresh row gets the layout and holder class of its type: the tag holds a ViewHolder for
        // teacher rows and a ViewHolder2 for student rows.
        if (convertView == null) {
            switch (type) {
                case TYPE_TEACHER:
                    convertView = inflater.inflate(R.layout.message_item, null);
                    holder = new ViewHolder();

                    holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
                    holder.rlContent = (RelativeLayout) convertView.findViewById(R.id.rlContent);
                    holder.ivAudio = (ImageView) convertView.findViewById(R.id.ivAudio);
                    holder.tvText = (TextView) convertView.findViewById(R.id.tvText);
                    holder.ivAvatar = (CircleImageView) convertView.findViewById(R.id.ivAvatar);
                    holder.foot = convertView.findViewById(R.id.foot);
                    convertView.setTag(holder);
                    break;

                case TYPE_STUDENT:
                    convertView = inflater.inflate(R.layout.message_tea_item, null);
                    holder2 = new ViewHolder2();

                    holder2.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
                    holder2.rlContent = (RelativeLayout) convertView.findViewById(R.id.rlContent);
                    holder2.ivAudio = (ImageView) convertView.findViewById(R.id.ivAudio);
                    holder2.tvText = (TextView) convertView.findViewById(R.id.tvText);
                    holder2.ivAvatar = (CircleImageView) convertView.findViewById(R.id.ivAvatar);
                    holder2.foot = convertView.findViewById(R.id.foot);
                    convertView.setTag(holder2);
                    break;
            }
        } else {
            // A recycled row was inflated for the same view type, so its tag is cast to the
            // matching holder class. The other holder stays null and the branch below never
            // touches it.
            switch (type) {
                case TYPE_TEACHER:
                    holder = (ViewHolder) convertView.getTag();
                    break;
                case TYPE_STUDENT:
                    holder2 = (ViewHolder2) convertView.getTag();
                    break;
            }
        }

        switch (type) {
            case TYPE_TEACHER:
                if (teaavatar != null) {
                    RequestOptions options = new RequestOptions();
                    options.dontAnimate()
                            .placeholder(R.mipmap.info_avatar)
                            .error(R.mipmap.info_avatar);
                    Glide.with(context).load(teaavatar).apply(options).into(holder.ivAvatar);
                }
                holder.tvTime.setText(appraisal.getCreateDate());
                // Content is passed through ValueUtil.decode before the empty check, so the check
                // applies to the decoded string.
                String content = new ValueUtil().decode(appraisal.getContent());

                // Text rows hide the icon and wrap the bubble, undoing a fixed audio width that a
                // recycled row may carry.
                if (appraisal.getAudio() == null || appraisal.getAudio().length() == 0) {
                    if (content != null && content.length() != 0) {
                        holder.ivAudio.setVisibility(View.GONE);

                        ViewGroup.LayoutParams params = holder.rlContent.getLayoutParams();
                        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        holder.rlContent.setLayoutParams(params);
                        holder.tvText.setText(content);
                    } else {
                        // An empty message keeps nothing of the message a recycled row showed.
                        holder.ivAudio.setVisibility(View.GONE);
                        holder.tvText.setText("");
                    }
                } else {
                    // Teacher rows use the green-styled icon, which animates only while the
                    // player's filePath matches this clip and playback is running; otherwise the
                    // still frame replaces any running animation.
                    if (audioPlayerUtil.filePath != null && audioPlayerUtil.filePath.equals(appraisal.getAudio()) && audioPlayerUtil.isPlaying()) {
                        holder.ivAudio.setImageResource(R.drawable.animation_g_speak);
                        AnimationDrawable animationDrawable = (AnimationDrawable) holder.ivAudio.getDrawable();
                        animationDrawable.start();
                    } else {
                        holder.ivAudio.setImageResource(R.drawable.speak_g_3);
                    }
                    holder.ivAudio.setVisibility(View.VISIBLE);

                    ViewGroup.LayoutParams params = holder.rlContent.getLayoutParams();
                    // Audio bubbles get a fixed width of 120dp, converted to pixels.
                    params.width = DensityUtils.dp2px(context, 120);
                    holder.rlContent.setLayoutParams(params);
                    int duration = appraisal.getAudioTime();
                    // A clip of 0 seconds is shown as 1", while 5 stays 5".
                    if (duration == 0) {
                        ++duration;
                    }
                    holder.tvText.setText(duration + "\"");

                    // This runs on every bind of an audio row, so scrolling the row back into view
                    // calls it again for the same path.
                    FileUtil.downloadfile(context, appraisal.getAudio());
                }

                // The holder is copied into a final local because the anonymous listeners cannot
                // capture the non-final variable.
                final ViewHolder finalHolder = holder;
                // TYPE_TEACHER taps are always forwarded, with or without audio. The listener must be set
                // first because it has no null check.
                holder.tvTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onAdapterListener.onClick(index, finalHolder.ivAudio);
                    }
                });

                holder.rlContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onAdapterListener.onClick(index, finalHolder.ivAudio);
                    }
                });

                // The foot is visible only at the last position, for example position 4 of 5
                // items, and hidden everywhere else so that a recycled former last row loses it.
                if (position == assesses.size() - 1) {
                    holder.foot.setVisibility(View.VISIBLE);
                } else {
                    holder.foot.setVisibility(View.GONE);
                }

                break;

            case TYPE_STUDENT:
                // Student rows load the student avatar; a null URL skips the load.
                if (stuavatar != null) {
                    RequestOptions options = new RequestOptions();
                    options.dontAnimate()
                            .placeholder(R.mipmap.info_avatar)
                            .error(R.mipmap.info_avatar);
                    Glide.with(context).load(stuavatar).apply(options).into(holder2.ivAvatar);
                }
                holder2.tvTime.setText(appraisal.getCreateDate());
                // Student content is decoded the same way before its empty check.
                String content2 = new ValueUtil().decode(appraisal.getContent());

                if (appraisal.getAudio() == null || appraisal.getAudio().length() == 0) {
                    if (content2 != null && content2.length() != 0) {
                        holder2.ivAudio.setVisibility(View.GONE);

                        ViewGroup.LayoutParams params = holder2.rlContent.getLayoutParams();
                        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        holder2.rlContent.setLayoutParams(params);
                        holder2.tvText.setText(content2);
                    }
                } else {
                    // Student rows use the white-styled icon with the same playing test as teacher
                    // rows.
                    if (audioPlayerUtil.filePath != null && audioPlayerUtil.filePath.equals(appraisal.getAudio()) && audioPlayerUtil.isPlaying()) {
                        holder2.ivAudio.setImageResource(R.drawable.animation_w_speak);
                        AnimationDrawable animationDrawable = (AnimationDrawable) holder2.ivAudio.getDrawable();
                        animationDrawable.start();
                    } else {
                        holder2.ivAudio.setImageResource(R.drawable.speak_w_3);
                    }
                    holder2.ivAudio.setVisibility(View.VISIBLE);

                    // The same 120dp fixed width applies to student audio bubbles.
                    ViewGroup.LayoutParams params = holder2.rlContent.getLayoutParams();
                    params.width = DensityUtils.dp2px(context, 120);
                    holder2.rlContent.setLayoutParams(params);
                    int duration = appraisal.getAudioTime();
                    if (duration == 0) {
                        ++duration;
                    }
                    holder2.tvText.setText(duration + "\"");

                    FileUtil.downloadfile(context, appraisal.getAudio());
                }

                // the shared field changes with every row rendered, so keep this row's item for the click handlers
                final MessageList.DataBean.ListBean rowAppraisal = appraisal;
                final ViewHolder2 finalHolder2 = holder2;
                // Student taps reach the listener for items without audio, or when
                // FileUtil.isExist reports the clip present. Otherwise the tap is dropped.
                holder2.tvTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (rowAppraisal.getAudio() == null
                                || rowAppraisal.getAudio().length() == 0 || FileUtil.isExist(context, rowAppraisal.getAudio())) {
                            onAdapterListener.onClick(index, finalHolder2.ivAudio);
                        }
                    }
                });

                holder2.rlContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (rowAppraisal.getAudio() == null
                                || rowAppraisal.getAudio().length() == 0 || FileUtil.isExist(context, rowAppraisal.getAudio())) {
                            onAdapterListener.onClick(index, finalHolder2.ivAudio);
                        }
                    }
                });

                // The foot rule here matches teacher rows: shown only for the last position.
                if (position == assesses.size() - 1) {
                    holder2.foot.setVisibility(View.VISIBLE);
                } else {
                    holder2.foot.setVisibility(View.GONE);
                }

                break;
        }
        return convertView;
    }

    /**
     * The teacher-row holder has the same fields as ViewHolder2. The cast in getView relies on the
     * tag's class matching the row type.
     */
    private class ViewHolder {
        private CircleImageView ivAvatar;
        private ImageView ivAudio;
        private RelativeLayout rlContent;
        private TextView tvTime;
        private TextView tvText;
        private View foot;
    }

    private class ViewHolder2 {
        private CircleImageView ivAvatar;
        private ImageView ivAudio;
        private RelativeLayout rlContent;
        private TextView tvTime;
        private TextView tvText;
        private View foot;
    }

    /**
     * Receives the tapped row's index and its voice icon.
     */
    public interface OnAdapterListener {
        void onClick(int index, ImageView ivAudio);
    }

}
