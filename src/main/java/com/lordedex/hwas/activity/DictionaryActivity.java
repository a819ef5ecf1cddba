/*
 * Search form for a single character that hands the query to DictionaryPagerActivity. onCreate
 * requires a positive user id in the default SharedPreferences. Any extras from the launching
 * intent prefill the keyword and the article-category scope. Pressing the search button runs
 * searchModel. That method checks the input and forwards the keyword, the category values and the
 * checkbox state as extras.
 */
package com.lordedex.hwas.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lordedex.hwas.R;
import com.lordedex.hwas.util.Const;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.StatusBarUtil;
import com.lordedex.hwas.util.Utils;

public class DictionaryActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "DictionaryActivity";
    private Toolbar mToolbar;
    private TextView tvActivityTitle;
    private EditText editKeyword;
    private Button btnSearch;
    private CheckBox cbxOnlyOfArticle;

    private int mColor = 0xfdfdfd;
    private int mAlpha = 0;

    private int userId = 0;
    private SharedPreferences pref;

    private String keyword = "";
    /**
     * These three values are copied from the launching extras and passed through to the pager
     * screen unchanged.
     */
    private int fontCategoryIdDefault = 0;
    private int articleCategoryId = 0;
    private String articleCategoryName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_dictionary);
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);
            tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);
            editKeyword = (EditText) findViewById(R.id.editKeyword);
            btnSearch = (Button) findViewById(R.id.btnSearch);
            cbxOnlyOfArticle = (CheckBox) findViewById(R.id.cbxOnlyOfArticle);

            pref = PreferenceManager.getDefaultSharedPreferences(activity);
            // Unlike the settings screen, the user id is read from preferences rather than from
            // the intent.
            userId = pref.getInt(Const.KEY_USER_ID, 0);
            // Without a stored user the search button gets no listener, so searching is
            // impossible.
            if (userId <= 0) {
                return;
            }

            Bundle bundle = getIntent().getExtras();
            // If there are no extras, the fields keep their defaults and the checkbox keeps its
            // layout state.
            if (bundle != null) {
                articleCategoryId = bundle.getInt("articleCategoryId", 0);
                articleCategoryName = bundle.getString("articleCategoryName", "");
                fontCategoryIdDefault = bundle.getInt("fontCategoryIdDefault", 0);

                keyword = bundle.getString("keyword", "").trim();
                if (!Utils.isEmpty(keyword)) {
                    editKeyword.setText(keyword);
                }

                // The scope option appears only when both a positive category id and a name exist.
                // For example, id 5 with a name shows the checkbox checked, so onlyOfArticle is
                // sent as true. Otherwise it is hidden and unchecked, so false is sent.
                if (articleCategoryId > 0 && !Utils.isEmpty(articleCategoryName)) {
                    cbxOnlyOfArticle.setText("只搜【" + articleCategoryName + "】相关的字");
                    cbxOnlyOfArticle.setVisibility(View.VISIBLE);
                    cbxOnlyOfArticle.setChecked(true);
                } else {
                    cbxOnlyOfArticle.setText("只搜本文库相关的字");
                    cbxOnlyOfArticle.setVisibility(View.GONE);
                    cbxOnlyOfArticle.setChecked(false);
                }
            }
            btnSearch.setOnClickListener(this);
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 设置状态栏
     */
    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(activity, mColor, mAlpha);
        StatusBarUtil.setLightMode(activity);
    }

    @Override
    public void onClick(final View v) {
        try {
            if (v.getId() == R.id.btnSearch) {
                searchModel();
            }
        } catch (Exception e) {
            // Unlike the settings screen, failures here are only logged, with no dialog shown to
            // the user.
            LogUtil.log(TAG, e.getMessage());
        }
    }

    private void searchModel() {
        String dicword = editKeyword.getText().toString().trim();//要搜索的字
        // Whitespace-only input trims to empty and is rejected here, so it never reaches the pager
        // screen.
        if (Utils.isEmpty(dicword)) {
            DialogUtils.alert(activity, "要搜索的单字不能为空");
            return;
        }

        Intent it = new Intent(activity, DictionaryPagerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("keyword", dicword);
        bundle.putInt("fontCategoryIdDefault", fontCategoryIdDefault);
        bundle.putInt("articleCategoryId", articleCategoryId);
        bundle.putString("articleCategoryName", articleCategoryName);
        // Sends the checkbox's current state, so the user can untick it to search beyond the
        // category.
        bundle.putBoolean("onlyOfArticle", cbxOnlyOfArticle.isChecked());
        it.putExtras(bundle);
        startActivity(it);
    }
}
