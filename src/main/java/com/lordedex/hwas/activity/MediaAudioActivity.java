/*
 * Records microphone audio into a file whose path comes from the launching intent's "fileName"
 * extra, using a MediaRecorder that writes 3GPP with AMR-NB audio. The capture button switches
 * between startCapture and stopCapture according to the recording flag. A successful start posts a
 * SHOW_TIME_CNT message to the handler. Each handled message recomputes elapsed tenths of a second
 * from beginTime, updates the counter text and progress bar, and reposts itself every 100 ms while
 * recording; reaching maxTime stops capture. After a stop the OK button appears and returns
 * RESULT_OK to the caller.
 */
package com.lordedex.hwas.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lordedex.hwas.R;
import com.lordedex.hwas.util.Const;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.StatusBarUtil;
import com.lordedex.hwas.util.Utils;

import java.io.File;
import java.util.Date;

public class MediaAudioActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = MediaAudioActivity.class.getSimpleName();
    /**
     * Message code the handler reacts to; each such message runs one timer update in showTimeCnt.
     */
    private static final int SHOW_TIME_CNT = 10901;

    private Toolbar mToolbar;

    private Button btnOK = null;
    private ProgressBar pbRecord = null;
    private TextView tvTips = null;
    private TextView tvTime = null;
    private Button btnCapture = null;

    private int mColor = 0xFDFDFD;

    private int mAlpha = 0;

    private MediaRecorder mediaRecorder = null;
    private boolean recording = false;

    // 录音计时，单位 0.1 秒
    private Date beginTime = null;
    /**
     * The limit is counted in 0.1 s ticks: Const.AUDIO_DURATION_LIMIT * 10 = 3000 ticks, or 300
     * seconds. It is also the progress bar maximum, so the bar and the counter share one scale.
     */
    private int maxTime = Const.AUDIO_DURATION_LIMIT * 10;
    /**
     * Elapsed recording time in 0.1 s ticks, clamped to maxTime by showTimeCnt.
     */
    private int timeCnt = 0;

    /**
     * Output path read from the intent; when it is empty, onCreate attaches no click listeners, so
     * recording can never start.
     */
    private String fileName = "";

    /**
     * Built with the looper of the thread that creates the activity, so showTimeCnt touches views
     * on that thread; exceptions from an update are logged and do not escape the message loop.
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
     * Sends msgID at once when timeMillis is zero or negative, otherwise after that many
     * milliseconds.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_media_audio);

            //初始化Toolbar
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);

            btnOK = (Button) findViewById(R.id.btnOK);
            // Kept hidden until a recording has been stopped, so the caller can't confirm before
            // anything exists.
            btnOK.setVisibility(View.GONE);

            pbRecord = (ProgressBar) findViewById(R.id.pbRecord);
            tvTips = (TextView) findViewById(R.id.tvTips);
            tvTime = (TextView) findViewById(R.id.tvTime);
            btnCapture = (Button) findViewById(R.id.btnCapture);

            Intent intent = this.getIntent();
            if (intent != null) {
                Bundle bd = intent.getExtras();
                if (bd != null) {
                    fileName = bd.getString("fileName", "");
                }
            }
            // Without a path, the capture button keeps its layout visibility and neither button
            // gets a listener.
            if (!Utils.isEmpty(fileName)) {
                timeCnt = 0;
                tvTips.setText("请点【开始】录音");
                tvTime.setText("0");
                pbRecord.setMax(maxTime);
                pbRecord.setProgress(0);

                btnCapture.setVisibility(View.VISIBLE);
                btnCapture.setOnClickListener(this);
                btnOK.setOnClickListener(this);
            }
        } catch (Exception ee) {
            LogUtil.log(TAG, ee.getMessage(), ee);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Releases the recorder if the screen closes mid-recording; stopCapture checks for a
            // null recorder, so this also runs when nothing was started.
            stopCapture();
        } catch (Exception ee) {
            LogUtil.log(TAG, ee.getMessage(), ee);
        }
    }

    /**
     * 设置状态栏
     */
    @Override
    protected void setStatusBar() {
        //白色状态栏字体变黑
        StatusBarUtil.setColor(activity, mColor, mAlpha);
        StatusBarUtil.setLightMode(activity);
    }

    @Override
    public void onClick(View v) {
        try {
            int viewId = v.getId();
            switch (viewId) {
                case R.id.btnCapture:
                    // One button both starts and stops; the recording flag decides which.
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

    private void startCapture() {
        try {
            File f1 = new File(fileName);
            // Any earlier file at the path is removed before the recorder writes a new one there.
            if (f1.exists()) f1.delete();
            mediaRecorder = new MediaRecorder();
            // On a recorder error, capture is stopped and the recorder released before the user is
            // asked to record again.
            mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mr, int what, int extra) {
                    try {
                        stopCapture();
                        DialogUtils.alert(activity, "录制出错，请重新录制");
                    } catch (Exception ee) {
                        LogUtil.log(TAG, ee.getMessage(), ee);
                    }
                }
            });
            mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    // Only the max-duration event stops capture; other info codes are ignored.
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        try {
                            stopCapture();
                        } catch (Exception ee) {
                            LogUtil.log(TAG, ee.getMessage(), ee);
                        }
                    }
                }
            });

            // Source, format, encoder and output file are set in the order MediaRecorder requires,
            // all before prepare and start.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);//麦克风采集声音
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(fileName);//设置输出文件路径

            mediaRecorder.prepare();
            mediaRecorder.start();

            // Timer and UI state change only after start succeeds; if prepare or start throws,
            // recording stays false and the exception is just logged.
            timeCnt = 0;
            beginTime = new Date();
            recording = true;
            tvTips.setText("正在录音，请说话");
            btnCapture.setText("停止");
            btnOK.setVisibility(View.GONE);
            // The first tick is sent without delay so the display starts at once.
            sendMessageDelayed(SHOW_TIME_CNT, 0);
        } catch (Exception ee) {
            LogUtil.log(TAG, ee.getMessage(), ee);
        }
    }

    private void stopCapture() {
        if (mediaRecorder != null) {
            // stop runs only after a successful start; a RuntimeException from stop, such as when
            // no data was captured, is logged and release still follows.
            if (recording) {
                try {
                    mediaRecorder.stop();
                } catch (RuntimeException ee) {
                    LogUtil.log(TAG, ee.getMessage(), ee);
                }
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }
        // The UI is reset to the finished state even when no recorder existed.
        recording = false;
        btnCapture.setText("开始");
        btnOK.setVisibility(View.VISIBLE);
        tvTips.setText("录音完成，请点【确定】");
    }

    /**
     * Ticks come from elapsed wall-clock time rather than a count of messages, so late delivery
     * does not add drift. Example: 12,345 ms since beginTime gives 123 ticks, shown as "12.3".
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
                // With no beginTime the update is dropped and no follow-up message is posted,
                // which ends the loop.
                return;
            }

            try {
                boolean exceed = false;
                timeCnt = cntValue;
                // A count past the limit is shown as maxTime and ends the recording; for example
                // maxTime + 1 becomes maxTime.
                if (timeCnt > maxTime) {
                    timeCnt = maxTime;
                    exceed = true;
                }
                tvTime.setText(String.format("%.1f", timeCnt / 10.0f));
                pbRecord.setProgress(timeCnt);
                if (exceed) {
                    stopCapture();
                } else {
                    // Reposting stops once stopCapture clears the recorder or the flag, ending the
                    // timer loop.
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
