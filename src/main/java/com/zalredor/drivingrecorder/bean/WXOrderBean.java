/*
 * The order response wraps the payment fields in a nested Signature object, and the request to the
 * WeChat app is built from that object.
 */
package com.zalredor.drivingrecorder.bean;

/**
 * A WeChat Pay order: the signed request the WeChat app needs.
 */
public class WXOrderBean {
    private Signature signaturewx;

    public Signature getSignaturewx() {
        return signaturewx;
    }

    /**
     * Getters only; its fields are filled when the response is parsed.
     */
    public static class Signature {
        private String appid;
        private String partnerid;
        private String prepayid;
        private String package_tmp;
        private String noncestr;
        private String timestamp;
        /**
         * WeChat Pay computes sign over the other fields, so none of them may be changed after the
         * order arrives.
         */
        private String sign;

        public String getAppid() {
            return appid;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getPackage_tmp() {
            return package_tmp;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getSign() {
            return sign;
        }
    }
}
