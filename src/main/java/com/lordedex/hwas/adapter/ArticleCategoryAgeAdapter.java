/*
 * Shows ArticleCategoryAge names in RecyclerView rows and marks a single selected row with bold
 * text and a highlight background. The selected index lives in selectedPosition. Tapping a row
 * stores that row's position, calls notifyDataSetChanged so every visible row is rebound against
 * the new value, and then forwards the position to the registered listener. setSelectedPosition
 * changes the index from outside without a refresh. The adapter also implements the click listener
 * itself, showing an alert with the 1-based position and name.
 */
package com.lordedex.hwas.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordedex.hwas.R;
import com.lordedex.hwas.entity.ArticleCategoryAge;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.widget.RecyclerExtras;

import java.util.ArrayList;
import java.util.List;

public class ArticleCategoryAgeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerExtras.OnItemClickListener{

    private static final String TAG="ArticleCategoryAgeAdapter";
    private RecyclerExtras.OnItemClickListener mOnItemClickListener;
    private Context context;
    private int resId;
    private List<ArticleCategoryAge> items;
    /**
     * Starts negative, so no row index, which is 0 or more, matches it, and nothing is highlighted
     * until a tap or setSelectedPosition.
     */
    private int selectedPosition=-3*33;

    /**
     * Black is the fallback kept when the constructor throws before the resource colours are read.
     */
    private int           titleColorChecked = Color.BLACK;
    private int           titleColorNormal  = Color.BLACK;
    private int           backColorChecked  = Color.BLACK;
    private int           backColorNormal   = Color.BLACK;

    public ArticleCategoryAgeAdapter(Context context,int resource,List<ArticleCategoryAge> items){
        try {
            this.context = context;
            this.resId = resource;
            this.items = items;
            if (this.items==null) {
                this.items = new ArrayList<>();
            }
            titleColorChecked = ContextCompat.getColor(context,R.color.tx_red);
            titleColorNormal  = ContextCompat.getColor(context,R.color.tx_black);
            backColorChecked = ContextCompat.getColor(context,R.color.highlight_gray);
            backColorNormal = ContextCompat.getColor(context,R.color.white);
        }catch (Exception e){
            LogUtil.log(TAG,e.getMessage(),e);
        }
    }

    /**
     * Empties the list without notifying the RecyclerView and without resetting selectedPosition.
     */
    public void clearEx(){
        try {
            items.clear();
        }catch (Exception e){
            LogUtil.log(TAG,e.getMessage(),e);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            View view = LayoutInflater.from(context).inflate(resId, parent, false);
            ItemHolder viewHolder = new ItemHolder(view);
            return viewHolder;
        }catch (Exception e){
            LogUtil.log(TAG,e.getMessage(),e);
            return  null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        try {
            ItemHolder itemHolder = (ItemHolder) holder;
            String title=items.get(position).getName();
            itemHolder.tvTitle.setText(title);
            TextPaint titlePaint = itemHolder.tvTitle.getPaint();
            // Both branches set the bold flag and background explicitly, because a recycled holder
            // may still carry the look of a previously selected row; e.g. selectedPosition 2 makes
            // only the row at position 2 bold on gray, and every other row plain on white.
            if (selectedPosition==position){
                titlePaint.setFakeBoldText(true);//字体加粗
                itemHolder.tvTitle.setBackgroundColor(backColorChecked);
            }else {
                titlePaint.setFakeBoldText(false);//字体不加粗
                itemHolder.tvTitle.setBackgroundColor(backColorNormal);
            }
            itemHolder.divItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The selection is stored before notifying, so the rebind triggered by
                        // notifyDataSetChanged already sees the new index and clears the old
                        // highlight.
                        selectedPosition=position;
                        notifyDataSetChanged();
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(v, position);
                        }
                    }catch (Exception e){
                        LogUtil.log(TAG,e.getMessage(),e);
                    }
                }
            });
        }catch (Exception e){
            LogUtil.log(TAG,e.getMessage(),e);
        }
    }

    /**
     * Returns the previous index, which a caller can use to refresh the old row; nothing is
     * notified here, so the list looks unchanged until the caller requests a rebind.
     */
    public int setSelectedPosition(int position){
        int oldSelectedPosition=selectedPosition;
        selectedPosition=position;
        return  oldSelectedPosition;
    }

    @Override
    public int getItemCount() {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public void setOnItemClickListener(RecyclerExtras.OnItemClickListener listener){
        this.mOnItemClickListener=listener;
    }

    @Override
    public void onItemClick(View view, int position) {
        try {
            // Positions outside 0..size-1 are ignored; position 0 is reported as item 1.
            if (position < 0 || position >= items.size()) {
                return;
            }
            String title = items.get(position).getName();
            String message = String.format("您点击了第%d项，条项名称是%s", position + 1, title);
            DialogUtils.alert(context, message);
        }catch (Exception e){
            LogUtil.log(TAG,e.getMessage());
        }
    }

    public class ItemHolder extends RecyclerView.ViewHolder{

        public LinearLayout divItem;
        public TextView tvTitle;

        public ItemHolder(View itemView) {
            super(itemView);
            divItem = (LinearLayout) itemView.findViewById(R.id.divItem);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
        }
    }
}
