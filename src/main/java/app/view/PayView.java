package app.view;

import com.ralvemex.shortplayu.mvp.model.WxPayParamBean;

/**
 * View that starts a Wx payment for an order and shows the outcome.
 */
public interface PayView extends BaseView {
    void startWxPay(String orderId, WxPayParamBean wxPayParamBean);
    void showPayStatus(boolean success);
}
