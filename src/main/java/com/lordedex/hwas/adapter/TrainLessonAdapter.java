/*
 * Binds TrainClassLesson records to RecyclerView rows. Each row shows the lesson order with its
 * time range and its state name, with a divider under every row but the last. All rows use one
 * layout and view type. Clicks go to the listener set by setOnItemClickListener, which may be the
 * adapter itself, since its onItemClick shows an alert with the 1-based position and lesson order.
 * No images are loaded, so clearEx only empties the list.
 */
package com.lordedex.hwas.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordedex.hwas.R;
import com.lordedex.hwas.entity.TrainClassLesson;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.RecyclerExtras;

import java.util.List;

public class TrainLessonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerExtras.OnItemClickListener {

    private static final String TAG = "TrainLessonAdapter";
    private Context  context;
    private int resId;
    private List<TrainClassLesson> items;
    private RecyclerExtras.OnItemClickListener mOnItemClickListener;

    public class ItemHolder extends RecyclerView.ViewHolder {
        public LinearLayout divItem;
        public TextView tvTitle;
        public TextView tvDesc;
        public View divDivider;

        public ItemHolder(View v) {
            super(v);

            divItem =  (LinearLayout) v.findViewById(R.id.divItem);
            tvTitle=(TextView) v.findViewById(R.id.tvTitle);
            tvDesc=(TextView) v.findViewById(R.id.tvDesc);
            divDivider = v.findViewById(R.id.divDivider);
        }
    }

    /**
     * The list is kept by reference and may be null, in which case getItemCount reports 0.
     */
    public TrainLessonAdapter(Context context, int resId,  List<TrainClassLesson> items) {
        try {
            this.context = context;
            this.resId = resId;
            this.items = items;
        }
        catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    public void clearEx() {
        try {
            // This clears the caller's own list, since items is the same reference that was passed
            // in.
            items.clear();
        }
        catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        try {
            View view = LayoutInflater.from(context).inflate(resId, viewGroup, false);
            // The holder is built from resId with the parent given for layout params but not
            // attached, as RecyclerView adds the view itself.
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
            TrainClassLesson item = items.get(position);

            // Lesson order 3 gives 课次3： followed by the begin and end times formatted by Utils,
            // which also receives 不限时间 as its third argument.
            String title = "课次" + item.getLessonOrder()+ "：";
            title += Utils.formatDateTimeRange(item.getBeginTime(),item.getEndTime(),"不限时间");

            itemHolder.tvTitle.setText(title);

            String status = item.getStateName();
            itemHolder.tvDesc.setText(status);

            // Only the last row hides the divider; with 4 items that is position 3. Every other
            // row sets it back to visible because holders are reused.
            if (position + 1 == items.size()) {
                itemHolder.divDivider.setVisibility(View.GONE);
            }
            else {
                itemHolder.divDivider.setVisibility(View.VISIBLE);
            }

            // A new listener is attached on each bind and reports the position this row had when
            // it was bound.
            itemHolder.divItem.setOnClickListener(new View.OnClickListener() {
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
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so a lesson's id changes whenever rows shift.
        return position;
    }

    public void setOnItemClickListener(RecyclerExtras.OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void onItemClick(View view, int position) {
        try {

            // The lesson order fills the second slot. With position 0 and order 3, the text shows
            // item 1 and 3, and any failure is only logged.
            String desc = String.format("你点击了第%d项，名称是%s", (position + 1), items.get(position).getLessonOrder());
            DialogUtils.alert(context, desc);
        }
        catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }
}
