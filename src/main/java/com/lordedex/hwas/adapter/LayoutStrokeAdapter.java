/*
 * Binds CalligraphyStroke records to RecyclerView rows showing the keyword and an image. The
 * constructor replaces a null list with an empty one and builds one ImageLoader that serves every
 * bind; clearEx releases that loader and empties the list. onCreateViewHolder inflates resId and
 * tags the view with its holder, onBindViewHolder fills the holder, and row clicks go to the
 * listener stored by setOnItemClickListener. The constructor, clearEx, the create and bind
 * callbacks and onItemClick catch exceptions and only log them.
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
import com.lordedex.hwas.entity.CalligraphyStroke;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.ImageLoader;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.RecyclerExtras;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LayoutStrokeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerExtras.OnItemClickListener {

    private static final String TAG = "LayoutStrokeAdapter";
    private List<CalligraphyStroke> items;
    private Context context;
    private int resId;

    public class ItemHolder extends RecyclerView.ViewHolder {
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

    private ImageLoader il;

    public LayoutStrokeAdapter(Context context, int resId, List<CalligraphyStroke> items, int width, int height, boolean fit) {
        try {
            this.context = context;
            this.resId = resId;
            this.items = items;
            if (items == null) {
                // The empty substitute keeps items.get and clearEx working; a non-null list is the
                // caller's own object, so clearEx empties it as well.
                this.items = new ArrayList<>();
            }
            il = new ImageLoader(context, width, height, fit);
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    public void clearEx() {
        try {
            if (il != null) {
                il.clearEx();
            }
            items.clear();
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        return (items != null) ? items.size() : 0;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        ItemHolder holder = null;
        try {
            View v = LayoutInflater.from(context).inflate(resId, viewGroup, false);
            holder = new ItemHolder(v);
            // The holder is also stored as the view's tag, so code holding only the view can reach
            // it.
            v.setTag(holder);
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        try {
            ItemHolder holder = (ItemHolder) viewHolder;
            final CalligraphyStroke cs = items.get(i);
            holder.tvTitle.setText(cs.getKeyword());
            // The process image is preferred over the normal image. With an empty process image, a
            // normal image "s/a.png" and a modification date, the icon loads from "s/a.png". If
            // both images are empty or the date is null, the "img" resource is loaded instead.
            String resImageUrl = cs.getProcessImage();
            if (Utils.isEmpty(resImageUrl)) {
                resImageUrl = cs.getNormalImage();
            }
            Date changeDate = cs.getLastModified();
            if (!Utils.isEmpty(resImageUrl) && changeDate != null) {
                String fileName = Utils.toFileName(resImageUrl);
                String fileUrl = Utils.toUrl(resImageUrl);
                il.loadUrl(holder.ivIcon, fileName, fileUrl, changeDate);
            } else {
                // Setting the icon in one branch or the other keeps a recycled holder from showing
                // the previous row's image.
                il.loadRes(holder.ivIcon, "img");
            }
            // i is fixed at bind time, so the listener gets the position the row had when it was
            // last bound.
            holder.divItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, i);
                    }
                }
            });
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }


    private RecyclerExtras.OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(RecyclerExtras.OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Lets the adapter act as its own listener: it alerts the 1-based position and the item's
     * keyword. A position outside the list throws and is only logged.
     */
    @Override
    public void onItemClick(View view, int position) {
        try {
            String msg = String.format("您点击了第%d项，条项名称是%s", position + 1, items.get(position).getKeyword());
            DialogUtils.alert(context, msg);
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    /**
     * Ids equal positions and are not tied to the stroke itself.
     */
    public long getItemId(int i) {
        return i;
    }

    public int getItemViewType(int i) {
        return 0;
    }
}
