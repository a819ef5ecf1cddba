/*
 * Binds MemberCardAccount records to RecyclerView rows showing a description, a formatted charge
 * time and a signed, colored amount, with a divider under every row but the last. The constructor
 * replaces a null list with an empty one, and clearEx empties the list. onCreateViewHolder
 * inflates resId into an ItemHolder, onBindViewHolder fills it, and row clicks go to the listener
 * stored by setOnItemClickListener. The constructor, clearEx, the create and bind callbacks and
 * onItemClick catch exceptions and only log them.
 */
package com.lordedex.hwas.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordedex.hwas.R;
import com.lordedex.hwas.entity.MemberCardAccount;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.RecyclerExtras;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 会员卡账户记录
 */
public class MemberCardAccountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerExtras.OnItemClickListener {
    private static final String TAG = "MemberCardAccountAdapter";
    private List<MemberCardAccount> items;
    private Context context;
    private int resId;

    public class ItemHolder extends RecyclerView.ViewHolder {
        public LinearLayout divItem;
        public TextView tvTitle;
        public TextView tvTime;
        public TextView tvValue;
        public View divDivider;

        public ItemHolder(View itemView) {
            super(itemView);
            divItem = (LinearLayout) itemView.findViewById(R.id.divItem);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);
            tvValue = (TextView) itemView.findViewById(R.id.tvValue);
            divDivider = (View) itemView.findViewById(R.id.divDivider);
        }
    }

    public MemberCardAccountAdapter(Context context, int resId, List<MemberCardAccount> items) {
        try {
            this.context = context;
            this.resId = resId;
            this.items = items;
            // With the empty substitute, items is not null afterwards, so get and clear in the
            // other methods can rely on it; a list that is passed in is shared with the caller.
            if(items == null){
                this.items = new ArrayList<>();
            }
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    public void clearEx() {
        try {
            items.clear();
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        ItemHolder holder = null;
        try {
            View v = LayoutInflater.from(context).inflate(resId, viewGroup, false);
            holder = new ItemHolder(v);
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        try {
            ItemHolder holder = (ItemHolder) viewHolder;
            final MemberCardAccount mca = items.get(i);
            holder.tvTitle.setText(mca.getDescription());
            String dt = Utils.formatDateTime(mca.getChargeDate());
            holder.tvTime.setText(dt);
            // A null charge value throws at toString, and the catch then skips the divider and
            // click listener setup for this row.
            BigDecimal value = mca.getChargeValue();
            String cv = "";
            // Top-ups get a plus sign and one color; every other operateId gets a minus sign and
            // another color. For example, operateId 1 with 50.00 shows "+50.00", and operateId 2
            // with 20 shows "-20". The color is set in both branches because recycled holders keep
            // the last color set.
            if (mca.getOperateId() == 1) {//1为充值
                cv = "+" + value.toString();
                holder.tvValue.setTextColor(Color.parseColor("#fe612c"));
            } else {
                cv = "-" + value.toString();
                holder.tvValue.setTextColor(Color.parseColor("#202020"));
            }
            holder.tvValue.setText(cv);
            // With 3 items only i = 2 hides the divider; the visible case is set explicitly so a
            // recycled holder from a former last row shows it again.
            if (i + 1 == items.size()) {
                holder.divDivider.setVisibility(View.GONE);
            } else {
                holder.divDivider.setVisibility(View.VISIBLE);
            }

            // i is fixed at bind time, so the listener gets the position the row had when it was
            // last bound.
            holder.divItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, i);
                    }
                }
            });
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        return (items != null) ? items.size() : 0;
    }

    private RecyclerExtras.OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(RecyclerExtras.OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Lets the adapter act as its own listener: it alerts the 1-based position and the record's
     * description.
     */
    @Override
    public void onItemClick(View view, int position) {
        try {
            String msg = String.format("您点击了第%d项，条项名称是%s", position + 1, items.get(position).getDescription());
            DialogUtils.alert(context, msg);
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * There is a single view type, so onCreateViewHolder ignores its type argument.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }
}
