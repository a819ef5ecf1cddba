/*
 * Runs one COS object operation (copy, upload or download) off the main thread and reports the
 * outcome back on the main thread. doInBackground picks the operation from the request's action
 * code. Each operation builds its own CosXmlService from the QCosUtil settings, makes a blocking
 * call, releases the service, and wraps the outcome in a QCosUtilRes with status 0 for success or
 * 1 for failure. onPreExecute may show a modal progress dialog, and onPostExecute dismisses it and
 * passes the result to the request's listener.
 */
package com.lordedex.hwas.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.model.object.CopyObjectRequest;
import com.tencent.cos.xml.model.object.GetObjectRequest;
import com.tencent.cos.xml.model.object.GetObjectResult;
import com.tencent.cos.xml.model.object.PutObjectRequest;
import com.tencent.cos.xml.model.object.PutObjectResult;
import com.tencent.qcloud.core.auth.ShortTimeCredentialProvider;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Description: COS异步处理
 */
public class QCosUtilTask extends AsyncTask<QCosUtilReq, String, QCosUtilRes> {
    /**
     * Action codes matched against QCosUtilReq.getAction() in doInBackground; any other value ends
     * the task with a null result, so no listener is called.
     */
    public static final int COPY = 1;
    public static final int UPLOAD = 2;
    public static final int DOWNLOAD = 3;
    private static final String TAG = "QCosUtilTask";
    private Context context;
    /**
     * Set in doInBackground and read in onPostExecute, because the listener is only reachable
     * through the request.
     */
    private QCosUtilReq req;
    /**
     * Text for the progress dialog; when it is empty, no dialog is shown.
     */
    private String tips;
    private ProgressDialog progressDialog;

    public QCosUtilTask(Context context, String tips){
        super();
        this.context = context;
        this.tips = tips;
    }

    /**
     * 获得CosXmlService
     */
    private CosXmlService getCosXmlService(){
        CosXmlService cosXmlService = null;

        CosXmlServiceConfig serviceConfig = new CosXmlServiceConfig.Builder()
                .setRegion(QCosUtil.QCosRegion)
                .isHttps(true)
                .setDebuggable(true)
                .builder();

        if(serviceConfig != null){
            // Credentials come from QCosUtil constants, with a key duration of 600; the service
            // built here must be released by whoever calls this method.
            ShortTimeCredentialProvider credentialProvider = new ShortTimeCredentialProvider(
                    QCosUtil.QCosSecretId, QCosUtil.QCosSecretKey, 600);
            cosXmlService = new CosXmlService(context, serviceConfig, credentialProvider);
        }

        return cosXmlService;
    }

    /**
     * 从文件名中提取路径，如果文件夹不存在，则新建文件夹
     */
    private static String getFileDir(String fileName){
        // Expects a path that includes a parent directory. Missing parent folders are created so a
        // download can write into them, and the directory path is returned without the file name.
        File destFile = new File(fileName);

        File destFileFolder = destFile.getParentFile();
        if(!destFileFolder.exists()){
            destFile.getParentFile().mkdirs();
        }

        return destFile.getParent();
    }

    /**
     * 在后台任务执行之前被调用。该方法在主线程中执行
     */
    @Override
    protected void onPreExecute(){
        // 初始化进度条对话框
        if(!Utils.isEmpty(tips)){
            // The dialog has an empty title and cannot be cancelled, so the user cannot dismiss it
            // while the transfer runs.
            progressDialog = ProgressDialog.show(context, "", tips, false, false);
        }else{
            progressDialog = null;
        }
    }

    /**
     * 在执行实际的后台操作时, 即在onPreExecute()完成后, 该方法被调用, 在该方法中可以调用publishProgress();方法解决后台任务中耗时较长的问题
     */
    @Override
    protected QCosUtilRes doInBackground(QCosUtilReq... params){
        // Only the first request is used, and it is kept in the field for onPostExecute.
        req = params[0];
        switch(req.getAction()){
            case UPLOAD:
                return doUpload(req.getUrl(), req.getFileName());
            case DOWNLOAD:
                return doDownload(req.getUrl(), req.getFileName());
            case COPY:
                return doCopy(req.getUrl(), req.getFileName());
            default:break;
        }
        return null;
    }

