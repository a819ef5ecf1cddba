/*
 * Shows content items in a RecyclerView gallery in which the adapter remembers the selected
 * position. setAdapter must be called first, with the activity, the adapter, whether to
 * auto-centre, and the view and item widths used for centring. setCurrentItem marks, redraws and
 * scrolls to an item. With auto-centre on, it also posts a message that calls centerVisibleItem
 * 100 ms later, which scrolls so that the selected item lands near the middle of the visible
 * range.
 */
package com.lordedex.hwas.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.lordedex.hwas.activity.BaseActivity;
import com.lordedex.hwas.util.LogUtil;

/**
 * Gallery选择底上内容的Widget
 *
 */
public class ContentGallery extends RecyclerView {

    private static final String TAG = "ContentGallery";

    /**
     * 中心显示
     */
    private static final int CENTER_VISIBLE_ITEM = 910001;

    private BaseActivity activity = null;
    private ContentGalleryAdapter adapter = null;
    /**
     * Both widths start at 1 and are clamped to at least 1 in setAdapter, because
     * centerVisibleItem divides by itemWidth.
     */
    private int itemWidth = 1;
    private int viewWidth = 1;

    private boolean autoCenter = false;

    /**
     * Runs deferred centring requests on the creating thread; failures are logged, not thrown.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == CENTER_VISIBLE_ITEM) {
                    // The payload is the Integer position boxed by setCurrentItem.
                    int obj = (int)msg.obj;
                    centerVisibleItem(obj);
                }
            } catch (Exception ex) {
                LogUtil.log(TAG, ex.getMessage(), ex);
            }
            super.handleMessage(msg);
        }
    };

    private void sendMessage(int what, Object obj, int delayMillis) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        handler.sendMessageDelayed(msg, delayMillis);
    }


    public ContentGallery(Context context) {
        super(context);
    }

    public ContentGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContentGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAdapter(
            BaseActivity mContext,
            ContentGalleryAdapter adapter,
            boolean autoCenter,
            int viewWidthSize,
            int itemWidthSize) {

        this.activity = mContext;
        this.adapter = adapter;
        this.autoCenter = autoCenter;
        this.itemWidth  = itemWidthSize;
        this.viewWidth = viewWidthSize;
        // Non-positive sizes become 1 rather than being rejected.
        if (this.viewWidth < 1) {
            this.viewWidth = 1;
        }
        if (this.itemWidth < 1) {
            this.itemWidth = 1;
        }

        super.setAdapter(adapter);
    }

    public void setCurrentItem(int position) {
        if (null != adapter) {
            // 设定当前选择的点
            adapter.setSelectedPosition(position);
            // 重画当前点
            adapter.notifyDataSetChanged();
            // 传送到指定点
            this.scrollToPosition(position);
            if (this.autoCenter) {
                // Centring is deferred by 100 ms, so it reads the visible range after the scroll
                // request above. Without an adapter the call does nothing.
                sendMessage(CENTER_VISIBLE_ITEM, position, 100);
            }
        }
    }

    public int getCurrentItem() {
        // -1 means no adapter has been set yet.
        return null != adapter ? adapter.getSelectedPosition() : -1;
    }

    public void centerVisibleItem(int position) {
        if (null == adapter) return;
        int itemCount = adapter.getItemCount();
        if (itemCount <= 0) return;

        // Out-of-range positions are ignored without scrolling.
        if (position < 0 || position >= itemCount) return;
        // 可显示最左侧点
        LinearLayoutManager lm = (LinearLayoutManager)getLayoutManager();
        int leftIndex = lm.findFirstCompletelyVisibleItemPosition();
        int rightIndex = lm.findLastCompletelyVisibleItemPosition();
        if (leftIndex < 0) {
            leftIndex = 0;
        }
        // With no completely visible item, the right edge is estimated from the widths. For
        // example, viewWidth 1080 at density 3 is 360 dp, which divided by itemWidth 60 gives
        // index 6.
        if (rightIndex < 0) {
            this.getMeasuredWidth();
            DisplayMetrics metrics = new DisplayMetrics();
            this.getDisplay().getMetrics(metrics);
            int viewAllCount = (int)Math.floor(((double)this.viewWidth / (double)metrics.density) / (double)this.itemWidth);
            rightIndex = viewAllCount;
        }
        if (rightIndex < 0) {
            rightIndex = 0;
        }

        // margin is the selected item's distance from the middle of the visible range, rounded
        // away from zero. For example, with range 0 to 6 and position 5, margin is 2 and
        // moveOffset is 2.
        double displayRangeHalf = (double)(rightIndex - leftIndex)/2;
        double margin = (position - (leftIndex+rightIndex)/2.0);
        int dir = margin < 0 ? -1 : 1;
        int moveOffset = (int)(dir * Math.ceil(Math.abs(margin)));
        int displayOffsetHalf = (int)Math.floor(displayRangeHalf);
        int willVisibleIndex;
        // 可以显示点就滚动
        if (position > rightIndex) {
            willVisibleIndex = position + displayOffsetHalf;
        }
        else if (position < leftIndex) {
            willVisibleIndex = position - displayOffsetHalf;
        }
        else {
            // 左右可显示点
            if (dir < 0) {
                // 左侧点滑动到中心部
                willVisibleIndex = leftIndex + moveOffset;
            }
            else {
                // 右侧点滑动到中心部
                willVisibleIndex = rightIndex + moveOffset;
            }
        }
        // The target is clamped to a valid index, so near either end the selected item may stay
        // off-centre.
        if (willVisibleIndex > itemCount-1) {
            willVisibleIndex = itemCount-1;
        }
        if (willVisibleIndex < 0) {
            willVisibleIndex = 0;
        }
        this.scrollToPosition(willVisibleIndex);
    }
}
