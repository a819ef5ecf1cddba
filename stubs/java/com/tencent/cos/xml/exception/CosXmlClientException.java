/*
 * Stand-in for Tencent's COS Android SDK, which no registry serves here. It keeps the bucket as a
 * folder on this machine (system property "cos.stub.dir", default <tmp>/cos-stub) and holds only
 * what util/QCosUtilTask calls.
 */
package com.tencent.cos.xml.exception;

/**
 * Holds only a message, without the SDK's error code.
 */
public class CosXmlClientException extends Exception {
    public CosXmlClientException(String message) {
        super(message);
    }
}
