/*
 * Shows the detail page for one Shows record passed in the launching intent. onCreate wires the
 * views, reads the user id and the serialized record, and selects the first tab, which loads the
 * record. Two toggle buttons act as mutually exclusive tabs: toggleType checks the chosen one,
 * unchecks the other and, when a user id is present, calls loadData. loadData fills the title,
 * loads the portrait through the ImageLoader and shows either a hosted HTML page or inline text in
 * the web view. The ImageLoader created in onCreate is cleared in onDestroy.
 */
package com.lordedex.hwas.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lordedex.hwas.R;
import com.lordedex.hwas.entity.Shows;
import com.lordedex.hwas.util.ImageLoader;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.StatusBarUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.WebViewEx;

import java.util.Date;

public class ShowsDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ShowsDetailActivity.class.getSimpleName();

    /**
     * Status bar colour and alpha handed to StatusBarUtil in setStatusBar.
     */
    private int mColor = 0xfdfdfd;
    private int mAlpha = 0;

    private Toolbar mToolbar;
    private int userId = 0;

    private TextView tvActivityTitle;
    private ImageView ivIcon;
    private TextView tvTitle;
    private ToggleButton btnType1;
    private ToggleButton btnType2;
    private WebViewEx webViewEx;

    private Shows item;

    private ImageLoader il = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any failure during setup, including a missing extras bundle, is logged rather than
        // propagated, so the screen keeps whatever was wired up before the failure.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_shows_detail);
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);

            il = new ImageLoader(activity, 0, 0, false);

            tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);
            ivIcon = (ImageView) findViewById(R.id.ivIcon);

            tvTitle = (TextView) findViewById(R.id.tvTitle);

            btnType1 = (ToggleButton) findViewById(R.id.btnType1);
            btnType2 = (ToggleButton) findViewById(R.id.btnType2);

            webViewEx = (WebViewEx) findViewById(R.id.webViewEx);
            webViewEx.setActivity(activity);

            btnType1.setOnClickListener(this);
            btnType2.setOnClickListener(this);

            Bundle bundle = getIntent().getExtras();
            userId = bundle.getInt("userId", 0);
            item = (Shows)bundle.getSerializable("shows");

            // Initial content loads only with a positive user id and a record; otherwise both tabs
            // stay unselected until one is clicked.
            if (userId > 0 && item != null) {
                toggleType(R.id.btnType1);
            }
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage(), ex);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (il != null) {
                il.clearEx();
            }
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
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
                case R.id.btnType1:
                case R.id.btnType2:
                    toggleType(v.getId());
                    break;
            }
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }
    /**
     * Checks only the toggle whose id matches vid and unchecks the other, so the pair behaves like
     * a radio group and re-clicking the selected tab leaves it checked.
     */
    private void toggleType(int vid) {
        if (vid == btnType1.getId()) {
            btnType1.setChecked(true);
        } else {
            btnType1.setChecked(false);
        }

        if (vid == btnType2.getId()) {
            btnType2.setChecked(true);
        } else {
            btnType2.setChecked(false);
        }

        if (userId > 0) {
            loadData(vid);
        }
    }

    /**
     * Does nothing when no record was received.
     */
    private void loadData(int vid) {
        if (item != null) {
            String title = item.getTitle();
            String description = item.getDescription();

            tvTitle.setText(title);

            String portrait = item.getPortrait();
            Date lastModified = item.getLastModified();
            // The portrait is loaded only when both a path and a modification date exist; the date
            // goes to the loader together with the file name and URL derived from the path.
            if (!Utils.isEmpty(portrait) && lastModified != null) {
                String fileName = Utils.toFileName(portrait);
                String url = Utils.toUrl(portrait);
                il.loadUrl(ivIcon, fileName, url, lastModified);
            }

            // Tab one uses the first HTML id and tab two the second; any other vid leaves 0, which
            // falls through to inline text.
            int htmlId = 0;
            if (vid == R.id.btnType1) {
                htmlId = item.getHtmlId();
            } else if (vid == R.id.btnType2) {
                htmlId = item.getHtmlId2();
            }
            // A positive id is formatted into the content page address, e.g. id 42 yields
            // Content42.html; otherwise the description is shown, or the title when the
            // description is empty.
            if (htmlId > 0) {
                String url = String.format("https://storage.example/attach/HtmlFile/Content/Content%d.html", htmlId);
                webViewEx.loadUrl(url);
            } else {
                webViewEx.loadData(Utils.isEmpty(description) ? title : description);
            }
        }

    }
}
