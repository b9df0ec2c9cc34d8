/*
 * Fetches recommended banners for the video currently recorded in AppState and passes them to a
 * RecommendView. The id is read from AppState.currentVideoId at call time and sent under
 * "vedioId", so the request carries whatever value that state holds at that moment. Only a non-200
 * status reaches the view, with its message; transport errors and completion change nothing in the
 * view.
 */
package app.presenter

import app.bootstrap.ApiManager
import app.network.ApiSubscriber
import app.view.RecommendView
import com.ralvemex.library.net.neterror.Throwable
import com.ralvemex.shortplayu.mvp.model.BaseResponse
import com.ralvemex.shortplayu.mvp.model.RecommendBannerList
import state.AppState

class RecommendPresenter : BasePresenter<RecommendView>() {

    fun loadRecommendBanners() {
        val params = HashMap<String, Any>().also { it["vedioId"] = AppState.currentVideoId }
        ApiManager.sync(requestTag).call(ApiRequests.recommendBanners(params),
            object : ApiSubscriber<BaseResponse<RecommendBannerList>>() {
                override fun onNext(response: BaseResponse<RecommendBannerList>) {
                    if (isViewDetached) return
                    val code = response.status
                    val message = response.message
                    if (code == 200) {
                        view.showRecommendList(response.data)
                    } else {
                        view.showError(message)
                    }
                }
                override fun onError(e: Throwable) {
                    if (isViewDetached) return
                }
                override fun onComplete() {
                    if (isViewDetached) return
                }
            })
    }

}
