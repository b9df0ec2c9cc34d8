/*
 * At start-up the screen first requests the backend's config, and either the reply or an error
 * leads to route, so a failing request never stalls the launch. route reads the stored consent
 * flag: if it is set, the app goes straight to the main screen; if not, the consent dialog
 * appears. Agreeing stores the flag and opens the guide, so every later launch skips the dialog.
 */
package com.ralvemex.shortplayu.ui.activitys

import android.app.Dialog
import android.os.Bundle
import android.view.View
import app.bootstrap.ApiManager
import app.network.ApiSubscriber
import com.google.gson.JsonObject
import com.ralvemex.library.net.neterror.Throwable
import com.ralvemex.shortplayu.R
import com.ralvemex.shortplayu.mvp.model.BaseResponse
import com.ralvemex.shortplayu.ui.activitys.base.BaseActivity
import com.ralvemex.shortplayu.ui.widgets.DialogListener
import com.ralvemex.shortplayu.ui.widgets.PowerDialog
import com.ralvemex.shortplayu.ui.widgets.PowerDialog2
import com.ralvemex.shortplayu.utils.TrayPreferences
import config.AppConfig
import state.AppState

/**
 * The launcher. On the first run the user agrees to the user agreement and privacy policy, then sees
 * the guide; later runs go straight to the main screen.
 */
class SplashActivity : BaseActivity() {
    companion object {
        const val AGREED_KEY = "PRIVACY_AGREED"
    }

    override fun getLayoutId(): Int = R.layout.activity_splash

    override fun shouldSetBackground(): Boolean = false

    /** The backend's switches come first: "open_vip" shows the main screen's VIP catalogue tab. */
    override fun initData() {
        ApiManager.sync(this).call(getMintsApplication().apiService.confs, object : ApiSubscriber<BaseResponse<JsonObject>>() {
            override fun onNext(response: BaseResponse<JsonObject>) {
                // A missing key gives false, and a non-200 reply leaves the switch as it was.
                if (response.status == 200) AppState.enjoyEnabled = response.data.get("open_vip")?.asBoolean == true
                route()
            }

            override fun onError(e: Throwable?) {
                // A failed request still moves on, with the switch unchanged.
                route()
            }
        })
    }

    private fun route() {
        // A missing flag defaults to false, so a fresh install always sees the consent dialog.
        if (TrayPreferences.getTray().getBoolean(AGREED_KEY, false)) {
            leaveFor(MainActivity::class.java)
        } else {
            showConsent(false)
        }
    }

    /** The second dialog asks again after a refusal; refusing it too closes the app. */
    private fun showConsent(again: Boolean) {
        val listener = object : DialogListener() {
            override fun onClick(dialog: Dialog?, view: View?) {
                when (view?.id) {
                    R.id.tv_dialogper_agreement -> openWeb(R.string.register_name, AppConfig.registerUrl())
                    R.id.tv_dialogper_policy -> openWeb(R.string.privacy_name, AppConfig.privacyUrl())
                    R.id.btn_dialogper_back -> {
                        dialog?.dismiss()
                        // On the first refusal again is false, so the second dialog appears;
                        // refusing that one, where again is true, closes the splash.
                        if (again) finish() else showConsent(true)
                    }
                    R.id.btn_dialogper_next -> {
                        dialog?.dismiss()
                        // Stored before leaving, so the next launch goes straight to the main
                        // screen.
                        TrayPreferences.getTray().put(AGREED_KEY, true)
                        leaveFor(GuideActivity::class.java)
                    }
                }
            }
        }
        val dialog = if (again) PowerDialog2(this, listener) else PowerDialog(this, listener)
        // Set before show, so the click handler is given this dialog to dismiss.
        listener.setDialog(dialog)
        dialog.show()
    }

    private fun openWeb(title: Int, url: String) {
        val bundle = Bundle()
        bundle.putString("web_title", getString(title))
        bundle.putString("web_url", url)
        openActivity(WebActivity::class.java, bundle)
    }

    private fun leaveFor(cls: Class<*>) {
        openActivity(cls)
        // The splash finishes after opening the next screen, so pressing back does not return
        // here.
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        ApiManager.cancel(this)
    }
}
