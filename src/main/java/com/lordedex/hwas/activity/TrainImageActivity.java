/*
 * Opens a local image file named in the intent and loads it into an image view, bounded by the
 * visible window minus the toolbar height. An ImageLoader is created in onCreate with those bounds
 * and released in onDestroy. The status bar is tinted the same way as on the lesson pager screen.
 */
package com.lordedex.hwas.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordedex.hwas.R;
import com.lordedex.hwas.util.Const;
import com.lordedex.hwas.util.ImageLoader;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.StatusBarUtil;
import com.lordedex.hwas.util.Utils;

import java.io.File;

/**
 * 
 * @ClassName: TrainImageActivity
 * @Description: 显示图片
 */
public class TrainImageActivity extends BaseActivity
{
    private static final String TAG = TrainImageActivity.class.getSimpleName();

    private Toolbar mToolbar;
    private TextView tvActivityTitle;
    private ImageView ivImage;

    private int mColor = 16645629;
    private int mAlpha = 0;

    private String fileName = "";
    private ImageLoader il = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try
        {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_train_image);
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);

            Rect outRect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
            int screenWidth = outRect.right;
            // The usable height is the visible frame's bottom minus Const.ACTIVITY_TOOLBAR_HEIGHT
            // (81) pixels. For example, a bottom of 1920 gives 1839. Width is the frame's right
            // edge.
            int screenHeight = outRect.bottom - Const.ACTIVITY_TOOLBAR_HEIGHT;
            // The loader is built before any extras are read, so it exists even when no file name
            // arrives.
            il = new ImageLoader(activity, screenWidth, screenHeight, true);

            tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);
            ivImage = (ImageView) findViewById(R.id.ivImage);
            Bundle bundle = getIntent().getExtras();
            // Missing extras throw into the catch below and are logged; an empty name simply
            // leaves the image view blank.
            fileName = bundle.getString("fileName", "");
            if (!Utils.isEmpty(fileName))
            {
                File file = new File(fileName);
                il.loadFile(ivImage, fileName);
            }
        } catch (Exception e)
        {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        try
        {
            // il is still null if onCreate failed before the loader was created.
            if (il != null)
            {
                il.clearEx();
            }
        } catch (Exception e)
        {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    @Override
    protected void setStatusBar()
    {
        StatusBarUtil.setColor(activity, mColor, mAlpha);
        StatusBarUtil.setLightMode(activity);
    }
}
