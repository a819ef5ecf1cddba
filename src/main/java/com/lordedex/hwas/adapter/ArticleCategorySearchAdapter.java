/*
 * Binds ArticleCategory search results to RecyclerView rows that show only a name, forwarding a
 * row tap with its bound position to the registered listener. The list passed in is kept as given,
 * even when null. getItemCount, clearEx and onBindViewHolder each check for null, and getItemCount
 * reports 0 for a null list. The adapter also implements the click listener itself, alerting the
 * 1-based position and name.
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
import com.lordedex.hwas.entity.ArticleCategory;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.widget.RecyclerExtras;

import java.util.List;

public class ArticleCategorySearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerExtras.OnItemClickListener{

    private static final String TAG="ArticleCategorySearchAdapter";
    private RecyclerExtras.OnItemClickListener mOnItemClickListener;
    private Context context;
    private int resId;
    /**
     * May stay null; the constructor does not replace a null list with an empty one.
     */
    private List<ArticleCategory> items=null;

    public ArticleCategorySearchAdapter(Context context,int resource,List<ArticleCategory> items){
        try {
            this.context = context;
            this.resId = resource;
            this.items = items;
        }catch (Exception e){
            LogUtil.log(TAG,e.getMessage());
        }
    }

    /**
     * Clears the caller's own list, since the reference is shared; a null or already empty list is
     * left alone, and the RecyclerView is not notified.
     */
    public void clearEx(){
        try {
            if (items!=null&&items.size()>0){
                items.clear();
            }
        }catch (Exception e){
            LogUtil.log(TAG,e.getMessage());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            View view = LayoutInflater.from(context).inflate(resId, parent, false);
            ItemHolder viewHolder = new ItemHolder(view);
            view.setTag(viewHolder);
            return viewHolder;
        }catch (Exception e){
            LogUtil.log(TAG,e.getMessage());
            return  null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        try {
            // Returns early on a null or empty list and on an out-of-range position, leaving the
            // holder's views as they were; e.g. with 2 items only positions 0 and 1 are bound.
            if (items==null||items.size()<=0){
                return;
            }
            if (position<0||position>=items.size()){
                return;
            }
            ItemHolder itemHolder = (ItemHolder) holder;
            String title=items.get(position).getName();
            itemHolder.tvTitle.setText(title);
            itemHolder.divItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, position);
                    }
                }
            });
        }catch (Exception e){
            LogUtil.log(TAG,e.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, and all rows share view type 0.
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
            // Positions outside the list are ignored; position 1 is reported as item 2 with its
            // name.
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

    /**
     * Finds the row container and title once per inflated row, so binding only sets values.
     */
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
