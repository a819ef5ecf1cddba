/*
 * Shows a web page or inline HTML passed in by the caller, with a toolbar title. onCreate reads
 * userId, title and webUrl from the intent extras, and it loads content only when userId is
 * positive and title is non-empty. A non-empty webUrl takes priority; otherwise the webData extra
 * is loaded. Results from activities started on the page's behalf are passed straight to
 * WebViewEx.
 */
package com.lordedex.hwas.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.lordedex.hwas.R;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.StatusBarUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.WebViewEx;

public class WebActivity extends BaseActivity {
    private static final String TAG = WebActivity.class.getSimpleName();

    private Toolbar mToolbar; //标题栏
    private TextView tvActivityTitle; //标题栏标题

    private WebViewEx webViewEx; //网页

    private int mColor = 0xfdfdfd; //默认状态栏颜色
    private int mAlpha = 0; //透明度

    private int userId = 0; //用户编号
    private SharedPreferences pref = null; //缓存数据

    private String title = ""; //标题
    private String webUrl = ""; //网址

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_web);

            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);

            tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);

            webViewEx = (WebViewEx) findViewById(R.id.webViewEx);
            // Gives WebViewEx the hosting activity before any page is loaded.
            webViewEx.setActivity(activity);

            //缓存数据
            pref = PreferenceManager.getDefaultSharedPreferences(activity);
            //缓存数据
            userId = pref.getInt("userId", 0);

            Bundle extras = getIntent().getExtras();

            userId = extras.getInt("userId", 0);
            title = extras.getString("title", ""); //标题
            webUrl = extras.getString("webUrl", ""); //网址
            // If either check fails, the page stays blank and the title is never set.
            if (userId > 0 && !Utils.isEmpty(title)) {
                //设置标题栏文字
                tvActivityTitle.setText(title);

                if (!Utils.isEmpty(webUrl)) {
                    webViewEx.loadUrl(webUrl);

                } else {
                    // webData is read only when webUrl is empty, and if both are empty nothing is
                    // loaded.
                    String webData = extras.getString("webData", "");
                    if (!Utils.isEmpty(webData)) {
                        webViewEx.loadData(webData);
                    }
                }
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

    //将返回结果交给网页控件处理
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            // No request code is filtered here: every result is passed on, and WebViewEx decides
            // which ones belong to it.
            webViewEx.onActivityResult(requestCode, resultCode, intent);
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }
}
