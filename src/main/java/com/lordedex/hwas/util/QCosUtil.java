/*
 * Holds QCos account settings in static fields, loads and saves them through default
 * SharedPreferences, and queues copy, upload and download requests. loadQCosInfo or saveQCosInfo
 * must run before the fields hold real values; both rebuild QCosBucketName from the bucket, a
 * hyphen and the app id, and recompute QCosValid. Each do method packs its arguments into a
 * QCosUtilReq with an action code and a listener, wraps it with the context and tips text in a
 * QCosUtilTaskContext, and hands it to the shared QCosUtilTaskManager; results come back through
 * the listener.
 */
package com.lordedex.hwas.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class QCosUtil {
    private static final String TAG = "QCosUtil";

    public static String QCosAppId = "";
    public static String QCosSecretId = "";
    public static String QCosSecretKey = "";
    public static String QCosRegion = "";
    public static String QCosBucket = "";
    public static String QCosBucketName = "";

    public static boolean QCosValid = false;

    public static final String QCosProtocol = "https";
    public static final String QCosDomain = "myqcloud.com";
    public static final String QCosService = "cos";

    private static boolean isValidQCosInfo(String qcosAppId, String qcosSecretId, String qcosSecretKey, String qcosRegion,
            String qcosBucket) {
        // All five of app id, secret id, secret key, region and bucket must be non-empty under
        // Utils.isEmpty; QCosBucketName is not checked.
        if (Utils.isEmpty(qcosAppId) || Utils.isEmpty(qcosSecretId) || Utils.isEmpty(qcosSecretKey)
                || Utils.isEmpty(qcosRegion) || Utils.isEmpty(qcosBucket)) {
            return false;
        } else {
            return true;
        }
    }

    public static void loadQCosInfo(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Missing keys read back as empty, which leaves QCosValid false.
        QCosAppId = pref.getString(Const.KEY_COS_APP_ID, "");
        QCosSecretId = pref.getString(Const.KEY_COS_SECRET_ID, "");
        QCosSecretKey = pref.getString(Const.KEY_COS_SECRET_KEY, "");
        QCosRegion = pref.getString(Const.KEY_COS_REGION, "");
        QCosBucket = pref.getString(Const.KEY_COS_BUCKET, "");
        // Bucket "photos" with app id "123" gives "photos-123"; the name is rebuilt whether or not
        // the settings are valid.
        QCosBucketName = QCosBucket + "-" + QCosAppId;
        QCosValid = QCosUtil.isValidQCosInfo(QCosAppId, QCosSecretId, QCosSecretKey, QCosRegion, QCosBucket);
    }

    public static void saveQCosInfo(Context context, String qcosAppId, String qcosSecretId, String qcosSecretKey, String qcosRegion,
            String qcosBucket) {
        // The static fields change first and the same values are then persisted; commit writes
        // synchronously on the calling thread.
        QCosAppId = qcosAppId;
        QCosSecretId = qcosSecretId;
        QCosSecretKey = qcosSecretKey;
        QCosRegion = qcosRegion;
        QCosBucket = qcosBucket;
        QCosBucketName = QCosBucket + "-" + QCosAppId;

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(Const.KEY_COS_APP_ID, QCosAppId);
        editor.putString(Const.KEY_COS_SECRET_ID, QCosSecretId);
        editor.putString(Const.KEY_COS_SECRET_KEY, QCosSecretKey);
        editor.putString(Const.KEY_COS_REGION, QCosRegion);
        editor.putString(Const.KEY_COS_BUCKET, QCosBucket);
        editor.commit();

        // Validity is recomputed last, from the values just stored.
        QCosValid = QCosUtil.isValidQCosInfo(QCosAppId, QCosSecretId, QCosSecretKey, QCosRegion, QCosBucket);
    }

    public static void doCopy(Context context, String tips, String srcFileName, String destFileName, QCosUtilListener listener) {
        QCosUtilReq req = new QCosUtilReq();
        // Each of the three operations sets its own action code: QCosUtilTask.COPY, UPLOAD and DOWNLOAD (3).
        req.setAction(QCosUtilTask.COPY);
        // For a copy the source name goes in the request's url slot and the destination in its
        // fileName slot.
        req.setUrl(srcFileName);
        req.setFileName(destFileName);
        req.setListener(listener);

        QCosUtilTaskContext taskContext = new QCosUtilTaskContext(context, tips, req);
        QCosUtilTaskManager.getInstance().addTask(taskContext);
    }

    public static void doUpload(Context context, String tips, String url, String fileName, QCosUtilListener listener) {
        QCosUtilReq req = new QCosUtilReq();
        // Packed the same way as doCopy; url and fileName pass through unchanged.
        req.setAction(QCosUtilTask.UPLOAD);
        req.setUrl(url);
        req.setFileName(fileName);
        req.setListener(listener);

        QCosUtilTaskContext taskContext = new QCosUtilTaskContext(context, tips, req);
        QCosUtilTaskManager.getInstance().addTask(taskContext);
    }

    /**
     * ImageLoader.loadCos calls this with empty tips and the local target path as fileName, then
     * reads that file in onFinish.
     */
    public static void doDownload(Context context, String tips, String url, String fileName, QCosUtilListener listener) {
        QCosUtilReq req = new QCosUtilReq();
        req.setAction(3);
        req.setUrl(url);
        req.setFileName(fileName);
        req.setListener(listener);

        QCosUtilTaskContext taskContext = new QCosUtilTaskContext(context, tips, req);
        QCosUtilTaskManager.getInstance().addTask(taskContext);
    }
}
