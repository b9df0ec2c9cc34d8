/*
 * Holds the signed order string that PayParams.pay passes to PayTask.payV2; it is null until
 * setParams is called.
 */
package alipay;

/**
 * The signed order string that the Alipay SDK pays.
 */
public class OrderParams {
    private String params;

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }
}
