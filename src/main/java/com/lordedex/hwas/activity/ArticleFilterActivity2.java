/*
 * Shows the category lists of one module as a three-column grid, lets the user switch between five
 * filter types, and opens a category screen for a tapped entry. onCreate reads the signed-in user
 * id and the module from the intent extras, derives kindId, and then selects the first filter
 * type. Each selection change calls loadData, which posts kindId to the service named by the
 * type's tag and parses the reply into the entity class for that type id. The parsed list replaces
 * the shared items field and is handed to the adapter, and item taps read the id and name back
 * from that same list to start ArticleCategoryActivity. Nothing loads unless a user id above zero
 * is stored and extras are present, because kindId stays 0 otherwise.
 */
package com.lordedex.hwas.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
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
import com.lordedex.hwas.adapter.ArticleCategoryFilterAdapter;
import com.lordedex.hwas.entity.ArticleCategoryAge;
import com.lordedex.hwas.entity.ArticleCategoryAuthor;
import com.lordedex.hwas.entity.ArticleCategoryBook;
import com.lordedex.hwas.entity.ArticleCategoryType;
import com.lordedex.hwas.entity.ArticleCategoryWork;
import com.lordedex.hwas.util.Const;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.HttpUtil;
import com.lordedex.hwas.util.HttpUtilListener;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.StatusBarUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.RecyclerExtras;
import com.lordedex.hwas.widget.SpacesItemDecoration;
import com.lordedex.hwas.widget.ToggleButtonGroup;
import com.lordedex.hwas.widget.ToggleButtonItem;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * T only stands for whichever category entity list the current filter type produced; the code
 * tells the elements apart with instanceof checks, not through T.
 */
