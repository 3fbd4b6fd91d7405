/*
 * Lists Appraisal entries as rows that hold either a voice clip (fileType 0) or a text note (any
 * other fileType). Rows come from task_app_item and are recycled through a ViewHolder. Each bind
 * first hides every optional child, then shows only what the entry's type needs. The
 * AudioPlayerUtil passed in by the owner decides whether a row's speaker icon animates. Every tap
 * goes back through OnAdapterListener, which must be registered with setOnAdapterListener before
 * the first tap, and the listener receives row positions, not Appraisal objects.
 */
package com.elmetec.student.adapter.task;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmetec.student.R;
import com.elmetec.student.bean.Appraisal;
import com.elmetec.student.util.AudioPlayerUtil;
import com.elmetec.student.util.DateUtil;
import com.elmetec.student.util.DensityUtils;
import com.elmetec.student.util.FileUtil;

import java.util.ArrayList;

public class TaskAppAdapter extends BaseAdapter {
    /**
     * Used by the click handlers with no null check.
     */
    private OnAdapterListener onAdapterListener;
    private Context context;
    private LayoutInflater inflater;
    private DateUtil dateUtil;
    private ArrayList<Appraisal> appraisals = new ArrayList<>();
    /**
     * Shared with the owner. getView compares its filePath with each row's audio path to choose
     * the speaker icon.
     */
    AudioPlayerUtil audioPlayerUtil;

    public TaskAppAdapter(Context context, ArrayList<Appraisal> appraisals, AudioPlayerUtil audioPlayerUtil) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // One DateUtil per adapter, reused for the time label of every row.
        dateUtil = new DateUtil();

