/*
 * The screen wires its buttons to one click handler, which drops rapid repeat taps and then sends
 * the code or logs in. Both requests go through the shared call helper, which runs the success
 * block only on status 200 and otherwise shows the server message or the error text. A sent code
 * starts a 60-second countdown on the send button; a successful login stores the user and closes
 * the screen.
 */
package com.ralvemex.shortplayu.ui.activitys

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.bootstrap.ApiManager
import app.bootstrap.UserManager
import app.network.ApiSubscriber
import click.ClickGuard
import com.ralvemex.library.net.neterror.Throwable
import com.ralvemex.shortplayu.R
import com.ralvemex.shortplayu.mvp.model.BaseResponse
import com.ralvemex.shortplayu.ui.activitys.base.BaseActivity
import config.AppConfig
import rx.Observable

/**
 * Login with a phone number and the code the backend sends to it. It returns to the screen that
 * opened it (the VIP screen passes [loginTypeKey] "vip", the my tab nothing).
 */
class MobileLoginActivity : BaseActivity(), View.OnClickListener {
    companion object {
        /**
         * The key under which an opener passes its login type.
         */
        fun loginTypeKey(): String = "LOGIN_TYPE"
    }

    /**
     * Kept so that onDestroy can cancel a countdown that is still running.
     */
    private var timer: CountDownTimer? = null

    override fun getLayoutId(): Int = R.layout.activity_mobile_login

    override fun shouldSetBackground(): Boolean = false

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "手机号登录"
        findViewById<ImageView>(R.id.iv_left_icon).setOnClickListener(this)
        findViewById<TextView>(R.id.tvLoginSendcode).setOnClickListener(this)
        findViewById<TextView>(R.id.tvLoginNext).setOnClickListener(this)
        findViewById<TextView>(R.id.tvMobileAgreement).setOnClickListener(this)
    }

    /**
     * Read afresh on every call, so both sending and logging in check the number as it stands now.
     */
    private fun mobile() = findViewById<EditText>(R.id.etLoginMobile).text.toString().trim()

    override fun onClick(v: View?) {
        // Repeat taps on the same view in quick succession are ignored before any branch runs.
        if (ClickGuard.isFastClick(v?.id)) return
        when (v?.id) {
            R.id.iv_left_icon -> finish()
            R.id.tvLoginSendcode -> sendCode()
            R.id.tvLoginNext -> login()
            R.id.tvMobileAgreement -> {
                val bundle = Bundle()
                bundle.putString("web_title", getString(R.string.register_name))
                bundle.putString("web_url", AppConfig.registerUrl())
                openActivity(WebActivity::class.java, bundle)
            }
        }
    }

    private fun sendCode() {
        // The whole text must be 1 followed by ten digits: 13800000000 passes, while 1380000000
        // (ten digits) and 23800000000 fail, and in that case no request is sent.
        if (!mobile().matches(Regex("1\\d{10}"))) return showError("请输入正确的手机号")
        call(getMintsApplication().apiService.sendMobileCode(hashMapOf<String, Any>("mobile" to mobile()))) {
            showError("验证码已发送")
            // The countdown starts only after the backend answers with status 200, so a failed
            // send leaves the button usable.
            startCountdown()
        }
    }

    private fun login() {
        val code = findViewById<EditText>(R.id.etLoginCode).text.toString().trim()
        when {
            !mobile().matches(Regex("1\\d{10}")) -> showError("请输入正确的手机号")
            // The checks run in order and stop at the first failure: the number, then a non-empty
            // code, then the agreement box.
            code.isEmpty() -> showError("请输入验证码")
            !findViewById<CheckBox>(R.id.mobileloginCheck).isChecked -> showError("请先阅读并同意用户协议")
            else -> call(getMintsApplication().apiService.mobilelogin(hashMapOf<String, Any>("mobile" to mobile(), "code" to code))) {
                // On success the user is stored first, and then the screen closes back to its
                // opener.
                UserManager.getInstance().saveUser(it)
                showError("登录成功")
                finish()
            }
        }
    }

    private fun <T> call(request: Observable<BaseResponse<T>>, onSuccess: (T) -> Unit) {
        ApiManager.sync(this).call(request, object : ApiSubscriber<BaseResponse<T>>() {
            override fun onNext(response: BaseResponse<T>) {
                // Only status 200 counts as success; any other status shows its message and skips
                // onSuccess.
                if (response.status == 200) onSuccess(response.data) else showError(response.message)
            }

            override fun onError(e: Throwable?) {
                showError(e?.message)
            }
        })
    }

    private fun startCountdown() {
        val sendCode = findViewById<TextView>(R.id.tvLoginSendcode)
        // The button stays disabled for the whole run so no second code can be requested; onFinish
        // enables it again and restores the label.
        sendCode.isEnabled = false
        timer = object : CountDownTimer(60_000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Shows whole seconds left, truncated: 45,300 ms shows as 45s.
                sendCode.text = "${millisUntilFinished / 1000}s"
            }

            override fun onFinish() {
                sendCode.isEnabled = true
                sendCode.text = "获取验证码"
            }
        }.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so that its callbacks no longer touch this screen's views once it is
        // gone.
        timer?.cancel()
        ApiManager.cancel(this)
    }
}
