/*
 * openVedioPage passes a drama to TxVideoActivity as JSON in the VEDIO_BEAN extra, with the
 * VEDIO_NEXT flag as given. selectVedio marks the drama as current in AppState and sends its
 * episode to the history without checking the reply. It also stores the drama as JSON under
 * LOCAL_VEDIO in the tray preferences, where getLocalVedio reads it back and clearLocalVedio
 * deletes it.
 */
package app.bootstrap

import android.app.Activity
import android.content.Intent
import app.network.ApiSubscriber
import app.presenter.ApiRequests
import com.google.gson.Gson
import com.ralvemex.library.net.neterror.Throwable
import com.ralvemex.shortplayu.mvp.model.BaseResponse
import com.ralvemex.shortplayu.mvp.model.VedioBean
import com.ralvemex.shortplayu.utils.TrayPreferences
import com.ralvemex.shortplayu.video.tx.TxVideoActivity
import state.AppState

/**
 * Opens the player for a drama, reports the episode watched to the history, and keeps the last
 * drama watched in the full player for the home tab's "continue watching" card.
 */
object VideoNavigator {
    private const val LOCAL_VEDIO = "LOCAL_NORMAL_VEDIO"

    @JvmStatic
    @JvmOverloads
    fun openVedioPage(activity: Activity, bean: VedioBean?, next: Boolean = false) {
        if (bean == null) return
        val intent = Intent(activity, TxVideoActivity::class.java)
        intent.putExtra("VEDIO_BEAN", Gson().toJson(bean))
        intent.putExtra("VEDIO_NEXT", next)
        activity.startActivity(intent)
    }

    /** Called for the episode on screen; a recommended preview is not kept for the card. */
    @JvmStatic
    fun selectVedio(bean: VedioBean) {
        // Concatenation turns the numeric id into a string, so vedioId 42 becomes "42".
        AppState.currentVideoId = "" + bean.vedioId
        val params = hashMapOf<String, Any>("vedioId" to bean.vedioId, "seeIndex" to bean.seeIndex)
        ApiManager.sync(this).call(ApiRequests.reportHistory(params), object : ApiSubscriber<BaseResponse<Any>>() {
            override fun onNext(response: BaseResponse<Any>) {}
            override fun onError(e: Throwable?) {}
        })
        if (!bean.isRecommendVedio) TrayPreferences.getTray().put(LOCAL_VEDIO, Gson().toJson(bean))
    }

    @JvmStatic
    fun hasNormalVedio(): Boolean = getLocalVedio() != null

    @JvmStatic
    fun getLocalVedio(): VedioBean? =
        Gson().fromJson(TrayPreferences.getTray().getString(LOCAL_VEDIO, null), VedioBean::class.java)

    @JvmStatic
    fun clearLocalVedio() {
        TrayPreferences.getTray().remove(LOCAL_VEDIO)
    }
}
