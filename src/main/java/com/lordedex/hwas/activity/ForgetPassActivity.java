/*
 * Lets a user reset a password by phone number in two steps: request a verification code, then
 * submit phone, code and new password to the server. Tapping the code label asks for confirmation,
 * posts the phone, and on a positive integer reply starts a once-per-second countdown run by a
 * Handler, with the label disabled until the countdown ends. The label's text also serves as
 * state: doGetCode only goes ahead when the text is exactly GET_CODE_TIPS, so the failure paths
 * shown put that text back and re-enable the label. Submitting validates the input and posts it; a
 * positive reply returns the phone to the caller and finishes, and other replies are mapped to
 * messages.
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
import android.widget.TextView;

import com.lordedex.hwas.R;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.HttpUtil;
import com.lordedex.hwas.util.HttpUtilListener;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.StatusBarUtil;
import com.lordedex.hwas.util.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/***
 * 忘记密码
 */
public class ForgetPassActivity extends BaseActivity {
    private static final String TAG = "ForgetPassActivity";

    /**
     * Message id for countdown ticks; the handler only acts on messages whose what equals this
     * value.
     */
    private static final int GET_CODE_COUNT = 701;
    private static final String GET_CODE_TIPS = "获取验证码";
    /**
     * The label shows maxCnt - codeCnt. With 60, the first tick shows 59, and the tick that brings
     * codeCnt to 60 restores the prompt, about 60 seconds after a successful send.
     */
    private int maxCnt = 60;
    private int codeCnt = 0;//记数

    private View mViewNeedOffset;
    private Toolbar mToolbar;
    private EditText editUser, editPass,editCode;//手机号、密码、验证码
    private Button btnOK;//提交按钮
    private TextView tvGetCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A failure anywhere in setup is only logged, so the screen can be left with some
        // listeners unset.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_forget_pass);

            mViewNeedOffset = (View) findViewById(R.id.view_need_offset);
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            editUser = (EditText) findViewById(R.id.editUser);
            editPass = (EditText) findViewById(R.id.editPass);
            editCode = (EditText) findViewById(R.id.editCode);
            tvGetCode = (TextView) findViewById(R.id.tvGetCode);
            btnOK = (Button) findViewById(R.id.btnOK);

