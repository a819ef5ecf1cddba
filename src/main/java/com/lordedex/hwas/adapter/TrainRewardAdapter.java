/*
 * Shows reward cards in a RecyclerView: title, description, type name, formatted time and value as
 * text. Type 1 or 4 gets the blue background and badge, and every other type gets the red ones.
 * Taps anywhere on the row go to the listener registered with setOnItemClickListener, along with
 * the bound position.
 */
package com.lordedex.hwas.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordedex.hwas.R;
import com.lordedex.hwas.entity.TrainRewardCard;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.RecyclerExtras;

import java.util.ArrayList;
import java.util.List;

/**
 * A single view type, so every card comes from the one layout resource, resId.
 */
public class TrainRewardAdapter extends  RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements RecyclerExtras.OnItemClickListener {

    private static final String TAG = "TrainRewardAdapter";
    private Context context;

    private int resId;
    /**
     * Held by reference; the constructor never leaves it null unless an exception interrupts it.
     */
    private List<TrainRewardCard> items;

    /**
     * A null list is swapped for an empty ArrayList, so clearEx and getItemCount work on a real
     * list.
     */
    public TrainRewardAdapter(Context context, int rid, List<TrainRewardCard> items) {
        try {
            this.context = context;
            this.resId = rid;
            this.items = items;

            if (this.items == null) {
                this.items = new ArrayList<TrainRewardCard>();
            }
        }
        catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    /**
     * Empties the shared list in place without notifying the RecyclerView.
     */
    public void clearEx() {
        try {
            items.clear();
        }
        catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            // attachToRoot is false because the RecyclerView adds the row itself.
            View view = LayoutInflater.from(context).inflate(resId, parent,false);
            return new ItemHolder(view);
        }
        catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
        // Null comes back only after inflation or a view lookup threw and was logged.
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        try {
            ItemHolder itemHolder = (ItemHolder) holder;
            TrainRewardCard item = items.get(position);

            itemHolder.tvTitle.setText(item.getTitle());
            itemHolder.tvDesc.setText(item.getDescription());
            itemHolder.tvType.setText(item.getTypeName());
            itemHolder.tvTime.setText(Utils.formatDateTime(item.getRewardTime()));
            // Appending "" turns the value into a String. TextView.setText with a bare int would
            // instead look it up as a string resource id.
            itemHolder.tvValue.setText(item.getFeeValue() + "");

            // Types 1 and 4 show the blue pair and hide the red. For example, type 2 or 3 shows
            // red. Both branches set all four views, so recycled rows are reset.
            if (item.getTypeId() == 1 || item.getTypeId() == 4) {
                itemHolder.ivBackRed.setVisibility(View.GONE);
                itemHolder.ivBadgeRed.setVisibility(View.GONE);
                itemHolder.ivBackBlue.setVisibility(View.VISIBLE);
                itemHolder.ivBadgeBlue.setVisibility(View.VISIBLE);
            }
            else {
                itemHolder.ivBackBlue.setVisibility(View.GONE);
                itemHolder.ivBadgeBlue.setVisibility(View.GONE);
                itemHolder.ivBackRed.setVisibility(View.VISIBLE);
                itemHolder.ivBadgeRed.setVisibility(View.VISIBLE);
            }

            // The listener gets the position fixed at bind time; taps are ignored when no listener
            // is set.
            itemHolder.divItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(view, position);
                    }
                }
            });
        }
        catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    @Override
    public long getItemId(int position) {
        // Item id equals position.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        // Guards against a null list, although the constructor already replaces null.
        return items != null ? items.size() : 0;
    }

    /**
     * Caches the card's child views by id; the layout must define all ten.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        public LinearLayout divItem;
        public ImageView ivBackBlue;
        public ImageView ivBackRed;
        public ImageView ivBadgeBlue;
        public ImageView ivBadgeRed;
        public TextView tvTitle;
        public TextView tvDesc;
        public TextView tvType;
        public TextView tvTime;
        public TextView tvValue;

        public ItemHolder(View itemView) {
            super(itemView);

            divItem = (LinearLayout) itemView.findViewById(R.id.divItem);
            ivBackBlue = (ImageView) itemView.findViewById(R.id.ivBackBlue);
            ivBackRed = (ImageView) itemView.findViewById(R.id.ivBackRed);
            ivBadgeBlue = (ImageView) itemView.findViewById(R.id.ivBadgeBlue);
            ivBadgeRed = (ImageView) itemView.findViewById(R.id.ivBadgeRed);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvDesc = (TextView) itemView.findViewById(R.id.tvDesc);
            tvType = (TextView) itemView.findViewById(R.id.tvType);
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);
            tvValue = (TextView) itemView.findViewById(R.id.tvValue);
        }
    }

    // 注册监听接口
    private RecyclerExtras.OnItemClickListener mOnItemClickListener;

    /**
     * Replaces any earlier listener; null turns taps off.
     */
    public void setOnItemClickListener(RecyclerExtras.OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    // 监听接口实现
    @Override
    public void onItemClick(View view, int position) {
        try {
            String msg = String.format("你点击了第%d项，名称是%s"
                    , (position + 1)
                    , items.get(position).getTitle());
            DialogUtils.alert(context, msg);
        }
        catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }
}
