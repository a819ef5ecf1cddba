/*
 * Lists address entries of generic type T in a RecyclerView, with each row showing the name of an
 * AddressProvince, AddressCity or AddressDistrict item. The constructor keeps the caller's list,
 * and onCreateViewHolder inflates resId into an ItemHolder. onBindViewHolder sets the title text
 * and wires a click on divItem to the listener stored by setOnItemClickListener. The adapter's own
 * onItemClick finds the name the same way and shows it in a dialog; this runs only when the
 * adapter is registered as its own listener.
 */
package com.lordedex.hwas.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordedex.hwas.R;
import com.lordedex.hwas.entity.AddressCity;
import com.lordedex.hwas.entity.AddressDistrict;
import com.lordedex.hwas.entity.AddressProvince;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.widget.RecyclerExtras;

import java.util.ArrayList;
import java.util.List;

///
///address adapter
///

public class AddressAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerExtras.OnItemClickListener {
    //
    //tag
    //
    private static final String TAG = "AddressAdapter";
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
     * Held by reference; any element type is accepted, but only the three address types yield a
     * name.
     */
    private List<T> items;
    //
    //constructor
    //
    public AddressAdapter(Context context, int resId, List<T> items) {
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
            if (items == null) {
                // A null list becomes an empty one, so the count and binding code see size zero
                // rather than null.
                this.items = new ArrayList<T>();
            }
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
        // Binding happens only for a position inside a non-empty list; for any other position the
        // holder keeps whatever its recycled row last showed.
        try {
            //
            //check items
            //
            if(items != null && items.size() > 0 && position < items.size()) {
                //
                //convert to item holder
                //
                ItemHolder holder = (ItemHolder)viewHolder;
                //
                //get item
                //
                T item = items.get(position);
                // Items of any other type leave the name empty, so a String element, for example,
                // shows a blank row.
                String name = "";
                if(item instanceof AddressProvince) {
                    name = ((AddressProvince)item).getName();
                }
                else if(item instanceof AddressCity) {
                    name = ((AddressCity)item).getName();
                }
                else if(item instanceof AddressDistrict) {
                    name = ((AddressDistrict)item).getName();
                }
                //
                //set
                //
                holder.tvTitle.setText(name);
                //
                //bind on item click listener
                //
                holder.divItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener is read at click time and receives the position captured
                        // when this row was bound.
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(view, position);
                        }
                    }
                });
            }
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
        // Ids equal positions, so they do not follow items that move.
        return position;
    }
    //
    //get item type
    //
    @Override
    public int getItemViewType(int position) {
        // A single view type means every holder comes from the same resId layout.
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
        // This replaces any earlier listener; passing null makes row clicks do nothing.
        mOnItemClickListener = onItemClickListener;
    }
    //
    //on item click
    //
    @Override
    public void onItemClick(View view, int position) {
        // Only emptiness is checked here, so a position past the end throws inside the try and is
        // only logged.
        try {
            //
            //check items
            //
            if(items != null && items.size() > 0) {
                //
                //get item
                //
                T item = items.get(position);
                // Names are resolved by the same type checks as in binding, and other types give
                // an empty name.
                String name = "";
                if(item instanceof AddressProvince) {
                    name = ((AddressProvince)item).getName();
                }
                else if(item instanceof AddressCity) {
                    name = ((AddressCity)item).getName();
                }
                else if(item instanceof AddressDistrict) {
                    name = ((AddressDistrict)item).getName();
                }
                //
                //alert info
                //
                String msg = String.format("你点击了第%d项，名称是%s", position + 1, name);
                // The message numbers items from one, so index 2 is reported as item 3.
                DialogUtils.alert(context, msg);
            }
        }
        catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }
}
