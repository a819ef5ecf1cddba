/*
 * Drives a single payment screen. It reads a business item (type, table, id, number, fee) and a
 * preselected pay mode from the launching intent, loads the selectable pay modes from the server,
 * then moves through prepare, request, response, check and finish stages by posting message codes
 * to one Handler. Wallet payments go straight from a server debit to bookkeeping. Alipay runs
 * PayTask on a worker thread, WeChat sends a PayReq whose result comes back as a local broadcast,
 * and both then show a five-second timing indicator whose timingOut callback asks the server for a
 * transaction id. The finish stage picks a bookkeeping endpoint from the first character of the
 * business number, and closing returns the transaction id as the activity result, with fields such
 * as payModeId, payTransactionId and payResponseData carrying state between stages.
 */
package com.lordedex.hwas.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwas.R;
import com.lordedex.hwas.adapter.DialogAdapter;
import com.lordedex.hwas.entity.OrderPayMode;
import com.lordedex.hwas.util.Const;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.HttpUtil;
import com.lordedex.hwas.util.HttpUtilListener;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.StatusBarUtil;
import com.lordedex.hwas.util.Utils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 支付
 */
public class PayActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = PayActivity.class.getSimpleName();
    /**
     * Passed to both WXAPIFactory.createWXAPI and registerApp in onCreate, so the API object and
     * its registration use the same id.
     */
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    /**
     * Screen codes handled by the Handler below; each one only updates views and does no network
     * work itself.
     */
    private static final int LOAD_DATA = 10001;//读取数据
    private static final int SHOW_INFO = 10002;//显示
    private static final int SHOW_RESULT = 10003;//显示结果
    private static final int SHOW_TIMING = 10004;//显示
    /**
     * Payment stage codes, numbered in the order an Alipay or WeChat payment passes through them;
     * a wallet payment goes from PAY_PREPARE straight to PAY_FINISH and skips request, response
     * and check.
     */
    private static final int PAY_PREPARE = 10201;//支付准备
    private static final int PAY_REQUEST = 10202;//支付请求
    private static final int PAY_RESPONSE = 10203;//支付回应
    private static final int PAY_CHECK = 10204;//支付核对
    private static final int PAY_FINISH = 10205;//支付完成
    /**
     * Progress texts written into tvTips as the stages run; TIPS_PAY_FINISH is also shown at
     * startup when the intent already carries a transaction id.
     */
    private static final String TIPS_PAY_READY = "待支付";
    private static final String TIPS_PAY_PREPARE = "准备支付";
    private static final String TIPS_PAY_REQUEST = "准备就绪，请求支付";
    private static final String TIPS_PAY_DOING = "正在支付";
    private static final String TIPS_PAY_CHECK = "已支付，正在查账";
    private static final String TIPS_PAY_TIMING = "已支付，待查账";
    private static final String TIPS_PAY_RESPONSE = "已支付，待入账";
    private static final String TIPS_PAY_FINISH = "已支付，待记账";
    private static final String TIPS_PAY_RESULT = "支付完成";

    private Toolbar mToolbar;
    private TextView tvActivityTitle;
    private LinearLayout divPayInfo, divPayMode, divPayResult;
    private TextView tvBizType, tvBizFee, tvTips, tvPayMode, tvResultTitle, tvResultDesc;
    private Button btnPay, btnClose;

    /**
     * Status bar colour and alpha applied in setStatusBar.
     */
    private int mColor = 0xfdfdfd;
    private int mAlpha = 0;
    private SharedPreferences pref;

    /**
     * Read from default shared preferences; the default 0 fails the check in onCreate, so without
     * a stored user the screen never loads pay modes.
     */
    private int userId = 0;
    /**
     * Filled once by loadData; the dialog adapter is built over this same list, so a row index
     * chosen in the dialog is also an index into payModes.
     */
    private List<OrderPayMode> payModes = new ArrayList<>();
    private DialogAdapter adapterPayMode = null;
    private OrderPayMode selectedPayMode = null;
    /**
     * Drives the switches in payPrepare, payRequest, payCheck and doPay, where 1 is the wallet, 2
     * Alipay and 3 WeChat; showPayMode resets it to 0 when nothing is selected, and then no stage
     * case matches.
     */
    private int payModeId = 0;
    private String payModeName = "";
    private String bizType = "";
    private String bizTbl = "";
    private int bizId = 0;
    private String bizNo = "";
    /**
     * First character of bizNo, set in onCreate; payFinish uses it to choose the bookkeeping
     * endpoint.
     */
    private String bizNo1 = "";
    /**
     * Two-decimal text form of bizFee, sent as bizFee or amount in every server call; it stays
     * "0.0" only when onCreate rejects the intent.
     */
    private String bizFeeStr = "0.0";
    private double bizFee = 0;
    /**
     * Non-empty means a payment already succeeded: it may come from the intent, the wallet debit
     * result, WeChat prepare code 3 or a query response, and it makes doPay skip the confirm
     * dialog; doClose returns it to the caller.
     */
    private String payTransactionId = "";
    /**
     * Raw result text from Alipay or the WeChat broadcast; cleared on each Pay click and sent only
     * by payCheckAliPay as payRet.
     */
    private String payResponseData = "";

    private IWXAPI wxApi = null;
    /**
     * True only when registerApp succeeded; gates both receiver registration and the cleanup in
     * onDestroy.
     */
    private boolean wxOK = false;
    private WxPayReceiver wxPayReceiver = null;

    /**
     * Every stage change goes through here, so work triggered from HTTP callbacks or the Alipay
     * worker thread runs on the handler's thread; each call in this class passes a delay of 0.
     */
    private void sendMessage(int what, Object obj, int delayMillis) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        handler.sendMessageDelayed(msg, delayMillis);
    }

    /**
     * Created as an activity field, so it is bound to the main thread's looper. Any exception
     * thrown by a stage is logged and swallowed, leaving tvTips at the last text set. PAY_PREPARE,
     * PAY_REQUEST and PAY_RESPONSE call toString on msg.obj, so senders always pass a string, even
     * "". PAY_FINISH ignores its obj and reads payTransactionId instead.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case LOAD_DATA:
                        loadData();
                        break;
                    case SHOW_INFO:
                        showInfo();
                        break;
                    case SHOW_RESULT:
                        showResult();
                        break;
                    case SHOW_TIMING:
                        showTiming();
                        break;
                    case PAY_PREPARE:
                        payPrepare(msg.obj.toString());
                        break;
                    case PAY_REQUEST:
                        payRequest(msg.obj.toString());
                        break;
                    case PAY_RESPONSE:
                        payResponse(msg.obj.toString());
                        break;
                    case PAY_CHECK:
                        payCheck();
                        break;
                    case PAY_FINISH:
                        payFinish();
                        break;
                }
            } catch (Exception e) {
                LogUtil.log(TAG, e.getMessage(), e);
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_pay);

            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);
            tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);
            divPayInfo = (LinearLayout) findViewById(R.id.divPayInfo);
            tvBizType = (TextView) findViewById(R.id.tvBizType);
            tvBizFee = (TextView) findViewById(R.id.tvBizFee);
            tvTips = (TextView) findViewById(R.id.tvTips);
            divPayMode = (LinearLayout) findViewById(R.id.divPayMode);
            tvPayMode = (TextView) findViewById(R.id.tvPayMode);
            btnPay = (Button) findViewById(R.id.btnPay);
            divPayResult = (LinearLayout) findViewById(R.id.divPayResult);
            tvResultTitle = (TextView) findViewById(R.id.tvResultTitle);
            tvResultDesc = (TextView) findViewById(R.id.tvResultDesc);
            btnClose = (Button) findViewById(R.id.btnClose);

            // Kept hidden until showInfo runs after the pay-mode request returns, so no payment
            // can start before payModes and the dialog adapter are filled.
            btnPay.setVisibility(View.GONE);

            pref = PreferenceManager.getDefaultSharedPreferences(activity);
            userId = pref.getInt(Const.KEY_USER_ID, 0);

            Bundle extras = getIntent().getExtras();
            payModeId = extras.getInt("payModeId", 0);
            payModeName = extras.getString("payModeName", "");
            bizType = extras.getString("bizType", "");
            bizTbl = extras.getString("bizTbl", "");
            bizId = extras.getInt("bizId", 0);
            bizNo = extras.getString("bizNo", "");
            bizFee = extras.getDouble("bizFee", 0);
            payTransactionId = extras.getString("payTransactionId", "");
            // Guarded because substring(0,1) on an empty string would throw; an empty bizNo leaves
            // bizNo1 empty, which then fails the check below.
            if (!Utils.isEmpty(bizNo)) bizNo1 = bizNo.substring(0,1);

            // All ids and the fee must be positive and all texts non-empty, including bizNo1,
            // which is what lets payFinish route by prefix later.
            if (userId > 0 && payModeId > 0 && bizId > 0 && bizFee > 0 && !Utils.isEmpty(bizType) && !Utils.isEmpty(bizTbl) && !Utils.isEmpty(payModeName) && !Utils.isEmpty(bizNo1)) {

                // Prepares the timing indicator that showTiming later starts with a five-second
                // count.
                initTimingIndicator(true);

                // Rounds half-up to two places, e.g. a fee of 3.456 gives "3.46" and 12.5 gives
                // "12.50"; this text is what the server receives, not the raw double.
                bizFeeStr = new BigDecimal(bizFee).setScale(2,RoundingMode.HALF_UP).toString();
                String bizFeeShow = "¥" + bizFeeStr + "元";

                tvBizType.setText(bizType);
                tvBizFee.setText(bizFeeShow);
                tvPayMode.setText(payModeName);
                // An incoming transaction id means the money was already paid, so the pay-mode row
                // is hidden to keep the mode fixed, and Pay only finishes or rechecks through
                // doPay.
                if (!Utils.isEmpty(payTransactionId)) {
                    divPayMode.setVisibility(View.GONE);
                    tvTips.setText(TIPS_PAY_FINISH);
                }
                else tvTips.setText(TIPS_PAY_READY);

                //wx
                wxApi = WXAPIFactory.createWXAPI(activity, WX_APP_ID, true);
                if (wxApi != null) {
                    // The receiver is registered only when this succeeds, so without it no WeChat
                    // result can reach PAY_RESPONSE.
                    wxOK = wxApi.registerApp(WX_APP_ID);
                    if (wxOK) {
                        // 注册接收广播
                        wxPayReceiver = new WxPayReceiver();
                        IntentFilter intentFilter = new IntentFilter();
                        // Only local broadcasts carrying this exact action reach
                        // WxPayReceiver.onReceive.
                        intentFilter.addAction("com.lordedex.hwas.wxapi.ACTION_WX_PAYED");
                        intentFilter.setPriority(100);
                        LocalBroadcastManager.getInstance(activity).registerReceiver(wxPayReceiver, intentFilter);
                    }
                }
                
                // Starts the chain: LOAD_DATA fetches the pay modes, and its callback then sends
                // SHOW_INFO.
                sendMessage(LOAD_DATA, "", 0);
            }
        }
        catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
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
                case R.id.btnClose:
                    doClose();
                    break;
                case R.id.divPayMode:
                    selectPayMode();
                    break;
                case R.id.btnPay:
                    payResponseData = "";
                    doPay();
                    break;
            }
        }
        catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (wxOK && wxApi != null) {
                if (wxPayReceiver != null) {
                    LocalBroadcastManager.getInstance(activity).unregisterReceiver(wxPayReceiver);
                    wxPayReceiver = null;
                }
                wxApi.unregisterApp();
            }
            if (adapterPayMode != null) adapterPayMode.clearEx();
        }
        catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    //region show
    private void showPayMode() {
        payModeId = 0;
        payModeName = "";
        if (selectedPayMode != null) {
            payModeId = selectedPayMode.getId();
            payModeName = selectedPayMode.getName();
            tvPayMode.setText(payModeName);
        }
        else {
            tvPayMode.setText("请选择");
        }
    }

    /**
     * Opens a bottom dialog over adapterPayMode; because that adapter wraps payModes, the clicked
     * row index picks the same item from payModes.
     */
    private void selectPayMode() {
        DialogUtils.select(activity, adapterPayMode, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlgInterface, int which) {
                try {
                    OrderPayMode payMode = payModes.get(which);
                    if (payMode != null) {
                        selectedPayMode = payMode;
                        showPayMode();
                    }
                }
                catch (Exception e) {
                    LogUtil.log(TAG, e.getMessage(), e);
                }
            }
        }, Gravity.BOTTOM, true);
    }
    //endregion

    //region load
    private void loadData() {
        List<NameValuePair> params = new ArrayList<> ();
        params.add(new BasicNameValuePair("stateId", String.valueOf(1)));

        String apiKey = "";
        String apiName = "/hw/orderPayModeService/findByStateId.action";

        HttpUtil.doPost(activity, apiKey, apiName, params, new HttpUtilListener() {
            @Override
            public void onFinish(String response) {
                try {
                    if (!Utils.isEmpty(response)) {
                        Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
                        List<OrderPayMode> list = gson.fromJson(response, new TypeToken<List<OrderPayMode>>() {}.getType());
                        if (list != null && list.size() > 0) {
                            for (OrderPayMode item : list) {
                                item.setModeType("icon_pay_" + item.getModeType());//图标
                                boolean add = true;
                                if (bizTbl.equals("MemberCardOperate") && item.getId() == 1) add = false;

                                if (add) {
                                    payModes.add(item);
                                    if (payModeId == item.getId()) selectedPayMode = item;
                                }
                            }
                            if (selectedPayMode == null) {
                                selectedPayMode = payModes.get(0);
                            }
                            showPayMode();
                        }
                        // Built whenever the reply is non-empty, even if the parsed list was
                        // empty, using the name and modeType fields for each row's title and icon.
                        adapterPayMode = new DialogAdapter<OrderPayMode>(activity, R.layout.item_dialog_select, R.id.tvTitle, R.id.ivIcon, payModes, "name", "modeType");
                    }
                    // Sent for any reply that does not throw, including an empty one, so the Pay
                    // button can appear while payModes is still empty.
                    sendMessage(SHOW_INFO, "", 0);
                }
                catch (Exception e) {
                    LogUtil.log(TAG, e.getMessage(), e);
                }
            }
            @Override
            public void onError(Exception ex) { LogUtil.log(TAG, "服务端错误：" + ex.getMessage(), ex); }
        });
    }

    /**
     * Shows Pay and only now attaches click handling, after the pay-mode request has returned.
     */
    private void showInfo() {
        btnPay.setVisibility(View.VISIBLE);
        divPayMode.setOnClickListener(this);
        btnPay.setOnClickListener(this);
        btnClose.setOnClickListener(this);
    }
    /**
     * Swaps the payment panel for the result panel; reached only after a bookkeeping endpoint
     * returns a positive id.
     */
    private void showResult() {
        tvTips.setText(TIPS_PAY_RESULT);

        divPayInfo.setVisibility(View.GONE);
        divPayResult.setVisibility(View.VISIBLE);
    }
    /**
     * Used after a payment response and for WeChat prepare code 2; the countdown delays the server
     * query rather than checking at once.
     */
    private void showTiming() {
        tvTips.setText(TIPS_PAY_TIMING);
        int timingSeconds = 5;
        showTimingIndicator(timingSeconds);
    }

    @Override
    public void timingOut() {
        hideTimingIndicator();
        sendMessage(PAY_CHECK, "", 0);
    }

    /**
     * Without a transaction id it asks for confirmation with the fee shown, and only the positive
     * button sends PAY_PREPARE. With one, a wallet payment goes straight to bookkeeping, since the
     * wallet debit id is itself the transaction id; Alipay and WeChat query the server again
     * first.
     */
    private void doPay() {
        if (Utils.isEmpty(payTransactionId)) {
            String bizFeeShow = "¥" + bizFeeStr + "元";
            DialogUtils.confirmWithFocusAndCancel(activity, "确认", "确定立即支付吗？", bizFeeShow, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                sendMessage(PAY_PREPARE, "", 0);
                            }
                            catch (Exception e) { LogUtil.log(TAG, e.getMessage(), e); }
                        }
                    }
            );
        }
        else {
            if (payModeId == 1) sendMessage(PAY_FINISH, payTransactionId, 0);
            else sendMessage(PAY_CHECK, "", 0);
        }
    }

    /**
     * The tip goes to "preparing", and for the wallet it is replaced at once by "paying" because
     * the debit is the whole payment; a payModeId outside 1 to 3 matches no case and the screen
     * stays at "preparing".
     */
    private void payPrepare(final String code) {
        tvTips.setText(TIPS_PAY_PREPARE);
        switch (payModeId) {
            case 1://----------Wallet（钱包）
                tvTips.setText(TIPS_PAY_DOING);
                payMemberCard();
                break;
            case 2://----------Alipay（阿里支付宝）
                prepareAliPay();
                break;
            case 3://----------WxPay（微信支付）
                prepareWxPay();
                break;
        }
    }

    /**
     * Asks the server to debit the member card for bizFeeStr. The reply is parsed as an integer,
     * and a positive value becomes the transaction id, e.g. "57" sets payTransactionId to "57" and
     * sends PAY_FINISH. An empty reply, 0, a negative number, non-numeric text or a network error
     * each show "支付失败", and payTransactionId is left unchanged.
     */
    private void payMemberCard() {
        List<NameValuePair> params = new ArrayList<> ();
        params.add(new BasicNameValuePair("userId", String.valueOf(userId)));//用户ID
        params.add(new BasicNameValuePair("bizId", String.valueOf(bizId)));//业务ID
        params.add(new BasicNameValuePair("bizNo", bizNo));//业务编号
        params.add(new BasicNameValuePair("bizFee", bizFeeStr));//业务费用
        params.add(new BasicNameValuePair("typeId", String.valueOf(2)));//操作类型

        String apiKey = "钱包支付中";
        String apiName = "/hw/memberCardService/doOperate.action";
        HttpUtil.doPost(activity, apiKey, apiName, params, new HttpUtilListener() {
            @Override
            public void onFinish(String response) {
                try {
                    int payResultId = 0;
                    if (!Utils.isEmpty(response)) payResultId = Integer.parseInt(response);
                    if (payResultId > 0) {
                        payTransactionId = payResultId + "";
                        sendMessage(PAY_FINISH, payTransactionId, 0);
                    } else {
                        DialogUtils.alert(activity, "支付失败");
                    }
                }
                catch (Exception e) {
                    LogUtil.log(TAG, e.getMessage(), e);
                    DialogUtils.alert(activity, "支付失败");
                }
            }
            @Override
            public void onError(Exception ex) {
                LogUtil.log(TAG, "服务端错误：" + ex.getMessage(), ex);
                DialogUtils.alert(activity, "支付失败");
            }
        });
    }

    /**
     * The server builds the Alipay order; its non-empty reply is passed unchanged as the
     * PAY_REQUEST payload, which payRequestAliPay hands to PayTask.
     */
    private void prepareAliPay() {
        List<NameValuePair> params = new ArrayList<> ();
        params.add(new BasicNameValuePair("userId", String.valueOf(userId)));//用户ID
        params.add(new BasicNameValuePair("bizId", String.valueOf(bizId)));//业务ID
        params.add(new BasicNameValuePair("bizNo", bizNo));//业务编号
        params.add(new BasicNameValuePair("bizFee", bizFeeStr));//业务费用

        String apiKey = payModeName + "准备中";
        String apiName = "/hw/alipay/preparePay.action";
        HttpUtil.doPost(activity, apiKey, apiName, params, new HttpUtilListener() {
            @Override
            public void onFinish(String response) {
                try {
                    if (!Utils.isEmpty(response)) {
                        LogUtil.log(TAG, response);
                        sendMessage(PAY_REQUEST, response, 0);
                    }
                    else {
                        DialogUtils.alert(activity, payModeName + "准备失败");
                    }
                }
                catch (Exception e) {
                    LogUtil.log(TAG, e.getMessage(), e);
                    DialogUtils.alert(activity, payModeName + "准备失败");
                }
            }
            @Override
            public void onError(Exception ex) {
                LogUtil.log(TAG, "服务端错误：" + ex.getMessage(), ex);
                DialogUtils.alert(activity, payModeName + "交易准备失败");
            }
        });
    }

    /**
     * The reply must be JSON with both payCode and payDesc, since getInt and getString throw
     * JSONException when a key is missing and the catch then shows a generic failure. Code 1
     * passes the whole JSON on for the PayReq. Code 2 means the payment was already made and goes
     * to the timed check. Code 3 supplies the transaction id directly for bookkeeping. Codes -1
     * and -2 report a duplicate order, and any other code shows payDesc.
     */
    private void prepareWxPay() {
        List<NameValuePair> params = new ArrayList<> ();
        params.add(new BasicNameValuePair("userId", String.valueOf(userId)));//用户ID
        params.add(new BasicNameValuePair("bizId", String.valueOf(bizId)));//业务ID
        params.add(new BasicNameValuePair("bizNo", bizNo));//业务编号
        params.add(new BasicNameValuePair("bizFee", bizFeeStr));//业务费用

        String apiKey = payModeName + "准备中";
        String apiName = "/hw/wxapi/preparePay.action";
        HttpUtil.doPost(activity, apiKey, apiName, params, new HttpUtilListener() {
            @Override
            public void onFinish(String response) {
                try {
                    if (!Utils.isEmpty(response)) {
                        LogUtil.log(TAG, response);

                        JSONObject jsonObject = new JSONObject(response);
                        int payCode = jsonObject.getInt("payCode");
                        String payDesc = jsonObject.getString("payDesc");
                        if (payCode == 1) {//准备就绪
                            sendMessage(PAY_REQUEST, response, 0);
                        }
                        else if (payCode == 2) {//已支付，待查账
                            sendMessage(SHOW_TIMING, "", 0);
                        }
                        else if (payCode == 3) {//已支付，待记账
                            payTransactionId = jsonObject.getString("transactionId");
                            sendMessage(PAY_FINISH, payTransactionId, 0);
                        }
                        else if (payCode == -1 || payCode == -2) {//重复
                            DialogUtils.alert(activity, payModeName + "准备失败，订单已重复，请稍后再支付");
                        }
                        else {
                            DialogUtils.alert(activity, payModeName + "准备失败，" + payDesc);
                        }
                    }
                    else {
                        DialogUtils.alert(activity, payModeName + "准备失败");
                    }
                }
                catch (Exception e) {
                    LogUtil.log(TAG, e.getMessage(), e);
                    DialogUtils.alert(activity, payModeName + "准备失败");
                }
            }
            @Override
            public void onError(Exception ex) {
                LogUtil.log(TAG, "服务端错误：" + ex.getMessage(), ex);
                DialogUtils.alert(activity, payModeName + "交易准备失败");
            }
        });
    }

    /**
     * Only Alipay and WeChat reach this stage; the wallet goes from payPrepare straight to
     * PAY_FINISH.
     */
    private void payRequest(final String payData) {
        tvTips.setText(TIPS_PAY_REQUEST);

        switch (payModeId) {
            case 2://阿里支付宝
                payRequestAliPay(payData);
                break;
            case 3://微信支付
                payRequestWxPay(payData);
                break;
        }
    }

    /**
     * PayTask.payV2 blocks, so it runs on a new thread, and the result returns to the main thread
     * through sendMessage. Only resultStatus 9000 continues to PAY_RESPONSE, after storing the
     * result text for the Alipay check. Any other status is only logged and tvTips stays at the
     * request text. A missing or non-numeric status makes parseInt throw inside the thread, which
     * is only logged. The outer catch covers only creating and starting the thread.
     */
    private void payRequestAliPay(final String payData) {
        try {
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        PayTask aliPay = new PayTask(activity);
                        Map<String, String> resultMap = aliPay.payV2(payData, true);
                        if (null != resultMap && resultMap.size() > 0) {
                            String aliResultStr = "";
                            for (String key : resultMap.keySet()) {
                                aliResultStr += "\r\n" + key + "=" + resultMap.get(key);
                            }
                            LogUtil.log(TAG, aliResultStr);
                            //9000代表成功
                            int resultStatus = Integer.parseInt(resultMap.get("resultStatus"));
                            String result = resultMap.get("result");
                            if (resultStatus==9000) {
                                payResponseData = result;
                                sendMessage(PAY_RESPONSE, result, 0);
                            }
                        }
                    }
                    catch (Exception e) {
                        LogUtil.log(TAG, e.getMessage(), e);
                    }
                }
            };
            Thread wxThread = new Thread(payRunnable);
            wxThread.start();
        }
        catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
            DialogUtils.alert(activity, payModeName + "请求出错");
        }
    }

    /**
     * Copies the server's lowercase keys into a PayReq; a missing key throws and shows "请求出错". The
     * outcome does not come back here: the WeChat result arrives later through WxPayReceiver. A
     * false return from sendReq means the request was not sent, and the alert suggests restarting
     * WeChat.
     */
    private void payRequestWxPay(final String payData) {
        try {
            JSONObject jsonObject = new JSONObject(payData);
            PayReq wxPayReq = new PayReq();
            wxPayReq.appId = jsonObject.getString("appid");
            wxPayReq.partnerId = jsonObject.getString("partnerid");
            wxPayReq.prepayId = jsonObject.getString("prepayid");
            wxPayReq.packageValue = jsonObject.getString("package");
            wxPayReq.nonceStr = jsonObject.getString("noncestr");
            wxPayReq.timeStamp = jsonObject.getString("timestamp");
            wxPayReq.sign = jsonObject.getString("sign");

            if(wxPayReq.checkArgs()){
                boolean sendOK = wxApi.sendReq(wxPayReq);
                if (!sendOK) DialogUtils.alert(activity, payModeName + "请求失败\n请重启一下微信再试");
            }
            else {
                DialogUtils.alert(activity, payModeName + "请求失败，参数不正确");
            }
        }
        catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
            DialogUtils.alert(activity, payModeName + "请求出错");
        }
    }

    /**
     * Alipay and WeChat results both end up here; rather than querying at once, it shows the
     * countdown, whose timeout starts payCheck.
     */
    private void payResponse(String payData) {
        LogUtil.log(TAG, "payResponse已支付，待入账 " + payData);
        tvTips.setText(TIPS_PAY_RESPONSE);
        sendMessage(SHOW_TIMING, "", 0);
    }

    /**
     * Only Alipay and WeChat are queried; a wallet payment never reaches this stage because its
     * debit id is already the transaction id.
     */
    private void payCheck() {
        tvTips.setText(TIPS_PAY_CHECK);
        switch (payModeId) {
            case 2://阿里支付宝
                payCheckAliPay();
                break;
            case 3://微信支付
                payCheckWxPay();
                break;
        }
    }

    /**
     * Sends the order details and expects JSON with both billNo and transactionId. A non-empty
     * transactionId moves on to bookkeeping. payTransactionId is overwritten even when the value
     * is empty, so the next Pay click goes back through the confirm dialog instead of skipping to
     * the check.
     */
    private void payCheckWxPay() {
        List<NameValuePair> params = new ArrayList<> ();
        params.add(new BasicNameValuePair("userId", String.valueOf(userId)));//用户ID
        params.add(new BasicNameValuePair("bizId", String.valueOf(bizId)));//业务ID
        params.add(new BasicNameValuePair("bizNo", bizNo));//业务编号
        params.add(new BasicNameValuePair("bizFee", bizFeeStr));//业务费用

        String apiKey = payModeName + "交易结果确认中";
        String apiName = "/hw/wxapi/queryPay.action";
        HttpUtil.doPost(activity, apiKey, apiName, params, new HttpUtilListener() {
            @Override
            public void onFinish(String response) {
                try {
                    boolean payed = false;
                    if (!Utils.isEmpty(response)) {
                        LogUtil.log(TAG, response);
                        JSONObject jsonObject = new JSONObject(response);
                        String billNo = jsonObject.getString("billNo");
                        payTransactionId = jsonObject.getString("transactionId");
                        if (!Utils.isEmpty(payTransactionId)) {
                            payed = true;
                            sendMessage(PAY_FINISH, payTransactionId, 0);
                        }
                    }
                    if (!payed) DialogUtils.alert(activity, payModeName + "交易结果确认失败");
                }
                catch (Exception e) {
                    LogUtil.log(TAG, e.getMessage(), e);
                    DialogUtils.alert(activity, payModeName + "交易结果确认失败");
                }
            }
            @Override
            public void onError(Exception ex) {
                LogUtil.log(TAG, "服务端错误：" + ex.getMessage(), ex);
                DialogUtils.alert(activity, payModeName + "交易结果确认失败");
            }
        });
    }

    /**
     * Same query as the WeChat one, except that it also sends the raw Alipay result as payRet. The
     * reply must carry billNo and transactionId, and only a non-empty transactionId leads to
     * PAY_FINISH.
     */
    private void payCheckAliPay() {
        List<NameValuePair> params = new ArrayList<> ();
        params.add(new BasicNameValuePair("userId", String.valueOf(userId)));//用户ID
        params.add(new BasicNameValuePair("bizId", String.valueOf(bizId)));//业务ID
        params.add(new BasicNameValuePair("bizNo", bizNo));//业务编号
        params.add(new BasicNameValuePair("bizFee", bizFeeStr));//业务费用
        params.add(new BasicNameValuePair("payRet", payResponseData));//支付返回

        String apiKey = payModeName + "交易结果确认中";
        String apiName = "/hw/alipay/queryPay.action";
        HttpUtil.doPost(activity, apiKey, apiName, params, new HttpUtilListener() {
            @Override
            public void onFinish(String response) {
                try {
                    boolean payed = false;
                    if (!Utils.isEmpty(response)) {
                        LogUtil.log(TAG, response);
                        JSONObject jsonObject = new JSONObject(response);
                        String billNo = jsonObject.getString("billNo");
                        payTransactionId = jsonObject.getString("transactionId");
                        if (!Utils.isEmpty(payTransactionId)) {
                            payed = true;
                            sendMessage(PAY_FINISH, payTransactionId, 0);
                        }
                    }
                    if (!payed) DialogUtils.alert(activity, payModeName + "交易结果确认失败");
                }
                catch (Exception e) {
                    LogUtil.log(TAG, e.getMessage(), e);
                    DialogUtils.alert(activity, payModeName + "交易结果确认失败");
                }
            }
            @Override
            public void onError(Exception ex) {
                LogUtil.log(TAG, "服务端错误：" + ex.getMessage(), ex);
                DialogUtils.alert(activity, payModeName + "交易结果确认失败");
            }
        });
    }

    /**
     * onCreate guarantees bizNo1 is one character; R, S, M and V each choose a bookkeeping
     * endpoint, and any other prefix does nothing past setting the tip.
     */
    private void payFinish() {
        tvTips.setText(TIPS_PAY_FINISH);

        if (bizNo1.equals("R")) payFinishOrder();
        else if (bizNo1.equals("S")) payFinishTrainClassStudent();
        else if (bizNo1.equals("M")) payFinishMemberCardOperate();
        else if (bizNo1.equals("V")) payFinishUserVip();
    }

    /**
     * Records the payment for the business item with mode, amount and transaction id. The reply
     * must parse as a positive integer to show the result panel. The numbered alerts tell the
     * failure paths apart: 1 is a zero or negative reply, 2 a parse or other exception, 3 a
     * network error, and 4 a missing transaction id, in which case nothing is sent.
     */
    private void payFinishOrder() {
        if (!Utils.isEmpty(payTransactionId)) {
            List<NameValuePair> params = new ArrayList<> ();
            params.add(new BasicNameValuePair("userId", String.valueOf(userId)));
            params.add(new BasicNameValuePair("bizId", String.valueOf(bizId)));
            params.add(new BasicNameValuePair("payModeId", String.valueOf(payModeId)));
            params.add(new BasicNameValuePair("amount", bizFeeStr));
            params.add(new BasicNameValuePair("payTransactionId", payTransactionId));
            params.add(new BasicNameValuePair("description", payModeName));

            String apiKey = bizType + "支付记账中";
            String apiName = "/hw/ordersService/payed.action";
            HttpUtil.doPost(activity, apiKey, apiName, params, new HttpUtilListener() {
                @Override
                public void onFinish(String response) {
                    try {
                        int rechargeId = 0;
                        if (!Utils.isEmpty(response)) rechargeId = Integer.parseInt(response);
                        if (rechargeId > 0) {
                            sendMessage(SHOW_RESULT, "", 0);
                        } else {
                            DialogUtils.alert(activity, bizType + "支付记账失败1");
                        }
                    }
                    catch (Exception e) {
                        LogUtil.log(TAG, e.getMessage(), e);
                        DialogUtils.alert(activity, bizType + "支付记账失败2");
                    }
                }
                @Override
                public void onError(Exception ex) {
                    LogUtil.log(TAG, "服务端错误：" + ex.getMessage(), ex);
                    DialogUtils.alert(activity, bizType + "支付记账失败3");
                }
            });
        }
        else {
            DialogUtils.alert(activity, bizType + "支付记账失败4，参数为空");
        }
    }

    /**
     * Same bookkeeping flow and numbered failures as payFinishOrder, sent to the
     * train-class-student endpoint with the pay-mode name as description.
     */
    private void payFinishTrainClassStudent() {
        if (!Utils.isEmpty(payTransactionId)) {
            List<NameValuePair> params = new ArrayList<> ();
            params.add(new BasicNameValuePair("userId", String.valueOf(userId)));
            params.add(new BasicNameValuePair("bizId", String.valueOf(bizId)));
            params.add(new BasicNameValuePair("payModeId", String.valueOf(payModeId)));
            params.add(new BasicNameValuePair("amount", bizFeeStr));
            params.add(new BasicNameValuePair("payTransactionId", payTransactionId));
            params.add(new BasicNameValuePair("description", payModeName));

            String apiKey = bizType + "支付记账中";
            String apiName = "/hw/trainClassStudentService/payed.action";
            HttpUtil.doPost(activity, apiKey, apiName, params, new HttpUtilListener() {
                @Override
                public void onFinish(String response) {
                    try {
                        int rechargeId = 0;
                        if (!Utils.isEmpty(response)) rechargeId = Integer.parseInt(response);
                        if (rechargeId > 0) {
                            sendMessage(SHOW_RESULT, "", 0);
                        } else {
                            DialogUtils.alert(activity, bizType + "支付记账失败1");
                        }
                    }
                    catch (Exception e) {
                        LogUtil.log(TAG, e.getMessage(), e);
                        DialogUtils.alert(activity, bizType + "支付记账失败2");
                    }
                }
                @Override
                public void onError(Exception ex) {
                    LogUtil.log(TAG, "服务端错误：" + ex.getMessage(), ex);
                    DialogUtils.alert(activity, bizType + "支付记账失败3");
                }
            });
        }
        else {
            DialogUtils.alert(activity, bizType + "支付记账失败4，参数为空");
        }
    }

    /**
     * Same flow for member-card operations; the description joins the business type and pay-mode
     * name with a full-width comma, e.g. type A and mode B give "A，B".
     */
    private void payFinishMemberCardOperate() {
        if (!Utils.isEmpty(payTransactionId)) {
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("userId", String.valueOf(userId)));
            params.add(new BasicNameValuePair("bizId", String.valueOf(bizId)));
            params.add(new BasicNameValuePair("payModeId", String.valueOf(payModeId)));
            params.add(new BasicNameValuePair("amount", bizFeeStr));
            params.add(new BasicNameValuePair("payTransactionId", payTransactionId));
            params.add(new BasicNameValuePair("description", bizType + "，" + payModeName));

            String apiKey = bizType + "支付记账中";
            String apiName = "/hw/memberCardOperateService/payed.action";
            HttpUtil.doPost(activity, apiKey, apiName, params, new HttpUtilListener() {
                @Override
                public void onFinish(String response) {
                    try {
                        int rechargeId = 0;
                        if (!Utils.isEmpty(response)) rechargeId = Integer.parseInt(response);
                        if (rechargeId > 0) {
                            sendMessage(SHOW_RESULT, "", 0);
                        } else {
                            DialogUtils.alert(activity, bizType + "支付记账失败1");
                        }
                    }
                    catch (Exception e) {
                        LogUtil.log(TAG, e.getMessage(), e);
                        DialogUtils.alert(activity, bizType + "支付记账失败2");
                    }
                }

                @Override
                public void onError(Exception ex) {
                    LogUtil.log(TAG, "服务端错误：" + ex.getMessage(), ex);
                    DialogUtils.alert(activity, bizType + "支付记账失败3");
                }
            });
        } else {
            DialogUtils.alert(activity, bizType + "支付记账失败4，参数为空");
        }
    }
    /**
     * Same flow for VIP fees; here the description is only the business type.
     */
    private void payFinishUserVip() {
        if (!Utils.isEmpty(payTransactionId)) {
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("userId", String.valueOf(userId)));
            params.add(new BasicNameValuePair("bizId", String.valueOf(bizId)));
            params.add(new BasicNameValuePair("payModeId", String.valueOf(payModeId)));
            params.add(new BasicNameValuePair("amount", bizFeeStr));
            params.add(new BasicNameValuePair("payTransactionId", payTransactionId));
            params.add(new BasicNameValuePair("description", bizType));

            String apiKey = bizType + "支付记账中";
            String apiName = "/hw/userVipFeeService/payed.action";
            HttpUtil.doPost(activity, apiKey, apiName, params, new HttpUtilListener() {
                @Override
                public void onFinish(String response) {
                    try {
                        int rechargeId = 0;
                        if (!Utils.isEmpty(response)) rechargeId = Integer.parseInt(response);
                        if (rechargeId > 0) {
                            sendMessage(SHOW_RESULT, "", 0);
                        } else {
                            DialogUtils.alert(activity, bizType + "支付记账失败1");
                        }
                    }
                    catch (Exception e) {
                        LogUtil.log(TAG, e.getMessage(), e);
                        DialogUtils.alert(activity, bizType + "支付记账失败2");
                    }
                }

                @Override
                public void onError(Exception ex) {
                    LogUtil.log(TAG, "服务端错误：" + ex.getMessage(), ex);
                    DialogUtils.alert(activity, bizType + "支付记账失败3");
                }
            });
        } else {
            DialogUtils.alert(activity, bizType + "支付记账失败4，参数为空");
        }
    }

    /**
     * Always returns RESULT_OK, so the caller has to read payTransactionId to know whether payment
     * happened; it is empty if no stage ever set it.
     */
    private void doClose() {
        Intent intent = new Intent();
        Bundle bd = new Bundle();
        bd.putString("payTransactionId", payTransactionId);
        intent.putExtras(bd);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
    //endregion

    //region wx
    private class WxPayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive( Context context , Intent intent){
            if (intent != null) {
                try {
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        String wxData = bundle.getString("wxData", "");
                        LogUtil.log(TAG, "WxPayReceiver.onReceive wxData=" + wxData);
                        payResponseData = wxData;
                        sendMessage(PAY_RESPONSE, wxData, 0);
                    }
                }
                catch (Exception e) {
                    LogUtil.log(TAG, e.getMessage(), e);
                }
            }
        }
    }
    //endregion

}
