/*
 * Shows the user's auto-renew agreement and lets them cancel it. readArguments reads the
 * serialized agreement from the launch extras. initView then fills the title bar, the phone and ID
 * from UserManager, and the agreement fields when there is an agreement. Tapping cancel opens a
 * confirmation dialog whose callback calls the unSign API. A response status of 200 shows a toast
 * and closes the screen. Clicks pass through ClickGuard before they are dispatched.
 */
package com.ralvemex.shortplayu.ui.activitys

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IdRes
import click.ClickGuard
import com.ralvemex.shortplayu.MintsApplication
import com.ralvemex.shortplayu.R
import com.ralvemex.shortplayu.mvp.model.BaseResponse
import com.ralvemex.shortplayu.mvp.model.OrderRecordBean
import com.ralvemex.shortplayu.ui.activitys.base.BaseActivity
import com.ralvemex.shortplayu.ui.widgets.CancelOrderDialog
import com.ralvemex.shortplayu.ui.widgets.DialogListener
import com.ralvemex.shortplayu.utils.ToastUtils
import com.google.gson.JsonObject
import app.bootstrap.ApiManager
import app.bootstrap.UserManager
import app.network.ApiSubscriber

class ManageOrderActivity : BaseActivity(), View.OnClickListener {

    private var agreement: OrderRecordBean.AgreementDTO? = null

    companion object {
    }

    /**
     * The overridden callback dismisses the dialog and sends the request for whatever view it
     * receives, after running the DialogListener default.
     */
    private fun showCancelDialog() {
        CancelOrderDialog(this, object : DialogListener() {
            override fun onClick(dialog: Dialog?, view: View?) {
                super.onClick(dialog, view)
                dialog?.dismiss()
                requestCancelAutoRenew()
            }
        }).show()
    }

    private fun requestCancelAutoRenew() {
        // unSign is called through ApiManager.sync(this) with the application's API service.
        ApiManager.sync(this).call(
            getMintsApplication().getApiService().unSign(),
            object : ApiSubscriber<BaseResponse<JsonObject>>() {
                override fun onNext(t: BaseResponse<JsonObject>) {
                    // Any other status leaves the screen open and shows nothing.
                    if (t.status == 200) {
                        ToastUtils.showShortToast(MintsApplication.getContext(), "成功取消自动续费")
                        finish()
                    }
                }

                override fun onError(e: com.ralvemex.library.net.neterror.Throwable) {

                }
            })
    }

    override fun readArguments(extras: Bundle?) {
        super.readArguments(extras)
        // Without an agreement, initView leaves the date, coin, channel and top-text views unchanged.
        extras?.let {
            // Stays null when the extras are missing or have no "agreement" entry.
            agreement = it.getSerializable("agreement") as OrderRecordBean.AgreementDTO?
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_manage_order
    }

    override fun initView() {
        (getCachedView(R.id.tv_title) as TextView).text = "管理自动续费"
        (getCachedView(R.id.iv_left_icon) as ImageView).visibility = View.VISIBLE
        (getCachedView(R.id.iv_left_icon) as ImageView).setImageResource(R.mipmap.ic_arrow_back)
        (getCachedView(R.id.iv_left_icon) as ImageView).setOnClickListener(this)
        (getCachedView(R.id.tv_cancel) as TextView).setOnClickListener(this)

        // A null or empty phone shows the unauthorized text instead of a number.
        if (!UserManager.getInstance().phone.isNullOrEmpty()) {
            (getCachedView(R.id.tv_my_account) as TextView).text = "手机号：${UserManager.getInstance().phone}"
        } else {
            (getCachedView(R.id.tv_my_account) as TextView).text = "手机号：未授权"
        }
        (getCachedView(R.id.tv_my_hint) as TextView).text = "ID：${UserManager.getInstance().userId.toString()}"
        agreement?.let {
            (getCachedView(R.id.tv_date) as TextView).text = it.nextDay
            (getCachedView(R.id.tv_coin) as TextView).text = it.balance
            (getCachedView(R.id.tv_channel) as TextView).text = it.payChannel
            (getCachedView(R.id.tv_1) as TextView).text = it.topText
        }


    }

    override fun shouldSetBackground(): Boolean {
        return false
    }

    override fun onClick(view: View?) {
        // When isFastClick reports true, the click is dropped.
        if (ClickGuard.isFastClick(view?.id)) {

        } else {

            val id = view?.id
            // A null view has no id, so the click is ignored.
            id ?: return

            when (id) {
                R.id.iv_left_icon -> {
                    finish()
                }

                R.id.tv_cancel -> {
                    showCancelDialog()
                }
            }

        }
    }

    var viewCache: MutableMap<Int, View> = mutableMapOf()
    /**
     * The same per-activity cache as in MainActivity. Only non-null lookups are stored.
     */
    fun getCachedView(@IdRes id: Int): View? {
        if (viewCache[id] == null) {
            viewCache[id] = findViewById(id) ?: return null
        }
        return viewCache[id]
    }
}
