/*
 * Binds a list of User records to RecyclerView rows showing a name, a description, an icon and,
 * for level 3, a badge. When showFollow is set, each row whose user id differs from the userId
 * given to the constructor shows either a follow or a followed button, chosen by getUserFollowed.
 * The row whose id matches userId, and every row when showFollow is false, shows neither button.
 * Clicks on the row and on both buttons go to the one listener set with setOnItemClickListener,
 * with the clicked view and the bound position. clearEx clears the shared ImageLoader and the list
 * together.
 */
package com.lordedex.hwas.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordedex.hwas.R;
import com.lordedex.hwas.entity.User;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.ImageLoader;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.RecyclerExtras;

import java.util.Date;
import java.util.List;

public class TeacherInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerExtras.OnItemClickListener {
    private static final String TAG = "TeacherInfoAdapter";
    private Context context;
    /**
     * False by default; when false, the follow buttons stay hidden on every row, whatever the
     * follow count.
     */
    private boolean showFollow = false;
    /**
     * Compared with each user's id so that the matching row never gets a follow button.
     */
    private int userId = 0;
    private int resId;
    private List<User> items;
    private ImageLoader il;

    /**
     * Keeps a reference to the caller's list rather than a copy. An exception while creating the
     * loader is only logged.
     */
    public TeacherInfoAdapter(Context context, int userId, int resId, List<User> items, int thumb_width, int thumb_height, boolean resizeAllow, boolean showFollow) {
        try {
            this.context = context;
            this.userId = userId;
            this.resId = resId;
            this.items = items;
            this.showFollow = showFollow;
            il = new ImageLoader(context, thumb_width, thumb_height, resizeAllow);
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    /**
     * The loader is cleared before the list, and no change notification is sent to the
     * RecyclerView.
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
     * Finds each view of a row once per holder; the layout passed as resId has to contain all
     * seven ids.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        public LinearLayout divItem;
        public ImageView ivIcon;
        public TextView tvTitle;
        public ImageView ivBadge;
        public TextView tvDesc;
        public Button btnFollowed;
        public Button btnFollow;

        public ItemHolder(View v) {
            super(v);
            divItem = (LinearLayout) v.findViewById(R.id.divItem);
            ivIcon = (ImageView) v.findViewById(R.id.ivIcon);
            tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            ivBadge = (ImageView) v.findViewById(R.id.ivBadge);
            tvDesc = (TextView) v.findViewById(R.id.tvDesc);
            btnFollowed = (Button) v.findViewById(R.id.btnFollowed);
            btnFollow = (Button) v.findViewById(R.id.btnFollow);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        try {
            // attachToRoot is false because RecyclerView adds the row to its parent itself.
            View v = LayoutInflater.from(context).inflate(resId, parent, false);
            viewHolder = new TeacherInfoAdapter.ItemHolder(v);
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        try {
            // The cast holds because only ItemHolder is ever created in onCreateViewHolder.
            final TeacherInfoAdapter.ItemHolder vh = (TeacherInfoAdapter.ItemHolder) holder;
            User user = items.get(position);
            vh.tvTitle.setText(user.getName());
            vh.tvDesc.setText(user.getDescription());
            // The badge shows only for level 3. The else branch hides it again on recycled holders
            // that last showed a level 3 user.
            if (user.getOuLevelId() == 3) {
                vh.ivBadge.setVisibility(View.VISIBLE);
            } else {
                vh.ivBadge.setVisibility(View.GONE);
            }
            // Example: with userId 7 and showFollow true, the user with id 7 gets no buttons,
            // while id 9 with a follow count of 2 gets the followed button and id 9 with 0 gets
            // the follow button.
            if (showFollow && user.getId() != userId) {
                // Any positive follow count counts as followed. Exactly one of the two buttons is
                // made visible, and the other is hidden.
                if (user.getUserFollowed() > 0) {
                    vh.btnFollow.setVisibility(View.GONE);
                    vh.btnFollowed.setVisibility(View.VISIBLE);
                } else {
                    vh.btnFollowed.setVisibility(View.GONE);
                    vh.btnFollow.setVisibility(View.VISIBLE);
                }
            } else {
                vh.btnFollow.setVisibility(View.GONE);
                vh.btnFollowed.setVisibility(View.GONE);
            }
            String icon = user.getIcon();
            Date lastModified = user.getLastModified();
            // Rows without an icon name or date skip loading and clear any recycled image.
            if (!Utils.isEmpty(icon) && lastModified != null) {
                String itemfile = Utils.toFileName(icon);
                String urlstr = Utils.toUrl(icon);
                il.loadUrl(vh.ivIcon, itemfile, urlstr, lastModified);
            } else {
                vh.ivIcon.setImageDrawable(null);
            }
            // The row and both buttons report the same captured position; the receiver uses the
            // view to tell follow from followed from a row tap.
            vh.divItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) mOnItemClickListener.onItemClick(v, position);
                }
            });
            vh.btnFollowed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) mOnItemClickListener.onItemClick(v, position);
                }
            });
            vh.btnFollow.setOnClickListener(new View.OnClickListener() {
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
        // When the list is null, the adapter reports zero rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only one view type exists, so holders are interchangeable between rows.
        return 0;
    }

    /**
     * Null by default, so clicks are ignored until setOnItemClickListener supplies a listener.
     */
    private RecyclerExtras.OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(RecyclerExtras.OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public void onItemClick(View view, int position) {
        try {
            String ss = String.format("你点击了第%d项，名称是%s", position + 1, items.get(position).getName());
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
