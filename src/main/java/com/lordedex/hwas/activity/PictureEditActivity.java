/*
 * Lets the user annotate a local image file and upload the result. Once the container has its
 * first real size, ImageLoader loads the file into the zoomable PinchImageView, a backup copy is
 * taken, and the toolbar buttons and mode radio buttons are wired up. In draw or mask mode, a
 * transparent overlay bitmap the size of the container takes touch strokes, or text returned by
 * PictureMaskActivity. Switching mode, clearing or saving first merges the overlay into the shown
 * bitmap through the rectSrc/rectDst mapping that beginEdit computed. Save writes the merged
 * bitmap back to the same file as JPEG and uploads it; the server's answer becomes this activity's
 * result.
 */
package com.lordedex.hwas.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lordedex.hwas.R;
import com.lordedex.hwas.util.Const;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.HttpUtil;
import com.lordedex.hwas.util.HttpUtilListener;
import com.lordedex.hwas.util.ImageLoader;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.StatusBarUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.PinchImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PictureEditActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    private static final String TAG = PictureEditActivity.class.getSimpleName();
    /**
     * Request code for PictureMaskActivity; onActivityResult uses it to tell the returned mask
     * text apart from other results.
     */
    private static final int REQ_IMAGE_MASK = 12301;

    /**
     * Stroke width and text size in bitmap pixels; setPaintFactor divides them by the
     * view-to-bitmap ratio so they keep this size after the overlay is scaled into the bitmap.
     */
    private static final float  IMG_DRAW_STROKE_WIDTH = 3f;
    private static final float  IMG_MASK_TEXT_SIZE = 36f;

    private Toolbar mToolbar;
    private TextView tvActivityTitle;
    private Button   btnClear;
    private Button   btnSave;
    private FrameLayout     divContainer;
    private PinchImageView  ivPicture;
    private ImageView       ivEdit;
    private RadioGroup      rgAction;
    private RadioButton     rbView;
    private RadioButton     rbDraw;
    private RadioButton     rbMask;
    /**
     * rectSrc is the part of the overlay (view coordinates) that covers the picture, and rectDst
     * is the same area in bitmap coordinates; both are set in beginEdit and used in endEdit.
     */
    private RectF           rectDst;
    private Rect            rectSrc;

    /**
     * Status bar colour and alpha that setStatusBar passes to StatusBarUtil.
     */
    private int mColor = 0xfdfdfd;
    private int mAlpha = 0;

    private String entityName = "";
    private String entityField = "";
    private String entityId = "";
    private String fileName = "";
    private ImageLoader il = null;

    /**
     * bmpBak is an immutable copy of the loaded bitmap, used by doClear to undo everything;
     * bmpView is the loaded bitmap that canvasView draws into; bmpEdit is the overlay that exists
     * only while draw or mask mode is active.
     */
    private Bitmap  bmpBak = null;
    private Bitmap  bmpView = null;
    private Bitmap  bmpEdit = null;
    private Canvas  canvasView = null;
    private Canvas  canvasEdit = null;
    private Paint   paint = null;
    private int     containerWidth = 0;
    private int     containerHeight = 0;
    /**
     * Last touch point: the start of the next line segment in draw mode, or the text anchor in
     * mask mode.
     */
    private float   x0 = 0f;
    private float   y0 = 0f;
    /**
     * Set by any finished touch; savePicture skips the upload while it is false.
     */
    private boolean hasModified = false;
    /**
     * Average ratio of bitmap pixels to shown pixels at the zoom level current when editing began.
     */
    private float   factor = 1.0f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_picture_edit);
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);

            tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);
            btnClear = (Button) findViewById(R.id.btnClear);
            btnSave = (Button) findViewById(R.id.btnSave);
            divContainer = (FrameLayout) findViewById(R.id.divContainer);
            ivPicture = (PinchImageView) findViewById(R.id.ivPicture);
            ivEdit = (ImageView) findViewById(R.id.ivEdit);

            rgAction = (RadioGroup) findViewById(R.id.rgAction);
            rbView = (RadioButton) findViewById(R.id.rbView);
            rbDraw = (RadioButton) findViewById(R.id.rbDraw);
            rbMask = (RadioButton) findViewById(R.id.rbMask);

            ivEdit.setVisibility(View.GONE);

            // Extras: fileName is the local image path that is edited and overwritten, and
            // entityName/entityField/entityId identify the upload target.
            Bundle bundle = getIntent().getExtras();
            fileName = bundle.getString("fileName", "");
            entityName = bundle.getString("entityName", "");
            entityField = bundle.getString("entityField", "");
            entityId = bundle.getString("entityId", "");

            String title = bundle.getString("title", "");


            if (!Utils.isEmpty(title))
                tvActivityTitle.setText(title);

            // Without a file name nothing is loaded and no click or touch listeners are set, so
            // the screen stays inert.
            if (!Utils.isEmpty(fileName))
            {
                ViewTreeObserver vto = divContainer.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The layout listener stays registered and fires on every layout pass. The
                        // containerWidth/containerHeight guard makes loading happen only once, after the container has a
                        // real size.
                        try {
                            // 仅在首次布局完成后加载图片
                            if (containerWidth == 0 && containerHeight == 0)
                            {
                                containerWidth = divContainer.getWidth();
                                containerHeight = divContainer.getHeight();

                                // The loader is sized to the container, so the bitmap it hands
                                // back can be smaller than the file on disk.
                                il = new ImageLoader(activity, containerWidth, containerHeight, true);
                                il.loadFile(ivPicture, fileName);

                                if (il.isLoaded(ivPicture))
                                {
                                    //背景显示
                                    bmpView = il.getBitmap(ivPicture);

                                    if (bmpView != null)
                                    {
                                        // The copy is made before any drawing, so it holds the
                                        // picture as loaded.
                                        bmpBak = bmpView.copy(bmpView.getConfig(), false);

                                        // Drawing on canvasView changes bmpView directly, which is
                                        // the bitmap ivPicture is showing.
                                        canvasView = new Canvas(bmpView);

                                        paint = new Paint();
                                        paint.setAntiAlias(true);
                                        paint.setTextAlign(Paint.Align.LEFT);
                                        // The default colour is red, and a factor of 1 gives the
                                        // base stroke width and text size until beginEdit rescales
                                        // them.
                                        setPaintColor(Color.RED);
                                        setPaintFactor(1f);

                                        // The listeners are attached only after a bitmap exists,
                                        // so the handlers below can use bmpView, paint and
                                        // canvasView without null checks.
                                        ivEdit.setOnTouchListener(PictureEditActivity.this);

                                        rbView.setOnClickListener(PictureEditActivity.this);
                                        rbDraw.setOnClickListener(PictureEditActivity.this);
                                        rbMask.setOnClickListener(PictureEditActivity.this);

                                        btnClear.setOnClickListener(PictureEditActivity.this);
                                        btnSave.setOnClickListener(PictureEditActivity.this);

                                    }
                                }

                            }

                        } catch (Exception e) {
                            LogUtil.log(TAG, e.getMessage(), e);
                        }
                    }
                });

            }

        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    @Override
    protected void onDestroy()
    {
        // The canvases are detached before the bitmaps are recycled. bmpView is not recycled here;
        // it came from the ImageLoader, whose clearEx runs last.
        super.onDestroy();

        try
        {
            if (canvasView != null)
                canvasView.setBitmap(null);

            if (canvasEdit != null)
                canvasEdit.setBitmap(null);

            if (bmpBak != null)
            {
                bmpBak.recycle();
                bmpBak = null;
            }

            if (bmpEdit != null)
            {
                bmpEdit.recycle();
                bmpEdit = null;
            }

            if (il != null)
                il.clearEx();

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

    @Override
    public void onClick(View v) {
        try
        {
            switch (v.getId())
            {
                case R.id.btnClear:
                {
                    doClear();
                    break;
                }
                case R.id.btnSave:
                {
                    doSave();
                    break;
                }
                // Any mode change goes through doAction, which first commits the current overlay.
                case R.id.rbView:
                case R.id.rbDraw:
                case R.id.rbMask:
                {
                    doAction(v.getId());
                    break;
                }
            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        try
        {
            // Coordinates are relative to ivEdit, which is the only view this listener is set on.
            float x = motionEvent.getX();
            float y = motionEvent.getY();

            // In draw mode, DOWN records the start point, each MOVE draws a segment from the
            // previous point and moves it forward, and UP or CANCEL draws the last segment. In
            // mask mode only the lift point matters.
            switch (motionEvent.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                {
                    if (rbDraw.isChecked())
                    {
                        x0 = x;
                        y0 = y;
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                {
                    if (!hasModified)
                        hasModified = true;
                    if (rbDraw.isChecked())
                    {
                        // canvasEdit exists only after beginEdit; if rbDraw is checked without the
                        // overlay having been created, the exception is caught and logged below.
                        canvasEdit.drawLine(x0, y0, x, y, paint);
                        ivEdit.invalidate();
                    }
                    else if (rbMask.isChecked())
                    {
                        // The lift point is kept as the text anchor that showMask uses after
                        // PictureMaskActivity returns.
                        x0 = x;
                        y0 = y;
                        doMask();
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE:
                {
                    if (rbDraw.isChecked())
                    {
                        if (!hasModified)
                            hasModified = true;
                        canvasEdit.drawLine(x0, y0, x, y, paint);
                        ivEdit.invalidate();
                        x0 = x;
                        y0 = y;
                    }
                    break;
                }
            }

        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
        // Returning true claims the gesture, so MOVE and UP events keep arriving for this view.
        return true;
    }

    @Override
    protected void onActivityResult(int request_code, int result_code, Intent data) {
        try {
            super.onActivityResult(request_code, result_code, data);
            // If the mask screen is left with back, the result code is not RESULT_OK and nothing
            // is drawn.
            if (result_code == RESULT_OK && data != null)
            {
                Bundle b = data.getExtras(); //data为B中回传的Intent
                if (b != null)
                {
                    if (request_code == REQ_IMAGE_MASK )
                    {
                        String maskContent = b.getString("maskContent");
                        showMask(maskContent);
                    }
                }
            }

        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    /**
     * For example, with a factor of 2 the overlay stroke is 1.5 view pixels and the text is 18.
     * After endEdit scales the overlay by 2, they become 3 and 36 bitmap pixels.
     */
    private void setPaintFactor(float f)
    {
        paint.setStrokeWidth(IMG_DRAW_STROKE_WIDTH / f);
        paint.setTextSize(IMG_MASK_TEXT_SIZE / f);
    }

    private void setPaintColor(int color)
    {
        paint.setColor(color);
    }

    /**
     * Merges any existing overlay, then starts a fresh one unless view mode was chosen. In view
     * mode the overlay is hidden, so pinch and zoom reach ivPicture again.
     */
    private void doAction(int id)
    {
        endEdit();
        if (id != R.id.rbView)
        {
            beginEdit();
        }
    }

    private void doMask()
    {
        Intent intent = new Intent(activity, PictureMaskActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("editContent", "");
        intent.putExtras(bundle);
        startActivityForResult(intent, REQ_IMAGE_MASK);
    }

    /**
     * Moves the anchor left or up so the text's measured bounds fit inside the container. For
     * example, with a width of 1080, a text width of 200 and x0 at 1000, x0 becomes 880.
     */
    private void showMask(String content)
    {
        Rect rect = new Rect();
        paint.getTextBounds(content, 0, content.length(), rect);
        if (x0 + rect.width() > containerWidth)
            x0 = containerWidth - rect.width();
        if (y0 + rect.height() > containerHeight)
            y0 = containerHeight - rect.height();
        canvasEdit.drawText(content, x0, y0, paint);
        ivEdit.invalidate();
    }

    private void beginEdit()
    {
        try
        {
            if (bmpView != null)
            {
                // Maps the visible part of the zoomed image to bitmap pixels. For example: a
                // 1080x1920 container, an image bound of (-540, 200, 1620, 1820) and a 4320x3240
                // bitmap. Then src is (0, 200, 1080, 1820), both factors are 2, dst is (1080, 0,
                // 3240, 3240), and factor is 2.
                RectF rect = ivPicture.getImageBound(null);
                // Clamped to the container, because only the on-screen part of the image can be
                // drawn on.
                float srcLeft = Math.max(0f, rect.left);
                float srcTop = Math.max(0f, rect.top);
                float srcRight = Math.min(containerWidth, rect.right);
                float srcBottom = Math.min(containerHeight, rect.bottom);

                rectSrc = new Rect((int)srcLeft, (int)srcTop, (int)srcRight, (int)srcBottom);

                float bitmapWidth = bmpView.getWidth();
                float bitmapHeight = bmpView.getHeight();
                float shownWidth = rect.width();
                float shownHeight = rect.height();

                // 视图坐标到位图坐标的缩放比例
                float xFactor = bitmapWidth / shownWidth;
                float yFactor = bitmapHeight / shownHeight;

                // The offset of the clamped edge from the image's true edge, scaled into bitmap
                // pixels.
                float dstLeft = (srcLeft - rect.left) * xFactor;
                float dstTop = (srcTop - rect.top) * yFactor;
                float dstRight = (srcRight - srcLeft) * xFactor + dstLeft;
                float dstBottom = (srcBottom - srcTop) * yFactor + dstTop;

                rectDst = new RectF(dstLeft, dstTop, dstRight, dstBottom);

                factor = (xFactor + yFactor) / 2f;
                setPaintFactor(factor);

                // A new blank, fully transparent overlay is made for each edit session, so strokes
                // from earlier sessions live only in bmpView.
                bmpEdit = Bitmap.createBitmap(containerWidth, containerHeight, Bitmap.Config.ARGB_8888);

                canvasEdit = new Canvas(bmpEdit);

                ivEdit.setVisibility(View.VISIBLE);
                ivEdit.setImageBitmap(bmpEdit);
            } // if (bmpView != null)

        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    private void endEdit()
    {
        try
        {
            if (bmpEdit != null)
            {
                // Scales the overlay's picture area from rectSrc onto rectDst in bmpView. Strokes
                // outside the picture bounds are dropped.
                canvasView.drawBitmap(bmpEdit, rectSrc, rectDst, paint);
                ivEdit.setVisibility(View.GONE);
                ivPicture.invalidate();
                ivEdit.setImageBitmap(null);

                canvasEdit.setBitmap(null);
                bmpEdit.recycle();
                bmpEdit = null;

                System.gc();
            }

        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    /**
     * Commits the current overlay and opens a new one for the checked mode, then paints the backup
     * over bmpView, which removes all annotations. hasModified stays as it was.
     */
    private void doClear()
    {
        doAction(rgAction.getCheckedRadioButtonId());
        if (canvasView != null && bmpBak != null)
        {
            canvasView.drawBitmap(bmpBak, 0, 0, null);
            ivPicture.invalidate();
        }
    }

    private void doSave() throws IOException {
        // Pending strokes are merged first so the saved JPEG includes them. The file at fileName
        // is replaced even when nothing was changed.
        doAction(rgAction.getCheckedRadioButtonId());
        File file = new File(fileName);
        if (file.exists())
            file.delete();
        file.createNewFile();
        FileOutputStream outStream = new FileOutputStream(file);
        try {
            // Quality 100; the size is reduced later by shrinkImageToSize before the upload.
            bmpView.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
        } finally {
            outStream.close();
        }
        savePicture();
    }

    private void savePicture()
    {
        // With no changes or a missing entity field, the activity closes without setting a result,
        // so the caller receives RESULT_CANCELED.
        if (!hasModified || Utils.isEmpty(fileName) || Utils.isEmpty(entityName) || Utils.isEmpty(entityField) || Utils.isEmpty(entityId))
        {
            finish();
            return;
        }

        String url = Const.FILE_UPLOAD_URL;
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("entityName", entityName));
        params.add(new BasicNameValuePair("entityField", entityField));
        params.add(new BasicNameValuePair("entityId", entityId));

        Utils.shrinkImageToSize(activity, fileName, Const.IMG_FILE_LIMIT);

        HttpUtil.doUpload(activity, "保存中", url, params, fileName, new HttpUtilListener() {
            @Override
            public void onFinish(String response) {
                try {
                    // A non-empty response is returned to the caller as urlPath; an empty one
                    // keeps the screen open and shows a failure alert.
                    if (!Utils.isEmpty(response))
                    {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("urlPath", response);
                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    else
                        DialogUtils.alert(activity, "提示", "保存失败");
                } catch (Exception e) { LogUtil.log(TAG, e.getMessage(), e);
                    DialogUtils.alert(activity, "错误", "保存失败：" + e.getMessage());
                }
            }

            @Override
            public void onError(Exception ex) {
                LogUtil.log(TAG, "服务端错误：" + ex.getMessage(), ex);
                // Errors that Utils.isConnectError recognises are only logged here, with no alert.
                if (!Utils.isConnectError(ex))
                    DialogUtils.alert(activity, "服务端错误", "保存失败：" + ex.getMessage());
            }
        });
    }
}
