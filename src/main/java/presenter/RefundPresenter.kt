/*
 * Gathers the four refund fields into one parameter map for ApiRequests.requestRefund and sends
 * the single reply to the AccountView. No loading indicator surrounds the call.
 */
package presenter

import app.bootstrap.ApiManager
import app.network.ApiSubscriber
import app.presenter.ApiRequests
import app.presenter.BasePresenter
import app.view.AccountView
import com.google.gson.JsonObject
import com.ralvemex.library.net.neterror.Throwable
import com.ralvemex.shortplayu.mvp.model.BaseResponse

/**
 * A refund request: accepted, the view's onRefundAccepted() closes the form; refused, it shows why.
 */
class RefundPresenter : BasePresenter<AccountView>() {

    fun submitRefund(mobile: String, reason: String, suggest: String, nickname: String) {
        val params = hashMapOf<String, Any>("mobile" to mobile, "reason" to reason, "suggest" to suggest, "nickname" to nickname)
        ApiManager.sync(requestTag).call(ApiRequests.requestRefund(params), object : ApiSubscriber<BaseResponse<JsonObject>>() {
            override fun onNext(response: BaseResponse<JsonObject>) {
                if (isViewDetached) return
                // Any status other than 200 counts as refused. Both branches are skipped once the
                // view has detached.
                if (response.status == 200) view.onRefundAccepted() else view.showMessage(response.message)
            }

            override fun onError(e: Throwable?) {
                // A network error without a message shows an empty string rather than null.
                if (!isViewDetached) view.showMessage(e?.message ?: "")
            }
        })
    }
}
