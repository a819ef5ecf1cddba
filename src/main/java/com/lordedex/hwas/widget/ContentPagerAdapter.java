/*
 * Pages through content items in a ViewPager, one page per item inflated from a layout the caller
 * passes in. A text item's page shows its title and description as HTML in a WebView. Any other
 * page shows an image loaded from a URL or from a resource type. With reverse layout, calcPosition
 * mirrors page positions into list indexes. Pages are cached in views by page position, while
 * selectedPosition and click callbacks use list indexes. instantiateItem reuses cached pages,
 * destroyItem detaches and blanks them, and setSelectedPosition recolors the old and new titles in
 * place.
 */
package com.lordedex.hwas.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordedex.hwas.R;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.ImageLoader;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 媒体浏览器
 */
public class ContentPagerAdapter extends PagerAdapter
        implements RecyclerExtras.OnItemClickListener {

    private static final String TAG = "ContentPagerAdapter";
    /**
     * Used with empty data to blank a page's WebView.
     */
    private static final String htmlMime = "text/html; charset=UTF-8";
    private Context context;
    private int resId;
    private List<ContentItem> items = new ArrayList<>();
    /**
     * destroyItem only detaches a page and leaves its entry here, so the same view is rebound when
     * that position comes back.
     */
    private HashMap<Integer, View> views = new HashMap<>();

    private ImageLoader il;
    // 是否反序，从右到左布局
    private boolean reverseLayout = false;
    // 当前页
    private int selectedPosition = -99;

    private RecyclerExtras.OnItemClickListener mOnItemClickListener;

    private int titleColorChecked = Color.BLACK;
    private int titleColorNormal = Color.BLACK;

    /**
     * Any exception is only logged, and every field from the failing step onward keeps its
     * default, so reverse layout stays off if the ImageLoader cannot be built.
     */
    public ContentPagerAdapter(Context _context,
                               int _resId,
                               List<ContentItem> _items,
                               int iconWidth,
                               int iconHeight,
                               boolean fixShape,
                               boolean _reverse) {
        try {
            context = _context;
            resId = _resId;
            if (_items != null && _items.size() > 0) items.addAll(_items);

            il = new ImageLoader(context, iconWidth, iconHeight, fixShape);
            reverseLayout = _reverse;
            titleColorChecked = ContextCompat.getColor(context, R.color.tx_red);
            titleColorNormal = ContextCompat.getColor(context, R.color.tx_black);
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    public boolean isReverseLayout() {
        return reverseLayout;
    }

    /**
     * notifyDataSetChanged runs only when there were items to remove.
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

    @Override
    public int getCount() {
        return (null != items && items.size() > 0) ? items.size() : 0;
    }

    /**
     * instantiateItem returns the page view itself as its key object, so comparing identity is
     * enough.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try {
            if (null != items && items.size() > 0
                    && position >= 0 && position < items.size()) {
                // The view is removed from the container but stays cached. Its content is blanked
                // by kind: a text page gets empty HTML, while an image page has its image cleared
                // and, if it is a PinchImageView, its zoom reset.
                if (views.containsKey(position)) {
                    View view = views.get(position);
                    if (view != null) {
                        container.removeView(view);
                        ItemHolder hd = (ItemHolder) view.getTag();
                        if (hd.isText) {
                            if (hd.wvInfo.getVisibility() == View.VISIBLE) {
                                hd.wvInfo.loadData("", htmlMime, null);
                            }
                        } else {
                            if (hd.ivIcon.getVisibility() == View.VISIBLE) {
                                il.clear(hd.ivIcon);
                                if (hd.ivIcon instanceof PinchImageView)
                                    ((PinchImageView) hd.ivIcon).reset();
                            }
                        }
                    }

                    log("destroyItem success", position);
                } else {
                    log("destroyItem else", position);
                }
            }
        } catch (Exception e) {
            log("destroyItem failure", position);
            LogUtil.log(TAG, e.getMessage());
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View rst = null;
        try {
            if (null != items && items.size() > 0
                    && position >= 0 && position < items.size()) {
                ItemHolder hd = null;
                // A cached view is reused as it is. Otherwise a new one is inflated without
                // attaching, stored under the page position, and added to the container just
                // below.
                if (views.containsKey(position)) {
                    rst = views.get(position);
                    hd = (ItemHolder) rst.getTag();
                } else {
                    rst = LayoutInflater.from(context).inflate(resId, container, false);
                    hd = new ItemHolder(rst);
                    rst.setTag(hd);
                    views.put(position, rst);
                }
                container.addView(rst);

                if (null != hd) {
                    // 修正位序
                    int fixPosition = calcPosition(position);
                    ContentItem c = items.get(fixPosition);
                    String title = c.getTitle();
                    String summary = c.getDescription();

                    hd.tvTitle.setText(title);
                    String contentType = c.getContentType();
                    String resType = c.getResType();

                    // Each branch sets both views' visibility and blanks the other view, because a
                    // cached page may have shown the other kind of item before. A null title or
                    // description appears as the text null, and both are escaped so any markup in
                    // them shows as plain text.
                    if (contentType.equals("text")) {
                        hd.isText = true;
                        hd.ivIcon.setVisibility(View.GONE);
                        hd.wvInfo.setVisibility(View.VISIBLE);
                        il.clear(hd.ivIcon);

                        String md = "<h2>" + TextUtils.htmlEncode(title == null ? "null" : title) + "</h2>"
                                + "<h3>" + TextUtils.htmlEncode(summary == null ? "null" : summary) + "</h3>";
                        hd.wvInfo.loadDataWithBaseURL(null, md, "text/html", "UTF-8", null);
                    } else {
                        hd.isText = false;
                        hd.wvInfo.setVisibility(View.GONE);
                        hd.ivIcon.setVisibility(View.VISIBLE);
                        hd.wvInfo.loadData("", htmlMime, null);

                        if (contentType.equals("image")) {
                            Date lastModified = c.getLastModified();
                            // 优先使用大图
                            String content = c.getContent();
                            // Falls back to the icon only when the content string is empty;
                            // nothing is loaded if both are empty or the date is missing.
                            if (Utils.isEmpty(content))
                                content = c.getIcon();
                            if (!Utils.isEmpty(content) && lastModified != null) {
                                String fn = Utils.toFileName(content);
                                String url = Utils.toUrl(content);
                                il.loadUrl(hd.ivIcon, fn, url, lastModified);
                            }
                        } else {
                            il.loadRes(hd.ivIcon, resType);
                        }
                    }

                    // Compared with fixPosition, not the page position, because selectedPosition
                    // holds a list index.
                    if (fixPosition == selectedPosition) {
                        hd.tvTitle.setTextColor(titleColorChecked);
                    } else {
                        hd.tvTitle.setTextColor(titleColorNormal);
                    }

                    // 监听图片点击
                    hd.ivIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // Sends the list index, converted from the page position with
                                // calcPosition so reverse layout is handled here.
                                if (null != mOnItemClickListener)
                                    mOnItemClickListener.onItemClick(view, calcPosition(position));
                            } catch (Exception ee) {
                                LogUtil.log(TAG, ee.getMessage(), ee);
                            }
                        }
                    });

                    log("instItem success", position);
                } else {
                    log("instItem else", position);
                }
            }
        } catch (Exception e) {
            log("instItem failure", position);
            LogUtil.log(TAG, e.getMessage());
        }

        return rst;
    }

    // 反序布局时换算位序
    public int calcPosition(int position) {
        // Mirrors index p to size-1-p, so 1 of 5 becomes 3; applying it twice gives p back, so it
        // converts in both directions. It returns the value unchanged when reverse layout is off,
        // or when the position is out of range.
        int fixPosition = position;
        if (reverseLayout) {
            if (null != items && items.size() > 0
                    && position >= 0 && position < items.size()) {
                fixPosition = items.size() - (position + 1);
            }
        }
        return fixPosition;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Takes a list index and does nothing if the list is empty, the index is out of range or it is
     * already selected. Titles are recolored only for pages in the cache, found through
     * calcPosition of each index. Pages not cached get their color when instantiateItem binds
     * them.
     */
    public void setSelectedPosition(int value) {
        try {
            log("ContentPagerAdapter.setCurrentItem oldPosition=" + selectedPosition
                    + ",newPosition=" + value, value);
            if (null != items && items.size() > 0
                    && value >= 0 && value < items.size()) {
                if (selectedPosition != value) {
                    ItemHolder hd = null;

                    // This range check skips the -99 no-selection value.
                    if (selectedPosition >= 0 && selectedPosition < items.size()) {
                        int nodePosition = calcPosition(selectedPosition);
                        if (views.containsKey(nodePosition)) {
                            View view = views.get(nodePosition);
                            if (view != null) {
                                hd = (ItemHolder) view.getTag();
                            }
                        }
                        if (hd != null) {
                            hd.tvTitle.setTextColor(titleColorNormal);
                        }
                    }

                    // Reset so that, if the new page is not cached, the old page's title is not
                    // turned to the checked color.
                    hd = null;
                    if (value >= 0 && value < items.size()) {
                        int nodePosition = calcPosition(value);
                        if (views.containsKey(nodePosition)) {
                            View view = views.get(nodePosition);
                            if (view != null) {
                                hd = (ItemHolder) view.getTag();
                            }
                        }
                        if (null != hd) {
                            hd.tvTitle.setTextColor(titleColorChecked);
                        }

                        selectedPosition = value;
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    /*
   设置Item点击监听
   */
    public void setOnItemClickListener(final RecyclerExtras.OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * With the adapter set as its own listener, this receives list indexes from the icon click,
     * already converted by calcPosition. It alerts the 1-based number and title and ignores
     * out-of-range indexes.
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

    private void log(String log, int position) {
    }

    /**
     * Kept in the page view's tag; isText records which child is showing, so destroyItem knows
     * whether to blank the WebView or the image.
     */
    public class ItemHolder {
        public boolean isText = false;
        public ViewGroup divItem;
        public WebView wvInfo;
        public ImageView ivIcon;
        public TextView tvTitle;

        public ItemHolder(View itemView) {
            divItem = (ViewGroup) itemView.findViewById(R.id.divItem);
            wvInfo = (WebView) itemView.findViewById(R.id.wvInfo);
            ivIcon = (ImageView) itemView.findViewById(R.id.ivIcon);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
        }
    }
}
