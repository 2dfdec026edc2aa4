/*
 * Stand-in for the Pangle ad SDK's ad request (see TTAdSdk), which is not served: it only holds
 * the values given.
 */
package com.bytedance.sdk.openadsdk;

public final class AdSlot {
    private final String codeId;
    private final TTAdLoadType adLoadType;
    private final int imageWidth;
    private final int imageHeight;

    AdSlot(Builder builder) {
        this.codeId = builder.codeId;
        this.adLoadType = builder.adLoadType;
        this.imageWidth = builder.imageWidth;
        this.imageHeight = builder.imageHeight;
    }

    public String getCodeId() {
        return codeId;
    }

    public static final class Builder {
        private String codeId;
        private TTAdLoadType adLoadType;
        private int imageWidth;
        private int imageHeight;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public Builder setAdLoadType(TTAdLoadType adLoadType) {
            this.adLoadType = adLoadType;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            this.imageWidth = width;
            this.imageHeight = height;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
