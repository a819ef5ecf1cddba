/*
 * Receives a WX payment result: onCreate lets the open SDK's API parse the incoming intent, which
 * calls back onResp with the response. onResp turns the response into JSON with Gson, sends it by
 * local broadcast under the ACTION_WX_PAYED action with the "wxData" extra, and closes the
 * activity. An intent the API does not handle, or any exception while handling it, closes the
 * activity at once.
 */
package com.lordedex.hwas.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.lordedex.hwas.activity.PayActivity;
import com.lordedex.hwas.util.LogUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付回调：把支付回应以本地广播交给 PayActivity
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = WXPayEntryActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (!WXAPIFactory.createWXAPI(this, PayActivity.WX_APP_ID, true).handleIntent(getIntent(), this)) finish();
        }
        catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Intent intent = new Intent("com.lordedex.hwas.wxapi.ACTION_WX_PAYED");
        // A local broadcast is only seen by receivers registered through LocalBroadcastManager in
        // this process for the same action string.
        intent.putExtra("wxData", new Gson().toJson(resp));
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }
}
