/*
 * Chooses a camera preview size from the sizes a camera reports, given the screen's long and short
 * sides.
 */
package com.lordedex.hwas.util;

import android.hardware.Camera;

import java.util.List;

public final class SizeUtil {
    /**
     * 选择与屏幕比例相近(差值不超过0.1)且高度最接近的预览尺寸，没有比例相近的则只按高度选择
     */
    public static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int screenLongWidth, int screenShortWidth){
        // Ratio of long side to short side, e.g. 1920x1080 gives about 1.778; camera sizes are
        // compared as width/height, so width is matched against the long side.
        double screenRatio = screenLongWidth * 1.0 / screenShortWidth;
        LogUtil.log("LogUtil", "screen.size: " + screenLongWidth + "x" + screenShortWidth + ",ratio: " + screenRatio);

        if(sizes == null){
            return null;
        }

        Camera.Size result = null;

        double minDiff = Double.MAX_VALUE, diff, surfaceRatio;
        for(Camera.Size size : sizes){
            surfaceRatio = size.width * 1.0 / size.height;
            LogUtil.log("LogUtil", "surface.size: " + size.width + "x" + size.height + ",ratio: " + screenRatio);
            if(Math.abs(surfaceRatio - screenRatio) > 0.1){
                continue;
            }
            // Among sizes whose ratio is within 0.1 of the screen's, the height nearest the short
            // side wins. For sizes 1280x720 and 1920x1080 on a 1920x1080 screen the differences
            // are 360 and 0, so 1920x1080 is chosen; on a tie the earlier size is kept.
            diff = Math.abs(size.height - screenShortWidth);
            if(diff < minDiff){
                result = size;
                minDiff = diff;
            }
        }
        // Fallback when no size has a close ratio: the same height rule is applied to all sizes,
        // and an empty list still yields null.
        if(result == null){
            minDiff = Double.MAX_VALUE;
            for(Camera.Size size :sizes){
                diff = Math.abs(size.height - screenShortWidth);
                if(diff < minDiff){
                    result = size;
                    minDiff = diff;
                }
            }
        }

        return result;
    }

    /**
     * Returns the smallest size, by width and then height, whose ratio is within 0.1 of the
     * screen's and which is strictly smaller than the screen; returns null if none qualifies.
     */
    public static Camera.Size getMinPreviewSize(List<Camera.Size> sizes, int screenLongWidth, int screenShortWidth){
        double surfaceRatio = screenLongWidth * 1.0 / screenShortWidth;
        LogUtil.log("LogUtil", "surface.size: " + screenLongWidth + "x" + screenShortWidth + ",ratio: " + surfaceRatio);

        if(sizes == null){
            return null;
        }

        Camera.Size result = null;
        // Packing width*10000+height orders sizes by width first, with height breaking ties while
        // heights stay below 10000; e.g. 640x480 packs to 6400480. Starting from the screen's
        // packed value means that 1920x1080 on a 1920x1080 screen is not picked.
        int totalScale = 0, minScale = screenLongWidth * 10000 + screenShortWidth;
        double cameraRatio;
        for(Camera.Size size : sizes){
            cameraRatio = size.width * 1.0 / size.height;
            LogUtil.log("LogUtil", "camera.size: " + size.width + "x" + size.height + ",ratio: " + cameraRatio);
            if(Math.abs(cameraRatio - surfaceRatio) > 0.1){
                continue;
            }
            // 先比较宽度，再比较高度
            totalScale = size.width * 10000 + size.height;
            if(totalScale < minScale){
                result = size;
                minScale = totalScale;
            }
        }

        return result;
    }
}
