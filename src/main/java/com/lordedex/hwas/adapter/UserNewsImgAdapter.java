/*
 * Shows the pictures of a list of UserNewsImg items, one ImageView per row, all loaded through one
 * ImageLoader sized by the constructor's width, height and zoom. Each bind turns the item's icon
 * path into a file name and URL and passes them, with the last-modified date, to the loader. A tap
 * on a row goes to the click listener and a long press goes to the long-click listener, and each
 * has its own setter. The adapter's onItemClick and onItemLongClick each show the item's id in a
 * dialog.
 */
package com.lordedex.hwas.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lordedex.hwas.R;
import com.lordedex.hwas.entity.UserNewsImg;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.ImageLoader;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.RecyclerExtras;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserNewsImgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements RecyclerExtras.OnItemClickListener {
    private static final String TAG = "UserNewsImgAdapter";
    private Context context;
    private int resId;
    private List<UserNewsImg> items;
    private ImageLoader imageLoader;

    /**
     * A null list becomes an empty one. An exception is only logged, which can leave the
     * ImageLoader null.
     */
    public UserNewsImgAdapter(Context context, int resId,
                              List<UserNewsImg> items, int width, int height, boolean zoom) {
        try {
            this.context = context;
            this.resId = resId;
            this.items = items;
            if (this.items == null) this.items = new ArrayList<>();
            imageLoader = new ImageLoader(context,width,height,zoom);
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    /**
     * Resets the loader and empties the held list. The RecyclerView is not notified, so the caller
     * must refresh it.
     */
    public void clearEx(){
        try {
            if (imageLoader != null) imageLoader.clearEx();
            items.clear();
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            View view = LayoutInflater.from(context).inflate(resId, parent, false);
            ItemHolder holder = new ItemHolder(view);
            return holder;
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        try {
            ItemHolder holder = (ItemHolder) viewHolder;
            UserNewsImg img = items.get(position);
            String icon = img.getIcon();
            Date lastModified = img.getLastModified();
            // Every bind requests a load, whatever the path or date. If a helper throws, the
            // exception is only logged and the ImageView keeps whatever it showed before.
            String fileName = Utils.toFileName(icon);
            String url = Utils.toUrl(icon);

           imageLoader.loadUrl(holder.ivIcon,fileName,url,lastModified);

            // Returning true consumes the long press, so the click listener is not also run for
            // that gesture, even when no long-click listener is set.
            holder.divItem.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mOnItemLongClickListener != null) {
                        mOnItemLongClickListener.onItemLongClick(v, position);
                    }
                    return true;
                }
            });

            // Captures this bind's position for the click listener.
            holder.divItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, position);
                    }
                }
            });
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    private RecyclerExtras.OnItemClickListener mOnItemClickListener;
    private RecyclerExtras.OnItemLongClickListener mOnItemLongClickListener;

    public void setOnItemClickListener(RecyclerExtras.OnItemClickListener listener){
        this.mOnItemClickListener = listener;
    }

    /**
     * Builds a message with the 1-based position and the item's id. An out-of-range position
     * throws inside the try and is only logged.
     */
    @Override
    public void onItemClick(View view, int position) {
        try {
            String txt = String.format("您点击了第%d项，条项名称是%s", position + 1, items.get(position).getId());
            DialogUtils.alert(context, txt);
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }



    public void setOnItemLongClickListener(RecyclerExtras.OnItemLongClickListener listener){
        this.mOnItemLongClickListener = listener;
    }

    /**
     * Builds the same message as onItemClick, for a long press. Errors are only logged.
     */
    public void onItemLongClick(View view, int position) {
        try {
            String txt = String.format("您点击了第%d项，条项名称是%s", position + 1, items.get(position).getId());
            DialogUtils.alert(context, txt);
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public int getItemViewType(int position)  {
        return 0;
    }

    /**
     * Holds the tap target and the picture for each row, looked up once when the row is inflated.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        public LinearLayout divItem;
        public ImageView ivIcon;
        public ItemHolder(View itemView){
            super(itemView);
            divItem = (LinearLayout) itemView.findViewById(R.id.divItem);
            ivIcon = (ImageView) itemView.findViewById(R.id.ivIcon);
        }
    }

}
