/*
 * Static helpers shared across the app: text and phone checks, date formatting driven by the
 * patterns in Const, cache-folder handling, JSON birthday patching, network status, bitmap capture
 * and shrinking, and launching the login and web activities. Storage helpers share state through
 * SharedPreferences under Const.KEY_FILE_DIR and through the static Const.FILE_DIR, which
 * setFileDir fills and toFileName reads, so setFileDir must run before any file name is built.
 * dirSize, clearDir and their callers only touch the "hw" subfolder of each directory. logout
 * combines clearFiles with a preference reset that keeps selected keys.
 */
package com.lordedex.hwas.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.lordedex.hwas.activity.BaseActivity;
import com.lordedex.hwas.activity.LoginActivity;
import com.lordedex.hwas.activity.WebActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.SocketException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.http.conn.HttpHostConnectException;

public final class Utils {

    /**
     * Log tag passed to LogUtil by the storage and image helpers.
     */
    private static String TAG = "Utils";

    // 电话正则表达式
    private static final String PHONE_PATTERN = "^((13[0-9])|(14[5|7])|(15([0-3]|[5-9]))|(16[6])|(17([0-3,5-8]))|(18[0-9])|(19[1,3,8,9]))\\d{8}$";

    /**
     * 判断字符串是否移动电话
     */
    public static boolean isPhone(String phone) {
        // The pattern is compiled on each call; the match must cover the whole string, a listed
        // prefix followed by exactly eight digits, and a null argument throws from matcher.
        Pattern pattern = Pattern.compile(PHONE_PATTERN);
        return pattern.matcher(phone).matches();
    }

    /**
     * Treats null, blank text and the word "null" in any case with surrounding spaces (for example
     * " NULL ") as empty; most helpers below use it as their guard.
     */
    public static boolean isEmpty(String s) {
        // 判断字符串是否为空
        if (s == null) {
            return true;
        }
        // 去除空格后为空
        if (s.trim().isEmpty()) {
            return true;
        }
        // 处理字符串的“null”
        if (s.trim().toLowerCase(Locale.getDefault()).equals("null")) {
            return true;
        }
        return false;
    }

    public static Date toDate(String sDate) {
        // 返回指定的日期
        SimpleDateFormat sdf = new SimpleDateFormat(Const.DATE_FORMAT);
        Date date = null;
        try {
            date = sdf.parse(sDate);
        } catch (Exception e) {
        }
        return date;
    }

