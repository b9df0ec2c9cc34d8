/*
 * A mutable holder filled through setters. The fields are package-private, so WxPayApi in the same
 * package reads them directly, and nothing here checks them for null or format.
 */
package wxpay;

/**
 * What WeChat needs to pay an order the backend prepared.
 */
public class WxPayRequest {
    String appId;
    String partnerId;
    String prepayId;
    String packageValue;
    String nonceStr;
    String timestamp;
    String sign;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    /**
     * setPackage stores into packageValue, which WxPayApi copies to PayReq.packageValue.
     */
    public void setPackage(String packageValue) {
        this.packageValue = packageValue;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
