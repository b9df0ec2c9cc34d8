package app.presenter

import app.bootstrap.ApiManager
import app.bootstrap.UserManager
import app.network.ApiSubscriber
import app.view.HomeView
import com.ralvemex.library.net.neterror.Throwable
import com.ralvemex.shortplayu.mvp.model.BaseResponse
import rx.Observable

class HomePresenter : BasePresenter<HomeView>() {

    fun loadHomeData() = load(ApiRequests.hotStyleTypes()) { view.showHotStyleTypes(it) }

    fun loadRecommendList() = load(ApiRequests.recommendList()) { view.showRecommendBanners(it) }

    /** The recommendation pop-up; the server sends no drama when it has none to offer. */
    fun loadRecommendVedio() = load(ApiRequests.recommendVedio()) {
        if (it != null && it.has("vedioMsg")) view.showRecommendVedio(it)
    }

    fun loadBannerList() = load(ApiRequests.topTabs()) { view.showBannerList(it) }

    fun loadIndexList() = load(ApiRequests.firstVedio()) { view.showIndexList(it) }

    /** A guest is signed in as a visitor first, then gets what a signed-in user gets. */
    fun loadGuestData() = load(ApiRequests.visitorLogin(HashMap())) {
        UserManager.getInstance().saveUser(it)
        loadBannerList()
        loadIndexList()
    }

    private fun <T> load(request: Observable<BaseResponse<T>>, show: (T) -> Unit) {
        ApiManager.sync(requestTag).call(request, object : ApiSubscriber<BaseResponse<T>>() {
            override fun onNext(response: BaseResponse<T>) {
                if (isViewDetached) return
                if (response.status == 200) show(response.data) else view.showError(response.message)
            }

            override fun onError(e: Throwable?) {
                if (!isViewDetached) view.showError(e?.message)
            }
        })
    }
}
