/*
 * Shows MemberCardMoney entries in a RecyclerView, each row a charge amount and a bonus amount,
 * styled as checked or normal from the item's isChecked flag. The constructor keeps the caller's
 * list and resolves the four text colors once. onCreateViewHolder inflates resId into an
 * ItemHolder, and onBindViewHolder fills it. A click on a row's divItem goes, with its position,
 * to the listener stored by setOnItemClickListener. The adapter's own onItemClick shows the
 * clicked charge value in a dialog, but it runs only if the adapter is passed to its own
 * setOnItemClickListener.
 */
package com.lordedex.hwas.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordedex.hwas.R;
import com.lordedex.hwas.entity.MemberCardMoney;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.widget.RecyclerExtras;

import java.util.ArrayList;
import java.util.List;

///
///account operate adapter
///

public class AccountOperateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerExtras.OnItemClickListener {
    //
    //tag
    //
    private static final String TAG = "AccountOperateAdapter";
    //
    //on item click listener
    //
    private RecyclerExtras.OnItemClickListener mOnItemClickListener;
    //
    //list resource
    //
    private Context context;
    private int resId;
    /**
     * Kept by reference, not copied, so changes the caller makes to this list appear once the
     * adapter is notified; it is never null after the constructor's null check has run.
     */
    private List<MemberCardMoney> items;
    //
    //color int
    //
    private int titleColorChecked = Color.BLACK;
    /**
     * These colors default to black and stay black if resolving a color in the constructor throws.
     * The colors are fetched in order, so a failure on the third leaves only the two title colors
     * set.
     */
    private int titleColorNormal = Color.BLACK;
    private int descColorChecked = Color.BLACK;
    private int descColorNormal = Color.BLACK;
    //
    //constructor
    //
    public AccountOperateAdapter(Context context, int resId, List<MemberCardMoney> items) {
        try {
            //
            //save
            //
            this.context = context;
            this.resId = resId;
            this.items = items;
            //
            //check
            //
            if(items == null) {
                // A null list is replaced by an empty one, so getItemCount, clearEx and
                // onBindViewHolder work on size zero instead of null.
                this.items = new ArrayList<MemberCardMoney>();
            }
            //
            //color
            //
            titleColorChecked = ContextCompat.getColor(context, R.color.tx_red);
            titleColorNormal = ContextCompat.getColor(context, R.color.colorPrimary);
            descColorChecked = ContextCompat.getColor(context, R.color.tx_red);
            descColorNormal = ContextCompat.getColor(context, R.color.tx_gray);
        }
        catch(Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }
    //
    //clear list resource
    //
    public void clearEx() {
        try {
            // This empties the caller's own list, since it is held by reference; the RecyclerView
            // still has to be notified for the rows to disappear.
            items.clear();
        }
        catch(Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }
    //
    //item holder class
    //
    public class ItemHolder extends RecyclerView.ViewHolder {
        //
        //components
        //
        public FrameLayout divItem;
        public TextView tvTitle;
        public TextView tvDesc;
        public ImageView ivBadge;
        //
        //constructor
        //
        public ItemHolder(View v) {
            //
            //super
            //
            super(v);
            //
            //get components
            //
            divItem = (FrameLayout)v.findViewById(R.id.divItem);
            tvTitle = (TextView)v.findViewById(R.id.tvTitle);
            tvDesc = (TextView)v.findViewById(R.id.tvDesc);
            ivBadge = (ImageView)v.findViewById(R.id.ivBadge);
        }
    }
    //
    //on create view holder
    //
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup vg, int viewType) {
        try {
            //
            //inflate
            //
            View view = LayoutInflater.from(context).inflate(resId, vg, false);
            //
            //return item holder
            //
            ItemHolder itemHolder = new ItemHolder(view);
            return itemHolder;
        }
        catch(Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
            // On failure the error is logged and null is returned instead of a holder.
            return null;
        }
    }
    //
    //on bind view holder
    //
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        try {
            //
            //get item holder
            //
            ItemHolder holder = (ItemHolder)viewHolder;
            //
            //get item and set title,desc
            //
            MemberCardMoney item = items.get(position);
            // Only the whole-number part of the charge value is shown, so a charge of 100.5
            // appears as 100 followed by the fixed suffix; the give value below keeps whatever its
            // toString yields.
            String value = item.getChargeValue().intValue() + "元";
            holder.tvTitle.setText(value);
            value = "送" + item.getGiveValue().toString() + "元";
            holder.tvDesc.setText(value);
            //
            //checked or normal
            //
            if(item.isChecked()) {
                // Both branches set all four properties because holders are recycled; leaving one
                // out would carry the previous row's style into this row.
                holder.divItem.setBackgroundResource(R.drawable.grid_item_checked_corner5);
                holder.tvTitle.setTextColor(titleColorChecked);
                holder.tvDesc.setTextColor(descColorChecked);
                holder.ivBadge.setVisibility(View.VISIBLE);
            }
            else {
                holder.divItem.setBackgroundResource(R.drawable.grid_item_normal_corner5);
                holder.tvTitle.setTextColor(titleColorNormal);
                holder.tvDesc.setTextColor(descColorNormal);
                holder.ivBadge.setVisibility(View.GONE);
            }
            //
            //bind on item click listener
            //
            holder.divItem.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    if(mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(view, position);
                    }
                }
            });
        }
        catch(Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }
    //
    //get item id
    //
    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id does not follow its item when the list is reordered;
        // only one view type is used.
        return position;
    }
    //
    //get item type
    //
    @Override
    public int getItemViewType(int position) {
        return 0;
    }
    //
    //get item count
    //
    @Override
    public int getItemCount() {
        //
        //check items
        //
        if(items != null) {
            return items.size();
        }
        else {
            return 0;
        }
    }
    //
    //set custom on item click listener
    //
    public void setOnItemClickListener(RecyclerExtras.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
    //
    //on item click
    //
    @Override
    public void onItemClick(View view, int position) {
        try {
            // position + 1 numbers items from one, so position 0 is reported as item 1; an
            // out-of-range position throws inside the try and is only logged.
            String msg = String.format("您点击了第%d项，条项名称是%s", position + 1, items.get(position).getChargeValue().toString());
            DialogUtils.alert(context, msg);
        }
        catch(Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }
}
