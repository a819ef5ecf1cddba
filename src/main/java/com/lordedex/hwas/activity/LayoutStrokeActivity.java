/*
 * Fetches the calligraphy strokes from the server with a POST and shows them in a three-column
 * grid, handing a tapped cell's stroke to onStroke. Control runs from onCreate to loadData, whose
 * callback parses the JSON list, passes it through toItems and then calls showData, which builds
 * the adapter over the items field. isSelect, toItems and onStroke are the hooks a subclass
 * overrides: isSelect sets both the title and the "tree" request flag, toItems reshapes the list,
 * and onStroke decides what a tap does. onDestroy releases the adapter.
 */
package com.lordedex.hwas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwas.R;
import com.lordedex.hwas.adapter.LayoutStrokeAdapter;
import com.lordedex.hwas.entity.CalligraphyStroke;
import com.lordedex.hwas.util.Const;
import com.lordedex.hwas.util.HttpUtil;
import com.lordedex.hwas.util.HttpUtilListener;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.StatusBarUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.RecyclerExtras;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Plain list of the calligraphy strokes; tapping one opens the copying screen, where the stroke
 * to trace is picked. LayoutStrokeSelectActivity picks one for a caller through the hooks below.
 */
public class LayoutStrokeActivity extends BaseActivity {
    private static final String TAG = LayoutStrokeActivity.class.getSimpleName();

    /**
     * Colour and alpha handed to StatusBarUtil.setColor in setStatusBar.
     */
    private int mColor = 0xfdfdfd, mAlpha = 0;
    private Toolbar mToolbar;
    private TextView tvActivityTitle;
    private RecyclerView rvItems;

    /**
     * Set only in the load callback and read by the click listener, so it stays null until the
     * server answers.
     */
    protected List<CalligraphyStroke> items;
    private LayoutStrokeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any failure while building the screen is only logged; if it happens before loadData, no
        // request is sent and the grid stays empty.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_layout_stroke);
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);
            tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);
            rvItems = (RecyclerView) findViewById(R.id.rvItems);
            tvActivityTitle.setText(isSelect() ? "选择笔画" : "笔画");
            loadData();
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // adapter is still null if the screen closes before the server answers, because only
            // showData creates it.
            if (adapter != null) adapter.clearEx();
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(activity, mColor, mAlpha);
        StatusBarUtil.setLightMode(activity);
    }

    private void loadData() {
        List<NameValuePair> params = new ArrayList<>();
        // The select flag reaches the server as the text "true" or "false" under "tree".
        params.add(new BasicNameValuePair("tree", String.valueOf(isSelect())));
        HttpUtil.doPost(activity, "", "/hw/calligraphyStrokeService/find.action", params, new HttpUtilListener() {
            @Override
            public void onFinish(String response) {
                try {
                    List<CalligraphyStroke> result = null;
                    // An empty response skips parsing and leaves result null.
                    if (!Utils.isEmpty(response)) {
                        Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
                        result = gson.fromJson(response, new TypeToken<List<CalligraphyStroke>>() {
                        }.getType());
                    }
                    // A null result, from an empty answer or a JSON null, becomes an empty list,
                    // so toItems never receives null. showData must run after this because it
                    // builds the adapter over the new items.
                    items = toItems(result == null ? new ArrayList<CalligraphyStroke>() : result);
                    showData();
                } catch (Exception e) {
                    LogUtil.log(TAG, e.getMessage(), e);
                }
            }

            @Override
            public void onError(Exception e) {
                // Server errors are only logged; the grid stays empty and the request is not
                // retried.
                LogUtil.log(TAG, "服务端错误：" + e.getMessage(), e);
            }
        });
    }

    private void showData() {
        rvItems.setLayoutManager(new GridLayoutManager(activity, 3));
        // The adapter gets the same items list, so a click position indexes the list checked
        // below.
        adapter = new LayoutStrokeAdapter(activity, R.layout.item_layout_stroke, items, 0, 0, false);
        adapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    // Positions outside the list, such as a negative one, are dropped instead of
                    // reaching items.get.
                    if (position >= 0 && position < items.size()) {
                        onStroke(items.get(position));
                    }
                } catch (Exception e) {
                    LogUtil.log(TAG, e.getMessage(), e);
                }
            }
        });
        rvItems.setAdapter(adapter);
        rvItems.setItemAnimator(new DefaultItemAnimator());
    }

    /** Whether the strokes are picked for a caller (LayoutStrokeSelectActivity) rather than shown. */
    protected boolean isSelect() {
        return false;
    }

    /** The strokes to list, from the server's answer. */
    protected List<CalligraphyStroke> toItems(List<CalligraphyStroke> result) {
        return result;
    }

    /**
     * The tapped stroke is not passed on: CalligraphyCopyActivity starts with no extras.
     */
    protected void onStroke(CalligraphyStroke stroke) {
        startActivity(new Intent(activity, CalligraphyCopyActivity.class));
    }
}