            setSupportActionBar(mToolbar);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);//显示回退图标
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
                getSupportActionBar().setTitle("");
            }

            // Starting with exactly GET_CODE_TIPS matters because doGetCode compares the label
            // text with it before doing anything.
            tvGetCode.setText(GET_CODE_TIPS);
            tvGetCode.setEnabled(true);
            tvGetCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        doGetCode();
                    } catch (Exception e) {
                        LogUtil.log(TAG, "获取验证码失败：" + e.getMessage());
                        DialogUtils.alert(activity, "提示", "获取验证码失败");
                    }
                }
            });

            btnOK.setOnClickListener(new View.OnClickListener() {//提交按钮
                @Override
                public void onClick(View view) {
                    try {
                        doForget();//提交忘记密码
                    } catch (Exception e) {
                        LogUtil.log(TAG, "注册失败：" + e.getMessage());
                        DialogUtils.alert(activity, "提示", "注册失败");
                    }
                }
            });
        } catch(Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    /**
     * 设置 Status Bar，此处是沉入式状态栏
     */
    @Override
    protected void setStatusBar() {
        // Looks the offset view up itself, so this method does not rely on the field having been
        // set in onCreate.
        mViewNeedOffset = (View) findViewById(R.id.view_need_offset);
        StatusBarUtil.setTranslucentForImageView(activity, 0, mViewNeedOffset);
        StatusBarUtil.setLightMode(activity);//设置状态栏为亮色的模式
    }

    private void doGetCode() {
        // Guards against repeat taps: while a send or countdown is running, the label shows other
        // text, so the tap is ignored.
        if(!GET_CODE_TIPS.equals(tvGetCode.getText().toString())) {
            return;
        }

        final String phone = editUser.getText().toString();//获取手机号
        // An empty phone and an invalid phone get separate alerts, and neither sends a request.
        if(Utils.isEmpty(phone)) {//判断手机号为空
            DialogUtils.alert(activity, "提示", "手机号不能为空");
            return;
        }
        if(!Utils.isPhone(phone)) {
            DialogUtils.alert(activity, "提示", "请输入有效的手机号");
            return;
        }

        // Only the positive button calls sendCode. Cancelling leaves the label unchanged, so the
        // user can tap again at once.
        AlertDialog.Builder builderAbout = new AlertDialog.Builder(activity);
        builderAbout.setIcon(android.R.drawable.ic_dialog_info);
        builderAbout.setTitle("确认");
        builderAbout.setMessage("确认给手机号【" + phone + "】发送验证码吗？");
        builderAbout.setCancelable(true);

        builderAbout.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            sendCode(phone);
                        } catch (Exception e) {
                            LogUtil.log(TAG, "获取验证码失败：" + e.getMessage());
                            DialogUtils.alert(activity, "提示", "获取验证码失败");
                        }
                    }
                });

        builderAbout.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        LogUtil.log(TAG, "取消获取验证码");
                    }
                });

        builderAbout.show();
    }

    private void sendCode(final String phone) {
        ArrayList<NameValuePair> nvpList = new ArrayList<NameValuePair>();
        nvpList.add(new BasicNameValuePair("phone", phone));
        String url = "/hw/auditService/getCodeByPhone.action";
        // Resetting the counter before each send makes every countdown start from the full maxCnt.
        // The label is disabled before the request so it cannot be tapped while the request is in
        // flight.
        codeCnt = 0;
        tvGetCode.setText("验证码发送中");
        tvGetCode.setEnabled(false);
        HttpUtil.doPost(activity, "验证码获取中", url, nvpList, new HttpUtilListener() {
            @Override
            public void onFinish(String result) {
                try {
                    // An empty reply stays 0 and counts as failure. A non-numeric reply throws
                    // NumberFormatException, which the catch below handles by restoring the label.
                    int code = 0;
                    if(!Utils.isEmpty(result)) {
                        code = Integer.parseInt(result);
                    }
                    if(code > 0) {
                        tvGetCode.setText("验证码已发送");
                        // Schedules the first countdown tick 1000 ms from now. Each later tick is
                        // scheduled by getCodeCount.
                        sendMessageDelayed(GET_CODE_COUNT, 1000);//发送倒数记数，一秒后开始
                    } else {
                        DialogUtils.alert(activity, "提示", "获取验证码失败，请重新获取。");
                        // Restores the idle prompt and enables the label so the user can request a
                        // code again.
                        tvGetCode.setText(GET_CODE_TIPS);
                        tvGetCode.setEnabled(true);
                    }
                } catch(Exception e) {
                    LogUtil.log(TAG, e.getMessage(), e);
                    DialogUtils.alert(activity, "错误", "获取验证码失败，请重新获取。" + e.getMessage());
                    tvGetCode.setText(GET_CODE_TIPS);
                    tvGetCode.setEnabled(true);
                }
            }

            @Override
            public void onError(Exception ex) {
                LogUtil.log(TAG, "服务端错误：" + ex.getMessage(), ex);
                DialogUtils.alert(activity, "服务端错误", "获取验证码失败，请重新获取。");
                tvGetCode.setText(GET_CODE_TIPS);
                tvGetCode.setEnabled(true);
            }
        });
    }

    /**
     * Created without an explicit Looper, so it binds to the thread that builds the activity.
     * handleMessage therefore runs on that thread and can update views.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            try {
                if(msg.what == GET_CODE_COUNT) {
                    getCodeCount();
                }
            } catch(Exception e) {
                LogUtil.log(TAG, e.getMessage(), e);
                // Any failure in a tick stops the countdown, because no further message is
                // scheduled. It resets the counter and restores the same text as GET_CODE_TIPS, so
                // doGetCode accepts taps again.
                codeCnt = 0;
                tvGetCode.setText("获取验证码");
                tvGetCode.setEnabled(true);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * The delay is passed straight to Handler.sendMessageDelayed, so it is in milliseconds despite
     * the parameter name. A value of zero or less posts the message at once.
     */
    private void sendMessageDelayed(int msgId, int secDelay) {
        Message msg = Message.obtain();
        msg.what = msgId;
        if(secDelay > 0) {
            handler.sendMessageDelayed(msg, secDelay);
        } else {
            handler.sendMessage(msg);
        }
    }

    /**
     * Each tick increments the counter and either reschedules itself one second later or, once the
     * remaining count reaches 0, ends the chain and re-enables the label.
     */
    private void getCodeCount() {
        codeCnt++;
        int cnt = maxCnt - codeCnt;
        if(cnt > 0) {
            tvGetCode.setText(cnt + "秒后重试");
            sendMessageDelayed(GET_CODE_COUNT, 1000);
        } else {
            tvGetCode.setText(GET_CODE_TIPS);
            tvGetCode.setEnabled(true);
        }
    }

    private void doForget() {
        final String phone = editUser.getText().toString();//获取手机号
        if(Utils.isEmpty(phone)) {//判断手机号为空
            DialogUtils.alert(activity, "提示", "手机号不能为空");
            return;
        }
        if(!Utils.isPhone(phone)) {
            DialogUtils.alert(activity, "提示", "请输入有效的手机号");
            return;
        }

        // The code is checked only for being non-empty and exactly six characters long; its
        // characters are not validated here.
        final String code = editCode.getText().toString();
        if(Utils.isEmpty(code)) {
            DialogUtils.alert(activity, "提示", "验证码不能为空");
            return;
        }
        if(code.length() != 6) {
            DialogUtils.alert(activity, "提示", "请输入有效的验证码");
            return;
        }

        // The password is only checked for emptiness. No length or confirmation rule is applied
        // before posting.
        final String pass = editPass.getText().toString();//获取密码
        if(Utils.isEmpty(pass)) {//判断密码为空
            DialogUtils.alert(activity, "提示", "密码不能为空");
            return;
        }

        // Posts phone, pass and code as form pairs. The server replies with an integer status.
        ArrayList<NameValuePair> nvpList = new ArrayList<NameValuePair>();
        nvpList.add(new BasicNameValuePair("phone", phone));
        nvpList.add(new BasicNameValuePair("pass", pass));
        nvpList.add(new BasicNameValuePair("code", code));
        String url = "/hw/auditService/forgetByPhone.action";
        HttpUtil.doPost(activity, "密码重置中", url, nvpList, new HttpUtilListener() {
            @Override
            public void onFinish(String result) {
                try {
                    // Uses the same parsing as sendCode: an empty reply becomes 0, which falls
                    // through to the error branch. This local int shadows the outer code string.
                    int code = 0;
                    if(!Utils.isEmpty(result)) {
                        code = Integer.parseInt(result);
                    }
                    if(code > 0) {
                        // On success the phone is returned under "loginName" with RESULT_OK, so
                        // the calling activity receives it before this one finishes.
                        Intent intent = new Intent();
                        intent.putExtra("loginName", phone);
                        setResult(activity.RESULT_OK, intent);
                        finish();
                    } else {
                        // Statuses -1 to -7 map to specific messages. Any other non-positive
                        // value, including 0 from an empty reply, keeps "其他错误".
                        String msg = "其他错误";
                        switch (code) {
                            case -1:
                                msg = "未知错误";
                                break;
                            case -2:
                                msg = "手机号不能为空";
                                break;
                            case -3:
                                msg = "密码不能为空";
                                break;
                            case -4:
                                msg = "验证码不能为空";
                                break;
                            case -5:
                                msg = "请先获取验证码";
                                break;
                            case -6:
                                msg = "验证码已失效";
                                break;
                            case -7:
                                msg = "该手机号已注册";
                                break;
                        }
                        DialogUtils.alert(activity, "提示", "注册失败：" + msg);
                    }
                } catch(Exception e) {
                    LogUtil.log(TAG, e.getMessage(), e);
                    DialogUtils.alert(activity, "错误", "注册失败：" + e.getMessage());
                }
            }

            @Override
            public void onError(Exception ex) {
                LogUtil.log(TAG, "服务端错误：" + ex.getMessage(), ex);
                // Connection errors are only logged and get no dialog from this method. Other
                // errors show the exception message.
                if(!Utils.isConnectError(ex)) {
                    DialogUtils.alert(activity, "服务端错误", "注册失败：" + ex.getMessage());
                }
            }
        });
    }
}
