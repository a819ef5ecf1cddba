/*
 * Provides a search screen with two toggle tabs: one searches teachers by name and the other
 * searches user news by content, each through a POST made with HttpUtil. A tap on the search
 * button or on a tab reaches doSearch, which chooses the loader from tabId0. Each loader parses
 * the JSON reply with Gson into a list field, then builds a fresh adapter over that list and sets
 * it on the single RecyclerView. Tapping a row opens a detail activity for that list entry. Setup
 * needs a positive userId in the default SharedPreferences; without one no listener is attached,
 * so nothing can be searched.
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
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwas.R;
import com.lordedex.hwas.adapter.HomeNewsAdapter;
import com.lordedex.hwas.adapter.TeacherInfoAdapter;
import com.lordedex.hwas.entity.User;
import com.lordedex.hwas.entity.UserNews;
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

public class SearchHomeActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = SearchHomeActivity.class.getSimpleName();
    /**
     * Status bar color and alpha, passed unchanged to StatusBarUtil in setStatusBar.
     */
    private int mColor = 0xFDFDFD;
    private int mAlpha = 0;
    /**
     * Read from the default SharedPreferences in onCreate; 0 means no stored user, and the screen
     * then attaches no listeners.
     */
    private int userId = 0;
    // id of the currently selected search tab
    private int tabId0 = 0;

    private Toolbar mToolbar;
    private TextView tvActivityTitle;
    private EditText editSearch;
    private ImageView ivEditClear;
    private Button btnSearch;
    private ToggleButton btnActionType1,btnActionType2;
    private RecyclerView rvItems;

    /**
     * Replaced as a whole by each teacher search; the adapter and the row click handler both read
     * this same list, so the click bounds check always matches what is shown.
     */
    private List<User> teachers;
    private TeacherInfoAdapter teacherAdapter;
    private User selectedTeacher = null;

    private List<UserNews> userNews;
    private HomeNewsAdapter newsAdapter;
    private UserNews selectedNews = null;

    private SharedPreferences pref=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The whole setup is wrapped so that a failure, such as a missing view id, is logged
        // rather than propagated.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_search_home);
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);
            tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);
            editSearch = (EditText) findViewById(R.id.editSearch);
            ivEditClear = (ImageView) findViewById(R.id.ivEditClear);
            btnSearch = (Button) findViewById(R.id.btnSearch);
            btnActionType1 = (ToggleButton) findViewById(R.id.btnActionType1);
            btnActionType2 = (ToggleButton) findViewById(R.id.btnActionType2);
            rvItems = (RecyclerView) findViewById(R.id.rvItems);

            pref = PreferenceManager.getDefaultSharedPreferences(activity);
            userId = pref.getInt("userId", 0);
            // Only a stored user enables the controls; with userId 0 every button stays without a
            // listener.
            if (userId>0) {
                ivEditClear.setOnClickListener(this);
                btnSearch.setOnClickListener(this);
                btnActionType1.setOnClickListener(this);
                btnActionType2.setOnClickListener(this);
                // Selects the teacher tab at start so tabId0 is set; the automatic doSearch
                // returns at once here because the search box starts empty.
                toggleActionType(R.id.btnActionType1);
            }
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage(), ex);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Adapters are cleared on teardown; the call is guarded so a failure there is only
            // logged.
            clearAdapter();
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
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
            int vid = v.getId();
            // Clicks from any other view fall through the switch and do nothing.
            switch (vid) {
                case R.id.ivEditClear:
                    editSearch.setText("");
                    break;
                case R.id.btnSearch:
                    doSearch();
                    break;
                case R.id.btnActionType1:
                case R.id.btnActionType2:
                    toggleActionType(vid);
                    break;
            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    /**
     * Either adapter may still be null if its search has never returned, hence the separate
     * checks.
     */
    private void clearAdapter() {
        if (teacherAdapter!=null)
            teacherAdapter.clearEx();
        if (newsAdapter!=null)
            newsAdapter.clearEx();
    }

    /**
     * Keeps the two toggles mutually exclusive: only the toggle whose id equals vid ends up
     * checked, whatever its own toggle state was after the tap.
     */
    private void toggleActionType(int vid) {
        {
            clearAdapter();
            if (vid == btnActionType1.getId())
                btnActionType1.setChecked(true);
            else
                btnActionType1.setChecked(false);
            if (vid == btnActionType2.getId())
                btnActionType2.setChecked(true);
            else
                btnActionType2.setChecked(false);
            // Choosing the tab already held in tabId0 returns without a new search; a different
            // tab is stored and then searched with the current text.
            if (vid > 0) {
                if (vid==tabId0)
                    return;
                tabId0 = vid;
                doSearch();
            }
        }
    }

    /**
     * An empty query returns before any request. A tabId0 that matches neither toggle, such as its
     * initial 0, also makes no request.
     */
    private void doSearch() {
        String content = editSearch.getText().toString();
        if (Utils.isEmpty(content)) {
            return;
        } else if (tabId0 == btnActionType1.getId())
            loadTeachers(content);
        else if (tabId0 == btnActionType2.getId())
            loadNews(content);
    }

    private void loadTeachers(String name) {
        // Sends orgId 1, the stored userId, the name text, and page 1 with rows 1000 as form
        // values.
        List<NameValuePair> params = new ArrayList<>();
        int orgId = 1;
        params.add(new BasicNameValuePair("orgId", String.valueOf(orgId)));
        params.add(new BasicNameValuePair("userId", String.valueOf(userId)));
        params.add(new BasicNameValuePair("name", name));
        params.add(new BasicNameValuePair("page", "1"));
        params.add(new BasicNameValuePair("rows", "1000"));
        String functionName = "/hw/userService/findTeachersFollow.action";
        String loadingMsg = "";
        if (Utils.isEmpty(functionName))
            return;
        HttpUtil.doPost(activity, loadingMsg, functionName, params, new HttpUtilListener() {
            @Override
            public void onFinish(String response) {
                try {
                    // With an empty response the list is not reassigned, so the previous teacher
                    // results are shown again.
                    if (!Utils.isEmpty(response)) {
                        Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
                        teachers = gson.fromJson(response, new TypeToken<List<User>>(){}.getType());
                    }
                    // A null parse result becomes an empty list, so showTeachers and the click
                    // bounds check never see null.
                    if (teachers==null)
                        teachers = new ArrayList<>();
                    showTeachers();
                } catch (Exception ex) {
                    LogUtil.log(TAG, ex.getMessage(), ex);
                }
            }
            @Override
            public void onError(Exception e) {
                // A failed request is only logged; the list in view keeps its last contents.
                LogUtil.log(TAG, "服务端错误：" + e.getMessage(), e);
            }
        });
    }

    private void showTeachers() {
        try {
            // Each call builds a new layout manager and adapter, replacing whatever the
            // RecyclerView showed before, including news results from the other tab.
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity ,LinearLayoutManager.VERTICAL, false);
            layoutManager.setSmoothScrollbarEnabled(true);
            rvItems.setLayoutManager(layoutManager);
            teacherAdapter = new TeacherInfoAdapter(activity, userId, R.layout.item_teacher_info, teachers, 0, 0, false, false);
            teacherAdapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        selectedTeacher = null;
                        // The position is checked against the current list before indexing, so a
                        // stale or out-of-range position opens nothing.
                        if (position >= 0 && position < teachers.size()) {
                            selectedTeacher = teachers.get(position);
                            if (selectedTeacher != null) {
                                showTeacherActivity(selectedTeacher);
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.log(TAG, e.getMessage());
                    }
                }
            });
            rvItems.setAdapter(teacherAdapter);
            rvItems.setItemAnimator(new DefaultItemAnimator());
            rvItems.addItemDecoration(new SpacesItemDecoration(0));
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    private void showTeacherActivity(User teacher) {
        // The detail screen gets the viewer's userId and the teacher's id rather than the User
        // object.
        Intent intent = new Intent(activity, TeacherInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("userId", userId);
        bundle.putInt("teacherId", teacher.getId());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void loadNews(String content) {
        List<NameValuePair> params = new ArrayList<>();
        // Unlike the teacher search, this request sends only the userId and the content text, with
        // no paging values.
        params.add(new BasicNameValuePair("userId", String.valueOf(userId)));
        params.add(new BasicNameValuePair("content", content));
        String functionName = "/hw/userNewsService/findWithNameAndCntByContent.action";
        String loadingMsg = "";
        HttpUtil.doPost(activity, loadingMsg, functionName, params, new HttpUtilListener() {
            @Override
            public void onFinish(String response) {
                try {
                    // As with teachers, an empty response leaves the earlier userNews list in
                    // place, and a null result becomes an empty list.
                    if (!Utils.isEmpty(response)) {
                        Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
                        userNews = gson.fromJson(response, new TypeToken<List<UserNews>>(){}.getType());
                    }
                    if (userNews==null)
                        userNews = new ArrayList<>();
                    showNews();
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

    private void showNews() {
        try {
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity ,LinearLayoutManager.VERTICAL, false);
            layoutManager.setSmoothScrollbarEnabled(true);
            rvItems.setLayoutManager(layoutManager);
            // Built over the userNews field, which the click handler below also indexes.
            newsAdapter = new HomeNewsAdapter(activity, userId, R.layout.item_home_news, userNews, 0, 0, false, false);
            newsAdapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        // Unlike the teacher handler, this one does not null-check the entry
                        // before opening it.
                        if (position >= 0 && position < userNews.size()) {
                            selectedNews = userNews.get(position);
                            showNewsActivity(selectedNews);
                        }
                    } catch (Exception e) {
                        LogUtil.log(TAG, e.getMessage());
                    }
                }
            });
            rvItems.setAdapter(newsAdapter);
            rvItems.setItemAnimator(new DefaultItemAnimator());
            rvItems.addItemDecoration(new SpacesItemDecoration(0));
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    private void showNewsActivity(UserNews item) {
        {
            Intent intent = new Intent(activity, UserNewsViewActivity.class);
            Bundle bundle = new Bundle();
            // The whole UserNews goes in as a Serializable extra, so UserNews must implement
            // Serializable for this call to compile.
            bundle.putSerializable("userNews", item);
            bundle.putInt("userId", userId);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

}
