/*
 * Shows UserNewsComment rows as text only: the name from getNewsUserName, the relative comment
 * time and the comment content. There is no ImageLoader, avatar, badge or divider. Rows come from
 * the single layout resId, and taps on divItem are forwarded to the listener given to
 * setOnItemClickListener. That listener can be the adapter itself, which shows the comment in a
 * dialog.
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
import com.lordedex.hwas.entity.UserNewsComment;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.RelativeDateFormat;
import com.lordedex.hwas.widget.RecyclerExtras;

import java.util.ArrayList;
import java.util.List;

public class UserNewsCommentAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements RecyclerExtras.OnItemClickListener {
    private static final String TAG = "UserNewsCommentAdapter2";
    private Context context;
    private int resId;
    private List<UserNewsComment> items;
    /**
     * A null list is replaced by an empty one so that later size and get calls work. An exception
     * is only logged.
     */
    public UserNewsCommentAdapter2(Context context, int resId, List<UserNewsComment> items) {
        try {
            this.context = context;
            this.resId = resId;
            this.items = items;
            if (this.items == null) this.items = new ArrayList<>();
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    /**
     * Only empties the held list; the caller must notify the RecyclerView for the rows to go away.
     */
    public void clearEx(){
        try {
            items.clear();
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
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
            // The name shown comes from getNewsUserName rather than from getUserName.
            holder.tvUserName.setText(comment.getNewsUserName());
            // Formats the comment time relative to now, as in the other comment rows.
            String dt = RelativeDateFormat.format(comment.getCommentTime());
            holder.tvTime.setText(dt);
            holder.tvComments.setText(comment.getCommentContent());
            // The listener captures this bind's position. A tap does nothing until
            // setOnItemClickListener has been called.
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
     * Builds a 1-based message with the comment text, so position 0 becomes 第1项. An out-of-range
     * index throws inside the try and is only logged.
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

    public class ItemHolder extends RecyclerView.ViewHolder {
        public LinearLayout divItem;
        public TextView tvUserName,tvTime,tvComments;
        public ItemHolder(View itemView){
            super(itemView);
            divItem = (LinearLayout) itemView.findViewById(R.id.divItem);
            tvUserName = (TextView) itemView.findViewById(R.id.tvUserName);
            tvComments = (TextView) itemView.findViewById(R.id.tvComments);
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);
        }
    }

}
