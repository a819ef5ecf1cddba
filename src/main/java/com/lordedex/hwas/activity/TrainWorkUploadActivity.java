/*
 * Lets a logged-in user photograph or pick a homework image for one lesson, upload it through the
 * inherited media-upload flow, and then submit a homework record to the server. onCreate reads the
 * user id and name from default shared preferences and the lesson from the "trainLesson" extra. It
 * wires the controls only when both are present. Tapping the add area or "upload again" opens a
 * bottom chooser that leads to capturePicture or selectPicture. When the parent reports a finished
 * upload, onMediaUploadFinish builds a TrainClassWork from the lesson and the upload result, shows
 * the preview and reveals the submit button. Submitting goes through a confirm dialog to
 * uploadWork, which posts the record and, on a parsable reply, returns it to the caller and
 * finishes.
 */
package com.lordedex.hwas.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lordedex.hwas.R;
import com.lordedex.hwas.entity.TrainClassLesson;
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
import com.lordedex.hwas.widget.ImageViewSquare;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

//作业上传Activity
public class TrainWorkUploadActivity extends MediaUploadActivity implements View.OnClickListener, MediaUploadListener {
    private final static String TAG = TrainWorkUploadActivity.class.getSimpleName();
    /**
     * Status bar colour and alpha, applied by setStatusBar.
     */
    private int mColor;
    private int mAlpha;
    private Toolbar mToolbar;

    private SharedPreferences pref;
    private TextView tvTitle;
    private FrameLayout divUploadAdd;
    private LinearLayout divUploadImage;
    private ImageViewSquare ivIcon;
    private TextView tvUploadAgain;
    private Button btnUpload;
    private TextView tvActivityTitle;
    /**
     * Stays 0 when no user id is stored in preferences, and 0 keeps onCreate from wiring any
     * control.
     */
    private int userId;
    private String userName;
    private TrainClassLesson trainLesson;
    /**
     * Null until onMediaUploadFinish builds it; uploadWork sends nothing while it is null.
     */
    private TrainClassWork trainWork;
    /**
     * Created in onCreate and cleared in onDestroy; it shows the preview of the uploaded image.
     */
    private ImageLoader il;

