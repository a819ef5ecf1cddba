/*
 * Shows the signed-in user's news comments in a vertical list and opens the related news item when
 * one is tapped. onCreate reads the user id from default shared preferences, and only when it is
 * positive does loadData post it to the server. The JSON reply is parsed into the items list, and
 * showData then builds a layout manager and adapter over that list. A tap sends the comment's
 * newsId and the user id on to UserNewsViewActivity. onDestroy asks the adapter to clear itself if
 * one was ever created.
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
import com.lordedex.hwas.adapter.UserNewsCommentAdapter2;
import com.lordedex.hwas.entity.UserNewsComment;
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

public class UserNewsCommentActivity extends BaseActivity {
    private static final String TAG = UserNewsCommentActivity.class.getSimpleName();

    private Toolbar mToolbar;
    /**
     * Colour and alpha handed to StatusBarUtil in setStatusBar.
     */
    private int mColor = 0xFDFDFD;
    private int mAlpha = 0;

    private SharedPreferences pref;
    /**
     * 0 means no signed-in user, and loadData runs only for a positive id read from preferences.
     */
    private int userId = 0;

    private TextView tvActivityTitle;

    private RecyclerView rvItems;
    private UserNewsCommentAdapter2 adapter;
    /**
     * Null until a reply arrives; onFinish always replaces it with the parsed list or an empty one
     * before showData, so the adapter and click handler never receive null.
     */
    private List<UserNewsComment> items;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is only logged, so the activity stays open with whatever
        // views were set before the failure.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_user_news_comment);
            // toolbar
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);

            tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);

            // 列表
            rvItems = (RecyclerView) findViewById(R.id.rvItems);

            // 获取用户信息
            pref = PreferenceManager.getDefaultSharedPreferences(activity);
            userId = pref.getInt(Const.KEY_USER_ID, 0);
            // With no stored user id the list is never requested and the screen stays empty.
            if(userId > 0){
                loadData();
            }


        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The adapter is created only in showData, so it is still null if no reply was ever
            // handled.
            if(adapter != null) adapter.clearEx();
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    /**
     * 设置状态栏颜色
     */
    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(activity, mColor, mAlpha);
        StatusBarUtil.setLightMode(activity);
    }

    /**
     * 加载数据
     */
    private void loadData(){
        List<NameValuePair> postParams = new ArrayList<>();
        postParams.add(new BasicNameValuePair("userId", String.valueOf(userId)));
        // The reply is handled asynchronously, and the list is built only from onFinish.
        HttpUtil.doPost(activity, "", "/hw/userNewsCommentService/findWithNameByUserId.action", postParams, new HttpUtilListener() {
            @Override
            public void onFinish(String response) {
                try {
                    if (!Utils.isEmpty(response)) {
                        Gson gson = new GsonBuilder()
                                .setDateFormat(Const.DATETIME_FORMAT)
                                .create();
                        // Dates in the JSON must match Const.DATETIME_FORMAT. A parse error is
                        // caught below, and showData is then skipped.
                        items = gson.fromJson(response, new TypeToken<List<UserNewsComment>>() {
                        }.getType());
                    }
                    // An empty reply skips parsing, and a JSON "null" parses to null; both end as
                    // an empty list, so the adapter shows no rows.
                    if(items == null) items = new ArrayList<UserNewsComment>();

                    // 显示数据
                    showData();
                } catch (Exception e) {
                    LogUtil.log(TAG, e.getMessage(), e);
                }

            }

            @Override
            public void onError(Exception e) {
                // Server failures are only logged, and no list is shown.
                LogUtil.log(TAG, "服务端错误：" + e.getMessage(), e);
            }
        });
    }

    /**
     * 显示数据
     */
    private void showData(){
        try {
            // A fresh layout manager and adapter are made on each call; loadData triggers one call
            // per reply.
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false); // 优选方式
            layoutManager.setSmoothScrollbarEnabled(true);
            rvItems.setLayoutManager(layoutManager);
            adapter = new UserNewsCommentAdapter2(activity, R.layout.item_user_news_comment2, items);//创建适配器
            adapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        // Positions outside the list, such as -1 for a row that is no longer
                        // bound, are ignored.
                        if(position >= 0 && position < items.size()){
                            UserNewsComment userNewsComment = items.get(position);
                            // 显示相关详情
                            showActivity(userNewsComment);
                        }
                    } catch (Exception e) {
                        LogUtil.log(TAG, e.getMessage());
                    }
                }
            });

            rvItems.setAdapter(adapter);// 关联适配器
            rvItems.setItemAnimator(new DefaultItemAnimator());       // 设置默认动画
            rvItems.addItemDecoration(new SpacesItemDecoration(0));// 设置距离

        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    /**
     * Passes the viewer's user id and the comment's news id as int extras under the keys "userId"
     * and "newsId".
     */
    private void showActivity(UserNewsComment userNewsComment){
        Intent intent = new Intent(activity, UserNewsViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("userId", userId);
        bundle.putInt("newsId", userNewsComment.getNewsId());
        intent.putExtras(bundle);
        startActivity(intent);
    }

}
