/*
 * Shows a user's saved addresses in a RecyclerView. Each row gives the receiver name and phone,
 * the full address built by Utils.toAddress, and a radio button marking the default address. Every
 * clickable part of a row (the row itself, the radio button, and the delete and edit buttons)
 * forwards to the one listener stored by setOnItemClickListener with the row's position. That
 * listener therefore tells the actions apart by the view it receives. The adapter's own
 * onItemClick only shows the address in a dialog, and it runs only if the adapter is registered as
 * its own listener.
 */
package com.lordedex.hwas.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lordedex.hwas.R;
import com.lordedex.hwas.entity.UserAddress;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.RecyclerExtras;

import java.util.List;

public class AddressInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerExtras.OnItemClickListener {
    //
    //tag
    //
    private static final String TAG = "AddressInfoAdapter";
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
     * Stored exactly as given by the constructor, so it may be null; getItemCount then reports
     * zero.
     */
    private List<UserAddress> items;
    //
    //constructor
    //
    public AddressInfoAdapter(Context context, int resId, List<UserAddress> items) {
        try {
            //
            //save
            //
            this.context = context;
            this.resId = resId;
            this.items = items;
        }
        catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }
    //
    //clear list resource
    //
    public void clearEx() {
        try {
            // This clears the caller's list in place, and the adapter still has to be notified for
            // rows to disappear; a null list throws here and the error is only logged.
            items.clear();
        }
        catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }
    //
    //item holder class
    //
    public class ItemHolder extends RecyclerView.ViewHolder {
        //
        //components
        //
        public LinearLayout divItem;
        public TextView tvTitle;
        public TextView tvDesc;
        public RadioButton rbDefaultFlag;
        public Button btnDel;
        public Button btnEdit;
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
            divItem = (LinearLayout) v.findViewById(R.id.divItem);
            tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            tvDesc = (TextView) v.findViewById(R.id.tvDesc);
            rbDefaultFlag = (RadioButton) v.findViewById(R.id.rbDefaultFlag);
            btnDel = (Button) v.findViewById(R.id.btnDel);
            btnEdit = (Button) v.findViewById(R.id.btnEdit);
        }
    }
    //
    //on create view holder
    //
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        try {
            //
            //inflate
            //
            View view = LayoutInflater.from(context).inflate(resId, viewGroup, false);
            //
            //return item holder
            //
            ItemHolder itemHolder = new ItemHolder(view);
            return itemHolder;
        }
        catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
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
            ItemHolder holder = (ItemHolder) viewHolder;
            //
            //get item and set title,desc
            //
            UserAddress item = items.get(position);
            // The receiver name and phone are joined by a single space into the title line.
            String value = item.getReceiverName() + " " + item.getPhone();
            holder.tvTitle.setText(value);
            value = Utils.toAddress(item.getProvinceName(), item.getCityName(), item.getDistrictName(), item.getAddress(), "", "");
            holder.tvDesc.setText(value);
            // Only a flag of exactly 1 checks the radio button; any other value, such as 0 or 2,
            // clears it. Both branches are needed because a recycled holder keeps its last checked
            // state.
            if (item.getDefaultFlag() == 1) {
                holder.rbDefaultFlag.setChecked(true);
            }
            else {
                holder.rbDefaultFlag.setChecked(false);
            }
            //
            //bind on item click listener
            //
            holder.divItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is read at click time and receives the position captured when
                    // this row was bound.
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(view, position);
                    }
                }
            });
            //
            //bind default flag
            //
            holder.rbDefaultFlag.setOnClickListener(new View.OnClickListener() {
                // The radio button, delete and edit handlers below report the same position as a
                // row click, so the receiver can tell them apart only by the view passed, for
                // example by its id.
                @Override
                public void onClick(View view) {
                    if(mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(view, position);
                    }
                }
            });
            //
            //bind del
            //
            holder.btnDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(view, position);
                    }
                }
            });
            //
            //bind edit
            //
            holder.btnEdit.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    if(mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(view, position);
                    }
                }
            });
        }
        catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }
    //
    //get item id
    //
    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id does not stay with an address when the list changes.
        return position;
    }
    //
    //get item type
    //
    @Override
    public int getItemViewType(int position) {
        // One view type for all rows, so every holder comes from the same resId layout.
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
        if (items != null) {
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
        // This replaces any earlier listener; passing null stops all four click targets from
        // reporting anything.
        mOnItemClickListener = onItemClickListener;
    }
    //
    //on item click
    //
    @Override
    public void onItemClick(View view, int position) {
        try {
            // Shows only the street address field, numbered from one. When the adapter is its own
            // listener, clicks on delete, edit and the radio button also land here, because all
            // click targets share this callback.
            String msg = String.format("你点击了第%d项，名称是%s", position + 1, items.get(position).getAddress());
            DialogUtils.alert(context, msg);
        }
        catch (Exception e) {
            //
            //log
            //
            LogUtil.log(TAG, e.getMessage());
        }
    }
}
