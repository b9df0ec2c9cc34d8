/*
 * Sends one feedback entry, its type and content, to the backend and reports the outcome to a
 * ResettableView. A loading indicator covers the request. Status 200 resets the view's state. Any
 * other status, or a network error, shows the message in its place.
 */
package presenter

import app.bootstrap.ApiManager
import app.network.ApiSubscriber
import app.presenter.BasePresenter
import app.view.ResettableView
import com.ralvemex.library.net.neterror.Throwable
import com.ralvemex.shortplayu.MintsApplication
import com.ralvemex.shortplayu.mvp.model.BaseResponse

class FeedbackPresenter : BasePresenter<ResettableView>() {

    fun submitFeedback(type: String, content: String) {
        val params = hashMapOf<String, Any>("type" to type, "content" to content)
        view.showLoading("提交中...")
        // Both callbacks return early once the view is detached. A reply that arrives after the
        // screen has gone then neither hides the loader nor shows anything.
        ApiManager.sync(requestTag).call(MintsApplication.getInstance().apiService.sendFeedback(params),
            object : ApiSubscriber<BaseResponse<Any>>() {
                override fun onNext(response: BaseResponse<Any>) {
                    if (isViewDetached) return
                    view.hideLoading()
                    // Only status 200 counts as success. Every other status shows the backend's
                    // message, which may be null.
                    if (response.status == 200) view.resetState() else view.showError(response.message)
                }

                override fun onError(e: Throwable?) {
                    if (isViewDetached) return
                    view.hideLoading()
                    view.showError(e?.message)
                }
            })
    }
}
