/*
 * Shows a user's fee records in a vertical list and lets the user pay one of them. onCreate builds
 * the RecyclerView and its adapter over the shared items list before reading the userId extra, and
 * only a positive userId triggers loadData. loadData posts the userId to the server, parses the
 * JSON reply into UserVipFee objects and hands them to the adapter. Tapping the pay button on a
 * row opens PayActivity for a result, and when it returns RESULT_OK this screen marks its own
 * result OK and reloads the list.
 */
package com.lordedex.hwas.activity;

import android.app.Activity;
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
import com.lordedex.hwas.adapter.UserVipFeeAdapter;
import com.lordedex.hwas.entity.UserVipFee;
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

public class UserVipFeeActivity extends BaseActivity {
    private static final String TAG = UserVipFeeActivity.class.getSimpleName();

    private Toolbar mToolbar; //标题栏
    private TextView tvActivityTitle; //标题栏文字
    private RecyclerView rvItems; //记录列表

    /**
     * Request code that onActivityResult matches to pick out the payment screen's result from any
     * other.
     */
    private static final int REQ_VIP_PAY = 10231; //支付订单

    private int mColor = 0xfdfdfd; //默认状态栏颜色
    private int mAlpha = 0; //透明度

    /**
     * Defaults to 0 when the extra is absent, and 0 or below means no list is ever loaded.
     */
    private int userId = 0; //用户编号

    /**
     * Shared by this activity and the adapter. loadData swaps in a new list object and passes it
     * to the adapter with setData, and click handling reads positions from this field, so the two
     * stay in step only through that setData call.
     */
    private List<UserVipFee> items = new ArrayList<UserVipFee>(); //费用列表
    private UserVipFeeAdapter adapter = null; //适配器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_user_vip_fee);

            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);

            tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);

            rvItems = (RecyclerView) findViewById(R.id.rvItems);

            // The adapter is attached before the user id is read, so the list shows empty until
            // loadData gets its answer.
            setRvAdapter();

            Bundle extras = getIntent().getExtras();

            userId = extras.getInt("userId", 0);

            if (userId > 0) {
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
            if (adapter != null) {
                // Runs after super.onDestroy, and any exception is only logged so teardown still
                // completes.
                adapter.clearEx();
            }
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Only a successful payment refreshes the list; a cancelled or failed return leaves it
            // as it was.
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == REQ_VIP_PAY) {
                    // Reports OK to whichever screen opened this one as well.
                    setResult(Activity.RESULT_OK);
                    loadData(); //刷新数据
                }
            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    private void loadData() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", String.valueOf(userId)));

        // The call is asynchronous: the listener below receives either the raw reply text or the
        // error.
        HttpUtil.doPost(activity, "", "/hw/userVipFeeService/findWithNameByUserId.action", params, new HttpUtilListener() {
            @Override
            public void onFinish(String response) {
                try {
                    // An empty reply keeps the previous items, and the adapter is still refreshed
                    // with them.
                    if (!Utils.isEmpty(response)) {
                        Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
                        // Replaces the list object rather than filling it, so the adapter has to
                        // be handed the new reference next.
                        items = gson.fromJson(response, new TypeToken<List<UserVipFee>>() {
                        }.getType());
                    }
                    adapter.setData(items);
                    adapter.notifyDataSetChanged();

                } catch (Exception e) {
                    LogUtil.log(TAG, e.getMessage(), e);
                }
            }

            @Override
            public void onError(Exception ex) {
                // Server errors are only logged, and the list keeps whatever it showed before.
                LogUtil.log(TAG, "服务端错误：" + ex.getMessage(), ex);
            }
        });
    }

    private void setRvAdapter() {
        try {
            adapter = new UserVipFeeAdapter(activity, R.layout.item_user_vip_fee, items);
            adapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        // Guards against stale positions, for example a click index of 5 arriving
                        // after a reload has shrunk items to 3 rows.
                        if (position >= 0 && position < items.size()) {
                            // Only the pay button is handled; clicks on any other view in the row
                            // fall through.
                            switch (view.getId()) {
                                case R.id.btnPayVip: //支付会费
                                    UserVipFee bizData = items.get(position);
                                    payOrder(bizData);
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.log(TAG, e.getMessage());
                    }
                }
            });
            rvItems.setAdapter(adapter);
            LinearLayoutManager llm = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            llm.setSmoothScrollbarEnabled(true);
            rvItems.setLayoutManager(llm);
            rvItems.setItemAnimator(new DefaultItemAnimator());
            rvItems.addItemDecoration(new SpacesItemDecoration(0)); //设置分割线
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    private void payOrder(UserVipFee vipFee) {
        if (vipFee != null) {
            int payModeId = vipFee.getPayModeId();
            String payModeName = vipFee.getPayModeName();
            // A record with no usable pay mode, such as an id of 0 or an empty name, falls back to
            // mode 3 with its fixed name, so the payment screen gets both values.
            if (payModeId <= 0 || Utils.isEmpty(payModeName)) {
                payModeId = 3;
                payModeName = "微信支付";
            }

            Intent intentPay = new Intent(activity, PayActivity.class);

            Bundle extras = new Bundle();

            // These keys form the contract with PayActivity. The user id comes from the record,
            // not from this screen's userId field.
            extras.putInt("userId", vipFee.getUserId());
            extras.putInt("payModeId", payModeId);
            extras.putString("payModeName", payModeName);
            extras.putString("bizType", "购买文库权限模块");
            extras.putString("bizTbl", "Orders");
            extras.putInt("bizId", vipFee.getId());
            extras.putString("bizNo", vipFee.getOrderNo());
            // getOrderValue is unboxed with doubleValue, so the record must carry an order value.
            extras.putDouble("bizFee", vipFee.getOrderValue().doubleValue());
            extras.putString("payTransactionId", vipFee.getPayTransactionId());

            intentPay.putExtras(extras);
            // The outcome comes back in onActivityResult under REQ_VIP_PAY.
            startActivityForResult(intentPay, REQ_VIP_PAY);
        }
    }
}
