/*
 * Lists ArticleCategoryAuthor names in RecyclerView rows, colouring a name red when the author's
 * star flag equals 1 and black otherwise. The constructor resolves the row layout and both
 * colours. onCreateViewHolder inflates the layout into an ItemHolder, and onBindViewHolder sets
 * the text and colour and wires a row click that passes the bound position to the registered
 * listener. The adapter can serve as that listener itself, popping up an alert with the 1-based
 * position and name.
 */
package com.lordedex.hwas.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordedex.hwas.R;
import com.lordedex.hwas.entity.ArticleCategoryAuthor;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.widget.RecyclerExtras;

import java.util.ArrayList;
import java.util.List;

public class ArticleCategoryAuthorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerExtras.OnItemClickListener{

    private static final String TAG="ArticleCategoryAuthorAdapter";
    private RecyclerExtras.OnItemClickListener mOnItemClickListener;
    private Context context;
    private int resId;
    private List<ArticleCategoryAuthor> items;

    /**
     * Black stays in effect if reading the resource colours in the constructor throws.
     */
    private int           titleColorChecked = Color.BLACK;
    private int           titleColorNormal  = Color.BLACK;

    public ArticleCategoryAuthorAdapter(Context context,int resource,List<ArticleCategoryAuthor> items){
        try {
            this.context = context;
            this.resId = resource;
            this.items = items;
            // A null list becomes an empty one so the size() and clear() calls elsewhere work.
            if (this.items==null) {
                this.items = new ArrayList<>();
            }
            titleColorChecked = ContextCompat.getColor(context,R.color.tx_red);
            titleColorNormal  = ContextCompat.getColor(context,R.color.tx_black);
        }catch (Exception e){
            LogUtil.log(TAG,e.getMessage(),e);
        }
    }

    /**
     * Empties the backing list in place; the constructor keeps the caller's list reference, so the
     * caller's list is emptied too, and the RecyclerView is not notified.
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
            ArticleCategoryAuthor temp=items.get(position);
            String title=temp.getName();
            itemHolder.tvTitle.setText(title);
            // The colour is set in both branches because recycled views keep the colour of their
            // last row; any starFlag other than 1, such as 0 or 2, gets the normal colour.
            if (temp.getStarFlag()==1){
                itemHolder.tvTitle.setTextColor(titleColorChecked);
            }else {
                itemHolder.tvTitle.setTextColor(titleColorNormal);
            }
            // Each bind installs a new listener holding this bind's position, replacing the one
            // left by the row's previous item.
            itemHolder.divItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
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

    @Override
    public int getItemCount() {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions and there is one view type, 0, so every row uses the same layout.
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
            // e.g. with 5 authors, position 4 shows item 5 and its name, while 5 or -1 shows
            // nothing.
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
