/*
 * Shows CalligraphyGatherWord entries as rows with a name, a formatted gather time and an optional
 * icon loaded through the adapter's ImageLoader. A null list passed in is replaced by an empty
 * one, so the other methods can use items directly. Any other list is kept by reference and is
 * cleared by clearEx. Row clicks go, with the bound position, to the listener set via
 * setOnItemClickListener. The adapter's own onItemClick turns a position into a one-based message
 * for DialogUtils.alert.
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
import com.lordedex.hwas.entity.CalligraphyGatherWord;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.ImageLoader;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.RecyclerExtras;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GatherWordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerExtras.OnItemClickListener {
    private static final String TAG = "GatherWordAdapter";

    private Context context;
    private int resId;
    private List<CalligraphyGatherWord> items;
    private ImageLoader il;
    private RecyclerExtras.OnItemClickListener mOnItemClickListener;

    public GatherWordAdapter(Context context, int resId, List<CalligraphyGatherWord> items, int theDesiredWidth, int theDesiredHeight, boolean zoom) {
        try {
            this.context = context;
            this.resId = resId;
            // Substituting an empty list keeps getItemCount, clearEx and binding from meeting
            // null. Exceptions in this constructor are logged by message only.
            if (items == null) {
                items = new ArrayList<CalligraphyGatherWord>();
            }
            this.items = items;
            il = new ImageLoader(context, theDesiredWidth, theDesiredHeight, zoom);
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    /**
     * The loader is cleared first, then the list. The RecyclerView is not notified here.
     */
    public void clearEx() {
        try {
            if (il != null) {
                il.clearEx();
            }
            items.clear();
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            View convertView = inflater.inflate(resId, parent, false);
            ItemHolder holder = new ItemHolder(convertView);
            // The holder is also stored as the view's tag, so code holding only the row view can
            // reach its fields through getTag.
            convertView.setTag(holder);
            return holder;
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        try {
            ItemHolder holder = (ItemHolder)viewHolder;
            CalligraphyGatherWord item = items.get(position);
            String name = item.getName();
            holder.tvName.setText(name);
            String timeValue = Utils.formatDateTime(item.getGatherTime());
            holder.tvTime.setText(timeValue);

            String icon = item.getIcon();
            Date lastModified = item.getLastModified();
            // The icon is loaded only when both a path and a last-modified date exist. Otherwise
            // the view is set GONE, so the row collapses instead of keeping a blank or old
            // picture.
            if (!Utils.isEmpty(icon) && lastModified != null) {
                String filename = Utils.toFileName(icon);
                String imageUrl = Utils.toUrl(icon);
                // Visibility is restored before loading because a recycled holder may still be
                // GONE from an earlier row that had no icon.
                holder.ivIcon.setVisibility(View.VISIBLE);
                il.loadUrl(holder.ivIcon, filename, imageUrl, lastModified);
            } else {
                holder.ivIcon.setVisibility(View.GONE);
            }

            // The listener is set again on every bind, so the click reports this row's position as
            // it was when bound.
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

    /**
     * 设置Item点击监听
     */
    public void setOnItemClickListener(RecyclerExtras.OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Fields are resolved once per inflated view. An id missing from the layout leaves a null
     * field, and the bind step using it throws into the logged catch.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        public LinearLayout divItem;
        public TextView tvName;
        public ImageView ivIcon;
        public TextView tvTime;

        public ItemHolder(View v) {
            super(v);
            this.divItem = (LinearLayout)v.findViewById(R.id.divItem);
            this.tvName = (TextView)v.findViewById(R.id.tvName);
            this.ivIcon = (ImageView)v.findViewById(R.id.ivIcon);
            this.tvTime = (TextView)v.findViewById(R.id.tvTime);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        try {
            CalligraphyGatherWord item = items.get(position);
            // The +1 makes the index one-based, so position 4 reads 第5项, followed by the item's
            // name.
            String msg = String.format("您点击了第%d项，条项名称是%s", position + 1, item.getName());
            DialogUtils.alert(context, msg);
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }
}
