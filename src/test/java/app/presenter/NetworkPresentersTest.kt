/*
 * Drives each presenter job through the real ApiService against StandInBackend, a JUnit rule
 * wrapped around every test. A RecordingView built from a view interface records the calls a
 * presenter makes, and await blocks until a named call arrives and returns its arguments. Jobs
 * that act for a user run after backend.visitor(). backend.server lets assertions read the
 * parameters an endpoint last received, so each test checks what the view was told and also what
 * reached the backend.
 */
package app.presenter

import app.bootstrap.EventReporter
import app.bootstrap.UserManager
import app.view.BannerPageView
import app.view.HistoryView
import app.view.HomeView
import app.view.IndexView
import app.view.PayView
import app.view.RecommendView
import app.view.TurntableView
import app.view.UserView
import app.view.VideoListView
import com.google.gson.Gson
import com.ralvemex.shortplayu.MintsApplication
import com.ralvemex.shortplayu.mvp.model.BannerList
import com.ralvemex.shortplayu.mvp.model.IndexList
import com.ralvemex.shortplayu.mvp.model.NineListBean
import com.ralvemex.shortplayu.mvp.model.RecommendBannerList
import com.ralvemex.shortplayu.mvp.model.UserBean
import com.ralvemex.shortplayu.mvp.model.VipBean
import com.ralvemex.shortplayu.mvp.model.WxPayParamBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.StandInBackend
import server.StandInBackend.RecordingView
import state.AppState

