/*
 * Shows content items in a RecyclerView, one row per item inflated from a layout the caller passes
 * in. Each row has a 1-based number before its title and a badge when the item has marks. Its icon
 * is loaded from a URL for images or from a resource type otherwise. The row whose position equals
 * selectedPosition is drawn bold, in the checked color and with the selected border. Row taps go
 * to the listener set through setOnItemClickListener, with the adapter position, and clearEx
 * empties the rows and resets both the selection and the image loader.
 */
package com.lordedex.hwas.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordedex.hwas.R;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.ImageLoader;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 媒体画廊
 */
public class ContentGalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements RecyclerExtras.OnItemClickListener {

    private static final String TAG = "ContentGalleryAdapter";
    private Context context;
    /**
     * -99 means nothing is selected: it never equals a bound position, which is always 0 or more,
     * so no row is highlighted until a valid index is stored.
     */
    private int selectedPosition = -99;
    private int resId;
    /**
     * The constructor adds the given items into this list, so later adds or removes on the
     * caller's list do not show here.
     */
    private List<ContentItem> items = new ArrayList<>();
    private RecyclerExtras.OnItemClickListener mOnItemClickListener;
    private ImageLoader il;

    private int titleColorChecked = Color.BLACK;
    private int titleColorNormal = Color.BLACK;

    private Drawable borderChecked = null;
    private Drawable borderNormal = null;

    /**
     * Any exception while reading the colors and drawables or building the ImageLoader is only
     * logged, and every field from the failing step onward keeps its default.
     */
    public ContentGalleryAdapter(Context _context,
                                 int _resId,
                                 List<ContentItem> _items,
                                 int iconWidth,
                                 int iconHeight,
                                 boolean fixShape) {
        try {
            context = _context;
            resId = _resId;
            if (_items != null && _items.size() > 0) items.addAll(_items);
            titleColorChecked = ContextCompat.getColor(context, R.color.tx_red);
            titleColorNormal = ContextCompat.getColor(context, R.color.tx_black);
            borderChecked = ContextCompat.getDrawable(context, R.drawable.panel_bg_item_selected);
            borderNormal = ContextCompat.getDrawable(context, R.drawable.panel_bg_item_normal);
            il = new ImageLoader(context, iconWidth, iconHeight, fixShape);
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    /**
     * notifyDataSetChanged runs only when there were rows to remove, so clearing an empty adapter
     * triggers no redraw.
     */
    public void clearEx() {
        try {
            selectedPosition = -99;
            if (null != il) il.clearEx();
            if (null != items && items.size() > 0) {
                items.clear();
                notifyDataSetChanged();
            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    /**
     * Every row uses the same layout, so a single view type is enough.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemHolder holder = null;
        try {
            // attachToRoot is false because the RecyclerView adds the row itself; passing the
            // parent still lets the layout's own layout parameters apply.
            View view = LayoutInflater.from(context).inflate(resId, parent, false);
            holder = new ItemHolder(view);
            view.setTag(holder);
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        try {
            if (null != items && items.size() > 0
                    && position >= 0 && position < items.size()) {
                ItemHolder hd = (ItemHolder) holder;
                ContentItem c = items.get(position);
                String title = c.getTitle();
                // The number is 1-based and is joined straight to the title with no separator:
                // position 0 with title Cat shows 1Cat, and a null title shows 1null.
                hd.tvTitle.setText((position + 1) + title);

                /*
                选中项加粗、变色并换边框
                 */
                TextPaint titlePaint = hd.tvTitle.getPaint();
                // Both branches set all three attributes because holders are reused; a recycled
                // row would otherwise keep the highlight of the item it showed before.
                if (selectedPosition == position) {
                    titlePaint.setFakeBoldText(true);
                    hd.tvTitle.setTextColor(titleColorChecked);
                    hd.divBorder.setBackground(borderChecked);
                } else {
                    titlePaint.setFakeBoldText(false);
                    hd.tvTitle.setTextColor(titleColorNormal);
                    hd.divBorder.setBackground(borderNormal);
                }

                // GONE rather than INVISIBLE, so a row without marks leaves no empty space for the
                // badge.
                if (c.getMarkCnt() > 0L) {
                    hd.ivBadge.setVisibility(View.VISIBLE);
                } else {
                    hd.ivBadge.setVisibility(View.GONE);
                }

                String resType = c.getResType();
                // Image items need both a last-modified date and a non-empty icon string, from
                // which the file name and URL are built. Every other content type is loaded by its
                // resource type.
                if (c.getContentType().equals("image")) {
                    String icon = c.getIcon();
                    Date lastModified = c.getLastModified();
                    if (lastModified != null && !Utils.isEmpty(icon)) {
                        String fn = Utils.toFileName(icon);
                        String url = Utils.toUrl(icon);
                        il.loadUrl(hd.ivIcon, fn, url, lastModified);
                    }
                } else {
                    il.loadRes(hd.ivIcon, resType);
                }

                // The listener keeps the position from this bind and reads mOnItemClickListener at
                // click time, so a listener set after binding still receives taps.
                hd.divItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (null != mOnItemClickListener)
                                mOnItemClickListener.onItemClick(v, position);
                        } catch (Exception ee) {
                            LogUtil.log(TAG, ee.getMessage(), ee);
                        }
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        return (null != items && items.size() > 0) ? items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an id belongs to a slot, not to an item.
        return position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Only stores the index and calls no notify method, so rows already on screen keep their old
     * look until they are bound again.
     */
    public void setSelectedPosition(int value) {
        this.selectedPosition = value;
    }

    /**
     * 设置Item点击监听
     *
     * @param listener
     */
    public void setOnItemClickListener(final RecyclerExtras.OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Shows an alert with the 1-based number and title of the tapped item and ignores out-of-range
     * positions; it receives row taps only when the adapter itself is passed to
     * setOnItemClickListener.
     */
    @Override
    public void onItemClick(View view, int pos) {
        try {
            if (null != items && items.size() > 0
                    && pos >= 0 && pos < items.size()) {
                String msg = String.format("您点击了第%d项，条项名称是%s",
                        pos + 1,
                        items.get(pos).getTitle());
                DialogUtils.alert(context, msg);
            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    /**
     * Looks up the five child views by id once per inflated row; binding then uses all of them
     * without null checks.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        public ViewGroup divItem;
        public ViewGroup divBorder;
        public ImageView ivIcon;
        public TextView tvTitle;
        public ImageView ivBadge;

        public ItemHolder(View itemView) {
            super(itemView);
            divItem = (ViewGroup) itemView.findViewById(R.id.divItem);
            divBorder = (ViewGroup) itemView.findViewById(R.id.divBorder);
            ivIcon = (ImageView) itemView.findViewById(R.id.ivIcon);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            ivBadge = (ImageView) itemView.findViewById(R.id.ivBadge);
        }
    }
}
