/*
 * Shows one submitted homework record, passed with a user id as intent extras: class, student,
 * teacher, correction time and comments, the work image, and an optional voice comment. The image
 * is the corrected content when present and the original work otherwise, and tapping it opens
 * TrainImageActivity with the cached file name. Tapping the play icon runs audioStartPlay, which
 * calls downloadFile; the voice file is fetched only when Utils.hasModified reports it outdated,
 * then startPlayAudio plays the local file. Completion, the playing icon, or onDestroy call
 * stopPlayAudio, which releases the player. audioPlayer, audioPlaying and the playing icon's
 * visibility are kept in step.
 */
package com.lordedex.hwas.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordedex.hwas.R;
import com.lordedex.hwas.entity.TrainClassWork;
import com.lordedex.hwas.util.HttpUtil;
import com.lordedex.hwas.util.HttpUtilListener;
import com.lordedex.hwas.util.ImageLoader;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.StatusBarUtil;
import com.lordedex.hwas.util.Utils;

import java.io.File;
import java.util.Date;

//作业查看Activity
public class TrainWorkViewActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = TrainWorkViewActivity.class.getSimpleName();
    private int mColor;
    private int mAlpha;
    private Toolbar mToolbar;

    private SharedPreferences pref;
    private TextView tvClassInfo;
    private TextView tvUserInfo;
    private TextView tvTeacherInfo;
    private TextView tvCorrectTime;
    private TextView tvCorrectComments;
    private FrameLayout divAudioPlay;
    private ImageView ivAudioPlay;
    private ImageView ivAudioPlaying;
    private ImageView ivWorkImage;
    private TextView tvActivityTitle;
    private int userId;
    private TrainClassWork trainWork;
    private ImageLoader il;
    /**
     * Empty until an image reference is loaded; it is the name handed to TrainImageActivity on
     * tap.
     */
    private String imageFileName;

    /**
     * Non-null only between startPlayAudio and stopPlayAudio, which releases it and clears
     * audioPlaying.
     */
    private MediaPlayer audioPlayer;
    private boolean audioPlaying;

    public TrainWorkViewActivity() {
        mColor = 0xfdfdfd;
        mAlpha = 0;
        userId = 0;
        trainWork = null;
        il = null;
        imageFileName = "";
        audioPlayer = null;
        audioPlaying = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_train_work_view);
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);

            pref = PreferenceManager.getDefaultSharedPreferences(activity);
            il = new ImageLoader(activity, 0, 0, false);

            tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);
            tvClassInfo = (TextView) findViewById(R.id.tvClassInfo);
            tvUserInfo = (TextView) findViewById(R.id.tvUserInfo);
            tvTeacherInfo = (TextView) findViewById(R.id.tvTeacherInfo);
            tvCorrectTime = (TextView) findViewById(R.id.tvCorrectTime);
            tvCorrectComments = (TextView) findViewById(R.id.tvCorrectComments);
            divAudioPlay = (FrameLayout) findViewById(R.id.divAudioPlay);
            ivAudioPlay = (ImageView) findViewById(R.id.ivAudioPlay);
            ivAudioPlaying = (ImageView) findViewById(R.id.ivAudioPlaying);
            ivWorkImage = (ImageView) findViewById(R.id.ivWorkImage);

            Bundle extras = getIntent().getExtras();
            // A missing user id gives 0, which, like a missing record, leaves every view empty and
            // without listeners.
            userId = extras.getInt("userId", 0);
            trainWork = (TrainClassWork) extras.getSerializable("trainWork");

            if ((userId > 0) && (trainWork != null)) {
                String tp = trainWork.getClassName() + "课次" + trainWork.getLessonOrder() + "的作业";
                tvClassInfo.setText(tp);
                tp = "学生：" + trainWork.getUserName();
                tvUserInfo.setText(tp);
                tp = "老师：" + trainWork.getTeacherName();
                tvTeacherInfo.setText(tp);
                tp = Utils.formatDateTime(trainWork.getCorrectDate());
                tvCorrectTime.setText("批改：" + tp);
                tp = trainWork.getComments();
                // A null comment becomes empty so the label never shows "null".
                if (tp == null) {
                    tp = "";
                }
                tvCorrectComments.setText("评语：" + tp);

                // The corrected image wins. For example, an empty correctContent with a non-empty
                // workContent shows the original submission.
                tp = trainWork.getCorrectContent();
                if (Utils.isEmpty(tp)) {
                    tp = trainWork.getWorkContent();
                }
                Date lastTime = trainWork.getLastModified();
                // Both a content reference and a last-modified time are needed, because the loader
                // uses that time for cache freshness.
                if (!Utils.isEmpty(tp) && (lastTime != null)) {
                    imageFileName = Utils.toFileName(tp);
                    String imageUrl = Utils.toUrl(tp);
                    il.loadUrl(ivWorkImage, imageFileName, imageUrl, lastTime);
                }
                showAudioPlayer();

                // Listeners are attached only for a valid record, so the play, stop and image taps
                // all assume trainWork is set.
                ivAudioPlay.setOnClickListener(this);
                ivAudioPlaying.setOnClickListener(this);
                ivWorkImage.setOnClickListener(this);
            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Playback is stopped and the player released before the image cache is cleared.
            stopPlayAudio();
            if (il != null) {
                il.clearEx();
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

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.ivAudioPlay:
                    audioStartPlay();
                    break;
                case R.id.ivAudioPlaying:
                    audioStopPlay();
                    break;
                case R.id.ivWorkImage:
                    showImageActivity(imageFileName);
                    break;
            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    /**
     * The play control appears only when a correction voice reference exists.
     */
    private void showAudioPlayer() {
        if ((userId > 0) && (trainWork != null)) {
            if (!Utils.isEmpty(trainWork.getCorrectVoice())) {
                divAudioPlay.setVisibility(View.VISIBLE);
                ivAudioPlay.setVisibility(View.VISIBLE);
            } else {
                divAudioPlay.setVisibility(View.GONE);
                ivAudioPlay.setVisibility(View.GONE);
            }
        }
    }

    /**
     * stop() is called only while the player is playing; reset and release always follow, and
     * nulling the field makes the next start build a fresh player.
     */
    private void stopPlayAudio() {
        if (audioPlayer != null) {
            if (audioPlayer.isPlaying()) {
                audioPlayer.stop();
            }
            audioPlayer.reset();
            audioPlayer.release();
            audioPlayer = null;
        }
        // The flag and the playing icon are cleared even when there was no player.
        audioPlaying = false;
        ivAudioPlaying.setVisibility(View.GONE);
    }

    private void startPlayAudio(String fileName) {
        try {
            // Plays nothing unless the named local file exists.
            if (!Utils.isEmpty(fileName)) {
                File file = new File(fileName);
                if (file.exists()) {
                    final Uri uri = Uri.fromFile(file);
                    audioPlayer = new MediaPlayer();
                    audioPlayer.reset();
                    audioPlayer.setDataSource(activity, uri);
                    // Playback itself begins in the prepared callback.
                    audioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        public void onPrepared(MediaPlayer mp) {
                            try {
                                mp.start();
                            } catch (Exception e) {
                                LogUtil.log(TAG, e.getMessage(), e);
                            }
                        }
                    });
                    // At the end of the clip the player is released and the UI is returned to
                    // idle.
                    audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer mp) {
                            try {
                                stopPlayAudio();
                            } catch (Exception e) {
                                LogUtil.log(TAG, e.getMessage(), e);
                            }
                        }
                    });
                    audioPlayer.prepare();
                    // The flag is set only after prepare returns; an exception before this leaves
                    // it false and is just logged.
                    audioPlaying = true;
                    ivAudioPlaying.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    /**
     * field is the voice reference, from which Utils derives both the remote path and the local
     * file name used for the cache check.
     */
    private void downloadFile(final String field, final Date lastModified) {
        final String filePath = Utils.toUrl(field);
        final String fileName = Utils.toFileName(field);
        // A fresh cached copy is played directly; otherwise it is downloaded first.
        if (Utils.hasModified(pref, fileName, lastModified)) {
            HttpUtil.doDownload(activity, "下载中", filePath, fileName, new HttpUtilListener() {
                @Override
                public void onFinish(String response) {
                    try {
                        File file = new File(fileName);
                        if (file.exists()) {
                            // The new timestamp is recorded only once the file exists, so the next
                            // tap can skip the download.
                            Utils.setModified(pref, fileName, lastModified);
                            startPlayAudio(fileName);
                        }
                    } catch (Exception e) {
                        LogUtil.log(TAG, e.getMessage(), e);
                    }
                }

                @Override
                public void onError(Exception e) {
                    LogUtil.log(TAG, "服务端错误：" + e.getMessage(), e);
                }
            });
        } else {
            startPlayAudio(fileName);
        }
    }

    private void audioStartPlay() {
        try {
            if ((userId > 0) && (trainWork != null)) {
                String field = trainWork.getCorrectVoice();
                Date lastTime = trainWork.getLastModified();
                // The play icon toggles: it starts playback when idle and stops it when already
                // playing.
                if (!audioPlaying) {
                    downloadFile(field, lastTime);
                } else {
                    stopPlayAudio();
                }
            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    private void audioStopPlay() {
        try {
            // Stops only if playback is active, so a tap during a download does nothing.
            if ((userId > 0) && (trainWork != null) && audioPlaying) {
                stopPlayAudio();
            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    private void showImageActivity(String fileName) {
        // Only the local file name is passed, so the image must already be cached by the loader.
        Intent intent = new Intent(activity, TrainImageActivity.class);
        Bundle extras = new Bundle();
        extras.putString("fileName", fileName);
        intent.putExtras(extras);
        startActivity(intent);
    }

}