    public TrainWorkUploadActivity() {
        mColor = 0xfdfdfd;
        mAlpha = 0;
        userId = 0;
        userName = "";
        trainLesson = null;
        trainWork = null;
        il = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The whole setup sits in one try, so any exception is only logged and the screen is
            // left as inflated, possibly without listeners.
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_train_work_upload);
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);

            pref = PreferenceManager.getDefaultSharedPreferences(activity);
            // Both values fall back to 0 and "" when nothing is stored, and they are copied into
            // the homework record later.
            userId = pref.getInt(Const.KEY_USER_ID, 0);
            userName = pref.getString(Const.KEY_USER_NAME, "");

            Bundle extras = getIntent().getExtras();
            trainLesson = (TrainClassLesson) extras.getSerializable("trainLesson");
            il = new ImageLoader(activity, 0, 0, false);

            tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);
            tvTitle = (TextView) findViewById(R.id.tvTitle);

            divUploadAdd = (FrameLayout) findViewById(R.id.divUploadAdd);
            divUploadAdd = (FrameLayout) findViewById(R.id.divUploadAdd);
            divUploadImage = (LinearLayout) findViewById(R.id.divUploadImage);
            ivIcon = (ImageViewSquare) findViewById(R.id.ivIcon);
            tvUploadAgain = (TextView) findViewById(R.id.tvUploadAgain);
            btnUpload = (Button) findViewById(R.id.btnUpload);

            // Only with a known user and a lesson do clicks and upload callbacks get enabled;
            // otherwise the layout is shown inert.
            if ((userId > 0) && (trainLesson != null)) {
                divUploadAdd.setOnClickListener(this);
                tvUploadAgain.setOnClickListener(this);
                btnUpload.setOnClickListener(this);

                // Configures the inherited upload parameters with the user id and the cache
                // constants, then the crop flag with the remaining options false or zero.
                mediaUploadParams.setParams(userId, Const.IMG_CACHE_ENTITY, Const.IMG_CACHE_FIELD, 0);
                mediaUploadParams.setParams(Const.PICTURE_CAN_CROP, false, false, 0, 0, 0, 0);
                // Routes the parent's upload results to onMediaUploadFinish and onMediaUploadError
                // below.
                mediaUploadListener = this;

                // Initial state shows only the add area; the preview and the submit button stay
                // hidden until an image has uploaded.
                btnUpload.setVisibility(View.GONE);
                divUploadImage.setVisibility(View.GONE);
                divUploadAdd.setVisibility(View.VISIBLE);

                // For example, class name "A" and lesson order 3 give "A，课次3的作业".
                String tp = trainLesson.getClassName() + "，课次" + trainLesson.getLessonOrder() + "的作业";
                tvTitle.setText(tp);
            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    @Override
    protected void onDestroy() {
        // The parent is torn down first, then the image loader cache is cleared, and a failure
        // there is only logged.
        super.onDestroy();
        try {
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
            // The add area and "upload again" open the same chooser, while submit always passes
            // through a confirmation first.
            switch (v.getId()) {
                case R.id.divUploadAdd:
                    editWorkIcon();
                    break;
                case R.id.tvUploadAgain:
                    editWorkIcon();
                    break;
                case R.id.btnUpload:
                    doUpload();
                    break;
            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    @Override
    public void onMediaUploadFinish(String title, String data) {
        try {
            Date lastTime = new Date();
            String fileName = Utils.toFileName(data);
            String fileUrl = Utils.toUrl(data);

            // Id 0 is sent to the server as-is in uploadWork; the record is rebuilt on every
            // upload, so picking again replaces it.
            trainWork = new TrainClassWork();
            trainWork.setId(0);
            trainWork.setUserId(userId);
            trainWork.setUserName(userName);
            trainWork.setClassId(trainLesson.getClassId());
            trainWork.setClassName(trainLesson.getClassName());
            trainWork.setLessonId(trainLesson.getId());
            trainWork.setLessonOrder(trainLesson.getLessonOrder());
            // The same timestamp serves as submit date, last-modified time and the image loader's
            // freshness stamp.
            trainWork.setSubmitDate(lastTime);
            trainWork.setWorkContent(data);
            trainWork.setTeacherId(trainLesson.getClassTeacherId());
            trainWork.setTeacherName(trainLesson.getClassTeacherName());
            // State id 2 goes together with the fixed state name in the next line.
            trainWork.setStateId(2);
            trainWork.setStateName("待批改");
            trainWork.setLastModified(lastTime);

            // After an upload, the add area is swapped for the preview with its "upload again"
            // link, and submit appears.
            btnUpload.setVisibility(View.VISIBLE);
            divUploadAdd.setVisibility(View.GONE);
            divUploadImage.setVisibility(View.VISIBLE);
            il.loadUrl(ivIcon, fileName, fileUrl, lastTime);
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    @Override
    public void onMediaUploadError(String title, String msg) {
        try {
            DialogUtils.alert(activity, title, msg);
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    /**
     * Marks the result as RESULT_OK with action "modified" without finishing the activity.
     */
    private void setModified() {
        Intent intent = new Intent();
        intent.putExtra("action", "modified");
        setResult(RESULT_OK, intent);
    }

    private void editWorkIcon() {
        // Index 0 (take photo) captures, and any other index picks from the album; the chosen
        // label and a fixed caption are passed on.
        final String[] items = new String[]{"拍照", "从相册选择"};
        DialogUtils.selectAtBottom(activity, items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if (which == 0) {
                        capturePicture(items[which], "提交作业照片");
                    } else {
                        selectPicture(items[which], "提交作业照片");
                    }
                } catch (Exception e) {
                    LogUtil.log(TAG, e.getMessage());
                }
            }
        });

    }

    private void doUpload() {
        // uploadWork runs only from the confirm dialog's listener.
        DialogUtils.confirmWithCancel(activity, "确认", "确定提交作业吗？", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    uploadWork();
                } catch (Exception e) {
                    LogUtil.log(TAG, e.getMessage(), e);
                }
            }
        });
    }

    private void uploadWork() {
        // Without a completed image upload, the tap has no effect.
        if (trainWork != null) {
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("id", String.valueOf(trainWork.getId())));
            params.add(new BasicNameValuePair("userId", String.valueOf(trainWork.getUserId())));
            params.add(new BasicNameValuePair("userName", trainWork.getUserName()));
            params.add(new BasicNameValuePair("classId", String.valueOf(trainWork.getClassId())));
            params.add(new BasicNameValuePair("className", trainWork.getClassName()));
            params.add(new BasicNameValuePair("lessonId", String.valueOf(trainWork.getLessonId())));
            params.add(new BasicNameValuePair("lessonOrder", String.valueOf(trainWork.getLessonOrder())));
            params.add(new BasicNameValuePair("teacherId", String.valueOf(trainWork.getTeacherId())));
            params.add(new BasicNameValuePair("teacherName", trainWork.getTeacherName()));
            params.add(new BasicNameValuePair("stateId", String.valueOf(trainWork.getStateId())));
            params.add(new BasicNameValuePair("stateName", trainWork.getStateName()));
            // Submit date and last-modified time are not sent; the server reply is the source of
            // the stored record.
            params.add(new BasicNameValuePair("workContent", trainWork.getWorkContent()));

            HttpUtil.doPost(activity, "提交中", "/hw/trainClassWorkService/set.action", params, new HttpUtilListener() {
                @Override
                public void onFinish(String response) {
                    try {
                        // An empty reply, a reply that parses to null, or a parse exception all
                        // end in the same failure alert.
                        if (!Utils.isEmpty(response)) {
                            // Dates in the reply are parsed with the app's date-time format so
                            // TrainClassWork's date fields deserialize.
                            Gson gson = new GsonBuilder()
                                    .setDateFormat(Const.DATETIME_FORMAT)
                                    .create();
                            TrainClassWork value = gson.fromJson(response, TrainClassWork.class);
                            if (value != null) {
                                Intent intent = new Intent();
                                Bundle extras = new Bundle();
                                // The server's copy goes back to the caller under "trainWork", and
                                // the return skips the failure alert.
                                extras.putSerializable("trainWork", value);
                                intent.putExtras(extras);
                                setResult(RESULT_OK, intent);
                                finish();
                                return;
                            }
                        }
                        DialogUtils.alert(activity, "提交失败");
                    } catch (Exception e) {
                        LogUtil.log(TAG, e.getMessage(), e);
                        DialogUtils.alert(activity, "提交失败");
                    }
                }

                @Override
                public void onError(Exception e) {
                    // Network or server errors are logged and shown with the same failure alert as
                    // a bad reply.
                    LogUtil.log(TAG, "服务端错误：" + e.getMessage(), e);
                    DialogUtils.alert(activity, "提交失败");
                }
            });
        }
    }

}
