/*
 * Lists Shows records of one of three types fetched from the server and opens the detail screen
 * for a tapped entry. Three toggle buttons act as mutually exclusive type tabs: toggleType checks
 * the chosen tab and, with a positive user id, calls loadData. loadData clears the current
 * adapter, posts the type and a fixed state to the service and, in the response callback, parses
 * the JSON into items and rebuilds the list through showData. The items field is shared by the
 * callback, the adapter and the click listener, which reads it by position, and each tap passes
 * the record and user id to ShowsDetailActivity.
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
import com.lordedex.hwas.adapter.ShowInfoAdapter;
import com.lordedex.hwas.entity.Shows;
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

public class ShowsListActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ShowsListActivity.class.getSimpleName();

    private int mColor = 0xfdfdfd;
    private int mAlpha = 0;

    private Toolbar mToolbar;
    private int userId = 0;

    private TextView tvActivityTitle;
    private ToggleButton btnType1;
    private ToggleButton btnType2;
    private ToggleButton btnType3;
    private RecyclerView rvItems;
    private ShowInfoAdapter adapter;
    /**
     * Records from the latest parsed response; replaced on each parse and read by position in the
     * item click handler.
     */
    private List<Shows> items;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_shows_list);
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);

            tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);

            btnType1 = (ToggleButton) findViewById(R.id.btnType1);
            btnType2 = (ToggleButton) findViewById(R.id.btnType2);
            btnType3 = (ToggleButton) findViewById(R.id.btnType3);

            rvItems = (RecyclerView) findViewById(R.id.rvItems);

            btnType1.setOnClickListener(this);
            btnType2.setOnClickListener(this);
            btnType3.setOnClickListener(this);

            Bundle bundle = getIntent().getExtras();
            userId = bundle.getInt("userId", 0);

            // Without a positive user id nothing loads and no tab is selected.
            if (userId > 0) {
                toggleType(R.id.btnType1);
            }
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage(), ex);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Releases the adapter through clearEx when a list has been shown; before the first
            // response adapter is null and this is skipped.
            clearItems();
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
            switch (v.getId()) {
                case R.id.btnType1:
                case R.id.btnType2:
                case R.id.btnType3:
                    toggleType(v.getId());
                    break;
            }
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }
    /**
     * Same radio-style logic as the detail screen, over three toggles: only the one matching vid
     * ends up checked, and clicking the current tab again reloads its data.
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

        if (userId > 0) {
            loadData(vid);
        }
    }

    private void clearItems() {
        if (adapter != null) {
            adapter.clearEx();
        }

    }

    /**
     * The old adapter is cleared before the request so the previous type's list is released while
     * the new one loads.
     */
    private void loadData(final int vid) {
        clearItems();

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Maps the tab to the server's type id, btnType1 to "1", btnType2 to "2", btnType3 to "3",
        // any other id to "0"; stateId is always sent as "2".
        String typeId = "0";
        if (vid == R.id.btnType1) {
            typeId = "1";
        } else if (vid == R.id.btnType2) {
            typeId = "2";
        } else if (vid == R.id.btnType3) {
            typeId = "3";
        }
        params.add(new BasicNameValuePair("typeId", typeId));
        params.add(new BasicNameValuePair("stateId", "2"));
        String hint = "";
        // The empty hint is passed to HttpUtil.doPost; the result arrives asynchronously in
        // onFinish or onError.
        HttpUtil.doPost(activity, hint, "/hw/showsService/findByTypeId.action", params, new HttpUtilListener() {
            @Override
            public void onFinish(String response) {
                try {
                    if (!Utils.isEmpty(response)) {
                        // 以json方式读取对象
                        Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
                        // Dates in the JSON must match Const.DATETIME_FORMAT; a parse failure is
                        // caught below and the list is not rebuilt.
                        items = gson.fromJson(response, new TypeToken<List<Shows>>() {}.getType());
                    }
                    // Guarantees a non-null list for the adapter and the click handler, as when
                    // the JSON body is null and no list was loaded before.
                    if (items == null) {
                        items = new ArrayList<Shows>();
                    }

                    showData(vid);

                } catch (Exception ex) {
                    LogUtil.log(TAG, ex.getMessage(), ex);
                }
            }

            @Override
            public void onError(Exception e) {
                // Server errors are only logged; no new list is built.
                LogUtil.log(TAG, "服务端错误：" + e.getMessage(), e);
            }
        });
    }

    /**
     * Creates a new vertical layout manager and a new ShowInfoAdapter over items on every load,
     * replacing those set on rvItems; vid is not used inside.
     */
    private void showData(int vid) {
        try {
            LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(activity);
            mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mLinearLayoutManager.setSmoothScrollbarEnabled(true);

            rvItems.setLayoutManager(mLinearLayoutManager);
            adapter = new ShowInfoAdapter(activity, R.layout.item_shows_info, items, 0, 0, false);
            adapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        // Positions outside the current list are ignored, e.g. position 5 when
                        // items holds 5 records.
                        if (position >= 0 && position < items.size()) {
                            Shows item = items.get(position);
                            showActivity(ShowsDetailActivity.class, item);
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
     * Passes the tapped record as a Serializable under "shows" together with the user id, the two
     * extras ShowsDetailActivity reads in onCreate.
     */
    private void showActivity(Class cls, Shows item) {
        Intent intent = new Intent(activity, cls);

        Bundle bundle = new Bundle();
        bundle.putSerializable("shows", item);
        bundle.putInt("userId", userId);
        intent.putExtras(bundle);

        startActivity(intent);
    }
}
