/*
 * Shows a mixed list of filter entries (ages, authors, types, works and books) in one
 * RecyclerView, each row holding only a name. setItems copies the entries into the adapter's own
 * list. onBindViewHolder picks the name and a type label by checking each item's runtime class,
 * colouring starred authors red and everything else with the primary colour. The title and label
 * are stored on the ItemHolder, which onCreateViewHolder also sets as the row view's tag, so
 * onItemClick can rebuild the alert text from the clicked view alone.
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
import com.lordedex.hwas.entity.ArticleCategoryAge;
import com.lordedex.hwas.entity.ArticleCategoryAuthor;
import com.lordedex.hwas.entity.ArticleCategoryBook;
import com.lordedex.hwas.entity.ArticleCategoryType;
import com.lordedex.hwas.entity.ArticleCategoryWork;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.widget.RecyclerExtras;

import java.util.ArrayList;
import java.util.List;

/**
 * T is unbounded; only the five category classes checked in onBindViewHolder produce a title.
 */
public class ArticleCategoryFilterAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerExtras.OnItemClickListener {

    private static final String TAG="ArticleCategoryFilterAdapter";
    private RecyclerExtras.OnItemClickListener mOnItemClickListener;
    private Context context;
    private int resId;
    /**
     * Created here rather than taken from the caller, so later changes to the caller's list do not
     * reach the adapter, and clearEx does not touch the caller's list.
     */
    private List<T> items=new ArrayList<>();
    private int titleColorChecked = Color.BLACK;
    private int titleColorNormal  = Color.BLACK;

    public ArticleCategoryFilterAdapter(Context context,int resource,List<T> filterItems){
        try {
            this.context = context;
            this.resId = resource;
            // The list is filled before the colours are read, so a failure while reading colours
            // still leaves the items loaded.
            setItems(filterItems);
            titleColorChecked = ContextCompat.getColor(context,R.color.tx_red);
            titleColorNormal  = ContextCompat.getColor(context,R.color.colorPrimary);
        }catch (Exception e){
            LogUtil.log(TAG,e.getMessage(),e);
        }
    }

    public void clearEx(){
        try {
            this.items.clear();
        }catch (Exception e){
            LogUtil.log(TAG,e.getMessage(),e);
        }
    }

    /**
     * Appends rather than replaces: calling it twice with two lists of 3 gives 6 items. A null or
     * empty list is ignored, and the RecyclerView is not notified.
     */
    public void setItems(List<T> filterItems){
        if (filterItems!=null&&filterItems.size()>0){
            items.addAll(filterItems);
        }
    }

    @Override
    public int getItemCount() {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            View view = LayoutInflater.from(context).inflate(resId, parent, false);
            ItemHolder viewHolder = new ItemHolder(view);
            view.setTag(viewHolder);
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
            // These defaults apply to an item of any other class: title and type stay empty,
            // setText is not called, and a starFlag of 0 gives the normal colour. Only authors
            // ever change starFlag.
            String title = "";
            String type="";
            int starFlag=0;
            T item=items.get(position);
            if (item instanceof ArticleCategoryAge){
                title=((ArticleCategoryAge) item).getName();
                itemHolder.tvTitle.setText(title);
                type="age";
            }else if (item instanceof ArticleCategoryAuthor){
                title=((ArticleCategoryAuthor) item).getName();
                itemHolder.tvTitle.setText(title);
                starFlag=((ArticleCategoryAuthor) item).getStarFlag();
                type="author";
            }else if (item instanceof ArticleCategoryType){
                title=((ArticleCategoryType) item).getName();
                itemHolder.tvTitle.setText(title);
                type="type";
            }else if(item instanceof ArticleCategoryWork){
                title=((ArticleCategoryWork) item).getName();
                itemHolder.tvTitle.setText(title);
                type="work";
            }else if(item instanceof ArticleCategoryBook){
                title=((ArticleCategoryBook) item).getName();
                itemHolder.tvTitle.setText(title);
                type="book";
            }
            // The colour is set in both branches so a recycled row does not keep a previous
            // author's red.
            if (starFlag==1){
                itemHolder.tvTitle.setTextColor(titleColorChecked);
            }else {
                itemHolder.tvTitle.setTextColor(titleColorNormal);
            }
            itemHolder.title=title;
            itemHolder.type=type;
            itemHolder.divItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, position);
                    }
                }
            });
        }catch (Exception e){
            LogUtil.log(TAG,e.getMessage(),e);
        }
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
            if (position<0 || position >= items.size()){
                return;
            }
            // The tag is the ItemHolder set in onCreateViewHolder; e.g. an author item at position
            // 0 yields 第1项 followed by its title and the label author.
            ItemHolder tag=(ItemHolder)view.getTag();
            String message = String.format("第%d项，%s，%s", position+1,tag.title,tag.type);
            DialogUtils.alert(context,message);
        }catch (Exception e){
            LogUtil.log(TAG,e.getMessage(),e);
        }
    }

    /**
     * Besides its views, each holder keeps the title and type label from its latest bind.
     */
    public class ItemHolder extends RecyclerView.ViewHolder{

        public LinearLayout divItem;
        public TextView tvTitle;
        public String title;
        public String type;//年龄，作者，体裁，作品，书籍

        public ItemHolder(View itemView) {
            super(itemView);
            divItem = (LinearLayout) itemView.findViewById(R.id.divItem);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
        }
    }
}
