/*
 * Shows one level of the document library as a three-column grid. On create it reads the signed-in
 * user id from the default shared preferences. Only for a positive id does it take the category,
 * path and module from the intent extras, derive kindId, wire the search and filter buttons and
 * call loadData. loadData posts categoryId and kindId to the server. Its callback parses the JSON
 * into items, appends a favourites entry at the top level and hands off to showData, which builds
 * the adapter and its click routing. Module id and name are forwarded to every page opened from
 * here, so child pages derive the same kindId.
 */
package com.lordedex.hwas.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwas.R;
import com.lordedex.hwas.adapter.ArticleAdapter;
import com.lordedex.hwas.entity.Article;
import com.lordedex.hwas.util.Const;
import com.lordedex.hwas.util.HttpUtil;
import com.lordedex.hwas.util.HttpUtilListener;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.StatusBarUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.RecyclerExtras;
import com.lordedex.hwas.widget.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 文库分类列表页
 */
public class ArticleActivity
        extends BaseActivity
        implements View.OnClickListener {
    /**
     * Used both as the log tag and as the fromAct value sent to the article list page.
     */
    private static final String TAG = "ArticleActivity";

    private Toolbar mToolbar;
    private TextView tvActivityTitle;
    private ViewGroup divSearch;
    private Button btnFilter;
    private TextView tvSearchTips;
    private RecyclerView rvItems;

    private SharedPreferences pref;
    private int mColor = 0xFDFDFD;
    private int mAlpha = 0; // StatusBar透明度
    private int userId = 0; // 当前用户ID
    /**
     * 0 means the top level of the library; loadData appends the favourites entry only at that
     * level.
     */
    private int categoryId = 0; // 当前分类ID
    private String pathName = "文库"; // 当前分类显示名称
    /**
     * Derived in onCreate from moduleId: 362 gives 1 and any other id gives 2. It stays 0 when no
     * extras arrive, and it is sent to the server and to the filter, search and favourites pages.
     */
    private int kindId = 0; // 文章来源：1：专业文库，2：用于文库
    private int moduleId = 362; // 模块编号
    private String moduleName = "文库"; // 模块名称

    private ArticleAdapter adapter;
    /**
     * Filled by loadData's callback and read by the click listener to map grid positions to
     * entries; it is null until the first response is handled.
     */
    private List<Article> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_article);

            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);

            tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);
            divSearch = (ViewGroup) findViewById(R.id.divSearch);
            btnFilter = (Button) findViewById(R.id.btnFilter);
            tvSearchTips = (TextView) findViewById(R.id.tvSearchTips);
            rvItems = (RecyclerView) findViewById(R.id.rvItems);

            // 获取用户ID
            pref = PreferenceManager.getDefaultSharedPreferences(activity);
            userId = pref.getInt(Const.KEY_USER_ID, 0);
            // Unless a positive user id is stored, nothing is loaded and neither click listener is
            // registered, so the page stays empty.
            if (userId > 0) {
                // userId大于0，表示用户已登录
                Bundle extras = getIntent().getExtras();
                // Without extras, categoryId, moduleId and kindId keep their field defaults of 0,
                // 362 and 0, and the top level is still loaded.
                if (extras != null) {
                    categoryId = extras.getInt("categoryId", 0);
                    pathName = extras.getString("pathName", "文库");
                    moduleId = extras.getInt("moduleId", 362);
                    moduleName = extras.getString("moduleName", "文库");
                    tvSearchTips.setText("搜索" + moduleName + "名称");
                    // Example: moduleId 362 gives kindId 1, while a forwarded moduleId of 400
                    // gives kindId 2.
                    if (moduleId == 362) {
                        kindId = 1; // 专业文库
                    } else {
                        kindId = 2; // 用于文库
                    }
                }
                // pathName is the breadcrumb built by the parent page, or the default when no
                // extras arrived.
                setTitle(pathName);

                divSearch.setOnClickListener(this);
                btnFilter.setOnClickListener(this);

                // The grid is built only in the response callback, not here.
                loadData();
            }

        } catch (Exception e) {
            // Any setup exception is only logged, and the activity stays open with whatever was
            // set before it.
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (adapter != null) {
                // adapter is null when no response was ever shown, hence the check.
                adapter.clearEx();
            }

        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(activity, mColor, mAlpha);
        StatusBarUtil.setLightMode(activity);
    }

    /**
     * 按钮事件
     *
     * @param v 当前按钮
     */
    @Override
    public void onClick(View v) {
        try {
            // Only the search area and the filter button are wired, and any other id is ignored.
            switch (v.getId()) {
                case R.id.divSearch:
                    showSearchActivity();
                    break;
                case R.id.btnFilter:
                    showFilterActivity();
                    break;

            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    /**
     * 加载文库分类数据
     */
    private void loadData() {
        // Values go as strings; for example, categoryId 0 and kindId 1 become "0" and "1".
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("categoryId", String.valueOf(categoryId)));
        params.add(new BasicNameValuePair("kindId", String.valueOf(kindId)));
        HttpUtil.doPost(activity,
                "",
                "/hw/articleService/findCategoryAndArticleByCategoryIdAndKindId.action",
                params,
                new HttpUtilListener() {
                    @Override
                    public void onFinish(String response) {
                        try {
                            // An empty response leaves items untouched, and on a fresh page items
                            // is still null, so the check below turns it into an empty list.
                            if (!Utils.isEmpty(response)) {
                                Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
                                // A parse failure jumps to the catch below, so showData is skipped
                                // and the grid is never built.
                                items = gson.fromJson(response,  new TypeToken<List<Article>>() {}.getType());
                            }
                            if (items == null) {
                                items = new ArrayList<>();
                            }

                            // 第一级分类中，添加一个“我的收藏”
                            if (categoryId == 0) {
                                Article article = new Article();
                                article.setId(-9);
                                article.setTypeId(-9);
                                article.setTitle("我的收藏");
                                items.add(article);
                            }

                            showData();
                        } catch (Exception e) {
                            LogUtil.log(TAG, e.getMessage(), e);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // On a request error only a log line is written, and no grid is built.
                        LogUtil.log(TAG, "服务端错误：" + e.getMessage(), e);
                    }
                });
    }

    /**
     * 显示文库分类列表或文库列表
     */
    private void showData() {
        try {
            // 创建一个网格布局管理器，每行显示3个tab
            GridLayoutManager layoutManager = new GridLayoutManager(activity, 3);
            // 设置RecyclerView滚动时的样式
            layoutManager.setSmoothScrollbarEnabled(true);
            rvItems.setLayoutManager(layoutManager);
            // 添加适配器
            adapter = new ArticleAdapter(activity, R.layout.item_article, items, 0, 0, false);
            adapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        // Positions outside items, such as a stale tap, are ignored.
                        if (position >= 0 && position < items.size()) {
                            Article article = items.get(position);
                            // Without a view tag the tap does nothing; the holder supplies the
                            // title text and, for documents, the cached content fields.
                            ArticleAdapter.ItemHolder holder =  (ArticleAdapter.ItemHolder) view.getTag();
                            if (holder != null) {
                                int typeId = article.getTypeId();
                                // typeId routes the tap: -9 is the favourites entry, 0 is a
                                // category, and any other value is a document.
                                if (typeId == -9) {
                                    showUserArticleActivity();
                                } else if (typeId == 0) {
                                    // A category with child categories opens another level of this
                                    // page, while a leaf category opens its article list.
                                    if (article.getChildCategoryCount() > 0) {
                                        // 显示下级目录页面
                                        String path = pathName + "\\" + holder.tvTitle.getText();
                                        showArticleActivity(article, path);

                                    } else {
                                        showArticleListActivity(article.getId(), article.getTitle());
                                    }

                                } else {
                                    // 查看文档详情
                                    Intent intent = new Intent(activity, ArticleDetailActivity.class);
                                    Bundle bundle = new Bundle();
                                    // The four content extras are sent only when all four are
                                    // present, so the detail page gets all of them or none; the
                                    // article itself is always put in the bundle.
                                    if (!Utils.isEmpty(holder.content) && !Utils.isEmpty(holder.fileName) && !Utils.isEmpty(holder.url) && holder.lastModified != null) {
                                        bundle.putString("fileName", holder.fileName);
                                        bundle.putString("contentKey", holder.content);
                                        bundle.putString("contentUrl", holder.url);
                                        // lastModified is sent as epoch milliseconds.
                                        bundle.putLong("lastModified", holder.lastModified.getTime());
                                    }
                                    bundle.putSerializable("article", article);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            }
                        }

                    } catch (Exception e) {
                        LogUtil.log(TAG, e.getMessage());
                    }
                }
            });
            rvItems.setAdapter(adapter);
            rvItems.setItemAnimator(new DefaultItemAnimator());
            rvItems.addItemDecoration(new SpacesItemDecoration(0));

        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    /**
     * 显示文库分类列表页面
     *
     * @param item 目录
     * @param path 目录路径
     */
    private void showArticleActivity(Article item, String path) {
        Intent intent = new Intent(activity, ArticleActivity.class);
        Bundle bundle = new Bundle();
        // The tapped entry's id becomes the child page's categoryId, and passing the module on
        // lets the child derive the same kindId.
        bundle.putInt("categoryId", item.getId());
        bundle.putString("pathName", path);
        bundle.putInt("moduleId", moduleId);
        bundle.putString("moduleName", moduleName);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 显示文库列表页面
     *
     * @param categoryId 当前类别ID
     * @param categoryName 当前类别名称
     */
    private void showArticleListActivity(int categoryId, String categoryName) {
        Intent intent = new Intent(activity, ArticleListActivity.class);
        Bundle bundle = new Bundle();
        // Identifies this page as the caller to the list page.
        bundle.putString("fromAct", TAG);
        bundle.putInt("categoryId", categoryId);
        bundle.putString("categoryName", categoryName);
        bundle.putInt("moduleId", moduleId);
        bundle.putString("moduleName", moduleName);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 显示过滤页面
     */
    private void showFilterActivity() {
        Class<?> cls;
        // kindId 1 opens ArticleFilterActivity; 2, or 0 when no extras arrived, opens
        // ArticleFilterActivity2.
        if (kindId == 1) {
            cls = ArticleFilterActivity.class;
        } else {
            cls = ArticleFilterActivity2.class;
        }
        Intent intent = new Intent(activity, cls);
        Bundle bundle = new Bundle();
        bundle.putInt("kindId", kindId);
        bundle.putInt("moduleId", moduleId);
        bundle.putString("moduleName", moduleName);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 显示搜索页面
     */
    private void showSearchActivity() {
        Intent intent = new Intent(activity, ArticleSearchActivity.class);
        Bundle bundle = new Bundle();
        // The search, filter and favourites pages all receive the same kindId, moduleId and
        // moduleName triple.
        bundle.putInt("kindId", kindId);
        bundle.putInt("moduleId", moduleId);
        bundle.putString("moduleName", moduleName);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 显示我的收藏页面
     */
    private void showUserArticleActivity() {
        Intent intent = new Intent(activity, UserArticleActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("kindId", kindId);
        bundle.putInt("moduleId", moduleId);
        bundle.putString("moduleName", moduleName);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
