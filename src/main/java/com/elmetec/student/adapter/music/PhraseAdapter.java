/*
 * Shows one row per phrase of a score, labeled with its 1-based number and its bar range, taken
 * from MusicDetail's phrase data. The list is held by reference, so setPhrases swaps it and the
 * caller then calls notifyDataSetChanged to repaint.
 */
package com.elmetec.student.adapter.music;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmetec.student.R;
import com.elmetec.student.bean.MusicDetail;

import java.util.List;

/**
 * 曲目乐句列表
 */
public class PhraseAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Held by reference, not copied, so later changes to the caller's list show on the next
     * redraw.
     */
    private List<MusicDetail.DataBean.PhrasesBean> phrases;

    public PhraseAdapter(Context context, List<MusicDetail.DataBean.PhrasesBean> phrases) {
        inflater = LayoutInflater.from(context);
        this.phrases = phrases;
    }

    /**
     * Replaces the reference only; the list view shows the new rows after notifyDataSetChanged.
     */
    public void setPhrases(List<MusicDetail.DataBean.PhrasesBean> phrases) {
        this.phrases = phrases;
    }

    @Override
    public int getCount() {
        return phrases.size();
    }

    @Override
    public Object getItem(int position) {
        return phrases.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches both TextViews in the row's tag so recycled rows skip findViewById.
     */
    private class ViewHolder {
        private TextView tvPhrase;
        private TextView tvSection;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.music_phrase_item, null);
            holder.tvPhrase = (TextView) convertView.findViewById(R.id.tvPhrase);
            holder.tvSection = (TextView) convertView.findViewById(R.id.tvSection);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MusicDetail.DataBean.PhrasesBean phrase = phrases.get(position);
        // The number comes from the position, not from the data: position 0 reads 第1乐句 and
        // position 2 reads 第3乐句.
        holder.tvPhrase.setText("第" + (position + 1) + "乐句");
        // The bar range comes from start and end; for example, start 5 and end 8 give (5-8节).
        holder.tvSection.setText("(" + phrase.getStart() + "-" + phrase.getEnd() + "节)");

        return convertView;
    }

}
