/*
 * Backs a video list screen through a VideoListView: it loads a banner list and collects or
 * uncollects a video by its vedioId. Each request goes through ApiManager tagged with requestTag,
 * and every callback returns early while the view is detached. hideLoading runs in onNext, onError
 * and onComplete, so the view may get it more than once per request. The collect pair sends the
 * same requests with the same key as the one in VideoDetailPresenter.
 */
package app.presenter

import app.bootstrap.ApiManager
import app.network.ApiSubscriber
import app.view.VideoListView
import com.ralvemex.library.net.neterror.Throwable
import com.ralvemex.shortplayu.mvp.model.BannerList
import com.ralvemex.shortplayu.mvp.model.BaseResponse
import com.google.gson.JsonObject

class VideoPresenter : BasePresenter<VideoListView>() {

    fun loadBannerList() {
        // No parameters are sent; the request is fixed.
        ApiManager.sync(requestTag).call(ApiRequests.videoBannerList(),
            object : ApiSubscriber<BaseResponse<BannerList>>() {
                override fun onNext(response: BaseResponse<BannerList>) {
                    if (isViewDetached) return
                    view.hideLoading()
                    val code = response.status
                    val message = response.message
                    if (code == 200) {
                        view.showVideoBanners(response.data)
                    } else {
                        // On a non-200 status the empty state comes before the message, while
                        // onError shows the message first; the two paths call them in opposite
                        // order.
                        view.onListEmpty()
                        view.showError(message)
                    }
                }
                // e may be null, so showError can receive a null message.
                override fun onError(e: Throwable?) {
                    if (isViewDetached) return
                    view.hideLoading()
                    view.showError(e?.message)
                    view.onListEmpty()
                }
                override fun onComplete() {
                    if (isViewDetached) return
                    view.hideLoading()
                }
            })
    }

    fun cancelCollect(vedioId: String) {
        // Sends vedioId to the cancelCollect request. 200 reports onCancelCollectSuccess. A non-200
        // status or an error reports onCancelCollectFailed plus the message.
        val params = HashMap<String, Any>().also { it["vedioId"] = vedioId }
        ApiManager.sync(requestTag).call(ApiRequests.cancelCollect(params),
            object : ApiSubscriber<BaseResponse<JsonObject>>() {
                override fun onNext(response: BaseResponse<JsonObject>) {
                    if (isViewDetached) return
                    view.hideLoading()
                    val code = response.status
                    val message = response.message
                    if (code == 200) {
                        view.onCancelCollectSuccess()
                    } else {
                        view.onCancelCollectFailed()
                        view.showError(message)
                    }
                }
                override fun onError(e: Throwable?) {
                    if (isViewDetached) return
                    view.hideLoading()
                    view.showError(e?.message)
                    // onCancelCollectFailed follows showError on this path but comes before it on
                    // a non-200 status.
                    view.onCancelCollectFailed()
                }
                override fun onComplete() {
                    if (isViewDetached) return
                    view.hideLoading()
                }
            })
    }

    fun collectVideo(vedioId: String) {
        // Sends vedioId to the collectVideo request. Success calls onCollectSuccess. A non-200
        // status and an error both end in onCollectFailed.
        val params = HashMap<String, Any>().also { it["vedioId"] = vedioId }
        ApiManager.sync(requestTag).call(ApiRequests.collectVideo(params),
            object : ApiSubscriber<BaseResponse<JsonObject>>() {
                override fun onNext(response: BaseResponse<JsonObject>) {
                    if (isViewDetached) return
                    // Loading is cleared before the status check, so both outcomes hide it without
                    // waiting for onComplete.
                    view.hideLoading()
                    val code = response.status
                    val message = response.message
                    if (code == 200) {
                        view.onCollectSuccess()
                    } else {
                        view.onCollectFailed()
                        view.showError(message)
                    }
                }
                override fun onError(e: Throwable?) {
                    if (isViewDetached) return
                    view.hideLoading()
                    view.showError(e?.message)
                    view.onCollectFailed()
                }
                override fun onComplete() {
                    if (isViewDetached) return
                    view.hideLoading()
                }
            })
    }

}
