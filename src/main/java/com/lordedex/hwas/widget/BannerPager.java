/*
 * Shows a row of banner images that the user can swipe, with one radio-button dot per image as a
 * position indicator, and it advances the page automatically every five seconds. setBannerItems is
 * the entry point: it tears down the previous pager and dots, builds one image view and one dot
 * per item, then creates a ViewPager whose page positions map onto the images by modulo, so paging
 * appears endless. A Handler message loop drives the automatic scrolling. Clicks on any page
 * report the image index of the current page to the registered listener.
 */
package com.lordedex.hwas.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.lordedex.hwas.R;
import com.lordedex.hwas.util.DisplayUtils;
import com.lordedex.hwas.util.ImageLoader;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 产品资讯、图片SCROLL
 *
 */
public class BannerPager extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = "BannerPager";

    /**
     * 图片滚动标识
     */
    private static final int SCROLL_BANNER_IMAGE = 990101;
    /**
     * 图片滚动时间间隔
     */
    private static final int SCROLL_BANNER_INTERVAL = 5000;

    /**
     * Source items for the current banner; setBannerItems replaces the list and clearEx leaves it
     * as it is.
     */
    private List<BannerItem> imageItems = new ArrayList<>();
    /**
     * Image views in the same order as imageItems, so image index i also matches indicator child i
     * in rgIndicator.
     */
    private List<AppCompatImageView> imageViews = new ArrayList<>();
    private ViewGroup divViewPager;
    private RadioGroup rgIndicator;
    /**
     * Created fresh on each build in initImageViews and released in clearEx; null whenever no
     * banner is built.
     */
    private ImageLoader il = null;
    private ViewPager viewPager;
    /**
     * Starting page set for multi-image banners; it is a multiple of the image count so that it
     * maps to image 0.
     */
    private int defaultPosition = 0;
    private Context context;
    /**
     * Receives image indexes from onClick; it is called without a null check, so it has to be
     * registered before any banner image can be clicked.
     */
    private BannerClickListener mListener;

    /**
     * Runs the auto-scroll loop on the thread that created the view: each SCROLL_BANNER_IMAGE
     * message scrolls one page and queues the next. Any exception is logged, so one failed tick
     * does not escape to the looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == SCROLL_BANNER_IMAGE) {
                    // The payload is the scroll direction, boxed as an Integer by sendMessage, and
                    // is read back through its string form.
                    int obj = Integer.parseInt(msg.obj.toString());
                    scrollBannerImage(obj);
                }
            } catch (Exception ex) {
                LogUtil.log(TAG, ex.getMessage(), ex);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Takes a pooled Message rather than allocating one. The payload is passed unchanged to the
     * handler.
     */
    private void sendMessage(int what, Object obj, int delayMillis) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        handler.sendMessageDelayed(msg, delayMillis);
    }

    public BannerPager(Context context) {
        this(context, null);
    }

    public BannerPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The inflated layout supplies divViewPager and rgIndicator, which every later method
        // uses, so it must exist before any other call.
        initView();
    }

    /**
     * 处理图片滚动
     */
    private void scrollBannerImage(final int focus) {

        // Dropping any pending tick before posting the next keeps at most one tick in the queue,
        // so repeated calls cannot speed the rotation up.
        handler.removeMessages(SCROLL_BANNER_IMAGE);
        sendMessage(SCROLL_BANNER_IMAGE, focus, SCROLL_BANNER_INTERVAL);

        // The next tick is queued before this check, so the loop keeps running with no images
        // until clearEx removes the message.
        if (imageViews.size() <= 0 || viewPager == null) {
            // 没有图片或未初始化
            return;
        }

        // The direction is whatever value the message carried; initViewPager starts the loop with
        // 66.
        viewPager.arrowScroll(focus);
    }

    public void clearEx() {

        // Stops the auto-scroll loop first, so no tick can fire against the pager being removed
        // below.
        handler.removeMessages(SCROLL_BANNER_IMAGE);

        if (null != il) {
            // 释放图片引用
            il.clearEx();
            il = null;
        }

        // Detaching the pager also drops its adapter's pages; a new pager is created on the next
        // build.
        if (null != viewPager) {
            divViewPager.removeView(viewPager);
            viewPager = null;
        }

        // A new list rather than clear(), so the image views of the old build are no longer
        // referenced here.
        imageViews = new ArrayList<>();
        rgIndicator.removeAllViews();
    }

    private void initImageViews() {

        if (null != imageItems && imageItems.size() > 0) {

            int imageWidth;
            int imageHeight;
            // The loader is sized to the full screen width. The height is the container's last
            // measured height, which is 0 if the container has not been measured yet.
            int displayScreenWidth = DisplayUtils.getScreenWidth(context);
            imageWidth = displayScreenWidth;
            imageHeight = divViewPager.getMeasuredHeight();
            il = new ImageLoader(context, imageWidth, imageHeight, true);

            // 初始化定位工具button
            int indicatorSize = DisplayUtils.dip2px(context, 16);
            // Image view i and indicator button i are created in the same pass, which keeps the
            // two lists index-aligned.
            for (int i = 0; i < imageItems.size(); i++) {

                // 填充显示区图片
                BannerItem b = imageItems.get(i);

                AppCompatImageView bannerImage = new AppCompatImageView(context);
                bannerImage.setLayoutParams(new LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                bannerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The resource image is shown at once and stays visible until, or unless, the
                // loader replaces it.
                bannerImage.setImageResource(b.getImgResId());
                bannerImage.setOnClickListener(this);
                imageViews.add(bannerImage);

                // 动态装载图片
                String fileName = b.getImgFileName();
                String fileUrl = b.getImgUrl();
                Date lastModified = b.getImgLastModified();
                // A remote image is loaded only when file name, URL and modification date are all
                // present; otherwise the resource image stays.
                if (!Utils.isEmpty(fileName)
                        && !Utils.isEmpty(fileUrl)
                        && null != lastModified) {
                    il.loadUrl(bannerImage, fileName, fileUrl, lastModified);
                }

                // 填充图片定位工具
                RadioButton indicatorButton = new RadioButton(context);
                indicatorButton.setLayoutParams(new RadioGroup.LayoutParams(
                        indicatorSize, indicatorSize));
                indicatorButton.setGravity(Gravity.CENTER);
                indicatorButton.setButtonDrawable(R.drawable.indicator_selector3);
                rgIndicator.addView(indicatorButton);
            }

            // 初始化显示区域
            initViewPager();
        }
    }

    private void initViewPager() {

        // Nothing is built when no images exist, so viewPager stays null and the loop is never
        // started.
        if (imageViews.size() > 0) {

            viewPager = new ViewPager(context);
            viewPager.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            viewPager.setAdapter(new PagerAdapter() {

                // Original image views currently backing a live page.
                private final List<View> shownViews = new ArrayList<>();

                @Override
                public int getCount() {
                    // 设置成最大，使用户看不到边界，循环
                    if (imageViews.size() > 0) {
                        // With two or more images the count is Integer.MAX_VALUE and every
                        // position maps to image position % size; a single image gives one page
                        // that cannot be swiped.
                        return (imageViews.size() > 1) ? Integer.MAX_VALUE : 1;
                    } else {
                        return 0;
                    }
                }

                @Override
                public boolean isViewFromObject(View arg0, Object arg1) {
                    return arg0 == arg1;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    // 图片视图重复使用，不移除
                    if (imageViews.size() > 0) {
                        int pos = position % imageViews.size();
                    }
                    // Freeing the original here lets the next page that maps to this image use it
                    // instead of making a copy.
                    shownViews.remove(object);
                    // Original views stay attached to the container. A later instantiateItem
                    // reuses one only when its parent is still set.
                    if (object instanceof View && !imageViews.contains(object)) {
                        // Copies made by instantiateItem are removed with their page.
                        container.removeView((View) object);
                    }
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {

                    AppCompatImageView imageView = null;
                    if (imageViews.size() > 0) {
                        int pos = position % imageViews.size();
                        imageView = imageViews.get(pos);
                        // With two images, the live pages 19999, 20000 and 20001 map to images 1,
                        // 0 and 1. Image 1 is then needed twice, so the second page to request it
                        // gets a copy.
                        if (shownViews.contains(imageView)) {
                            // The view already backs another live page, so this page gets a copy.
                            imageView = copyImageView(imageView);
                        } else {
                            shownViews.add(imageView);
                        }
                        // A view can have only one parent, so it is added only when it is
                        // detached.
                        if (imageView.getParent() == null) {
                            // A view still attached from an earlier page is reused as it is.
                            container.addView(imageView);
                        }
                    }
                    return imageView;
                }
            });

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }

                @Override
                public void onPageSelected(int index) {

                    // Keeps the checked dot in step with the page, including pages reached by the
                    // auto-scroll.
                    if (imageViews.size() > 0) {
                        // 更换显示的点
                        int pos = index % imageViews.size();
                        setButton(pos);
                    }
                }
            });

            // 设置默认位置
            if (imageViews.size() > 1) {
                int size = imageViews.size();
                int max = Integer.MAX_VALUE;
                int multi = max / size;
                // For example, 3 images give 30000, and 30000 % 3 = 0 shows image 0 with thousands
                // of pages available in either direction.
                defaultPosition = size * 10000;
                // Index 0 places the pager first in the container, below any sibling the layout
                // declares, such as the indicator.
                divViewPager.addView(viewPager, 0);
                viewPager.setCurrentItem(defaultPosition, false);
                // The loop starts only for multi-image banners; a single image never auto-scrolls.
                sendMessage(SCROLL_BANNER_IMAGE, 66, SCROLL_BANNER_INTERVAL);
            } else {
                divViewPager.addView(viewPager, 0);
                viewPager.setCurrentItem(0, false);
                // The only dot is checked here directly.
                setButton(0);
            }
        }
    }

    /**
     * 图片列表更新
     */
    public void setBannerItems(final List<BannerItem> bannerList) {

        // A null list is treated as empty, and an empty list leaves the banner blank after
        // clearEx.
        this.imageItems = (bannerList != null) ? bannerList : new ArrayList<BannerItem>();
        clearEx();
        initImageViews();
    }

    private AppCompatImageView copyImageView(AppCompatImageView source) {
        AppCompatImageView copy = new AppCompatImageView(context);
        copy.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        copy.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Drawable d = source.getDrawable();
        // When the drawable offers a constant state, the copy gets its own drawable instance built
        // from that state. Otherwise the copy shows the source's drawable object itself.
        if (d != null && d.getConstantState() != null) {
            d = d.getConstantState().newDrawable();
        }
        copy.setImageDrawable(d);
        // Copies report clicks the same way as the originals.
        copy.setOnClickListener(this);
        return copy;
    }

    private void setButton(int position) {

        // Relies on the dots being index-aligned with the images; an index with no matching child
        // would fail on the cast result.
        RadioButton r = (RadioButton) rgIndicator.getChildAt(position);
        r.setChecked(true);
    }

    private void initView() {
        // Inflated without a parent and then added, so the layout file's content becomes this
        // view's only child.
        View v = LayoutInflater.from(context).inflate(R.layout.banner_pager, null);
        divViewPager = v.findViewById(R.id.divViewPager);
        rgIndicator = v.findViewById(R.id.rg_indicator);
        addView(v);
    }

    @Override
    public void onClick(View view) {
        // The index comes from the pager's current page, not from the clicked view. This gives
        // originals and copies the same result, for example page 30001 of 3 images reports 1.
        int current = viewPager.getCurrentItem();
        if (imageViews.size() > 0) {
            int pos = current % imageViews.size();
            mListener.onBannerClick(pos);
        }
    }

    public interface BannerClickListener {
        void onBannerClick(int position);
    }

    public void setOnBannerListener(BannerClickListener listener) {
        this.mListener = listener;
    }
}