    public static String formatDate(Date date) {
        // 格式化日期
        String s = "";
        // A null date yields the empty string rather than an exception, and the same holds for the
        // other format helpers.
        if (date != null) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(Const.DATE_FORMAT);
                s = sdf.format(date);
            } catch (Exception e) {
            }
        }
        return s;
    }

    public static Date toDateTime(String sDate) {
        // 返回指定的日期时间
        SimpleDateFormat sdf = new SimpleDateFormat(Const.DATETIME_FORMAT);
        Date date = null;
        try {
            date = sdf.parse(sDate);
        } catch (Exception e) {
        }
        return date;
    }

    public static String formatDateTime(Date date) {
        // 格式化日期时间
        String s = "";
        if (date != null) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(Const.DATETIME_FORMAT);
                s = sdf.format(date);
            } catch (Exception e) {
            }
        }
        return s;
    }

    public static String formatDateTimeFile(Date date) {
        // 格式化日期时间，用于文件名
        String s = "";
        if (date != null) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(Const.DATETIME_FORMAT_FILE);
                s = sdf.format(date);
            } catch (Exception e) {
            }
        }
        return s;
    }

    public static String formatTime(Date date) {
        // 格式化时间
        String s = "";
        if (date != null) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(Const.TIME_FORMAT);
                s = sdf.format(date);
            } catch (Exception e) {
            }
        }
        return s;
    }

    public static String formatDateTimeRange(Date beginTime, Date endTime) {
        // 格式化开始时间与结束时间
        return formatDateTimeRange(beginTime, endTime, null);
    }

    /**
     * Drops from the end time the leading text it shares with the start time: when the first 11
     * characters match only the end's tail from index 11 is appended, when only the first 5 match
     * the tail from index 5 is used, otherwise both are written in full. Both formatted strings
     * must be at least 11 characters long for the substring calls. Equal times or a missing end
     * produce just the start; nothing at all produces defaultValue or the fixed placeholder.
     */
    public static String formatDateTimeRange(Date beginTime, Date endTime, String defaultValue) {
        // 格式化开始时间与结束时间
        String result = "";
        String sTime1 = formatDateTime(beginTime);
        String sTime2 = formatDateTime(endTime);
        if (!isEmpty(sTime1) && !isEmpty(sTime2) && !sTime1.equals(sTime2)) {
            if (sTime1.substring(0, 11).equals(sTime2.substring(0, 11))) {
                result = sTime1 + "~" + sTime2.substring(11);
            } else if (sTime1.substring(0, 5).equals(sTime2.substring(0, 5))) {
                result = sTime1 + "~" + sTime2.substring(5);
            } else {
                result = sTime1 + "~" + sTime2;
            }
        } else if (!isEmpty(sTime1)) {
            result = sTime1;
        }
        if (isEmpty(result)) {
            result = isEmpty(defaultValue) ? "未确定" : defaultValue;
        } else {
            // Every " 00:00" is stripped, so midnight times show as dates only.
            result = result.replace(" 00:00", "");
        }
        return result;
    }

    /**
     * Returns 0 when both times are null, 1 before the start, 3 after the end and 2 in between; a
     * missing bound is replaced by the current time, so with begin null and end in the future
     * current equals begin and the result is 2. toLessonStateName turns these codes into labels.
     */
    public static int toLessonStateId(Date beginTime, Date endTime) {
        // 根据上课时间，返回状态标识
        int stateId = 0;
        if (beginTime != null || endTime != null) {
            long current = System.currentTimeMillis();
            long begin = beginTime != null ? beginTime.getTime() : current;
            long end = endTime != null ? endTime.getTime() : current;
            if (current < begin) {
                stateId = 1;
            } else if (current > end) {
                stateId = 3;
            } else {
                stateId = 2;
            }
        }
        return stateId;
    }

    /**
     * The MIME type of the file's extension, or any type when the extension is unknown.
     */
    public static String mimeType(String fileName) {
        // Without a dot lastIndexOf gives -1, so the whole name is looked up as the extension;
        // "report.PDF" is looked up as "pdf".
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ENGLISH));
        return type == null ? "*/*" : type;
    }

    /**
     * No separator is inserted, so content must carry its own leading slash unless Const.FILE_DIR
     * ends with one; Const.FILE_DIR is only valid after setFileDir.
     */
    public static String toFileName(String content) {
        // 根据内容获取本地文件名
        return Const.FILE_DIR + content;
    }

    public static String toUrl(String content) {
        // 根据内容获取网址
        String result = "";
        try {
            // Encoded twice, so a space becomes "+" and then "%2B", and "/" becomes "%252F"; any
            // exception leaves the empty result.
            String url = URLEncoder.encode(URLEncoder.encode(content, "UTF-8"), "UTF-8");
            result = Const.FILE_PREFIX + url + Const.FILE_SUFFIX;

            // 每次都获取最新图片
            result += "?t=" + System.currentTimeMillis();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * External app cache when external storage is mounted, otherwise the internal files directory.
     */
    public static String getFileDir(Context context) {
        // 取得缺省文件存放目录
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? context.getExternalCacheDir().getPath() : context.getFilesDir().getPath();
    }

    public static String getPublicDir(Context context) {
        // 取得公共文件存放目录
        String fileDir = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // From API 29 the shared Pictures directory is returned; older versions use the app's
            // external cache, and without mounted storage the download cache directory is used.
            if (Build.VERSION.SDK_INT >= 29) {
                fileDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
                LogUtil.log(TAG, "getPublicDir Env.getExternalStoragePublicDirectory(DIRECTORY_PICTURES)：" + fileDir);
            } else {
                fileDir = context.getExternalCacheDir().getPath();
                LogUtil.log(TAG, "getPublicDir this.getExternalCacheDir " + fileDir);
            }
        } else {
            fileDir = Environment.getDownloadCacheDirectory().getPath();
            LogUtil.log(TAG, "getPublicDir No ExternalStorage Env.getDownloadCacheDirectory " + fileDir);
        }
        return fileDir;
    }

    /**
     * A saved directory wins; only when none is saved is the default computed. The result is
     * published to Const.FILE_DIR and written back with a synchronous commit, so later runs keep
     * the same folder even if storage availability changes.
     */
    public static void setFileDir(Context context, SharedPreferences prefs) {
        // 设置文件存放目录
        String fileDir = prefs.getString(Const.KEY_FILE_DIR, "");
        if (isEmpty(fileDir)) {
            fileDir = getFileDir(context);
        }
        Const.FILE_DIR = fileDir;
        // 保存文件目录
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(Const.KEY_FILE_DIR, fileDir);
        edit.commit();
    }

    /**
     * Sums only the "hw" subfolder; an empty path, a missing folder or a failing size walk all
     * give zero, the last one after logging.
     */
    public static BigInteger dirSize(String fileDir) {
        BigInteger fileSize = new BigInteger("0");
        if (!isEmpty(fileDir)) {
            fileDir += "/hw";
            File file = new File(fileDir);
            if (file.exists()) {
                try {
                    fileSize = FileUtils.sizeOfDirectoryAsBigInteger(file);
                } catch (Exception e) {
                    LogUtil.log(TAG, e.getMessage(), e);
                }
            }
        }
        return fileSize;
    }

    /**
     * Adds the saved folder, the external cache and the internal files folder, skipping a default
     * folder whose path equals the saved one so it is not counted twice. If the saved folder is
     * the external cache, the total is that folder once plus the files folder. An unavailable
     * external cache becomes "" and adds nothing.
     */
    public static BigInteger cacheSize(Context context, SharedPreferences prefs) {
        BigInteger size = new BigInteger("0");
        String fileDir = prefs.getString(Const.KEY_FILE_DIR, "");
        // 累加自定义目录
        size = size.add(dirSize(fileDir));
        // 累加缺省目录
        String fileDir2 = context.getExternalCacheDir() != null ? context.getExternalCacheDir().getPath() : "";
        if (!fileDir.equals(fileDir2)) {
            size = size.add(dirSize(fileDir2));
        }
        fileDir2 = context.getFilesDir().getPath();
        if (!fileDir.equals(fileDir2)) {
            size = size.add(dirSize(fileDir2));
        }
        return size;
    }

    /**
     * Mirrors cacheSize: the same three folders with the same duplicate check, each through
     * clearDir.
     */
    public static void clearFiles(Context context, SharedPreferences prefs) {
        String fileDir = prefs.getString(Const.KEY_FILE_DIR, "");
        // 清除自定义目录
        clearDir(fileDir);
        // 清除缺省目录
        String fileDir2 = context.getExternalCacheDir() != null ? context.getExternalCacheDir().getPath() : "";
        if (!fileDir.equals(fileDir2)) {
            clearDir(fileDir2);
        }
        fileDir2 = context.getFilesDir().getPath();
        if (!fileDir.equals(fileDir2)) {
            clearDir(fileDir2);
        }
    }

    /**
     * Deletes only the "hw" subfolder and everything under it; the parent directory stays, and an
     * IOException is logged rather than thrown.
     */
    public static void clearDir(String fileDir) {
        if (!isEmpty(fileDir)) {
            fileDir += "/hw";
            File file = new File(fileDir);
            if (file.exists()) {
                try {
                    FileUtils.deleteDirectory(file);
                } catch (IOException e) {
                    LogUtil.log(TAG, e.getMessage(), e);
                }
            }
        }
    }

    /**
     * The preference keyed by the file name holds the last update time in milliseconds; 0 means
     * never recorded. With 1000 stored, a date of 2000 reports a change and a date of 1000 does
     * not. Null prefs, an empty name or a null date report no change.
     */
    public static boolean hasModified(SharedPreferences prefs, String fileName, Date date) {
        // 判断文件是否需要更新
        boolean modified = false;
        if (prefs != null && !isEmpty(fileName) && date != null) {
            long value = prefs.getLong(fileName, 0);
            modified = value == 0 || date.getTime() > value;
        }
        return modified;
    }

    /**
     * Stores the time that hasModified compares against; the same null and empty guards skip the
     * write.
     */
    public static void setModified(SharedPreferences prefs, String fileName, Date date) {
        // 设置文件更新时间
        if (prefs != null && !isEmpty(fileName) && date != null) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putLong(fileName, date.getTime());
            edit.commit();
        }
    }

    /**
     * The search text is 13 characters, so pos + 13 + 10 lands just after a 10-character date
     * value, and " 00:00" is inserted there before the closing quote. JSON without the key, or
     * with it at index 0, is returned unchanged.
     */
    public static String addBirthdayTime(String responseJson) {
        // 加入缺省的生日时间
        int pos = responseJson.indexOf(",\"birthday\":\"");
        if (pos > 0) {
            pos += 13 + 10; // 10是日期长度
            responseJson = responseJson.substring(0, pos) + " 00:00" + responseJson.substring(pos);
        }
        return responseJson;
    }

    /**
     * Keeps the key and the first 10 characters of the value, then drops everything up to the next
     * quote, removing a time added by addBirthdayTime. When no quote follows, or it follows
     * immediately, the text is rejoined unchanged.
     */
    public static String removeBirthdayTime(String responseJson) {
        // 移除生日的缺省时间
        int pos = responseJson.indexOf(",\"birthday\":\"");
        if (pos > 0) {
            pos += 13 + 10; // 10是日期长度
            String tmp = responseJson.substring(0, pos);
            responseJson = responseJson.substring(pos);
            pos = responseJson.indexOf("\"");
            if (pos > 0) {
                responseJson = tmp + responseJson.substring(pos);
            } else {
                responseJson = tmp + responseJson;
            }
        }
        return responseJson;
    }

    public static boolean isNetworkConnected(Context context) {
        // 检测是否网络可用
        boolean connected = false;
        if (context != null) {
            // A null context or service yields false rather than an exception; the same guards
            // apply to the two network helpers below.
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr != null) {
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                if (networkInfo != null) {
                    // Reports availability of the active network, which is not the same as having
                    // a working internet route.
                    connected = networkInfo.isAvailable();
                }
            }
        }
        return connected;
    }

    public static boolean isWifiConnected(Context context) {
        // 检测Wifi网络是否可用
        boolean connected = false;
        if (context != null) {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr != null) {
                // Queries the Wi-Fi network directly, so this can be true even when another
                // network is active.
                NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (networkInfo != null) {
                    connected = networkInfo.isAvailable();
                }
            }
        }
        return connected;
    }

    /**
     * Returns -1 when there is no available active network, otherwise a ConnectivityManager TYPE_
     * value; getNetworkTypeName turns the result into a label.
     */
    public static int getNetworkType(Context context) {
        // 获取网络类型
        int type = -1;
        if (context != null) {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr != null) {
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isAvailable()) {
                    type = networkInfo.getType();
                }
            }
        }
        return type;
    }

    /**
     * Connection-level exception types count directly; any other exception counts only when its
     * lower-cased message contains both "connect to" and "timed out". The argument must not be
     * null, since getMessage is then called on it.
     */
    public static boolean isConnectError(Exception e) {
        // 是否连接错误
        boolean result = false;
        if (e instanceof HttpHostConnectException || e instanceof SocketException) {
            result = true;
        } else {
            String msg = e.getMessage();
            if (!isEmpty(msg)) {
                msg = msg.toLowerCase();
                if (msg.indexOf("connect to") >= 0 && msg.indexOf("timed out") >= 0) {
                    result = true;
                }
            }
        }
        return result;
    }

    public static void setSmoothScroll(RecyclerView recyclerView) {
        // 设置列表平滑滚动
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager, so grid layouts also take this first
        // branch.
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            linearLayoutManager.setSmoothScrollbarEnabled(true);
        } else if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager linearLayoutManager = (GridLayoutManager) layoutManager;
            linearLayoutManager.setSmoothScrollbarEnabled(true);
        }
        recyclerView.setHasFixedSize(true);
        // Fixed size skips relayout when item contents change, and turning off nested scrolling
        // lets the list scroll with an enclosing scroll view.
        recyclerView.setNestedScrollingEnabled(false);
    }

    public static void logout(Context context) {
        // 注销登录数据，用于换号登录
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs != null) {
            int appHasRun = prefs.getInt(Const.KEY_APP_HAS_RUN, 0);
            String loginName = prefs.getString(Const.KEY_LOGIN_NAME, "");
            String fileDir = prefs.getString(Const.KEY_FILE_DIR, "");
            String serverHost = prefs.getString(Const.KEY_SERVER_HOST, Const.SERVER_HOST_SERVER);
            clearFiles(context, prefs);
            SharedPreferences.Editor edit = prefs.edit();
            // Wipes every preference, then restores the first-run flag, server host, file folder
            // and login name, and resets the module id to "0".
            edit.clear();
            edit.putInt(Const.KEY_APP_HAS_RUN, appHasRun);
            edit.putString(Const.KEY_MODULE_ID, "0");
            edit.putString(Const.KEY_SERVER_HOST, serverHost);
            edit.putString(Const.KEY_FILE_DIR, fileDir);
            edit.putString(Const.KEY_LOGIN_NAME, loginName);
            edit.commit();
        }
    }

    /**
     * Passes an optional "tips" extra to the login screen and finishes the calling activity so
     * going back does not return to it.
     */
    public static void login(BaseActivity dlg, String tips) {
        // 启动登录窗体
        Intent intent = new Intent(dlg, LoginActivity.class);
        if (!isEmpty(tips)) {
            Bundle extras = new Bundle();
            extras.putString("tips", tips);
            intent.putExtras(extras);
        }
        dlg.startActivity(intent);
        dlg.finish();
    }

    public static String toAddress(String province, String city, String region, String detail, String delimiter, String defaultValue) {
        // 根据省市区拼接地址
        if (delimiter == null) {
            delimiter = "";
        }
        // The two province markers, like city names containing the two direct-administration
        // markers, are treated as absent so the name is not repeated.
        if (isEmpty(province) || province.equals("直辖市") || province.equals("特区")) {
            province = "";
        }
        // Each part is appended only when non-empty, with the delimiter placed only between parts;
        // province "A", empty city, region "B", detail "C" and delimiter "-" give "A-B-C". When
        // every part is empty defaultValue is returned.
        if (!isEmpty(city) && city.indexOf("直辖") < 0 && city.indexOf("直管") < 0) {
            if (!isEmpty(province)) {
                province += delimiter;
            }
            province += city;
        }
        if (!isEmpty(region)) {
            if (!isEmpty(province)) {
                province += delimiter;
            }
            province += region;
        }
        if (!isEmpty(detail)) {
            if (!isEmpty(province)) {
                province += delimiter;
            }
            province += detail;
        }
        return !isEmpty(province) ? province : defaultValue;
    }

    public static Bitmap createViewBitmap(View v, int bkColor) {
        // 根据一个控件生成图片
        Bitmap result = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(result);
        if (bkColor != 0) c.drawColor(bkColor);
        v.draw(c);
        return result;
    }

    public static Bitmap createViewBitmap(View v) {
        // 根据一个控件生成图片
        return createViewBitmap(v, 0);
    }

    /**
     * Writes a PNG named after the current milliseconds into DCIM/Camera, inserts it into
     * MediaStore and broadcasts a media scan. The passed bitmap is recycled here, so the caller
     * must not use it afterwards. Write errors propagate to the caller.
     */
    public static void saveBitmapToGallery(BaseActivity dlg, Bitmap bitmap) throws Exception {
        // 保存图片到相册
        String name = System.currentTimeMillis() + ".png";
        String path = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator
                + "Camera";
        File appDir = new File(path);
        if (!appDir.exists()) appDir.mkdir();
        File file = new File(appDir, name);
        FileOutputStream fos;
        if (file.exists()) FileUtils.deleteQuietly(file);
        file.createNewFile();
        fos = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        fos.flush();
        fos.close();
        bitmap.recycle();
        MediaStore.Images.Media.insertImage(dlg.getContentResolver(), file.getAbsolutePath(), name, null);
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        dlg.sendBroadcast(intent);
    }

    /**
     * Each caller supplies exactly one of the "webUrl" or "webData" extras, alongside the user id
     * and title; the calling activity keeps running.
     */
    private static void showWebContentActivity(BaseActivity dlg, int userId, String title, String webKey, String webVal) {
        // 显示web活动
        Intent intent = new Intent(dlg, WebActivity.class);
        Bundle extras = new Bundle();
        extras.putInt("userId", userId);
        extras.putString("title", title);
        extras.putString(webKey, webVal);
        intent.putExtras(extras);
        dlg.startActivity(intent);
    }

    public static void showWebUrlActivity(BaseActivity dlg, int userId, String title, String webUrl) {
        // 显示web活动，网址参数
        showWebContentActivity(dlg, userId, title, "webUrl", webUrl);
    }

    public static void showWebUrlActivity(BaseActivity dlg, int userId, String title, int contentId) {
        // 显示web活动，自动拼接网址
        String url = String.format("https://files.example/attach/HtmlFile/Content/Content%d.html", contentId);
        showWebContentActivity(dlg, userId, title, "webUrl", url);
    }

    public static void showWebDataActivity(BaseActivity dlg, int userId, String title, String webData) {
        // 显示web活动，数据参数
        showWebContentActivity(dlg, userId, title, "webData", webData);
    }

    /**
     * Returns early when the file is missing or already within maxSize bytes. A bounds-only decode
     * reads the size, the downscale factor is rounded up to a power of two and the image is
     * decoded at that scale. JPEG quality then drops from 100 in steps of 10 until the output
     * fits, and the bytes overwrite the original file.
     */
    public static void shrinkImageToSize(BaseActivity dlg, String fileName, int maxSize) {
        // 压缩图片大小
        Bitmap viewBitmap = null;
        ByteArrayOutputStream baos = null;
        try {
            File file = new File(fileName);
            if (!file.exists()) {
                LogUtil.log(TAG, "shrinkImageToSize，文件不存在，" + fileName);
                return;
            }
            if (file.length() <= maxSize) {
                return;
            }
            int screenWidth = DisplayUtils.getScreenWidth(dlg);
            int screenHeight = DisplayUtils.getScreenHeight(dlg);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
            // are allocated.
            viewBitmap = BitmapFactory.decodeFile(fileName, options);
            options.inJustDecodeBounds = false;
            int w = options.outWidth;
            int h = options.outHeight;
            int inSampleSize = 1;
            if (w > screenWidth || h > screenHeight) {
                if (w >= h) {
                    // A 4000x3000 image on a 1080x1920 screen gives 4000/1080 = 3, then ceil(log2
                    // 3) = 2 and a factor of 4, decoding at 1000x750. When the integer ratio is 0
                    // the factor comes out as 0, which BitmapFactory treats like 1.
                    inSampleSize = w / screenWidth;
                } else {
                    inSampleSize = h / screenHeight;
                }
                inSampleSize = (int) (Math.ceil(Math.log(inSampleSize) / Math.log(2)));
                inSampleSize = (int) Math.pow(2, inSampleSize);
            }
            options.inSampleSize = inSampleSize;
            viewBitmap = BitmapFactory.decodeFile(fileName, options);
            int quality = 100;
            baos = new ByteArrayOutputStream();
            do {
                baos.reset();
                viewBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                quality -= 10;
            } while (baos.toByteArray().length > maxSize);
            FileOutputStream fos = new FileOutputStream(fileName);
            try {
                baos.writeTo(fos);
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            LogUtil.log(TAG, "shrinkImageToSize失败" + e.getMessage());
        } finally {
            // Runs on every path, including the early returns, releasing the stream and the
            // decoded bitmap.
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
                if (viewBitmap != null) {
                    viewBitmap.recycle();
                }
            } catch (Exception e) {
                LogUtil.log(TAG, "shrinkImageToSize释放失败" + e.getMessage());
            }
        }
    }

    /**
     * One "NAME = value" line per Build field, each ending with the caller's newLine. When
     * DeviceBrand.IsBrand matches the given brand, extra lines follow: with
     * DeviceBrand.IsHarmonyOs the DeviceBrand brand and version are added only when non-empty,
     * otherwise Build.PRODUCT and Build.DISPLAY are used instead.
     */
    public static String getDeviceInfo(String newLine) {
        StringBuilder builder = new StringBuilder();
        builder.append("BOARD = " + Build.BOARD + newLine);
        builder.append("BOOTLOADER = " + Build.BOOTLOADER + newLine);
        builder.append("BRAND = " + Build.BRAND + newLine);
        builder.append("DEVICE = " + Build.DEVICE + newLine);
        builder.append("DISPLAY = " + Build.DISPLAY + newLine);
        builder.append("FINGERPRINT = " + Build.FINGERPRINT + newLine);
        builder.append("HARDWARE = " + Build.HARDWARE + newLine);
        builder.append("HOST = " + Build.HOST + newLine);
        builder.append("ID = " + Build.ID + newLine);
        builder.append("MANUFACTURER = " + Build.MANUFACTURER + newLine);
        builder.append("MODEL = " + Build.MODEL + newLine);
        builder.append("PRODUCT = " + Build.PRODUCT + newLine);
        builder.append("TAGS = " + Build.TAGS + newLine);
        builder.append("USER = " + Build.USER + newLine);

        builder.append("CPU_ABI = " + Build.CPU_ABI + newLine);
        builder.append("CPU_ABI2 = " + Build.CPU_ABI2 + newLine);
        builder.append("RADIO = " + Build.RADIO + newLine);
        builder.append("SERIAL = " + Build.SERIAL + newLine);
        builder.append("TIME = " + Build.TIME + newLine);

        builder.append("VERSION.RELEASE = " + Build.VERSION.RELEASE + newLine);
        builder.append("VERSION.BASE_OS = " + Build.VERSION.BASE_OS + newLine);
        builder.append("VERSION.CODENAME = " + Build.VERSION.CODENAME + newLine);
        builder.append("VERSION.INCREMENTAL = " + Build.VERSION.INCREMENTAL + newLine);
        builder.append("VERSION.SECURITY_PATCH = " + Build.VERSION.SECURITY_PATCH + newLine);
        builder.append("VERSION.SDK_INT = " + Build.VERSION.SDK_INT + newLine);
        builder.append("VERSION.PREVIEW_SDK_INT = " + Build.VERSION.PREVIEW_SDK_INT + newLine);
        if (DeviceBrand.IsBrand("huawei")) {
            builder.append("这是华为手机" + newLine);
            if (DeviceBrand.IsHarmonyOs()) {
                builder.append("这是鸿蒙操作系统" + newLine);
                String s = DeviceBrand.GetHarmonyOsBrand();
                if(!Utils.isEmpty(s)){
                    builder.append("操作系统品牌"+s+newLine);
                }
                String s2 = DeviceBrand.GetHarmonyOsVersion();
                if(!Utils.isEmpty(s2)){
                    builder.append("操作系统版本"+s2+newLine);
                }
            } else {
                //原生安卓系统
                builder.append("操作系统品牌"+Build.PRODUCT+newLine);
                builder.append("操作系统版本"+Build.DISPLAY+newLine);
            }

        }

        return builder.toString();
    }
    /**
     * Any negative type, such as getNetworkType's -1, gets the no-network label; mobile and mobile
     * DUN share one label, and unlisted types get the unknown label.
     */
    public static String getNetworkTypeName(int type) {
        if (type < 0) {
            return "没连网络";
        }
        String result = "";
        switch (type) {
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_DUN:
                result = "手机网络";
                break;
            case ConnectivityManager.TYPE_WIFI:
                result = "WIFI网络";
                break;
            case ConnectivityManager.TYPE_WIMAX:
                result = "WIMAX";
                break;
            case ConnectivityManager.TYPE_BLUETOOTH:
                result = "蓝牙";
                break;
            case ConnectivityManager.TYPE_DUMMY:
                result = "DUMMY";
                break;
            case ConnectivityManager.TYPE_ETHERNET:
                result = "以太网";
                break;
            default:
                result = "未知网络";
        }
        return result;
    }
    /**
     * Maps the codes of toLessonStateId; 0 and any other value get the fourth label.
     */
    public static String toLessonStateName(int stateId) {
        // 获取课程状态名称
        String result = "";
        if (stateId == 1) {
            result = "待上课";
        } else if (stateId == 2) {
            result = "正上课";
        } else if (stateId == 3) {
            result = "已上课";
        } else {
            result = "随报随学";
        }
        return result;
    }

}
