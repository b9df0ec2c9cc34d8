/*
 * Drives the wheel screen: it loads the wheel's items and submits a watched reward ad, whose 200
 * reply starts the spin. Both requests run under the presenter's request tag, and both hide the
 * loading indicator whatever the outcome.
 */
package app.presenter

import app.bootstrap.ApiManager
import app.network.ApiSubscriber
import app.view.TurntableView
import com.ralvemex.library.net.neterror.Throwable
import com.ralvemex.shortplayu.mvp.model.BaseResponse
import com.ralvemex.shortplayu.mvp.model.IndexList
import com.ralvemex.shortplayu.mvp.model.NineListBean

class TurntablePresenter : BasePresenter<TurntableView>() {

    /**
     * Loading is hidden as soon as a response arrives and again in onComplete, so hideLoading can
     * run twice for one request.
     */
    fun loadNineList() {
        ApiManager.sync(requestTag).call(ApiRequests.nineList(),
            object : ApiSubscriber<BaseResponse<NineListBean>>() {
                override fun onNext(response: BaseResponse<NineListBean>) {
                    // view is null after detachView, so every callback returns here first.
                    if (isViewDetached) return
                    view.hideLoading()
                    val code = response.status
                    val message = response.message
                    if (code == 200) {
                        // The reply's data is passed on as it is, null included.
                        view.showTurntable(response.data)
                    } else {
                        view.showError(message)
                    }
                }
                // e is nullable here, so its message is read with a safe call and showError may
                // receive null.
                override fun onError(e: Throwable?) {
                    if (isViewDetached) return
                    // A failed request ends with onError and never reaches onComplete, so on this
                    // path loading is hidden only here.
                    view.hideLoading()
                    view.showError(e?.message)
                }
                override fun onComplete() {
                    if (isViewDetached) return
                    view.hideLoading()
                }
            })
    }

    fun submitAdReward(params: HashMap<String, Any>) {
        // params go to the request unchanged. A 200 status only starts the spin, not using the
        // IndexList payload.
        ApiManager.sync(requestTag).call(ApiRequests.unlockByAd(params),
            object : ApiSubscriber<BaseResponse<IndexList>>() {
                override fun onNext(response: BaseResponse<IndexList>) {
                    if (isViewDetached) return
                    // Loading is hidden before the status is checked, so it also goes away when
                    // the reward is refused.
                    view.hideLoading()
                    val status = response.status
                    val message = response.message
                    if (status == 200) {
                        view.onSpinStart()
                    } else {
                        view.showError(message)
                    }
                }
                override fun onError(e: Throwable?) {
                    if (isViewDetached) return
                    view.hideLoading()
                    view.showError(e?.message)
                }
                override fun onComplete() {
                    if (isViewDetached) return
                    view.hideLoading()
                }
            })
    }

}
