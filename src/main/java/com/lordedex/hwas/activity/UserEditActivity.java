/*
 * Lets the user change one profile field (name, nickname, ID card number or phone) and returns the
 * new value to the screen that opened it. The "action" extra picks which panel is shown, which
 * field doSubmit reads and which endpoint it posts to. On success the action and value go back
 * through setResult before the activity finishes. Changing the phone needs a code first: doGetCode
 * checks and confirms, sendCode posts the request and disables the button, then Handler ticks call
 * getCodeCount once a second until the button is released. The label text of tvGetCode doubles as
 * the idle/busy state.
 */
package com.lordedex.hwas.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class UserEditActivity extends BaseActivity {

    /**
     * Each action value is matched against the "action" extra in onCreate and doSubmit; a value
     * matching none of these shows no panel.
     */
    public static final String ACTION_EDIT_USER_NAME = "editUserName";//编辑姓名
    public static final String ACTION_EDIT_USER_NICKNAME = "editUserNickName";//编辑昵称
    public static final String ACTION_EDIT_USER_CARDID = "editUserCardId";//编辑身份证号
    public static final String ACTION_EDIT_USER_PHONE = "editUserPhone";//编辑手机号

    private static final String TAG = UserEditActivity.class.getSimpleName();
    private Toolbar mToolbar;
    private TextView tvTitle;
    private Button btnSave;
    private LinearLayout divUserName;
    private EditText editUserName;
    private LinearLayout divUserNickName;
    private EditText editUserNickName;
    private LinearLayout divUserCardId;
    private EditText editUserCardId;
    private LinearLayout divUserPhone;
    private EditText editUserPhone,editCode;
    private TextView tvGetCode;

    private int mColor = 16645629;// 状态栏颜色
    private int mAlpha = 0;// 状态栏透明度
    private int userId = 0;// 登录用户ID
    private String action = "";
    private String title = "";
    /**
     * Set in doSubmit from the visible field; the asynchronous success callback reads it later to
     * hand it back through submitFinish.
     */
    private String result = "";
    private PageInfoUser info;

    private int maxCnt = 60;//验证码最多倒计时次数，秒
    /**
     * Message id of one countdown tick; handleMessage routes it to getCodeCount.
     */
    private static final int GET_CODE_COUNT = 701;
    /**
     * Besides being the button prompt, this text marks the idle state: doGetCode proceeds only
     * while the label equals it exactly.
     */
    private static final String GET_CODE_TIPS = "获取验证码";
    /**
     * Seconds elapsed in the current countdown; sendCode resets it to 0 before each request.
     */
    private int codeCnt = 0;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so ticks
     * run on the UI thread and may touch the views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case GET_CODE_COUNT: {//验证码计时
                        getCodeCount();
                        break;
                    }
                }
            } catch (Exception e) {
                // A throwing tick schedules no next tick, so the countdown would stall; the button
                // is reset to idle so the user is not locked out.
                LogUtil.log(TAG, e.getMessage(), e);
                //解除限制
                codeCnt = 0;
                tvGetCode.setText(GET_CODE_TIPS);
                tvGetCode.setEnabled(true);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Delay is in milliseconds; zero or less posts the message at once.
     */
    private void sendMessageDelayed(int msgId, int delay) {
        Message msg = Message.obtain();
        msg.what = msgId;
        if (delay > 0) {
            handler.sendMessageDelayed(msg, delay);
        } else {
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {

            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_user_edit);

            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);

            // getExtras returns null when the caller passed no extras; the resulting exception is
            // caught at the end of onCreate and the screen stays without listeners.
            Bundle bundle = getIntent().getExtras();
            userId = bundle.getInt("userId", 0);
            action = bundle.getString("action", "");
            title = bundle.getString("title", "");
            // The user's current values, used both to prefill the field and by doSubmit to skip
            // the request when nothing changed.
            info = (PageInfoUser) bundle.getSerializable("info");

            //界面组件初始化
            tvTitle = (TextView) findViewById(R.id.tvTitle);
            btnSave = (Button) findViewById(R.id.btnSave);
            divUserName = (LinearLayout) findViewById(R.id.divUserName);
            editUserName = (EditText) findViewById(R.id.editUserName);
            divUserNickName = (LinearLayout) findViewById(R.id.divUserNickName);
            editUserNickName = (EditText) findViewById(R.id.editUserNickName);
            divUserCardId = (LinearLayout) findViewById(R.id.divUserCardId);
            editUserCardId = (EditText) findViewById(R.id.editUserCardId);
            divUserPhone = (LinearLayout) findViewById(R.id.divUserPhone);
            editUserPhone = (EditText) findViewById(R.id.editUserPhone);
            editCode = (EditText) findViewById(R.id.editCode);
            tvGetCode = (TextView) findViewById(R.id.tvGetCode);

            // Panels and listeners are set up only when all four extras are present and usable;
            // otherwise Save gets no listener and tapping it does nothing.
            if (userId > 0 && !Utils.isEmpty(action) && !Utils.isEmpty(title) && info != null) {
                tvTitle.setText(title);
                if (action.equals(ACTION_EDIT_USER_NAME)) {
                    divUserName.setVisibility(View.VISIBLE);
                    editUserName.setText(info.getUserName());
                } else if (action.equals(ACTION_EDIT_USER_NICKNAME)) {
                    divUserNickName.setVisibility(View.VISIBLE);
                    editUserNickName.setText(info.getUserNickName());
                } else if (action.equals(ACTION_EDIT_USER_CARDID)) {
                    divUserCardId.setVisibility(View.VISIBLE);
                    editUserCardId.setText(info.getUserCardId());
                } else if (action.equals(ACTION_EDIT_USER_PHONE)) {
                    divUserPhone.setVisibility(View.VISIBLE);
                    // The phone panel is prefilled with the login name, which this screen treats
                    // as the phone number.
                    editUserPhone.setText(info.getUserLoginName());
                    tvGetCode.setText(GET_CODE_TIPS);
                    tvGetCode.setEnabled(true);
                    // Only the phone action wires the get-code button, so the countdown machinery
                    // is idle for the other actions.
                    tvGetCode.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                doGetCode();
                            } catch (Exception e) {
                                LogUtil.log(TAG, "获取验证码失败：" + e.getMessage());
                                DialogUtils.alert(activity, "提示", "获取验证码失败");
                            }
                        }
                    });
                }

                //事件监听
                btnSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            doSubmit();
                        } catch (Exception e) {
                            LogUtil.log(TAG, "保存失败：" + e.getMessage());
                            DialogUtils.alert(activity, "提示", "保存失败");
                        }
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(activity, mColor, mAlpha);
        StatusBarUtil.setLightMode(activity);
    }

    //提交完成后
    private void submitFinish(String value) {

        Intent intent = new Intent();
        intent.putExtra("action", action);
        intent.putExtra("result", value);
        setResult(RESULT_OK, intent);

        finish();
    }

    private void doGetCode() {

        String text = tvGetCode.getText().toString();
        // While a request or countdown is running the label differs from the prompt, so taps
        // return here even if the view still accepts clicks.
        if (!GET_CODE_TIPS.equals(text)) return;

        final String phone = editUserPhone.getText().toString();
        if (Utils.isEmpty(phone)) {
            DialogUtils.alert(activity, "提示", "手机号不能为空");
            return;
        }
        if (!Utils.isPhone(phone)) {
            DialogUtils.alert(activity, "提示", "请输入有效的手机号");
            return;
        }

        // The code is sent only from the positive button; cancel just logs.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle("确认");
        builder.setMessage("确认给手机号【" + phone + "】发送验证码吗？");
        builder.setCancelable(true);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    sendCode(phone);
                } catch (Exception e) {
                    LogUtil.log(TAG, "获取验证码失败：" + e.getMessage());
                    DialogUtils.alert(activity, "提示", "获取验证码失败");
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LogUtil.log(TAG, "取消获取验证码");
            }
        });
        builder.show();
    }

    private void sendCode(String userLoginName) {

        // 创建参数对
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("phone", userLoginName));

        //发送前改变验证码按钮状态
        codeCnt = 0;
        tvGetCode.setText("验证码发送中");
        tvGetCode.setEnabled(false);

        HttpUtil.doPost(activity, "验证码获取中", "/hw/auditService/getCodeByPhone.action", params, new HttpUtilListener() {
            @Override
            public void onFinish(String response) {

                int cnt = 0;
                try {

                    // The reply is a number, and a positive value means the code was sent. An
                    // empty reply leaves cnt at 0 and takes the failure branch. Non-numeric text
                    // throws into the catch, which also releases the button.
                    if (!Utils.isEmpty(response)) cnt = Integer.parseInt(response);
                    if (cnt > 0) {
                        tvGetCode.setText("验证码已发送");

                        // The first tick comes one second later and starts the countdown.
                        sendMessageDelayed(GET_CODE_COUNT, 1000);
                    } else {
                        DialogUtils.alert(activity, "提示", "获取验证码失败，请重新获取。");
                        //解除限制
                        tvGetCode.setText(GET_CODE_TIPS);
                        tvGetCode.setEnabled(true);
                    }
                } catch (Exception e) {
                    LogUtil.log(TAG, e.getMessage(), e);
                    DialogUtils.alert(activity, "错误", "获取验证码失败，请重新获取。" + e.getMessage());
                    //解除限制
                    tvGetCode.setText(GET_CODE_TIPS);
                    tvGetCode.setEnabled(true);
                }
            }

            @Override
            public void onError(Exception e) {
                LogUtil.log(TAG, "服务端错误：" + e.getMessage(), e);
                DialogUtils.alert(activity, "服务端错误", "获取验证码失败，请重新获取。");
                //解除限制
                tvGetCode.setText(GET_CODE_TIPS);
                tvGetCode.setEnabled(true);
            }
        });
    }

    //验证码计时
    private void getCodeCount() {

        // With maxCnt 60 the first tick gives codeCnt 1 and shows "59秒后重试". Tick 60 gives leftSec
        // 0, which releases the button, so it stays blocked for about 60 seconds after a
        // successful send.
        ++codeCnt;
        int leftSec = maxCnt - codeCnt;
        if (leftSec > 0) {
            tvGetCode.setText(leftSec + "秒后重试");
            sendMessageDelayed(GET_CODE_COUNT, 1000);
        } else {
            //解除限制
            tvGetCode.setText(GET_CODE_TIPS);
            tvGetCode.setEnabled(true);
        }
    }

    private void doSubmit() {

        // 创建参数对
        List<NameValuePair> params = new ArrayList<>();
        // The user id is sent for every action; the field-specific pair is added below.
        params.add(new BasicNameValuePair("id", String.valueOf(userId)));

        // Spliced into the endpoint path, e.g. "Name" gives "/hw/userService/changeName.action".
        String name = "";
        if (action.equals(ACTION_EDIT_USER_NAME)) {
            name = "Name";
            result = editUserName.getText().toString();
            if (Utils.isEmpty(result)) {
                DialogUtils.alert(activity, "提示", "姓名不能为空");
                return;
            } else {
                // An unchanged value returns RESULT_OK without any request.
                if (result.equals(info.getUserName())) {
                    submitFinish(result);
                    return;
                }
                params.add(new BasicNameValuePair("name", result));
            }
        } else if (action.equals(ACTION_EDIT_USER_NICKNAME)) {
            name = "NickName";
            result = editUserNickName.getText().toString();
            if (Utils.isEmpty(result)) {
                DialogUtils.alert(activity, "提示", "昵称不能为空");
                return;
            } else {
                if (result.equals(info.getUserNickName())) {
                    submitFinish(result);
                    return;
                }
                params.add(new BasicNameValuePair("nickName", result));
            }
        } else if (action.equals(ACTION_EDIT_USER_CARDID)) {
            name = "CardId";
            result = editUserCardId.getText().toString();
            if (Utils.isEmpty(result)) {
                DialogUtils.alert(activity, "提示", "身份证号不能为空");
                return;
            } else {
                if (result.equals(info.getUserCardId())) {
                    submitFinish(result);
                    return;
                }
                params.add(new BasicNameValuePair("cardId", result));
            }
        } else if (action.equals(ACTION_EDIT_USER_PHONE)) {
            name = "Phone";
            result = editUserPhone.getText().toString();
            String code = editCode.getText().toString();
            if (Utils.isEmpty(result)) {
                DialogUtils.alert(activity, "提示", "手机号不能为空");
                return;
            } else if (Utils.isEmpty(code)) {
                DialogUtils.alert(activity, "提示", "验证码不能为空");
                return;
            } else {
                // An unchanged phone returns without a request even when a code was entered; both
                // fields must still be non-empty to get here.
                if (result.equals(info.getUserLoginName())) {
                    submitFinish(result);
                    return;
                }
                params.add(new BasicNameValuePair("phone", result));
                params.add(new BasicNameValuePair("code", code));
            }
        }

        // An empty progress text is passed here, unlike the code request.
        HttpUtil.doPost(activity, "", "/hw/userService/change" + name + ".action", params, new HttpUtilListener() {
            @Override
            public void onFinish(String response) {

                int loginId = 0;
                try {

                    // A positive reply counts as success. -5 and -6 add a specific reason, any
                    // other value shows a plain failure, and non-numeric text goes to the catch.
                    if (!Utils.isEmpty(response)) loginId = Integer.parseInt(response);
                    if (loginId > 0) {
                        submitFinish(result);
                    } else {
                        String tips = "";
                        if (loginId == -5) {
                            tips = "：请先获取验证码";
                        } else if (loginId == -6) {
                            tips = "：验证码已失效";
                        }
                        DialogUtils.alert(activity, "提示", "保存失败" + tips);
                    }
                } catch (Exception e) {
                    LogUtil.log(TAG, e.getMessage(), e);
                    DialogUtils.alert(activity, "错误", "保存失败：" + e.getMessage());
                }
            }

            @Override
            public void onError(Exception e) {
                LogUtil.log(TAG, "服务端错误：" + e.getMessage(), e);
                // Connection errors are only logged here, with no dialog; other errors show their
                // message.
                if (!Utils.isConnectError(e)) {
                    DialogUtils.alert(activity, "服务端错误", "保存失败：" + e.getMessage());
                }
            }
        });
    }
}
