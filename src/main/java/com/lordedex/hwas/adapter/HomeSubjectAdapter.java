/*
 * Binds TrainSubject records to RecyclerView rows that show a name, a class count and an icon. The
 * constructor keeps the caller's list by reference and creates one ImageLoader that every bind
 * uses, and clearEx empties both. A click on a row passes its position to the listener given to
 * setOnItemClickListener. Failures in the constructor, clearEx, the create and bind callbacks and
 * onItemClick are caught and logged.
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
import com.lordedex.hwas.entity.TrainSubject;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.ImageLoader;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.RecyclerExtras;

import java.util.Date;
import java.util.List;

public class HomeSubjectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerExtras.OnItemClickListener {
    private final static String TAG = "HomeSubjectAdapter";

    private int resId;

    private List<TrainSubject> items;
    private RecyclerExtras.OnItemClickListener mOnItemClickListener;
    private Context context;

    private ImageLoader il;  //图片加载工具

    /**
     * If ImageLoader creation throws, il stays null and the error is only logged.
     */
    public HomeSubjectAdapter(Context context, int resId,List<TrainSubject> items, int iconWidth, int iconHeight, boolean iconSizeDown){
        try {
            this.context = context;
            this.resId = resId;
            this.items = items;

            this.il = new ImageLoader(context, iconWidth, iconHeight, iconSizeDown);
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    /**
     * Clears the caller's list itself, because the reference is shared; the RecyclerView is not
     * notified here.
     */
    public void clearEx(){
        try {
            if(il != null) il.clearEx();
            items.clear();
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        int cnt = 0;

        if(items != null)
            cnt =  items.size();

        return cnt;
    }

    /**
     * The layout in resId must provide these four ids with matching types, or creation returns
     * null or binding throws and logs.
     */
    public class ItemHolder extends RecyclerView.ViewHolder{
        public LinearLayout divItem;
        public ImageView ivIcon;
        public TextView tvTitle;
        public TextView tvTitle2;

        public ItemHolder(View itemView){
            super(itemView);

            //Initialize the View here
            divItem = (LinearLayout) itemView.findViewById(R.id.divItem);
            ivIcon = (ImageView) itemView.findViewById(R.id.ivIcon);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvTitle2 = (TextView) itemView.findViewById(R.id.tvTitle2);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        try {
            View v = LayoutInflater.from(context).inflate(resId, viewGroup, false);
            RecyclerView.ViewHolder holder = new ItemHolder(v);
            return holder;
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
            return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        try {
            ItemHolder holder = (ItemHolder) viewHolder;
            TrainSubject data = items.get(position);

            holder.tvTitle.setText(data.getName());
            // The count is concatenated with a fixed suffix, so a count of 5 shows as 5个课程.
            holder.tvTitle2.setText(data.getClassCount()+"个课程");

            String icon = data.getIcon();
            Date lastModified = data.getLastModified();
            // The icon loads only when both the path and its date exist; otherwise this method
            // leaves ivIcon as it is.
            if(!Utils.isEmpty(icon) && lastModified != null ){
                String fileName = Utils.toFileName(icon);
                String url = Utils.toUrl(icon);

                il.loadUrl(holder.ivIcon, fileName, url, lastModified);
            }

            holder.divItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener receives the position fixed at bind time and is called only
                    // once one has been set.
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, position);
                    }
                }
            });

        }catch (Exception e){
            LogUtil.log(TAG, e.getMessage());
        }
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
        // Uses the position as the id, so ids move with insertions and removals.
        return position;
    }

    /**
     * Shows an alert with the 1-based number and subject name; a bad position is only logged.
     */
    @Override
    public void onItemClick(android.view.View view, int position) {
        try {
            // 测试
            String s = String.format("您点击了第%d项，名称是%s", position + 1, items.get(position).getName());
            DialogUtils.alert(context, s);

        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }
}
