/*
 * Binds a list of UserMsg notices to RecyclerView rows inflated from a layout id supplied by the
 * caller. Each row shows the title, the content, the formatted send time, an icon picked by
 * message and action type, and a badge for items whose receive flag is 0. The constructor stores
 * the context, layout and list, and creates one ImageLoader that onBindViewHolder uses for icons
 * and clearEx releases. Row taps are passed with their position to the listener installed by
 * setOnItemClickListener. The adapter implements that listener itself, so it can be passed to its
 * own setter to alert the clicked item's title.
 */
package com.lordedex.hwas.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordedex.hwas.R;
import com.lordedex.hwas.entity.UserMsg;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.ImageLoader;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.RecyclerExtras;

import java.util.ArrayList;
import java.util.List;

public class UserNoticeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements RecyclerExtras.OnItemClickListener {

    /**
     * Looks up the row's child views once per inflated row so binding does not repeat
     * findViewById; the ids must exist in the resId layout, or binding throws into its catch.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        public FrameLayout divItem;
        public ImageView ivIcon;
        public TextView tvTitle;
        public TextView tvDesc;
        public TextView tvTime;
        public ImageView ivBadge;

        public ItemHolder(View view) {
            super(view);

            divItem = (FrameLayout) view.findViewById(R.id.divItem);
            ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
            tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvDesc = (TextView) view.findViewById(R.id.tvDesc);
            tvTime = (TextView) view.findViewById(R.id.tvTime);
            ivBadge = (ImageView) view.findViewById(R.id.ivBadge);
        }
    }

    private static final String TAG = "UserNoticeAdapter";
    /**
     * Holds the caller's list itself, so clearEx also empties the caller's list.
     */
    private List<UserMsg> items;
    private RecyclerExtras.OnItemClickListener mOnItemClickListener;

    private ImageLoader imageLoader;
    private Context context;
    /**
     * Layout resource inflated for every row.
     */
    private int resId;

    public UserNoticeAdapter(Context context, int resId, List<UserMsg> data) {
        try {
            this.context = context;
            this.resId = resId;
            items = data;

            // A null list becomes empty so getItemCount and clearEx still work.
            if (items == null) items = new ArrayList<UserMsg>();

            // One loader serves the icons of every row and is released in clearEx.
            imageLoader = new ImageLoader(context, 0 ,0, false);
        }
        catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    /**
     * Releases loader resources and then empties the list; it does not notify the RecyclerView, so
     * the caller must.
     */
    public void clearEx() {
        try {
            if (imageLoader != null)
                imageLoader.clearEx();
            items.clear();
        }
        catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        try {
            // attachToRoot is false because the RecyclerView adds the row itself, while the parent
            // still supplies the layout params.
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

            // The adapter position indexes the list directly, which relies on getItemCount
            // matching the list size.
            UserMsg userMsg = items.get(position);

            String title = userMsg.getTitle();
            String desc = userMsg.getContent();
            String time = Utils.formatDateTime(userMsg.getSendTime());

            itemHolder.tvTitle.setText(title);
            itemHolder.tvDesc.setText(desc);
            itemHolder.tvTime.setText(time);

            // For example, msgTypeId 1 and actionTypeId 3 give "notice_1_3", which is handed to
            // loadRes.
            String imageName = "notice_" + userMsg.getMsgTypeId() + "_" + userMsg.getActionTypeId();
            imageLoader.loadRes(itemHolder.ivIcon, imageName);

            // Both branches set visibility because a recycled holder keeps the previous row's
            // badge state.
            if (userMsg.getRecvFlag() == 0)
                itemHolder.ivBadge.setVisibility(View.VISIBLE);
            else
                itemHolder.ivBadge.setVisibility(View.GONE);

            // Each bind replaces the listener on a recycled view, and the captured position is the
            // one current at bind time; the field is read at click time, so a listener set later
            // still applies.
            itemHolder.divItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null)
                        mOnItemClickListener.onItemClick(v, position);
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

    public void setOnItemClickListener(RecyclerExtras.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public void onItemClick(View view, int position) {

        try {
            // Shows a 1-based number: position 0 appears as item 1.
            String str = String.format("您点击了第%d项，条项名称是%s", position + 1, items.get(position).getTitle());
            DialogUtils.alert(context, str);
        }
        catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    /**
     * Ids equal positions, so an item's id changes when the list shifts.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A single view type means every holder is an ItemHolder, which keeps the cast in
     * onBindViewHolder valid.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }
}
