/*
 * Runs the screen where a teacher corrects one submitted training-class homework. It shows the
 * student, submit time, title, work image and existing comments, and lets the user edit the image,
 * record and play a voice comment, and submit the correction. The work arrives as a serializable
 * extra together with a user id, and every control is wired only when both are present. Image
 * edits come back through onActivityResult and voice uploads through onMediaUploadFinish; both
 * update the shared trainWork and its lastModified, which is later passed to the image loader and
 * the audio download check. Submitting posts the fields to the server, returns the parsed reply to
 * the caller and closes the screen.
 */
package com.lordedex.hwas.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lordedex.hwas.R;
import com.lordedex.hwas.entity.TrainClassWork;
import com.lordedex.hwas.util.Const;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.HttpUtil;
import com.lordedex.hwas.util.HttpUtilListener;
import com.lordedex.hwas.util.ImageLoader;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.MediaUploadListener;
import com.lordedex.hwas.util.StatusBarUtil;
import com.lordedex.hwas.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TrainWorkCorrectActivity extends MediaUploadActivity implements View.OnClickListener, MediaUploadListener {
    private static final String TAG = "TrainWorkCorrectActivity";

    private Toolbar mToolbar;
    /**
     * mColor and mAlpha are only handed to StatusBarUtil.setColor in setStatusBar.
     */
    private int mColor = 0xfdfdfd; //状态栏灰色
    private int mAlpha = 0; //透明度

    private SharedPreferences pref;
    private int userId = 0;
    /**
     * The work being corrected: image edits and voice uploads write into this same object, and
     * submitCorrect reads it.
     */
    private TrainClassWork trainWork = null;

    private TextView tvActivityTitle;//标题
    private ImageView ivUserIcon;//用户头像
    private TextView tvUserName;//用户名
    private TextView tvSubmitTime;//提交完成时间
    private TextView tvTitle;//作业题目
    private ImageView ivWorkImage;//作业正文-图片
    private EditText editWorkComments;//作业正文-评语
    private Button btnEditImage;//作业正文-图片编辑按钮
    private Button btnAudioRecord;//作业正文-录音按钮
    private ImageView ivAudioPlay;//作业正文-录音播放按钮
    private ImageView ivAudioPlaying;//作业正文-录音播放标记
    private Button btnCorrectWork;//批改完成按钮

    private ImageLoader il = null;
    /**
     * Local file name of the image shown in ivWorkImage; it stays empty when the work has no image
     * path or no lastModified, and editWorkImage then does nothing.
     */
    private String imageFileName = "";
    /**
     * Request code that lets onActivityResult recognise the reply from PictureEditActivity.
     */
    private static final int EDIT_WORK_IMAGE = 12301;

    /**
     * Created in onCreate, replaced in startPlayAudio, and released and set to null by
     * stopPlayAudio; audioPlaying is true from a successful prepare until stopPlayAudio runs.
     */
    private MediaPlayer audioPlayer = null;
    private boolean audioPlaying;

    /**
     * Filled by doSubmitCorrect before the confirm dialog, and read by submitCorrect after the
     * user confirms.
     */
    private String workComments = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup runs inside a try, so a failure such as missing extras is only logged and the
        // screen stays open with no click handlers.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_train_work_correct);

            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);

            pref = PreferenceManager.getDefaultSharedPreferences(activity);

            il = new ImageLoader(activity, 0,0, false);

            tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);

            btnCorrectWork = (Button) findViewById(R.id.btnCorrectWork);

            ivUserIcon = (ImageView) findViewById(R.id.ivUserIcon);
            tvUserName = (TextView) findViewById(R.id.tvUserName);
            tvSubmitTime = (TextView) findViewById(R.id.tvSubmitTime);

            tvTitle = (TextView) findViewById(R.id.tvTitle);

            ivWorkImage = (ImageView) findViewById(R.id.ivWorkImage);
            editWorkComments = (EditText) findViewById(R.id.editWorkComments);
            btnEditImage = (Button) findViewById(R.id.btnEditImage);
            btnAudioRecord = (Button) findViewById(R.id.btnAudioRecord);
            ivAudioPlay = (ImageView) findViewById(R.id.ivAudioPlay);
            ivAudioPlaying = (ImageView) findViewById(R.id.ivAudioPlaying);

            Bundle bundle = getIntent().getExtras();
            // A missing userId reads as 0, and 0 or a missing work skips all of the setup below.
            userId = bundle.getInt("userId", 0);

            TrainClassWork trainClassWork = (TrainClassWork) bundle.getSerializable("trainWork");
            trainWork = trainClassWork;

            if (userId > 0 && trainClassWork != null) {
                //用户信息
                tvUserName.setText(trainClassWork.getUserName());
                String submitTime = Utils.formatDateTime(trainWork.getSubmitDate());
                tvSubmitTime.setText(submitTime);
                String userIcon = trainClassWork.getUserIcon();
                Date userLastModified = trainClassWork.getUserLastModified();
                // The avatar loads only when both the icon path and its date are present; the file
                // name and URL are both derived from the same stored path.
                if (!Utils.isEmpty(userIcon) && userLastModified != null) {
                    String userIconFileName = Utils.toFileName(userIcon);
                    String userIconUrl = Utils.toUrl(userIcon);
                    il.loadUrl(ivUserIcon, userIconFileName, userIconUrl, userLastModified);
                }

                //作业信息
                String title = trainClassWork.getClassName() + "课次" + trainClassWork.getLessonOrder() + "的作业";
                tvTitle.setText(title);

                //作业批改图
                String imageFile = trainClassWork.getCorrectContent();
                // Prefer the teacher's corrected image and fall back to the student's original
                // when no correction exists yet.
                if (Utils.isEmpty(imageFile)) {
                    imageFile = trainClassWork.getWorkContent();
                }
                Date lastModified = trainClassWork.getLastModified();
                if (!Utils.isEmpty(imageFile) && lastModified != null) {
                    String fileName = Utils.toFileName(imageFile);
                    String fileUrl = Utils.toUrl(imageFile);
                    // Remembering the name here is what makes the edit button usable, because
                    // editWorkImage sends this file to the editor.
                    imageFileName = fileName;
                    il.loadUrl(ivWorkImage, fileName, fileUrl, lastModified);
                }

                //作业批改评语
                String comments = trainClassWork.getComments();
                // A null comment is shown as empty text, so doSubmitCorrect never reads a null
                // from the field.
                if (comments == null) {
                    comments = "";
                }
                editWorkComments.setText(comments);

                //照片编辑和录音功能支持
                //照片上传控制参数
                mediaUploadParams.setParams(userId, Const.IMG_TRAIN_WORK_ENTITY, Const.IMG_TRAIN_WORK_FIELD, trainWork.getId());
                mediaUploadParams.setParams(Const.PICTURE_CAN_CROP, false, false, 3, 4, 480, 640);
                // Registering this activity routes upload results to onMediaUploadFinish and
                // onMediaUploadError.
                mediaUploadListener = this;

                //音频播放
                audioPlayer = new MediaPlayer();

                //事件处理
                btnCorrectWork.setOnClickListener(this);
                btnEditImage.setOnClickListener(this);
                btnAudioRecord.setOnClickListener(this);
                ivAudioPlay.setOnClickListener(this);
                ivAudioPlaying.setOnClickListener(this);

                //显示播放按钮
                showAudioPlayer();
            }

        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }



    @Override
    protected void onDestroy() {
        // super.onDestroy runs first; then any playback is stopped and released, and the image
        // loader is cleared.
        super.onDestroy();
        try {
            stopPlayAudio();
            if (il != null) {
                il.clearEx();
            }
        } catch(Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    //设置状态栏背景色
    @Override
    protected void setStatusBar() {
        // Sets the status bar color, and setLightMode below switches its text and icons to dark.
        StatusBarUtil.setColor(activity, mColor, mAlpha);

        //状态栏字体的颜色和图标为暗色
        StatusBarUtil.setLightMode(activity);
    }


    @Override
    public void onClick(View v) {
        try {
            // Each click is dispatched by view id, and any exception from an action is logged
            // rather than thrown out of the handler.
            switch (v.getId()) {

                case R.id.btnEditImage : //作业图片编辑
                    editWorkImage();
                    break;

                case R.id.btnAudioRecord : //录音
                    audioRecord();
                    break;

                case R.id.btnCorrectWork : //完成批改
                    doSubmitCorrect();
                    break;

                case R.id.ivAudioPlay : //播放录音
                    audioStartPlay();
                    break;


                case R.id.ivAudioPlaying : //停止播放
                    audioStopPlay();
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);

            // Only successful results with extras are handled; a cancelled edit leaves the image
            // and trainWork unchanged.
            if (resultCode == RESULT_OK) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    switch (requestCode) {
                        //照片编辑调用返回
                        case EDIT_WORK_IMAGE :
                            String urlPath = extras.getString("urlPath");

                            Date nowDate = new Date();
                            // The edited path becomes correctContent, so a later submit sends the
                            // edited image instead of the previous one.
                            trainWork.setCorrectContent(urlPath);
                            // The same lastModified field is shared by the image and the voice
                            // file, so this also affects the next voice download check.
                            trainWork.setLastModified(nowDate);

                            String fileName = Utils.toFileName(urlPath);
                            String fileUrl = Utils.toUrl(urlPath);
                            // Reloading with the new path and the current date shows the edited
                            // image in place of the old one.
                            il.loadUrl(ivWorkImage, fileName, fileUrl, nowDate);
                            break;

                        default :
                            break;
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void onMediaUploadFinish(String title, String data) {
        try {
            // Action ids CAPTURE_AUDIO and SELECT_AUDIO are the only ones treated as a finished audio
            // upload; every other finished action leaves the work entity untouched. The uploaded path
            // replaces the voice comment, and lastModified is bumped so the next play downloads
            // the new file instead of reusing a cached one.
            if (mediaActionId == CAPTURE_AUDIO || mediaActionId == SELECT_AUDIO) {
                //### 1 : 音频上传成功
                trainWork.setCorrectVoice(data);
                trainWork.setLastModified(new Date());
                // Refreshes the play icon now that a voice path exists.
                showAudioPlayer();
            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    @Override
    public void onMediaUploadError(String title, String message) {
        try {
            //alert
            DialogUtils.alert(activity, title, message);
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }



    private void doSubmitCorrect() {
        workComments = editWorkComments.getText().toString();
        // A voice comment can stand in for text: with an empty text field and a voice path such as
        // "a.amr", the fixed label "语音评语" is sent as the comment.
        if (Utils.isEmpty(workComments) && !Utils.isEmpty(trainWork.getCorrectVoice())) {
            workComments = "语音评语";
        }
        // Blocks the submit when there is neither text nor a voice comment.
        if (Utils.isEmpty(workComments)) {
            DialogUtils.alert(activity, "评语不能为空，评语也可用语音");
            return;
        }

        // submitCorrect runs only if the user confirms the dialog.
        DialogUtils.confirmWithCancel(activity, "确认", "确定完成该作业的批改吗？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    submitCorrect();
                } catch (Exception e) {
                    LogUtil.log(TAG, e.getMessage(), e);
                }
            }
        });
    }

    private void submitCorrect() {
        // Re-checks state because this runs later from the dialog callback.
        if (trainWork == null || Utils.isEmpty(workComments)) {
            return;
        }

        //提交保存作业数据
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("id", String.valueOf(trainWork.getId())));
        parameters.add(new BasicNameValuePair("userId", String.valueOf(trainWork.getUserId())));
        parameters.add(new BasicNameValuePair("userName", trainWork.getUserName()));
        parameters.add(new BasicNameValuePair("classId", String.valueOf(trainWork.getClassId())));
        parameters.add(new BasicNameValuePair("className", trainWork.getClassName()));
        parameters.add(new BasicNameValuePair("lessonId", String.valueOf(trainWork.getLessonId())));
        parameters.add(new BasicNameValuePair("lessonOrder", String.valueOf(trainWork.getLessonOrder())));
        parameters.add(new BasicNameValuePair("teacherId", String.valueOf(trainWork.getTeacherId())));
        parameters.add(new BasicNameValuePair("teacherName", trainWork.getTeacherName()));
        // The state is always set to 3 / "已批改", whatever the work's previous state.
        parameters.add(new BasicNameValuePair("stateId", "3"));
        parameters.add(new BasicNameValuePair("stateName", "已批改"));
        parameters.add(new BasicNameValuePair("workContent", trainWork.getWorkContent()));
        parameters.add(new BasicNameValuePair("correctContent", trainWork.getCorrectContent()));
        // The comment text comes from workComments, which may be the voice label rather than the
        // raw field text.
        parameters.add(new BasicNameValuePair("comments", workComments));

        // The posted reply is parsed below as a TrainClassWork, using Const.DATETIME_FORMAT for
        // its dates.
        HttpUtil.doPost(activity,"保存中","/hw/trainClassWorkService/set.action", parameters,
                new HttpUtilListener() {

                    @Override
                    public void onFinish(String response) {
                        try {
                            boolean saved = false;
                            // An empty reply or a null parse leaves saved false and shows the
                            // failure alert; a parse exception reaches the catch block and shows
                            // the same alert.
                            if (!Utils.isEmpty(response)) {
                                Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
                                TrainClassWork result = gson.fromJson(response, TrainClassWork.class);
                                if (result != null) {
                                    // The server's copy goes back to the caller under the same
                                    // "trainWork" key this screen received, and then the screen
                                    // closes.
                                    Intent intent = new Intent();
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("trainWork", result);
                                    intent.putExtras(bundle);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                    saved = true;
                                }
                            }
                            if (!saved) {
                                DialogUtils.alert(activity, "完成批改失败");
                            }
                        } catch (Exception e) {
                            LogUtil.log(TAG, e.getMessage(), e);
                            DialogUtils.alert(activity, "完成批改失败");
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // Network or server errors are logged and the screen stays open, so the
                        // user can submit again.
                        LogUtil.log(TAG, "服务端错误：" + e.getMessage(), e);
                        DialogUtils.alert(activity, "完成批改失败");
                    }
                });
    }


    private void editWorkImage() {
        // Editing needs a loaded image name and a work record; without either, the tap is ignored.
        if (Utils.isEmpty(imageFileName) || trainWork == null) {
            return;
        }

        Intent intent = new Intent(activity, PictureEditActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("fileName", imageFileName);
        // Entity, field and id tell the editor to store its result in this work's correctContent;
        // it returns urlPath, which onActivityResult reads.
        bundle.putString("entityName", "TrainClassWork");
        bundle.putString("entityField", "correctContent");
        bundle.putString("entityId", String.valueOf(trainWork.getId()));
        bundle.putString("title", "批改作业图片");
        intent.putExtras(bundle);

        startActivityForResult(intent, EDIT_WORK_IMAGE);
    }

    private void audioRecord() {
        try {
            // Any playback is stopped first, so recording never starts while the old voice comment
            // is playing.
            if (audioPlaying) {
                stopPlayAudio();
            }
            if (userId > 0 && trainWork != null) {
                // When the inherited capture finishes, onMediaUploadFinish recognises
                // CAPTURE_AUDIO and stores the new voice path.
                captureAudio("录语音", "语音批改作业");
            }

        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    private void showAudioPlayer() {
        // Does nothing unless setup passed its guard; otherwise the play icon is visible exactly
        // when a voice path exists.
        if (userId > 0 && trainWork != null) {
            if (!Utils.isEmpty(trainWork.getCorrectVoice())) {
                ivAudioPlay.setVisibility(View.VISIBLE);
            } else {
                ivAudioPlay.setVisibility(View.GONE);
            }
        }
    }



    /**
     * This can run repeatedly: once the player is null, later calls only clear the flag and hide
     * the playing icon.
     */
    private void stopPlayAudio() {
        if (audioPlayer != null) {
            if (audioPlayer.isPlaying()) {
                audioPlayer.stop();
            }
            // After reset and release the object cannot be reused, so it is nulled and
            // startPlayAudio builds a new one.
            audioPlayer.reset();
            audioPlayer.release();
            audioPlayer = null;
        }
        audioPlaying = false;
        ivAudioPlaying.setVisibility(View.GONE);
    }

    private void startPlayAudio(String fileName) {
        try {
            // Nothing plays when the name is empty or the file is not on disk, and audioPlaying
            // stays false.
            if (!Utils.isEmpty(fileName)) {
                File file = new File(fileName);
                if (file.exists()) {
                    Uri uri = Uri.fromFile(file);
                    audioPlayer = new MediaPlayer();
                    audioPlayer.reset();
                    audioPlayer.setDataSource(activity, uri);
                    //播放开始
                    audioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            try {
                                // Playback itself begins in this prepared callback.
                                mp.start();
                            } catch (Exception e) {
                                LogUtil.log(TAG, e.getMessage(), e);
                            }
                        }
                    });
                    //播放时完成
                    audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            try {
                                // When playback reaches its end, the player is released and the
                                // playing icon hidden, the same as a manual stop.
                                stopPlayAudio();
                            } catch (Exception e) {
                                LogUtil.log(TAG, e.getMessage(), e);
                            }
                        }
                    });
                    audioPlayer.prepare();

                    // The flag and icon are set only after prepare returns; if prepare throws, the
                    // exception is logged and they stay unchanged.
                    audioPlaying = true;
                    ivAudioPlaying.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }



    private void downloadFile(String filePath, final Date lastModified) {
        // The derived file name is used both as the local path for the download and playback and
        // as the key in pref.
        String url = Utils.toUrl(filePath);
        final String fileName = Utils.toFileName(filePath);
        // Utils.hasModified, given pref, this file name and the work's lastModified, decides
        // between downloading again and playing the local copy.
        if (Utils.hasModified(pref, fileName, lastModified)) {
            //### 1 : 服务端有新文件
            HttpUtil.doDownload(activity, "下载中", url, fileName,
                    new HttpUtilListener() {

                        @Override
                        public void onFinish(String response) {
                            try {
                                File file = new File(fileName);
                                // The date is stored for this file name only after the downloaded
                                // file exists on disk, and playback starts straight after.
                                if (file.exists()) {
                                    //设置更新时间
                                    Utils.setModified(pref, fileName, lastModified);

                                    startPlayAudio(fileName);
                                }
                            } catch (Exception e) {
                                LogUtil.log(TAG, e.getMessage(), e);
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            // A failed download is only logged, and nothing plays.
                            LogUtil.log(TAG, "服务端错误：" + e.getMessage(), e);
                        }
                    });
        } else {
            //### 2 : 本地文件
            startPlayAudio(fileName);

        }
    }


    private void audioStartPlay() {
        try {
            if (userId > 0 && trainWork != null) {
                String filePath = trainWork.getCorrectVoice();
                Date lastModified = trainWork.getLastModified();
                // The play icon works as a toggle: tapping it during playback stops the audio
                // instead of starting it again.
                if (audioPlaying) {
                    stopPlayAudio();
                } else {
                    downloadFile(filePath, lastModified);
                }
            }

        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    private void audioStopPlay() {
        try {
            // Stop acts only during playback, so taps on the playing icon at other times are
            // ignored.
            if (userId > 0 && trainWork != null && audioPlaying) {
                stopPlayAudio();
            }

        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }
}
