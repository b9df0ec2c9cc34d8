/*
 * Gson fills both levels: tid at the top, and the pay fields nested in ParamsBean, which are all
 * strings apart from isSign.
 */
package com.ralvemex.shortplayu.mvp.model;

import com.google.gson.annotations.SerializedName;

/**
 * An order's pay parameters: tid names the order; params holds what the pay SDK or page needs.
 */
public class WxPayParamBean {

    private String tid;

    private ParamsBean params;

    public String getTid() {
        return tid;
    }

    public ParamsBean getParams() {
        return params;
    }

    public static class ParamsBean {

        /** The Alipay order string, or the URL to open when isSign is set. */
        private String params;

        /**
         * Gson matches this by field name, so the JSON key is isSign and isSign() is its getter.
         */
        private boolean isSign;

        private String timestamp;

        private String sign;

        private String prepayid;

        private String partnerid;

        private String noncestr;

        /**
         * package is a Java keyword, so the field is named packageX and the annotation maps the
         * JSON key package onto it; without the annotation the value would stay null.
         */
        @SerializedName("package")
        private String packageX;

        public String getParams() {
            return params;
        }

        public boolean isSign() {
            return isSign;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getSign() {
            return sign;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getPackageX() {
            return packageX;
        }
    }
}
