/*
 * Sends free-text feedback for the user whose id came in the launch extras. Tapping Submit runs
 * doSubmit, which rejects empty text and asks for confirmation; confirming runs submitNews, which
 * posts the content with the client type id. The JSON reply is parsed into a UserFeedback, and the
 * screen closes only when that record has a positive id. Every other outcome shows a failure
 * alert.
 */
package com.lordedex.hwas.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lordedex.hwas.R;
import com.lordedex.hwas.entity.UserFeedback;
import com.lordedex.hwas.util.Const;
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

/**
 * The activity itself is the click listener and dispatches in onClick by view id.
 */
public class UserFeedbackActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = UserFeedbackActivity.class.getSimpleName();
    private Toolbar mToolbar;
    private TextView tvActivityTitle;
    private Button btnSubmit;
    private EditText editContent;
    private int mColor = 16645629;// 状态栏颜色
    private int mAlpha = 0;// 状态栏透明度
    /**
     * Stays 0 when the extra is missing, and then Submit never gets a listener.
     */
    private int userId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_user_feedback);

            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);

            tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);
            editContent = (EditText) findViewById(R.id.editContent);
            btnSubmit = (Button) findViewById(R.id.btnSubmit);

            // A null extras bundle throws here; the outer catch logs it and the screen stays
            // inert.
            Bundle bundle = getIntent().getExtras();
            userId = bundle.getInt("userId", 0);
            if (userId > 0) {
                btnSubmit.setOnClickListener(this);
            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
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
            int vId = v.getId();
            // Only btnSubmit is registered with this listener, so other ids fall through.
            if (vId == R.id.btnSubmit) {
                doSubmit();
            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    private void doSubmit() {

        // Only this check happens before the dialog; submitNews rereads the text and repeats the
        // checks at send time.
        if (Utils.isEmpty(editContent.getText().toString())) {
            DialogUtils.alert(activity, "反馈意见不能为空");
        } else {
            DialogUtils.confirmWithCancel(activity, "确认", "确定要提交意见吗？", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    try {

                        submitNews();

                    } catch (Exception e) {
                        LogUtil.log(TAG, e.getMessage(), e);
                    }
                }
            });
        }
    }

    private void submitNews() {

        String content = editContent.getText().toString();
        if (userId > 0 && !Utils.isEmpty(content)) {

            // 创建参数对
            List<NameValuePair> params = new ArrayList<>();
            // The record id is sent as 0 on each submission; the server's reply supplies the real
            // id checked below.
            params.add(new BasicNameValuePair("id", "0"));
            params.add(new BasicNameValuePair("userId", String.valueOf(userId)));
            params.add(new BasicNameValuePair("clientTypeId", Const.CLIENT_TYPE_ID));
            params.add(new BasicNameValuePair("feedContent", content));

            HttpUtil.doPost(activity, "提交中", "/hw/userFeedbackService/set.action", params, new HttpUtilListener() {
                @Override
                public void onFinish(String response) {
                    try {

                        UserFeedback m = null;
                        if (!Utils.isEmpty(response)) {
                            // 按统一的时间格式解析
                            Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
                            m = gson.fromJson(response, UserFeedback.class);
                        }
                        // An empty reply leaves m null and malformed JSON throws into the catch,
                        // so both end in the failure alert.
                        if (m != null && m.getId() > 0) {
                            finish();
                        } else {
                            DialogUtils.alert(activity, "提交失败");
                        }
                    } catch (Exception e) {
                        LogUtil.log(TAG, e.getMessage(), e);
                        DialogUtils.alert(activity, "提交失败");
                    }
                }

                @Override
                public void onError(Exception e) {
                    LogUtil.log(TAG, "服务端错误：" + e.getMessage(), e);
                    // Unlike UserEditActivity, every server error here, connection failures
                    // included, shows the alert.
                    DialogUtils.alert(activity, "提交失败");
                }
            });

        }

    }

}
