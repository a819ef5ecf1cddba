/*
 * Binds a list of Shows to RecyclerView rows that show a title, a description, a time range and an
 * icon loaded through one shared ImageLoader. Rows are inflated from the layout resource given to
 * the constructor, and every row except the last shows a divider. A click on a row passes the view
 * and the bound position to the listener set with setOnItemClickListener. clearEx empties the
 * loader and the caller's list together.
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
import com.lordedex.hwas.entity.Shows;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.ImageLoader;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.RecyclerExtras;

import java.util.Date;
import java.util.List;

public class ShowInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerExtras.OnItemClickListener {
    private static final String TAG = "ShowInfoAdapter";
    private Context context;
    private int resId;
    private List<Shows> items;
    private ImageLoader il;

    /**
     * The list is stored by reference, so clearEx empties the caller's own list. A failure while
     * building the loader is only logged.
     */
    public ShowInfoAdapter(Context context, int resId, List<Shows> items, int thumb_width, int thumb_height, boolean resizeAllow) {
        try {
            this.context = context;
            this.resId = resId;
            this.items = items;
            il = new ImageLoader(context, thumb_width, thumb_height, resizeAllow);
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    /**
     * Clears the loader first, then the list. Nothing here notifies the RecyclerView of the
     * change.
     */
    public void clearEx() {
        try {
            if (il != null) il.clearEx();
            items.clear();
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    /**
     * Caches the row's views once per holder; the layout given as resId has to define all six ids.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        public LinearLayout divItem;
        public ImageView ivIcon;
        public TextView tvTitle;
        public TextView tvDesc;
        public TextView tvTime;
        public View divDivider;

        public ItemHolder(View v) {
            super(v);

            divItem = (LinearLayout) v.findViewById(R.id.divItem);
            ivIcon = (ImageView) v.findViewById(R.id.ivIcon);
            tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            tvDesc = (TextView) v.findViewById(R.id.tvDesc);
            tvTime = (TextView) v.findViewById(R.id.tvTime);
            divDivider = (View) v.findViewById(R.id.divDivider);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        try {
            // The row is not attached here because RecyclerView attaches it; the parent only
            // supplies layout parameters.
            View v = LayoutInflater.from(context).inflate(resId, parent, false);
            viewHolder = new ShowInfoAdapter.ItemHolder(v);
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        try {
            // Safe to cast because onCreateViewHolder creates only ItemHolder instances.
            final ShowInfoAdapter.ItemHolder vh = (ShowInfoAdapter.ItemHolder) holder;
            Shows shows = items.get(position);
            String title = shows.getTitle();
            vh.tvTitle.setText(title);
            String desc = shows.getDescription();
            vh.tvDesc.setText(desc);
            // Begin and end dates are combined into one string by formatDateTimeRange.
            String timeStr = Utils.formatDateTimeRange(shows.getBeginDate(), shows.getEndDate());
            vh.tvTime.setText(timeStr);
            String icon = shows.getIcon();
            Date lastModified = shows.getLastModified();
            // No icon or date means no load, so the image is cleared instead.
            if (!Utils.isEmpty(icon) && lastModified != null) {
                String itemfile = Utils.toFileName(icon);
                String urlstr = Utils.toUrl(icon);
                il.loadUrl(vh.ivIcon, itemfile, urlstr, lastModified);
            } else {
                vh.ivIcon.setImageDrawable(null);
            }
            // Only the last item hides its divider; recycled holders must show it again
            if ((position + 1) == items.size()) {
                // With four items, only position 3 satisfies position + 1 == size and loses its
                // divider.
                vh.divDivider.setVisibility(View.GONE);
            } else {
                vh.divDivider.setVisibility(View.VISIBLE);
            }
            // The position is captured when the row is bound and is passed unchanged to the
            // listener.
            vh.divItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) mOnItemClickListener.onItemClick(v, position);
                }
            });
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type lets every holder be recycled for any row.
        return 0;
    }

    /**
     * Stays null until set, and each click callback checks for null first.
     */
    private RecyclerExtras.OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(RecyclerExtras.OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public void onItemClick(View view, int position) {
        try {
            String ss = String.format("你点击了第%d项，名称是%s", position + 1, items.get(position).getTitle());
            DialogUtils.alert(context, ss);
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
