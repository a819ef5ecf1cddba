/*
 * Shows the signed-in user's saved articles for one module in a three-column grid. onCreate takes
 * the user id from shared preferences and the module from the intent, then maps the module to a
 * kind code. loadData posts the user id and kind code to the server, parses the JSON reply into
 * items, and showData rebuilds the grid around that list. Tapping an entry opens
 * ArticleListActivity for result, and a RESULT_OK return runs loadData again. With no stored user
 * id nothing is requested and the grid stays empty.
 */
package com.lordedex.hwas.activity;

import android.app.Activity;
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

public class UserArticleActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = UserArticleActivity.class.getSimpleName();

    /**
     * Request code for the ArticleListActivity launch; onActivityResult reloads only when a result
     * arrives under this code.
     */
    private static final int REQ_BOOKMARK = 10831;

    private int mColor = 0xfdfdfd;
    private int mAlpha = 0;

    private Toolbar mToolbar;
    private TextView tvActivityTitle;

    private RecyclerView rvItems;
    private ArticleAdapter adapter;
    private List<Article> items;

    private int userId = 0;
    /**
     * Defaults used when the intent has no extras; in that case kindId is never derived and stays
     * 0 while moduleId stays 362.
     */
    private int moduleId = 362;
    private int kindId = 0;
    private String moduleName = "文库";

    private SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_user_article);

            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);

            tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);

            rvItems = (RecyclerView) findViewById(R.id.rvItems);

            pref = PreferenceManager.getDefaultSharedPreferences(activity);
            // Zero means no stored login: the title is left unchanged and loadData never runs, so
            // adapter stays null.
            userId = pref.getInt(Const.KEY_USER_ID, 0);
            if (userId > 0) {
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    moduleId = extras.getInt("moduleId", 362);
                    moduleName = extras.getString("moduleName", "文库");
                    // Module 362 maps to kind 1 and any other id maps to kind 2; for example,
                    // moduleId 400 sends kindId 2 to the server.
                    if (moduleId == 362) {
                        kindId = 1;
                    }
                    else {
                        kindId = 2;
                    }
                }
                setTitle("我收藏的" + moduleName);
                loadData();
            }
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage(), ex);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (adapter != null) {
                // adapter is null when the data never arrived, hence the check.
                adapter.clearEx();
            }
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
            v.getId();
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage(), ex);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // A cancelled or unrelated result leaves the current list as is.
            if (resultCode == Activity.RESULT_OK && requestCode == REQ_BOOKMARK) {
                loadData();
            }
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    private void loadData() {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("userId", String.valueOf(userId)));
        list.add(new BasicNameValuePair("kindId", String.valueOf(kindId)));
        HttpUtil.doPost(activity, "", "/hw/articleService/findUserArticlesByUserId.action", list, new HttpUtilListener() {
            @Override
            public void onFinish(String s) {
                try {
                    // On an empty reply items keeps its previous value, so a reload keeps the old
                    // list, while a first load falls through to the empty list below.
                    if (!Utils.isEmpty(s)) {
                        // Date fields in the JSON are parsed with the app-wide
                        // Const.DATETIME_FORMAT pattern.
                        Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
                        items = gson.fromJson(s, new TypeToken<List<Article>>() {}.getType());
                    }
                    if (items == null) {
                        items = new ArrayList<Article>();
                    }
                    // showData runs after each successful load and replaces the adapter rather
                    // than updating it.
                    showData();
                } catch (Exception ex) {
                    LogUtil.log(TAG, ex.getMessage(), ex);
                }
            }

            @Override
            public void onError(Exception e) {
                LogUtil.log(TAG, "服务端错误：" + e.getMessage(), e);
            }
        });
    }

    private void showData() {
        try {
            // Three items per row.
            GridLayoutManager mLayoutManager = new GridLayoutManager(activity, 3);
            mLayoutManager.setSmoothScrollbarEnabled(true);
            rvItems.setLayoutManager(mLayoutManager);

            rvItems.setHasFixedSize(true);
            rvItems.setNestedScrollingEnabled(false);//屏幕一次性滚动

            adapter = new ArticleAdapter(activity, R.layout.item_user_article, items, 0, 0, false);
            adapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        // Reads the items field at click time, so the position is checked against
                        // the list from the latest load.
                        if (position >= 0 && position < items.size()) {
                            Article item = items.get(position);
                            ArticleAdapter.ItemHolder holder = (ArticleAdapter.ItemHolder) view.getTag();
                            // An entry opens only when the view carries an ArticleAdapter holder
                            // tag and the article has a type id above 0; other taps are ignored.
                            if (holder != null && item.getTypeId() > 0) {
                                showArticleListActivity(item.getId(), item.getTitle(), item.getCategoryId(), item.getCategoryName());
                            }
                        }
                    } catch (Exception ex) {
                        LogUtil.log(TAG, ex.getMessage());
                    }
                }
            });

            rvItems.setAdapter(adapter);

            RecyclerView.ItemDecoration divider = new SpacesItemDecoration(0);
            rvItems.setItemAnimator(new DefaultItemAnimator());
            rvItems.addItemDecoration(divider);
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    /**
     * Opens the article list with this article preselected, along with its category and the
     * current module; fromAct carries this class's simple name.
     */
    private void showArticleListActivity(int artId, String artName, int catId, String catName) {
        Intent i = new Intent(activity, ArticleListActivity.class);
        Bundle bundle = new Bundle();

        bundle.putString("fromAct", TAG);
        bundle.putInt("articleIdDefault", artId);
        bundle.putString("articleNameDefault", artName);
        bundle.putInt("categoryId", catId);
        bundle.putString("categoryName", catName);

        bundle.putInt("moduleId", moduleId);
        bundle.putString("moduleName", moduleName);

        i.putExtras(bundle);
        // Launched for result under REQ_BOOKMARK, which ties its RESULT_OK return to the reload in
        // onActivityResult.
        startActivityForResult(i, REQ_BOOKMARK);
    }
}
