/*
 * Fetches calligraphy samples that match a keyword and shows them in a swipeable pager, kept in
 * step with a horizontal thumbnail gallery. onCreate reads the intent extras and, when a keyword
 * is present, selects a default font button. toggleFontType turns the chosen button into
 * fontCategoryId and typeId, then loadData posts the query. The response fills models and
 * contentItems, which back the gallery and then the pager. Selecting a page records selectedModel,
 * and tapping the page opens DictionaryViewActivity for it.
 */
package com.lordedex.hwas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwas.R;
import com.lordedex.hwas.entity.CalligraphyModel;
import com.lordedex.hwas.util.Const;
import com.lordedex.hwas.util.HttpUtil;
import com.lordedex.hwas.util.HttpUtilListener;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.StatusBarUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.ContentFactory;
import com.lordedex.hwas.widget.ContentGallery;
import com.lordedex.hwas.widget.ContentGalleryAdapter;
import com.lordedex.hwas.widget.ContentItem;
import com.lordedex.hwas.widget.ContentPager;
import com.lordedex.hwas.widget.ContentPagerAdapter;
import com.lordedex.hwas.widget.RecyclerExtras;
import com.lordedex.hwas.widget.SpacesItemDecoration;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DictionaryPagerActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = DictionaryPagerActivity.class.getSimpleName();

    /**
     * Colour and alpha handed to StatusBarUtil in setStatusBar.
     */
    private int mColor = 0xFDFDFD;
    private int mAlpha = 0;

    private Toolbar mToolbar;
    private TextView tvActivityTitle;
    private ToggleButton btnFontType1;
    private ToggleButton btnFontType2;
    private ToggleButton btnFontType3;
    private ToggleButton btnFontType4;
    private ToggleButton btnFontType5;
    private ToggleButton btnFontType6;
    private ContentPager contentPager;
    private ContentGallery contentGallery;

    /**
     * Taken from the extras: 1 to 5 pick buttons 1 to 5, zero or below picks button 1, and any
     * other value picks button 6.
     */
    private int fontCategoryIdDefault = 0;
    private int articleCategoryId = 0;
    private String articleCategoryName = "";
    /**
     * Forced back to false in onCreate when no positive articleCategoryId was supplied.
     */
    private boolean onlyOfArticle = false;
    /**
     * fontCategoryId and typeId are always set together by toggleFontType and sent as the
     * categoryId and typeId query parameters.
     */
    private int fontCategoryId = 0;
    private int typeId = 0;
    /**
     * contentItems is built from models, and positions are shared: contentPager_OnPageSelected
     * checks a position against contentItems.size() and then reads models at that position, so the
     * two lists must line up one to one.
     */
    private List<ContentItem> contentItems;
    private List<CalligraphyModel> models;
    private ContentPagerAdapter pagerAdapter;
    private ContentGalleryAdapter galleryAdapter;
    /**
     * Set whenever a page is selected and read by showDetailActivity; stays null until the first
     * selection.
     */
    private CalligraphyModel selectedModel;
    /**
     * An empty keyword means loadData never sends a request.
     */
    private String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Everything in setup sits in one try, so an exception is logged and the activity stays
        // partly initialised rather than crashing.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_dictionary_pager);
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);
            tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);
            btnFontType1 = (ToggleButton) findViewById(R.id.btnFontType1);
            btnFontType2 = (ToggleButton) findViewById(R.id.btnFontType2);
            btnFontType3 = (ToggleButton) findViewById(R.id.btnFontType3);
            btnFontType4 = (ToggleButton) findViewById(R.id.btnFontType4);
            btnFontType5 = (ToggleButton) findViewById(R.id.btnFontType5);
            btnFontType6 = (ToggleButton) findViewById(R.id.btnFontType6);
            contentPager = (ContentPager) findViewById(R.id.contentPager);
            contentGallery = (ContentGallery) findViewById(R.id.contentGallery);

            btnFontType1.setOnClickListener(this);
            btnFontType2.setOnClickListener(this);
            btnFontType3.setOnClickListener(this);
            btnFontType4.setOnClickListener(this);
            btnFontType5.setOnClickListener(this);
            btnFontType6.setOnClickListener(this);

            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                onlyOfArticle = extras.getBoolean("onlyOfArticle", false);
                articleCategoryId = extras.getInt("articleCategoryId", 0);
                articleCategoryName = extras.getString("articleCategoryName", "");
                fontCategoryIdDefault = extras.getInt("fontCategoryIdDefault", 0);
                keyword = extras.getString("keyword", "");

                // An article filter without a positive category id is dropped, so only positive
                // ids restrict the results to articles.
                if (articleCategoryId <= 0) {
                    onlyOfArticle = false;
                }

                // The first load happens only when a keyword was passed. Otherwise no button is
                // chosen here, and later clicks just clear the lists, because loadData returns
                // early.
                if (!Utils.isEmpty(keyword)) {
                    setDefaultFontType();
                }
            }

        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage(), ex);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the adapters' contents through clearItems; any failure there is only logged.
        super.onDestroy();
        try {
            clearItems();
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage(), ex);
        }
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(activity, mColor, mAlpha);
        StatusBarUtil.setLightMode(activity);
    }

    @Override
    public void onClick(View view) {
        try {
            int id = view.getId();
            // All six font buttons share one path, so toggleFontType alone decides which one ends
            // up checked.
            switch (id) {
                case R.id.btnFontType1:
                case R.id.btnFontType2:
                case R.id.btnFontType3:
                case R.id.btnFontType4:
                case R.id.btnFontType5:
                case R.id.btnFontType6:
                    toggleFontType(id);
                    break;
            }
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage(), ex);
        }
    }

    /**
     * Maps the requested default category to a button. Example: default 3 selects btnFontType3,
     * giving category 3 with type 2; default 7 falls to btnFontType6, giving category 1 with type
     * 3.
     */
    private void setDefaultFontType() {
        int id = R.id.btnFontType6;
        switch (fontCategoryIdDefault) {
            case 1:
                id = R.id.btnFontType1;
                break;
            case 2:
                id = R.id.btnFontType2;
                break;
            case 3:
                id = R.id.btnFontType3;
                break;
            case 4:
                id = R.id.btnFontType4;
                break;
            case 5:
                id = R.id.btnFontType5;
                break;
        }
        // no valid default category: fall back to the first font type
        if (fontCategoryIdDefault <= 0) {
            id = R.id.btnFontType1;
        }
        toggleFontType(id);
    }

    /**
     * Checks only the button whose id matches and unchecks the rest, so the six toggles act like a
     * radio group. Clicking a checked button, which ToggleButton would uncheck, leaves it checked
     * and reloads.
     */
    private void toggleFontType(int resourceId) {
        if (resourceId == btnFontType1.getId()) {
            fontCategoryId = 1;
            btnFontType1.setChecked(true);
        } else {
            btnFontType1.setChecked(false);
        }
        if (resourceId == btnFontType2.getId()) {
            fontCategoryId = 2;
            btnFontType2.setChecked(true);
        } else {
            btnFontType2.setChecked(false);
        }
        if (resourceId == btnFontType3.getId()) {
            fontCategoryId = 3;
            btnFontType3.setChecked(true);
        } else {
            btnFontType3.setChecked(false);
        }
        if (resourceId == btnFontType4.getId()) {
            fontCategoryId = 4;
            btnFontType4.setChecked(true);
        } else {
            btnFontType4.setChecked(false);
        }
        if (resourceId == btnFontType5.getId()) {
            fontCategoryId = 5;
            btnFontType5.setChecked(true);
        } else {
            btnFontType5.setChecked(false);
        }
        // Button 6 reuses category 1 but switches to type 3, so it differs from button 1 only in
        // typeId.
        if (resourceId == btnFontType6.getId()) {
            fontCategoryId = 1;
            typeId = 3;
            btnFontType6.setChecked(true);
        } else {
            // Any other button means type 2. If no id matches, fontCategoryId keeps its previous
            // value.
            typeId = 2;
            btnFontType6.setChecked(false);
        }
        // typeId is always 2 or 3 by now, so this guards only against fontCategoryId still being
        // 0, which happens only when no button has ever matched.
        if (typeId > 0 && fontCategoryId > 0) {
            loadData();
        }
    }

    /**
     * The adapters exist only after the first response, hence the null checks.
     */
    private void clearItems() {
        if (pagerAdapter != null) {
            pagerAdapter.clearEx();
        }
        if (galleryAdapter != null) {
            galleryAdapter.clearEx();
        }
    }

    private void loadData() {
        // Old results are cleared before the keyword check and before the request, so the screen
        // empties even if nothing new arrives.
        clearItems();

        if (Utils.isEmpty(keyword)) {
            return;
        }

        // Example: button 2 with articleCategoryId 0 sends categoryId=2, typeId=2, the keyword,
        // articleCategoryId=0 and onlyOfArticle=false.
        List<NameValuePair> qparams = new ArrayList<>();
        qparams.add(new BasicNameValuePair("categoryId", String.valueOf(fontCategoryId)));
        qparams.add(new BasicNameValuePair("typeId", String.valueOf(typeId)));
        qparams.add(new BasicNameValuePair("keyword", keyword));
        qparams.add(new BasicNameValuePair("articleCategoryId", String.valueOf(articleCategoryId)));
        qparams.add(new BasicNameValuePair("onlyOfArticle", String.valueOf(onlyOfArticle)));

        HttpUtil.doPost(activity, "", "/hw/calligraphyModelService/findModelsByFontCategoryIdAndTypeIdAndKeyword2.action",
                qparams, new HttpUtilListener() {
                    @Override
                    public void onFinish(String response) {
                        try {
                            // A fresh list on every response, so an empty response or an empty
                            // JSON array leaves an empty gallery and pager instead of stale items.
                            models = new ArrayList<>();
                            if (!Utils.isEmpty(response)) {
                                // Dates in the JSON must match Const.DATETIME_FORMAT, or parsing
                                // throws and is logged below.
                                Gson gson = new GsonBuilder()
                                        .setDateFormat(Const.DATETIME_FORMAT)
                                        .create();
                                Type listType = new TypeToken<List<CalligraphyModel>>() {
                                }.getType();
                                List<CalligraphyModel> result = gson.fromJson(response, listType);
                                if (result != null && result.size() > 0) {
                                    for (CalligraphyModel m : result) {
                                        String iconImage = m.getIconImage();
                                        Date lastModified = m.getLastModified();
                                        // Entries without an icon image or a last-modified date
                                        // are dropped. That is why showDetailActivity can always
                                        // fall back to the icon for any model loaded here.
                                        if (!Utils.isEmpty(iconImage) && lastModified != null) {
                                            models.add(m);
                                        }
                                    }
                                }
                            }
                            contentItems = ContentFactory.fromCalligraphyModels(models);
                            // The gallery is filled first, so it already has its adapter when the
                            // pager's first selection moves it.
                            showGalleryData();
                            showPagerData();
                        } catch (Exception ex) {
                            LogUtil.log(TAG, ex.getMessage(), ex);
                        }
                    }

                    @Override
                    public void onError(Exception ex) {
                        // Errors are only logged; the views stay in the cleared state left by
                        // clearItems.
                        LogUtil.log(TAG, "服务端错误：" + ex.getMessage(), ex);
                    }
                });
    }

    private void showGalleryData() {
        try {
            // Measured sizes are 0 if the gallery has not been laid out yet; only the width is
            // passed on.
            int parentWidth = contentGallery.getMeasuredWidth();
            int parentHeight = contentGallery.getMeasuredHeight();

            //设置为水平布局
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            //设置布局管理器
            layoutManager.setSmoothScrollbarEnabled(true);
            contentGallery.setLayoutManager(layoutManager);
            //设置固定大小
            contentGallery.setHasFixedSize(true);
            contentGallery.setNestedScrollingEnabled(false);

            //创建数据适配器
            int gallerySpace = 0;
            galleryAdapter = new ContentGalleryAdapter(activity, R.layout.item_content_gallery, contentItems, gallerySpace, 0, false);
            galleryAdapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    try {
                        // Moving the pager from a thumbnail tap triggers its page-change listener,
                        // which updates the selection and the gallery highlight.
                        contentPager.setPagerCurrentItem(position);
                    } catch (Exception ex) {
                        LogUtil.log(TAG, ex.getMessage());
                    }
                }
            });
            // The adapter is sized from the measured gallery width and Const.GALLERY_ITEM_WIDTH.
            contentGallery.setAdapter(activity, galleryAdapter, true, parentWidth, Const.GALLERY_ITEM_WIDTH);
            //增加动画效果
            contentGallery.setItemAnimator(new DefaultItemAnimator());
            contentGallery.addItemDecoration(new SpacesItemDecoration(gallerySpace));
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    private void showPagerData() {
        try {
            int parentWidth = contentPager.getMeasuredWidth();
            int parentHeight = contentPager.getMeasuredHeight();
            // Pages are sized to the pager's measured width and height, which are 0 before the
            // first layout.
            pagerAdapter = new ContentPagerAdapter(activity, R.layout.item_content_pager, contentItems, parentWidth, parentHeight, false, false);
            pagerAdapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    try {
                        // Uses the pager's current item rather than the tapped position, and opens
                        // details only when that index is inside the list.
                        int index = contentPager.getPagerCurrentItem();
                        if (contentItems.size() > 0) {
                            if (index >= 0 && index < contentItems.size()) {
                                showDetailActivity();
                            }
                        }
                    } catch (Exception ex) {
                        LogUtil.log(TAG, ex.getMessage());
                    }
                }
            });
            contentPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    try {
                        // Reads the index back from the pager instead of trusting the callback's
                        // position.
                        int index = contentPager.getPagerCurrentItem();
                        contentPager_OnPageSelected(index);
                    } catch (Exception ex) {
                        LogUtil.log(TAG, ex.getMessage());
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            contentPager.setAdapter(activity, pagerAdapter);
            // With items loaded, the pager is reset to the first page and the selection is applied
            // by hand.
            if (contentItems != null && contentItems.size() > 0) {
                contentPager.setPagerCurrentItem(0);
                // A normal layout always selects page 0 directly. A reversed layout does so only
                // when there is exactly one item.
                if (!pagerAdapter.isReverseLayout()) {
                    contentPager_OnPageSelected(0);
                } else {
                    if (contentItems.size() == 1 || contentItems.size() - 1 == 0) {
                        contentPager_OnPageSelected(0);
                    }
                }
            }
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    /**
     * Example: position 2 of 5 sets selectedModel to models[2], scrolls the gallery to 2 and
     * redraws the pager with page 2 marked as selected.
     */
    private void contentPager_OnPageSelected(int position) {
        // Out-of-range positions, or an empty list, leave the previous selection unchanged.
        if (contentItems.size() > 0) {
            if (position >= 0 && position < contentItems.size()) {
                selectedModel = models.get(position);
                contentGallery.setCurrentItem(position);
                pagerAdapter.setSelectedPosition(position);
                pagerAdapter.notifyDataSetChanged();
            }
        }
    }

    private void showDetailActivity() {
        if (selectedModel != null) {
            Date lastModified = selectedModel.getLastModified();

            // Prefers the original image and falls back to the icon when the original is empty.
            String tmp = selectedModel.getOriginalImage();
            if (Utils.isEmpty(tmp)) {
                tmp = selectedModel.getIconImage();
            }
            String originalImage = tmp;

            if (!Utils.isEmpty(originalImage) && lastModified != null) {
                // The file name and the download URL both come from the same image path through
                // Utils.
                String fileName = Utils.toFileName(originalImage);
                String contentUrl = Utils.toUrl(originalImage);
                Intent intent = new Intent(activity, DictionaryViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("fileName", fileName);
                bundle.putString("contentUrl", contentUrl);
                // Passed as epoch milliseconds, together with the keyword and the whole
                // serialisable model, so the detail screen has everything it needs.
                bundle.putLong("lastModified", lastModified.getTime());
                bundle.putString("keyword", keyword);
                bundle.putSerializable("model", selectedModel);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

}
