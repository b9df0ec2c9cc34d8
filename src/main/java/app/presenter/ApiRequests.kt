/*
 * Each function passes its params straight to one ApiService endpoint and returns that endpoint's
 * observable, which the callers hand to ApiManager.call. visitorLogin alone adds steps. Through
 * cache it runs one request and replays the reply to every subscriber. On the main thread it
 * stores the visitor, and it clears the shared request when that request ends, whether it
 * succeeded or failed.
 */
package app.presenter

import app.bootstrap.UserManager
import com.ralvemex.shortplayu.MintsApplication
import com.ralvemex.shortplayu.mvp.model.BaseResponse
import com.ralvemex.shortplayu.mvp.model.UserBean
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

/**
 * The presenters' requests, each on the ApiService endpoint that takes its keys and gives its
 * reply.
 */
object ApiRequests {

    /**
     * This is a getter, so every use goes through MintsApplication.getApiService, which builds the
     * service on first use.
     */
    private val api get() = MintsApplication.getInstance().apiService

    fun bannerPage(params: HashMap<String, Any>) = api.getVideo4List(params)

    fun bannerList(params: HashMap<String, Any>) = api.getBannerList(params)

    fun nineList() = api.getTurnConfig()

    /** A reward ad's result: with a vedioId it unlocks episodes, without one it counts for the wheel. */
    fun unlockByAd(params: HashMap<String, Any>) = api.unlockByAd(params)

    fun createOrder(params: HashMap<String, Any>) = api.getVipPayParams(params)

    fun reportCode(params: HashMap<String, Any>) = api.payError(params)

    /**
     * VipPresenter sends tid here, plus paid when the pay SDK reported a result, and reads paid
     * from the reply's data.
     */
    fun setFavorite(params: HashMap<String, Any>) = api.queryVipOrder(params)

    fun recommendBanners(params: HashMap<String, Any>) = api.getVideo4Msg(params)

    /**
     * Takes the ids that FollowPresenter joins with commas under vedioId.
     */
    fun cancelCollect(params: HashMap<String, Any>) = api.cancelCollect(params)

    fun collectVideo(params: HashMap<String, Any>) = api.collectVideo(params)

    fun indexList(params: HashMap<String, Any>) = api.getIndexList(params)

    fun vipProducts(params: HashMap<String, Any>) = api.getVipProducts(params)

    fun unlockConfig() = api.getConfs()

    fun videoBannerList() = api.getAutoList()

    fun hotStyleTypes() = api.getTypes()

    fun topTabs() = api.getTopTabs()

    /**
     * Feeds both the home recommendations and the VIP screen's banners.
     */
    fun recommendList() = api.getOrders()

    fun firstVedio() = api.getFirstVedio()

    /** The visitor sign-in that is out: whoever asks for one meanwhile shares it. */
    private var visitor: Observable<BaseResponse<UserBean>>? = null

    /**
     * Signs in one visitor at a time. Its reply is stored on the main thread, and only while no user
     * is stored, so that it never replaces a user stored after it was asked for.
     */
    fun visitorLogin(params: HashMap<String, Any>) = visitor ?: api.visitorlogin(params)
        .observeOn(AndroidSchedulers.mainThread())
        .doOnNext { if (it.status == 200 && UserManager.getInstance().token.isEmpty()) UserManager.getInstance().saveUser(it.data) }
        .doOnTerminate { visitor = null }
        .cache().also { visitor = it }

    fun recommendVedio() = api.getShowVedio()

    /** The episode on screen, for the watch history. */
    fun reportHistory(params: HashMap<String, Any>) = api.reportIndex(params)

    fun collectList() = api.getCollectList()

    /**
     * VipPresenter saves the user in the reply before showing it.
     */
    fun userInfo(params: HashMap<String, Any>) = api.userInfo(params)

    fun requestRefund(params: HashMap<String, Any>) = api.requestRefund(params)
}
