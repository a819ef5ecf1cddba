/*
 * Shows the signed-in user's orders filtered by order state, and runs the actions on each order:
 * cancel, pay, confirm receipt, request a refund, comment or open details. A tap on one of five
 * state toggles, or the toggle posted from onCreate, goes through toggleActionType, which stores
 * the chosen state in tabId0 and posts LOAD_DATA to the handler. loadData then posts to the order
 * service, and showData builds a new adapter over the parsed items. Row actions work on
 * selectedItem, and on a positive count from the server they change that order in place and
 * refresh the adapter. Payment is done in PayActivity and finished in onActivityResult.
 */
package com.lordedex.hwas.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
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
import com.lordedex.hwas.adapter.OrdersAdapter;
import com.lordedex.hwas.entity.Orders;
import com.lordedex.hwas.util.Const;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.HttpUtil;
import com.lordedex.hwas.util.HttpUtilListener;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.StatusBarUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.RecyclerExtras;
import com.lordedex.hwas.widget.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OrderActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = OrderActivity.class.getSimpleName();

    /**
     * Request code for the order detail screen; onActivityResult only acts on REQ_PAY.
     */
    private static final int REQ_VIEW_INFO = 10101;
    /**
     * LOAD_DATA and TOGGLE_ACTION are message codes for the handler, not request codes; each
     * carries an int in Message.obj.
     */
    private static final int LOAD_DATA = 10102;
    private static final int TOGGLE_ACTION = 10103;
    /**
     * Request code for PayActivity; a RESULT_OK reply with this code marks the selected order as
     * paid.
     */
    private static final int REQ_PAY = 10104;

    private Toolbar mToolbar;

    /**
     * Colour and alpha passed to StatusBarUtil in setStatusBar.
     */
    private int mColor = 0xfdfdfd;
    private int mAlpha = 0;

    private TextView tvActivityTitle;
    private RecyclerView rvItems;
    private ToggleButton btnOrderState0,btnOrderState2,btnOrderState3,btnOrderState4,btnOrderState5;

    private SharedPreferences pref;
    /**
     * Stays 0 when no user id is stored, and onCreate then wires no toggles and loads nothing.
     */
    private int userId = 0;
    /**
     * State id of the last list requested; -1 means none yet, so the first toggle always loads.
     * loadData callbacks compare against it to drop replies for a tab that is no longer selected.
     */
    private int tabId0 = -1;

    /**
     * Replaced as a whole by each successful load; the row click listener and the request
     * callbacks read and edit this list.
     */
    private List<Orders> items = new ArrayList<>();
    private OrdersAdapter adapter = null;
    private Orders selectedItem = null;
    /**
     * Choices for the refund dialog; the chosen string is sent as the refund description.
     */
    private String[] cancelReasons = new String[]{"不买了", "商品已下架", "卖家缺货", "商品有问题退货", "物流有问题退货", "与卖家协商后退货", "其他原因"};
    /**
     * Ordered from best to worst, so doComment turns index i into score 5 - i.
     */
    private String[] commentDescs = new String[]{"非常满意", "满意", "一般", "不满意", "非常不满意"};

    /**
     * Queues the message even when delayMillis is 0, so the work runs on a later turn of the
     * handler's thread and not inside the caller. Message.obtain reuses a pooled message rather
     * than allocating one.
     */
    private void sendMessage(int what, Object obj, int delayMillis) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        handler.sendMessageDelayed(message, delayMillis);
    }

    /**
     * Created in a field initializer, so it is bound to the looper of the thread that builds the
     * activity, and the toggle and load work runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case TOGGLE_ACTION:
                        // msg.obj holds a boxed Integer, so this cast unboxes it; a wrong type
                        // would throw and be logged by the catch below.
                        int vid = (int) msg.obj;
                        toggleActionType(vid);
                        break;
                    case LOAD_DATA:
                        int stateId = (int) msg.obj;
                        loadData(stateId);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                LogUtil.log(TAG, e.getMessage(), e);
            }
            // Runs after every message, including ones whose work threw.
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_order);

            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);
            tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);
            btnOrderState0 = (ToggleButton) findViewById(R.id.btnOrderState0);
            btnOrderState2 = (ToggleButton) findViewById(R.id.btnOrderState2);
            btnOrderState3 = (ToggleButton) findViewById(R.id.btnOrderState3);
            btnOrderState4 = (ToggleButton) findViewById(R.id.btnOrderState4);
            btnOrderState5 = (ToggleButton) findViewById(R.id.btnOrderState5);
            rvItems = (RecyclerView) findViewById(R.id.rvItems);

            // activity is inherited from BaseActivity and is used as the Context for preferences,
            // dialogs and HTTP calls.
            pref = PreferenceManager.getDefaultSharedPreferences(activity);
            userId = pref.getInt(Const.KEY_USER_ID,0);

            // Without a stored user id the toggles get no listener, so taps on them do nothing and
            // the list stays empty.
            if (userId > 0) {
                btnOrderState0.setOnClickListener(this);
                btnOrderState2.setOnClickListener(this);
                btnOrderState3.setOnClickListener(this);
                btnOrderState4.setOnClickListener(this);
                btnOrderState5.setOnClickListener(this);
                // Selects the first tab by posting rather than calling toggleActionType directly,
                // so it runs 100 ms later, after onCreate has returned.
                sendMessage(TOGGLE_ACTION, R.id.btnOrderState0, 100);
            }

        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (adapter != null) {
                // Only an adapter that showData has built is cleared; before the first reply
                // arrives adapter is still null.
                adapter.clearEx();
            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    @Override
    protected void setStatusBar() {
        // Called through the BaseActivity hook; the colour is followed by a light-mode call on the
        // same activity.
        StatusBarUtil.setColor(activity, mColor, mAlpha);
        StatusBarUtil.setLightMode(activity);
    }

    @Override
    public void onClick(View v) {
        try {
            // The five state toggles all share one path; clicks from any other view are ignored.
            switch (v.getId()) {
                case R.id.btnOrderState0:
                case R.id.btnOrderState2:
                case R.id.btnOrderState3:
                case R.id.btnOrderState4:
                case R.id.btnOrderState5:
                    toggleActionType(v.getId());
                    break;
                default:
                    break;
            }
        }catch (Exception e){
            LogUtil.log(TAG,e.getMessage());
        }
    }

    /**
     * Forces exactly one toggle on. A ToggleButton flips its own checked state on click, so
     * tapping the tab that is already on would switch it off; setChecked(true) here switches it
     * back. The state ids are 0, 2, 3, 4 and 5, with no toggle for 1. If vid matches no toggle,
     * stateId stays -1, every toggle ends up off and nothing loads.
     */
    private void toggleActionType(int vid) {
        int stateId = -1;

        if (vid == btnOrderState0.getId()){
            stateId = 0;
            btnOrderState0.setChecked(true);
        }else{
            btnOrderState0.setChecked(false);
        }

        if (vid == btnOrderState2.getId()){
            stateId = 2;
            btnOrderState2.setChecked(true);
        }else{
            btnOrderState2.setChecked(false);
        }

        if (vid == btnOrderState3.getId()){
            stateId = 3;
            btnOrderState3.setChecked(true);
        }else{
            btnOrderState3.setChecked(false);
        }

        if (vid == btnOrderState4.getId()){
            stateId = 4;
            btnOrderState4.setChecked(true);
        }else{
            btnOrderState4.setChecked(false);
        }

        if (vid == btnOrderState5.getId()){
            stateId = 5;
            btnOrderState5.setChecked(true);
        }else{
            btnOrderState5.setChecked(false);
        }

        if (stateId >= 0) {
            // Tapping the tab already shown does not reload. For example, with tabId0 at 3,
            // tapping btnOrderState3 returns here, while tapping btnOrderState4 sets tabId0 to 4
            // and posts LOAD_DATA with 4.
            if (tabId0 == stateId) {
                return;
            } else {
                tabId0 = stateId;
                // tabId0 is set before the load is posted, so the reply for this load passes the
                // stateId check in loadData.
                sendMessage(LOAD_DATA, stateId, 0);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a successful payment is handled; any other request code or result code is ignored.
        if (requestCode == REQ_PAY && resultCode == RESULT_OK) {
            try {
                //支付完成
                if (selectedItem != null){
                    // The paid order is updated locally to state 3 without asking the server
                    // again, and setModified reports the change to the screen that opened this
                    // one.
                    selectedItem.setStateId(3);
                    selectedItem.setStateName("待发货");
                    adapter.notifyDataSetChanged();
                    setModified();
                }
            } catch (Exception e) {
                LogUtil.log(TAG,e.getMessage(),e);
            }
        }
    }

    /**
     * Sets a RESULT_OK reply with action "modified", which the caller receives once this activity
     * finishes.
     */
    private void setModified(){
        Intent intent = new Intent();
        intent.putExtra("action","modified");
        setResult(RESULT_OK,intent);
    }

    private void loadData(final int stateId) {
        // Empties the current rows before the request goes out, so the previous tab's orders are
        // not shown while the new list loads.
        if (adapter != null && adapter.getItemCount() > 0) {
            adapter.clearEx();
            adapter.notifyDataSetChanged();
        }

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", String.valueOf(userId)));
        params.add(new BasicNameValuePair("stateId", String.valueOf(stateId)));
        String service = "/hw/ordersService/findWithDetailsByUserId.action";
        HttpUtil.doPost(activity, "", service, params,
                new HttpUtilListener() {
                    @Override
                    public void onFinish(String json) {
                        try {
                            // Drops a stale reply. For example, tap tab 2 and then tab 3: tabId0
                            // is already 3 when the reply for 2 arrives, so that reply returns
                            // here and only the reply for 3 is shown.
                            if (stateId != tabId0) return;
                            if (!Utils.isEmpty(json)) {
                                // Dates in the JSON are parsed with the app's
                                // Const.DATETIME_FORMAT; a reply in another format throws and is
                                // logged below.
                                Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
                                items = gson.fromJson(json, new TypeToken<List<Orders>>() {
                                }.getType());
                                // A JSON null parses to null, so it is replaced with an empty list
                                // and showData never gets a null list.
                                if (items == null) items = new ArrayList<Orders>();
                            }
                            showData();
                        } catch (Exception e) {
                            LogUtil.log(TAG,e.getMessage(),e);
                        }
                    }

                    @Override
                    public void onError(Exception ex) {
                        LogUtil.log(TAG,"服务端错误：" + ex.getMessage(),ex);
                    }
                }
        );
    }

    /**
     * Builds a new layout manager and a new adapter over items on each load, instead of changing
     * the old adapter's data.
     */
    private void showData(){
        try {
            LinearLayoutManager layout = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            layout.setSmoothScrollbarEnabled(true);
            rvItems.setLayoutManager(layout);

            adapter = new OrdersAdapter(activity, userId, R.layout.item_orders, items, 0, 0, false);
            adapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        // Guards against a position outside the current list, for example a click
                        // that arrives after items was replaced.
                        if (position >= 0 && position < items.size()) {
                            // Every action button and the row itself act on selectedItem, which
                            // stays set after the call so onActivityResult can still reach it; the
                            // request methods keep their own copy of it.
                            selectedItem = items.get(position);

                            int vid = view.getId();
                            // view is the child that was tapped: one of the action buttons, or any
                            // other id, which opens the detail screen.
                            switch (vid) {
                                case R.id.btnDel:                //取消
                                    doDel();
                                    break;
                                case R.id.btnPay:                //支付
                                    doPay();
                                    break;
                                case R.id.btnRecv:               //收货
                                    doRecv();
                                    break;
                                case R.id.btnCancel:             //退款
                                    doCancel();
                                    break;
                                case R.id.btnComment:            //评价
                                    doComment();
                                    break;
                                default:
                                    showActivity();
                                    break;
                            }

                        }
                    } catch (Exception e) {
                        LogUtil.log(TAG,e.getMessage(),e);
                    }
                }
            });

            rvItems.setAdapter(adapter);
            rvItems.setItemAnimator(new DefaultItemAnimator());
            rvItems.addItemDecoration(new SpacesItemDecoration(0));
        }catch (Exception e){
            LogUtil.log(TAG,e.getMessage(),e);
        }
    }

    /**
     * Sends the whole selected order as a Serializable extra, together with the user id; the
     * request code is REQ_VIEW_INFO.
     */
    private void showActivity(){
        Intent intent = new Intent(activity, OrderInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("orders", selectedItem);
        bundle.putInt("userId", userId);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQ_VIEW_INFO);
    }

    /**
     * Asks for confirmation first; delOrder runs only from the dialog's click handler.
     */
    private void doDel() {
        DialogUtils.confirmWithCancel(activity, "确认", "确定取消订单吗？",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            delOrder();
                        }catch (Exception e){
                            LogUtil.log(TAG,e.getMessage(),e);
                        }
                    }
                }
        );
    }

    private void delOrder() {
        // Keeps the order that was tapped, so a later tap on another row, which changes
        // selectedItem, does not change which row this reply removes.
        final Orders order = selectedItem;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("id", String.valueOf(selectedItem.getId())));
        String service = "/hw/ordersService/del.action";
        HttpUtil.doPost(activity, "", service, params,
                new HttpUtilListener() {
                    @Override
                    public void onFinish(String ret) {
                        int cnt = 0;
                        try {
                            // The reply is a count as text. An empty reply leaves cnt at 0 and
                            // shows the failure alert, and a non-numeric reply throws
                            // NumberFormatException, which shows the error alert.
                            if (!Utils.isEmpty(ret)) cnt = Integer.parseInt(ret);
                            if (cnt > 0) {
                                // Removes the order by equality from the shown list before the
                                // adapter is told to redraw.
                                items.remove(order);
                                adapter.notifyDataSetChanged();
                            } else {
                                DialogUtils.alert(activity, "提示", "取消订单失败");
                            }
                        } catch (Exception e) {
                            LogUtil.log(TAG,e.getMessage(),e);
                            DialogUtils.alert(activity, "错误", "取消订单失败");
                        }
                    }

                    @Override
                    public void onError(Exception ex) {
                        LogUtil.log(TAG,"服务端错误：" + ex.getMessage(),ex);
                        DialogUtils.alert(activity, "服务端错误", "取消订单失败");
                    }
                }
        );
    }

    /**
     * Does nothing when no order is selected. An exception from the order's getters, such as a
     * null amount, reaches the catch in onItemClick and is logged there.
     */
    private void doPay(){
        if (selectedItem != null) {
            int payModeId = selectedItem.getPayModeId();
            String payModeName = selectedItem.getPayModeName();
            // An order without a positive pay mode id, or without a pay mode name, falls back to
            // mode id 3 and the name paired with it.
            if (payModeId <= 0 || Utils.isEmpty(payModeName)) {
                payModeId = 3;
                payModeName = "微信支付";
            }

            Intent intent = new Intent(activity, PayActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("userId", selectedItem.getUserId());
            bundle.putInt("payModeId", payModeId);
            bundle.putString("payModeName", payModeName);
            bundle.putString("bizType", "购买商品");
            bundle.putString("bizTbl", "Orders");
            // The payment is tied to this order through the bizTbl, bizId and bizNo values; the
            // fee is the order amount as a double.
            bundle.putInt("bizId", selectedItem.getId());
            bundle.putString("bizNo", selectedItem.getOrderNo());
            bundle.putDouble("bizFee", selectedItem.getAmount().doubleValue());
            bundle.putString("payTransactionId", selectedItem.getPayTransactionId());
            intent.putExtras(bundle);
            startActivityForResult(intent, REQ_PAY);
        }
    }

    private void doRecv(){
        // Same capture of the tapped order as in delOrder, so the reply updates the order it was
        // sent for.
        final Orders order = selectedItem;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", String.valueOf(userId)));
        params.add(new BasicNameValuePair("orderId", String.valueOf(selectedItem.getId())));
        params.add(new BasicNameValuePair("description", "确认收货"));
        String service = "/hw/ordersService/recv.action";
        HttpUtil.doPost(activity, "", service, params,
                new HttpUtilListener() {
                    @Override
                    public void onFinish(String ret) {
                        int cnt = 0;
                        try {
                            if (!Utils.isEmpty(ret)) cnt = Integer.parseInt(ret);
                            if (cnt > 0) {
                                // On success the order moves to state 5 locally and records this
                                // user and the current time as the receipt, with no reload from
                                // the server.
                                order.setStateId(5);
                                order.setStateName("已收货");
                                order.setRecvUserId(userId);
                                order.setRecvDate(new Date());
                                adapter.notifyDataSetChanged();
                            } else {
                                DialogUtils.alert(activity, "提示", "确认收货失败");
                            }
                        } catch (Exception e) {
                            LogUtil.log(TAG,e.getMessage(),e);
                            DialogUtils.alert(activity, "错误", "确认收货失败");
                        }
                    }

                    @Override
                    public void onError(Exception ex) {
                        LogUtil.log(TAG,"服务端错误：" + ex.getMessage(),ex);
                        DialogUtils.alert(activity, "服务端错误", "确认收货失败");
                    }
                }
        );
    }

    /**
     * Shows the refund reasons; the chosen index picks the reason that cancelOrder sends.
     */
    private void doCancel(){
        DialogUtils.select(activity, cancelReasons,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // which is the chosen index in cancelReasons; an index outside the
                            // array throws and is only logged.
                            String reason = cancelReasons[which];
                            cancelOrder(reason);
                        }catch (Exception e){
                            LogUtil.log(TAG,e.getMessage());
                        }
                    }
                }
        );
    }

    private void cancelOrder(final String reason){
        final Orders order = selectedItem;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", String.valueOf(userId)));
        params.add(new BasicNameValuePair("orderId", String.valueOf(selectedItem.getId())));
        params.add(new BasicNameValuePair("description", reason));
        String service = "/hw/ordersService/cancel.action";
        HttpUtil.doPost(activity, "", service, params,
                new HttpUtilListener() {
                    @Override
                    public void onFinish(String ret) {
                        int cnt = 0;
                        try {
                            if (!Utils.isEmpty(ret)) cnt = Integer.parseInt(ret);
                            // A successful refund request sets cancelRequest to 1 and fills in the
                            // cancel fields, but leaves stateId and stateName as they were.
                            if (cnt > 0) {
                                order.setCancelUserId(userId);
                                order.setCancelDate(new Date());
                                order.setCancelDescription(reason);
                                order.setCancelRequest(1);
                                adapter.notifyDataSetChanged();
                            } else {
                                DialogUtils.alert(activity, "提示", "申请退款失败");
                            }
                        } catch (Exception e) {
                            LogUtil.log(TAG,e.getMessage(),e);
                            DialogUtils.alert(activity, "错误", "申请退款失败");
                        }
                    }

                    @Override
                    public void onError(Exception ex) {
                        LogUtil.log(TAG,"服务端错误：" + ex.getMessage(),ex);
                        DialogUtils.alert(activity, "服务端错误", "申请退款失败");
                    }
                }
        );
    }

    private void doComment(){
        DialogUtils.select(activity,commentDescs,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            String content = commentDescs[which];
                            // Maps the chosen index to a score from 5 down to 1: index 0 gives 5,
                            // index 2 gives 3 and index 4 gives 1.
                            int score = 5 - which;
                            commentOrder(content,score);
                        }catch (Exception e){
                            LogUtil.log(TAG,e.getMessage());
                        }
                    }
                }
        );
    }

    /**
     * Sends the one chosen text and score as the overall comment and again for each of the goods,
     * pack, freight and service parts.
     */
    private void commentOrder(final String content,final int score){
        final Orders order = selectedItem;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", String.valueOf(userId)));
        params.add(new BasicNameValuePair("orderId", String.valueOf(selectedItem.getId())));
        params.add(new BasicNameValuePair("content", content));
        params.add(new BasicNameValuePair("score", String.valueOf(score)));
        params.add(new BasicNameValuePair("goodsComments", content));
        params.add(new BasicNameValuePair("goodsScore", String.valueOf(score)));
        params.add(new BasicNameValuePair("packComments", content));
        params.add(new BasicNameValuePair("packScore", String.valueOf(score)));
        params.add(new BasicNameValuePair("freightComments", content));
        params.add(new BasicNameValuePair("freightScore", String.valueOf(score)));
        params.add(new BasicNameValuePair("serviceComments", content));
        params.add(new BasicNameValuePair("serviceScore", String.valueOf(score)));
        String service = "/hw/ordersService/comment.action";
        HttpUtil.doPost(activity, "", service, params,
                new HttpUtilListener() {
                    @Override
                    public void onFinish(String ret) {
                        int cnt = 0;
                        try {
                            if (!Utils.isEmpty(ret)) cnt = Integer.parseInt(ret);
                            if (cnt > 0) {
                                // On success the order moves to state 6 locally and keeps the
                                // comment text, the score and the current time.
                                order.setStateId(6);
                                order.setStateName("已评价");
                                order.setCommentContent(content);
                                order.setCommentScore(score);
                                order.setCommentDate(new Date());
                                adapter.notifyDataSetChanged();
                            } else {
                                DialogUtils.alert(activity, "提示", "评价失败");
                            }
                        } catch (Exception e) {
                            LogUtil.log(TAG,e.getMessage(),e);
                            DialogUtils.alert(activity, "错误", "评价失败");
                        }
                    }

                    @Override
                    public void onError(Exception ex) {
                        LogUtil.log(TAG,"服务端错误：" + ex.getMessage(),ex);
                        DialogUtils.alert(activity, "服务端错误", "评价失败");
                    }
                }
        );
    }

}
