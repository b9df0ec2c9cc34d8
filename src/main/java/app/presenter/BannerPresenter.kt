/*
 * Loads banners filtered by typeId, one page at a time, into a BannerPageView. Status 200 passes
 * the page to showPagedBanners. Any other status, or an error, shows the message and then calls
 * showPageEnd. Each callback returns early while the view is detached.
 */
package app.presenter

import app.bootstrap.ApiManager
import app.network.ApiSubscriber
import app.view.BannerPageView
import com.ralvemex.library.net.neterror.Throwable
import com.ralvemex.shortplayu.mvp.model.BannerList
import com.ralvemex.shortplayu.mvp.model.BaseResponse

class BannerPresenter : BasePresenter<BannerPageView>() {

    fun loadBanners(typeId: Int, page: Int, size: Int) {
        val params = HashMap<String, Any>().also {
            // All three values go in as map entries; for example typeId 3, page 1 and size 20 send
            // {typeId=3, page=1, size=20}.
            it["typeId"] = typeId
            it["page"] = page
            it["size"] = size
        }
        ApiManager.sync(requestTag).call(ApiRequests.bannerList(params),
            object : ApiSubscriber<BaseResponse<BannerList>>() {
                override fun onNext(response: BaseResponse<BannerList>) {
                    if (isViewDetached) return
                    val code = response.status
                    val message = response.message
                    if (code == 200) {
                        view.showPagedBanners(response.data)
                    } else {
                        view.showError(message)
                        view.showPageEnd()
                    }
                }
                override fun onError(e: Throwable) {
                    if (isViewDetached) return
                    view.showError(e.message)
                    view.showPageEnd()
                }
                override fun onComplete() {
                    if (isViewDetached) return
                }
            })
    }

}
