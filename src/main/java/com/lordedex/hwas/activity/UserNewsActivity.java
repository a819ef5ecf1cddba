/*
 * Lists user news posts fetched from the server for the signed-in user, whose id comes from
 * default SharedPreferences rather than the intent. The "action" extra selects the query:
 * "same_city" asks by the user's city and retitles the screen, and anything else asks by user id.
 * The JSON reply is parsed with Gson into items, which showData hands to a HomeNewsAdapter.
 * Tapping a row opens UserNewsViewActivity for that post.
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwas.R;
import com.lordedex.hwas.adapter.HomeNewsAdapter;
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

public class UserNewsActivity extends BaseActivity {
    private static final String TAG = "UserNewsActivity";

    private SharedPreferences pref;

    private Toolbar mToolbar;
    private int mColor = 0xfdfdfd;
    private int mAlpha = 0;

    // 传入参数
    private int userId = 0;
    private String action = "";

    private List<UserNews> items;
    private TextView tvActivityTitle;
    private RecyclerView rvItems;
    private HomeNewsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_user_news);

            mToolbar = (Toolbar) findViewById(R.id.toolbar);

            setSupportActionBar(mToolbar);

            tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);

            rvItems = (RecyclerView) findViewById(R.id.rvItems);

            pref = PreferenceManager.getDefaultSharedPreferences(activity);
            // A value of 0 means no stored user, and then nothing is loaded, leaving the list
            // empty.
            userId = pref.getInt(Const.KEY_USER_ID, 0);

            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            
            // With a default, getString returns "" for a missing or null mapping, so action is
            // never null when loadData reads it. An intent with no extras makes bundle null and is
            // caught below.
            action = bundle.getString("action", "");

            if (userId > 0) {
                if (!Utils.isEmpty(action) && action.equals("same_city")){
                    tvActivityTitle.setText("同城动态");
                }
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
            if (adapter != null){
                adapter.clearEx();
            }
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    protected void setStatusBar(){
        StatusBarUtil.setColor(activity, mColor, mAlpha);
        StatusBarUtil.setLightMode(activity);
    }

    private void loadData(){

        // Exact, case-sensitive match: only "same_city" picks the city query, so for example "" or
        // "SAME_CITY" fall back to the per-user query.
        String actUrl = action.equals("same_city")?"/hw/userNewsService/findWithNameAndCntByUserCityId.action":"/hw/userNewsService/findWithNameAndCntByUserId.action";

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", String.valueOf(userId)));

        // 请求服务端数据
        HttpUtil.doPost(activity, "", actUrl, params, new HttpUtilListener() {
            @Override
            public void onFinish(String response) {

                try {
                    if (!Utils.isEmpty(response)) {
                        // Dates in the reply must match Const.DATETIME_FORMAT, or parsing throws
                        // and the catch only logs it, leaving the list unshown.
                        Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
                        items = gson.fromJson(response, new TypeToken<List<UserNews>>() {}.getType());

                    }

                    // items stays null for an empty reply or a JSON null, and an empty list is
                    // substituted so the adapter and the click bounds check always have a list.
                    if (items == null) {
                        items = new ArrayList<UserNews>();
                    }

                    showData();
                } catch (Exception ex) {
                    LogUtil.log(TAG, ex.getMessage(), ex);
                }
            }

            @Override
            public void onError(Exception ex) {
                // Only logged: showData is not called, so the screen shows no list.
                LogUtil.log(TAG, "服务端错误：" + ex.getMessage(), ex);
            }

        });
    }

    private void showData(){
        try {

            // A vertical, non-reversed list with smooth scrollbar sizing.
            final LinearLayoutManager manager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            manager.setSmoothScrollbarEnabled(true);//设置平滑滑动
            rvItems.setLayoutManager(manager);

            // 初始化adapter
            adapter = new HomeNewsAdapter(activity, userId, R.layout.item_home_news, items, 0, 0, false, true);//初始化适配器
            adapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        // The position is checked against items so a stale or negative index from
                        // the adapter cannot throw.
                        if (position >= 0 && position < items.size()) {
                            UserNews item = items.get(position);
                            showActivity(item);
                        }
                    } catch (Exception ex) {
                        LogUtil.log(TAG, ex.getMessage());
                    }
                }
            });

            rvItems.setAdapter(adapter);
            rvItems.setItemAnimator(new DefaultItemAnimator());

            rvItems.addItemDecoration(new SpacesItemDecoration(0));

        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    // 查看动态详情
    private void showActivity(UserNews news){
        Intent intent = new Intent(activity, UserNewsViewActivity.class);
        Bundle bundle = new Bundle();
        // The whole post object is passed, along with the current user id for the detail screen.
        bundle.putSerializable("userNews", news);
        bundle.putInt("userId", userId);
        intent.putExtras(bundle);
        startActivity(intent);
    }

}