        this.appraisals = appraisals;
        this.audioPlayerUtil = audioPlayerUtil;
    }

    /**
     * Replaces the list reference only, so the owner must notify the adapter afterwards.
     */
    public void setAppraisals(ArrayList<Appraisal> appraisals) {
        this.appraisals = appraisals;
    }

    public void setOnAdapterListener(OnAdapterListener onAdapterListener) {
        this.onAdapterListener = onAdapterListener;
    }

    @Override
    public int getCount() {
        return appraisals.size();
    }

    @Override
    public Object getItem(int position) {
        return appraisals.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private final class ViewHolder {
        private TextView tvTime;
        private RelativeLayout rlContent;
        private LinearLayout llContent;
        private ImageView ivAudio;
        private TextView tvAudioTime;
        private ImageView ivDetailA;
        private TextView tvContent;
        private ImageView ivDetailT;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.task_app_item, null);

            holder.tvTime = (TextView)convertView.findViewById(R.id.tvTime);
            holder.rlContent = (RelativeLayout)convertView.findViewById(R.id.rlContent);
            holder.llContent = (LinearLayout)convertView.findViewById(R.id.llContent);
            holder.ivAudio = (ImageView)convertView.findViewById(R.id.ivAudio);
            holder.tvAudioTime = (TextView)convertView.findViewById(R.id.tvAudioTime);
            holder.ivDetailA = (ImageView)convertView.findViewById(R.id.ivDetailA);
            holder.tvContent = (TextView)convertView.findViewById(R.id.tvContent);
            holder.ivDetailT = (ImageView)convertView.findViewById(R.id.ivDetailT);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }

        final Appraisal appraisal = appraisals.get(position);

        String time = dateUtil.millisecondToTime(appraisal.getTimeFrame());
        holder.tvTime.setText(time);

        // All optional children are hidden first because a recycled row may still show the icons
        // of the other content type.
        holder.ivAudio.setVisibility(View.GONE);
        holder.tvAudioTime.setVisibility(View.GONE);
        holder.ivDetailA.setVisibility(View.GONE);
        holder.tvContent.setVisibility(View.GONE);
        holder.ivDetailT.setVisibility(View.GONE);

        if (appraisal.getFileType() == 0) {
            // 音频
            holder.rlContent.setVisibility(View.VISIBLE);
            holder.llContent.setVisibility(View.GONE);

            // Only the row whose audio path equals the player's filePath while isPlaying() is true
            // gets the animated icon. The null check sends an idle player with no file straight to
            // the still icon.
            if (audioPlayerUtil.filePath != null && audioPlayerUtil.filePath.equals(appraisal.getAudioPath()) && audioPlayerUtil.isPlaying()) {
                holder.ivAudio.setImageResource(R.drawable.animation_g_speak);
                AnimationDrawable animationDrawable = (AnimationDrawable) holder.ivAudio.getDrawable();
                animationDrawable.start();
            }
            else {
                holder.ivAudio.setImageResource(R.drawable.speak_g_3);
            }

            holder.ivAudio.setVisibility(View.VISIBLE);
            holder.tvAudioTime.setVisibility(View.VISIBLE);

            ViewGroup.LayoutParams params = holder.rlContent.getLayoutParams();
            // Audio bubbles get a fixed width of 120dp, converted to pixels for the screen
            // density.
            params.width = DensityUtils.dp2px(context, 120);
            holder.rlContent.setLayoutParams(params);

            int duration = appraisal.getAudioTime();
            // A stored duration of 0 is shown as 1, so the label reads 1" rather than 0".
            if (duration == 0) duration = 1;
            holder.tvAudioTime.setText(duration + "\"");

            // A non-empty phrase URL shows the detail icon. A null URL throws on length().
            if (appraisal.getPhraseUrl().length() > 0) {
                holder.ivDetailA.setVisibility(View.VISIBLE);
            }

            // 音频为主是下载文件到本地
            FileUtil.downloadfile(context, appraisal.getAudioPath());
        }
        else {
            // 文字
            holder.rlContent.setVisibility(View.GONE);
            holder.llContent.setVisibility(View.VISIBLE);

            holder.tvContent.setVisibility(View.VISIBLE);

            // rlContent is hidden in this branch, but its width and height are reset to
            // wrap_content. Otherwise the 120dp width from an earlier audio bind would stay on the
            // reused row.
            ViewGroup.LayoutParams params = holder.rlContent.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.rlContent.setLayoutParams(params);

            String content = appraisal.getContent();

            // Short text is padded with spaces up to six characters. For example, a two-character
            // note gets four spaces (i runs from 2 to 5).
            if (content.length() < 5) {
                for (int i = content.length(); i < 6; i++) content += " ";
            }

            holder.tvContent.setText(content);

            if (appraisal.getPhraseUrl().length() > 0) {
                holder.ivDetailT.setVisibility(View.VISIBLE);
            }
        }

        // Listeners are attached again on every bind so they capture this row's position and
        // Appraisal, not those of the row the view was first built for.
        holder.tvTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text rows always forward the tap. Audio rows forward it only when
                // FileUtil.isExist finds the file, and they pass ivAudio along with the position.
                if (appraisal.getFileType() != 0 || FileUtil.isExist(context, appraisal.getAudioPath())) {
                    onAdapterListener.onClick(position, holder.ivAudio);
                }
            }
        });

        holder.rlContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appraisal.getFileType() != 0 || FileUtil.isExist(context, appraisal.getAudioPath())) {
                    onAdapterListener.onClick(position, holder.ivAudio);
                }
            }
        });

        // Both detail icons make the same onPhrase call. Only the icon that matches the row's type
        // can be visible.
        holder.ivDetailA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdapterListener.onPhrase(position);
            }
        });

        holder.ivDetailT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdapterListener.onPhrase(position);
            }
        });

        return convertView;
    }

    /**
     * Implemented by the owner. onClick receives taps on the time label or the content bubble, and
     * onPhrase receives taps on either detail icon.
     */
    public interface OnAdapterListener {
        void onClick(int position, ImageView ivAudio);
        void onPhrase(int position);
    }
}
