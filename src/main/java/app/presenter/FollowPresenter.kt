/*
 * Loads the followed dramas and unfollows dramas, both under the presenter's request tag so that
 * detachView cancels them. A failed load leaves the view empty and shows the message. A successful
 * unfollow only calls showRetry, and the reload is up to the view.
 */
package app.presenter

import app.bootstrap.ApiManager
import app.network.ApiSubscriber
import app.view.BannerView
import com.ralvemex.library.net.neterror.Throwable
import com.ralvemex.shortplayu.mvp.model.BannerList
import com.ralvemex.shortplayu.mvp.model.BaseResponse
import com.google.gson.JsonObject

class FollowPresenter : BasePresenter<BannerView>() {

    fun loadFollowVideos() {
        ApiManager.sync(requestTag).call(ApiRequests.collectList(),
            object : ApiSubscriber<BaseResponse<BannerList>>() {
                override fun onNext(response: BaseResponse<BannerList>) {
                    // view is null after detachView, so a late reply is dropped here.
                    if (isViewDetached) return
                    if (response.status == 200) {
                        view.showBanners(response.data)
                    } else {
                        // A non-200 reply empties the list before showing the message; onError
                        // does the same two steps in the other order.
                        view.showEmpty()
                        view.showError(response.message)
                    }
                }
                override fun onError(e: Throwable?) {
                    if (isViewDetached) return
                    view.showError(e?.message)
                    view.showEmpty()
                }
            })
    }

    /** Drops the dramas with these ids from the followed list, then the view reloads it. */
    fun deleteVideos(ids: MutableList<String>) {
        // The ids are sent as one comma-separated value, so ["12", "34"] becomes "12,34".
        val params = HashMap<String, Any>().also { it["vedioId"] = ids.joinToString(",") }
        ApiManager.sync(requestTag).call(ApiRequests.cancelCollect(params),
            object : ApiSubscriber<BaseResponse<JsonObject>>() {
                override fun onNext(response: BaseResponse<JsonObject>) {
                    if (isViewDetached) return
                    if (response.status == 200) {
                        view.showRetry()
                    } else {
                        view.showError(response.message)
                    }
                }
                override fun onError(e: Throwable?) {
                    if (isViewDetached) return
                    view.showError(e?.message)
                }
            })
    }
}
