/*
 * Binds User records to RecyclerView rows with a name, description, photo and level badge. The
 * constructor keeps the caller's list by reference and builds one ImageLoader that each bind uses
 * for photos, and clearEx empties both. A row click forwards its position to the listener set
 * through setOnItemClickListener. Exceptions are caught and logged with the exception object in
 * the constructor, clearEx, the create and bind callbacks and onItemClick.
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
import com.lordedex.hwas.entity.User;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.ImageLoader;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.RecyclerExtras;

import java.util.Date;
import java.util.List;

public class HomeTeacherAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerExtras.OnItemClickListener {
    private final static String TAG = "HomeTeacherAdapter";

    private int resId;

    private List<User> items;
    private RecyclerExtras.OnItemClickListener mOnItemClickListener;
    private Context context;

    private ImageLoader il;  //图片加载工具

    /**
     * If ImageLoader creation throws, il stays null and the error is logged.
     */
    public HomeTeacherAdapter(Context context, int resId, List<User> items, int iconWidth, int iconHeight, boolean iconSizeDown){
        try {
            this.context = context;
            this.resId = resId;
            this.items = items;

            this.il = new ImageLoader(context, iconWidth, iconHeight, iconSizeDown);
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    /**
     * Clears the list the caller passed in, since the adapter shares it; the RecyclerView is not
     * notified here.
     */
    public void clearEx(){
        try {
            if(il != null) il.clearEx();
            items.clear();
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        try {
            // The parent supplies layout params without attaching the row, and any exception makes
            // this return null.
            View v = LayoutInflater.from(context).inflate(resId, viewGroup, false);
            RecyclerView.ViewHolder holder = new ItemHolder(v);
            return holder;
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
            return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        try {
            // 加载数据元
            ItemHolder holder = (ItemHolder) viewHolder;
            // An out-of-range position throws here, before any view changes, and is only logged.
            User data = items.get(position);

            // 抬头
            holder.tvTitle.setText(data.getName());

            // 描述
            holder.tvDesc.setText(data.getDescription());

            // 加载老师照片
            String icon = data.getIcon();
            Date lastModified = data.getLastModified();
            // Cleared when the icon path or date is missing, so a recycled holder does not keep an
            // earlier photo.
            if(!Utils.isEmpty(icon) && lastModified != null ){
                String fileName = Utils.toFileName(icon);
                String url = Utils.toUrl(icon);

                il.loadUrl(holder.ivIcon, fileName, url, lastModified);
            }else{
                holder.ivIcon.setImageDrawable(null);
            }

            // 水平
            if(data.getOuLevelId()==3){
                // The badge shows only for level id 3, and any other id removes it from the layout
                // with GONE.
                holder.ivBadge.setVisibility(View.VISIBLE);
            }else{
                holder.ivBadge.setVisibility(View.GONE);
            }

            // 条目点击事件
            holder.divItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is the one fixed at this holder's last bind, and nothing is
                    // called until a listener has been set.
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, position);
                    }
                }
            });

        }catch (Exception e){
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    @Override
    public int getItemCount() {
        int cnt = 0;

        // A null list counts as empty.
        if(items != null)
            cnt =  items.size();

        return cnt;
    }

    public void setOnItemClickListener(RecyclerExtras.OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so it is not tied to a particular user.
        return position;
    }

    /**
     * Shows an alert with the 1-based row number and the user's name; a bad position is only
     * logged.
     */
    @Override
    public void onItemClick(android.view.View view, int position) {
        try {
            // 测试
            String s = String.format("你点击了第%d项，名字是%s", position + 1, items.get(position).getName());
            DialogUtils.alert(context, s);

        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    /**
     * Looks up each child once per inflated row, so the layout in resId must contain all five ids
     * with these view types.
     */
    public class ItemHolder extends RecyclerView.ViewHolder{
        public LinearLayout divItem;
        public ImageView ivIcon;  // 教师照片
        public TextView tvTitle;  // 老师名字
        public ImageView ivBadge; // 特殊标识
        public TextView tvDesc;   // 描述

        public ItemHolder(View itemView){
            super(itemView);

            //Initialize the View here
            divItem = (LinearLayout) itemView.findViewById(R.id.divItem);
            ivIcon = (ImageView) itemView.findViewById(R.id.ivIcon);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            ivBadge = (ImageView) itemView.findViewById(R.id.ivBadge);
            tvDesc = (TextView) itemView.findViewById(R.id.tvDesc);
        }
    }
}
