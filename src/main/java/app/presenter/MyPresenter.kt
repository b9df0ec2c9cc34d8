/*
 * Loads the user for the profile screen, starts a logged-out user over as a visitor, and counts
 * reward ads watched for the wheel. A user reply is saved to UserManager before the view shows it,
 * so the stored user matches the screen.
 */
package app.presenter

import app.bootstrap.ApiManager
import app.bootstrap.UserManager
import app.network.ApiSubscriber
import app.view.UserView
import com.ralvemex.library.net.neterror.Throwable
import com.ralvemex.shortplayu.MintsApplication
import com.ralvemex.shortplayu.mvp.model.BaseResponse
import com.ralvemex.shortplayu.mvp.model.IndexList
import com.ralvemex.shortplayu.mvp.model.UserBean
import rx.Observable

class MyPresenter : BasePresenter<UserView>() {

    /**
     * Same endpoint as ApiRequests.userInfo, taken straight from the ApiService.
     */
    fun refreshUser() = loadUser(MintsApplication.getInstance().apiService.userInfo(HashMap()))

    /** Without a token the user starts over as a guest, then the user that is stored is shown. */
    fun clearUser() {
        // logout runs first so that the token is empty when the visitor reply arrives;
        // visitorLogin stores a visitor only while no token is stored.
        UserManager.getInstance().logout()
        // If a visitor sign-in is already out, this shares its reply, and refreshUser runs only
        // when that reply is a 200.
        load(ApiRequests.visitorLogin(HashMap())) { refreshUser() }
    }

    /** A reward ad watched for the wheel: counted by the backend, then the view offers the next one. */
    fun submitAdReward(params: HashMap<String, Any>) {
        ApiManager.sync(requestTag).call(ApiRequests.unlockByAd(params), object : ApiSubscriber<BaseResponse<IndexList>>() {
            override fun onNext(response: BaseResponse<IndexList>) {
                if (isViewDetached) return
                if (response.status == 200) view.onAdRewardCounted() else view.showError(response.message)
            }

            override fun onError(e: Throwable?) {
                if (!isViewDetached) view.showError(e?.message)
            }
        })
    }

    private fun loadUser(request: Observable<BaseResponse<UserBean>>) {
        ApiManager.sync(requestTag).call(request, object : ApiSubscriber<BaseResponse<UserBean>>() {
            override fun onNext(response: BaseResponse<UserBean>) {
                if (isViewDetached) return
                if (response.status == 200) {
                    // Saved first, so the token, ids and VIP flag reflect this reply by the time
                    // the view shows it.
                    UserManager.getInstance().saveUser(response.data)
                    view.showUserInfo(response.data)
                } else {
                    view.showError(response.message)
                }
            }

            override fun onError(e: Throwable?) {
                if (!isViewDetached) view.showError(e?.message)
            }
        })
    }
}
