/*
 * Displays one order passed in the extras, together with its goods lines. onCreate reads userId
 * and the Serializable orders and continues only when both are usable. It fills the header through
 * showOrder, then lists the details. These come from the order when it carries any; otherwise
 * loadDetails fetches them by order id, stores them back on the order and calls showDetails. One
 * ImageLoader serves every row's icon and is released in onDestroy.
 */
package com.lordedex.hwas.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwas.R;
import com.lordedex.hwas.entity.OrderDetail;
import com.lordedex.hwas.entity.Orders;
import com.lordedex.hwas.util.Const;
import com.lordedex.hwas.util.HttpUtil;
import com.lordedex.hwas.util.HttpUtilListener;
import com.lordedex.hwas.util.ImageLoader;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.StatusBarUtil;
import com.lordedex.hwas.util.Utils;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 订单详情：显示OrderActivity传来的订单（extras "orders"、"userId"）及其商品明细。
 * 订单未带明细时按订单id从服务端读取。只查看，不回传数据（OrderActivity不读取REQ_VIEW_INFO的结果）。
 */
public class OrderInfoActivity extends BaseActivity {

    private static final String TAG = OrderInfoActivity.class.getSimpleName();

    private Toolbar mToolbar;
    private TextView tvActivityTitle;
    private TextView tvOrderNo, tvOrderDate, tvState, tvPayMode, tvAmount, tvDescription, tvRemark;
    private LinearLayout divDetails;

    private int mColor = 0xFDFDFD;
    private int mAlpha = 0;

