/*
 * Lists goods fetched from the server in a vertical RecyclerView and opens the goods detail screen
 * for a tapped row. The user id comes from the default shared preferences and the title from the
 * launching intent, and the request is made only for a positive user id. The server response is
 * parsed into items, which the adapter built in showData displays. A tap passes on the user id,
 * goods id and goods object that ShopGoodsActivity requires.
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
import com.lordedex.hwas.adapter.GoodsInfoAdapter;
import com.lordedex.hwas.entity.Goods;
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

public class ShopListActivity extends BaseActivity {

    private static final String TAG = ShopListActivity.class.getSimpleName();

    // 顶部工具条
    private Toolbar mToolbar;
    // 标题
    private TextView tvActivityTitle;
    // 商品信息集合
    private RecyclerView rvItems;
    // 适配器
    private GoodsInfoAdapter adapter;
    private List<Goods> items;

    private int mColor = 0xFDFDFD;
    private int mAlpha = 0;

    private SharedPreferences pref;
    // 用户id
    private int userId = 0;
    // 标题
    private String title = "";

    // 已选择商品
    private Goods selectedItem = null;

    /**
     * A missing extras bundle throws at getString and is only logged, so the title stays unset and
     * nothing is loaded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_shop_list);

            // 初始化顶部工具条
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);
            tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);
            rvItems = (RecyclerView) findViewById(R.id.rvItems);

            pref = PreferenceManager.getDefaultSharedPreferences(activity);
            // 取出用户id
            userId = pref.getInt("userId", 0);
            Bundle bundle = getIntent().getExtras();
            // Without a title extra the default title is shown.
            title = bundle.getString("title", "商城");
            tvActivityTitle.setText(title);

            // With no stored user id no request is made and no adapter is created, which
            // onDestroy's null check allows for.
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
            if(adapter != null) {
                // 释放列表适配器资源
                adapter.clearEx();
            }
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    /**
     * 设置状态栏颜色
     */
    @Override
    protected void setStatusBar() {
        // 通过工具类设置状态栏颜色
        StatusBarUtil.setColor(activity, mColor, mAlpha);
        // 设置状态栏字体为黑色
        StatusBarUtil.setLightMode(activity);
    }

    /**
     * Requests up to 1000 goods on page 1 in a single call and shows them when the response
     * arrives.
     */
    private void loadData() {
        // 释放列表适配器资源
        if(adapter != null) {
            // Any previous adapter is released before showData replaces it with a new one.
            adapter.clearEx();
        }

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("page", "1"));
        params.add(new BasicNameValuePair("rows", "1000"));

        if (Utils.isEmpty("/hw/goodsService/findByNeedTopOrShow.action")) {
            return;
        }

        // 服务端请求
        HttpUtil.doPost(activity,
                "",    // 进度条显示信息
                "/hw/goodsService/findByNeedTopOrShow.action",    // 接口地址
                params,      // 请求参数
                new HttpUtilListener() {
                    @Override
                    public void onFinish(String response) {
                        try {
                            if (!Utils.isEmpty(response)) {
                                Gson gson = new GsonBuilder()
                                        .setDateFormat(Const.DATETIME_FORMAT)
                                        .create();
                                // items is replaced as a whole. When the response is empty it
                                // stays null and becomes an empty list below, so the list still
                                // gets an adapter with no rows.
                                items = gson.fromJson(response, new TypeToken<List<Goods>>() {
                                }.getType());
                            }
                            if (items == null) {
                                items = new ArrayList<>();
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
            // Each call builds a new layout manager, adapter and item decoration for the list.
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            layoutManager.setSmoothScrollbarEnabled(true);
            rvItems.setLayoutManager(layoutManager);

            adapter = new GoodsInfoAdapter(activity, R.layout.item_goods_info, items, 0, 0, false);
            adapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        // selectedItem is cleared first, so an out-of-range position or a null
                        // entry leaves no selection.
                        selectedItem = null;
                        if(position < 0 || position >= items.size()) {
                            return ;
                        }

                        // 获取商品
                        selectedItem = items.get(position);
                        // 商品为空时直接返回
                        if(selectedItem == null) {
                            return ;
                        }

                        // 显示当前商品
                        showActivity(selectedItem);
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
     * Passes the three extras that ShopGoodsActivity checks; a goods id of 0 or a null item there
     * leaves that screen unfilled.
     */
    private void showActivity(Goods item) {
        Intent intent = new Intent(activity, ShopGoodsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("userId", userId);
        bundle.putInt("goodsId", item.getId());
        bundle.putSerializable("goods", item);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
