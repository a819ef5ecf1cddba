/*
 * Lists the gathered-calligraphy works stored for one user and opens the image of a tapped work.
 * onCreate takes the user id from the extras, or else from the saved preference, and if it is
 * positive calls loadData. loadData posts userId and parses the JSON array into items. showData
 * then attaches the layout manager, the adapter and the click handler over that same list.
 * showImage refuses a work whose icon or timestamp is missing; otherwise it passes the file name,
 * key, URL and timestamp to TrainImageActivity.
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
import com.lordedex.hwas.adapter.GatherWordAdapter;
import com.lordedex.hwas.entity.CalligraphyGatherWord;
import com.lordedex.hwas.util.Const;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.HttpUtil;
import com.lordedex.hwas.util.HttpUtilListener;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.StatusBarUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.RecyclerExtras;
import com.lordedex.hwas.widget.SpacesItemDecoration;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 我的集字：lists the words the user has gathered (opened from the Me tab with "userId"); tapping
 * one shows its composed image full screen.
 */
public class GatherWordActivity extends BaseActivity {
    private static final String TAG = GatherWordActivity.class.getSimpleName();

    private int mColor = 0xfdfdfd;
    private int mAlpha = 0;

    private Toolbar mToolbar;
    private TextView tvActivityTitle;
    private RecyclerView rvItems;

    private int userId = 0;
    private GatherWordAdapter adapter;
    /**
     * Null until the first response. loadData replaces it with the parsed list or an empty one
     * before showData, so the click handler never sees null.
     */
    private List<CalligraphyGatherWord> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_gather_word);

            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);

            tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);
            rvItems = (RecyclerView) findViewById(R.id.rvItems);
            tvActivityTitle.setText("集字设计");

            Bundle extras = getIntent().getExtras();
            // getExtras returns null when the screen is started with no extras at all; userId then
            // stays 0 and the preference is read instead.
            if (extras != null) {
                userId = extras.getInt("userId", 0);
            }
            // Falls back to the signed-in user when the caller passed no id.
            if (userId <= 0) {
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
                userId = pref.getInt(Const.KEY_USER_ID, 0);
            }
            // With no id from either source nothing is requested, and rvItems never gets a layout
            // manager or an adapter.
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
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("userId", String.valueOf(userId)));
        HttpUtil.doPost(activity, "", "/hw/calligraphyGatherWordService/findByUserId.action", list, new HttpUtilListener() {
            @Override
            public void onFinish(String response) {
                try {
                    if (!Utils.isEmpty(response)) {
                        Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
                        items = gson.fromJson(response, new TypeToken<List<CalligraphyGatherWord>>() {}.getType());
                    }
                    if (items == null) {
                        items = new ArrayList<CalligraphyGatherWord>();
                    }
                    // An empty result still reaches showData, so an empty list is set up behind
                    // the hint dialog.
                    if (items.size() == 0) {
                        DialogUtils.alert(activity, "提示", "您还没有集字作品，可在文库作品页点击“集字”创作");
                    }
                    showData();
                } catch (Exception ex) {
                    LogUtil.log(TAG, ex.getMessage(), ex);
                }
            }

            @Override
            public void onError(Exception ex) {
                LogUtil.log(TAG, "服务端错误：" + ex.getMessage(), ex);
            }
        });
    }

    private void showData() {
        try {
            // The RecyclerView is configured only here, after data arrives; before that rvItems
            // has neither a layout manager nor an adapter.
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            layoutManager.setSmoothScrollbarEnabled(true);
            rvItems.setLayoutManager(layoutManager);

            adapter = new GatherWordAdapter(activity, R.layout.item_gather_word, items, 0, 0, false);
            adapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        // Ignores positions outside items, so items.get cannot throw.
                        if (position >= 0 && position < items.size()) {
                            showImage(items.get(position));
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

    /**
     * The row's thumbnail has already been fetched to the local file named after the icon, which
     * is what TrainImageActivity shows.
     */
    private void showImage(CalligraphyGatherWord item) {
        String icon = item.getIcon();
        Date lastModified = item.getLastModified();
        // Both are required: the icon yields the file name, the key and the URL, and the timestamp
        // is sent as a long, so a null Date would throw at getTime.
        if (Utils.isEmpty(icon) || lastModified == null) {
            DialogUtils.alert(activity, "提示", "该集字还没有生成图片");
            return;
        }
        Intent intent = new Intent(activity, TrainImageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("fileName", Utils.toFileName(icon));
        bundle.putString("contentKey", icon);
        bundle.putString("contentUrl", Utils.toUrl(icon));
        // Date.getTime gives epoch milliseconds, which the receiver reads under the key
        // lastModified.
        bundle.putLong("lastModified", lastModified.getTime());
        bundle.putBoolean("isCos", false);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
