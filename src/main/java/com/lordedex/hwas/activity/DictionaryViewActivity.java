/*
 * Shows one calligraphy model passed in from the result list: its title, author, font and keyword
 * as HTML in a WebView, and its image when a file name and URL were passed. Everything is filled
 * in only when the stored user id is positive and both the keyword and the model are present;
 * otherwise the screen stays blank. Tapping the image once it has loaded opens TrainImageActivity
 * with the same file name, URL and the model's last-modified time. onDestroy releases the
 * ImageLoader if one was created.
 */
package com.lordedex.hwas.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordedex.hwas.R;
import com.lordedex.hwas.entity.CalligraphyModel;
import com.lordedex.hwas.util.Const;
import com.lordedex.hwas.util.ImageLoader;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.StatusBarUtil;
import com.lordedex.hwas.util.Utils;

import java.util.Date;

public class DictionaryViewActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = DictionaryViewActivity.class.getSimpleName();

    private Toolbar mToolbar;

    private int mColor = 0xfdfdfd;
    private int mAlpha = 0;

    private SharedPreferences pref;
    /**
     * Read from default shared preferences; a value of 0 leaves the screen unfilled.
     */
    private int userId = 0;

    private TextView tvActivityTitle;
    private WebView wvInfo;
    private ImageView ivIcon;

    private String keyword = "";

    /**
     * Created only when a file name and URL were passed, and stays null otherwise.
     */
    private ImageLoader il;

    private CalligraphyModel model = null;
    private String fileName;
    private String contentUrl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_dictionary_view);

            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);

            tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);
            wvInfo = (WebView) findViewById(R.id.wvInfo);
            ivIcon = (ImageView) findViewById(R.id.ivIcon);

            pref = PreferenceManager.getDefaultSharedPreferences(activity);
            userId = pref.getInt(Const.KEY_USER_ID, 0);
            if(userId > 0){
                Bundle extras = getIntent().getExtras();
                // Missing extras make getExtras return null; the exception is caught below and the
                // screen stays blank.
                keyword = extras.getString("keyword", "");
                model = (CalligraphyModel) extras.getSerializable("model");
                if(!Utils.isEmpty(keyword) && model != null){
                    tvActivityTitle.setText(keyword);
                    // Model fields are joined into the HTML as they are, with no escaping.
                    String content = "<h2>"+model.getTitle()+"</h2>名师："+model.getAuthor()+"<br>"+"字体："+model.getFontName()+"<br>"+"关键字："+model.getKeyword();
                    wvInfo.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);

                    fileName = extras.getString("fileName");
                    contentUrl = extras.getString("contentUrl");
                    if(Utils.isEmpty(fileName) || Utils.isEmpty(contentUrl)){
                        ivIcon.setVisibility(View.GONE);
                    }
                    else{
                        // The screen width is used for both target dimensions, so the image is
                        // requested as a square.
                        int width = getWindowManager().getDefaultDisplay().getWidth();
                        il = new ImageLoader(this, width, width, false);
                        // The model's lastModified is passed here instead of the long extra sent
                        // by the result list.
                        il.loadUrl(ivIcon, fileName, contentUrl, model.getLastModified());

                        // The listener is set only in this branch, so onClick never runs with a
                        // null ImageLoader.
                        ivIcon.setOnClickListener(this);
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
        try {
            if(il != null) il.clearEx();
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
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
                case R.id.ivIcon:
                    // Taps before the image has finished loading are ignored.
                    if (il.isLoaded(ivIcon)) {
                        startIntent(TrainImageActivity.class, fileName, contentUrl, model.getLastModified());
                    }
                    break;
            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    /**
     * lDate must not be null, since getTime is called on it.
     */
    private void startIntent(Class<?> cls, String fName, String url, Date lDate){
        Intent intent = new Intent(this, cls);
        Bundle bundle = new Bundle();
        bundle.putString("fileName", fName);
        bundle.putString("contentUrl", url);
        bundle.putLong("lastModified", lDate.getTime());
        intent.putExtras(bundle);
        startActivity(intent);
    }

}
