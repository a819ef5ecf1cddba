/*
 * Records camera video with microphone audio into an MPEG-4 file whose path comes from the
 * launching intent's "fileName" extra, showing a live preview on a SurfaceView. The surface
 * callback opens and configures the camera when the surface is created, and stops capture and
 * frees the camera when it is destroyed, so recording depends on an existing surface. initCamera
 * picks a size that becomes both the preview size and the video size, then unlocks the camera so
 * startCapture can hand it to MediaRecorder. A handler loop shows elapsed seconds in the title
 * every 100 ms and stops at maxTime. After a stop, the OK button returns RESULT_OK.
 */
package com.lordedex.hwas.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lordedex.hwas.R;
import com.lordedex.hwas.util.Const;
import com.lordedex.hwas.util.DisplayUtils;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.SizeUtil;
import com.lordedex.hwas.util.StatusBarUtil;
import com.lordedex.hwas.util.Utils;

import java.io.File;
import java.util.Date;
import java.util.List;

public class MediaVideoActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = MediaVideoActivity.class.getSimpleName();
    private static final int SHOW_TIME_CNT = 10901;

    private Toolbar mToolbar;
    /**
     * Title view that is reused to display elapsed recording seconds.
     */
    private TextView tvActivityTitle;

    private SurfaceView svVideo = null;
    private SurfaceHolder videoHolder = null;
    private Button btnOK = null;
    private Button btnCapture = null;

    private int mColor = 0xFDFDFD;

    private int mAlpha = 0;

    private Camera camera = null;
    private MediaRecorder mediaRecorder = null;
    private boolean recording = false;

    /**
     * Screen size in landscape terms, long side as width, used as the target when choosing the
     * preview size.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Size chosen by initCamera and reused by startCapture as the recorded video size, so the
     * recorder's frames match what the camera delivers.
     */
    private int previewWidth = 0;
    private int previewHeight = 0;

    // 录像计时，单位 0.1 秒
    private Date beginTime = null;
    /**
     * Const.VIDEO_DURATION_LIMIT * 10 = 600 ticks of 0.1 s, which is 60 seconds.
     */
    private int maxTime = Const.VIDEO_DURATION_LIMIT * 10;
    /**
     * Elapsed recording time in 0.1 s ticks, clamped to maxTime.
     */
    private int timeCnt = 0;

    private String fileName = "";

    /**
     * Bound to the creating thread's looper, so timer updates run on the UI thread; failures are
     * logged rather than thrown out of the message loop.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                if (msg.what == SHOW_TIME_CNT) {
                    showTimeCnt();
                }
            } catch (Exception ee) {
                LogUtil.log(TAG, ee.getMessage(), ee);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Sends msgID immediately for a zero or negative delay, otherwise after timeMillis.
     */
    private void sendMessageDelayed(int msgID, int timeMillis) {
        Message msg = Message.obtain();
        msg.what = msgID;
        if (timeMillis > 0) {
            handler.sendMessageDelayed(msg, timeMillis);
        } else {
            handler.sendMessage(msg);
        }
    }

    /**
     * Ties the camera's lifetime to the preview surface: the camera opens only once a surface
     * exists for setPreviewDisplay, and is released when the surface goes away.
     */
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                LogUtil.log(TAG, "initCamera begin");
                initCamera();
                LogUtil.log(TAG, "initCamera end");
            } catch (Exception ee) {
                LogUtil.log(TAG, ee.getMessage(), ee);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            try {
                LogUtil.log(TAG, "freeCamera begin");
                // A running recorder holds the unlocked camera and the surface, so it is stopped
                // and released before the camera is freed.
                if (mediaRecorder != null) {
                    stopCapture();
                }
                freeCamera();
                LogUtil.log(TAG, "freeCamera end");
            } catch (Exception ee) {
                LogUtil.log(TAG, ee.getMessage(), ee);
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_media_video);

            //初始化Toolbar
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);

            btnOK = (Button) findViewById(R.id.btnOK);
            btnOK.setVisibility(View.GONE);

            tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);

            svVideo = (SurfaceView) findViewById(R.id.svVideo);
            btnCapture = (Button) findViewById(R.id.btnCapture);

            videoHolder = svVideo.getHolder();
            int width = DisplayUtils.getScreenWidth(activity);
            int height = DisplayUtils.getScreenHeight(activity);
            // 按横屏记录：宽取长边，高取短边
            screenWidth = Math.max(width, height);
            screenHeight = Math.min(width, height);
            // The camera is opened from surfaceCreated rather than here, because the surface does
            // not exist yet during onCreate.
            videoHolder.addCallback(surfaceCallback);

            Intent intent = this.getIntent();
            if (intent != null) {
                Bundle bd = intent.getExtras();
                if (bd != null) {
                    fileName = bd.getString("fileName", "");
                }
            }
            // Without a path, no listeners are attached and capture cannot start.
            if (!Utils.isEmpty(fileName)) {
                btnCapture.setVisibility(View.VISIBLE);
                btnCapture.setOnClickListener(this);
                btnOK.setOnClickListener(this);
            }
        } catch (Exception ee) {
            LogUtil.log(TAG, ee.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The recorder is released first, then freeCamera relocks and releases the camera it
            // was using.
            stopCapture();
            freeCamera();
        } catch (Exception ee) {
            LogUtil.log(TAG, ee.getMessage());
        }
    }

    /**
     * 设置状态栏
     */
    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(activity, mColor, mAlpha);
        StatusBarUtil.setDarkMode(activity);
    }

    @Override
    public void onClick(View v) {
        try {
            int viewId = v.getId();
            switch (viewId) {
                case R.id.btnCapture:
                    if (!recording) {
                        startCapture();
                    } else {
                        stopCapture();
                    }
                    break;
                case R.id.btnOK:
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;
                default:
                    break;
            }
        } catch (Exception ee) {
            LogUtil.log(TAG, ee.getMessage(), ee);
        }
    }

    private void initCamera() {
        // Drops any camera still held so Camera.open can acquire it again.
        freeCamera();
        try {
            camera = Camera.open();

            // Rotates only the on-screen preview by 90 degrees for portrait; recorded frames are
            // tagged separately by the orientation hint in startCapture.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(videoHolder);
            Camera.Parameters params = camera.getParameters();
            LogUtil.log(TAG, "camera.params: ");
            //set prview size
            List<Camera.Size> sizes = params.getSupportedVideoSizes();
            if (sizes == null) {
                sizes = params.getSupportedPreviewSizes();
            }
            // Uses the preview sizes when no separate video sizes are reported, and falls back to
            // the landscape screen size when none is chosen.
            previewWidth = screenWidth;
            previewHeight = screenHeight;
            if (sizes != null && sizes.size() > 0) {
                // Width and height are passed long side first, matching the landscape screen size
                // kept in screenWidth and screenHeight.
                Camera.Size expectSize = SizeUtil.getMinPreviewSize(sizes, screenWidth, screenHeight);
                if (expectSize != null) {
                    previewWidth = expectSize.width;
                    previewHeight = expectSize.height;
                }
            }
            LogUtil.log(TAG, "preview.size=" + previewWidth + "x" + previewHeight);

            List<String> focusModes = params.getSupportedFocusModes();
            // Continuous video focus is requested only when the camera lists it, because
            // setParameters throws on an unsupported mode.
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO) == true) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            params.setPreviewSize(previewWidth, previewHeight);//保持预览尺寸和录制视频尺寸一致
            //set camera params
            camera.setParameters(params);
            camera.startPreview();
            // Unlocking lets MediaRecorder take the camera in startCapture while the preview keeps
            // running.
            camera.unlock();
        } catch (Exception ee) {
            LogUtil.log(TAG, ee.getMessage(), ee);
            // On any failure the partly configured camera is released and camera is left null.
            freeCamera();
        }
    }

    /**
     * lock takes the camera back from MediaRecorder before the preview stops and the camera is
     * released; with camera null nothing happens.
     */
    private void freeCamera() {
        if (camera != null) {
            camera.lock();
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startCapture() {
        File f1 = new File(fileName);
        // Creates missing parent directories so the recorder can open the output path.
        if (f1.getParentFile().exists() == false) {
            f1.getParentFile().mkdirs();
        }
        if (f1.exists()) f1.delete();
        mediaRecorder = new MediaRecorder();              //初始化MediaRecorder
        // Hands over the camera that initCamera opened and unlocked.
        mediaRecorder.setCamera(camera);                  //设置camera

        mediaRecorder.setPreviewDisplay(videoHolder.getSurface());  //设置预览
        mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mr, int what, int extra) {
                // Only the unknown-error code is logged and nothing else is done, so capture
                // continues until the user or the timer stops it.
                if (what == MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN) {
                    try {
                        LogUtil.log(TAG, "mediaRecorder.onError what=" + what + ", extra=" + extra);
                    } catch (Exception ee) {
                        LogUtil.log(TAG, ee.getMessage(), ee);
                    }
                }
            }
        });
        // Info events are only logged; this recorder sets no max duration, so the time limit is
        // enforced by showTimeCnt.
        mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                try {
                    LogUtil.log(TAG, "mediaRecorder.onInfo what=" + what + ", extra=" + extra);
                } catch (Exception ee) {
                    LogUtil.log(TAG, ee.getMessage(), ee);
                }
            }
        });

        // Sources come before the output format, and encoders, size, bit rate and frame rate after
        // it, as MediaRecorder requires.
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);        //设置视频源头
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);           //声音源头

        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);//输出类型
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);//选择音频编码
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);      //选择编码格式

        mediaRecorder.setVideoSize(previewWidth, previewHeight);        //设置视频大小
        // 4 × 1024 × 1024 gives 4,194,304 bits per second.
        mediaRecorder.setVideoEncodingBitRate(4 * 1024 * 1024);  //设置视频码率
        mediaRecorder.setVideoFrameRate(30);    //设置帧频率

        // Stores a 90-degree rotation tag in the file, matching the 90-degree display orientation
        // of the preview.
        mediaRecorder.setOrientationHint(90);   //视频角度90为竖屏
        LogUtil.log(TAG, "videoSize=" + previewWidth + "x" + previewHeight);

        mediaRecorder.setOutputFile(fileName);     //设置路径

        // State and UI change only if prepare and start succeed; on failure the exception is
        // logged, recording stays false and the button still reads as before.
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
            LogUtil.log(TAG, "录像开始\r\n" + fileName);
            timeCnt = 0;
            beginTime = new Date();
            recording = true;
            btnCapture.setText("停止");
            btnOK.setVisibility(View.GONE);
            sendMessageDelayed(SHOW_TIME_CNT, 0);
        } catch (Exception ee) {
            LogUtil.log(TAG, ee.getMessage(), ee);
        }
    }

    private void stopCapture() {
        if (mediaRecorder != null) {
            try {
                // Listeners and the preview surface are detached before stop; any exception from
                // these calls is logged and release still runs.
                mediaRecorder.setOnErrorListener(null);
                mediaRecorder.setOnInfoListener(null);
                mediaRecorder.setPreviewDisplay(null);
                mediaRecorder.stop();
            } catch (IllegalStateException ee) {
                LogUtil.log(TAG, ee.getMessage(), ee);
            } catch (RuntimeException ee) {
                LogUtil.log(TAG, ee.getMessage(), ee);
            } catch (Exception ee) {
                LogUtil.log(TAG, ee.getMessage(), ee);
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }
        recording = false;
        // The file check only chooses the log message; the OK button is shown either way.
        File f1 = new File(fileName);
        if (f1.exists()) {
            LogUtil.log(TAG, "录像成功\r\n" + fileName + "\r\nfileLength=" + f1.length());
        } else {
            LogUtil.log(TAG, "录像失败\r\n" + fileName);
        }
        btnCapture.setText("开始");
        btnOK.setVisibility(View.VISIBLE);
    }

    /**
     * Ticks come from elapsed wall-clock time; for example 5,070 ms since beginTime gives 50
     * ticks, shown as "5.0" in the title.
     */
    private void showTimeCnt() {
        try {
            Date endTime = new Date();
            long msValue = 0;
            int cntValue = 0;
            try {
                msValue = endTime.getTime() - beginTime.getTime();
                cntValue = (int) (msValue / 100);
            } catch (Exception ee) {
                LogUtil.log(TAG, ee.getMessage(), ee);
                return;
            }

            try {
                boolean exceed = false;
                timeCnt = cntValue;
                // Past maxTime the count is clamped and capture stops, which also ends the 100 ms
                // repost loop.
                if (timeCnt > maxTime) {
                    timeCnt = maxTime;
                    exceed = true;
                }
                tvActivityTitle.setText(String.format("%.1f", timeCnt / 10.0f));
                if (exceed) {
                    stopCapture();
                } else {
                    if (mediaRecorder != null && recording)
                        sendMessageDelayed(SHOW_TIME_CNT, 100);
                }
            } catch (Exception ee) {
                LogUtil.log(TAG, ee.getMessage(), ee);
            }
        } catch (Exception ee) {
            LogUtil.log(TAG, ee.getMessage(), ee);
        }
    }
}
