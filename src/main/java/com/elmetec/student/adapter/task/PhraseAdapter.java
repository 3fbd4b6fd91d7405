/*
 * Shows one row per task phrase, labeled with a 1-based phrase number and the bar range from
 * Phrase's start and end. The backing list is held by reference and swapped by setPhrases, and
 * rows are reused through a ViewHolder stored in each row's tag.
 */
package com.elmetec.student.adapter.task;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmetec.student.R;
import com.elmetec.student.bean.Phrase;

import java.util.ArrayList;

/**
 * 任务乐句列表
 */
public class PhraseAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * The constructor always overwrites this empty list with its argument.
     */
    private ArrayList<Phrase> phrases = new ArrayList<>();

    public PhraseAdapter(Context context, ArrayList<Phrase> phrases) {
        inflater = LayoutInflater.from(context);
        this.phrases = phrases;
    }

    /**
     * Only swaps the reference; the rows follow after notifyDataSetChanged.
     */
    public void setPhrases(ArrayList<Phrase> phrases) {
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

    private class ViewHolder {
        private TextView tvPhrase;
        private TextView tvSection;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.task_phrase_item, null);

            holder.tvPhrase = (TextView)convertView.findViewById(R.id.tvPhrase);
            holder.tvSection = (TextView)convertView.findViewById(R.id.tvSection);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }

        Phrase phrase = phrases.get(position);

        // Numbering follows list order, not the phrase data: position 1 gives 第2乐句.
        holder.tvPhrase.setText("第" + (position + 1) + "乐句");
        // For start 9 and end 12, the label is (9-12节).
        holder.tvSection.setText("(" + phrase.getStart() + "-" + phrase.getEnd() + "节)");

        return convertView;
    }

}
