/*
 * Lists the sign-in slots for a class's lessons. The title is built from the lesson order plus a
 * time range, with a fallback text passed in. A row whose id is 0 shows its lesson-state text in
 * the primary color and, when allowed, a sign-in button. Any other row shows its sign-in time in
 * gray along with a signed-in label. Both the row and the button report taps to the registered
 * listener with the same bound position.
 */
package com.lordedex.hwas.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordedex.hwas.R;
import com.lordedex.hwas.entity.TrainClassSignin;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.RecyclerExtras;

import java.util.List;

public class TrainSigninAdapter extends  RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements RecyclerExtras.OnItemClickListener {

    private static final String TAG = "TrainSigninAdapter";
    private Context context;

    /**
     * Black until the constructor reads the theme colors; they stay black if that lookup throws.
     */
    private int descColorGray = Color.BLACK;
    private int descColorBlue = Color.BLACK;

    private int resId;
    private List<TrainClassSignin> items;

    public TrainSigninAdapter(Context context, int rid, List<TrainClassSignin> items) {
        try {
            this.context = context;
            this.resId = rid;
            // Kept by reference; a null list makes clearEx and onBindViewHolder throw and log,
            // while getItemCount returns 0.
            this.items = items;

            descColorGray = ContextCompat.getColor(context, R.color.tx_gray);
            descColorBlue = ContextCompat.getColor(context, R.color.colorPrimary);
        }
        catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    /**
     * Clears the caller's list in place; no change notification is sent.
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
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            // attachToRoot is false because the RecyclerView attaches rows itself.
            View view = LayoutInflater.from(context).inflate(resId, parent,false);
            return new ItemHolder(view);
        }
        catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
        // Null is returned only after an exception has been logged.
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        try {
            ItemHolder itemHolder = (ItemHolder) holder;
            TrainClassSignin item = items.get(position);

            String t = "课次" + item.getLessonOrder() + "：";
            // The third argument is the text to use in place of a range.
            String time = Utils.formatDateTimeRange(item.getBeginTime(), item.getEndTime(), "不限时间");
            itemHolder.tvTitle.setText(t + time);

            // An id of 0 marks a slot with no sign-in record.
            if (item.getId() == 0) {
                // 尚未签到
                String msg = item.getLessonStateName();
                itemHolder.tvDesc.setText(msg);
                itemHolder.tvDesc.setTextColor(descColorBlue);
                itemHolder.tvSignined.setVisibility(View.GONE);
                // The button appears only when getCanSignin() returns exactly 1; any other value
                // hides it.
                if (item.getCanSignin() == 1) {
                    itemHolder.btnSignin.setVisibility(View.VISIBLE);
                }
                else {
                    itemHolder.btnSignin.setVisibility(View.GONE);
                }
            }
            else {
                // 已经签到了
                String signinTime = Utils.formatDateTime(item.getSigninTime());
                itemHolder.tvDesc.setText(signinTime);
                // Signed-in rows use gray to set them apart from the blue of pending ones.
                itemHolder.tvDesc.setTextColor(descColorGray);
                itemHolder.btnSignin.setVisibility(View.GONE);
                itemHolder.tvSignined.setVisibility(View.VISIBLE);
            }

            // Hides the divider under the last row. For example, with 3 items, position 2 gives 3
            // == size, so it is hidden, while positions 0 and 1 show it.
            if ((position + 1) == items.size()) {
                itemHolder.divDivider.setVisibility(View.GONE);
            }
            else {
                itemHolder.divDivider.setVisibility(View.VISIBLE);
            }

            // Both the row and the button pass the same position. The listener can tell them apart
            // only by the view argument, divItem or btnSignin.
            itemHolder.divItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(view, position);
                    }
                }
            });

            itemHolder.btnSignin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, position);
                    }
                }
            });
        }
        catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when rows move.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // One view type, so every row uses resId.
        return 0;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Looks up the row's views once; divDivider is kept as a plain View because only its
     * visibility changes.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        public LinearLayout divItem;
        public TextView tvTitle;
        public TextView tvDesc;
        public TextView tvSignined;
        public Button btnSignin;
        public View divDivider;

        public ItemHolder(View itemView) {
            super(itemView);

            divItem = (LinearLayout) itemView.findViewById(R.id.divItem);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvDesc = (TextView) itemView.findViewById(R.id.tvDesc);
            tvSignined = (TextView) itemView.findViewById(R.id.tvSignined);
            btnSignin = (Button) itemView.findViewById(R.id.btnSignin);
            divDivider = itemView.findViewById(R.id.divDivider);
        }
    }

    // 注册监听接口
    private RecyclerExtras.OnItemClickListener mOnItemClickListener;

    /**
     * Replaces any previous listener; null disables taps on both the row and the button.
     */
    public void setOnItemClickListener(RecyclerExtras.OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    // 监听接口实现
    @Override
    public void onItemClick(View view, int position) {
        try {
            String msg = String.format("你点击了第%d项，名称是%s"
                    , (position + 1)
                    , items.get(position).getLessonOrder());
            DialogUtils.alert(context, msg);
        }
        catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }
}
