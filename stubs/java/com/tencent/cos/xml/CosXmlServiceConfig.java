/*
 * Stand-in for Tencent's COS Android SDK, which no registry serves here. It keeps the bucket as a
 * folder on this machine (system property "cos.stub.dir", default <tmp>/cos-stub) and holds only
 * what util/QCosUtilTask calls.
 */
package com.tencent.cos.xml;

public class CosXmlServiceConfig {
    private final String region;

    private CosXmlServiceConfig(String region) {
        this.region = region;
    }

    public String getRegion() {
        return region;
    }

    public static class Builder {
        private String region;

        public Builder setRegion(String region) {
            this.region = region;
            return this;
        }

        /**
         * Ignored here, as is setDebuggable; the SDK applies both.
         */
        public Builder isHttps(boolean https) {
            return this;
        }

        public Builder setDebuggable(boolean debuggable) {
            return this;
        }

        public CosXmlServiceConfig builder() {
            return new CosXmlServiceConfig(region);
        }
    }
}
