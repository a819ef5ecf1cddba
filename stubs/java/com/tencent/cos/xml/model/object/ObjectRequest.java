/*
 * Stand-in for Tencent's COS Android SDK, which no registry serves here. It keeps the bucket as a
 * folder on this machine (system property "cos.stub.dir", default <tmp>/cos-stub) and holds only
 * what util/QCosUtilTask calls.
 */
package com.tencent.cos.xml.model.object;

import java.util.Set;

public abstract class ObjectRequest {
    private final String bucket;
    private final String cosPath;

    protected ObjectRequest(String bucket, String cosPath) {
        this.bucket = bucket;
        this.cosPath = cosPath;
    }

    public String getBucket() {
        return bucket;
    }

    public String getCosPath() {
        return cosPath;
    }

    /** Signing is the real service's business; the folder bucket needs none. */
    public void setSignParamsAndHeaders(Set<String> params, Set<String> headers) {
    }
}
