/*
 * Runs one HTTP request off the main thread as an AsyncTask. doInBackground picks GET, POST,
 * multipart upload or file download from the request's action code. Each worker returns an
 * HttpUtilRes holding either status 0 with the response text or status 1 with the caught exception
 * and its message. onPreExecute shows an optional progress dialog, and onPostExecute dismisses it
 * and passes the result to the request's listener, alerting the user first when the failure is a
 * connection error. Every request carries a client type id, plus any token and moduleId found in
 * the default SharedPreferences.
 */
package com.lordedex.hwas.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Progress values are message strings that onProgressUpdate writes into the dialog.
 */
public class HttpUtilTask extends AsyncTask<HttpUtilReq, String, HttpUtilRes> {

	/**
	 * Log tag for the network-error and missing-file messages written through LogUtil.
	 */
	private static final String TAG = "HttpUtilTask";
	/** 连接超时3秒 */
	private static final int REQUEST_TIMEOUT = 3*1000;
	/** 访问超时：默认60秒*N */
	private static final int SO_TIMEOUT = 60*1000;
	/** GET */
	public static final int GET = 0;
	/** POST */
	public static final int POST = 1;
	/** 上传 */
	public static final int UPLOAD = 2;
	/** 下载 */
	public static final int DOWNLOAD = 3;

	//执行参数
	private HttpUtilReq req;
	//上下文
	private Context context;
	//提示信息
	private String tips;

	//处理进度框
	private ProgressDialog progressDialog;

	/**
	 * The context must be able to show a dialog when tips is non-empty, because onPreExecute opens
	 * the ProgressDialog on it; the request itself arrives later through execute.
	 */
	public HttpUtilTask(Context context, String tips) {
		this.context = context;
		this.tips = tips;
	}

	/**
	 * 创建访问对象
	 */
	public HttpClient getHttpClient(int timeoutFactor) {
		// A new client is built for every request, so no connections or cookies carry over between
		// calls; the connect timeout is fixed at 3 s whatever the factor.
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
		// The read timeout scales with timeoutFactor: 1 gives 60 s for GET and POST, 3 gives 180 s for
		// upload and download.
		HttpConnectionParams.setSoTimeout(httpParams, timeoutFactor * SO_TIMEOUT);
		return new DefaultHttpClient(httpParams);
	}

	@Override
	protected void onPreExecute() {

		// The final false argument makes the dialog non-cancelable, so the user waits until
		// onPostExecute dismisses it; empty tips means the request runs with no dialog.
		if(!Utils.isEmpty(tips))
			progressDialog = ProgressDialog.show(context, "", tips, false, false);
		else
			progressDialog = null;
	}

