/*
 * Shows every contest the server returns as a vertical list and sends a tapped contest to the
 * detail screen. onCreate sets up the toolbar and the RecyclerView, reads userId and calls
 * loadData only when userId is positive. The POST callback parses the JSON array into items, and
 * showData builds the adapter over that same list, so a click position indexes straight into
 * items. userId is never sent with the request; it is only handed on to the detail screen.
 */
package com.lordedex.hwas.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.lordedex.hwas.adapter.GameInfoAdapter;
import com.lordedex.hwas.entity.Game;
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

/**
 * 书法比赛列表：opened from ShowsGameActivity with "userId"; a tapped contest (row or its detail
 * button) opens GameDetailActivity with "userId" and "game".
 */
public class GameListActivity extends BaseActivity {
    private static final String TAG = GameListActivity.class.getSimpleName();

    private int mColor = 0xfdfdfd;
    private int mAlpha = 0;

    private Toolbar mToolbar;
    private TextView tvActivityTitle;
    private RecyclerView rvItems;

    /**
     * Stays 0 when the extra is absent or not positive; then no request is made and no adapter is
     * ever set.
     */
    private int userId = 0;
    private List<Game> items = new ArrayList<Game>();
    private GameInfoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_game_list);
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);

            tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);
            tvActivityTitle.setText("书法比赛");
            rvItems = (RecyclerView) findViewById(R.id.rvItems);

            LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            layoutManager.setSmoothScrollbarEnabled(true);
            rvItems.setLayoutManager(layoutManager);
            rvItems.setItemAnimator(new DefaultItemAnimator());
            rvItems.addItemDecoration(new SpacesItemDecoration(0));

            Bundle bundle = getIntent().getExtras();
            userId = bundle.getInt("userId", 0);
            if (userId > 0) {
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
            // adapter exists only after a response has been shown, hence the null check; a failure
            // here is logged and not rethrown.
            if (adapter != null) adapter.clearEx();
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(activity, mColor, mAlpha);
        StatusBarUtil.setLightMode(activity);
    }

    private void loadData() {
        // The list query sends no form fields, so the parameter list is null.
        HttpUtil.doPost(activity, "", "/hw/gameService/find.action", null, new HttpUtilListener() {
            @Override
            public void onFinish(String response) {
                try {
                    if (!Utils.isEmpty(response)) {
                        Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
                        // Dates in the JSON are parsed with Const.DATETIME_FORMAT; a mismatching
                        // date makes fromJson throw, which is only logged, and nothing is shown.
                        items = gson.fromJson(response, new TypeToken<List<Game>>() {}.getType());
                    }
                    // An empty body keeps the initial empty list, and a body of JSON null makes
                    // fromJson return null; either way an empty list is shown.
                    if (items == null) items = new ArrayList<Game>();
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
        adapter = new GameInfoAdapter(activity, R.layout.item_game_info, items, 0, 0, false);
        adapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    // Ignores a position outside the list, such as -1, so items.get cannot throw.
                    if (position >= 0 && position < items.size()) {
                        showDetail(items.get(position));
                    }
                } catch (Exception ex) {
                    LogUtil.log(TAG, ex.getMessage());
                }
            }
        });
        rvItems.setAdapter(adapter);
    }

    private void showDetail(Game game) {
        Intent intent = new Intent(activity, GameDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("userId", userId);
        // Game has to be Serializable to go through putSerializable, and the receiver reads it
        // back under the same "game" key.
        bundle.putSerializable("game", game);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
