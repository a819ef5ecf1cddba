/*
 * Validates the phone number and password locally, then posts them to the login service. When the
 * JSON answer carries a positive userId, it stores the listed user values in the default
 * SharedPreferences and the storage values through QCosUtil, starts MainActivity with CLEAR_TOP
 * and finishes. KEYS_STRING and KEYS_INT decide which answer members are copied and with what
 * type. The register and forget-password screens are started for a result, and their returned
 * loginName replaces the phone field.
 */
package com.lordedex.hwas.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lordedex.hwas.R;
import com.lordedex.hwas.util.Const;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.HttpUtil;
import com.lordedex.hwas.util.HttpUtilListener;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.QCosUtil;
import com.lordedex.hwas.util.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Logs in by phone number and password on the app's server, keeps what the rest of the app reads
 * (token, moduleId, userId, isTeacher and the other user values, the storage settings) and returns
 * to MainActivity. Utils.login opens it, with an optional "tips" extra. Its links open
 * RegisterActivity and ForgetPassActivity, whose "loginName" result fills in the phone.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * onActivityResult does not compare these codes, so a loginName result from either screen is
     * handled the same way.
     */
    private static final int REQ_REGISTER = 10001;
    private static final int REQ_FORGET_PASS = 10002;

    /** The user values the login answer carries, kept under the same names. */
    private static final String[] KEYS_STRING = {Const.KEY_TOKEN, Const.KEY_MODULE_ID, Const.KEY_USER_NAME,
            Const.KEY_NICK_NAME, Const.KEY_USER_SEX, Const.KEY_USER_JOB_NO, Const.KEY_USER_CARD_ID,
            Const.KEY_USER_FACE, Const.KEY_ORG_NAME, Const.KEY_PROVINCE_NAME, Const.KEY_CITY_NAME, Const.KEY_DISTRICT_NAME};
    /**
     * Read with getAsInt, so each must be a value Gson can read as an int. Anything else throws
     * inside onFinish, the login ends with the failure alert, and nothing is committed.
     */
    private static final String[] KEYS_INT = {Const.KEY_USER_ID, Const.KEY_IS_TEACHER, Const.KEY_LOGIN_MODE,
            Const.KEY_USER_LEVEL, Const.KEY_ORG_ID, Const.KEY_PROVINCE_ID, Const.KEY_CITY_ID, Const.KEY_DISTRICT_ID};

    private SharedPreferences pref;
    private EditText etLoginName;
    private EditText etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_login);
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
            ((TextView) findViewById(R.id.tvActivityTitle)).setText("用户登录");

            pref = PreferenceManager.getDefaultSharedPreferences(activity);
            etLoginName = (EditText) findViewById(R.id.etLoginName);
            etPassword = (EditText) findViewById(R.id.etPassword);
            // The phone of the last successful login is prefilled.
            etLoginName.setText(pref.getString(Const.KEY_LOGIN_NAME, ""));
            findViewById(R.id.btnLogin).setOnClickListener(this);
            findViewById(R.id.tvRegister).setOnClickListener(this);
            findViewById(R.id.tvForgetPass).setOnClickListener(this);

            Bundle extras = getIntent().getExtras();
            // getExtras is null when the intent carries no extras at all. The tips line stays
            // hidden unless a non-empty tips text is given.
            String tips = extras == null ? "" : extras.getString("tips", "");
            if (!Utils.isEmpty(tips)) {
                TextView tvTips = (TextView) findViewById(R.id.tvTips);
                tvTips.setText(tips);
                tvTips.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnLogin) {
            login();
        } else if (v.getId() == R.id.tvRegister) {
            startActivityForResult(new Intent(activity, RegisterActivity.class), REQ_REGISTER);
        } else if (v.getId() == R.id.tvForgetPass) {
            startActivityForResult(new Intent(activity, ForgetPassActivity.class), REQ_FORGET_PASS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with a non-empty loginName changes the fields, and it clears the
        // password so the old one is not resent.
        if (resultCode == RESULT_OK && data != null && !Utils.isEmpty(data.getStringExtra(Const.KEY_LOGIN_NAME))) {
            etLoginName.setText(data.getStringExtra(Const.KEY_LOGIN_NAME));
            etPassword.setText("");
        }
    }

    private void login() {
        // The phone is trimmed, but the password is sent exactly as typed, spaces included.
        final String loginName = etLoginName.getText().toString().trim();
        String password = etPassword.getText().toString();
        // The phone is checked first, so when both inputs are wrong only the phone alert shows.
        if (!Utils.isPhone(loginName)) {
            DialogUtils.alert(activity, "请输入正确的手机号");
            return;
        }
        if (Utils.isEmpty(password)) {
            DialogUtils.alert(activity, "请输入密码");
            return;
        }
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("loginName", loginName));
        params.add(new BasicNameValuePair("password", password));
        HttpUtil.doPost(activity, "登录中", "/hw/userService/login.action", params, new HttpUtilListener() {
            @Override
            public void onFinish(String response) {
                try {
                    // A response that is not a JSON object throws here and ends in the generic
                    // failure alert.
                    JsonObject json = JsonParser.parseString(response).getAsJsonObject();
                    // A missing or non-positive userId counts as failure. For example,
                    // {"userId":0,"message":"X"} shows X, and {} shows 登录失败. MainActivity uses the
                    // same positive-userId test to decide whether anyone is logged in.
                    if (!json.has(Const.KEY_USER_ID) || json.get(Const.KEY_USER_ID).getAsInt() <= 0) {
                        DialogUtils.alert(activity, json.has("message") ? json.get("message").getAsString() : "登录失败");
                        return;
                    }
                    saveLogin(loginName, json);
                    Intent intent = new Intent(activity, MainActivity.class);
                    // CLEAR_TOP removes any activities above an existing MainActivity, and finish
                    // then drops this screen, so back does not return to login.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    LogUtil.log(TAG, e.getMessage(), e);
                    DialogUtils.alert(activity, "登录失败");
                }
            }

            @Override
            public void onError(Exception e) {
                // Transport errors are only logged in this callback.
                LogUtil.log(TAG, e.getMessage(), e);
            }
        });
    }

    private void saveLogin(String loginName, JsonObject json) {
        SharedPreferences.Editor editor = pref.edit();
        // The phone as typed is stored, not any value from the answer.
        editor.putString(Const.KEY_LOGIN_NAME, loginName);
        for (String key : KEYS_STRING) {
            if (json.has(key)) {
                // Only keys present in the answer are written, so values from an earlier login
                // stay for keys the answer omits. A JSON null is stored as an empty string through
                // text.
                editor.putString(key, text(json, key));
            }
        }
        for (String key : KEYS_INT) {
            if (json.has(key)) {
                editor.putInt(key, json.get(key).getAsInt());
            }
        }
        // commit writes synchronously, so MainActivity, started right after, reads the new values.
        editor.commit();
        // The storage values go through text, so missing ones are passed as empty strings.
        QCosUtil.saveQCosInfo(activity, text(json, Const.KEY_COS_APP_ID), text(json, Const.KEY_COS_SECRET_ID),
                text(json, Const.KEY_COS_SECRET_KEY), text(json, Const.KEY_COS_REGION), text(json, Const.KEY_COS_BUCKET));
    }

    private static String text(JsonObject json, String key) {
        JsonElement value = json.get(key);
        // Returns "" for an absent key or a JSON null instead of calling getAsString, which throws
        // on JsonNull.
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
