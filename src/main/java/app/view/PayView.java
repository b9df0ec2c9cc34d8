package app.view;

import com.ralvemex.shortplayu.mvp.model.WxPayParamBean;

/**
 * View that starts the payment of a created order and shows the outcome.
 */
public interface PayView extends BaseView {
    void startOrderPay(String payChannel, WxPayParamBean wxPayParamBean);
    void showPayStatus(boolean success);
}
