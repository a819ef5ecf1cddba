/*
 * Binds a list of Game entries to RecyclerView rows inflated from a caller-supplied layout. Each
 * row gets a title, a location, a time range, a state label set on the icon view, and an icon
 * fetched through the adapter's own ImageLoader. The list reference is kept as passed, so clearEx
 * empties the caller's list as well as the loader's state. Row and button clicks pass the bound
 * position to the listener stored by setOnItemClickListener, and do nothing until one is set. The
 * adapter also implements that listener itself, turning a position into a one-based message for
 * DialogUtils.alert.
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
import com.lordedex.hwas.entity.Game;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.ImageLoader;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.LabelImageView;
import com.lordedex.hwas.widget.RecyclerExtras;

import java.util.Date;
import java.util.List;

public class GameInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerExtras.OnItemClickListener {
    private static final String TAG = "GameInfoAdapter";

    private Context context;
    private int resId;
    private List<Game> items;
    private ImageLoader il;
    private RecyclerExtras.OnItemClickListener mOnItemClickListener;

    /**
     * Any exception here, including one from ImageLoader construction, is only logged and leaves
     * il null. A null items list is stored as is, and getItemCount then reports 0.
     */
    public GameInfoAdapter(Context context, int resId, List<Game> items, int maxWidth, int maxHeight, boolean zoom) {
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
     * The loader is cleared first, then the list. A null items list throws inside the try and is
     * only logged. No change notification is sent, so the RecyclerView sees the empty list only
     * once the caller notifies it.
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
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            // attachToRoot is false, so the parent supplies layout params while RecyclerView adds
            // the view itself. An inflation failure is logged, and null is returned as the holder.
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
            Game item = items.get(position);

            String title = item.getTitle();
            holder.tvTitle.setText(title);

            String addressStr = "地点：" + item.getHostAddress();
            holder.tvAddress.setText(addressStr);

            String pollDate = Utils.formatDateTimeRange(item.getPollBeginDate(), item.getPollEndDate());
            String timeStr = "时间：" + pollDate;
            holder.tvTime.setText(timeStr);

            // The cast below requires the layout's ivIcon to be a LabelImageView. Otherwise the
            // ClassCastException is caught, and the rest of this bind is skipped, including the
            // image and both click listeners.
            String stateName = item.getStateName();
            ((LabelImageView) holder.ivIcon).setLabelText(stateName);

            // 加载图片
            String icon = item.getPortrait();
            Date lastModified = item.getLastModified();
            // With no portrait or no timestamp the image view is cleared, so a recycled
            // holder does not show the previous row's picture.
            if (!Utils.isEmpty(icon) && lastModified != null) {
                String filename = Utils.toFileName(icon);
                String imageUrl = Utils.toUrl(icon);
                il.loadUrl(holder.ivIcon, filename, imageUrl, lastModified);
            } else {
                holder.ivIcon.setImageDrawable(null);
            }

            // Listeners are replaced on every bind, so a recycled holder reports the position it
            // was last bound to. That position is fixed at bind time, not read at click time.
            holder.divItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, position);
                    }
                }
            });
            // The detail button reports the same position as the whole row, so the listener can
            // tell them apart only by the View argument.
            holder.btnLookDetail.setOnClickListener(new View.OnClickListener() {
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
        // Only one listener is held. A later call replaces it, and null turns clicks off.
        this.mOnItemClickListener = listener;
    }

    /**
     * Each child view is looked up once per inflated row. An id missing from the layout leaves its
     * field null, and the bind step that uses it throws into the logged catch.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        public LinearLayout divItem;
        public ImageView ivIcon;
        public TextView tvTitle;
        public TextView tvAddress;
        public TextView tvTime;
        public Button btnLookDetail;

        public ItemHolder(View v) {
            super(v);
            this.divItem = (LinearLayout)v.findViewById(R.id.divItem);
            this.ivIcon = (ImageView)v.findViewById(R.id.ivIcon);
            this.tvTitle = (TextView)v.findViewById(R.id.tvTitle);
            this.tvAddress = (TextView)v.findViewById(R.id.tvAddress);
            this.tvTime = (TextView)v.findViewById(R.id.tvTime);
            this.btnLookDetail = (Button)v.findViewById(R.id.btnLookDetail);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        try {
            Game item = items.get(position);
            // position + 1 gives a one-based index, so a tap on position 0 reads 第1项. An
            // out-of-range position throws from items.get and is only logged.
            String msg = String.format("您点击了第%d项，条项名称是%s", position + 1, item.getTitle());
            DialogUtils.alert(context, msg);
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }
}