public class ArticleFilterActivity2<T> extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ArticleFilterActivity2.class.getSimpleName();

    private int mColor = 0xfdfdfd;
    private int mAlpha = 0;

    private SharedPreferences pref;

    private int userId = 0;
    /**
     * Stays 0 until onCreate finds a user and extras, and the selection listener will not load
     * anything while it is 0.
     */
    private int kindId = 0;

    private int moduleId = 0;
    private String moduleName = "";

    private ArticleCategoryFilterAdapter adapter;

    /**
     * Current category list, replaced on each reply in loadData and read by position in the
     * item-click listener; it is null until the first reply arrives.
     */
    private List<T> items;

    private Toolbar mToolbar;
    private TextView tvActivityTitle;
    private ViewGroup divSearch;
    private Button btnBookmark;
    private ToggleButtonGroup btnFilterType;
    private RecyclerView rvItems;

    /**
     * Last selected toggle item: loadData reads its id and tag, and each reply compares its own
     * type id against this item's id.
     */
    private ToggleButtonItem filterType = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_article_filter2);

            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);

            tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);

            divSearch = (ViewGroup) findViewById(R.id.divSearch);
            btnBookmark = (Button) findViewById(R.id.btnBookmark);
            btnFilterType = (ToggleButtonGroup) findViewById(R.id.btnFilterType);
            rvItems = (RecyclerView) findViewById(R.id.rvItems);

            // The search box and bookmark button are hidden, so at start only the title and the
            // filter toggles show.
            tvActivityTitle.setVisibility(View.VISIBLE);
            divSearch.setVisibility(View.GONE);
            btnBookmark.setVisibility(View.GONE);

            // Both widgets are built before the extras are read, so the toggle group and the empty
            // grid exist even when no user is signed in and no data is ever requested.
            initFilterType();
            initRecycleView();

            pref = PreferenceManager.getDefaultSharedPreferences(activity);
            userId = pref.getInt(Const.KEY_USER_ID, 0);
            // A stored userId above 0 is the only check for a signed-in user here; with 0, no
            // listeners are attached and kindId stays 0.
            if (userId > 0) {
                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                    moduleId = bundle.getInt("moduleId", 0);
                    moduleName = bundle.getString("moduleName", "素材");
                    tvActivityTitle.setText("浏览" + moduleName);
                    setTitle("浏览" + moduleName);
                    // Module 362 uses kind 1, every other module kind 2
                    kindId = (moduleId == 362) ? 1 : 2;

                    // Listeners and kindId are set before the first selection because the
                    // selection listener only calls loadData when kindId is above 0; id 1 is the
                    // Age toggle.
                    divSearch.setOnClickListener(this);
                    btnBookmark.setOnClickListener(this);
                    btnFilterType.setSelectedId(1);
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
            // The adapter's data is cleared after the base class has torn down, and a failure here
            // is only logged.
            clearItems();
        }
        catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage(), ex);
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
            // Both branches only show an alert with a fixed label; the two views are hidden in
            // onCreate, so these branches run only if the views become visible.
            switch (btnId) {
                case R.id.divSearch:
                    DialogUtils.alert(activity, "搜索素材");
                    break;
                case R.id.btnBookmark:
                    DialogUtils.alert(activity, "收藏夹");
                    break;

                default:
                    break;
            }
        }
        catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    /**
     * Builds the five filter toggles. loadData maps the numeric ids to entity classes (1 Age
     * through 5 Book) and splices the English tag into the service URL, so an id, its tag and its
     * entity class must change together.
     */
    private void initFilterType() {
        List<ToggleButtonItem> items = new ArrayList<>();
        items.add(new ToggleButtonItem(1, "年代", "Age"));
        items.add(new ToggleButtonItem(2, "作者", "Author"));
        items.add(new ToggleButtonItem(3, "类型", "Type"));
        items.add(new ToggleButtonItem(4, "诗集", "Work"));
        items.add(new ToggleButtonItem(5, "教材", "Book"));

        btnFilterType.setItems(activity, R.layout.item_toggle_button, items);
        btnFilterType.setOnSelectChangedListener(new ToggleButtonGroup.OnSelectChangedListener() {
            @Override
            public void onSelectChanged(View radioButtonHost, ToggleButtonItem item, int position) {
                try {
                    // The item is stored even when loading is skipped, so a later load or item tap
                    // uses the latest choice.
                    filterType = item;
                    if (filterType != null && kindId > 0) {
                        loadData();
                    }
                }
                catch (Exception ex) {
                    LogUtil.log(TAG, ex.getMessage());
                }
            }
        });
    }

    private void initRecycleView() {
        // Three columns per row; showData would replace this with a vertical list.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 3);
        layoutManager.setSmoothScrollbarEnabled(true);
        rvItems.setLayoutManager(layoutManager);
        rvItems.setHasFixedSize(true);
        rvItems.setNestedScrollingEnabled(false);
        rvItems.setItemAnimator(new DefaultItemAnimator());
        rvItems.addItemDecoration(new SpacesItemDecoration(0));

        // items is still null here; the adapter gets the real list later through setItems in
        // loadData.
        adapter = new ArticleCategoryFilterAdapter(activity,R.layout.item_article_filter, items);
        adapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {

            @Override
            public void onItemClick(View itemView, int position) {
                try {
                    // The bounds check uses the activity's items field, which loadData replaces,
                    // so a position refers to the list most recently handed to the adapter.
                    if (position >= 0 && position < items.size()) {
                        T item = items.get(position);
                        int filterId = 0;
                        String filterName = "";

                        if (item != null && filterType != null) {
                            // Each filter type yields a different entity class, so the id and name
                            // are read by testing the concrete class; an element that matches none
                            // of the five leaves filterId at 0, and the tap does nothing.
                            if (item instanceof ArticleCategoryAge) {
                                ArticleCategoryAge actualItem = (ArticleCategoryAge) item;
                                filterId = actualItem.getId();
                                filterName = actualItem.getName();
                            }
                            else if (item instanceof ArticleCategoryAuthor) {
                                ArticleCategoryAuthor actualItem = (ArticleCategoryAuthor) item;
                                filterId = actualItem.getId();
                                filterName = actualItem.getName();
                            }
                            else if (item instanceof ArticleCategoryType) {
                                ArticleCategoryType actualItem = (ArticleCategoryType) item;
                                filterId = actualItem.getId();
                                filterName = actualItem.getName();
                            }
                            else if (item instanceof ArticleCategoryWork) {
                                ArticleCategoryWork actualItem = (ArticleCategoryWork) item;
                                filterId = actualItem.getId();
                                filterName = actualItem.getName();
                            }
                            else if (item instanceof ArticleCategoryBook) {
                                ArticleCategoryBook actualItem = (ArticleCategoryBook) item;
                                filterId = actualItem.getId();
                                filterName = actualItem.getName();
                            }

                            // A tap navigates only when the entry has a positive id and a
                            // non-empty name; the filter type's id and name come from the
                            // currently selected toggle.
                            if (filterId > 0 && !Utils.isEmpty(filterName)) {
                                showCategoryActivity(filterType.getId(), filterType.getName(), filterId, filterName);
                            }
                        }
                    }
                }
                catch (Exception ex) {
                    LogUtil.log(TAG, ex.getMessage());
                }
            }
        });
        rvItems.setAdapter(adapter);
    }

    private void clearItems() {
        if (adapter != null) {
            adapter.clearEx();
        }
    }

    private void loadData() {
        // The adapter is cleared before the request is sent, so the previous filter type's entries
        // are dropped even if the request then fails.
        clearItems();

        // The id and tag are copied into finals so the callback can check which type this request
        // was made for, not whichever type is selected when it finishes.
        final int filterTypeId = filterType.getId();
        final String filterTypeTag = filterType.getTag().toString();

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("kindId", String.valueOf(kindId)));

        // Every type except Age also sends orderByName=true; Age sends kindId alone.
        if (!filterTypeTag.equals("Age")) {
            params.add(new BasicNameValuePair("orderByName", "true"));
        }

        // The filter type's tag selects the matching category service
        String url = "/hw/articleCategory" + filterTypeTag + "Service/findByKindId.action";

        // Each filter change sends a new request. A response for a filter type that is no longer
        // selected is ignored, so it cannot overwrite items.
        HttpUtil.doPost(activity, "", url, params,new HttpUtilListener() {
            @Override
            public void onFinish(String response) {
                try {
                    // Example: the user picks Author (2) and then Type (3) before the first reply
                    // comes back; the Author reply finds filterType id 3 and returns without
                    // touching items.
                    if (filterType == null || filterType.getId() != filterTypeId) {
                        return;
                    }
                    if (!Utils.isEmpty(response)) {
                        // Dates in the reply are parsed with the app's shared datetime format.
                        Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();

                        // The captured type id picks the entity class for the whole list; an id
                        // outside 1 to 5 leaves items as it was.
                        if (filterTypeId == 1) {
                            items = gson.fromJson(response, new TypeToken<List<ArticleCategoryAge>>(){}.getType());
                        }
                        else if (filterTypeId == 2) {
                            items = gson.fromJson(response, new TypeToken<List<ArticleCategoryAuthor>>(){}.getType());
                        }
                        else if (filterTypeId == 3) {
                            items = gson.fromJson(response, new TypeToken<List<ArticleCategoryType>>(){}.getType());
                        }
                        else if (filterTypeId == 4) {
                            items = gson.fromJson(response, new TypeToken<List<ArticleCategoryWork>>(){}.getType());
                        }
                        else if (filterTypeId == 5) {
                            items = gson.fromJson(response, new TypeToken<List<ArticleCategoryBook>>(){}.getType());
                        }
                    }

                    // If there was no earlier list and the reply was empty, or Gson parsed the
                    // reply to null, items becomes an empty list so setItems never receives null.
                    if (items == null) {
                        items = new ArrayList<>();
                    }

                    // The adapter is cleared once more right before setItems, and
                    // notifyDataSetChanged then redraws the grid from the new list.
                    ArticleFilterActivity2.this.adapter.clearEx();
                    ArticleFilterActivity2.this.adapter.setItems(items);
                    ArticleFilterActivity2.this.adapter.notifyDataSetChanged();
                }
                catch (Exception ex) {
                    LogUtil.log(TAG, ex.getMessage(), ex);
                }
            }

            @Override
            public void onError(Exception ex) {
                // Server errors are only logged, and the grid stays as clearItems left it.
                LogUtil.log(TAG, "服务端错误：" + ex.getMessage(), ex);
            }
        });
    }

    /**
     * Switches the list to one vertical column with a fresh adapter over the current items and the
     * same tap handling as initRecycleView; the SpacesItemDecoration added here stacks on any
     * decoration already attached to rvItems.
     */
    private void showData() {
        try {
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            layoutManager.setSmoothScrollbarEnabled(true);
            rvItems.setLayoutManager(layoutManager);
            rvItems.setHasFixedSize(true);
            rvItems.setNestedScrollingEnabled(false);

            adapter = new ArticleCategoryFilterAdapter(activity, R.layout.item_article_filter, items);
            adapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {

                @Override
                public void onItemClick(View itemView, int position) {
                    try {
                        if (position >= 0 && position < items.size()) {
                            T item = items.get(position);
                            int filterId = 0;
                            String filterName = "";

                            if (item != null && filterType != null) {
                                if (item instanceof ArticleCategoryAge) {
                                    ArticleCategoryAge actualItem = (ArticleCategoryAge) item;
                                    filterId = actualItem.getId();
                                    filterName = actualItem.getName();
                                }
                                else if (item instanceof ArticleCategoryAuthor) {
                                    ArticleCategoryAuthor actualItem = (ArticleCategoryAuthor) item;
                                    filterId = actualItem.getId();
                                    filterName = actualItem.getName();
                                }
                                else if (item instanceof ArticleCategoryType) {
                                    ArticleCategoryType actualItem = (ArticleCategoryType) item;
                                    filterId = actualItem.getId();
                                    filterName = actualItem.getName();
                                }
                                else if (item instanceof ArticleCategoryWork) {
                                    ArticleCategoryWork actualItem = (ArticleCategoryWork) item;
                                    filterId = actualItem.getId();
                                    filterName = actualItem.getName();
                                }
                                else if (item instanceof ArticleCategoryBook) {
                                    ArticleCategoryBook actualItem = (ArticleCategoryBook) item;
                                    filterId = actualItem.getId();
                                    filterName = actualItem.getName();
                                }

                                if (filterId > 0 && !Utils.isEmpty(filterName)) {
                                    showCategoryActivity(filterType.getId(), filterType.getName(), filterId, filterName);
                                }
                            }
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
     * Hands the module, the kind and the chosen filter to ArticleCategoryActivity; fromAct is set
     * to this class's simple name.
     */
    private void showCategoryActivity(int filterTypeId, String filterTypeName, int filterId, String filterName) {
        Intent intent = new Intent(activity, ArticleCategoryActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("fromAct", TAG);
        bundle.putInt("moduleId", moduleId);
        bundle.putString("moduleName", moduleName);
        bundle.putInt("kindId", kindId);
        bundle.putInt("filterTypeId", filterTypeId);
        bundle.putString("filterTypeName", filterTypeName);
        bundle.putInt("filterId", filterId);
        bundle.putString("filterName", filterName);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
