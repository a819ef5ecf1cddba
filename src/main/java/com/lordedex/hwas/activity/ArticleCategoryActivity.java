/*
 * Lists the article categories that match one filter value as a three-column grid. onCreate first
 * builds the grid and its adapter over the empty items list. Then, only for a signed-in user with
 * intent extras, it reads the module and filter fields, derives kindId, sets the title and calls
 * loadData. loadData posts kindId, filterTypeId and filterId, and its callback appends any
 * returned categories to items and notifies the adapter. Tapping a category opens the article list
 * page for it, forwarding the received fromAct and the module.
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwas.R;
import com.lordedex.hwas.adapter.ArticleCategoryAdapter;
import com.lordedex.hwas.entity.ArticleCategory;
import com.lordedex.hwas.util.Const;
import com.lordedex.hwas.util.DialogUtils;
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
 * 文库分类浏览页面
 */
public class ArticleCategoryActivity
        extends BaseActivity
        implements View.OnClickListener {
    private static final String TAG = "ArticleCategoryActivity";

    private Toolbar mToolbar;
    private TextView tvActivityTitle;
    private RecyclerView rvItems;

    private SharedPreferences pref;
    private int mColor = 0xFDFDFD;
    private int mAlpha = 0; // StatusBar透明度
    private int userId = 0; // 当前用户ID
    /**
     * Passed on unchanged to the article list page, so that page sees the caller of this one.
     */
    private String fromAct = ""; // 上级页面名称
    private int moduleId = 362; // 模块编号
    private String moduleName = "文库"; // 模块名称
    /**
     * Derived from moduleId in onCreate: 362 gives 1 and any other id gives 2.
     */
    private int kindId = 0; // 文章来源：1：专业文库，2：用于文库
    private int filterTypeId = 0; // 文章检索条件类别
    private String filterTypeName = ""; // 文章检索条件类别名称
    /**
     * filterTypeId and filterId are the request's filter keys, while filterName only builds the
     * title.
     */
    private int filterId = 0; // 文章检索条件ID
    private String filterName = ""; // 文章检索条件名称

    private ArticleCategoryAdapter adapter;
    /**
     * Created empty up front so the adapter can be built before any data arrives; loadData appends
     * into this list.
     */
    private List<ArticleCategory> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_article_category);

            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);

            tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);
            rvItems = (RecyclerView) findViewById(R.id.rvItems);

            // Must run before loadData, because the response callback calls
            // adapter.notifyDataSetChanged and adapter is null until this method sets it.
            setLayoutAndAdapter();

            // 获取用户ID
            pref = PreferenceManager.getDefaultSharedPreferences(activity);
            userId = pref.getInt(Const.KEY_USER_ID, 0);
            // Without a positive stored user id, or without extras, no request is sent and the
            // grid stays empty.
            if (userId > 0) {
                // userId大于0，表示用户已登录
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    fromAct = extras.getString("fromAct", "");
                    moduleId = extras.getInt("moduleId", 362);
                    moduleName = extras.getString("moduleName", "文库");
                    filterTypeId = extras.getInt("filterTypeId", 0);
                    filterTypeName = extras.getString("filterTypeName", "");
                    filterId = extras.getInt("filterId", 0);
                    filterName = extras.getString("filterName", "");
                    if (moduleId == 362) {
                        kindId = 1; // 专业文库
                    } else {
                        kindId = 2; // 用于文库
                    }
                    // Example: filterName "A" and moduleName "文库" give the title "A的相关文库".
                    String title = filterName + "的相关" + moduleName;
                    tvActivityTitle.setText(title);
                    setTitle(title);

                    loadData();
                }
            }

        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (adapter != null) {
                // adapter stays null if setLayoutAndAdapter failed, hence the check.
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
            switch (v.getId()) {
                // Only the divSearch id is handled, and it shows an alert such as
                // "divSearch-362-文库".
                case R.id.divSearch:
                    DialogUtils.alert(activity, "divSearch-" + moduleId + "-" + moduleName);
                    break;

            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    private void loadData() {
        List<NameValuePair> params = new ArrayList<>();
        // Values go as strings; for example, kindId 1, filterTypeId 0 and filterId 0 are sent as
        // "1", "0" and "0".
        params.add(new BasicNameValuePair("kindId", String.valueOf(kindId)));
        params.add(new BasicNameValuePair("filterTypeId", String.valueOf(filterTypeId)));
        params.add(new BasicNameValuePair("filterId", String.valueOf(filterId)));
        HttpUtil.doPost(activity,
                "",
                "/hw/articleCategoryService/findByKindIdAndFilterId.action",
                params,
                new HttpUtilListener() {
                    @Override
                    public void onFinish(String response) {
                        try {
                            if (!Utils.isEmpty(response)) {
                                Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
                                List<ArticleCategory> data = gson.fromJson(response,  new TypeToken<List<ArticleCategory>>() {}.getType());
                                // A null or empty result leaves the list and grid unchanged, and a
                                // non-empty one is appended after any existing entries instead of
                                // replacing them.
                                if (data != null && data.size() > 0) {
                                    items.addAll(data);
                                    adapter.notifyDataSetChanged();
                                }
                            }

                        } catch (Exception e) {
                            LogUtil.log(TAG, e.getMessage(), e);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // Only logged, so the grid stays empty.
                        LogUtil.log(TAG, "服务端错误：" + e.getMessage(), e);
                    }
                });
    }

    /**
     * 设置布局和适配器
     */
    private void setLayoutAndAdapter() {
        try {
            // 创建一个网格布局管理器，每行显示3个tab
            GridLayoutManager layoutManager = new GridLayoutManager(activity, 3);
            // 设置RecyclerView滚动时的样式
            layoutManager.setSmoothScrollbarEnabled(true);
            rvItems.setLayoutManager(layoutManager);
            // RecyclerView大小不随内容变化
            rvItems.setHasFixedSize(true);
            // 禁用嵌套滚动
            rvItems.setNestedScrollingEnabled(false);
            // 添加适配器
            adapter = new ArticleCategoryAdapter(activity, R.layout.item_article, items, 0, 0, false);
            adapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        // Positions outside items, such as a stale tap, are ignored.
                        if (position >= 0 && position < items.size()) {
                            ArticleCategory category = items.get(position);
                            showArticleListActivity(category);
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
     * 显示文库列表页面
     *
     * @param item 分类
     */
    private void showArticleListActivity(ArticleCategory item) {
        Intent intent = new Intent(activity, ArticleListActivity.class);
        Bundle bundle = new Bundle();
        // Forwards the fromAct this page received, not this page's own TAG.
        bundle.putString("fromAct", fromAct);
        // The category's id and name become the list page's categoryId and categoryName.
        bundle.putInt("categoryId", item.getId());
        bundle.putString("categoryName", item.getName());
        bundle.putInt("moduleId", moduleId);
        bundle.putString("moduleName", moduleName);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