    /**
     * Only gates the display: a non-positive value shows nothing, and the id is not read anywhere
     * else.
     */
    private int userId = 0;
    private Orders orders = null;
    /**
     * Starts empty and is replaced, never appended to, by the order's list or the server's.
     */
    private List<OrderDetail> details = new ArrayList<>();
    private ImageLoader il = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_order_info);

            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);
            tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);
            tvOrderNo = (TextView) findViewById(R.id.tvOrderNo);
            tvOrderDate = (TextView) findViewById(R.id.tvOrderDate);
            tvState = (TextView) findViewById(R.id.tvState);
            tvPayMode = (TextView) findViewById(R.id.tvPayMode);
            tvAmount = (TextView) findViewById(R.id.tvAmount);
            tvDescription = (TextView) findViewById(R.id.tvDescription);
            tvRemark = (TextView) findViewById(R.id.tvRemark);
            divDetails = (LinearLayout) findViewById(R.id.divDetails);

            // One loader is shared by all detail rows and released in onDestroy.
            il = new ImageLoader(activity, 0, 0, false);

            Bundle bundle = getIntent().getExtras();
            // Without extras, bundle is null and this throws; the catch logs it and the screen
            // stays blank.
            userId = bundle.getInt("userId", 0);
            orders = (Orders) bundle.getSerializable("orders");

            // With no order or a non-positive userId, the title stays unset and no field is
            // filled.
            if (userId > 0 && orders != null) {
                tvActivityTitle.setText("订单详情");
                showOrder();
                // An empty list is treated like no list and fetched from the server.
                if (orders.getDetails() != null && orders.getDetails().size() > 0) {
                    details = orders.getDetails();
                    showDetails();
                } else {
                    loadDetails();
                }
            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (il != null) il.clearEx();
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(activity, mColor, mAlpha);
        StatusBarUtil.setLightMode(activity);
    }

    private void loadDetails() {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("orderId", String.valueOf(orders.getId())));
        HttpUtil.doPost(activity, "", "/hw/orderDetailService/findByOrderId.action", params, new HttpUtilListener() {
            @Override
            public void onFinish(String response) {
                try {
                    // An empty response skips parsing and keeps the current details, the empty
                    // list from the start.
                    if (!Utils.isEmpty(response)) {
                        Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
                        details = gson.fromJson(response, new TypeToken<List<OrderDetail>>() {}.getType());
                    }
                    // Gson returns null for a JSON null answer; the empty list keeps showDetails
                    // from failing.
                    if (details == null) details = new ArrayList<>();
                    orders.setDetails(details);
                    showDetails();
                } catch (Exception e) {
                    LogUtil.log(TAG, e.getMessage(), e);
                }
            }

            @Override
            public void onError(Exception ex) {
                // Errors are only logged: the header stays filled and no goods lines appear.
                LogUtil.log(TAG, "服务端错误：" + ex.getMessage(), ex);
            }
        });
    }

    private void showOrder() {
        tvOrderNo.setText(orders.getOrderNo());
        tvOrderDate.setText(Utils.formatDateTime(orders.getOrderDate()));
        String stateName = orders.getStateName();
        // With cancelRequest 1, the refund mark is added to the state name unless the state id is
        // 7. For example, a name S with stateId 3 shows S（已申请退款）.
        if (orders.getCancelRequest() == 1 && orders.getStateId() != 7) {
            stateName = stateName + "（已申请退款）";
        }
        tvState.setText(stateName);
        tvPayMode.setText(orders.getPayModeName());
        if (orders.getAmount() != null) {
            // Rounded half up to two places: 12.345 shows ¥12.35 and 5 shows ¥5.00. A null amount
            // leaves the view unchanged.
            tvAmount.setText("¥" + orders.getAmount().setScale(2, RoundingMode.HALF_UP).toString());
        }
        tvDescription.setText(orders.getDescription());

        // Each part is added only when present. Every part but the comment ends in a newline.
        StringBuilder remark = new StringBuilder();
        if (orders.getRecvDate() != null) {
            remark.append("收货时间：").append(Utils.formatDateTime(orders.getRecvDate())).append("\n");
        }
        if (orders.getCancelRequest() == 1) {
            remark.append("退款原因：").append(orders.getCancelDescription()).append("\n");
        }
        // The comment line appears when there is either a comment date or comment text.
        if (orders.getCommentDate() != null || !Utils.isEmpty(orders.getCommentContent())) {
            remark.append("评价：").append(orders.getCommentContent())
                    .append("（").append(orders.getCommentScore()).append("分）");
        }
        // trim drops the trailing newline, and an empty remark hides the view.
        String text = remark.toString().trim();
        tvRemark.setText(text);
        tvRemark.setVisibility(Utils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    private void showDetails() {
        // Old rows are removed first, so a second call does not duplicate the list.
        divDetails.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (OrderDetail detail : details) {
            // Passing the container supplies the layout params without attaching the row; addView
            // below attaches it.
            View v = inflater.inflate(R.layout.item_order_detail, divDetails, false);
            ImageView ivIcon = (ImageView) v.findViewById(R.id.ivIcon);
            TextView tvName = (TextView) v.findViewById(R.id.tvName);
            TextView tvPrice = (TextView) v.findViewById(R.id.tvPrice);
            TextView tvQuantity = (TextView) v.findViewById(R.id.tvQuantity);

            tvName.setText(detail.getGoodsName());
            if (detail.getPrice() != null) {
                tvPrice.setText("¥" + detail.getPrice().setScale(2, RoundingMode.HALF_UP).toString());
            }
            // For example, quantity 3 shows x3.
            tvQuantity.setText("x" + detail.getQuantity());

            String icon = detail.getGoodsIcon();
            Date lastModified = detail.getGoodsLastModified();
            // The icon loads only when there is both an icon name and a last-modified date;
            // otherwise the image view stays as inflated.
            if (!Utils.isEmpty(icon) && lastModified != null) {
                // The same icon string gives both the local file name and the URL, and the date is
                // passed to the loader with them.
                il.loadUrl(ivIcon, Utils.toFileName(icon), Utils.toUrl(icon), lastModified);
            }
            divDetails.addView(v);
        }
    }
}
