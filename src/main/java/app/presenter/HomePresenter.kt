/*
 * Each part of the home tab loads through BasePresenter.load, so its data reaches the matching
 * view method only on a 200 reply, and any failure goes to showError.
 */
package app.presenter

import app.view.HomeView
import state.AppState

class HomePresenter : BasePresenter<HomeView>() {

    fun loadHomeData() = load(ApiRequests.hotStyleTypes()) { view.showHotStyleTypes(it) }

    fun loadRecommendList() = load(ApiRequests.recommendList()) { view.showRecommendBanners(it) }

    /** The recommendation pop-up; the server sends no drama when it has none to offer. */
    fun loadRecommendVedio() = load(ApiRequests.recommendVedio()) {
        // it can be null even on a 200 reply, so a null reply and a reply without vedioMsg both
        // show nothing.
        if (it != null && it.has("vedioMsg")) view.showRecommendVedio(it)
    }

    fun loadBannerList() = load(ApiRequests.topTabs()) { view.showBannerList(it) }

    fun loadIndexList() = load(ApiRequests.firstVedio()) { view.showIndexList(it) }

    /**
     * A guest is signed in as a visitor first, then gets what a signed-in user gets, and the top list
     * and pop-up that waited for a token.
     */
    fun loadGuestData() = load(ApiRequests.visitorLogin(HashMap())) {
        loadBannerList()
        loadIndexList()
        // The flag is cleared before the loads, so the recommendations load once each time it is
        // set, not on every guest load.
        if (AppState.needRefresh) {
            AppState.needRefresh = false
            loadRecommendList()
            loadRecommendVedio()
        }
    }
}
