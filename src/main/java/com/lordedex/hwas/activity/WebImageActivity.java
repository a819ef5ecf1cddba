/*
 * Shows a single image whose address arrives in the imageUrl extra. Utils.toFileName turns the
 * address into a local file name. When that name is non-empty, ImageLoader loads the picture into
 * the ImageView, given both the file name and the URL. The loader is created in onCreate and
 * cleared with clearEx in onDestroy.
 */
package com.lordedex.hwas.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordedex.hwas.R;
import com.lordedex.hwas.util.ImageLoader;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.StatusBarUtil;
import com.lordedex.hwas.util.Utils;

import java.io.File;
import java.util.Date;

//显示图片页面
public class WebImageActivity extends BaseActivity {
    private static final String TAG = WebImageActivity.class.getSimpleName();

    private Toolbar mToolbar; //标题栏
    private TextView tvActivityTitle; //标题栏标题

    private ImageView ivImage; //图片区

    private int mColor = 0xfdfdfd; //默认状态栏颜色
    private int mAlpha = 0; //透明度

    private String fileName = ""; //图片文件名
    private String imageUrl = ""; //图片文件路径

    private ImageLoader imageLoader = null; //图片下载工具

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_web_image);

            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);

            Rect rect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            int screenWidth = rect.right;
            int screenHeight = rect.bottom;

            // Created before the extras are read, so onDestroy can still clear it if reading them
            // throws.
            imageLoader = new ImageLoader(activity, 0, 0, false);

            tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);

            ivImage = (ImageView) findViewById(R.id.ivImage);

            Bundle extras = getIntent().getExtras();

            imageUrl = extras.getString("imageUrl", "");

            fileName = Utils.toFileName(imageUrl);
            // When toFileName yields an empty name, nothing is loaded and the image view stays as
            // the layout defines it.
            if (!Utils.isEmpty(fileName)) {
                File file = new File(fileName);
                // The current time is passed along on each opening of this screen.
                imageLoader.loadUrl(ivImage, fileName, imageUrl, new Date());
            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (imageLoader != null) {
                // Runs after super.onDestroy, and any exception is only logged so teardown still
                // completes.
                imageLoader.clearEx();
            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(activity, mColor, mAlpha);
        StatusBarUtil.setLightMode(activity);
    }
}
