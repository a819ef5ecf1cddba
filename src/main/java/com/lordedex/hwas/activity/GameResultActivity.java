/*
 * Shows the results of one contest as a read-only list. onCreate reads userId and the serialised
 * Game. Only when userId is positive and the Game is present does it call loadData, which posts
 * the game's id and hands the parsed list to showData. Rows get no click handler. userId only
 * gates the load and is not sent to the server.
 */
package com.lordedex.hwas.activity;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwas.R;
import com.lordedex.hwas.adapter.GameResultAdapter;
import com.lordedex.hwas.entity.Game;
import com.lordedex.hwas.entity.GameResult;
import com.lordedex.hwas.util.Const;
import com.lordedex.hwas.util.HttpUtil;
import com.lordedex.hwas.util.HttpUtilListener;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.StatusBarUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.SpacesItemDecoration;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * 比赛获奖名单：opened from GameDetailActivity with "userId" and "game"; lists the contest's
 * results.
 */
public class GameResultActivity extends BaseActivity {
    private static final String TAG = GameResultActivity.class.getSimpleName();

    private int mColor = 0xfdfdfd;
    private int mAlpha = 0;

    private Toolbar mToolbar;
    private TextView tvActivityTitle;
    private RecyclerView rvItems;

    private int userId = 0;
    /**
     * Null until it is read from the extras; loadData dereferences it, so loadData may only run
     * after the check in onCreate.
     */
    private Game game = null;
    private List<GameResult> items = new ArrayList<GameResult>();
    private GameResultAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_game_result);
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);

            tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);
            tvActivityTitle.setText("获奖名单");
            rvItems = (RecyclerView) findViewById(R.id.rvItems);

            LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            layoutManager.setSmoothScrollbarEnabled(true);
            rvItems.setLayoutManager(layoutManager);
            rvItems.setItemAnimator(new DefaultItemAnimator());
            rvItems.addItemDecoration(new SpacesItemDecoration(0));

            Bundle bundle = getIntent().getExtras();
            userId = bundle.getInt("userId", 0);
            game = (Game) bundle.getSerializable("game");
            // Both must be present; otherwise the screen stays an empty list without an adapter.
            if (userId > 0 && game != null) {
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
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The id goes as text, so a game with id 12 sends gameId=12.
        params.add(new BasicNameValuePair("gameId", String.valueOf(game.getId())));
        HttpUtil.doPost(activity, "", "/hw/gameResultService/findByGameId.action", params, new HttpUtilListener() {
            @Override
            public void onFinish(String response) {
                try {
                    if (!Utils.isEmpty(response)) {
                        Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
                        // Result dates must match Const.DATETIME_FORMAT; otherwise parsing throws
                        // and the error is only logged.
                        items = gson.fromJson(response, new TypeToken<List<GameResult>>() {}.getType());
                    }
                    // An empty body keeps the initial empty list, and a JSON null body gives null
                    // from fromJson; both lead to an empty list being shown.
                    if (items == null) items = new ArrayList<GameResult>();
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
        // The adapter is built only once data arrives, so onDestroy's null check covers a screen
        // whose request never finished.
        adapter = new GameResultAdapter(activity, R.layout.item_game_result, items, 0, 0, false);
        rvItems.setAdapter(adapter);
    }
}
