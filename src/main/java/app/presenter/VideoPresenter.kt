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
        ApiManager.sync(requestTag).call(ApiRequests.videoBannerList(),
            object : ApiSubscriber<BaseResponse<BannerList>>() {
                override fun onNext(response: BaseResponse<BannerList>) {
                    if (isViewDetached) return
                    // On a non-200 status the view gets onListEmpty before the message. On an
                    // error it gets the message first and onListEmpty after.
                    view.hideLoading()
                    val code = response.status
                    val message = response.message
                    if (code == 200) {
                        view.showVideoBanners(response.data)
                    } else {
                        view.onListEmpty()
                        view.showError(message)
                    }
                }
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

    fun likeVideo(vedioId: String) {
        // Sends vedioId to the videoStatus request. A 200 status reports onLoadMoreComplete. A
        // non-200 status or an error reports onRefreshComplete plus the message.
        val params = HashMap<String, Any>().also { it["vedioId"] = vedioId }
        ApiManager.sync(requestTag).call(ApiRequests.videoStatus(params),
            object : ApiSubscriber<BaseResponse<JsonObject>>() {
                override fun onNext(response: BaseResponse<JsonObject>) {
                    if (isViewDetached) return
                    view.hideLoading()
                    val code = response.status
                    val message = response.message
                    if (code == 200) {
                        view.onLoadMoreComplete()
                    } else {
                        view.onRefreshComplete()
                        view.showError(message)
                    }
                }
                override fun onError(e: Throwable?) {
                    if (isViewDetached) return
                    view.hideLoading()
                    view.showError(e?.message)
                    view.onRefreshComplete()
                }
                override fun onComplete() {
                    if (isViewDetached) return
                    view.hideLoading()
                }
            })
    }

    fun favoriteVideo(vedioId: String) {
        // Sends vedioId to the updateVideoStatus request. Success calls onLoadStart. A non-200
        // status and an error both end in onLoadError.
        val params = HashMap<String, Any>().also { it["vedioId"] = vedioId }
        ApiManager.sync(requestTag).call(ApiRequests.updateVideoStatus(params),
            object : ApiSubscriber<BaseResponse<JsonObject>>() {
                override fun onNext(response: BaseResponse<JsonObject>) {
                    if (isViewDetached) return
                    // Loading is hidden here and again in onComplete, so it can be cleared twice
                    // per request.
                    view.hideLoading()
                    val code = response.status
                    val message = response.message
                    if (code == 200) {
                        view.onLoadStart()
                    } else {
                        view.onLoadError()
                        view.showError(message)
                    }
                }
                override fun onError(e: Throwable?) {
                    if (isViewDetached) return
                    view.hideLoading()
                    view.showError(e?.message)
                    view.onLoadError()
                }
                override fun onComplete() {
                    if (isViewDetached) return
                    view.hideLoading()
                }
            })
    }

}
