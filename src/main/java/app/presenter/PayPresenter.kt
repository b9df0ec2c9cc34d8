/*
 * Sends pay-related requests for a PayView: ordering a product, reporting a code and setting a
 * favorite. Each builds a small parameter map, calls ApiManager tagged with requestTag and handles
 * the reply in an ApiSubscriber whose callbacks do nothing while the view is detached. The loading
 * indicator is hidden in onError and onComplete but never in onNext, so a successful reply clears
 * it only once the stream completes.
 */
package app.presenter

import app.bootstrap.ApiManager
import app.network.ApiSubscriber
import app.view.PayView
import com.ralvemex.library.net.neterror.Throwable
import com.ralvemex.shortplayu.mvp.model.BaseResponse
import com.ralvemex.shortplayu.mvp.model.WxPayParamBean

class PayPresenter : BasePresenter<PayView>() {

    /**
     * Orders product pid on the "ALIPAY" channel. A 200 status passes that same channel string and
     * the returned payload to startOrderPay. Any other status shows the server message.
     */
    fun createOrder(pid: String) {
        val params = HashMap<String, Any>().also {
            it["payChannel"] = "ALIPAY"
            it["pid"] = pid
        }
        ApiManager.sync(requestTag).call(ApiRequests.createOrder(params),
            object : ApiSubscriber<BaseResponse<WxPayParamBean>>() {
                override fun onNext(response: BaseResponse<WxPayParamBean>) {
                    if (isViewDetached) return
                    // Only status 200 starts payment; for any other status the loading indicator
                    // is left to onComplete.
                    if (response.status == 200) {
                        view.startOrderPay("ALIPAY", response.data)
                    } else {
                        view.showError(response.message)
                    }
                }
                override fun onError(e: Throwable) {
                    if (isViewDetached) return
                    view.hideLoading()
                    view.showError(e.message)
                }
                override fun onComplete() {
                    if (isViewDetached) return
                    view.hideLoading()
                }
            })
    }

    fun reportCode(code: Int) {
        // code is sent under the "code" key. Nothing from the response reaches the view.
        val params = HashMap<String, Any>().also { it["code"] = code }
        ApiManager.sync(requestTag).call(ApiRequests.reportCode(params),
            object : ApiSubscriber<BaseResponse<Any>>() {
                override fun onNext(response: BaseResponse<Any>) {
                    if (isViewDetached) return
                    // The status is read but not acted on.
                    response.status
                }
                override fun onError(e: Throwable) {
                    if (isViewDetached) return
                    view.hideLoading()
                }
                override fun onComplete() {
                    if (isViewDetached) return
                    view.hideLoading()
                }
            })
    }

    /**
     * Only tid is in the request. isFavorite is handed back to showPayStatus on a 200 status, so
     * the view gets the caller's intended state, not one read from the reply. Other statuses reach
     * the view only through hideLoading.
     */
    fun setFavorite(tid: String, isFavorite: Boolean) {
        val params = HashMap<String, Any>().also { it["tid"] = tid }
        ApiManager.sync(requestTag).call(ApiRequests.setFavorite(params),
            object : ApiSubscriber<BaseResponse<Any>>() {
                override fun onNext(response: BaseResponse<Any>) {
                    if (isViewDetached) return
                    if (response.status == 200) {
                        view.showPayStatus(isFavorite)
                    }
                }
                override fun onError(e: Throwable) {
                    if (isViewDetached) return
                    view.hideLoading()
                }
                override fun onComplete() {
                    if (isViewDetached) return
                    view.hideLoading()
                }
            })
    }

}
