/*
 * Lets a signed-in user delete their account after a confirmation step, then hands the removed
 * user id back to the caller. onCreate reads the user object and id from the launching intent and
 * shows the confirm button only when the id is positive and the object is present. Tapping the
 * button opens a confirm dialog, whose positive action posts the id and login name to the server.
 * Only a reply that echoes the same id finishes the activity with RESULT_OK; any other reply or an
 * error keeps the screen open and shows an alert. The other clickable text opens the unregister
 * agreement page in a web view activity.
 */
package com.lordedex.hwas.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lordedex.hwas.R;
import com.lordedex.hwas.entity.PageInfoUser;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.HttpUtil;
import com.lordedex.hwas.util.HttpUtilListener;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.StatusBarUtil;
import com.lordedex.hwas.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UnregisterActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = UnregisterActivity.class.getSimpleName();

    /**
     * Status bar colour and alpha handed to StatusBarUtil in setStatusBar.
     */
    private int mColor = 0xfdfdfd;
    private int mAlpha = 0;

    private Toolbar mToolbar;
    private TextView tvActivityTitle;

    /**
     * Both are set from intent extras in onCreate; doUnregister reads info's login name, so it
     * relies on info being non-null.
     */
    private PageInfoUser info;
    private int userId = 0;

    private Button btnOK;
    private TextView tvUnregisterProtocol;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_unregister);

            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);

            tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);

            btnOK = (Button) findViewById(R.id.btnOK);
            tvUnregisterProtocol = (TextView) findViewById(R.id.tvUnregisterProtocol);

            btnOK.setOnClickListener(this);
            tvUnregisterProtocol.setOnClickListener(this);

            Bundle extras = getIntent().getExtras();
            // If the intent carries no extras, getExtras returns null and this line throws; the
            // catch below only logs it, so the button keeps its layout visibility.
            info = (PageInfoUser) extras.getSerializable("info");
            userId = extras.getInt("userId", 0);
            // The button is the only route to doUnregister, so hiding it when userId is 0 or info
            // is null keeps that call from seeing a null info.
            if (userId > 0 && info != null) {
                btnOK.setVisibility(View.VISIBLE);
            } else {
                btnOK.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage(), ex);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(activity, mColor, mAlpha);
        StatusBarUtil.setLightMode(activity);
    }

    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            switch (id) {
                case R.id.btnOK:
                    reqUnregister();
                    break;

                case R.id.tvUnregisterProtocol:
                    String url = "https://storage.example/app/agreement_unregister.html";
                    Utils.showWebUrlActivity(activity, 1, "用户注销协议", url);
                    break;
            }
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage(), ex);
        }
    }

    /**
     * Returns the unregistered id to the calling activity as RESULT_OK, then closes this screen.
     */
    private void submitFinish() {
        Intent i = new Intent();
        i.putExtra("userId", userId);
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    private void doUnregister() {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("userId", String.valueOf(userId)));
        list.add(new BasicNameValuePair("loginName", info.getUserLoginName()));
        HttpUtil.doPost(activity, "注销账号中", "/hw/auditService/unregisterUserByLoginName.action", list, new HttpUtilListener() {
            @Override
            public void onFinish(String s) {
                try {
                    // The server answers with a bare integer. Example: userId 42 and reply "42"
                    // finishes; an empty reply stays 0 and a reply of "7" mismatches, and both
                    // show the failure alert; a non-numeric reply throws NumberFormatException
                    // into the catch.
                    int id = 0;
                    if (!Utils.isEmpty(s)) {
                        id = Integer.parseInt(s);
                    }
                    if (id <= 0 || id != userId) {
                        DialogUtils.alert(activity, "提示", "注销账号失败");
                        return;
                    }

                    submitFinish();
                } catch (Exception ex) {
                    LogUtil.log(TAG, ex.getMessage(), ex);
                    DialogUtils.alert(activity, "错误", "注销账号失败，请重新获取。" + ex.getMessage());
                }
            }

            @Override
            public void onError(Exception e) {
                LogUtil.log(TAG, "服务端错误：" + e.getMessage(), e);
                // Network or server failure: nothing changes locally and the screen stays open.
                DialogUtils.alert(activity, "服务端错误", "注销账号失败，请重新获取。");
            }
        });
    }

    /**
     * Only the dialog's confirm action calls doUnregister; cancelling does nothing.
     */
    private void reqUnregister() {
        DialogUtils.confirmWithCancel(activity, "确认", "确认立即注销账号吗？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    doUnregister();
                } catch (Exception ex) {
                    LogUtil.log(TAG, ex.getMessage());
                }
            }
        });
    }
}
