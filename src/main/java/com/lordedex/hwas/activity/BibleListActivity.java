/*
 * Shows a server-provided list of entries for one of four categories, picked with four toggle
 * buttons, and opens a detail screen for a tapped entry. onCreate reads the userId extra and, when
 * it is positive, selects the first category. toggleType marks the chosen button and, again only
 * for a positive userId, calls loadData, which posts the category number to the service and parses
 * the JSON reply into items. showData then builds a new adapter over items, and its click handler
 * passes the chosen entry and userId on to the detail screen. The items and adapter fields carry
 * state from one load to the next.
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
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwas.R;
import com.lordedex.hwas.adapter.BibleInfoAdapter;
import com.lordedex.hwas.entity.BizBible;
import com.lordedex.hwas.util.Const;
import com.lordedex.hwas.util.HttpUtil;
import com.lordedex.hwas.util.HttpUtilListener;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.StatusBarUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.RecyclerExtras;
import com.lordedex.hwas.widget.SpacesItemDecoration;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 功能描述：圣经列表
 */

public class BibleListActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "BibleListActivity";
    /**
     * Read only by setStatusBar, which hands both values to StatusBarUtil.setColor.
     */
    private int mColor = 0xfdfdfd, mAlpha = 0;                                                        // 状态栏背景色、透明度
    private Toolbar mToolbar;

    private TextView tvActivityTitle;
    private ToggleButton btnType1, btnType2, btnType3, btnType4;

    private RecyclerView rvItems;

    private BibleInfoAdapter adapter;
    /**
     * Replaced by each successful parse; the adapter built in showData and its click handler both
     * read this list, so they stay in step.
     */
    private List<BizBible> items;
    /**
     * Stays 0 unless the starting intent supplies a value; while it is not positive, no request is
     * ever made and the list stays empty. It is also forwarded to the detail screen.
     */
    private int userId = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_bible_list);
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);
            tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);
            btnType1 = (ToggleButton) findViewById(R.id.btnType1);
            btnType2 = (ToggleButton) findViewById(R.id.btnType2);
            btnType3 = (ToggleButton) findViewById(R.id.btnType3);
            btnType4 = (ToggleButton) findViewById(R.id.btnType4);

            rvItems = (RecyclerView) findViewById(R.id.rvItems);

            btnType1.setOnClickListener(this);
            btnType2.setOnClickListener(this);
            btnType3.setOnClickListener(this);
            btnType4.setOnClickListener(this);

            Bundle extras = getIntent().getExtras();
            userId = extras.getInt("userId", 0);
            // Only a known user triggers the first load, which shows category 1.
            if (userId > 0) {
                toggleType(R.id.btnType1);
            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            clearItems();
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(activity, mColor, mAlpha);
        StatusBarUtil.setLightMode(activity);
    }

    // 按钮点击事件
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.btnType1: {
                    toggleType(v.getId());
                    break;
                }
                case R.id.btnType2: {
                    toggleType(v.getId());
                    break;
                }
                case R.id.btnType3: {
                    toggleType(v.getId());
                    break;
                }
                case R.id.btnType4: {
                    toggleType(v.getId());
                    break;
                }
            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }


    /**
     * Checks the button whose id equals vid and unchecks the other three, so at most one category
     * looks selected; an id matching none of them unchecks all four.
     */
    private void toggleType(int vid) {

        if (vid == btnType1.getId()) {
            btnType1.setChecked(true);
        } else {
            btnType1.setChecked(false);
        }
        if (vid == btnType2.getId()) {
            btnType2.setChecked(true);
        } else {
            btnType2.setChecked(false);
        }
        if (vid == btnType3.getId()) {
            btnType3.setChecked(true);
        } else {
            btnType3.setChecked(false);
        }
        if (vid == btnType4.getId()) {
            btnType4.setChecked(true);
        } else {
            btnType4.setChecked(false);
        }

        // The same userId gate as in onCreate, so tapping a category does nothing for an unknown
        // user.
        if (userId > 0) {
            loadData(vid);
        }
    }

    /**
     * Does nothing before the first showData, because no adapter exists until then.
     */
    private void clearItems() {
        if (adapter != null) adapter.clearEx();
    }


    private void loadData(final int vid) {
        clearItems();
        List<NameValuePair> nvps = new ArrayList<>();
        // Maps the tapped button to the category sent to the server, e.g. btnType3 gives "3"; an
        // id matching none of the four keeps "0".
        String typeId = "0";
        if (vid == R.id.btnType1) {
            typeId = "1";
        } else if (vid == R.id.btnType2) {
            typeId = "2";
        } else if (vid == R.id.btnType3) {
            typeId = "3";
        } else if (vid == R.id.btnType4) {
            typeId = "4";
        }
        nvps.add(new BasicNameValuePair("typeId", typeId));
        nvps.add(new BasicNameValuePair("stateId", "2"));
        nvps.add(new BasicNameValuePair("name", ""));

        // The reply arrives in onFinish, which parses it and builds the list through showData;
        // onError only logs.
        HttpUtil.doPost(activity, "",
                "/hw/bizBibleService/findWithNameByTypeId.action",
                nvps, new HttpUtilListener() {

                    @Override
                    public void onFinish(String response) {
                        try {
                            // An empty reply skips parsing, so items keeps the list from the
                            // previous load, or becomes an empty list on the first load.
                            if (!Utils.isEmpty(response)) {
                                // Date fields in the JSON are read with Const.DATETIME_FORMAT; the
                                // TypeToken gives Gson the generic List<BizBible> type that a
                                // plain class literal cannot express.
                                Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
                                Type type = new TypeToken<List<BizBible>>() {
                                }.getType();
                                items = gson.fromJson(response, type);
                            }
                            if (items == null) items = new ArrayList<>();
                            showData(vid);
                        } catch (Exception e) {
                            LogUtil.log(TAG, e.getMessage(), e);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // No retry and no message to the user; the list stays as clearItems left
                        // it.
                        LogUtil.log(TAG, "服务端错误：" + e.getMessage(), e);
                    }
                });
    }


    private void showData(int vid) {
        try {
            // Each load installs a fresh layout manager and adapter instead of updating the old
            // adapter's data.
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            layoutManager.setSmoothScrollbarEnabled(true);
            rvItems.setLayoutManager(layoutManager);

            adapter = new BibleInfoAdapter(activity, R.layout.item_bible_info, items, 0, 0, false);
            adapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {

                @Override
                public void onItemClick(View view, int position) {
                    try {
                        // The bounds check skips any position the current items list does not
                        // contain.
                        if (position >= 0 && position < items.size()) {
                            BizBible bizBible = items.get(position);
                            showActivity(BibleDetailActivity.class, bizBible);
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
     * Packs the entry as a Serializable under "bible" together with userId; the detail screen
     * reads both from its extras.
     */
    private void showActivity(Class cls, BizBible bizBible) {
        Intent intent = new Intent(activity, cls);
        Bundle bundle = new Bundle();
        bundle.putSerializable("bible", bizBible);
        bundle.putInt("userId", userId);
        intent.putExtras(bundle);
        startActivity(intent);
    }

}
