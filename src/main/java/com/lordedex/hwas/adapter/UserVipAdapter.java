/*
 * Shows a user's VIP entries in RecyclerView rows. Each row has a VIP icon shown only for positive
 * fee states, the client type, module and description texts, and the expiry date after a fixed
 * prefix. The list enters through setData, both from the constructor and from later callers, and
 * clearEx empties it. Row taps go with their position to the listener set through
 * setOnItemClickListener. The adapter's own onItemClick can serve as that listener and alerts the
 * module name of the tapped entry.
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
import com.lordedex.hwas.entity.UserVip;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.RecyclerExtras;

import java.util.ArrayList;
import java.util.List;

public class UserVipAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements RecyclerExtras.OnItemClickListener {

    /**
     * Caches the row's child views, which must exist in the layout given as resId.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        public LinearLayout divItem;
        public ImageView ivUserVip;
        public TextView tvClientTypeName;
        public TextView tvModuleName;
        public TextView tvVipDesc;
        public TextView tvExpireDate;

        public ItemHolder(View view) {
            super(view);

            divItem = (LinearLayout) view.findViewById(R.id.divItem);
            ivUserVip = (ImageView) view.findViewById(R.id.ivUserVip);
            tvClientTypeName = (TextView) view.findViewById(R.id.tvClientTypeName);
            tvModuleName = (TextView) view.findViewById(R.id.tvModuleName);
            tvVipDesc = (TextView) view.findViewById(R.id.tvVipDesc);
            tvExpireDate = (TextView) view.findViewById(R.id.tvExpireDate);
        }
    }

    private static final String TAG = "UserVipAdapter";
    /**
     * Always replaced by setData rather than copied, so changes the caller makes to the same list
     * show up after a notify call.
     */
    private List<UserVip> items;
    private RecyclerExtras.OnItemClickListener mOnItemClickListener;
    private Context context;
    private int resId;

    public UserVipAdapter(Context context, int resId, List<UserVip> data) {

        try {
            this.context = context;
            this.resId = resId;
            setData(data);
        }
        catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    /**
     * Swaps the list reference without notifying the RecyclerView; null becomes an empty list so
     * counting and clearing still work.
     */
    public void setData(List<UserVip> data) {

        items = data;

        if (items == null) items = new ArrayList<UserVip>();
    }

    /**
     * Clears the shared list in place and leaves the refresh to the caller.
     */
    public void clearEx() {
        try {
            if (items != null) items.clear();
        }
        catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        try {
            // The parent is passed only for layout params; the RecyclerView attaches the row.
            View view = LayoutInflater.from(context).inflate(resId, viewGroup, false);
            return new ItemHolder(view);
        }
        catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
            return null;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        try {
            ItemHolder itemHolder = (ItemHolder) holder;

            UserVip userVip = items.get(position);

            // A feeState of 0 or below hides the icon, and 1 or above shows it. Both branches set
            // visibility because recycled rows keep their last state.
            if (userVip.getFeeState() <= 0)
                itemHolder.ivUserVip.setVisibility(View.GONE);
            else
                itemHolder.ivUserVip.setVisibility(View.VISIBLE);

            itemHolder.tvClientTypeName.setText(userVip.getClientTypeName());
            itemHolder.tvModuleName.setText(userVip.getModuleName());
            itemHolder.tvVipDesc.setText(userVip.getDescription());

            String expireDate = Utils.formatDate(userVip.getExpireDate());
            // Text reads "有效期至：" ("valid until:") followed by whatever Utils.formatDate returned.
            expireDate = "有效期至：" + expireDate;

            itemHolder.tvExpireDate.setText(expireDate);

            // The click handler captures the bind-time position and reads the listener field only
            // when tapped.
            itemHolder.divItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null)
                        mOnItemClickListener.onItemClick(v, position);
                }
            });

        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public void setOnItemClickListener(RecyclerExtras.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Used when the adapter is registered as its own listener; the tapped view is ignored and the
     * position picks the entry.
     */
    @Override
    public void onItemClick(View view, int position) {

        try {
            if (items != null) {
                // Position is shifted to 1-based for display, so position 2 is reported as item 3.
                String str = String.format("你点击了第%d项，内容是%s", position + 1, items.get(position).getModuleName());
                DialogUtils.alert(context, str);
            }
        }
        catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    /**
     * Ids are positions, so they are not tied to specific entries.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only one row type exists, so every holder passed to onBindViewHolder is an ItemHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }
}
