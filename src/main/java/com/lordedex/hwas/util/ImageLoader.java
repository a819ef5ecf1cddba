/*
 * Decodes images from local files or drawable resources into bitmaps sized for the screen and a
 * target box, caches each bitmap under its name, and binds it to ImageView instances while
 * counting how many views share it. loadRes and loadFile add a "res:" or "file:" prefix and pass
 * the name to loadImage, which checks the cache, decodes on a miss or when a file is newer on
 * disk, then records the view and raises the reference count. loadUrl and loadCos show a local
 * copy first and fetch it in the background when it is stale or missing, reloading when the fetch
 * finishes. clear drops one reference and recycles the bitmap when none are left, while clearEx
 * recycles everything at once. The Context must be an Activity for any decode to succeed.
 */
package com.lordedex.hwas.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class ImageLoader {
    private static final String TAG = "ImageLoader";

    private Context context;

    /**
     * Target box; with zoom true the decoded bitmap is scaled to fit inside width by height
     * keeping its aspect, otherwise the box only raises the sample size.
     */
    private int width = 0;
    private int height = 0;
    private boolean zoom = false;

    /**
     * Passed to Utils.hasModified and Utils.setModified, which keep per-file download dates for
     * loadUrl and loadCos.
     */
    private SharedPreferences pref;

    // 位图列表
    private HashMap<String, Bitmap> bmps = new HashMap<>();

    // 位图引用次数
    private HashMap<String, Integer> bmpRefs = new HashMap<>();

    // Key是图片控件，Value是Bitmap的唯一ID标识，即资源名称或文件名
    private HashMap<ImageView, String> ivs = new HashMap<>();

    // 缓存图片的最后修改时间
    private HashMap<String, Long> tms = new HashMap<>();

    // 构造函数
    public ImageLoader(Context context, int width, int height, boolean zoom) {
        this.context = context;
        this.width = width;
        this.height = height;
        this.zoom = zoom;

        this.pref = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    // 缩放图片到指定尺寸，保持原比例
    private Bitmap zoomImage(Bitmap bmp, int width, int height) {
        Bitmap rtn = null;

        try {
            int w = bmp.getWidth();
            int h = bmp.getHeight();
            float scale = 0f;

            Matrix matrix = new Matrix();
            // The smaller ratio is taken so the whole image fits the box: 2000x1000 into 500x500
            // gives ratios 0.25 and 0.5, so the scale is 0.25 and the result is 500x250.
            if ((float) width / w < (float) height / h) {
                scale = (float) width / w;
            } else {
                scale = (float) height / h;
            }

            matrix.postScale(scale, scale);
            // The matrix is applied with filtering; the platform may return the source bitmap
            // itself when nothing changes, which is why loadImage compares the result with its
            // input.
            rtn = Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, true);
        } catch (Exception ex) {
            // On any failure the method returns null.
            LogUtil.log(TAG, ex.getMessage(), ex);
        }

        return rtn;
    }

    // 计算Sample大小
    private int calcSampleSize(int orgW, int orgH, int newW, int newH) {
        int size = 1;

        // Sampling applies only when both targets are positive and the source exceeds them in
        // width or height, so zero targets always give 1. The smaller ratio is rounded up:
        // 3000x2000 into 1000x1000 gives min(3.0, 2.0), so 2.
        if (newW > 0 && newH > 0 && (orgW > newW || orgH > newH)) {
            size = (int) Math.ceil(Math.min((double) orgW / (double) newW, (double) orgH / (double) newH));
        }

        return size;
    }

    // 处理图片（图片文件或图片资源）
    private void loadImage(ImageView imageView, String orgImageFileName) {
        Bitmap bmp = null;

        String type = "";

        String imageFileName = orgImageFileName;
        File imageFile = null;

        try {
            // 判断图片类型
            if (orgImageFileName.startsWith("file:")) {
                type = "file";
                imageFileName = orgImageFileName.substring(5);
                imageFile = new File(imageFileName);
                // A missing file ends the call before any cache lookup, so the view keeps its old
                // image and ivs is not updated; loadUrl and loadCos use this to detect a missing
                // local copy.
                if (!imageFile.exists()) {
                    return;
                }
            }

            // The cache key is the name with the prefix removed, e.g. "res:icon" becomes "icon".
            if (orgImageFileName.startsWith("res:")) {
                type = "res";
                imageFileName = orgImageFileName.substring(4);
            }

            // 判断图片类型
            if (Utils.isEmpty(type) || Utils.isEmpty(imageFileName)) {
                return;
            }

            // 判断图片是否已经存在，需要判断最新修改时间
            if (bmps == null) {
                return;
            }

            boolean needRefresh = false;
            // 判断是否有效
            if (bmps.containsKey(imageFileName)) {
                needRefresh = false;
                // 判断是否是支持最后修改时间的类型
                if (type.equals("file") && imageFile != null) {
                    if (tms.containsKey(imageFileName)) {
                        // 比较
                        if (imageFile.lastModified() > tms.get(imageFileName)) {
                            needRefresh = true;
                        }
                    }
                }
            } else {
                needRefresh = true;
            }

            if (needRefresh) {
                bmp = null;
            } else {
                bmp = bmps.get(imageFileName);
            }

            // 缓存中没有可用图片时才重新解码
            if (bmp == null) {
                // The cast needs an Activity for resources, the package name and display metrics;
                // a ClassCastException lands in the catch below and leaves bmp null.
                Activity activity = (Activity) context;

                BitmapFactory.Options opts = new BitmapFactory.Options();

                // 首先检索图片尺寸
                opts.inJustDecodeBounds = true;

                // id stays 0 for files; for resources it is resolved once here and reused by the
                // second decode.
                int id = 0;
                if (type.equals("file")) {
                    BitmapFactory.decodeFile(imageFileName, opts);
                } else if (type.equals("res")) {
                    Resources res = activity.getResources();
                    id = res.getIdentifier(imageFileName, "drawable", activity.getPackageName());
                    BitmapFactory.decodeResource(res, id, opts);
                }

                // 根据请求到的尺寸大小（opts.outWidth和opts.outHeight），计算sampleSize大小，以即时减少内存占用
                int orgW = opts.outWidth;
                int orgH = opts.outHeight;

                // 获取屏幕尺寸，作为默认的图片大小
                DisplayMetrics dm = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                int screenW = dm.widthPixels;
                int screenH = dm.heightPixels;

                // 计算基于屏幕尺寸的缩放比例
                int sampleW = (int) Math.ceil((double) orgW / (double) screenW);
                int sampleH = (int) Math.ceil((double) orgH / (double) screenH);

                int sampleSize = 1;
                if (sampleW <= 1 && sampleH <= 1) {
                    sampleSize = 1;
                } else if (sampleW <= sampleH) {
                    sampleSize = sampleH;
                } else {
                    sampleSize = sampleW;
                }

                int sampleSize2 = 1;
                // In zoom mode calcSampleSize gets zero targets and returns 1, leaving the screen
                // value in charge because zoomImage fits the box exactly later; otherwise the
                // width and height box can raise the sample size further.
                if (zoom) {
                    sampleSize2 = calcSampleSize(orgW, orgH, 0, 0);
                } else {
                    sampleSize2 = calcSampleSize(orgW, orgH, width, height);
                }

                // The larger value wins, so neither limit is exceeded; BitmapFactory rounds
                // inSampleSize down to a power of two.
                sampleSize = Math.max(sampleSize, sampleSize2);

                // 加载图片
                opts.inJustDecodeBounds = false;
                opts.inSampleSize = sampleSize;

                Bitmap orgBmp = null;
                if (type.equals("file")) {
                    orgBmp = BitmapFactory.decodeFile(imageFileName, opts);
                } else if (type.equals("res")) {
                    orgBmp = BitmapFactory.decodeResource(context.getResources(), id, opts);
                }

                if (orgBmp != null) {
                    // 缩放图片
                    Bitmap bmp2 = null;
                    // Each branch ends with a bitmap object other than orgBmp, so recycling orgBmp
                    // below leaves the cached bitmap intact; a zoom result that is the input
                    // itself is copied.
                    if (zoom) {
                        bmp2 = zoomImage(orgBmp, this.width, this.height);
                        if (bmp2.equals(orgBmp)) {
                            bmp2 = orgBmp.copy(orgBmp.getConfig(), true);
                        }
                    } else {
                        bmp2 = orgBmp.copy(orgBmp.getConfig(), true);
                    }

                    // orgBmp is recycled only after a replacement exists.
                    if (bmp2 != null) {
                        orgBmp.recycle();
                        System.gc();
                    }
                    bmp = bmp2;
                }

                // A null result is stored too; a later call finds null under the key and decodes
                // again.
                bmps.put(imageFileName, bmp);
                // 判断是否支持最后修改时间
                if (type.equals("file") && imageFile != null) {
                    tms.put(imageFileName, imageFile.lastModified());
                }
            }
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage(), ex);
        }

        // 显示图片
        if (bmp != null) {
            String oldName = ivs.get(imageView);
            // A view moving to a different name first gives up its old reference through clear,
            // which may recycle that bitmap; reloading the same name keeps it.
            if (oldName != null && !oldName.equals(imageFileName)) {
                clear(imageView);
            }
            imageView.setImageBitmap(bmp);
            ivs.put(imageView, imageFileName);

            // 增加引用
            if (!imageFileName.equals(oldName)) {
                int ref = 0;
                if (bmpRefs.containsKey(imageFileName)) {
                    ref = bmpRefs.get(imageFileName);
                }
                ref++;
                bmpRefs.put(imageFileName, ref);
            }
        }
    }

    public void loadRes(ImageView imageview, String resId) {
        loadImage(imageview, "res:" + resId);
    }

    public void loadFile(ImageView imageview, String fileName) {
        loadImage(imageview, "file:" + fileName);
    }

    public void loadUrl(final ImageView imageview, final String fileName, String url, final Date lastModifiedDate) {
        // 先显示本地图片
        boolean needRefresh = Utils.hasModified(pref, fileName, lastModifiedDate);
        if (!needRefresh) {
            loadFile(imageview, fileName);
            // If loading left this view without an entry for this file, the local file is missing
            // or unreadable, so it is fetched.
            needRefresh = !fileName.equals(ivs.get(imageview));
        }

        // 下载图片
        if (needRefresh) {
            // The download goes through HttpUtil with empty tips, and its callbacks capture
            // imageview, fileName and lastModifiedDate, hence the final parameters.
            HttpUtil.doDownload(context, "", url, fileName, new HttpUtilListener() {
                // 成功
                @Override
                public void onFinish(String result) {
                    try {
                        File file = new File(fileName);
                        // The date is stored only when the downloaded file exists; otherwise the
                        // old record is checked again on the next call.
                        if (file.exists()) {
                            Utils.setModified(pref, fileName, lastModifiedDate);

                            // clear drops this view's reference first, so when no other view
                            // shares the name the old bitmap is recycled and removed, and loadFile
                            // decodes the new file and adds the reference back.
                            clear(imageview);
                            loadFile(imageview, fileName);
                        }
                    } catch (Exception ex) {
                        LogUtil.log(TAG, ex.getMessage(), ex);
                    }
                }

                // 失败
                @Override
                public void onError(Exception e) {
                    // On failure only a log line is written; the view keeps whatever it showed.
                    LogUtil.log(TAG, "服务端错误：" + e.getMessage());
                }
            });
        }
    }

    public void loadCos(final ImageView imageview, final String fileName, String url, final Date lastModifiedDate) {
        // 先显示本地图片
        boolean needRefresh = Utils.hasModified(pref, fileName, lastModifiedDate);
        if (!needRefresh) {
            loadFile(imageview, fileName);
            // As in loadUrl, a local file that did not bind to the view leads to a download.
            needRefresh = !fileName.equals(ivs.get(imageview));
        }

        // 下载图片
        if (needRefresh) {
            // The flow matches loadUrl, but the transfer is queued through QCosUtil.doDownload.
            QCosUtil.doDownload(context, "", url, fileName, new QCosUtilListener() {
                // 成功
                @Override
                public void onFinish(String result) {
                    try {
                        File file = new File(fileName);
                        if (file.exists()) {
                            Utils.setModified(pref, fileName, lastModifiedDate);

                            clear(imageview);
                            loadFile(imageview, fileName);
                        }
                    } catch (Exception ex) {
                        LogUtil.log(TAG, ex.getMessage(), ex);
                    }
                }

                // 失败
                @Override
                public void onError(Exception e) {
                    LogUtil.log(TAG, "服务端错误：" + e.getMessage());
                }
            });
        }
    }

    // 判断图片是否已经加载
    public boolean isLoaded(ImageView imageview) {
        // True only while the view holds a loaded bitmap; clear and clearEx remove the entry.
        return ivs.containsKey(imageview);
    }

    // 获得图片
    public Bitmap getBitmap(ImageView imageview) {
        Bitmap rtn = null;

        // Looks up the name bound to the view and then the cache, so an unbound view or a failed
        // decode gives null.
        String fileName = ivs.get(imageview);
        if (!Utils.isEmpty(fileName)) {
            rtn = getBitmap(fileName);
        }

        return rtn;
    }

    // 获得图片
    public Bitmap getBitmap(String fileName) {
        Bitmap rtn = null;
        if (bmps.containsKey(fileName)) {
            rtn = bmps.get(fileName);
        }
        return rtn;
    }

    public void clear(ImageView imageview) {
        String imageFileName = ivs.get(imageview);
        // A view that holds no image is ignored, so a second clear on the same view does nothing.
        if (!Utils.isEmpty(imageFileName)) {
            // 清空
            imageview.setImageBitmap(null);
            ivs.remove(imageview);
            // 清空Bitmap
            if (bmps.containsKey(imageFileName)) {
                // A missing count is taken as 1, so this release recycles and removes the bitmap.
                int ref = 1;
                if (bmpRefs.containsKey(imageFileName)) {
                    ref = bmpRefs.get(imageFileName);
                }
                ref--;

                // 如过没有引用，就删掉
                if (ref <= 0) {
                    Bitmap bmp = bmps.get(imageFileName);
                    if (bmp != null) {
                        if (!bmp.isRecycled()) {
                            bmp.recycle();
                        }
                    }
                    bmps.remove(imageFileName);
                    bmpRefs.remove(imageFileName);
                } else {
                    bmpRefs.put(imageFileName, ref);
                }
            }
        }
    }

    public void clearEx() {
        // Releases every bound view at once, ignoring reference counts; the isRecycled check
        // matters because views sharing one name reach the same bitmap more than once. tms keeps
        // its recorded times.
        Iterator<ImageView> iter = ivs.keySet().iterator();
        while (iter.hasNext()) {
            ImageView iv = iter.next();
            String imageFileName = ivs.get(iv);
            iv.setImageBitmap(null);
            if (bmps.containsKey(imageFileName)) {
                Bitmap bmp = bmps.get(imageFileName);
                if (bmp != null) {
                    if (!bmp.isRecycled()) {
                        bmp.recycle();
                    }
                }
            }
        }

        ivs.clear();
        bmps.clear();
        bmpRefs.clear();

        System.gc();
    }

    /**
     * Number of views currently bound to a bitmap.
     */
    public int getIvsCount() {
        return ivs.size();
    }

}
