/*
 * Drives a detail screen through an IndexView: collecting and uncollecting a video, loading an
 * IndexList by one of two ids, loading VIP products, reading an unlock setting and unlocking by
 * ad. Each method calls ApiManager with requestTag and returns early from every callback while the
 * view is detached. Most methods hide loading in both onNext and onComplete, so the view can see
 * hideLoading twice for one request. loadUnlockConfig alone writes shared state, setting
 * AppState.unlockByAd.
 */
package app.presenter

import app.bootstrap.ApiManager
import app.network.ApiSubscriber
import app.view.IndexView
import com.ralvemex.library.net.neterror.Throwable
import com.ralvemex.shortplayu.mvp.model.BaseResponse
import com.ralvemex.shortplayu.mvp.model.IndexList
import com.ralvemex.shortplayu.mvp.model.VipBean
import com.google.gson.JsonObject
import state.AppState

class VideoDetailPresenter : BasePresenter<IndexView>() {

    fun cancelCollect(videoId: String) {
        // A 200 status calls onCancelCollectSuccess. A non-200 status and an error both call
        // onCancelCollectFailed, paired with the message.
        val params = HashMap<String, Any>().also { it["vedioId"] = videoId }
        ApiManager.sync(requestTag).call(ApiRequests.cancelCollect(params),
            object : ApiSubscriber<BaseResponse<JsonObject>>() {
                override fun onNext(response: BaseResponse<JsonObject>) {
                    if (isViewDetached) return
                    // hideLoading runs before the branch, so the indicator clears whatever status
                    // comes back, without waiting for onComplete.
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
                // This override takes a nullable Throwable, so the message is read with ?. and
                // showError may receive null.
                override fun onError(e: Throwable?) {
                    if (isViewDetached) return
                    view.hideLoading()
                    view.showError(e?.message)
                    // Here the failure callback comes after showError, the reverse of onNext,
                    // where onCancelCollectFailed runs before the message.
                    view.onCancelCollectFailed()
                }
                override fun onComplete() {
                    if (isViewDetached) return
                    view.hideLoading()
                }
            })
    }

    fun collectVideo(videoId: String) {
        // A 200 status calls onCollectSuccess. A non-200 status and an error both call
        // onCollectFailed alongside the message.
        val params = HashMap<String, Any>().also { it["vedioId"] = videoId }
        ApiManager.sync(requestTag).call(ApiRequests.collectVideo(params),
            object : ApiSubscriber<BaseResponse<JsonObject>>() {
                override fun onNext(response: BaseResponse<JsonObject>) {
                    if (isViewDetached) return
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

    fun fetchThirdVideo(thirdId: String, isThirdId: Boolean = false) {
        val params = HashMap<String, Any>().also {
            // Exactly one key is sent, chosen by isThirdId: fetchThirdVideo("42") sends
            // {vedioId=42}, while fetchThirdVideo("42", true) sends {thirdId=42}. The same string
            // is used either way.
            if (isThirdId) it["thirdId"] = thirdId else it["vedioId"] = thirdId
        }
        // The reply goes to showIndexVideos, not showUnlockedIndex, which only unlockByAd uses,
        // though both deliver an IndexList.
        ApiManager.sync(requestTag).call(ApiRequests.indexList(params),
            object : ApiSubscriber<BaseResponse<IndexList>>() {
                override fun onNext(response: BaseResponse<IndexList>) {
                    if (isViewDetached) return
                    view.hideLoading()
                    val code = response.status
                    val message = response.message
                    // Only a 200 status calls showIndexVideos. Both a non-200 status and an error
                    // call onUnlockFailed together with the message.
                    if (code == 200) {
                        // response.data is passed as it is, with no null check before
                        // showIndexVideos.
                        view.showIndexVideos(response.data)
                    } else {
                        view.onUnlockFailed()
                        view.showError(message)
                    }
                }
                override fun onError(e: Throwable?) {
                    if (isViewDetached) return
                    view.hideLoading()
                    view.showError(e?.message)
                    view.onUnlockFailed()
                }
                override fun onComplete() {
                    if (isViewDetached) return
                    view.hideLoading()
                }
            })
    }

    fun loadVipProducts() {
        // isInstallAlipay is sent as true on every call; nothing here checks the device.
        val params = HashMap<String, Any>().also { it["isInstallAlipay"] = true }
        ApiManager.sync(requestTag).call(ApiRequests.vipProducts(params),
            object : ApiSubscriber<BaseResponse<VipBean>>() {
                // Unlike the collect methods, onNext here does not hide loading; on success the
                // indicator clears in onComplete.
                override fun onNext(response: BaseResponse<VipBean>) {
                    if (isViewDetached) return
                    if (response.status == 200) {
                        view.showVipInfo(response.data)
                    } else {
                        view.showError(response.message)
                    }
                }
                override fun onError(e: Throwable) {
                    if (isViewDetached) return
                    // Errors hide loading here because onNext never does for this request.
                    view.hideLoading()
                    view.showError(e.message)
                }
                override fun onComplete() {
                    if (isViewDetached) return
                    view.hideLoading()
                }
            })
    }

    /**
     * Takes no parameters and never touches the loading indicator; apart from an error message,
     * its only output is AppState.unlockByAd.
     */
    fun loadUnlockConfig() {
        ApiManager.sync(requestTag).call(ApiRequests.unlockConfig(),
            object : ApiSubscriber<BaseResponse<JsonObject>>() {
                override fun onNext(response: BaseResponse<JsonObject>) {
                    if (isViewDetached) return
                    val code = response.status
                    val message = response.message
                    if (code == 200) {
                        try {
                            // get returns null when "open_unlockByad" is absent, and asBoolean
                            // then throws, as it also does when data is null. The catch prints the
                            // trace and leaves AppState.unlockByAd at its previous value.
                            AppState.unlockByAd = response.data.get("open_unlockByad").asBoolean
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        // A non-200 status shows the message and leaves AppState.unlockByAd
                        // unchanged.
                        view.showError(message)
                    }
                }
                // Transport errors are dropped without any view call, so the setting keeps its
                // previous value.
                override fun onError(e: Throwable?) {
                    if (isViewDetached) return
                }
                override fun onComplete() {
                    if (isViewDetached) return
                }
            })
    }

    /**
     * params is passed through as given; the caller builds the whole map.
     */
    fun unlockByAd(params: HashMap<String, Any>) {
        // Uses the same request as TurntablePresenter.submitAdReward but routes the result
        // differently. A 200 status calls showUnlockedIndex. A non-200 status or an error calls
        // onUnlockFailed with the message.
        ApiManager.sync(requestTag).call(ApiRequests.unlockByAd(params),
            object : ApiSubscriber<BaseResponse<IndexList>>() {
                override fun onNext(response: BaseResponse<IndexList>) {
                    if (isViewDetached) return
                    view.hideLoading()
                    val code = response.status
                    val message = response.message
                    if (code == 200) {
                        view.showUnlockedIndex(response.data)
                    } else {
                        view.onUnlockFailed()
                        view.showError(message)
                    }
                }
                override fun onError(e: Throwable?) {
                    if (isViewDetached) return
                    view.hideLoading()
                    view.showError(e?.message)
                    view.onUnlockFailed()
                }
                override fun onComplete() {
                    if (isViewDetached) return
                    view.hideLoading()
                }
            })
    }

}