/** Each presenter job through the real ApiService, AuthInterceptor and the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class NetworkPresentersTest {

    @get:Rule val backend = StandInBackend()

    private val api get() = MintsApplication.getInstance().apiService

    /**
     * Reads the favourites straight from the API as drama ids, so assertions see what the backend
     * stored rather than what a view was told.
     */
    private fun collected() = api.collectList.toBlocking().first().data.list.map { it.vedioId }

    @Test fun vipCatalogueIsPaged() {
        val v = RecordingView(HistoryView::class.java)
        // BannerPagePresenter answers a HistoryView through showHistory, so that is the call
        // awaited. A single expected title shows that a paged slice came back, not the whole
        // catalogue.
        BannerPagePresenter().apply { attachView(v.view) }.loadBannerPage(2, 2)
        assertEquals(listOf("心动预告"), (v.await("showHistory")[0] as BannerList).list.map { it.title })
    }

    @Test fun dramasOfOneType() {
        val v = RecordingView(BannerPageView::class.java)
        // The expected two titles must arrive in the backend's order, and only through
        // showPagedBanners.
        BannerPresenter().apply { attachView(v.view) }.loadBanners(2, 1, 12)
        assertEquals(listOf("凤鸣九霄", "剑影江南"), (v.await("showPagedBanners")[0] as BannerList).list.map { it.title })
    }

    @Test fun wheelShowsPrizesAndRule() {
        val v = RecordingView(TurntableView::class.java)
        TurntablePresenter().apply { attachView(v.view) }.loadNineList()
        val wheel = v.await("showTurntable")[0] as NineListBean
        // Only the first and last prize ids and the opening of the rule text are checked, so the
        // order of the prizes in between is not pinned.
        assertEquals(listOf("w_vip1", "w_vip30"), listOf(wheel.list.first().pid, wheel.list.last().pid))
        assertTrue(wheel.rule.startsWith("每看完3次广告"))
    }

    @Test fun wheelRewardAdStartsTheSpin() {
        backend.visitor()
        val v = RecordingView(TurntableView::class.java)
        // The ad result map is sent as request parameters. Its ecpm comes back from the unlockByAd
        // endpoint's last parameters as the same string, "1200".
        TurntablePresenter().apply { attachView(v.view) }.submitAdReward(hashMapOf("carrierType" to "2", "ecpm" to "1200"))
        v.await("onSpinStart")
        assertEquals("1200", backend.server.lastParams("api/vedioV1/unlockByAd")["ecpm"].asString)
    }

    @Test fun orderIsCreatedForThePlan() {
        backend.visitor()
        val v = RecordingView(PayView::class.java)
        PayPresenter().apply { attachView(v.view) }.createOrder("vip_week")
        // startOrderPay receives the pay channel first and the order second. The expected params
        // string is built from the order's own tid, so only the amount and subject are fixed by
        // the vip_week plan.
        val args = v.await("startOrderPay")
        val order = args[1] as WxPayParamBean
        assertEquals("ALIPAY", args[0])
        assertEquals("out_trade_no=${order.tid}&total_amount=19.90&subject=周卡", order.params.params)
    }

    @Test fun payResultIsShownOnlyOncePaid() {
        backend.visitor()
        // The order is created directly through the API to get a tid the backend knows before the
        // presenter asks about it.
        val tid = api.getVipPayParams(hashMapOf<String, Any>("payChannel" to "ALIPAY", "pid" to "vip_week")).toBlocking().first().data.tid
        val v = RecordingView(PayView::class.java)
        val presenter = PayPresenter().apply { attachView(v.view) }
        presenter.setFavorite(tid, true)
        // Waiting for hideLoading proves the unpaid query has finished. Only then does the absence
        // of showPayStatus mean something.
        v.await("hideLoading")
        assertFalse(v.calls().contains("showPayStatus"))
        backend.server.markPaid(tid)
        presenter.setFavorite(tid, true)
        // After markPaid, the same call reports showPayStatus with true as its first argument.
        assertEquals(true, v.await("showPayStatus")[0])
    }

    @Test fun payErrorReachesTheBackend() {
        backend.visitor()
        val v = RecordingView(PayView::class.java)
        PayPresenter().apply { attachView(v.view) }.reportCode(6001)
        v.await("hideLoading")
        // The code reaches payError unchanged as an integer. hideLoading marks the request as done
        // before the parameters are read.
        assertEquals(6001, backend.server.lastParams("api/vip/payError")["code"].asInt)
    }

    @Test fun recommendationsFollowTheCurrentDrama() {
        // RecommendPresenter reads the shared currentVideoId for its request, so it is set first.
        // The result must open with the expected title and must not contain drama 101 itself.
        AppState.currentVideoId = "101"
        val v = RecordingView(RecommendView::class.java)
        RecommendPresenter().apply { attachView(v.view) }.loadRecommendBanners()
        val list = (v.await("showRecommendList")[0] as RecommendBannerList).list
        assertEquals("长街灯火", list[0].title)
        assertFalse(list.any { it.vedioId == 101 })
    }

    @Test fun detailCollectsAndCancels() {
        backend.visitor()
        val v = RecordingView(IndexView::class.java)
        val presenter = VideoDetailPresenter().apply { attachView(v.view) }
        presenter.collectVideo("202")
        // Each step waits for the presenter's success call before reading the list back. Reading
        // earlier could see the state from before the backend replied.
        v.await("onCollectSuccess")
        assertEquals(listOf(202), collected())
        presenter.cancelCollect("202")
        v.await("onCancelCollectSuccess")
        assertEquals(emptyList<Int>(), collected())
    }

    @Test fun detailLoadsEpisodesWithLocks() {
        val v = RecordingView(IndexView::class.java)
        VideoDetailPresenter().apply { attachView(v.view) }.fetchThirdVideo("t102", true)
        val index = v.await("showIndexVideos")[0] as IndexList
        assertEquals("长街灯火", index.vedioMsg.title)
        // Of the three episodes returned for t102, only the third is locked.
        assertEquals(listOf(false, false, true), index.list.map { it.isLock })
    }

    @Test fun detailLoadsVipPlans() {
        val v = RecordingView(IndexView::class.java)
        VideoDetailPresenter().apply { attachView(v.view) }.loadVipProducts()
        val plans = v.await("showVipInfo")[0] as VipBean
        // The plan ids must come back in exactly this order.
        assertEquals(listOf("vip_week", "vip_month_auto", "vip_forever"), plans.list.map { it.pid })
    }

    @Test fun detailReadsTheUnlockByAdFlag() {
        // The flag is reset first because AppState keeps it from earlier tests. The test then
        // polls AppState until it turns true instead of waiting on a view call.
        AppState.unlockByAd = false
        VideoDetailPresenter().apply { attachView(RecordingView(IndexView::class.java).view) }.loadUnlockConfig()
        StandInBackend.await { AppState.unlockByAd }
    }

    @Test fun rewardAdUnlocksTheNextEpisodes() {
        backend.visitor()
        val v = RecordingView(IndexView::class.java)
        VideoDetailPresenter().apply { attachView(v.view) }
            .unlockByAd(hashMapOf("vedioId" to 201, "num" to 5, "carrierType" to "1"))
        val index = v.await("showUnlockedIndex")[0] as IndexList
        assertEquals(8, index.vedioMsg.unlockIndex)
        assertEquals((1..9).toList(), index.list.map { it.vedioIndex })
        assertTrue(index.list.last().isLock)
    }

    @Test fun feedLoadsRecommendedDramas() {
        backend.visitor()
        val v = RecordingView(VideoListView::class.java)
        VideoPresenter().apply { attachView(v.view) }.loadBannerList()
        // The recommended feed must list dramas 201, 101 and 301 in that order.
        assertEquals(listOf(201, 101, 301), (v.await("showVideoBanners")[0] as BannerList).list.map { it.vedioId })
    }

    @Test fun feedFavoritesAndUnfavorites() {
        backend.visitor()
        val v = RecordingView(VideoListView::class.java)
        val presenter = VideoPresenter().apply { attachView(v.view) }
        presenter.collectVideo("301")
        v.await("onCollectSuccess")
        assertEquals(listOf(301), collected())
        presenter.cancelCollect("301")
        v.await("onCancelCollectSuccess")
        assertEquals(emptyList<Int>(), collected())
    }

    @Test fun adEcpmIsReported() {
        // EventReporter posts without a view, so the test polls until the endpoint has received
        // anything and then reads cpmFen back as the string "35".
        EventReporter.getInstance().report(hashMapOf("adType" to "1", "cpmFen" to "35"))
        StandInBackend.await { backend.server.lastParams("api/vedioV1/reportOpenAdEcpm") != null }
        assertEquals("35", backend.server.lastParams("api/vedioV1/reportOpenAdEcpm")["cpmFen"].asString)
    }

    @Test fun oneVisitorIsSignedInForBothScreensAndALoginMadeMeanwhileStays() {
        val home = RecordingView(HomeView::class.java)
        val my = RecordingView(UserView::class.java)
        // Both presenters start while no one is signed in, so each needs a visitor. The phone
        // login below then runs while those requests may still be in flight.
        HomePresenter().apply { attachView(home.view) }.loadGuestData()
        MyPresenter().apply { attachView(my.view) }.clearUser()
        api.sendMobileCode(hashMapOf<String, Any>("mobile" to "13812345678")).toBlocking().first()
        val phone = api.mobilelogin(hashMapOf<String, Any>("mobile" to "13812345678", "code" to backend.server.codeFor("13812345678")))
            .toBlocking().first().data
        // The phone user is saved while the screens' requests may still be running. The assertions
        // check that this login is the one that remains afterwards.
        UserManager.getInstance().saveUser(phone)
        home.await("showBannerList")
        assertEquals(phone.idcode, (my.await("showUserInfo")[0] as UserBean).idcode)
        assertEquals(phone.token, UserManager.getInstance().token)
        // Two users in all: one visitor shared by both screens, plus the phone user. Neither
        // screen made a visitor of its own.
        assertEquals(2, backend.server.userCount())
    }

    @Test fun expiredSessionLogsOut() {
        // The saved token is one the backend rejects. The banner request must end the page, show
        // the error text, and clear the login, leaving an empty token.
        UserManager.getInstance().saveUser(Gson().fromJson("""{"token":"expired","mobile":"13800000000"}""", UserBean::class.java))
        val v = RecordingView(BannerPageView::class.java)
        BannerPresenter().apply { attachView(v.view) }.loadBanners(1, 1, 12)
        v.await("showPageEnd")
        assertEquals("登录已失效，请重新登录", v.await("showError")[0])
        assertEquals("", UserManager.getInstance().token)
        assertFalse(UserManager.getInstance().isLoggedIn)
    }
}
