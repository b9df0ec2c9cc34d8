/*
 * One shared instance turns a WxPayRequest into a WeChat PayReq and sends it to the WeChat app. It
 * first checks that the app is installed and supports payment, and reports ERR_UNSUPPORT if not.
 * Otherwise it registers the app id and copies the seven fields one to one. It reports
 * ERR_SENT_FAILED only when sendReq refuses the request.
 */
package wxpay;

import android.app.Activity;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import callback.PayCallback;

/**
 * Pays through WeChat: the request goes to the WeChat app, which must be installed and recent
 * enough to pay; otherwise the payment fails at once.
 */
public class WxPayApi {
    private static final WxPayApi INSTANCE = new WxPayApi();

    public static WxPayApi getInstance() {
        return INSTANCE;
    }

    public void pay(Activity activity, WxPayRequest request, PayCallback callback) {
        // The API object is created on each call from the request's own app id, so no earlier
        // payment's app id is reused.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, request.appId, true);
        if (!api.isWXAppInstalled() || api.getWXAppSupportAPI() < Build.PAY_SUPPORTED_SDK_INT) {
            callback.onFailure(BaseResp.ErrCode.ERR_UNSUPPORT, "未安装微信或版本过低");
            return;
        }
        api.registerApp(request.appId);
        PayReq req = new PayReq();
        req.appId = request.appId;
        req.partnerId = request.partnerId;
        req.prepayId = request.prepayId;
        req.packageValue = request.packageValue;
        req.nonceStr = request.nonceStr;
        req.timeStamp = request.timestamp;
        req.sign = request.sign;
        // A true return only means the request was handed over. This method never reports success.
        if (!api.sendReq(req)) {
            callback.onFailure(BaseResp.ErrCode.ERR_SENT_FAILED, "微信支付调起失败");
        }
    }
}
