/*
 * Runs a screen where a user buys access to one app module for a chosen period, then hands the new
 * order to PayActivity. onCreate reads the userId extra and, when it is positive, fetches the
 * module, VIP-type and pay-mode lists from the server. The first item of each list is preselected,
 * and the bottom-sheet dialogs let the user change any of them; every price-relevant change
 * recomputes the total shown. Submitting posts a pending order, stores the returned UserVipFee and
 * starts PayActivity for REQ_PAY. A successful return marks that fee as paid and passes its vipId
 * back to the caller. The selected* fields, userVipFee and orderValueStr are shared by these
 * steps, and the dialog adapters exist only after the page-info response has arrived.
 */
package com.lordedex.hwas.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwas.R;
import com.lordedex.hwas.adapter.DialogAdapter;
import com.lordedex.hwas.entity.Module;
import com.lordedex.hwas.entity.OrderPayMode;
import com.lordedex.hwas.entity.PageInfoVip;
import com.lordedex.hwas.entity.UserVipFee;
import com.lordedex.hwas.entity.UserVipType;
import com.lordedex.hwas.util.Const;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.HttpUtil;
import com.lordedex.hwas.util.HttpUtilListener;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.StatusBarUtil;
import com.lordedex.hwas.util.Utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 用户购买文库应用权限
 */
