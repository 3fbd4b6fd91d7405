/*
 * Binds a list of message items to chat-style rows, with one of two layouts chosen by item type,
 * and shows either text or a voice clip with its length. getView reuses rows through a ViewHolder
 * kept in each view's tag and loads the one avatar URL into every row with Glide. The voice icon
 * runs as an animation only when the shared AudioPlayerUtil reports that this item's audio is the
 * file now playing. Taps on the time label or bubble of an audio item, and long presses on any
 * bubble, are passed with the row index to the OnAdapterListener.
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
import com.elmetec.student.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class AppDetAssAdapter extends BaseAdapter {
    /**
     * The constructor and setAssesses store the caller's list reference as it is, and setAssesses
     * does not refresh, so the caller must call notifyDataSetChanged after changing it.
     */
    private List<MessageList.DataBean.ListBean> assesses = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    private AudioPlayerUtil audioPlayerUtil;
    /**
     * One avatar URL is used for every row; when it is null the Glide load is skipped.
     */
    private String avatar;
    private DateUtil dateUtil;
    private OnAdapterListener onAdapterListener;

    public AppDetAssAdapter(Context context, List<MessageList.DataBean.ListBean> assesses, String avatar, AudioPlayerUtil audioPlayerUtil) {
        this.context = context;
        this.dateUtil = new DateUtil();
        this.inflater = LayoutInflater.from(context);
        this.assesses = assesses;
        this.avatar = avatar;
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
        // The position doubles as the id, so ids are not stable across list changes.
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // There are two layouts, so getType must return only 0 or 1; the list uses that value to
        // hand getView a recycled row with the same layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return assesses.get(position).getType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final MessageList.DataBean.ListBean appraisal = assesses.get(position);
        final int index = position;

        if (convertView == null) {
            holder = new ViewHolder();
            // The layout is chosen from the item type when a view is freshly inflated. A recycled
            // view comes from the same type, as getItemViewType tells the list.
            switch (appraisal.getType()) {
                case 0:
                    convertView = inflater.inflate(R.layout.message_item, null);
                    break;
                case 1:
                    convertView = inflater.inflate(R.layout.message_tea_item, null);
                    break;
            }

            holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            holder.rlContent = (RelativeLayout) convertView.findViewById(R.id.rlContent);
            holder.ivAudio = (ImageView) convertView.findViewById(R.id.ivAudio);
            holder.tvText = (TextView) convertView.findViewById(R.id.tvText);
            holder.ivAvatar = (CircleImageView) convertView.findViewById(R.id.ivAvatar);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (avatar != null) {
            RequestOptions options = new RequestOptions();
            options.dontAnimate()
                    .placeholder(R.mipmap.info_avatar)
                    .error(R.mipmap.info_avatar);
            Glide.with(context).load(avatar).apply(options).into(holder.ivAvatar);
        }

        holder.tvTime.setText(appraisal.getCreateDate());

        // An item without audio shows text: the icon is hidden and the bubble wraps its text. The
        // width is set back here because a recycled row may still carry the fixed audio width.
        if (appraisal.getAudio() == null || appraisal.getAudio().length() == 0) {
            if (appraisal.getContent() != null && appraisal.getContent().length() != 0) {
                holder.ivAudio.setVisibility(View.GONE);

                ViewGroup.LayoutParams params = holder.rlContent.getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.rlContent.setLayoutParams(params);
                holder.tvText.setText(appraisal.getContent());
            } else {
                // An empty message keeps nothing of the message a recycled row showed.
                holder.ivAudio.setVisibility(View.GONE);
                holder.tvText.setText("");
            }
        } else {
            // The icon animates only when the player's filePath equals this item's audio string
            // and playback is running. Otherwise the still frame replaces any animation left on a
            // recycled row.
            if (audioPlayerUtil.filePath != null && audioPlayerUtil.filePath.equals(appraisal.getAudio()) && audioPlayerUtil.isPlaying()) {
                holder.ivAudio.setImageResource(R.drawable.animation_w_speak);
                AnimationDrawable animationDrawable = (AnimationDrawable) holder.ivAudio.getDrawable();
                animationDrawable.start();
            } else {
                holder.ivAudio.setImageResource(R.drawable.speak_w_3);
            }
            holder.ivAudio.setVisibility(View.VISIBLE);

            ViewGroup.LayoutParams params = holder.rlContent.getLayoutParams();
            // Audio bubbles get a fixed width of 120dp, converted to pixels for the screen
            // density.
            params.width = DensityUtils.dp2px(context, 120);
            holder.rlContent.setLayoutParams(params);
            int duration = appraisal.getAudioTime();
            // A clip reported as 0 seconds is shown as 1, so audioTime 0 gives 1" and audioTime 7
            // gives 7".
            if (duration == 0) {
                ++duration;
            }
            holder.tvText.setText(duration + "\"");
        }

        // Taps on the time label and on the bubble behave alike and reach the listener only for
        // items with audio. The listener receives the icon so it can drive its animation.
        // setOnAdapterListener must have been called before any tap, because the call is
        // unguarded.
        holder.tvTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (appraisal.getAudio() != null && appraisal.getAudio().length() != 0) {
                    onAdapterListener.onClick(index, holder.ivAudio);
                }
            }
        });

        holder.rlContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (appraisal.getAudio() != null && appraisal.getAudio().length() != 0) {
                    onAdapterListener.onClick(index, holder.ivAudio);
                }
            }
        });

        // A long press on any bubble, text or audio, is reported with the bubble view. Returning
        // true consumes the press, so no click follows it.
        holder.rlContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onAdapterListener.onBubble(index, holder.rlContent);
                return true;
            }
        });

        return convertView;
    }

    /**
     * Caches the child views on the row's tag so that a recycled row skips findViewById.
     */
    private class ViewHolder {
        private CircleImageView ivAvatar;
        private ImageView ivAudio;
        private RelativeLayout rlContent;
        private TextView tvTime;
        private TextView tvText;
    }

    /**
     * onClick gets the row index and its voice icon; onBubble gets the index and the bubble view
     * that was long-pressed.
     */
    public interface OnAdapterListener {
        void onClick(int index, ImageView ivAudio);

        void onBubble(int index, View alertDialog);

    }

}
