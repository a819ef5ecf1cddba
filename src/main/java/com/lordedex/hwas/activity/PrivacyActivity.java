/*
 * Shows a read-only text page whose title and raw resource id arrive as the extras "title" and
 * "rawResId". onCreate reads the resource through loadData and puts the text into tvTips, with the
 * title in the toolbar's title view. A missing or invalid id ends up as an empty text body,
 * because loadData turns any failure into "".
 */
package com.lordedex.hwas.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.lordedex.hwas.R;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.StatusBarUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class PrivacyActivity extends BaseActivity {

    private static final String TAG = PrivacyActivity.class.getSimpleName();

    private Toolbar mToolbar;
    private TextView tvActivityTitle;
    private TextView tvTips;

    private int mColor = 0xfdfdfd;
    private int mAlpha = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_privacy);
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);
            tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);
            tvTips = (TextView) findViewById(R.id.tvTips);

            Bundle bundle = getIntent().getExtras();
            String title = bundle.getString("title", "");
            // The default of 0 is not a valid resource id, so openRawResource throws and loadData
            // returns "".
            int rawResId = bundle.getInt("rawResId", 0);
            String tips = loadData(rawResId);

            tvActivityTitle.setText(title);
            tvTips.setText(tips);

        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    /**
     * 设置状态栏颜色
     */
    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(activity, mColor, mAlpha);
        StatusBarUtil.setLightMode(activity);
    }

    /**
     * Reads the raw resource as UTF-8 line by line and joins the lines with "\r\n", which also
     * leaves a trailing line break. For example, "a\nb" becomes "a\r\nb\r\n".
     */
    private String loadData(int rawResId)
    {
        try
        {
            InputStream inputStream = getResources().openRawResource(rawResId);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
            BufferedReader bufReader = new BufferedReader(inputStreamReader);
            StringBuilder result = new StringBuilder();
            String line = null;
            while((line = bufReader.readLine()) != null)
            {
                result.append(line + "\r\n");
            }
            // The reader is closed only on the success path; after an exception it is not closed
            // here.
            bufReader.close();
            return result.toString();
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
            return "";
        }
    }
}
