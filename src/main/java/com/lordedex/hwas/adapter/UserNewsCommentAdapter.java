/*
 * Shows UserNewsComment entries as rows with the user name, an optional badge, a relative comment
 * time, the comment text and an avatar. The constructor creates one ImageLoader that all rows
 * share. onBindViewHolder fills each recycled ItemHolder and hides the divider on the last row.
 * Row taps go to the listener given to setOnItemClickListener; the adapter's own onItemClick,
 * which shows the comment text in a dialog, can be used for this.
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
import com.lordedex.hwas.entity.UserNewsComment;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.ImageLoader;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.RelativeDateFormat;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.RecyclerExtras;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserNewsCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements RecyclerExtras.OnItemClickListener {
    private static final String TAG = "UserNewsCommentAdapter";
    private Context context;
    private int resId;
    private List<UserNewsComment> items;
    private ImageLoader imageLoader;
    /**
     * A null list becomes an empty one, and width, height and zoom configure only the ImageLoader.
     * An exception here is only logged.
     */
    public UserNewsCommentAdapter(Context context, int resId,
                                  List<UserNewsComment> items, int width, int height, boolean zoom) {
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
     * Resets the loader and empties the held list without notifying the RecyclerView, so the
     * caller must refresh the view afterwards.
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
            // No tag is set on the row, because onItemClick looks the item up by position.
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
            UserNewsComment comment = items.get(position);
            holder.tvUserName.setText(comment.getUserName());
            // Only level id 3 shows the badge. The else branch resets the badge so a recycled row
            // does not keep it.
            if (comment.getUserLevelId() == 3) {
                holder.ivUserBadge.setVisibility(View.VISIBLE);
            }else {
                holder.ivUserBadge.setVisibility(View.GONE);
            }

            // RelativeDateFormat turns the comment time into text relative to the current time.
            String dt = RelativeDateFormat.format(comment.getCommentTime());
            holder.tvTime.setText(dt);

            holder.tvComments.setText(comment.getCommentContent());
            String icon = comment.getUserIcon();
            Date lastModified = comment.getUserLastModified();
            // Without an icon or a last-modified date the avatar is cleared, so a recycled
            // row does not keep the previous user's picture.
            if (!Utils.isEmpty(icon) && lastModified != null){
                String fileName = Utils.toFileName(icon);
                String url = Utils.toUrl(icon);
                imageLoader.loadUrl(holder.ivUserIcon,fileName,url,lastModified);
            }else {
                holder.ivUserIcon.setImageDrawable(null);
            }

            // the last item has no divider below it
            if ((position + 1) == items.size()){
                // With 5 items, only position 4 hides its divider. The check runs at bind time, so
                // after items are appended the previously last row keeps its hidden divider until
                // it is rebound.
                holder.divDivider.setVisibility(View.GONE);
            }else {
                holder.divDivider.setVisibility(View.VISIBLE);
            }

            // Captures this bind's position for the listener. The tap is forwarded only when a
            // listener has been set.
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

    public void setOnItemClickListener(RecyclerExtras.OnItemClickListener listener){
        this.mOnItemClickListener = listener;
    }

    /**
     * Builds a 1-based message with the comment text, so position 2 becomes 第3项. An out-of-range
     * position throws inside the try and is only logged.
     */
    @Override
    public void onItemClick(View view, int position) {
        try {
            String txt = String.format("你点击了第%d项，内容是%s",position+1,items.get(position).getCommentContent());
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
     * Holds the row's views, looked up once per inflated row; divDivider is a plain View because
     * only its visibility is used.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        public LinearLayout divItem;
        public ImageView ivUserIcon,ivUserBadge;
        public TextView tvUserName,tvTime,tvComments;
        public View divDivider;
        public ItemHolder(View itemView){
            super(itemView);
            divItem = (LinearLayout) itemView.findViewById(R.id.divItem);
            ivUserIcon = (ImageView) itemView.findViewById(R.id.ivUserIcon);
            ivUserBadge = (ImageView) itemView.findViewById(R.id.ivUserBadge);
            tvUserName = (TextView) itemView.findViewById(R.id.tvUserName);
            tvComments = (TextView) itemView.findViewById(R.id.tvComments);
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);
            divDivider = itemView.findViewById(R.id.divDivider);
        }
    }

}
