/*
 * Stand-in for the Pangle ad SDK's configuration (see TTAdSdk): it only holds the values given.
 */
package com.bytedance.sdk.openadsdk;

public final class TTAdConfig {
    public final String appId;
    public final String appName;

    TTAdConfig(Builder builder) {
        this.appId = builder.appId;
        this.appName = builder.appName;
    }

    public static final class Builder {
        private String appId;
        private String appName;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        /**
         * The argument is ignored in this stub, as it is in titleBarTheme, allowShowNotify, debug,
         * directDownloadNetworkType and supportMultiProcess; the Pangle SDK's builder keeps these
         * values in the configuration.
         */
        public Builder useTextureView(boolean use) {
            return this;
        }

        public Builder appName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder titleBarTheme(int theme) {
            return this;
        }

        public Builder allowShowNotify(boolean allow) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public Builder directDownloadNetworkType(int... types) {
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(this);
        }
    }
}
