/*
 * Runs one media action at a time: it picks or captures a picture, video or audio file, can crop a
 * picture, then copies the result to an upload path and posts it to the server. A public entry
 * method such as selectPicture records the action id and fresh file names, then checks
 * permissions; once they succeed, onReqPermsResultSuccess launches the matching camera, picker or
 * in-app recorder. onActivityResult routes the returned request code to selectComplete,
 * captureComplete or cropPictureComplete. Each of these checks its file and ends in
 * prepareUploadFile, which copies the file and calls uploadMedia. uploadMedia either posts
 * straight to the upload URL or first asks for a cache record whose id becomes the entity id. The
 * steps share the media* fields, each reading what the one before set, and success and failure
 * messages go through mediaUploadListener.
 */
package com.lordedex.hwas.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwas.entity.UserImageCache;
import com.lordedex.hwas.util.Const;
import com.lordedex.hwas.util.DeviceBrand;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.HttpUtil;
import com.lordedex.hwas.util.HttpUtilListener;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.MediaFile;
import com.lordedex.hwas.util.MediaUploadListener;
import com.lordedex.hwas.util.MediaUploadParams;
import com.lordedex.hwas.util.UriUtil;
import com.lordedex.hwas.util.Utils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MediaUploadActivity extends BaseActivity implements MediaUploadListener {

    private static final String TAG = "MediaUploadActivity";

    //最大可以上传的文件大小，超过这个大小就会报错。
    protected int MAX_UPLOAD_FILE_SIZE = 100 * 1024 * 1024;//100M

    /**
     * Read for crop options, the target entity and the user id; the defaults come from the new
     * MediaUploadParams() made in onCreate.
     */
    protected MediaUploadParams mediaUploadParams = null;

    /**
     * Receives every result and error message sent by showMediaUploadResult and
     * showMediaUploadError; onCreate points it at this activity.
     */
    protected MediaUploadListener mediaUploadListener = null;

    /**
     * Each code is both the action id kept in mediaActionId and the request code passed to
     * startActivityForResult, so onActivityResult and onReqPermsResultSuccess dispatch on the same
     * values.
     */
    public static final int CAPTURE_VIDEO = 37001;
    public static final int CAPTURE_AUDIO = 37002;
    public static final int CAPTURE_PICTURE = 37003;
    public static final int SELECT_PICTURE = 37004;
    public static final int SELECT_VIDEO = 37005;
    public static final int SELECT_AUDIO = 37006;
    /**
     * Used only as a request code; setActionAndFileName assigns no file names for it.
     */
    public static final int CROP_PICTURE = 37009;

    /**
     * setActionAndFileName sets these names together from one shared timestamp; the crop name is
     * set only for picture actions and otherwise keeps its previous value.
     */
    protected String mediaUploadFileName = "";//上传文件完整名称
    protected String mediaCropFileName = "";//裁剪后的文件完整名
    protected String mediaTempFileName = "";//拍摄的临时文件完整名
    protected Uri mediaUploadUri = null;//上传文件的Uri
    protected Uri mediaCropUri = null;//裁剪后的文件的Uri
    protected Uri mediaTempUri = null;//拍摄的临时文件Uri
    /**
     * Stays 0 until an action starts, and 0 matches none of the branches in
     * onReqPermsResultSuccess.
     */
    protected int mediaActionId = 0;//操作编号，为上面定义的常量
    protected String mediaActionTips = "";//显示给用户的操作描述


    //拍摄视频，拍摄图片需要相机权限和存储权限
    private String[] cameraPerms = {Manifest.permission.CAMERA
            , Manifest.permission.READ_EXTERNAL_STORAGE
            , Manifest.permission.WRITE_EXTERNAL_STORAGE};

    //拍摄音频需要存储权限 和麦克风权限
    private String[] audioPerms = {Manifest.permission.RECORD_AUDIO
            , Manifest.permission.READ_EXTERNAL_STORAGE
            , Manifest.permission.WRITE_EXTERNAL_STORAGE};

    //选择图片，选择视频，选择音频需要存储权限
    private String[] selectFilePerms = {
            Manifest.permission.READ_EXTERNAL_STORAGE
            , Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * The try guards only the base setup; if super.onCreate throws, the params and listener fields
     * stay null and the exception is only logged.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            mediaUploadParams = new MediaUploadParams();
            mediaUploadListener = this;
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    /**
     * Makes a path ready for a fresh write: it creates missing parent folders and deletes any file
     * already there, and an empty path does nothing. It runs before the upload copy, before
     * cropping and after a capture launch, so later exists() checks see only a newly written file.
     */
    private void resetFile(String filePath) {
        if (!Utils.isEmpty(filePath)) {
            File f = new File(filePath);
            if (!f.getParentFile().exists()) {
                f.getParentFile().mkdirs();
            }
            if (f.exists()) {
                f.delete();
            }
        }
    }

    /**
     * By default both outcomes become an alert dialog on activity, with the title and text chosen
     * by the caller.
     */
    @Override
    public void onMediaUploadFinish(String title, String msg) {
        DialogUtils.alert(activity, title, msg);
    }

    @Override
    public void onMediaUploadError(String title, String msg) {
        DialogUtils.alert(activity, title, msg);
    }

    /**
     * Results other than RESULT_OK, such as a cancelled picker or camera, are ignored with no
     * message. Any exception from the three completion handlers is caught here, logged and shown
     * as a file-processing error.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (resultCode == RESULT_OK) {
                if (requestCode == SELECT_PICTURE || requestCode == SELECT_VIDEO || requestCode == SELECT_AUDIO) {
                    selectComplete(requestCode, data);
                } else if (requestCode == CAPTURE_PICTURE || requestCode == CAPTURE_VIDEO || requestCode == CAPTURE_AUDIO) {
                    captureComplete(requestCode);
                } else if (requestCode == CROP_PICTURE) {
                    cropPictureComplete();
                }
            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
            showMediaUploadError("文件处理出错", "错误：" + e.getMessage());
        }
    }

    /**
     * Resolves the picked content URI to a file path and rejects missing, empty or oversized
     * files. It then reclassifies the action by file type and either starts a crop or copies the
     * file for upload.
     */
    private void selectComplete(int requestCode, Intent data) throws Exception {
        Uri selectedUri = data.getData();
        if (selectedUri == null) {
            showMediaUploadError(mediaActionTips + "取消", "没有选中文件");
            return;
        }
        String selectedFileName;
        try {
            selectedFileName = UriUtil.uriToPath(activity, selectedUri);
        } catch (RuntimeException e) {
            showMediaUploadError(mediaActionTips + "失败", "文件名获取例外：" + e.getMessage());
            return;
        } catch (Exception e) {
            showMediaUploadError(mediaActionTips + "失败", "文件名获取出错：" + e.getMessage());
            return;
        }
        if (Utils.isEmpty(selectedFileName)) {
            showMediaUploadError(mediaActionTips + "失败", "文件名获取不到");
            return;
        }
        String TAG2 = "selectComplete ";
        LogUtil.log(TAG, TAG2 + "selectedFileName=" + selectedFileName);
        LogUtil.log(TAG, TAG2 + "selectedUri=" + selectedUri.toString());
        File selectedFile = new File(selectedFileName);
        if (!selectedFile.exists()) {
            showMediaUploadError(mediaActionTips + "失败", "文件不存在");
            return;
        }
        // A zero-length file is rejected before the size cap is checked.
        if (selectedFile.length() <= 0) {
            showMediaUploadError(mediaActionTips + "失败", "文件太小");
            return;
        }
        // The cap is 100 * 1024 * 1024 = 104857600 bytes, so a 104857601-byte file fails here;
        // captured and cropped files never pass through this check.
        if (selectedFile.length() > MAX_UPLOAD_FILE_SIZE) {
            showMediaUploadError(mediaActionTips + "失败", "文件太大");
            return;
        }
        // Taken before the type check, so the invalid-type message uses the tips of the action the
        // user started.
        String errorTitle = mediaActionTips;
        boolean ok = true;
        // The file's type, not the button pressed, decides the action. If selectPicture was used
        // but MediaFile classifies the file as video, the action becomes SELECT_VIDEO. That
        // regenerates all file names with a new timestamp and the video folder and suffix, and
        // replaces the tips text.
        if (MediaFile.isVideoFileType(selectedFileName)) {
            if (mediaActionId != SELECT_VIDEO) {
                setActionAndFileName("选择视频", SELECT_VIDEO);
            }
        } else if (MediaFile.isAudioFileType(selectedFileName)) {
            if (mediaActionId != SELECT_AUDIO) {
                setActionAndFileName("选择音频", SELECT_AUDIO);
            }

        } else if (MediaFile.isImageFileType(selectedFileName)) {
            if (mediaActionId != SELECT_PICTURE) {
                setActionAndFileName("选择图片", SELECT_PICTURE);
            }
        } else {
            ok = false;
        }
        if (!ok) {
            showMediaUploadError(errorTitle + "失败", "选择的文件类型无效");
            return;
        }
        // Both branches leave id equal to mediaActionId, which the type check may just have
        // changed, so a crop starts only when the chosen file is an image.
        int id = mediaActionId;
        if (mediaActionId != requestCode) {
            id = mediaActionId;
        } else {
            id = requestCode;
        }
        LogUtil.log(TAG, TAG2 + mediaActionTips + "操作完成，选择的文件 " + selectedFileName);
        // Cropping reads its source through mediaTempUri, so the picked URI and path are stored as
        // the temp file before cropPicture runs.
        if (id == SELECT_PICTURE && mediaUploadParams.isNeedCrop()) {
            mediaTempFileName = selectedFileName;
            mediaTempUri = selectedUri;
            cropPicture();
        }else{
            prepareUploadFile(selectedFileName);
        }
    }

    /**
     * Runs after the camera or an in-app recorder returns; the file was written to
     * mediaTempFileName, the path handed over by the do* capture methods.
     */
    private void captureComplete(int requestCode) throws Exception {
        if (Utils.isEmpty(mediaTempFileName)) {
            showMediaUploadError(mediaActionTips + "失败", "文件名获取不到");
            return;
        }
        boolean exist = (new File(mediaTempFileName)).exists();
        if (!exist) {
            showMediaUploadError(mediaActionTips + "失败", "文件不存在");
            return;
        }
        String TAG2 = "captureComplete ";
        LogUtil.log(TAG, TAG2 + mediaActionTips + "捕获完成，捕获文件 " + mediaTempFileName);
        // Only pictures can be cropped; cropPicture reads the mediaTempUri that doCapturePicture
        // set.
        if (requestCode == CAPTURE_PICTURE && mediaUploadParams.isNeedCrop()) {
            cropPicture();
        } else {
            prepareUploadFile(mediaTempFileName);
        }
    }

    /**
     * The crop activity writes to mediaCropUri, which is built from mediaCropFileName, so success
     * is judged only by that file existing; the returned Intent is not read.
     */
    private void cropPictureComplete() throws Exception {
        if (Utils.isEmpty(mediaCropFileName)) {
            showMediaUploadError(mediaActionTips + "裁剪失败", "裁剪后的文件名获取不到");
            return;
        }
        boolean exist = (new File(mediaCropFileName)).exists();
        if (!exist) {
            showMediaUploadError(mediaActionTips + "裁剪失败", "裁剪后的文件不存在");
            return;
        }
        String TAG2 = "cropPictureComplete ";
        LogUtil.log(TAG, TAG2 + mediaActionTips + "裁剪完成，裁剪后文件 " + mediaCropFileName);
        prepareUploadFile(mediaCropFileName);
    }

    /**
     * Copies the chosen, captured or cropped file to mediaUploadFileName and uploads that copy, so
     * later shrinking touches only the copy. Failures inside are reported through the listener and
     * the method returns.
     */
    protected void prepareUploadFile(String fileName) throws Exception {
        File selectedFile = new File(fileName);
        if (selectedFile.exists()) {
            try {
                String lastFileName = this.mediaUploadFileName;
                // Clears the previous upload file and creates its folder, so FileUtils.copyFile
                // writes to a clean target and the checks below see only this copy.
                resetFile(lastFileName);
                File uploadFile = new File(lastFileName);
                LogUtil.log(TAG, "prepareUploadFile " + mediaActionTips + "开始复制，源文件 " + selectedFile);
                FileUtils.copyFile(selectedFile, uploadFile);
                LogUtil.log(TAG, "prepareUploadFile " + mediaActionTips + "复制成功，目标文件 " + uploadFile);
                // The exists and non-empty checks confirm the copy before upload; a captured file
                // of zero bytes makes an empty copy and stops here.
                if (uploadFile.exists()) {
                    if (uploadFile.length() > 0) {
                        LogUtil.log(TAG, "prepareUploadFile " + mediaActionTips + "成功，开始上传文件 " + lastFileName + "，文件字节数 " + uploadFile.length());
                        uploadMedia();
                    } else {
                        LogUtil.log(TAG, "prepareUploadFile " + mediaActionTips + "失败，待上传文件是空文件" + lastFileName);
                        showMediaUploadError(mediaActionTips + "失败", "待上传文件是空文件" + lastFileName);
                        return;
                    }
                } else {
                    LogUtil.log(TAG, "prepareUploadFile " + mediaActionTips + "失败，待上传文件不存在" + lastFileName);
                    showMediaUploadError(mediaActionTips + "失败", "待上传文件不存在" + lastFileName);
                    return;
                }
            } catch (Exception e) {
                LogUtil.log(TAG, "prepareUploadFile " + mediaActionTips + "复制失败，源文件：" + fileName + "，失败原因：" + e.getMessage());
                showMediaUploadError(mediaActionTips + "复制失败", "源文件：" + fileName + "，失败原因：" + e.getMessage());
                return;
            }
        } else {
            LogUtil.log(TAG, "prepareUploadFile " + mediaActionTips + "复制失败，源文件不存在, 源文件" + fileName);
            showMediaUploadError(mediaActionTips + "失败", "源文件不存在" + fileName);
            return;
        }
    }

    /**
     * Logs each URI component on its own line; a null URI logs nothing. Query parameters are
     * numbered from 1 in iteration order, so two names give QueryParam1 and QueryParam2.
     */
    protected void printUriInfo(Uri selectedUri) {
        if (selectedUri != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("Authority = " + selectedUri.getAuthority() + "\r\n");
            sb.append("EncodedAuthority = " + selectedUri.getEncodedAuthority() + "\r\n");
            sb.append("EncodedFragment = " + selectedUri.getEncodedFragment() + "\r\n");
            sb.append("EncodedPath = " + selectedUri.getEncodedPath() + "\r\n");
            sb.append("EncodedQuery = " + selectedUri.getEncodedQuery() + "\r\n");
            sb.append("EncodedSchemeSpecificPart = " + selectedUri.getEncodedSchemeSpecificPart() + "\r\n");
            sb.append("EncodedUserInfo = " + selectedUri.getEncodedUserInfo() + "\r\n");
            sb.append("Fragment = " + selectedUri.getFragment() + "\r\n");
            sb.append("Host = " + selectedUri.getHost() + "\r\n");
            sb.append("LastPathSegment = " + selectedUri.getLastPathSegment() + "\r\n");
            sb.append("Path = " + selectedUri.getPath() + "\r\n");
            sb.append("Query = " + selectedUri.getQuery() + "\r\n");
            Set<String> queryNames = selectedUri.getQueryParameterNames();
            if (queryNames != null && queryNames.size() > 0) {
                int i = 0;
                for (String queryName : queryNames) {
                    i++;
                    sb.append("QueryParam" + i + " = " + selectedUri.getQueryParameter(queryName) + "\r\n");
                }
            }
            sb.append("Scheme = " + selectedUri.getScheme() + "\r\n");
            sb.append("SchemeSpecificPart = " + selectedUri.getSchemeSpecificPart() + "\r\n");
            LogUtil.log(TAG, sb.toString());
        }
    }

    /**
     * Both report helpers forward to the listener and drop the message without notice while it is
     * null.
     */
    protected void showMediaUploadError(String title, String msg) {
        if (mediaUploadListener != null) {
            mediaUploadListener.onMediaUploadError(title, msg);
        }
    }

    protected void showMediaUploadResult(String title, String msg) {
        if (mediaUploadListener != null) {
            mediaUploadListener.onMediaUploadFinish(title, msg);
        }
    }

    /**
     * Starts a new action: it stores the tips and id and builds every working file name from one
     * timestamp, so the temp, crop and upload files of one action match. For CAPTURE_PICTURE the
     * names are FILE_DIR/images/hw_tmp<ts>, the public dir's /images/hw_crop<ts> and
     * FILE_DIR/images/hw_image<ts>, each with the picture suffix. Any other code changes only the
     * tips and the id.
     */
    protected void setActionAndFileName(String tips, int requestCode) {
        this.mediaActionTips = tips;
        this.mediaActionId = requestCode;
        String ts = Utils.formatDateTimeFile(new Date());
        switch (requestCode) {
            case CAPTURE_VIDEO:
            case SELECT_VIDEO:
                mediaTempFileName = Const.FILE_DIR + "/video/hw_tmp" + ts + Const.MEDIA_SUFFIX_VIDEO;
                mediaUploadFileName = Const.FILE_DIR + "/video/hw_video" + ts + Const.MEDIA_SUFFIX_VIDEO;
                break;
            case CAPTURE_AUDIO:
            case SELECT_AUDIO:
                mediaTempFileName = Const.FILE_DIR + "/audio/hw_tmp" + ts + Const.MEDIA_SUFFIX_AUDIO;
                mediaUploadFileName = Const.FILE_DIR + "/audio/hw_audio" + ts + Const.MEDIA_SUFFIX_AUDIO;
                break;
            case CAPTURE_PICTURE:
            case SELECT_PICTURE:
                mediaTempFileName = Const.FILE_DIR + "/images/hw_tmp" + ts + Const.MEDIA_SUFFIX_PICTURE;
                // Only the crop output sits under Utils.getPublicDir(activity) rather than
                // Const.FILE_DIR.
                mediaCropFileName = Utils.getPublicDir(activity) + "/images/hw_crop" + ts + Const.MEDIA_SUFFIX_PICTURE;
                mediaUploadFileName = Const.FILE_DIR + "/images/hw_image" + ts + Const.MEDIA_SUFFIX_PICTURE;
                break;
        }
    }

    /**
     * Each public entry method works in the same order: it sets the action and names, passes info
     * and a permission list to setNeedPerms, then calls checkPermissions. The launch itself
     * happens in onReqPermsResultSuccess, which dispatches on the mediaActionId set here.
     */
    public void capturePicture(String title, String info) {
        try {
            setActionAndFileName(title, CAPTURE_PICTURE);
            setNeedPerms(info, cameraPerms);
            checkPermissions();
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
            showMediaUploadError("拍照失败", e.getMessage());
        }
    }

    /**
     * Same order, with only the storage permissions.
     */
    public void selectPicture(String title, String info) {
        try {
            setActionAndFileName(title, SELECT_PICTURE);
            setNeedPerms(info, selectFilePerms);
            checkPermissions();
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
            showMediaUploadError("选择图片失败", e.getMessage());
        }
    }

    /**
     * Launches the system crop intent on mediaTempUri with the scale, crop, aspect and output size
     * from mediaUploadParams; without a temp URI it returns and shows no message.
     */
    protected void cropPicture() {
        try {
            if (mediaTempUri == null) {
                return;
            }
            // Deletes any old crop output so that cropPictureComplete's existence check reflects
            // this crop.
            resetFile(mediaCropFileName);
            final String action = "com.android.camera.action.CROP";
            Intent intent = new Intent(action);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(mediaTempUri, "image/*");
            //设置是否支持缩放
            boolean scale = mediaUploadParams.isScale();
            intent.putExtra("scale", scale);

            //设置是否裁剪
            boolean crop = mediaUploadParams.isCrop();
            intent.putExtra("crop", crop);

            int aspectX = mediaUploadParams.getAspectX();
            int aspectY = mediaUploadParams.getAspectY();
            //设置X方向的比例
            if (aspectX > 0 && aspectY > 0) {
                if (DeviceBrand.IsBrand("huawei")) {
                    //华为设备上比例相等时会变成圆形裁剪，略微错开比例
                    int fixAspectX = aspectX * 10000;
                    int fixAspectY = aspectY * 10000;
                    if (fixAspectX == fixAspectY) {
                        fixAspectX = fixAspectX - 2;
                        fixAspectY = fixAspectY - 1;
                    }
                    intent.putExtra("aspectX", fixAspectX);
                    //设置Y方向的比例
                    intent.putExtra("aspectY", fixAspectY);
                } else {
                    intent.putExtra("aspectX", aspectX);
                    //设置Y方向的比例
                    intent.putExtra("aspectY", aspectY);
                }
            }

            //裁剪结果图片的像素
            if (mediaUploadParams.getOutputX() > 0) {
                intent.putExtra("outputX", mediaUploadParams.getOutputX());
            }
            if (mediaUploadParams.getOutputY() > 0) {
                intent.putExtra("outputY", mediaUploadParams.getOutputY());
            }

            LogUtil.log(TAG, "cropPicture mediaCropFileName=" + mediaCropFileName);
            mediaCropUri = Uri.fromFile(new File(mediaCropFileName));
            LogUtil.log(TAG, "cropPicture mediaCropUri=" + mediaCropUri.toString());

            intent.putExtra("output", mediaCropUri);//Uri.fromFile
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("return-data", false);//不返回图片数据
            intent.putExtra("noFaceDetection", true);//关闭人脸识别
            activity.startActivityForResult(intent, CROP_PICTURE);
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
            showMediaUploadError("请求裁剪图片失败", e.getMessage());
        }
    }

    /**
     * Same order as selectPicture, for video, with storage permissions only.
     */
    public void selectVideo(String title, String info) {
        try {
            setActionAndFileName(title, SELECT_VIDEO);
            setNeedPerms(info, selectFilePerms);
            checkPermissions();
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
            showMediaUploadError("选择视频失败", e.getMessage());
        }
    }

    public void selectAudio(String title, String info) {
        try {
            setActionAndFileName(title, SELECT_AUDIO);
            setNeedPerms(info, selectFilePerms);
            checkPermissions();
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
            showMediaUploadError("选择音频失败", e.getMessage());
        }
    }

    /**
     * Video capture uses the camera permission list; captureAudio uses the microphone plus storage
     * permissions.
     */
    public void captureVideo(String title, String info) {
        try {
            setActionAndFileName(title, CAPTURE_VIDEO);
            setNeedPerms(info, cameraPerms);
            checkPermissions();
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
            showMediaUploadError("录像失败", e.getMessage());
        }
    }

    public void captureAudio(String title, String info) {
        try {
            setActionAndFileName(title, CAPTURE_AUDIO);
            setNeedPerms(info, audioPerms);
            checkPermissions();
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
            showMediaUploadError("录音失败", e.getMessage());
        }
    }

    /**
     * Picks the upload route: the image-cache entity and field go through cacheMedia to get a
     * record id first, and anything else uploads directly with the entity id from
     * mediaUploadParams.
     */
    protected void uploadMedia() {
        if (mediaUploadParams.getEntityName().equals(Const.IMG_CACHE_ENTITY)
                && mediaUploadParams.getEntityField().equals(Const.IMG_CACHE_FIELD)) {
            cacheMedia();
        } else {
            submitMedia(0);
        }
    }

    /**
     * Posts id 0 and the user id to the cache URL, parses the reply as a UserImageCache with
     * Const.DATETIME_FORMAT for dates, and passes its id to submitMedia. An empty reply or a null
     * parse result is reported as a cache failure.
     */
    protected void cacheMedia() {
        String url = Const.IMG_CACHE_URL;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("id", "0"));
        params.add(new BasicNameValuePair("userId", String.valueOf(mediaUploadParams.getUserId())));
        HttpUtil.doPost(activity, "", url, params, new HttpUtilListener() {
            @Override
            public void onFinish(String result) {
                try {
                    if (!Utils.isEmpty(result)) {
                        Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
                        Type type = new TypeToken<UserImageCache>() {
                        }.getType();
                        UserImageCache userImageCache = gson.fromJson(result, type);
                        if (userImageCache != null) {
                            // An id of 0 or less makes submitMedia fall back to
                            // mediaUploadParams.getEntityId().
                            int id = userImageCache.getId();
                            submitMedia(id);
                        } else {
                            showMediaUploadError("缓存失败", mediaActionTips + "缓存失败");
                        }
                    } else {
                        showMediaUploadError("缓存失败", mediaActionTips + "缓存失败");
                    }
                } catch (Exception ex) {
                    LogUtil.log(TAG, ex.getMessage(), ex);
                    showMediaUploadError("缓存失败", ex.getMessage());
                }
            }

            @Override
            public void onError(Exception ex) {
                LogUtil.log(TAG, "服务端错误：" + ex.getMessage(), ex);
                // Errors that Utils.isConnectError recognises are only logged, and no message is
                // shown for them here.
                if (!Utils.isConnectError(ex)) {
                    showMediaUploadError("缓存失败", "服务端错误：" + ex.getMessage());
                }
            }
        });
    }

    /**
     * Uploads the file at mediaUploadFileName with the entity name, field and id as form fields. A
     * positive cacheId replaces the configured id: cacheId 57 with a configured id of 3 sends 57,
     * while cacheId 0 sends 3. An empty name or field, or a final id of 0 or less, stops before
     * any request.
     */
    protected void submitMedia(int cacheId) {
        final String entityName = mediaUploadParams.getEntityName();
        final String entityField = mediaUploadParams.getEntityField();
        int entityId = mediaUploadParams.getEntityId();
        if (cacheId > 0) {
            entityId = cacheId;
        }
        if (Utils.isEmpty(entityName) || Utils.isEmpty(entityField) || entityId <= 0) {
            showMediaUploadError("提醒", "上传参数不能为空");
            return;
        }
        // Taken before shrinking, so the logged time covers the shrink step as well as the upload.
        final Date startTime = new Date();
        String url = Const.FILE_UPLOAD_URL;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("entityName", entityName));
        params.add(new BasicNameValuePair("entityField", entityField));
        params.add(new BasicNameValuePair("entityId", String.valueOf(entityId)));
        // Only .jpg and .png upload copies are shrunk, in place, before sending. The target is
        // Const.IMG_FILE_LIMIT, 6291456 bytes (6 * 1024 * 1024, or 6 MB). Other media are sent
        // unchanged.
        if (Const.PICTURE_NEED_SHRINK) {
            String lowerFileName = mediaUploadFileName.toLowerCase();
            if (lowerFileName.endsWith(".jpg") || lowerFileName.endsWith(".png")) {
                Utils.shrinkImageToSize(activity, mediaUploadFileName, Const.IMG_FILE_LIMIT);
            }
        }
        HttpUtil.doUpload(activity, "上传中", url, params, mediaUploadFileName, new HttpUtilListener() {
            @Override
            public void onFinish(String result) {

                try {
                    Date endTime = new Date();
                    // Kept as a double so the division keeps its fraction: 2345 ms gives 2.345
                    // seconds.
                    double elapsedMs = endTime.getTime() - startTime.getTime();
                    double elapsedSec = elapsedMs / 1000d;
                    String elapsedText = String.format("%.3f", elapsedSec);
                    LogUtil.log(MediaUploadActivity.TAG, "submitMedia 上传耗时: " + elapsedText + " 秒");
                    // Any non-empty reply counts as success and is shown as the message as it
                    // stands; its content is not parsed.
                    if (!Utils.isEmpty(result)) {
                        LogUtil.log(MediaUploadActivity.TAG, "submitMedia 上传成功：" + result);
                        showMediaUploadResult("上传成功", result);
                    } else {
                        LogUtil.log(MediaUploadActivity.TAG, "submitMedia 上传失败：其他错误");
                        showMediaUploadError("上传失败", "其他错误");
                    }
                } catch (Exception ex) {
                    LogUtil.log(MediaUploadActivity.TAG, "submitMedia 上传失败 " + ex.getMessage(), ex);
                    showMediaUploadError("上传失败", ex.getMessage());
                }
            }

            @Override
            public void onError(Exception ex) {
                LogUtil.log(MediaUploadActivity.TAG, "服务端错误：" + ex.getMessage(), ex);
                // As in cacheMedia, connect errors are only logged here.
                if (!Utils.isConnectError(ex)) {
                    showMediaUploadError("上传失败", "服务端错误：" + ex.getMessage());
                }
            }
        });
    }

    /**
     * Dispatches on mediaActionId, set by the entry method that asked for permissions, to the
     * matching launcher. For the three capture actions it then clears the temp path with
     * resetFile, so captureComplete's existence check relies on the capturing activity writing a
     * new file there.
     */
    @Override
    public void onReqPermsResultSuccess() {
        try {
            boolean callSuper = false;
            if (mediaActionId == CAPTURE_PICTURE) {
                doCapturePicture();
                callSuper = true;
            } else if (mediaActionId == CAPTURE_VIDEO) {
                doCaptureVideo();
                callSuper = true;
            } else if (mediaActionId == CAPTURE_AUDIO) {
                doCaptureAudio();
                callSuper = true;
            } else if (mediaActionId == SELECT_PICTURE) {
                doSelectPicture();
            } else if (mediaActionId == SELECT_VIDEO) {
                doSelectVideo();
            } else if (mediaActionId == SELECT_AUDIO) {
                doSelectAudio();
            }
            if (callSuper) {
                resetFile(mediaTempFileName);
            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
            // needPermRationale is inherited and comes before the failure text.
            showMediaUploadError("上传失败", needPermRationale + "上传失败：" + e.getMessage());
        }
    }

    @Override
    public void onReqPermResultDenied(String deniedPerms, String tips) {
        showMediaUploadError("上传失败", tips);
    }

    @Override
    public void onReqPermResultFailure(String failPerms, String tips) {
        showMediaUploadError("上传失败", tips);
    }

    @Override
    public void onReqPermResultError(String msg) {
        showMediaUploadError("上传失败", msg);
    }

    /**
     * Turns the temp path into a URI with UriUtil.pathToUri and gives it to the system camera as
     * EXTRA_OUTPUT, so the full image lands at mediaTempFileName. The URI is also kept for
     * cropPicture, and any exception shows the no-camera message.
     */
    protected void doCapturePicture() {
        try {
            LogUtil.log(TAG, "doCapturePicture mediaTempFileName=" + mediaTempFileName);
            mediaTempUri = UriUtil.pathToUri(activity, mediaTempFileName);
            LogUtil.log(TAG, "doCapturePicture mediaTempUri=" + mediaTempUri.toString());
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mediaTempUri);
            // 调起系统相机
            activity.startActivityForResult(intent, CAPTURE_PICTURE);
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage(), ex);
            showMediaUploadError("拍照失败", "找不到相机");
        }
    }

    /**
     * Video goes to the in-app MediaVideoActivity, which receives the plain path as the fileName
     * extra. mediaTempUri is still computed and logged, and a failed conversion also reaches the
     * catch.
     */
    protected void doCaptureVideo() {
        try {
            LogUtil.log(TAG, "doCaptureVideo mediaTempFileName=" + mediaTempFileName);
            mediaTempUri = UriUtil.pathToUri(activity, mediaTempFileName);
            LogUtil.log(TAG, "doCaptureVideo mediaTempUri=" + mediaTempUri.getPath());
            Intent intent = new Intent(activity, MediaVideoActivity.class);
            intent.putExtra("fileName", mediaTempFileName);
            activity.startActivityForResult(intent, CAPTURE_VIDEO);
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage(), ex);
            showMediaUploadError("录像失败", "找不到相机");
        }
    }

    /**
     * Same pattern as video, handing the path to MediaAudioActivity.
     */
    protected void doCaptureAudio() {
        try {
            LogUtil.log(TAG, "doCaptureAudio mediaTempFileName=" + mediaTempFileName);
            mediaTempUri = UriUtil.pathToUri(activity, mediaTempFileName);
            LogUtil.log(TAG, "doCaptureAudio mediaTempUri=" + mediaTempUri.toString());
            Intent intent = new Intent(activity, MediaAudioActivity.class);
            intent.putExtra("fileName", mediaTempFileName);
            activity.startActivityForResult(intent, CAPTURE_AUDIO);
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage(), ex);
            showMediaUploadError("录音失败", "找不到麦克风");
        }
    }

    /**
     * Opens a picker over the external MediaStore images; the chosen content URI comes back as the
     * result Intent's data, and selectComplete turns it into a file path.
     */
    protected void doSelectPicture() {
        try {
            Uri selectedImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            //ACTION_PICK  action=android.intent.action.PICK dat=content://media/external/images/media
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(selectedImageUri, "image/*");
            activity.startActivityForResult(intent, SELECT_PICTURE);
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage(), ex);
            showMediaUploadError("选择图片失败", "无法选择文件");
        }
    }

    /**
     * The picker uses the video/mp4 type here and audio/3gp for audio, and selectComplete
     * reclassifies the chosen file by its own type whichever picker returned it.
     */
    protected void doSelectVideo() {
        try {
            Uri selectedImageUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(selectedImageUri, "video/mp4");
            activity.startActivityForResult(intent, SELECT_VIDEO);
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage(), ex);
            showMediaUploadError("选择视频失败", "无法选择文件");
        }
    }

    protected void doSelectAudio() {
        try {
            Uri selectedImageUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(selectedImageUri, "audio/3gp");
            activity.startActivityForResult(intent, SELECT_AUDIO);
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage(), ex);
            showMediaUploadError("选择音频失败", "无法选择文件");
        }
    }

}
