/*
 * Lets the user pick a calligraphy stroke, shows its reference images under a drawing canvas, and
 * scores the handwriting against the reference. Selecting starts LayoutStrokeSelectActivity for a
 * result; onActivityResult stores the returned stroke, and showStroke loads its images, sets the
 * title and resets the canvas. Scoring shows a dialog and posts a delayed message to handler,
 * whose doScore renders the reference image and the canvas into bitmaps and compares them pixel by
 * pixel. The toggle, score and clear actions do nothing until selectedStroke is set. Pen colour
 * and width come from static PenConfig fields shared with the drawing view.
 */
package com.lordedex.hwas.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordedex.hwas.R;
import com.lordedex.hwas.entity.CalligraphyStroke;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.ImageLoader;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.StatusBarUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.wpen.DrawPenView2;
import com.lordedex.hwas.wpen.PenConfig;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

public class CalligraphyCopyActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = CalligraphyCopyActivity.class.getSimpleName();
    /**
     * Request code matched in onActivityResult to recognise the stroke picker's reply.
     */
    private static final int REQ_SELECT_STROKE = 11101;
    /**
     * Message code that handler turns into a doScore call.
     */
    private static final int DO_STROKE_SCORE = 11109;

    private int mColor = 0xfdfdfd, mAlpha = 0;                        // 状态栏背景色、透明度
    private Toolbar mToolbar;

    private TextView tvActivityTitle;

    private Button btnSelect;
    private ImageView ivBackground;
    private ImageView ivNormalImage;
    private ImageView ivProcessImage;
    private DrawPenView2 dpvCanvas;

    private CheckBox cbxProcessImage;
    private CheckBox cbxNormalImage;

    private Button btnScore;
    private TextView tvScore;

    private Button btnClear;

    /**
     * Loads both reference images in showStroke; cleared by clearImages, including on destroy.
     */
    private ImageLoader il = null;

    /**
     * Null until the picker returns a stroke.
     */
    private CalligraphyStroke selectedStroke = null;

    /**
     * Progress dialog opened by scoreStroke and dismissed at the end of doScore.
     */
    private AlertDialog alert = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_calligraphy_copy);
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);
            tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);

            btnSelect = (Button) findViewById(R.id.btnSelect);
            ivBackground = (ImageView) findViewById(R.id.ivBackground);
            ivNormalImage = (ImageView) findViewById(R.id.ivNormalImage);
            ivProcessImage = (ImageView) findViewById(R.id.ivProcessImage);
            dpvCanvas = (DrawPenView2) findViewById(R.id.dpvCanvas);

            cbxProcessImage = (CheckBox) findViewById(R.id.cbxProcessImage);
            cbxNormalImage = (CheckBox) findViewById(R.id.cbxNormalImage);
            btnScore = (Button) findViewById(R.id.btnScore);
            tvScore = (TextView) findViewById(R.id.tvScore);
            btnClear = (Button) findViewById(R.id.btnClear);

            il = new ImageLoader(this, 0, 0, false);

            // 按钮事件
            btnSelect.setOnClickListener(this);
            cbxProcessImage.setOnClickListener(this);
            cbxNormalImage.setOnClickListener(this);

            btnScore.setOnClickListener(this);

            btnClear.setOnClickListener(this);
            tvScore.setOnClickListener(this);

            // Assigning the static pen colour here means every later stroke on the canvas uses it;
            // all layers start hidden until a stroke is chosen.
            PenConfig.PEN_COLOUR = ContextCompat.getColor(activity, R.color.tx_red);
            toggleImages(false);

        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            clearImages();
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(activity, mColor, mAlpha);
        StatusBarUtil.setLightMode(activity);
    }

    // 按钮点击事件
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {

                case R.id.btnSelect:
                case R.id.divSelectStroke: {
                    selectStroke();
                    break;
                }
                case R.id.cbxProcessImage: {
                    toggleProcessImage();
                    break;
                }
                case R.id.cbxNormalImage: {
                    toggleNormalImage();
                    break;
                }
                case R.id.btnScore: {
                    scoreStroke();
                    break;
                }
                case R.id.btnClear: {
                    clearStroke();
                    break;
                }
                // Tapping the score text opens the pen-width picker instead of doing any scoring.
                case R.id.tvScore: {
                    selectPenWidth();
                    break;
                }

            }

        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }

    }

    // 返回数据收集
    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);

            // A cancelled pick, or a result without extras, leaves the current stroke and images
            // unchanged; the picker must return the stroke as a Serializable under "stroke".
            if (resultCode == RESULT_OK) { // 返回成功
                Bundle extras = data.getExtras();
                if (extras != null) {
                    if (requestCode == REQ_SELECT_STROKE) {
                        selectedStroke = (CalligraphyStroke)extras.getSerializable("stroke");
                        if (selectedStroke != null) {
                            showStroke();
                        }
                    }
                }
            }

        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }

    }

    /**
     * A delay of zero or less sends the message at once.
     */
    private void sendMessageDelayed(int myMessage, int delayMillis) {
        Message msg = Message.obtain();
        msg.what = myMessage;
        if (delayMillis > 0) {
            handler.sendMessageDelayed(msg, delayMillis);
        } else {
            handler.sendMessage(msg);
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the activity, so
     * doScore runs on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == DO_STROKE_SCORE) { // 打分
                    doScore();
                }
            } catch (Exception e) {
                LogUtil.log(TAG, e.getMessage(), e);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Shows or hides all four layers together; INVISIBLE, unlike GONE, keeps their space in the
     * layout.
     */
    private void toggleImages(boolean willShow) {
        if (willShow) {
            ivProcessImage.setVisibility(View.VISIBLE);
            ivBackground.setVisibility(View.VISIBLE);
            ivNormalImage.setVisibility(View.VISIBLE);
            dpvCanvas.setVisibility(View.VISIBLE);
        } else {
            ivProcessImage.setVisibility(View.INVISIBLE);
            ivBackground.setVisibility(View.INVISIBLE);
            ivNormalImage.setVisibility(View.INVISIBLE);
            dpvCanvas.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Clears the image loader between setCanvasCode(0) and setCanvasCode(1); the same sequence
     * runs before each new stroke and on destroy.
     */
    private void clearImages() {
        dpvCanvas.setCanvasCode(0);
        if (il != null) il.clearEx();

        dpvCanvas.setCanvasCode(1);
    }

    private void selectStroke() {
        Intent intent = new Intent(activity, LayoutStrokeSelectActivity.class);
        Bundle bundle = new Bundle();
        // Asks the picker to show strokes without their children.
        bundle.putBoolean("showChildren", false);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQ_SELECT_STROKE);
    }

    /**
     * Before a stroke is chosen the checkbox can change, but the image stays hidden by the initial
     * toggleImages(false).
     */
    private void toggleProcessImage() {
        if (selectedStroke != null) {
            if (cbxProcessImage.isChecked()) {
                ivProcessImage.setVisibility(View.VISIBLE);
            } else {
                ivProcessImage.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void toggleNormalImage() {
        if (selectedStroke != null) {
            if (cbxNormalImage.isChecked()) {
                ivNormalImage.setVisibility(View.VISIBLE);
            } else {
                ivNormalImage.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void showStroke() {
        if (selectedStroke != null) {

            // Old images and drawing are cleared first; toggleImages(true) then makes every layer
            // visible, and the toggle calls below re-apply each checkbox.
            clearImages();
            toggleImages(true);

            String authorName = selectedStroke.getAuthor();
            String strokeName = selectedStroke.getTitle();
            String strokeSpell = selectedStroke.getKeyword();

            List<CalligraphyStroke> children = selectedStroke.getChildren();
            if (children != null) {
                children.size();
            }

            // For example, author "A", title "B" and keyword "c" give the title "A B c".
            String aName = authorName + " " + strokeName + " " + strokeSpell;
            tvActivityTitle.setText(aName);

            Date lastModified = selectedStroke.getLastModified();

            String processImage = selectedStroke.getProcessImage();
            // An image loads only when it has a path and the stroke has a last-modified date;
            // otherwise its checkbox is not re-applied and the view stays visible.
            if (!Utils.isEmpty(processImage) && lastModified != null) {
                String imgName = Utils.toFileName(processImage);
                String imgUrl = Utils.toUrl(processImage);
                il.loadUrl(ivProcessImage, imgName, imgUrl, lastModified);
                toggleProcessImage();
            }
            String normalImage = selectedStroke.getNormalImage();
            if (!Utils.isEmpty(normalImage) && lastModified != null) {
                String imgName = Utils.toFileName(normalImage);
                String imgUrl = Utils.toUrl(normalImage);
                il.loadUrl(ivNormalImage, imgName, imgUrl, lastModified);
                toggleNormalImage();
            }

            // Each new stroke restores the default width, dropping any width picked through
            // selectPenWidth.
            dpvCanvas.changePaintSize(PenConfig.PEN_WIDTH);
            clearStroke();


        }
    }


    private void scoreStroke() {

        if (selectedStroke != null) {
            alert = DialogUtils.alert(activity, "打分中……");
            // Posting with a short delay lets the main thread draw the dialog before the pixel
            // loop runs on that same thread.
            sendMessageDelayed(DO_STROKE_SCORE, 100);
        }

    }

    private void doScore() throws Exception {

        if (selectedStroke != null) {

            // Both bitmaps use the reference image's size, so the canvas is compared only within
            // that area.
            int w = ivNormalImage.getWidth();
            int h = ivNormalImage.getHeight();

            Bitmap normalBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);//新建一个空的位图
            Canvas normalCanvas = new Canvas(normalBitmap);//把空的位图放进画布
            ivNormalImage.draw(normalCanvas);//在画布上画imageView的内容

            Bitmap drawBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);//新建一个空的位图
            Canvas drawCanvas = new Canvas(drawBitmap);//把空的位图放进画布
            dpvCanvas.draw(drawCanvas);//在画布上画手写的内容

            /**
             * 像素比较方法：原始笔画 normal 与手写 draw 任一有像素计入分母，
             * 两者均有像素计入分子，得分为两者之比的百分数
             */
            long unionPixels = 0;
            long overlapPixels = 0;
            // A pixel counts as empty only when its ARGB value is exactly 0 (fully transparent).
            // For example, 1000 pixels set in either layer and 600 set in both give a ratio of
            // 0.6.
            for (int j = 0; j < h; ++j) {
                for (int i = 0; i < w; ++i) {
                    int normalPixel = normalBitmap.getPixel(i, j);
                    int drawPixel = drawBitmap.getPixel(i, j);
                    if (normalPixel == 0 && drawPixel == 0) {
                        // 两者均无像素，跳过
                    } else {
                        ++unionPixels; // 分母
                        if (normalPixel == 0 || drawPixel == 0) {
                            // 仅一方有像素
                        } else { // 两者均有像素
                            ++overlapPixels; // 分子
                        }
                    }
                }
            }

            // Frees the bitmaps' pixel memory once the counts are taken.
            drawBitmap.recycle();
            normalBitmap.recycle();

            // If both layers are empty, unionPixels is 0 and the result is NaN; DecimalFormat then prints
            // the NaN symbol rather than a number.
            double ratio = (double) overlapPixels / (double) unionPixels;
            // Keeps at least one integer digit and two decimals, so a ratio of 0.6 prints "60.00".
            String pattern = "######0.00";
            DecimalFormat df = new DecimalFormat(pattern); // 设置保留位数
            String score = df.format(ratio * 100);

            tvScore.setText(score);

            if (alert != null) {
                alert.dismiss();
            }
        }

    }

    /**
     * Wipes the handwriting and shows "0" as the score; does nothing until a stroke is chosen.
     */
    private void clearStroke() {
        if (selectedStroke != null) {
            dpvCanvas.reset();
            dpvCanvas.setCanvasCode(1);
            tvScore.setText("0");
        }
    }

    private void selectPenWidth() {
        // The labels run from largest to smallest; the index the dialog returns picks the
        // multiplier in the switch below.
        String[] mlistItems = new String[]{"特大", "很粗", "较粗", "正常", "较小", "很小", "特小"};
        DialogUtils.selectAtBottom(activity, mlistItems,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {

                            // The multiplier applies to the base PEN_WIDTH, not to the current
                            // width, so choices do not compound: with a base of 10, index 2 gives
                            // 12 each time. The result is not written back to PenConfig.
                            float penWidth = PenConfig.PEN_WIDTH;

                            switch (which) {
                                case 0: {
                                    penWidth *= 1.8F;
                                    break;
                                }
                                case 1: {
                                    penWidth *= 1.5F;
                                    break;
                                }
                                case 2: {
                                    penWidth *= 1.2F;
                                    break;
                                }
                                case 3: {
                                    penWidth *= 1.0F;
                                    break;
                                }
                                case 4: {
                                    penWidth *= 0.8F;
                                    break;
                                }
                                case 5: {
                                    penWidth *= 0.4F;
                                    break;
                                }
                                case 6: {
                                    penWidth *= 0.2F;
                                    break;
                                }
                            }

                            dpvCanvas.changePaintSize(penWidth);
                        } catch (Exception e) {

                            LogUtil.log(TAG, e.getMessage());
                        }

                    }
                });


    }
}
