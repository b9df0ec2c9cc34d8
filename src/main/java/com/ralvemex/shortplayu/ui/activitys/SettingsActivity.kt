/*
 * Every tap passes through a repeat-tap guard, then opens the about-us or refund screen, or logs
 * out. The logout row's visibility is decided once, in initView, so it does not change while the
 * screen stays open.
 */
package com.ralvemex.shortplayu.ui.activitys

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.bootstrap.UserManager
import click.ClickGuard
import com.ralvemex.shortplayu.R
import com.ralvemex.shortplayu.ui.activitys.base.BaseActivity

/** Settings: about us, a refund request, and logging out (shown only to a phone login). */
class SettingsActivity : BaseActivity(), View.OnClickListener {

    override fun getLayoutId(): Int = R.layout.activity_settings

    override fun shouldSetBackground(): Boolean = false

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).setText(R.string.setting)
        findViewById<ImageView>(R.id.iv_left_icon).setOnClickListener(this)
        findViewById<View>(R.id.item_aboutUs).setOnClickListener(this)
        findViewById<View>(R.id.item_back).setOnClickListener(this)
        val logout = findViewById<View>(R.id.item_cancel)
        // The row is hidden entirely, not just disabled, when nobody is logged in.
        logout.visibility = if (UserManager.getInstance().isLoggedIn()) View.VISIBLE else View.GONE
        logout.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if (ClickGuard.isFastClick(v?.id)) return
        when (v?.id) {
            R.id.iv_left_icon -> finish()
            R.id.item_aboutUs -> openActivity(AboutusActivity::class.java)
            R.id.item_back -> openActivity(Backcash2Activity::class.java)
            R.id.item_cancel -> {
                // Logs out, confirms with a short message and closes settings; the row is not
                // hidden in place, because the screen goes away.
                UserManager.getInstance().logout()
                showError("已退出登录")
                finish()
            }
        }
    }
}
