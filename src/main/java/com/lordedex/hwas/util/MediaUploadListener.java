/*
 * Reports an upload's result per local URI: error text or uploaded URI.
 */
package com.lordedex.hwas.util;

public interface MediaUploadListener {
    public void onMediaUploadError(String localUri, String error);

    public void onMediaUploadFinish(String localUri, String uploadUri);
}
