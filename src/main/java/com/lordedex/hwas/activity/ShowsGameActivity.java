/*
 * Offers two image tiles that open either the shows list or the game list, forwarding the user id
 * received in the launching intent. The tiles get click handlers only when that id is positive, so
 * without one the screen does not react to taps.
 */
package com.lordedex.hwas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordedex.hwas.R;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.StatusBarUtil;

public class ShowsGameActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ShowsGameActivity.class.getSimpleName();

    private int mColor = 0xfdfdfd;
    private int mAlpha = 0;

    private Toolbar mToolbar;
    private int userId = 0;

    private TextView tvActivityTitle;
    private ImageView ivItem1;
    private ImageView ivItem2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_shows_game);
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);


            tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);

            ivItem1 = (ImageView) findViewById(R.id.ivItem1);
            ivItem2 = (ImageView) findViewById(R.id.ivItem2);

            // A missing extras bundle throws here and is logged by the catch below, leaving the
            // tiles without listeners.
            Bundle bundle = getIntent().getExtras();
            userId = bundle.getInt("userId", 0);

            if (userId > 0) {
                ivItem1.setOnClickListener(this);
                ivItem2.setOnClickListener(this);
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
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.ivItem1:
                    showActivity(ShowsListActivity.class);
                    break;
                case R.id.ivItem2:
                    showActivity(GameListActivity.class);
                    break;
            }
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage(), ex);
        }
    }

    /**
     * Starts the given activity with a fresh bundle holding only the user id, which the target
     * screens read under the same "userId" key; userId is always positive here because clicks are
     * only wired when it is.
     */
    private void showActivity(Class cls) {
        Intent intent = new Intent(activity, cls);

        Bundle bundle = new Bundle();
        bundle.putInt("userId", userId);
        intent.putExtras(bundle);

        startActivity(intent);
    }

}
