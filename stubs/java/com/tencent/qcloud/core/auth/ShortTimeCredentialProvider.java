/*
 * Stand-in for Tencent's COS Android SDK, which no registry serves here. It keeps the bucket as a
 * folder on this machine (system property "cos.stub.dir", default <tmp>/cos-stub) and holds only
 * what util/QCosUtilTask calls.
 */
package com.tencent.qcloud.core.auth;

public class ShortTimeCredentialProvider {
    /**
     * Keeps nothing; the SDK signs requests with these keys.
     */
    public ShortTimeCredentialProvider(String secretId, String secretKey, long keyDuration) {
    }
}
