/*
 * The two overloads choose the pay SDK by argument type. Each passes activity, order data and
 * callback through unchanged, so every result and failure comes from that SDK object.
 */
package pay

import alipay.OrderParams
import alipay.PayParams
import android.app.Activity
import callback.PayCallback
import wxpay.WxPayApi
import wxpay.WxPayRequest

/**
 * Starts a payment on the chosen pay SDK; the callback hears how it ended.
 */
object PayManager {
    fun pay(alipay: PayParams, activity: Activity, order: OrderParams, callback: PayCallback) {
        alipay.pay(activity, order, callback)
    }

    fun pay(wxpay: WxPayApi, activity: Activity, request: WxPayRequest, callback: PayCallback) {
        wxpay.pay(activity, request, callback)
    }
}
