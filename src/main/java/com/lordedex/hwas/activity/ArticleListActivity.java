/*
 * Shows the articles of one category as a horizontal thumbnail gallery kept in step with a
 * full-size pager, and lets a user whose id is stored in preferences open, bookmark or reuse the
 * selected article. onCreate reads that user id and the category from the intent extras, then
 * loadData posts to the server. The reply builds the contentItems list that both showGalleryData
 * and showPagerData bind to. Every page change passes through contentPager_OnPageSelected, which
 * keeps selectedItem and selectedArticle current. The toolbar buttons read those two fields to
 * open viewers, the dictionary, the gathering editor or training classes, or to add and remove
 * bookmarks over HTTP.
 */
package com.lordedex.hwas.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwas.R;
import com.lordedex.hwas.entity.Article;
import com.lordedex.hwas.entity.ArticleCategory;
import com.lordedex.hwas.entity.UserArticle;
import com.lordedex.hwas.util.Const;
import com.lordedex.hwas.util.DialogUtils;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ArticleListActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ArticleListActivity.class.getSimpleName();
    /**
     * Status-bar colour and alpha, handed to StatusBarUtil in setStatusBar.
     */
    private int mColor = 0xFDFDFD, mAlpha = 0;
    private Toolbar mToolbar;
    private TextView tvActivityTitle;
    private Button btnFilter, btnDict,btnGather,btnTrain,btnNote;
    private ToggleButton btnViewInfo,btnMark;
    private ContentPager contentPager;
    private ContentGallery contentGallery;
    private WebView wvInfo;
    private SharedPreferences pref;

    /**
     * Read from default preferences in onCreate; 0 means no stored user, and the screen then stays
     * unwired and empty.
     */
    private int userId = 0;
    /**
     * Simple class name of the screen to return to; the filter button falls back to
     * ArticleActivity when this is empty.
     */
    private String fromAct = "";
    private int categoryId = 0;
    private String categoryName = "文库";
    private int kindId = 0;   //1=文库模块 2=其它模块

    /**
     * Default module id, replaced by the "moduleId" extra; only the value 362 maps kindId to 1.
     */
    private int moduleId = 362;
    private  String moduleName = "文库";
    /**
     * When positive, the pager opens on the first item whose bizId equals this id instead of item
     * 0.
     */
    private int articleIdDefault = 0;
    private String articleNameDefault = "";

    private ArticleCategory articleCategory = null;
    private List<Article> articles;

    /**
     * Taken from the loaded category; the train button is shown only when it is above zero.
     */
    private long trainClassCnt = 0;

    /**
     * Both fields are set only by contentPager_OnPageSelected and stay null until a page is
     * selected, so every action method checks them first.
     */
    private Article selectedArticle = null;
    private ContentItem selectedItem = null;

    /**
     * One list shared by the gallery adapter, the pager adapter and the selection logic, so an
     * index means the same article in all three.
     */
    private List<ContentItem> contentItems;
    private ContentGalleryAdapter galleryAdapter;
    private ContentPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The whole setup sits in one try, so a failure in any step is only logged and the later
        // steps are skipped.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_article_list);

            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);

            tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);
            btnFilter = (Button) findViewById(R.id.btnFilter);
            btnViewInfo = (ToggleButton) findViewById(R.id.btnViewInfo);
            btnMark = (ToggleButton) findViewById(R.id.btnMark);
            btnDict = (Button) findViewById(R.id.btnDict);
            btnGather = (Button) findViewById(R.id.btnGather);
            btnTrain = (Button) findViewById(R.id.btnTrain);
            btnNote = (Button) findViewById(R.id.btnNote);
            contentPager = (ContentPager) findViewById(R.id.contentPager);
            contentGallery = (ContentGallery) findViewById(R.id.contentGallery);
            wvInfo = (WebView) findViewById(R.id.wvInfo);

            pref = PreferenceManager.getDefaultSharedPreferences(activity);
            userId = pref.getInt(Const.KEY_USER_ID, 0);

            // Data only loads, and the button listeners are only attached, when a user id exists,
            // extras are present and categoryId is positive; in any other case the buttons do
            // nothing.
            if (userId > 0) {
                Bundle extras = getIntent().getExtras();

                if (extras != null) {
                    fromAct = extras.getString("fromAct", "");
                    articleIdDefault = extras.getInt("articleIdDefault", 0);
                    articleNameDefault = extras.getString("articleNameDefault", "");

                    categoryId = extras.getInt("categoryId", 0);
                    categoryName = extras.getString("categoryName", "文库");

                    moduleId = extras.getInt("moduleId", 362);
                    moduleName = extras.getString("moduleName", "文库");

                    tvActivityTitle.setText(categoryName);
                    setTitle(categoryName);

                    // Example: moduleId 362 gives kindId 1, while any other value, such as 100,
                    // gives kindId 2. Only kindId 2 can make the gather button appear.
                    if (moduleId == 362) {
                        kindId = 1;
                    } else {
                        kindId = 2;
                    }

                    if (categoryId > 0) {
                        btnFilter.setOnClickListener(this);
                        btnViewInfo.setOnClickListener(this);
                        btnMark.setOnClickListener(this);
                        btnDict.setOnClickListener(this);
                        btnGather.setOnClickListener(this);
                        btnTrain.setOnClickListener(this);
                        btnNote.setOnClickListener(this);

                        loadData();
                    }
                }
            }
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage(), ex);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            if (galleryAdapter != null) galleryAdapter.clearEx();
            if (pagerAdapter != null) pagerAdapter.clearEx();
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(activity, mColor, mAlpha);
        StatusBarUtil.setLightMode(activity);
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.btnFilter:
                    // Passes the return target's simple class name to
                    // ActivityCollector.finishToTarget, using ArticleActivity's name when fromAct
                    // is empty.
                    String frAct = fromAct;
                    if (Utils.isEmpty(frAct))
                        frAct = ArticleActivity.class.getSimpleName();
                    ActivityCollector.finishToTarget(frAct);
                    break;
                case R.id.btnViewInfo:
                    toggleViewInfo();
                    break;
                case R.id.btnMark:
                    toggleUserArticle();
                    break;
                case R.id.btnDict:
                    showDictActivity();
                    break;
                case R.id.btnGather:
                    showGatherActivity();
                    break;
                case R.id.btnNote:
                    DialogUtils.alert(activity, "笔记" + selectedArticle.getTitle());
                    break;
                case R.id.btnTrain:
                    showTrainStudentActivity();
                    break;
            }
        }catch (Exception ex){
            LogUtil.log(TAG, ex.getMessage(),ex);
        }
    }

    /**
     * Shows the info web view or the gallery in the same place, following the toggle's checked
     * state, and keeps exactly one of them visible.
     */
    private void toggleViewInfo() {
        if (btnViewInfo.isChecked()) {
            contentGallery.setVisibility(View.INVISIBLE);
            wvInfo.setVisibility(View.VISIBLE);
        } else {
            wvInfo.setVisibility(View.INVISIBLE);
            contentGallery.setVisibility(View.VISIBLE);
        }
    }



    /**
     * Requests the category together with its counts and articles, with typeId fixed to "1". The
     * reply is handled on the callback, so nothing on screen is filled until it arrives.
     */
    private void loadData() {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("categoryId", String.valueOf(categoryId)));
        list.add(new BasicNameValuePair("typeId", "1"));
        list.add(new BasicNameValuePair("userId", String.valueOf(userId)));

        HttpUtil.doPost(activity, "", "/hw/articleCategoryService/getWithCntAndArticlesById.action", list, new HttpUtilListener() {
            @Override
            public void onFinish(String response) {
                try {
                    if (!Utils.isEmpty(response)) {
                        Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
                        // A null result, for example from an empty JSON object literal, leaves the
                        // screen as it was; a malformed body throws and is only logged.
                        articleCategory = gson.fromJson(response, new TypeToken<ArticleCategory>() {
                        }.getType());

                        if (articleCategory != null) {
                            trainClassCnt = articleCategory.getTrainClassCnt();

                            articles = articleCategory.getArticles();
                            // A category with no article list is turned into an empty list, so
                            // ContentFactory and both adapters still receive a non-null list.
                            if(articles == null) {
                                articles = new ArrayList<Article>();
                            }

                            if (trainClassCnt > 0) {
                                btnTrain.setVisibility(View.VISIBLE);
                            } else {
                                btnTrain.setVisibility(View.GONE);
                            }

                            // The gallery is bound before the pager because showPagerData ends by
                            // selecting an initial page, and that selection calls
                            // contentGallery.setCurrentItem.
                            contentItems = ContentFactory.fromArticles(articles);
                            showGalleryData();
                            showPagerData();
                        }
                    }
                } catch (Exception ex) {
                    LogUtil.log(TAG, ex.getMessage(), ex);
                }
            }

            @Override
            public void onError(Exception ex) {
                LogUtil.log(TAG, "服务端错误：" + ex.getMessage(), ex);
            }
        });
    }

    private void showGalleryData() {
        try {
            int width = contentGallery.getMeasuredWidth();
            int height = contentGallery.getMeasuredHeight();

            // The horizontal layout is reversed, so item 0 sits at the right-hand end of the
            // gallery.
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, true);
            layoutManager.setSmoothScrollbarEnabled(true);

            contentGallery.setLayoutManager(layoutManager);
            contentGallery.setHasFixedSize(true);
            contentGallery.setNestedScrollingEnabled(false);
            galleryAdapter = new ContentGalleryAdapter(activity, R.layout.item_content_gallery, contentItems, 0, 0, false);

            galleryAdapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        contentPager.setPagerCurrentItem(position);
                    } catch (Exception ex) {
                        LogUtil.log(TAG, ex.getMessage());
                    }
                }
            });

            // The gallery gets its measured width and the fixed item width from Const; measured
            // sizes are 0 if the view has not been laid out yet.
            contentGallery.setAdapter(activity, galleryAdapter, true, width, Const.GALLERY_ITEM_WIDTH);
            contentGallery.setItemAnimator(new DefaultItemAnimator());
            contentGallery.addItemDecoration(new SpacesItemDecoration(0));
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    private void showPagerData() {
        try {
            int width = contentPager.getMeasuredWidth();
            int height = contentPager.getMeasuredHeight();
            pagerAdapter = new ContentPagerAdapter(activity, R.layout.item_content_pager, contentItems, width, height, false, true);
            pagerAdapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        // The callback's position is replaced by the pager's current item, and the
                        // bounds check below runs before the detail is opened.
                        position = contentPager.getPagerCurrentItem();

                        if (contentItems.size() > 0 && position >= 0 && position < contentItems.size()) {
                            showArticleDetail();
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
                        // As with item clicks, the index comes from the pager itself rather than
                        // from the callback argument.
                        position = contentPager.getPagerCurrentItem();
                        contentPager_OnPageSelected(position);
                    } catch (Exception ex) {
                        LogUtil.log(TAG, ex.getMessage());
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            contentPager.setAdapter(activity, pagerAdapter);

            if (contentItems != null && contentItems.size() > 0) {
                // Example: with articleIdDefault 42 and items whose bizIds are 10, 42, 42,
                // position becomes 1, the first match. With no match, or no default, position
                // stays 0.
                int position = 0;
                if(articleIdDefault>0){
                    LogUtil.log(TAG, "articleIdDefault=" + articleIdDefault);
                    for(int i=0;i<contentItems.size();i++){
                        ContentItem ci = contentItems.get(i);
                        int bizId = ci.getBizId();
                        LogUtil.log(TAG, "bizId=" + bizId);
                        if(bizId == articleIdDefault){
                            position = i;
                            break;
                        }
                    }
                }

                contentPager.setPagerCurrentItem(position);
                // The selection handler is skipped only for a reverse-layout adapter holding more
                // than one item when position is 0; any other combination runs it directly.
                // Example: reverse layout, 5 items, position 0 skips it, while position 2 runs it.
                if (!pagerAdapter.isReverseLayout() || contentItems.size() == 1 || position != 0 || position == contentItems.size() - 1)
                    contentPager_OnPageSelected(position);
            }
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    /**
     * Central selection step. It checks the bounds, records the item and its Article tag,
     * refreshes the mark and gather buttons and the info HTML, then syncs the gallery and tells
     * the pager adapter which position is selected.
     */
    private void contentPager_OnPageSelected(int position) {
        if (contentItems.size() > 0 && position >= 0 && position < contentItems.size()) {
            selectedItem = contentItems.get(position);

            if (selectedItem != null) {
                selectedArticle = (Article) selectedItem.getTag();

                btnMark.setVisibility(View.VISIBLE);
                // The toggle mirrors the item's bookmark count: any count above zero shows as
                // checked.
                if (selectedItem.getMarkCnt() > 0)
                    btnMark.setChecked(true);
                else
                    btnMark.setChecked(false);

                // The regex removes every whitespace character, not only the outer spaces, so a
                // keyword made only of spaces counts as empty.
                String keyword = selectedArticle.getKeyword().trim().replaceAll("\\s*", "");
                String titleC = selectedArticle.getCategoryName();

                if (kindId == 2) {
                    // The gather button appears only for modules other than 362, and only for
                    // articles with a keyword whose category name contains none of the three
                    // listed fragments.
                    if(!Utils.isEmpty(keyword) && titleC.indexOf("扉面")<0 && titleC.indexOf("硬笔")<0 && titleC.indexOf("篆刻")<0) {
                        btnGather.setVisibility(View.VISIBLE);
                    }else{
                        btnGather.setVisibility(View.GONE);
                    }
                }else{
                    btnGather.setVisibility(View.GONE);
                }

                // The title and description are concatenated into the markup as they are, and the
                // data is loaded with no base URL.
                String html = "<h2>" + selectedItem.getTitle() + "</h2><h3>" + selectedItem.getDescription() + "</h3>";
                wvInfo.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            } else {
                btnMark.setVisibility(View.GONE);
                btnGather.setVisibility(View.GONE);
            }

            contentGallery.setCurrentItem(position);

            // The adapter is told the new position and fully redrawn, so it can show the current
            // page as selected.
            pagerAdapter.setSelectedPosition(position);
            pagerAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Opens the dictionary for the loaded category with the selected item's keyword; without a
     * loaded category the tap does nothing.
     */
    private void showDictActivity() {
        if (articleCategory != null) {
            Intent intent = new Intent(activity, DictionaryActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("articleCategoryId", articleCategory.getId());
            bundle.putString("articleCategoryName", articleCategory.getName());
            bundle.putString("keyword",selectedItem.getKeyword());

            intent.putExtras(bundle);

            startActivity(intent);
        }
    }

    /**
     * Uses the content key, or the icon key when the content is empty. The viewer opens only when
     * the key, its derived URL and file name, and lastModified are all present.
     */
    private void showArticleDetail() {
        if (selectedArticle != null) {
            final int typeId = selectedArticle.getTypeId();
            Date lastModified = selectedArticle.getLastModified();

            String contentKey = selectedArticle.getContent();
            if (Utils.isEmpty(contentKey))//如果为空,使用图标内容
                contentKey = selectedArticle.getIcon();

            String fName = "";
            String url = "";

            if (!Utils.isEmpty(contentKey) && lastModified != null) {
                fName = Utils.toFileName(contentKey);
                url = Utils.toUrl(contentKey);
            }

            if (lastModified != null && !Utils.isEmpty(contentKey) && !Utils.isEmpty(url) && !Utils.isEmpty(fName)) {
                showDetailFile(typeId, contentKey, url, fName, lastModified);
            }
        }
    }

    /**
     * Packs the article and its file details into extras for ArticleDetailActivity; lastModified
     * must be non-null because its time is read.
     */
    private void showDetailActivity(int typeId, String contentKey, String url, String fName, Date lastModified) {
        if (selectedArticle != null) {
            Intent intent = new Intent(activity, ArticleDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("typeId", typeId);
            bundle.putString("fileName", fName);
            bundle.putString("contentKey", contentKey);
            bundle.putString("contentUrl", url);
            bundle.putLong("lastModified", lastModified.getTime());
            bundle.putSerializable("article", selectedArticle);

            intent.putExtras(bundle);

            startActivity(intent);
        }
    }

    /**
     * Chooses the viewer by typeId: 0 does nothing, 2 goes through a local file and an external
     * app, 3 goes to the video screen, and every other value goes to the image screen.
     */
    private void showDetailFile(int typeId, String contentKey, final String url, final String fName, final Date lastModified) {
        if (typeId != 0) {
            if (typeId == 2) { //doc
                // A download runs only when Utils.hasModified returns true for this file name and
                // date; otherwise the file already at fName is handed straight to an external
                // viewer.
                if (Utils.hasModified(pref, fName, lastModified)) {
                    HttpUtil.doDownload(activity, "下载中", url, fName, new HttpUtilListener() {
                        @Override
                        public void onFinish(String response) {
                            try {
                                File file = new File(fName);

                                // The date is stored with Utils.setModified only after the
                                // downloaded file is found on disk, so a download that leaves no
                                // file records nothing and opens nothing.
                                if (file.exists()) {
                                    Utils.setModified(pref, fName, lastModified);

                                    startOther(fName, url, lastModified);
                                }
                            } catch (Exception ex) {
                                LogUtil.log(TAG, ex.getMessage(), ex);
                            }
                        }

                        @Override
                        public void onError(Exception ex) {
                            LogUtil.log(TAG, "服务端错误：" + ex.getMessage(), ex);
                        }
                    });
                } else {
                    startOther(fName, url, lastModified);
                }
            } else if (typeId == 3) { //video
                //启动视频播放器
                startIntent(TrainVideoActivity.class, contentKey, lastModified);
            } else { //image
                startIntent(TrainImageActivity.class, contentKey, lastModified);
            }
        }
    }

    /**
     * Derives the URL and local file name from the content key and starts the given activity with
     * them and the modification time. isCos is always sent as false here.
     */
    private void startIntent(Class<?> cls, String contentKey, Date lastModified) {
        String url = Utils.toUrl(contentKey);
        String fName = Utils.toFileName(contentKey);

        Intent intent = new Intent(activity, cls);

        Bundle bundle = new Bundle();
        bundle.putString("fileName", fName);
        bundle.putString("contentKey", contentKey);
        bundle.putString("contentUrl", url);
        bundle.putLong("lastModified", lastModified.getTime());
        bundle.putBoolean("isCos", false);

        intent.putExtras(bundle);

        startActivity(intent);
    }

    private void startOther(String fName, String url, Date lDate) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The file is offered with the MIME type of its extension, or any type when it is unknown.
        // Uri.fromFile is handed to another app through NEW_TASK.
        String mimeType = Utils.mimeType(fName);
        intent.setDataAndType(Uri.fromFile(new File(fName)), mimeType);
        startActivity(intent);
    }

    /**
     * Removes the bookmark if the item is marked, and adds it otherwise. The result is set to
     * RESULT_OK as soon as the request is sent, before the server answers.
     */
    private void toggleUserArticle() {
        if (selectedArticle != null && selectedItem != null) {
            int articleId = selectedArticle.getId();

            if (selectedItem.getMarkCnt() > 0) {
                delUserArticle(articleId);
            }
            else {
                addUserArticle(articleId);
            }

            setResult(RESULT_OK);
        }
    }

    /**
     * Sends id "0" together with the user and article ids. On a parsed reply, the returned record
     * id becomes the article's bizId and the item's mark count becomes 1.
     */
    private void addUserArticle(final int articleId) {
        List<NameValuePair> list = new ArrayList<NameValuePair>();

        list.add(new BasicNameValuePair("id", "0"));
        list.add(new BasicNameValuePair("userId", String.valueOf(userId)));
        list.add(new BasicNameValuePair("articleId", String.valueOf(articleId)));

        HttpUtil.doPost(activity, "收藏保存中", "/hw/userArticleService/set.action", list, new HttpUtilListener() {
            @Override
            public void onFinish(String response) {
                UserArticle userArticle = null;

                try {
                    if (!Utils.isEmpty(response)) {
                        Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
                        userArticle = gson.fromJson(response, new TypeToken<UserArticle>(){}.getType());
                    }

                    // A missing or unparsable reply shows a failure dialog and leaves the toggle's
                    // state as the user left it.
                    if (userArticle != null) {
                        if (selectedArticle != null && selectedItem != null) {
                            selectedArticle.setBizId(userArticle.getId());
                            selectedItem.setMarkCnt(1);
                            // Only the gallery adapter is refreshed here; the pager redraws at its
                            // next selection change.
                            galleryAdapter.notifyDataSetChanged();

                            btnMark.setChecked(true);
                        }
                    } else {
                        DialogUtils.alert(activity, "提示", "收藏失败");
                    }
                } catch (Exception ex) {
                    LogUtil.log(TAG, ex.getMessage(), ex);
                    DialogUtils.alert(activity, "错误", "收藏失败");
                }
            }

            @Override
            public void onError(Exception ex) {
                LogUtil.log(TAG, "服务端错误：" + ex.getMessage(), ex);
                DialogUtils.alert(activity, "服务端错误", "收藏失败");
            }
        });
    }

    /**
     * Unbookmarks the article by user and article id. The server replies with a count of deleted
     * rows.
     */
    private void delUserArticle(final int articleId) {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("userId", String.valueOf(userId)));
        list.add(new BasicNameValuePair("articleId", String.valueOf(articleId)));

        HttpUtil.doPost(activity, "取消收藏保存中", "/hw/userArticleService/delByIds2.action", list, new HttpUtilListener() {
            @Override
            public void onFinish(String response) {
                try {
                    // A non-numeric reply makes parseInt throw, which ends in the error dialog; an
                    // empty reply counts as 0 and shows the failure prompt.
                    int delCnt = 0;
                    if (!Utils.isEmpty(response))
                        delCnt = Integer.parseInt(response);

                    if (delCnt > 0) {
                        if (selectedArticle != null && selectedItem != null) {
                            // Clearing bizId and the mark count puts the item back in the unmarked
                            // state, so the next toggle sends an add request.
                            selectedArticle.setBizId(0);
                            selectedItem.setMarkCnt(0);
                            galleryAdapter.notifyDataSetChanged();

                            btnMark.setChecked(false);
                        }
                    } else {
                        DialogUtils.alert(activity, "提示", "取消收藏失败");
                    }
                } catch (Exception ex) {
                    LogUtil.log(TAG, ex.getMessage(), ex);
                    DialogUtils.alert(activity, "错误", "取消收藏失败");
                }
            }

            @Override
            public void onError(Exception ex) {
                LogUtil.log(TAG, "服务端错误：" + ex.getMessage(), ex);
                DialogUtils.alert(activity, "服务端错误", "取消收藏失败");
            }
        });
    }

    /**
     * Opens the training class list for the whole category. The title is the category name
     * followed by a fixed suffix, subjectId is 0 and action is "train_student".
     */
    private void showTrainStudentActivity() {
        if (articleCategory != null) {
            String className = articleCategory.getName() + "在线课程";
            Intent intent=new Intent(activity, QTrainClassActivity.class);
            Bundle bundle=new Bundle();
            bundle.putInt("userId",userId);
            bundle.putInt("subjectId",0);
            bundle.putInt("articleCategoryId",articleCategory.getId());
            bundle.putString("action","train_student");
            bundle.putString("title",className);
            intent.putExtras(bundle);

            startActivity(intent);
        }
    }

    /**
     * Builds defaults for the word-gathering editor from the selected article: name, description
     * (its keyword), title and type. The editor opens only when all three texts end up non-empty.
     */
    private void showGatherActivity(){
        if (selectedArticle != null) {

            String name = selectedArticle.getCategoryName();
            int typeId = 1;
            // typeId becomes 2 when the category name contains the listed fragment; in that case
            // title and name are swapped further down.
            if(name.indexOf("对联")>=0) typeId = 2;
            String desc = selectedArticle.getKeyword().trim().replaceAll("\\s*", "");

            String title = selectedArticle.getTitle().trim().replaceAll("\\s*", "");
            if (!Utils.isEmpty(desc)) {
                // Arrows first become full-width commas. Those commas are punctuation, so the next
                // replacement turns them into line breaks too, along with every other listed
                // symbol. Example: "A→B。C" becomes "A\nB\nC".
                desc = desc.replaceAll("→", "，")
                        .replaceAll("[\\p{P}+~$`^=|<>～｀＄＾＋＝｜＜＞￥×]", "\n").trim();
            }

            if (!Utils.isEmpty(title)) {
                // The title has already lost all whitespace, so arrows become the only spaces in
                // it.
                title = title.replaceAll("→", " ").trim();
            }
            String title1 = "";

            if (!Utils.isEmpty(title)) {
                // A trailing bracket pair splits the title. Example: "ABC（DE）" gives title1 "ABC"
                // and title "DE". The bracket must not be the first character, because iBegin must
                // be above 0.
                if (title.endsWith("）") || title.endsWith(")")) {
                    int iBegin = title.indexOf("（");
                    if (iBegin < 0)
                        iBegin = title.indexOf("(");
                    if (iBegin > 0) {
                        String s1 = title.substring(0, iBegin).trim();
                        String s2 = title.substring(iBegin + 1, title.length()-1).trim();
                        if (!Utils.isEmpty(s1)) {
                            title1 = s1;
                        }
                        if (!Utils.isEmpty(s2)) {
                            title = s2;
                        }
                    }
                } else if (title.startsWith("（") || title.startsWith("(")) {
                    int iEnd = title.indexOf("）");
                    if (iEnd < 0)
                        iEnd = title.indexOf(")");
                    if (iEnd > 0) {
                        String s1 = title.substring(1, iEnd).trim();
                        String s2 = title.substring(iEnd + 1).trim();

                        if (!Utils.isEmpty(s1)) {
                            title = s1;
                        }

                        if (!Utils.isEmpty(s2)) {
                            title1 = s2;
                        }
                    }
                }
            }

            // A text found outside the brackets replaces the category name as the default name.
            if(!Utils.isEmpty(title1)){
                name = title1;
            }

            if(typeId>1) {
                String temp = title;
                title = name;
                name = temp;
            }

            // Spaces and line breaks are removed only for the comparison; title and desc keep them
            // unless title is replaced below.
            String s1 = title.replaceAll(" ", "").trim();
            String s2 = desc.replaceAll("\n", "").trim();
            // When one text contains the other, the title becomes the fixed "名句" label. Example:
            // title "AB" and desc "ABCD" match because s2 contains s1.
            if(s1.equalsIgnoreCase(s2) || s1.contains(s2) || s2.contains(s1)){
                title = "名句";
            }
            //标题长于描述时,描述3个字以内按词语处理,否则按名句处理
            if (s1.length() > s2.length()) {
                if (s2.length() > 3) {
                    title = "名句";
                }else {
                    title = "词语";
                }
            }

            if ((!Utils.isEmpty(desc)) && (!Utils.isEmpty(title)) && (!Utils.isEmpty(name))) {
                Intent intent = new Intent(activity, GatherWordEditActivity.class);
                Bundle bundle = new Bundle();

                bundle.putInt("userId", userId);
                bundle.putString("nameDefault", name);
                bundle.putString("descDefault", desc);
                bundle.putString("titleDefault", title);
                bundle.putInt("typeIdDefault", typeId);
                // The font default is the fixed id 6 on every call.
                bundle.putInt("fontIdDefault", 6);

                intent.putExtras(bundle);

                startActivity(intent);
            }
        }
    }
}
