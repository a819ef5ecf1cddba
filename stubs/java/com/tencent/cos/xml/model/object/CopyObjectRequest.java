/*
 * Stand-in for Tencent's COS Android SDK, which no registry serves here. It keeps the bucket as a
 * folder on this machine (system property "cos.stub.dir", default <tmp>/cos-stub) and holds only
 * what util/QCosUtilTask calls.
 */
package com.tencent.cos.xml.model.object;

public class CopyObjectRequest extends ObjectRequest {
    private final CopySourceStruct copySource;

    public CopyObjectRequest(String bucket, String cosPath, CopySourceStruct copySource) {
        super(bucket, cosPath);
        this.copySource = copySource;
    }

    public CopySourceStruct getCopySource() {
        return copySource;
    }

    public static class CopySourceStruct {
        public final String bucket;
        public final String cosPath;

        /**
         * Ignores appId and region, which the SDK uses.
         */
        public CopySourceStruct(String appId, String bucket, String region, String cosPath) {
            this.bucket = bucket;
            this.cosPath = cosPath;
        }
    }
}
