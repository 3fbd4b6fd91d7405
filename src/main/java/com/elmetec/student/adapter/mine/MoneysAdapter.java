/*
 * Backs a list of selectable price options, where each row shows a price, an optional crossed-out
 * second price, a cash amount and a check mark. setMoneys supplies the rows. Tapping a row reports
 * its item to the registered MoneysAdapterListener and then calls changeCheck, which leaves just
 * that row checked and redraws. The check flag lives on the shared MoneyList objects, so it
 * survives redraws and row recycling.
 */
package com.elmetec.student.adapter.mine;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetec.student.R;
import com.elmetec.student.bean.MoneyList;

import java.util.ArrayList;
import java.util.List;

public class MoneysAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;

    /**
     * Starts empty, so getCount returns 0 before any setMoneys call.
     */
    private List<MoneyList> moneys = new ArrayList<>();

    private MoneysAdapterListener listener;

    public MoneysAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setListener(MoneysAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * A null or empty list is ignored and the previous rows stay, but the view is still refreshed.
     * A non-empty list is kept by reference, so later changes to it show on the next redraw.
     */
    public void setMoneys(List<MoneyList> moneys) {
        if (moneys != null && moneys.size() > 0) {
            this.moneys = moneys;
        }
        notifyDataSetChanged();
    }

    /**
     * Clears every check flag and then sets only the one at position, so a single row ends up
     * checked. Position must lie in 0..getCount()-1 or get throws.
     */
    public void changeCheck(int position) {
        for (MoneyList moneyList : moneys) {
            moneyList.setCheck(false);
        }
        moneys.get(position).setCheck(true);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return moneys.size();
    }

    @Override
    public MoneyList getItem(int position) {
        return moneys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        // Only a new row inflates the layout and caches its four child views; a recycled row
        // reuses the ViewHolder stored in its tag.
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = this.inflater.inflate(R.layout.item_money, null);
            mHolder.tvFirstPrice = convertView.findViewById(R.id.tvFirstPrice);
            mHolder.tvSecondCash = convertView.findViewById(R.id.tvSecondCash);
            mHolder.tvCash = convertView.findViewById(R.id.tvCash);
            mHolder.ivCheck = convertView.findViewById(R.id.ivCheck);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        MoneyList moneyList = getItem(position);
        if (moneyList != null) {
            // With no activity price, the ghost cash is the only price shown. Otherwise the
            // activity price leads and the ghost cash is shown in the second view, struck through.
            if (TextUtils.isEmpty(moneyList.getActivityPrice())) {
                mHolder.tvSecondCash.setVisibility(View.GONE);
                mHolder.tvFirstPrice.setText(moneyList.getGhostCash());
            } else {
                mHolder.tvSecondCash.setVisibility(View.VISIBLE);
                mHolder.tvFirstPrice.setText(moneyList.getActivityPrice());
                mHolder.tvSecondCash.setText(moneyList.getGhostCash());
                // The strike-through is added to the paint's existing flags.
                mHolder.tvSecondCash.getPaint().setFlags(mHolder.tvSecondCash.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
            // For example, if getCash yields 30, the text reads ¥30.
            mHolder.tvCash.setText("¥" + moneyList.getCash());
            // The check state also picks the row background: a tinted color when checked and white
            // otherwise.
            if (moneyList.isCheck()) {
                mHolder.ivCheck.setBackgroundDrawable(this.context.getResources().getDrawable(R.mipmap.check));
                convertView.setBackgroundColor(Color.parseColor("#F3F9EA"));
            } else {
                mHolder.ivCheck.setBackgroundDrawable(this.context.getResources().getDrawable(R.mipmap.circe));
                convertView.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }
        }
        // The listener is set on every bind, so the captured position always matches the row's
        // current item. With no listener registered, a tap does nothing and does not move the
        // check.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener receives the item before changeCheck moves the check mark to it.
                if (listener != null) {
                    listener.onItemClick(getItem(position));
                    changeCheck(position);
                }
            }
        });
        return convertView;
    }

    public interface MoneysAdapterListener {
        void onItemClick(MoneyList moneyList);
    }

    private final class ViewHolder {
        private TextView tvFirstPrice, tvSecondCash, tvCash;
        private ImageView ivCheck;
    }
}
