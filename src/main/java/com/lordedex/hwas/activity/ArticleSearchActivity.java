/*
 * Lets a signed-in user search one module's categories by name and open the article list of a
 * tapped result. onCreate reads the user id and the module from the extras, derives kindId, builds
 * the vertical list and attaches the click listeners. The search button calls doSearch, which
 * passes a non-empty keyword to loadData. loadData posts kindId and the keyword, and each reply is
 * parsed into ArticleCategory objects that are added to the items list the adapter was built on,
 * so only notifyDataSetChanged is needed afterwards. searchSeq ties each reply to the search that
 * sent it.
 */
package com.lordedex.hwas.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwas.R;
import com.lordedex.hwas.adapter.ArticleCategorySearchAdapter;
import com.lordedex.hwas.entity.ArticleCategory;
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

public class ArticleSearchActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ArticleSearchActivity.class.getSimpleName();

    private int mColor = 0xfdfdfd;
    private int mAlpha = 0;

    private SharedPreferences pref;

    private int userId = 0;
    /**
     * Matches the defaults used when the extras lack these keys, so an intent without moduleId
     * counts as module 362 and therefore kind 1.
     */
    private int moduleId = 362;
    private String moduleName = "文库";
    private int kindId = 0;

    private ArticleCategorySearchAdapter adapter;

    /**
     * Created once, handed to the adapter in setLayoutAndAdapter and filled in place by the
     * replies; the click handler reads positions from this same list.
     */
    private List<ArticleCategory> items = new ArrayList<>();

    /**
     * Counts the searches sent; each request captures the value after incrementing it, and only
     * the reply that carries the latest value is applied.
     */
    private int searchSeq = 0;

    private Toolbar mToolbar;
    private TextView tvActivityTitle;
    private EditText editSearch;
    private ImageView ivEditClear;
    private Button btnSearch;
    private RecyclerView rvItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_article_search);

            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);

            tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);

            editSearch = (EditText) findViewById(R.id.editSearch);
            ivEditClear = (ImageView) findViewById(R.id.ivEditClear);
            btnSearch = (Button) findViewById(R.id.btnSearch);

            rvItems = (RecyclerView) findViewById(R.id.rvItems);

            pref = PreferenceManager.getDefaultSharedPreferences(activity);
            userId = pref.getInt("userId", 0);
            // Without a stored user id above 0, or without extras, no listeners or adapter are set
            // up and the screen never searches.
            if (userId > 0) {
                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                    moduleId = bundle.getInt("moduleId", 362);
                    moduleName = bundle.getString("moduleName", "文库");
                    // Module 362 uses kind 1, every other module kind 2
                    kindId = (moduleId == 362) ? 1 : 2;

                    // The click listeners are attached in the same branch that builds the adapter,
                    // and loadData relies on this because it calls adapter methods without a null
                    // check.
                    ivEditClear.setOnClickListener(this);
                    btnSearch.setOnClickListener(this);

                    setLayoutAndAdapter();
                }
            }
        }
        catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage(), ex);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            clearAdapter();
        }
        catch (Exception ex) {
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
            int btnId = v.getId();
            switch (btnId) {
                case R.id.ivEditClear:
                    // Clearing the text leaves the current results in place; only a new search
                    // clears them.
                    editSearch.setText("");
                    break;
                case R.id.btnSearch:
                    doSearch();
                    break;

                default:
                    break;
            }
        }
        catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    private void clearAdapter() {
        if (adapter != null) {
            adapter.clearEx();
        }
    }

    private void doSearch() {
        // An empty keyword sends no request and keeps the current results.
        String keyword = editSearch.getText().toString();
        if (!Utils.isEmpty(keyword)) {
            loadData(keyword);
        }
    }

    private void loadData(String keyword) {
        // The adapter is cleared and redrawn before the request goes out, and results are added
        // only when the reply arrives.
        clearAdapter();
        adapter.notifyDataSetChanged();

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("kindId", String.valueOf(kindId)));
        params.add(new BasicNameValuePair("name", keyword));
        // Only page 1 is requested, with rows set to 1000, and no further pages are fetched.
        params.add(new BasicNameValuePair("page", "1"));
        params.add(new BasicNameValuePair("rows", "1000"));

        String url = "/hw/articleCategoryService/findByKindIdAndName.action";
        // Pre-increment: the first search sends seq 1, and if a second search (seq 2) starts
        // before that reply arrives, the first reply finds searchSeq at 2 and is dropped.
        final int seq = ++searchSeq;

        if (!Utils.isEmpty(url)) {
            HttpUtil.doPost(activity, "", url, params,new HttpUtilListener() {
                @Override
                public void onFinish(String response) {
                    try {
                        if (!Utils.isEmpty(response)) {
                            Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
                            List<ArticleCategory> data = gson.fromJson(response, new TypeToken<List<ArticleCategory>>(){}.getType());

                            // Results are appended. A response to an earlier search is ignored
                            // once a newer search has been sent.
                            if (seq != searchSeq) {
                                return;
                            }
                            // An empty or null result list adds nothing and skips the redraw.
                            if (data != null && data.size() > 0) {
                                items.addAll(data);

                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    catch (Exception ex) {
                        LogUtil.log(TAG, ex.getMessage(), ex);
                    }
                }

                @Override
                public void onError(Exception ex) {
                    // Failures are only logged, and no results are added.
                    LogUtil.log(TAG, "服务端错误：" + ex.getMessage(), ex);
                }
            });
        }
    }

    private void setLayoutAndAdapter() {
        try {
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            layoutManager.setSmoothScrollbarEnabled(true);
            rvItems.setLayoutManager(layoutManager);
            rvItems.setHasFixedSize(true);
            rvItems.setNestedScrollingEnabled(false);

            adapter = new ArticleCategorySearchAdapter(activity, R.layout.item_article_search, items);
            adapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {
                @Override
                public void onItemClick(View itemView, int position) {
                    try {
                        if (position >= 0 && position < items.size()) {
                            // The tapped result's id and name, plus the module, go to
                            // ArticleListActivity.
                            ArticleCategory item = items.get(position);
                            showArticleListActivity(item);
                        }
                    }
                    catch (Exception ex) {
                        LogUtil.log(TAG, ex.getMessage());
                    }
                }
            });
            rvItems.setAdapter(adapter);

            rvItems.setItemAnimator(new DefaultItemAnimator());
            rvItems.addItemDecoration(new SpacesItemDecoration(0));
        }
        catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    /**
     * Passes the category and the module but not kindId, and fromAct is set to this class's simple
     * name.
     */
    private void showArticleListActivity(ArticleCategory item) {
        Intent intent = new Intent(activity, ArticleListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("fromAct", TAG);
        bundle.putInt("categoryId", item.getId());
        bundle.putString("categoryName", item.getName());
        bundle.putInt("moduleId", moduleId);
        bundle.putString("moduleName", moduleName);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
