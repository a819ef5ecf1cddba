/*
 * Binds GameResult entries to result rows. Each row shows a place number, a bracketed title, a
 * line joined from school, teacher and name, a score, a reward-level label set on the icon view,
 * and an icon fetched through the adapter's ImageLoader. The items list is the caller's own
 * reference, so clearEx empties it for the caller too. Only the row container reports clicks,
 * passing the bound position to the listener set through setOnItemClickListener. The adapter's own
 * onItemClick turns a position into a one-based message for DialogUtils.alert.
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
import com.lordedex.hwas.entity.GameResult;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.ImageLoader;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.LabelRoundedImageView;
import com.lordedex.hwas.widget.RecyclerExtras;

import java.util.Date;
import java.util.List;

public class GameResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerExtras.OnItemClickListener {
    private static final String TAG = "GameResultAdapter";

    private Context context;
    private int resId;
    private List<GameResult> items;
    private ImageLoader il;
    private RecyclerExtras.OnItemClickListener mOnItemClickListener;

    /**
     * Exceptions here, including one from ImageLoader construction, are logged and swallowed. A
     * null list is kept, and getItemCount then yields 0.
     */
    public GameResultAdapter(Context context, int resId, List<GameResult> items, int maxWidth, int maxHeight, boolean zoom) {
        try {
            this.context = context;
            this.resId = resId;
            this.items = items;
            il = new ImageLoader(context, maxWidth, maxHeight, zoom);
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    /**
     * The loader is cleared before the list. No change notification follows, so the RecyclerView
     * learns of the empty list only when the caller notifies it.
     */
    public void clearEx() {
        try {
            if (il != null) {
                il.clearEx();
            }
            items.clear();
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            // The view is inflated without attaching, so RecyclerView can add it itself. On
            // failure the error is logged and null is returned as the holder.
            View view = inflater.inflate(resId, parent, false);
            RecyclerView.ViewHolder holder = new ItemHolder(view);
            return holder;
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
            return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        try {
            ItemHolder holder = (ItemHolder)viewHolder;
            GameResult item = items.get(position);

            // The place is appended as text, so a place of 3 shows NO.3.
            String placeStr = "NO." + item.getPlace();
            holder.tvPlace.setText(placeStr);

            String title = item.getTitle();
            // The title goes between book-title marks, so T becomes 《T》.
            String titleStr = "《" + title + "》";
            holder.tvTitle.setText(titleStr);

            String school = item.getSchool();
            String teacher = item.getTeacher();
            String name = item.getName();
            // Only the non-empty parts are joined, with single spaces. School A, an empty teacher
            // and name B give A B, shown as ——A B. If all three are empty the result is an empty
            // string, which clears text left by a recycled row.
            String user = "";
            if (!Utils.isEmpty(school)) {
                user += school;
            }
            if (!Utils.isEmpty(teacher)) {
                if (user.length() > 0) {
                    user += " ";
                }
                user += teacher;
            }
            if (!Utils.isEmpty(name)) {
                if (user.length() > 0) {
                    user += " ";
                }
                user += name;
            }
            String userStr = "";
            if (!Utils.isEmpty(user)) {
                // 前缀“——”
                userStr = "——" + user;
            }
            holder.tvUser.setText(userStr);

            // A null poll score throws here, and the catch logs it and skips the label, the image
            // and the click listener. A score of 95 shows as 95分.
            String score = item.getPollScore().toString();
            String scoreStr = score + "分";
            holder.tvScore.setText(scoreStr);

            String stateName = item.getRewardLevelName();
            // An empty reward level clears the label on a recycled holder; the layout
            // must use LabelRoundedImageView for ivIcon.
            if (!Utils.isEmpty(stateName)) {
                ((LabelRoundedImageView) holder.ivIcon).setLabelText(stateName);
            } else {
                ((LabelRoundedImageView) holder.ivIcon).setLabelText("");
            }

            String icon = item.getUrl1();
            Date lastModified = item.getLastModified();
            // No image load without both a URL and a timestamp; the old picture is cleared on reuse.
            if (!Utils.isEmpty(icon) && lastModified != null) {
                String filename = Utils.toFileName(icon);
                String imageUrl = Utils.toUrl(icon);
                il.loadUrl(holder.ivIcon, filename, imageUrl, lastModified);
            } else {
                holder.ivIcon.setImageDrawable(null);
            }

            // The listener is reset on every bind, so a recycled holder reports its current
            // position as fixed when it was bound.
            holder.divItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, position);
                    }
                }
            });
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    /**
     * 设置Item点击监听
     */
    public void setOnItemClickListener(RecyclerExtras.OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Each view is looked up once per inflated row. ivIcon is declared as ImageView, but the bind
     * code casts it to LabelRoundedImageView.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        public LinearLayout divItem;
        public ImageView ivIcon;
        public TextView tvPlace;
        public TextView tvTitle;
        public TextView tvUser;
        public TextView tvScore;

        public ItemHolder(View v) {
            super(v);
            this.divItem = (LinearLayout)v.findViewById(R.id.divItem);
            this.ivIcon = (ImageView)v.findViewById(R.id.ivIcon);
            this.tvPlace = (TextView)v.findViewById(R.id.tvPlace);
            this.tvTitle = (TextView)v.findViewById(R.id.tvTitle);
            this.tvUser = (TextView)v.findViewById(R.id.tvUser);
            this.tvScore = (TextView)v.findViewById(R.id.tvScore);
        }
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
    public void onItemClick(View view, int position) {
        try {
            GameResult item = items.get(position);
            // The +1 makes position 0 read 第1项. A position past the end of the list throws and is
            // only logged.
            String msg = String.format("您点击了第%d项，条项名称是%s", position + 1, item.getTitle());
            DialogUtils.alert(context, msg);
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }
}
