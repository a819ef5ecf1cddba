/*
 * Stand-in for Tencent's COS Android SDK, which no registry serves here. It keeps the bucket as a
 * folder on this machine (system property "cos.stub.dir", default <tmp>/cos-stub) and holds only
 * what util/QCosUtilTask calls.
 */
package com.tencent.cos.xml.model.object;

public abstract class ObjectResult {
    public final String eTag;

    protected ObjectResult(String eTag) {
        this.eTag = eTag;
    }

    /** Only a request that succeeded gets a result, so it always reports 200 OK. */
    public String printResult() {
        return "200 OK\nETag: " + eTag;
    }
}