    /**
     * 在调用pushlishProgress时, 该方法被调用, 直接将进度条显示到界面上
     */
    @Override
    protected void onProgressUpdate(String... values){
        // Replaces the dialog text with the first published string; nothing happens when no dialog
        // was created.
        if(progressDialog != null){
            progressDialog.setMessage(values[0]);
        }
    }

    /**
     * 任务执行完毕后被调用(该方法以在后台运行任务返回的参数为参数), 在该方法中可以拿到后台运行的返回值, 将结果显示到界面上去
     */
    @Override
    protected void onPostExecute(QCosUtilRes result){
        // Dismissed before anything else, so the dialog closes whatever the result is.
        if(progressDialog != null){
            progressDialog.dismiss();
        }

        QCosUtilListener listener = req.getListener();
        // A null result comes from an unknown action code; without a result or a listener, nothing
        // is reported.
        if(result == null || listener == null){
            return;
        }

        // Status 0 passes the data string to onFinish: the result text for copy and download, or
        // the ETag for upload. Status 1 takes the error path.
        switch(result.getStatus()){
            case 0:
                listener.onFinish(result.getData());
                break;
            case 1:
                Exception e = result.getException();
                // For connection errors, an alert names the current network type. A non-negative
                // type is treated as connected, so the text adds that the COS platform could not
                // be reached.
                if(Utils.isConnectError(e)){
                    int intConnStat = Utils.getNetworkType(context);
                    String strTips = Utils.getNetworkTypeName(intConnStat);
                    if(intConnStat >= 0){
                        strTips += ("已连接，但访问不到COS平台，" + "请联系平台客服");
                    }
                    DialogUtils.alert(context, "提示", strTips);
                }

                // The listener receives the error whether or not the alert was shown.
                listener.onError(e);
                break;
        }
    }
    /**
     * 拷贝
     */
    private QCosUtilRes doCopy(String sourceURL, String destURL){
        // Copies an object inside the configured bucket, from the key sourceURL to the key
        // destURL; the source is described by app id, bucket, region and path.
        QCosUtilRes res = new QCosUtilRes();
        CosXmlService cosXmlService = null;

        try {
            //获得CosXmlService
            cosXmlService = getCosXmlService();
            if(cosXmlService == null){
                throw new Exception("getCosXmlService failure");
            }
            // 初始化CopyObjectRequest
            // 源的地域，存储桶，以及在cos上的路径。注意：cos_path的路径不要以 '/'开始。
            CopyObjectRequest.CopySourceStruct copySourceStruct = new CopyObjectRequest.CopySourceStruct(
                    QCosUtil.QCosAppId,
                    QCosUtil.QCosBucketName,
                    QCosUtil.QCosRegion,
                    sourceURL);

            // 初始化CopyObjectRequest
            CopyObjectRequest copyObjectRequest = new CopyObjectRequest(QCosUtil.QCosBucketName, destURL, copySourceStruct);

            // 配置签名请求 header
            // 您可以在这里设置多个header，cosXmlService 会选择服务器需要的 header 生成签名
            Set<String> formatHeaders = new HashSet<>();
            // Only the Host header is listed for inclusion in the request signature.
            formatHeaders.add("Host");
            copyObjectRequest.setSignParamsAndHeaders(null, formatHeaders);

            // 发起请求
            String result = cosXmlService.copyObject(copyObjectRequest).printResult();
            // Success is judged by the printed result containing "OK"; any other text is thrown,
            // so the catch below turns it into a status-1 result carrying that text.
            if(result.indexOf("OK") < 0){
                throw new Exception(result);
            }

            res.setStatus(0);
            res.setData(result);

        } catch (CosXmlClientException e) {
            // SDK exceptions are rewrapped as plain Exceptions that keep only the message, and
            // that message also becomes the result data.
            Exception ex = new Exception(e.getMessage());
            LogUtil.log(TAG, ex.getMessage(), ex);
            res.setStatus(1);
            res.setData(ex.getMessage());
            res.setException(ex);
        } catch (CosXmlServiceException e) {
            Exception ex = new Exception(e.getMessage());
            LogUtil.log(TAG, ex.getMessage(), ex);
            res.setStatus(1);
            res.setData(ex.getMessage());
            res.setException(ex);
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
            res.setStatus(1);
            res.setData(e.getMessage());
            res.setException(e);
        }finally {
            // Each call builds its own service, so it is released here on every path; failures
            // while releasing are ignored.
            if(cosXmlService != null){
                try{
                    cosXmlService.release();
                }catch (Exception e){
                    //nothing
                }
            }
        }

        return res;
    }
    /**
     * 上传
     */
    private QCosUtilRes doUpload(String remoteURL, String localURL){
        QCosUtilRes res = new QCosUtilRes();
        CosXmlService cosXmlService = null;

        try {
            //获得CosXmlService
            cosXmlService = getCosXmlService();
            if(cosXmlService == null){
                throw new Exception("getCosXmlService failure");
            }

            // 初始化PutObjectRequest
            PutObjectRequest putObjectRequest = new PutObjectRequest(QCosUtil.QCosBucketName, remoteURL, localURL);
            // 配置签名请求 header
            // 您可以在这里设置多个header，cosXmlService 会选择服务器需要的 header 生成签名
            Set<String> formatHeaders = new HashSet<>();
            formatHeaders.add("Host");
            putObjectRequest.setSignParamsAndHeaders(null, formatHeaders);

            PutObjectResult result = cosXmlService.putObject(putObjectRequest);
            String resultStr = result.printResult();
            if(resultStr.indexOf("OK") < 0){
                throw new Exception(resultStr);
            }
            // On success the listener receives the object's ETag rather than the printed result
            // text.
            String eTag = result.eTag;

            res.setStatus(0);
            res.setData(eTag);

        } catch (CosXmlClientException e) {
            Exception ex = new Exception(e.getMessage());
            LogUtil.log(TAG, ex.getMessage(), ex);
            res.setStatus(1);
            res.setData(ex.getMessage());
            res.setException(ex);
        } catch (CosXmlServiceException e) {
            Exception ex = new Exception(e.getMessage());
            LogUtil.log(TAG, ex.getMessage(), ex);
            res.setStatus(1);
            res.setData(ex.getMessage());
            res.setException(ex);
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
            res.setStatus(1);
            res.setData(e.getMessage());
            res.setException(e);
        }finally {
            if(cosXmlService != null){
                try{
                    cosXmlService.release();
                }catch (Exception e){
                    //nothing
                }
            }
        }

        return res;
    }
    /**
     * 下载
     */
    private QCosUtilRes doDownload(String remoteURL, String localURL){
        QCosUtilRes res = new QCosUtilRes();
        CosXmlService cosXmlService = null;

        try {
            //获得CosXmlService
            cosXmlService = getCosXmlService();
            if(cosXmlService == null){
                throw new Exception("getCosXmlService failure");
            }

            // 下载到的文件名与文件夹
            String localName = new File(localURL).getName();
            localURL = getFileDir(localURL);
            // 新建一个  GetObjectRequest
            GetObjectRequest getObjectRequest = new GetObjectRequest(QCosUtil.QCosBucketName, remoteURL, localURL, localName);
            // 配置签名请求的 header
            // 您可以在这里设置多个header，cosXmlService 会选择服务器需要的 header 生成签名
            Set<String> formatHeaders = new HashSet<>();
            formatHeaders.add("Host");
            getObjectRequest.setSignParamsAndHeaders(null, formatHeaders);

            // 发送下载请求，同步接口
            GetObjectResult result = cosXmlService.getObject(getObjectRequest);
            String resultStr = result.printResult();
            if(resultStr.indexOf("OK") < 0){
                throw new Exception(resultStr);
            }

            res.setStatus(0);
            res.setData(resultStr);

        } catch (CosXmlClientException e) {
            Exception ex = new Exception(e.getMessage());
            LogUtil.log(TAG, ex.getMessage(), ex);
            res.setStatus(1);
            res.setData(ex.getMessage());
            res.setException(ex);
        } catch (CosXmlServiceException e) {
            Exception ex = new Exception(e.getMessage());
            LogUtil.log(TAG, ex.getMessage(), ex);
            res.setStatus(1);
            res.setData(ex.getMessage());
            res.setException(ex);
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
            res.setStatus(1);
            res.setData(e.getMessage());
            res.setException(e);
        }finally {
            if(cosXmlService != null){
                try{
                    cosXmlService.release();
                }catch (Exception e){
                    // Unlike copy and upload, a failure while releasing is logged here.
                    LogUtil.log(TAG, e.getMessage());
                }
            }
        }

        return res;
    }
}