public class UserVipBuyActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = UserVipBuyActivity.class.getSimpleName();
    /**
     * Request code for PayActivity; onActivityResult matches it to recognise the return from
     * payment.
     */
    private static final int REQ_PAY = 10801;

    private android.support.v7.widget.Toolbar mToolbar;
    private TextView tvActivityTitle;
    private LinearLayout divOrderInfo;
    private LinearLayout divModuleName;
    private TextView tvModuleName;
    private LinearLayout divVipType;
    private TextView tvVipType;
    private LinearLayout divPayMode;
    private TextView tvPayMode;
    private TextView tvVipPrice;
    private TextView tvVipDuration;
    private TextView tvVipDiscount;
    private TextView tvOrderValue;
    private Button btnSubmit;
    private LinearLayout divOrderResult;
    private TextView tvResultTitle;
    private TextView tvResultDesc;
    private Button btnClose;

    /**
     * setStatusBar passes the colour and mAlpha separately to StatusBarUtil.setColor, so this
     * literal carries no alpha byte of its own.
     */
    private int mColor = 0xFDFDFD;
    private int mAlpha = 0;

    /**
     * Read from the intent extras in onCreate; unless it is positive, no click listeners are
     * attached and no data is loaded.
     */
    private int userId = 0;
    private String userName = "";
    /**
     * Replaced wholesale by the lists in the page-info response, so it may become null if the
     * server omits it.
     */
    private List<Module> modules = new ArrayList<Module>();
    /**
     * Built in the page-info callback and wraps the same list object as modules, so a dialog index
     * maps directly to modules.get(which).
     */
    private DialogAdapter adapterModule = null;
    private Module selectedModule = null;
    private List<UserVipType> vipTypes = new ArrayList<UserVipType>();
    private DialogAdapter adapterVipType = null;
    private UserVipType selectedVipType = null;
    private List<OrderPayMode> payModes = new ArrayList<OrderPayMode>();
    private DialogAdapter adapterPayMode = null;
    private OrderPayMode selectedPayMode = null;
    /**
     * Order returned by the server after submit. showResult, payOrder, onActivityResult and
     * doClose all read it, and it stays null until a submit succeeds.
     */
    private UserVipFee userVipFee = null;
    /**
     * Total of the last calculation as a two-decimal string, for example "306.00". It is shown in
     * the confirm dialog and sent as both orderValue and payValue.
     */
    private String orderValueStr = "0.0";

    /**
     * Binds every view before reading extras. If getExtras() returns null, the getInt call throws;
     * the catch logs the exception and leaves the screen without listeners or data.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_user_vip_buy);
            mToolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);
            tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);
            divOrderInfo = (LinearLayout) findViewById(R.id.divOrderInfo);
            divModuleName = (LinearLayout) findViewById(R.id.divModuleName);
            tvModuleName = (TextView) findViewById(R.id.tvModuleName);
            divVipType = (LinearLayout) findViewById(R.id.divVipType);
            tvVipType = (TextView) findViewById(R.id.tvVipType);
            divPayMode = (LinearLayout) findViewById(R.id.divPayMode);
            tvPayMode = (TextView) findViewById(R.id.tvPayMode);
            tvVipPrice = (TextView) findViewById(R.id.tvVipPrice);
            tvVipDuration = (TextView) findViewById(R.id.tvVipDuration);
            tvVipDiscount = (TextView) findViewById(R.id.tvVipDiscount);
            tvOrderValue = (TextView) findViewById(R.id.tvOrderValue);
            btnSubmit = (Button) findViewById(R.id.btnSubmit);
            divOrderResult = (LinearLayout) findViewById(R.id.divOrderResult);
            tvResultTitle = (TextView) findViewById(R.id.tvResultTitle);
            tvResultDesc = (TextView)findViewById(R.id.tvResultDesc);
            btnClose = (Button) findViewById(R.id.btnClose);

            // The default of 0 means "no user", and the screen then stays in its unloaded layout
            // state.
            userId = getIntent().getExtras().getInt("userId", 0);
            if (userId > 0) {
                divModuleName.setOnClickListener(this);
                divVipType.setOnClickListener(this);
                divPayMode.setOnClickListener(this);
                btnSubmit.setOnClickListener(this);
                btnClose.setOnClickListener(this);
                showData();
            }
        } catch(Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    /**
     * Each adapter is null if the page-info response never arrived, hence the separate null checks
     * before clearEx.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            if(adapterModule != null) {
                adapterModule.clearEx();
            }
            if(adapterVipType != null) {
                adapterVipType.clearEx();
            }
            if(adapterPayMode != null) {
                adapterPayMode.clearEx();
            }
        } catch(Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    /**
     * Applies the fields mColor and mAlpha, then switches the status bar to light mode.
     */
    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(activity, mColor, mAlpha);
        StatusBarUtil.setLightMode(activity);
    }

    /**
     * Only the five views registered in onCreate can reach this switch. Exceptions from the
     * handlers are logged instead of propagating to the framework.
     */
    @Override
    public void onClick(View v) {
        try {
            switch(v.getId())
            {
                case R.id.btnClose:
                    doClose();
                    break;
                case R.id.btnSubmit:
                    doSubmit();
                    break;
                case R.id.divModuleName:
                    selectModule();
                    break;
                case R.id.divPayMode:
                    selectPayMode();
                    break;
                case R.id.divVipType:
                    selectVipType();
                    break;
                default:
                    break;
            }
        } catch(Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    /**
     * Acts only on RESULT_OK for REQ_PAY. The paid state is set on the local UserVipFee copy
     * without a server reload, and setResult(-1) uses the value of Activity.RESULT_OK. On cancel,
     * the pending-order result that submitOrder already displayed stays on screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);

            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    case REQ_PAY:
                        if (userVipFee != null) {
                            userVipFee.setStateId(2);
                            userVipFee.setStateName("已付款");

                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putInt("userVipId", userVipFee.getVipId());
                            intent.putExtras(bundle);
                            setResult(-1, intent);

                            showResult();
                        }
                        break;
                }
            }
        } catch(Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    /**
     * Posts clientTypeId and userId and parses the body into PageInfoVip with the app's date
     * format. An empty response or a null parse leaves every list and selection untouched.
     */
    private void loadPageInfo() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("clientTypeId", Const.CLIENT_TYPE_ID));
        params.add(new BasicNameValuePair("userId", String.valueOf(userId)));

        HttpUtil.doPost(activity, "", "/hw/appPageService/getInfoVip.action", params, new HttpUtilListener() {
            @Override
            public void onFinish(String response) {
                try {
                    if (!Utils.isEmpty(response)) {
                        Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
                        PageInfoVip pageInfo = gson.fromJson(response, new TypeToken<PageInfoVip>(){}.getType());
                        if (pageInfo != null) {
                            userName = pageInfo.getUserName();
                            modules = pageInfo.getModules();
                            vipTypes = pageInfo.getVipTypes();
                            payModes = pageInfo.getPayModes();

                            // Builds the label that both tvModuleName and the module adapter's
                            // "fullName" property display; for type "A" and name "B" it becomes
                            // "A-B".
                            if (modules != null && modules.size() > 0) {
                                for(Module item : modules) {
                                    item.setFullName(item.getTypeName() + "-" + item.getName());
                                }
                                selectedModule = modules.get(0);
                                showModule();
                            }
                            if (vipTypes != null && vipTypes.size() > 0) {
                                selectedVipType = vipTypes.get(0);
                                showVipType();
                            }
                            // Rewrites modeType in place by adding the "icon_pay_" prefix.
                            // adapterPayMode reads this field as its second property next to
                            // R.id.ivIcon, so this runs once per load before the adapter is
                            // created.
                            if (payModes != null && payModes.size() > 0) {
                                for(OrderPayMode item : payModes) {
                                    item.setModeType("icon_pay_" + item.getModeType());
                                }
                                selectedPayMode = payModes.get(0);
                                showPayMode();
                            }

                            // The adapters are created after the fields are reassigned, so they
                            // wrap the server lists rather than the initial empty ones.
                            adapterModule = new DialogAdapter<Module>(activity, R.layout.item_dialog_select, R.id.tvTitle, modules, "fullName");
                            adapterVipType = new DialogAdapter<UserVipType>(activity, R.layout.item_dialog_select, R.id.tvTitle, vipTypes, "name");
                            adapterPayMode = new DialogAdapter<OrderPayMode>(activity, R.layout.item_dialog_select, R.id.tvTitle, R.id.ivIcon, payModes, "name", "modeType");
                            // Recomputes the total now that the first module and VIP type are
                            // preselected.
                            showOrderValue();
                        }
                    }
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

    /**
     * Resets the three labels to the placeholder and shows a 0.00 total before the request starts.
     * With nothing selected, price 0 times duration 0 times discount 1 gives "0.00".
     */
    private void showData() {
        tvModuleName.setText("请选择");
        tvVipType.setText("请选择");
        tvPayMode.setText("请选择");
        showOrderValue();

        loadPageInfo();
    }

    /**
     * Multiplies in double, then rounds half-up to two decimals. For example, price 30, duration
     * 12 and discount 0.85 give 360 × 0.85 = 306.0, which becomes 306.00.
     */
    private BigDecimal calcOrderValue(int vipPrice, int vipDuration, BigDecimal vipDiscount) {
        BigDecimal result = new BigDecimal((double) vipPrice * vipDuration * vipDiscount.doubleValue()).setScale(2, RoundingMode.HALF_UP);
        return result;
    }

    /**
     * Falls back to price 0, duration 0 and discount 1 for any missing selection so the labels can
     * still be drawn.
     */
    private void showOrderValue() {
        int vipPrice = 0;
        int vipDuration = 0;
        BigDecimal vipDiscount = new BigDecimal(1);
        if (selectedModule != null) {
            vipPrice = selectedModule.getVipPrice();
        }
        if (selectedVipType != null) {
            vipDuration = selectedVipType.getVipDuration();
            vipDiscount = selectedVipType.getVipDiscount();
        }
        // The integer price gets a literal ".00" appended, so 30 shows as "每月¥30.00元".
        tvVipPrice.setText("每月¥" + vipPrice + ".00元");
        tvVipDuration.setText("x " + vipDuration + "个月");
        String vipDiscountStr = "无";
        // A discount label appears only below 1.0. For 0.85, 0.85 × 10 = 8.5 is rounded to one
        // decimal and shown as "8.5折"; a value of 1 or more shows "无".
        if (vipDiscount.doubleValue() < 1.0) {
            double a = vipDiscount.doubleValue() * 10.0;
            vipDiscountStr = new BigDecimal(a).setScale(1, RoundingMode.HALF_UP).toString() + "折";
        }
        tvVipDiscount.setText(vipDiscountStr);

        BigDecimal orderValue = calcOrderValue(vipPrice, vipDuration, vipDiscount);
        orderValueStr = orderValue.toString();
        String orderValueText = "¥" + orderValueStr + "元";
        tvOrderValue.setText(orderValueText);
    }

    /**
     * With no selection the label falls back to the same placeholder that showData sets.
     */
    private void showModule() {
        if (selectedModule != null) {
            tvModuleName.setText(selectedModule.getFullName());
        } else {
            tvModuleName.setText("请选择");
        }
    }

    private void showVipType() {
        if (selectedVipType != null) {
            tvVipType.setText(selectedVipType.getName());
        } else {
            tvVipType.setText("请选择");
        }
    }

    private void showPayMode() {
        if (selectedPayMode != null) {
            tvPayMode.setText(selectedPayMode.getName());
        } else {
            tvPayMode.setText("请选择");
        }
    }

    /**
     * `which` indexes modules directly, and that is the list adapterModule wraps. A module change
     * alters the price, so the total is recomputed.
     */
    private void selectModule() {
        DialogUtils.select(activity, adapterModule, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Module item = modules.get(which);
                    if (item != null) {
                        selectedModule = item;
                        showModule();
                        showOrderValue();
                    }
                } catch (Exception ex) {
                    LogUtil.log(TAG, ex.getMessage(), ex);
                }
            }
        }, Gravity.BOTTOM , true);
    }

    /**
     * A VIP type supplies both duration and discount, so choosing one also recomputes the total.
     */
    private void selectVipType() {
        DialogUtils.select(activity, adapterVipType, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    UserVipType item = vipTypes.get(which);
                    if (item != null) {
                        selectedVipType = item;
                        showVipType();
                        showOrderValue();
                    }
                } catch (Exception ex) {
                    LogUtil.log(TAG, ex.getMessage(), ex);
                }
            }
        }, Gravity.BOTTOM , true);
    }

    /**
     * The pay mode does not enter the price calculation, so the total is not recomputed here.
     */
    private void selectPayMode() {
        DialogUtils.select(activity, adapterPayMode, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    OrderPayMode item = payModes.get(which);
                    if (item != null) {
                        selectedPayMode = item;
                        showPayMode();
                    }
                } catch (Exception ex) {
                    LogUtil.log(TAG, ex.getMessage(), ex);
                }
            }
        }, Gravity.BOTTOM , true);
    }

    /**
     * The dialog shows the total as currently displayed; confirming calls submitOrder, which
     * recomputes it from the selections.
     */
    private void doSubmit() {
        String orderValueText = "¥" + orderValueStr + "元";
        DialogUtils.confirmWithFocusAndCancel(activity, "确认", "确定提交订单吗？", orderValueText, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                try {
                    submitOrder();
                } catch (Exception ex) {
                    LogUtil.log(TAG, ex.getMessage(), ex);
                }
            }
        });
    }

    /**
     * Checks module, VIP type and pay mode in that order and alerts only on the first one missing.
     * The server receives id and vipId as "0", an empty orderNo and stateId 1 with its pending
     * state name.
     */
    private void submitOrder() {
        if (selectedModule == null) {
            DialogUtils.alert(activity, "请先选择应用模块");
            return;
        } else if (selectedVipType == null) {
            DialogUtils.alert(activity, "请先选择权限类型");
            return;
        } else if (selectedPayMode == null) {
            DialogUtils.alert(activity, "请先选择支付方式");
            return;
        }

        int vipClientTypeId = selectedModule.getTypeId();
        String vipClientTypeName = selectedModule.getTypeName();
        int vipModuleId = selectedModule.getId();
        String vipModuleName = selectedModule.getName();
        int vipPrice = selectedModule.getVipPrice();
        int vipTypeId = selectedVipType.getId();
        String vipTypeName = selectedVipType.getName();
        int vipDuration = selectedVipType.getVipDuration();
        BigDecimal vipDiscount = selectedVipType.getVipDiscount();
        // The total is recomputed from the current selections rather than read from the label. The
        // same inputs give the same value as showOrderValue, and orderValueStr is refreshed to
        // match.
        BigDecimal orderValue = calcOrderValue(vipPrice, vipDuration, vipDiscount);
        orderValueStr = orderValue.toString();
        // The discount is sent with two decimals, so 0.85 becomes "0.85" and 1 becomes "1.00".
        String vipDiscountStr = vipDiscount.setScale(2, RoundingMode.HALF_UP).toString();
        int payModeId = selectedPayMode.getId();
        String payModeName = selectedPayMode.getName();
        // The three names are concatenated with no separator.
        String description = vipClientTypeName + vipModuleName + vipTypeName;
        // vipBeginDate and vipEndDate are both formatted from this one Date instance.
        Date vipBeginDate = new Date();
        String vipBeginDateStr = Utils.formatDateTime(vipBeginDate);
        String vipEndDateStr = Utils.formatDateTime(vipBeginDate);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("id", "0"));
        params.add(new BasicNameValuePair("userId", String.valueOf(userId)));
        params.add(new BasicNameValuePair("userName", userName));
        params.add(new BasicNameValuePair("vipClientTypeId", String.valueOf(vipClientTypeId)));
        params.add(new BasicNameValuePair("vipClientTypeName", vipClientTypeName));
        params.add(new BasicNameValuePair("vipModuleId", String.valueOf(vipModuleId)));
        params.add(new BasicNameValuePair("vipModuleName", vipModuleName));
        params.add(new BasicNameValuePair("vipId", "0"));
        params.add(new BasicNameValuePair("vipTypeId", String.valueOf(vipTypeId)));
        params.add(new BasicNameValuePair("vipTypeName", vipTypeName));
        params.add(new BasicNameValuePair("vipBeginDate", vipBeginDateStr));
        params.add(new BasicNameValuePair("vipEndDate", vipEndDateStr));
        params.add(new BasicNameValuePair("vipPrice", String.valueOf(vipPrice)));
        params.add(new BasicNameValuePair("vipDuration", String.valueOf(vipDuration)));
        params.add(new BasicNameValuePair("vipDiscount", vipDiscountStr));
        params.add(new BasicNameValuePair("orderNo", ""));
        params.add(new BasicNameValuePair("orderValue", orderValueStr));
        params.add(new BasicNameValuePair("stateId", "1"));
        params.add(new BasicNameValuePair("stateName", "待付款"));
        params.add(new BasicNameValuePair("payModeId", String.valueOf(payModeId)));
        params.add(new BasicNameValuePair("payModeName", payModeName));
        params.add(new BasicNameValuePair("payValue", orderValueStr));
        // payCompanyId and payCompanyName reuse the selected pay mode's id and name.
        params.add(new BasicNameValuePair("payCompanyId", String.valueOf(payModeId)));
        params.add(new BasicNameValuePair("payCompanyName", payModeName));
        params.add(new BasicNameValuePair("description", description));

        // The local userVipFee shadows the field, so the qualified assignment is what stores the
        // order. showResult runs before payOrder, so the pending result is already on screen when
        // PayActivity returns. An empty body, a null parse or a parse exception all fall through
        // to the failure alert.
        HttpUtil.doPost(activity, "下单中", "/hw/userVipFeeService/set2.action", params, new HttpUtilListener() {
            @Override
            public void onFinish(String response) {
                try {
                    if (!Utils.isEmpty(response)) {
                        Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
                        UserVipFee userVipFee = gson.fromJson(response, UserVipFee.class);
                        if (userVipFee != null) {
                            UserVipBuyActivity.this.userVipFee = userVipFee;
                            showResult();
                            payOrder();
                            return;
                        }
                    }
                } catch (Exception ex) {
                    LogUtil.log(TAG, ex.getMessage(), ex);
                }
                DialogUtils.alert(activity, "下单失败");
            }

            @Override
            public void onError(Exception e) {
                LogUtil.log(TAG, "服务端错误：" + e.getMessage(), e);
                DialogUtils.alert(activity, "下单失败");
            }
        });
    }

    /**
     * The pay mode is taken from the order, overridden by the current selection, and replaced by a
     * fixed id 3 and its name when the id is not positive or the name is empty. PayActivity gets
     * the order's id, number, value and transaction id as its biz fields, and its result comes
     * back through REQ_PAY.
     */
    private void payOrder() {
        if (userVipFee != null) {
            int payModeId = userVipFee.getPayModeId();
            String payModeName = userVipFee.getPayModeName();
            if (selectedPayMode != null) {
                payModeId = selectedPayMode.getId();
                payModeName = selectedPayMode.getName();
            }
            if (payModeId <= 0 || Utils.isEmpty(payModeName)) {
                payModeId = 3;
                payModeName = "微信支付";
            }

            Intent intent = new Intent(activity, PayActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("userId", userVipFee.getUserId());
            bundle.putInt("payModeId", payModeId);
            bundle.putString("payModeName", payModeName);
            bundle.putString("bizType", "购买文库权限");
            bundle.putString("bizTbl", "Orders");
            bundle.putInt("bizId", userVipFee.getId());
            bundle.putString("bizNo", userVipFee.getOrderNo());
            // getOrderValue() comes from the server response and is converted to double for the
            // bundle.
            bundle.putDouble("bizFee", userVipFee.getOrderValue().doubleValue());
            bundle.putString("payTransactionId", userVipFee.getPayTransactionId());
            intent.putExtras(bundle);
            startActivityForResult(intent, REQ_PAY);
        }
    }

    /**
     * Hides the order form and shows the result panel. State 1 shows the pending text and state 2
     * the paid text; any other state leaves the panel's texts unchanged.
     */
    private void showResult() {
        tvActivityTitle.setText("购买结果");
        divOrderInfo.setVisibility(View.GONE);
        divOrderResult.setVisibility(View.VISIBLE);

        if (userVipFee.getStateId() == 1) {
            tvResultTitle.setText("下单成功");
            tvResultDesc.setText("下单成功，尚未支付，您可以在权限购买\n记录里继续完成支付");
        } else if (userVipFee.getStateId() == 2) {
            tvResultTitle.setText("下单成功");
            tvResultDesc.setText("下单成功，并已支付");
        }
    }

    /**
     * Returns the order's vipId to the caller with result code -1, the same payload
     * onActivityResult sets after payment, then finishes.
     */
    private void doClose() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("userVipId", userVipFee.getVipId());
        intent.putExtras(bundle);
        setResult(-1, intent);

        finish();
    }
}
