/*
 * Binds a list of ArticleCategory entries to RecyclerView rows, each showing a name beside an icon
 * loaded through an ImageLoader. onCreateViewHolder inflates the layout given to the constructor
 * into an ItemHolder. onBindViewHolder fills that holder and wires a row click that passes the
 * bound position to the registered listener. The adapter is itself such a listener, alerting the
 * 1-based position and name, and clearEx empties both the loader and the list.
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
import com.lordedex.hwas.entity.ArticleCategory;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.ImageLoader;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.widget.RecyclerExtras;

import java.util.ArrayList;
import java.util.List;

public class ArticleCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerExtras.OnItemClickListener{

    private static final String TAG="ArticleCategoryAdapter";
    /**
     * Receives row clicks; while it is null, tapping a row does nothing.
     */
    private RecyclerExtras.OnItemClickListener mOnItemClickListener;
    private Context context;
    private int resId;
    private List<ArticleCategory> items;
    private ImageLoader il;

    public ArticleCategoryAdapter(Context context,int resource,List<ArticleCategory> items,int reqWidth, int reqHeight,boolean zoomOut){
        try {
            this.context = context;
            this.resId = resource;
            this.items = items;
            // A null list is replaced by an empty one so getItemCount, clearEx and onItemClick can
            // call size() and clear() without a null check.
            if (this.items==null) {
                this.items = new ArrayList<>();
            }
           // The width, height and zoom flag are used only to build the ImageLoader.
           il = new ImageLoader(context,reqWidth, reqHeight,zoomOut);
        }catch (Exception e){
            LogUtil.log(TAG,e.getMessage());
        }
    }

    /**
     * Nothing is notified here, so rows already on screen remain until the RecyclerView is told
     * the data changed.
     */
    public void clearEx(){
        try {
            if (il!=null){
                il.clearEx();
            }
            items.clear();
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
            ItemHolder itemHolder = (ItemHolder) holder;
            String title=items.get(position).getName();
            itemHolder.tvTitle.setText(title);
            //分类图标
            il.loadRes(itemHolder.ivIcon,"folder");
            // The listener captures this bind's position, and each rebind of a recycled row
            // replaces the previous listener.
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
        // Ids are the positions themselves, and every row uses view type 0, so all rows share one
        // layout and one holder class.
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
            // Out-of-range positions are ignored; e.g. with 3 items, position 3 returns at once,
            // while position 2 shows item number 3 and its name.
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
        public ImageView ivIcon;
        public TextView tvTitle;

        public ItemHolder(View itemView) {
            super(itemView);
            divItem = (LinearLayout) itemView.findViewById(R.id.divItem);
            ivIcon = (ImageView) itemView.findViewById(R.id.ivIcon);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
        }
    }
}
