/*
 * Binds a list of TrainClass records to RecyclerView rows inflated from a caller-given layout.
 * Each row shows the class name, its type and host organization, a third line chosen by the action
 * string, and an icon from an ImageLoader built in the constructor with the given width, height
 * and zoom. onCreateViewHolder makes one ItemHolder per row and onBindViewHolder fills it. Row
 * clicks go to the listener set by setOnItemClickListener, and the adapter can be that listener
 * itself. clearEx releases the loader and empties the shared list.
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
import com.lordedex.hwas.entity.TrainClass;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.ImageLoader;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.RecyclerExtras;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.List;

public class TrainClassAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerExtras.OnItemClickListener {

    private static final String TAG = "TrainClassAdapter";
    private Context  context;
    private int resId;
    private String action;
    private List<TrainClass> items;
    private ImageLoader il;
    private RecyclerExtras.OnItemClickListener mOnItemClickListener;

    public class ItemHolder extends RecyclerView.ViewHolder{
        public LinearLayout divItem;
        public ImageView ivIcon;
        public TextView tvTitle;
        public TextView tvType;
        public TextView tvDesc;
        public View divDivider;

        public ItemHolder(View v) {
            super(v);

            divItem =  (LinearLayout) v.findViewById(R.id.divItem);
            ivIcon = (ImageView) v.findViewById(R.id.ivIcon);
            tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            tvType = (TextView) v.findViewById(R.id.tvType);
            tvDesc = (TextView) v.findViewById(R.id.tvDesc);
            divDivider = v.findViewById(R.id.divDivider);
        }
    }

    /**
     * Every exception is caught and logged, so if ImageLoader fails, il stays null while the other
     * fields are already set. The list is kept by reference and may be null, in which case
     * getItemCount reports 0.
     */
    public TrainClassAdapter(Context context, int resId,  String action, List<TrainClass> items, int width, int height, boolean zoom) {
        try {
            this.context = context;
            this.resId = resId;
            this.action = action;
            this.items = items;
            this.il = new ImageLoader(context,  width, height, zoom);
        }
        catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    public void clearEx() {
        try {
            if (il != null) {
                il.clearEx();
            }
            // This empties the caller's own list, because items is the same reference that was
            // passed in.
            items.clear();
        }
        catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // There is a single view type, so every row is inflated from resId and any holder can be
        // reused for any position.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        try {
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
            TrainClass item = items.get(position);

            String name = item.getName();
            itemHolder.tvTitle.setText(name);

            String typeName = item.getTypeName();
            String orgName = item.getHostOrgName();
            itemHolder.tvType.setText(typeName + "，" + orgName);

            // For train_student and train_pay the third line shows the fee. For
            // train_comment_student it shows the student count. Any other action shows the state
            // name.
            if (action.equals("train_student") || action.equals("train_pay")) {
                BigDecimal fee = item.getFeeValue();
                // A positive fee is rounded half-up to two places after the ¥ sign: 12.345 becomes
                // ¥12.35 and 8 becomes ¥8.00. Zero or a negative fee shows 免费 instead.
                String feeStr = fee.doubleValue() > 0 ? "\u00a5" + fee.setScale(2, RoundingMode.HALF_UP).toString() : "免费";
                itemHolder.tvDesc.setText(feeStr);
            }
            else if (action.equals("train_comment_student")) {
                int count = item.getStudentCount();
                String str = count + "名学生";
                itemHolder.tvDesc.setText(str);
            }
            else {
                String statusName = item.getStateName();
                itemHolder.tvDesc.setText(statusName);
            }

            String pic = item.getIcon();
            Date lastModified = item.getLastModified();
            // The remote icon needs both a path and a modification date. Otherwise the bundled
            // train_class_face04 image is loaded, so a reused holder does not keep an earlier
            // row's picture.
            if (!Utils.isEmpty(pic) && lastModified!=null) {
                String fileName = Utils.toFileName(pic);
                String url = Utils.toUrl(pic);

                il.loadUrl(itemHolder.ivIcon,  fileName,  url, lastModified);
            }
            else {
                il.loadRes(itemHolder.ivIcon, "train_class_face04");
            }

            // With 3 items only position 2 hides the divider. Every other row sets it back to
            // visible because holders are reused.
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
        return position;
    }

    public void setOnItemClickListener(RecyclerExtras.OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void onItemClick(View view, int position) {
        try {

            // Positions are shown 1-based, so position 0 reads as item 1. Any failure is logged
            // rather than thrown.
            String desc = String.format("你点击了第%d项，名称是%s", (position + 1), items.get(position).getName());
            DialogUtils.alert(context, desc);
        }
        catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }
}
