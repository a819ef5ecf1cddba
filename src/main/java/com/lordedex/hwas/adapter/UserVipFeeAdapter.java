/*
 * Lists VIP fee orders in RecyclerView rows. Each row shows the order time, a combined product
 * name, the state, and an amount in yuan with two decimals, plus a pay button. State 2 hides the
 * button, adds the payment mode to the state text and shows the paid value instead of the order
 * value. The list comes through setData, and clearEx empties it. Both the row and its pay button
 * pass the same position to the listener set through setOnItemClickListener, which the adapter
 * itself can also serve as.
 */
package com.lordedex.hwas.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordedex.hwas.R;
import com.lordedex.hwas.entity.UserVipFee;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.RecyclerExtras;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class UserVipFeeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements RecyclerExtras.OnItemClickListener {

    /**
     * Row views are found once here; btnPayVip is the extra control that the other adapters lack.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        public LinearLayout divItem;
        public TextView tvOrderTime;
        public TextView tvModuleName;
        public TextView tvStateName;
        public TextView tvOrderValue;
        public Button btnPayVip;

        public ItemHolder(View view) {
            super(view);

            divItem = (LinearLayout) view.findViewById(R.id.divItem);
            tvOrderTime = (TextView) view.findViewById(R.id.tvOrderTime);
            tvModuleName = (TextView) view.findViewById(R.id.tvModuleName);
            tvStateName = (TextView) view.findViewById(R.id.tvStateName);
            tvOrderValue = (TextView) view.findViewById(R.id.tvOrderValue);
            btnPayVip = (Button) view.findViewById(R.id.btnPayVip);
        }
    }

    private static final String TAG = "UserVipFeeAdapter";
    /**
     * The caller's list, held by reference; after setData it is never null, so clearEx calls clear
     * without a check.
     */
    private List<UserVipFee> items;
    private RecyclerExtras.OnItemClickListener mOnItemClickListener;
    private Context context;
    private int resId;

    public UserVipFeeAdapter(Context context, int resId, List<UserVipFee> data) {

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
     * Replaces the list without notifying the RecyclerView, so call notifyDataSetChanged
     * afterwards; null becomes an empty list.
     */
    public void setData(List<UserVipFee> data) {
        items = data;

        if (items == null) items = new ArrayList<UserVipFee>();
    }

    /**
     * Empties the shared list in place; the caller must refresh the view.
     */
    public void clearEx() {
        try {
            items.clear();
        }
        catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        try {
            // The parent supplies layout params only; the RecyclerView attaches the row itself.
            View view = LayoutInflater.from(context).inflate(resId, viewGroup, false);
            return new ItemHolder(view);
        }
        catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
            return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        try {
            ItemHolder itemHolder = (ItemHolder) holder;

            // Position indexes the list directly, which relies on getItemCount matching the list
            // size.
            UserVipFee userVipFee = items.get(position);

            String orderTime = Utils.formatDateTime(userVipFee.getOrderTime());
            // The three names are joined with no separator.
            String moduleName = userVipFee.getClientTypeName()
                    + userVipFee.getModuleName() + userVipFee.getVipTypeName();
            String state = userVipFee.getStateName();
            // Starts from the order value; for state 2 it is replaced by the paid value below.
            BigDecimal payValue = userVipFee.getOrderValue();

            // State 2 hides the pay button, turns a state such as "X" into "X-" plus the pay mode
            // name, and shows getPayValue. Any other state shows the button and the order value.
            // Both branches set visibility because rows are recycled.
            if (userVipFee.getStateId() == 2) {
                itemHolder.btnPayVip.setVisibility(View.GONE);
                state = state + "-" + userVipFee.getPayModeName();
                payValue = userVipFee.getPayValue();
            }
            else
                itemHolder.btnPayVip.setVisibility(View.VISIBLE);

            // HALF_UP to two places: 12.345 becomes "¥12.35元" and 12.3 becomes "¥12.30元".
            String orderValue = "¥" + payValue.setScale(2, RoundingMode.HALF_UP).toString() + "元";

            itemHolder.tvOrderTime.setText(orderTime);
            itemHolder.tvModuleName.setText(moduleName);
            itemHolder.tvStateName.setText(state);
            itemHolder.tvOrderValue.setText(orderValue);

            // A row tap reports the row view with the bind-time position.
            itemHolder.divItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null)
                        mOnItemClickListener.onItemClick(v, position);
                }
            });
            // A pay tap reports the button view with the same position, so a listener can tell the
            // two apart by the view it receives.
            itemHolder.btnPayVip.setOnClickListener(new View.OnClickListener() {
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
     * Used when the adapter is its own listener; it treats row and button taps alike and alerts
     * the 1-based item number and its module name.
     */
    @Override
    public void onItemClick(View view, int position) {

        try {
            String str = String.format("你点击了第%d项，内容是%s", position + 1, items.get(position).getModuleName());
            DialogUtils.alert(context, str);
        }
        catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    /**
     * Ids are positions, so they move when orders are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * One view type only, which keeps the ItemHolder cast in onBindViewHolder valid.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }
}
