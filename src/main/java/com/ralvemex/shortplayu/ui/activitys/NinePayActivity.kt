package com.ralvemex.shortplayu.ui.activitys

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.bootstrap.ActivityStack
import app.bootstrap.UserManager
import app.presenter.PayPresenter
import app.view.PayView
import com.ralvemex.library.base.BaseAppCompatActivity
import com.ralvemex.shortplayu.R
import com.ralvemex.shortplayu.mvp.model.WxPayParamBean
import com.ralvemex.shortplayu.ui.activitys.base.BaseActivity
import alipay.OrderParams
import alipay.PayParams
import pay.PayManager
import click.ClickGuard
import callback.PayCallback

class NinePayActivity : BaseActivity(), View.OnClickListener, PayView {
    var viewCache=   mutableMapOf<Int, View>()
    private val payPresenter by lazy { PayPresenter() } // 使用 lazy 委托实现懒加载

    // 数据字段
    private var pid = ""
    private var title = ""
    private var payType = ""

    companion object {

        // 统一的跳转到主页并选择我的 Tab
        private fun NinePayActivity.returnToMain() {
            openActivity(MainActivity::class.java)
            ActivityStack.getInstance().getActivity(MainActivity::class.java)?.let {
                if (it is MainActivity) {
                    it.selectMyTab()
                }
            }
        }
    }

    override fun readArguments(bundle: Bundle?) {
        super.readArguments(bundle)
        bundle?.let {
            pid = it.getString("PID", "")
            title = it.getString("TITLE", "")
            payType = it.getString("TYPE", "")
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_nine_pay

    override fun getTransitionMode(): BaseAppCompatActivity.TransitionMode = BaseAppCompatActivity.TransitionMode.SCALE

    override fun initView() {
        getPresenter().attachView(this)
        bindClickListeners()

        // 设置标题
        findCachedView<TextView>(R.id.tv_nine_pay_title)!!.text = title

        // 根据付款类型设置对应的会员类型显示
        when (payType) {
            "o" -> findCachedView<ImageView>(R.id.iv_nine_pay_type)!!.setImageResource(R.mipmap.ic_nine_year)
            "f" -> findCachedView<ImageView>(R.id.iv_nine_pay_type)!!.setImageResource(R.mipmap.ic_nine_all)
            "m" -> findCachedView<ImageView>(R.id.iv_nine_pay_type)!!.setImageResource(R.mipmap.ic_nine_mobile)
            else -> findCachedView<ImageView>(R.id.iv_nine_pay_type)!!.setImageResource(R.mipmap.ic_nine_vip)
        }
    }

    private fun getPresenter(): PayPresenter {
        return payPresenter
    }

    private fun bindClickListeners() {
        findCachedView<ImageView>(R.id.iv_nine_left_next)!!.setOnClickListener(this)
        findCachedView<ImageView>(R.id.iv_nine_right_next)!!.setOnClickListener(this)
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.scale_out)
    }

    override fun isTransitionEnabled(): Boolean {
        return true
    }

    override fun shouldSetBackground(): Boolean {
        return false
    }

    override fun onClick(view: View?) {
        if (ClickGuard.isFastClick(view?.id)) {
            return
        }

        when (view?.id) {
            R.id.iv_nine_left_next -> finish()
            R.id.iv_nine_right_next -> getPresenter().createOrder(pid)
        }
    }

    override fun showPayStatus(isPayed: Boolean) {
        if (isFinishing) {
            return
        }
        if (isPayed) {
            showError("支付成功")
            // 延迟 500ms 后返回主页
            Handler(Looper.getMainLooper()).postDelayed({
                returnToMain()
            }, 500)
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        getPresenter().detachView()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 屏蔽返回按键
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun startOrderPay(payChannel: String, paramsBean: WxPayParamBean) {
        if (isFinishing) {
            return
        }

        val params = paramsBean.getParams()
        if (params == null) {
            showError("支付宝支付维护中")
            return
        }

        startPay(paramsBean)
    }

    fun startPay(wxParanBean: WxPayParamBean) {
        try {
            if (wxParanBean.getParams().isSign) {
                val url = wxParanBean.getParams().getParams()
                openUrl(url)
                return
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val pay = PayParams()
        val pb = OrderParams()
        pb.params = wxParanBean.getParams().getParams()
        PayManager.pay(pay, this, pb, object : PayCallback {
            override fun onFailure(code: Int, errorMsg: String?) {
                getPresenter()?.reportCode(code)
                if (!TextUtils.isEmpty(errorMsg)) {
                    showError(errorMsg)
                }
            }

            override fun cancel() {
                getPresenter()?.setFavorite(wxParanBean.getTid().toString(), false)
            }

            override fun success() {
                UserManager.getInstance().setVip(true)
                getPresenter()?.setFavorite(wxParanBean.getTid().toString(), true)
            }
        })
    }

    fun openUrl(url: String) {
        val intent = Intent()
        intent.action = "android.intent.action.VIEW"
        //把url字符串解析成Uri对象
        intent.data = Uri.parse(url)
        startActivity(intent)
    }

    // 统一的 findViewById 缓存
    fun <T : View> findCachedView(id: Int): T? {
        return viewCache.getOrPut(id) {
            findViewById(id) ?: return null
        } as T?
    }
}