	@Override
	protected HttpUtilRes doInBackground(HttpUtilReq... param) {
		// Only the first request is used; it is kept in the field because onPostExecute needs its
		// listener.
		req = param[0];
		// Action codes 0 to 3 match the constants above; any other value returns null, and
		// onPostExecute then calls no listener.
		switch (req.getAction()) {
		case GET:
			return doGet(req.getUrl());
		case POST:
			return doPost(req.getUrl(), req.getParams());
		case UPLOAD:
			return doUpload(req.getUrl(),req.getParams(),req.getFileName());
		case DOWNLOAD:
			return doDownload(req.getUrl(),req.getFileName());
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(String... values) {

		// Guarded because no dialog exists when tips was empty.
		if(progressDialog!=null)
			progressDialog.setMessage(values[0]);
	}

	@Override
	protected void onPostExecute(HttpUtilRes res) {

		// 关闭进度框
		if (progressDialog != null)
			progressDialog.dismiss();

		HttpUtilListener listener = req.getListener();
		if (res != null && listener != null) {
			// Status 0 means the worker stored the response text in data; status 1 means it caught
			// an exception; any other value calls nothing.
			switch (res.getStatus()) {
			// 访问成功
			case 0:
				listener.onFinish(res.getData());
				break;
			// 访问失败
			case 1:
				Exception e = res.getException();
				//如果是网络连接错误，提示用户
				if(Utils.isConnectError(e)){
					// A non-negative network type means some network is up, so the suffix tells
					// the user the link is connected but weak rather than absent.
					int networkType = Utils.getNetworkType(context);
					String networkTypeName = Utils.getNetworkTypeName(networkType);
					if(networkType>=0) networkTypeName += "已连接，但目前不太给力";
					LogUtil.log(TAG, networkTypeName+"\r\n"+e.getMessage());
					DialogUtils.alert(context,networkTypeName);
				}
				// onError is called for every failure, after any alert, so callers also see errors
				// that are not connection errors.
				listener.onError(e);
				break;
			}
		}
	}

	/**
	 * 添加访问令牌
	 * @param httpRequest
	 */
	private void addToken(HttpRequest httpRequest){

		//注册客户端类型
		httpRequest.addHeader("clientTypeId", Const.CLIENT_TYPE_ID);
		//插入Token
		SharedPreferences sharedData = PreferenceManager.getDefaultSharedPreferences(context);
		// clientTypeId is always sent; token and moduleId headers are added only when the stored
		// values are non-empty.
		String token = sharedData.getString("token", "");
		if(!Utils.isEmpty(token)) httpRequest.addHeader("token", token);
		//插入moduleId
		String moduleId = sharedData.getString("moduleId", "");
		if(!Utils.isEmpty(moduleId)) httpRequest.addHeader("moduleId", moduleId);
	}

	/**
	 * 添加访问令牌
	 * @param builder
	 * @throws Exception
	 */
	private void addToken(MultipartEntityBuilder builder)throws Exception{

		//注册客户端类型
		builder.addPart("clientTypeId", new StringBody(Const.CLIENT_TYPE_ID));
		//插入Token
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Sends the same three fields as the header variant, but as multipart text parts instead
		// of headers.
		String token = sp.getString("token", "");
		if(!Utils.isEmpty(token)) builder.addPart("token",new StringBody(token));
		//插入moduleId
		String moduleId = sp.getString("moduleId", "");
		if(!Utils.isEmpty(moduleId)) builder.addPart("moduleId",new StringBody(moduleId));
	}

	/**
	 * 添加访问令牌
	 * @param url
	 * @return
	 * @throws Exception
	 */
	private String addToken(String url)throws Exception{

		// The url must not already carry a query, since '?' is appended unconditionally before
		// clientTypeId.
		StringBuilder sb = new StringBuilder();
		sb.append(url);
		//注册客户端类型
		sb.append("?clientTypeId="+Const.CLIENT_TYPE_ID);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		//插入Token
		String token = sp.getString("token", "");
		if(!Utils.isEmpty(token)) sb.append("&token="+token);
		//插入moduleId
		String moduleId = sp.getString("moduleId", "");
		if(!Utils.isEmpty(moduleId)) sb.append("&moduleId="+moduleId);
		return sb.toString();
	}

	/**
	 * 执行GET访问，结果通过HTTP工具类参数返回
	 * @param url 地址
	 */
	private HttpUtilRes doGet(final String url) {

		// Status and data are set only for a 200 with a body; a 200 with a null entity returns res
		// just as constructed.
		HttpUtilRes res = new HttpUtilRes();
		try {
			HttpGet get = new HttpGet(url);
			addToken(get);
			HttpClient httpClient = getHttpClient(1); // 创建访问对象
			HttpResponse resp = httpClient.execute(get);
			// Any status other than 200 becomes an exception holding the status line, so it
			// reaches the catch below like a network failure.
			if(resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				HttpEntity entity = resp.getEntity();
				if (entity != null) {
					String html = EntityUtils.toString(entity, "UTF-8");
					// 返回成功
					res.setStatus(0);
					res.setData(html);
				}
			}else{
				throw new Exception(resp.getStatusLine().toString());
			}
		} catch (Exception e) {
			// 返回失败
			res.setStatus(1);
			// data also receives the message, though onPostExecute passes only the exception to
			// onError.
			res.setData(e.getMessage()); 
			res.setException(e); 
		}
		return res;
	}

	/**
	 * 执行POST访问，结果通过HTTP工具类参数返回
	 * @param url 地址
	 * @param params 访问入参
	 */
	private HttpUtilRes doPost(String url, List<NameValuePair> params) {

		HttpUtilRes res = new HttpUtilRes();
		try {
			final HttpPost post = new HttpPost(url);
			addToken(post);
			HttpClient httpClient = getHttpClient(1); // 创建访问对象
			// A null or empty list sends the POST with no body.
			if (params != null && params.size() > 0) {
				// Fields are form-encoded as UTF-8; for example the value "a b" is sent as a+b.
				post.setEntity(new UrlEncodedFormEntity(params, "UTF-8")); // 表单访问设置表单参数
			}
			HttpResponse resp = httpClient.execute(post);
			if(resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				HttpEntity entity = resp.getEntity();
				if (entity != null) {
					String html = EntityUtils.toString(entity, "UTF-8");
					// 返回成功
					res.setStatus(0);
					res.setData(html);
				}
			}else{
				throw new Exception(resp.getStatusLine().toString());
			}
		} catch (Exception e) {
			// 返回失败
			res.setStatus(1); 
			res.setData(e.getMessage()); 
			res.setException(e); 
		}
		return res;
	}

	/**
	 * 执行POST访问提交文件，结果通过HTTP工具类参数返回
	 * @param url 地址
	 * @param params 访问入参
	 * @param fileName 文件名
	 */
	private HttpUtilRes doUpload(String url, List<NameValuePair> params, String fileName) {

		HttpUtilRes res = new HttpUtilRes();

		try {
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			builder.setCharset(Charset.forName("UTF-8"));
			// Browser-compatible mode writes only the Content-Disposition header for each part, as
			// an HTML form post does.
			builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			// 添加参数
			if(params!=null&&params.size()>0){
				for (NameValuePair npv : params) {
					String name = npv.getName();
					String value = npv.getValue();
					// Each parameter becomes a UTF-8 text part named after the pair.
					builder.addPart(name,new StringBody(value, Charset.forName("UTF-8")));
				}
			}

			// 添加文件（打包）
			File file = new File(fileName);
			// The check runs before anything is sent; the thrown exception reaches the caller
			// through onError.
			if(!file.exists()){
				LogUtil.log(TAG, "本地文件不存在"+fileName);
				throw new Exception("本地文件不存在");
			}
			// The file is sent in a part named fileData; the addToken call below adds headers, not
			// parts.
			builder.addPart("fileData",new FileBody(file));
			HttpEntity httpentity = builder.build();

			HttpPost httppost = new HttpPost(url);
			httppost.setEntity(httpentity);
			addToken(httppost);

			HttpClient httpClient = getHttpClient(3); // 创建访问对象
			HttpResponse resp = httpClient.execute(httppost);
			if(resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				HttpEntity entity = resp.getEntity();
				if (entity != null) {
					String html = EntityUtils.toString(entity, "UTF-8");
					// 返回成功
					res.setStatus(0);
					res.setData(html);
				}
			}else{
				throw new Exception(resp.getStatusLine().toString());
			}
		} catch (Exception e) {
			// 返回失败
			res.setStatus(1);
			res.setData(e.getMessage());
			res.setException(e);
		}

		return res;
	}

	/**
	 * 执行下载，结果通过HTTP工具类参数返回
	 * @param url 地址
	 * @param fileName 文件名
	 */
	private HttpUtilRes doDownload(String url, String fileName) {

		HttpUtilRes res = new HttpUtilRes();

		try {
			HttpGet get = new HttpGet(url);
			addToken(get);
			HttpClient httpClient = getHttpClient(3); // 创建访问对象
			HttpResponse resp = httpClient.execute(get);
			if(resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				HttpEntity entity = resp.getEntity();
				// A missing or non-streaming entity skips the copy and returns res as constructed.
				if (entity != null && entity.isStreaming()) {
					// 读出数据
					InputStream in = null;
					FileOutputStream fos = null;
					try {
						in = entity.getContent();
						File file = new File(fileName);
						// Commons IO creates missing parent directories and overwrites an existing
						// file at this path.
						fos = FileUtils.openOutputStream(file);

						long size = 0;
						byte[] buffer = new byte[1024];
						int l;
						// Copies in 1024-byte chunks and counts the bytes so that an empty body
						// can be detected.
						while ((l = in.read(buffer, 0, buffer.length)) != -1) {
							size += l;
							fos.write(buffer, 0, l);
						}
						// A zero-byte body deletes the file just created and fails, so an empty
						// file is never reported as a success.
						if(size <= 0){
							//把下载的文件删除
							FileUtils.deleteQuietly(file);
							throw new Exception("内容长度为零\r\nURL="+url);
						}
						// 返回成功
						res.setStatus(0);
						// The success data is the literal text true; the downloaded file itself is
						// the result.
						res.setData("true"); 
					} finally {
						// Runs on success and on the empty-body exception, closing both streams
						// before the outer catch records any error.
						if (in != null) in.close();
						if (fos != null) fos.close();
					}
				}
			}else{
				throw new Exception(resp.getStatusLine().toString());
			}
		} catch (Exception e) {
			// 返回失败
			res.setStatus(1);
			res.setData(e.getMessage());
			res.setException(e); 
		}

		return res;
	}
}
