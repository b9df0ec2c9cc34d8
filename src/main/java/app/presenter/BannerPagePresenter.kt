/*
 * Requests one page of banners by page and size and hands it to a HistoryView, which shows the
 * list on status 200 and an empty state otherwise. The request goes through ApiManager tagged with
 * the presenter's requestTag. Every callback returns at once while the view is detached, so
 * nothing reaches a view that is gone.
 */
package app.presenter

import app.bootstrap.ApiManager
import app.network.ApiSubscriber
import app.view.HistoryView
import com.ralvemex.library.net.neterror.Throwable
import com.ralvemex.shortplayu.mvp.model.BannerList
import com.ralvemex.shortplayu.mvp.model.BaseResponse

class BannerPagePresenter : BasePresenter<HistoryView>() {

    fun loadBannerPage(page: Int, size: Int) {
        val params = HashMap<String, Any>().also {
            it["page"] = page
            it["size"] = size
        }
        ApiManager.sync(requestTag).call(ApiRequests.bannerPage(params),
            object : ApiSubscriber<BaseResponse<BannerList>>() {
                override fun onNext(response: BaseResponse<BannerList>) {
                    if (isViewDetached) return
                    val code = response.status
                    val message = response.message
                    if (code == 200) {
                        view.showHistory(response.data)
                    } else {
                        // A non-200 status and a transport error end the same way: the message
                        // first, then the empty state.
                        view.showError(message)
                        view.showHistoryEmpty()
                    }
                }
                override fun onError(e: Throwable) {
                    if (isViewDetached) return
                    view.showError(e.message)
                    view.showHistoryEmpty()
                }
                override fun onComplete() {
                    if (isViewDetached) return
                }
            })
    }

}
