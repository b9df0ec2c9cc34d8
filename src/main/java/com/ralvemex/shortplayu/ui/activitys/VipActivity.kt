/*
 * Sells VIP memberships. On start the activity asks VipPresenter for products and banners, using
 * the user or guest variant and passing whether Alipay can be resolved. The presenter answers
 * through the VipPayView callbacks: showVipProducts, showVipBanners, startVipPay, setPayLoading
 * and showVipUser. The pay button first checks the agreement checkbox and may show agreement
 * dialogs before createOrder. startVipPay then starts WeChat, or one of several Alipay routes
 * picked by the selected product's payToModel. Routes that leave the app set
 * AppState.awaitingPayResult, which onResume turns into a loading state and a countdown that polls
 * the order status. vipList with vipAdapter.selectedPosition picks the product everywhere,
 * payChannel holds the channel, and AppState flags carry results to other screens.
 */
package com.ralvemex.shortplayu.ui.activitys

import alipay.OrderParams
import alipay.PayParams
import android.animation.ValueAnimator
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callback.PayCallback
import com.alipay.sdk.app.OpenAuthTask
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.ralvemex.library.base.BaseAppCompatActivity
import com.ralvemex.shortplayu.R
import com.ralvemex.shortplayu.mvp.model.BannerList
import com.ralvemex.shortplayu.mvp.model.UserBean
import com.ralvemex.shortplayu.mvp.model.VedioBean
import com.ralvemex.shortplayu.mvp.model.VipBean
import com.ralvemex.shortplayu.mvp.model.WxPayParamBean
import com.ralvemex.shortplayu.ui.activitys.base.BaseActivity
import com.ralvemex.shortplayu.ui.adapter.VipAdapter
import com.ralvemex.shortplayu.ui.adapter.VipBannerAdapter
import com.ralvemex.shortplayu.ui.widgets.CustomDialogAgreement
import com.ralvemex.shortplayu.ui.widgets.DialogListener
import com.ralvemex.shortplayu.ui.widgets.PayAgreementDialog
import com.ralvemex.shortplayu.ui.widgets.PayYesDialog
import com.ralvemex.shortplayu.ui.widgets.RuleAgreementDialog
import com.ralvemex.shortplayu.ui.widgets.VipPayCancelDialog
import com.ralvemex.shortplayu.ui.widgets.countdowntimer.CountDownTimerSupport
import com.ralvemex.shortplayu.ui.widgets.countdowntimer.OnCountDownTimerListener
import com.youth.banner.Banner
import com.youth.banner.listener.OnPageChangeListener
import config.AppConfig
import state.AppState
import app.view.VipPayView
import image.ImageLoader
import io.supercharge.shimmerlayout.ShimmerLayout
import java.net.URLEncoder
import app.bootstrap.ActivityStack
import app.bootstrap.UserManager
import pay.PayManager
import app.presenter.VipPresenter
import click.ClickGuard
import wxpay.WxPayApi
import wxpay.WxPayRequest

/**
 * The activity is its own click, list-item and checkbox listener, so all buttons, the product list
 * and the agreement box are handled by onClick, onItemClick and onCheckedChanged below.
 */
class VipActivity : BaseActivity(), VipPayView, View.OnClickListener, VipAdapter.OnVipItemClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * At most one countdown exists: startPayCountdown stops the previous one before creating a new
     * one, and onDestroy stops the last.
     */
    private var countDownTimer: CountDownTimerSupport? = null
    /**
     * Holds the endless pulse from initViews (repeat is YoYo.INFINITE), so onDestroy must stop it.
     */
    private var shimmerAnimator: YoYo.YoYoString? = null
    private var payAgreementDialog: PayAgreementDialog? = null
    private var payYesDialog: PayYesDialog? = null
    private var ruleAgreementDialog: RuleAgreementDialog? = null

    /**
     * Stays null until showVipProducts gets a non-empty list. The lateinit vipAdapter is created
     * only then, so every read of vipAdapter is guarded by a non-empty check on this list.
     */
    private var vipList: List<VipBean.ListBean>? = null
    /**
     * These flags come from the intent extras in readArguments and default to false. isDetail
     * drives shouldSkipAd and pendingDetailAd; isMain keeps vipPageOpen set after destroy.
     */
    private var isDetail = false
    private var isMain = false
    private var isRecommend = false

    private val vipPresenter: VipPresenter by lazy { VipPresenter() }
    /**
     * Mirrors the agreement checkbox through onCheckedChanged, including changes made in code by
     * setting isChecked.
     */
    private var isAgreementChecked = false

    /**
     * Holds either "WEIXIN" or "ALIPAY" and is passed to createOrder. Selecting a product forces
     * "ALIPAY", so the WeChat default lasts only until products arrive.
     */
    private var payChannel = "WEIXIN"

    private var vedioId = ""
    private var thirdId = ""

    /**
     * Main-thread handler for the delayed banner scroll animations.
     */
    private val handler = Handler(Looper.getMainLooper())


    /**
     * First step for auto-renewing products (isShowCycTips). tv_agreement_next leads to the rule
     * dialog, which creates the order; any other view only dismisses.
     */
    private fun showPayAgreementDialog() {
        payAgreementDialog = PayAgreementDialog(context, object : DialogListener() {
            override fun onClick(v: View) {
                if (!isFinishing && payAgreementDialog != null && payAgreementDialog!!.isShowing) {
                    payAgreementDialog!!.dismiss()
                }
                val id = v.id
                if (id == R.id.tv_agreement_next) {
                    showRuleAgreementDialog()
                }
            }
        }
        )
        payAgreementDialog!!.show()
    }

    /**
     * Assigned only in setupRecyclerView. Reading it before products arrive throws
     * UninitializedPropertyAccessException, which is why callers check vipList first.
     */
    private lateinit var vipAdapter: VipAdapter

    /**
     * Route for payToModel 0. It wraps the presenter's params string into OrderParams for
     * PayManager. The result comes back through the callback, not through onResume polling, so
     * awaitingPayResult is not set here.
     */
    fun payWithSdk(wxParanBean: WxPayParamBean) {
        val payParams = PayParams()
        val orderParams = OrderParams()
        val params = wxParanBean.getParams()
        orderParams.setParams(params.params)
        PayManager.pay(payParams, this, orderParams, object : PayCallback {
            override fun onFailure(code: Int, message: String?) {
                // Failure reports only the code, not the order tid, and shows the message when it
                // is non-empty.
                vipPresenter.reportError(code)
                if (!TextUtils.isEmpty(message)) {
                    showError(message)
                }
            }

            // Cancel reports the tid as unpaid and then offers the same product again.
            override fun cancel() {
                vipPresenter.reportPayResult(wxParanBean.getTid().toString(), false)
                showPayCancelDialog()
            }

            // Success marks the local user as VIP and clears shouldSkipAd before reporting the tid
            // as paid.
            override fun success() {
                AppState.shouldSkipAd = false
                UserManager.getInstance().isVip = true
                vipPresenter.reportPayResult(wxParanBean.getTid().toString(), true)
            }
        })
    }

    /**
     * Missing extras leave the defaults: false flags and empty ids.
     */
    protected override fun readArguments(bundle: Bundle?) {
        super.readArguments(bundle)
        if (bundle != null) {
            isDetail = bundle.getBoolean("IS_DETAIL", false)
            isMain = bundle.getBoolean("IS_MAIN", false)
            isRecommend = bundle.getBoolean("IS_RECOMMEND", false)
            thirdId = bundle.getString("THIRD_ID", "")
            vedioId = bundle.getString("VEDIO_ID", "")
        }
    }

    /**
     * Asks the package manager whether any activity handles the alipays scheme. Any exception
     * counts as not installed. The result is sent with every product load and createOrder.
     */
    fun isAlipayInstalled(): Boolean {
        try {
            val uri = Uri.parse("alipays://platformapi/startApp")
            val intent = Intent("android.intent.action.VIEW", uri)
            val installed = intent.resolveActivity(getContext().getPackageManager()) != null
            return installed
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * Route for payToModel 1. The flag is set before leaving so that onResume on return starts
     * polling.
     */
    fun openUrl(url: String) {
        AppState.awaitingPayResult = true
        startActivity(Intent("android.intent.action.VIEW", Uri.parse(url)))
    }

    protected override fun getLayoutId(): Int {
        return R.layout.activity_new_vip
    }

    protected override fun getTransitionMode(): BaseAppCompatActivity.TransitionMode {
        return BaseAppCompatActivity.TransitionMode.BOTTOM
    }

    /**
     * The view is attached before any load because the presenter replies through this activity's
     * callbacks. An empty uid selects the guest product load.
     */
    protected override fun initData() {
        vipPresenter.attachView(this)
        if (!TextUtils.isEmpty(UserManager.getInstance().getUid())) {
            vipPresenter.loadUserVip(isAlipayInstalled())
        } else {
            vipPresenter.loadGuestVip(isAlipayInstalled())
        }
        // Opening from the detail screen as an existing VIP sets shouldSkipAd.
        if (isDetail && UserManager.getInstance().isVip()) {
            AppState.shouldSkipAd = true
        }
        vipPresenter.loadBanners()
        // Set here and cleared in onDestroy unless the page was opened with IS_MAIN.
        AppState.vipPageOpen = true
        initViews()
    }

    /**
     * Called from onResume after an external payment app returns. The timer is built as
     * CountDownTimerSupport(9000, 1000), and the order status is queried twice per run: on the
     * tick that reports exactly 4000 and on finish.
     */
    fun startPayCountdown() {
        if (countDownTimer != null) {
            countDownTimer!!.stop()
            countDownTimer = null
        }
        countDownTimer = CountDownTimerSupport(9000, 1000)
        countDownTimer!!.setOnCountDownTimerListener(object : OnCountDownTimerListener {
            override fun onTick(millis: Long) {
                if (!isFinishing && millis == 4000.toLong()) {
                    vipPresenter.queryOrderStatus()
                }
            }

            override fun onFinish() {
                if (!isFinishing) {
                    // hideLoading runs only at finish, so the loading text from onResume stays up
                    // for the whole countdown.
                    hideLoading()
                    vipPresenter.queryOrderStatus()
                }
            }
        })
        countDownTimer!!.start()
    }

    private fun initViews() {
        // The shimmer and pulse start 200 ms after setup, and the view is looked up again inside
        // the posted block; the safe call skips it if the view is missing.
        findViewById<View?>(R.id.shimmer_text)?.postDelayed({
            findViewById<ShimmerLayout>(R.id.shimmer_text)?.startShimmerAnimation()
            shimmerAnimator = YoYo.with(Techniques.Pulse).duration(700).repeat(YoYo.INFINITE).playOn(findViewById(R.id.shimmer_text))
        }, 200)

        findViewById<ImageView>(R.id.ic_vip_quit).setOnClickListener(this)
        findViewById<TextView>(R.id.tvVipPay).setOnClickListener(this)
        findViewById<TextView>(R.id.tvVipAgreement).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_vip_alipay).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_vip_wx).setOnClickListener(this)
        findViewById<CheckBox>(R.id.cbVipAgreement).setOnCheckedChangeListener(this)
    }

    /**
     * Returns on an empty list, leaving vipAdapter uninitialized.
     */
    private fun setupRecyclerView() {
        if (vipList == null || vipList!!.size <= 0) return
        val manager = LinearLayoutManager(this@VipActivity)
        findViewById<RecyclerView>(R.id.rvVip).setLayoutManager(manager)
        vipAdapter = VipAdapter(vipList!!)
        val v = findViewById<RecyclerView>(R.id.rvVip)
        val adapter = vipAdapter
        v.setAdapter(adapter)
        adapter.attachOnItemClickListener(this@VipActivity)
    }

    /**
     * Route for payToModel 2. The whole query is URL-encoded because it sits inside the outer
     * query parameter. For example, uid 42 becomes app_uid%3D42%26package_app%3D…, which Alipay
     * keeps as one value. An exception such as no handler is printed and swallowed, but
     * awaitingPayResult is already true, so onResume still polls.
     */
    private fun openAlipayApp(appId: String) {
        AppState.awaitingPayResult = true
        try {
            val query = "app_uid=" + UserManager.getInstance().getUid() + "&package_app=" + "com.ralvemex.shortplayu"
            val uri = Uri.parse("alipays://platformapi/startapp?appId=" + appId + "&page=pages/loading&query=" + URLEncoder.encode(query, "UTF-8"))
            startActivity(Intent("android.intent.action.VIEW", uri))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The whole list is redrawn to move the selection mark. Selecting any product then switches
     * the page to Alipay.
     */
    override fun onItemClick(position: Int) {
        vipAdapter.selectedPosition = position
        vipAdapter.notifyDataSetChanged()
        if (vipList != null && vipList!!.size > 0) {
            selectAlipayPayment(vipList!!.get(position))
        }
    }

    /**
     * Shows only the Alipay row, sets the channel and icons, and fills the hint and button texts
     * from the product. An empty remarks value makes the hint INVISIBLE so its space stays. A
     * non-empty buttonText switches the footer wording to the auto-renew agreement.
     */
    private fun selectAlipayPayment(bean: VipBean.ListBean) {
        findViewById<LinearLayout>(R.id.ll_vip_alipay).setVisibility(View.VISIBLE)
        findViewById<LinearLayout>(R.id.ll_vip_wx).setVisibility(View.GONE)
        payChannel = "ALIPAY"
        findViewById<ImageView>(R.id.iv_vip_alipay).setImageResource(R.mipmap.ic_vip_enable_blue)
        findViewById<ImageView>(R.id.iv_vip_wx).setImageResource(R.mipmap.ic_vip_none)
        if (!TextUtils.isEmpty(bean.remarks)) {
            findViewById<TextView>(R.id.tv_vip_hint).setText(bean.remarks)
            findViewById<TextView>(R.id.tv_vip_hint).setVisibility(View.VISIBLE)
        } else {
            findViewById<TextView>(R.id.tv_vip_hint).setVisibility(View.INVISIBLE)
        }
        if (!TextUtils.isEmpty(bean.buttonText)) {
            findViewById<TextView>(R.id.tvVipPay).setText(bean.buttonText)
            findViewById<TextView>(R.id.tvVipAgreement).setText("点击购买即表示您同意《自动续费协议》")
        } else {
            findViewById<TextView>(R.id.tvVipPay).setText("立即开通")
            findViewById<TextView>(R.id.tvVipAgreement).setText("点击购买即表示您同意《会员付费协议》")
        }
    }

    /**
     * Presenter callback after createOrder. Null params means the channel is unavailable, and a
     * maintenance message is shown. For Alipay, the route comes from payToModel of the product
     * selected now. In model 2, enter equal to "ENTER_TYPE_ACTIVITY" picks the first app id and
     * anything else picks the second. A payToModel outside 0, 1, 2 and 4 starts nothing.
     */
    override fun startVipPay(payChannel: String, paramsBean: WxPayParamBean, enter: String) {
        if (isFinishing) {
            return
        }
        if (TextUtils.equals(payChannel, "WEIXIN")) {
            if (paramsBean.params != null) {
                payWithWeChat(paramsBean)
                return
            }
            showError("微信支付维护中")
        } else {
            if (paramsBean.params != null) {
                // With no products loaded, Alipay returns without any message.
                if (vipList != null && vipList!!.size > 0) {
                    val bean = vipList!!.get(vipAdapter.selectedPosition)
                    // payToModel selects how the Alipay payment is started
                    when (bean.payToModel) {
                        0 -> payWithSdk(paramsBean)
                        1 -> openUrl(paramsBean.params.params)
                        2 -> {
                            val appId = if (TextUtils.equals("ENTER_TYPE_ACTIVITY", enter)) {
                                bean.payToModel2FirstAlipayAppid
                            } else {
                                bean.payToModel2SecondAlipayAppid
                            }
                            openAlipayApp(appId)
                        }
                        4 -> openAlipayAuth(paramsBean.params.params)
                    }
                }
                return
            }
            showError("支付宝支付维护中")
        }
    }

    /**
     * Copies the presenter's prepay fields into a WxPayRequest. The app id is a fixed string in
     * this method and is not taken from params.
     */
    fun payWithWeChat(wxParanBean: WxPayParamBean) {
        val params = wxParanBean.getParams()
        val wxPayApi = WxPayApi.getInstance()
        val request = WxPayRequest()
        request.setTimestamp(params.timestamp)
        request.setSign(params.sign)
        request.setPrepayId(params.prepayid)
        request.setPartnerId(params.partnerid)
        request.setAppId("YOUR_WECHAT_APP_ID")
        request.setNonceStr(params.noncestr)
        request.setPackage(params.packageX)
        PayManager.pay(wxPayApi, this, request, object : PayCallback {
            // Failure reports the order as unpaid but shows no dialog; only cancel re-offers the
            // product.
            override fun onFailure(code: Int, message: String?) {
                vipPresenter.reportPayResult(wxParanBean.getTid().toString(), false)
            }

            override fun cancel() {
                vipPresenter.reportPayResult(wxParanBean.getTid().toString(), false)
                showPayCancelDialog()
            }

            override fun success() {
                AppState.shouldSkipAd = false
                UserManager.getInstance().isVip = true
                vipPresenter.reportPayResult(wxParanBean.getTid().toString(), true)
            }
        })
    }

    /**
     * Pairs with the BOTTOM transition mode, so the page slides down when it closes.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.push_bottom_out)
    }

    /**
     * Presenter callback with the order query result; false does nothing here. On success, a guest
     * is sent to MobileLoginActivity with login type "vip" and a logged-in user goes to
     * MainActivity.
     */
    override fun setPayLoading(isSuccess: Boolean) {
        if (isFinishing) {
            return
        }
        if (isSuccess) {
            showError("支付成功")
            if (!UserManager.getInstance().isLoggedIn()) {
                val bundle = Bundle()
                bundle.putString(MobileLoginActivity.Companion.loginTypeKey(), "vip")
                openActivity(MobileLoginActivity::class.java, bundle)
            } else {
                openActivity(MainActivity::class.java)
            }
        }
    }

    /**
     * A positive expireTime opens MainActivity and then switches it to the My tab through
     * ActivityStack. If that activity is not yet in the stack, the tab is not switched.
     */
    override fun showVipUser(data: UserBean) {
        if (data.expireTime > 0L) {
            openActivity(MainActivity::class.java)
            val activity = ActivityStack.getInstance().getActivity(MainActivity::class.java)
            if (activity != null && activity is MainActivity) activity.selectMyTab()
        }
    }

    /**
     * vipList is assigned before setupRecyclerView creates the adapter, and the first product is
     * preselected. Setting isChecked from isNeedClick fires onCheckedChanged, so
     * isAgreementChecked follows the server value.
     */
    override fun showVipProducts(data: VipBean) {
        if (!isFinishing && data.list != null && data.list.size > 0) {
            vipList = data.list
            if (vipList != null && vipList!!.size > 0) {
                selectAlipayPayment(vipList!!.get(0))
                findViewById<CheckBox>(R.id.cbVipAgreement).isChecked = data.isNeedClick
            }
            setupRecyclerView()
        }
    }

    /**
     * A null banner list skips both the banner and the scroll animation.
     */
    override fun showVipBanners(list: BannerList?) {
        list?.let {
            val banners = it.list
            setupBanner(banners)
        }
    }

    /**
     * Runs two timed scrolls of the page, from 0 down to the maximum scroll and back. For a child
     * 2400 px high in an 1800 px view, it scrolls 0→600 from 0.5 s to 2.5 s, then from 3 s back to
     * 0 over 1.5 s, starting from wherever the scroll is then.
     */
    private fun setupBanner(d: List<VedioBean>) {
        handler.postDelayed({
            val animator = ValueAnimator.ofInt(0, findViewById<NestedScrollView>(R.id.nsv).getChildAt(0).getHeight() - findViewById<NestedScrollView>(R.id.nsv).getHeight())
            animator.addUpdateListener { animation ->
                val value = animation.animatedValue as Int
                findViewById<NestedScrollView>(R.id.nsv).scrollTo(0, value)
            }
            animator.setDuration(2000)
            animator.start()
        }, 500)
        handler.postDelayed({
            val animator = ValueAnimator.ofInt(findViewById<NestedScrollView>(R.id.nsv).getScrollY(), 0)
            animator.addUpdateListener { animation ->
                val value = animation.animatedValue as Int
                findViewById<NestedScrollView>(R.id.nsv).scrollTo(0, value)
            }
            animator.setDuration(1500)
            animator.start()
        }, 3000)

        val adapter = VipBannerAdapter(d)
        val pageChangeListener = object : OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            // The blurred background and the title follow the selected page; position indexes d,
            // the list given to the adapter.
            override fun onPageSelected(position: Int) {
                ImageLoader.load(mContext, d[position].coverImage, findViewById(R.id.iv_blur))
                findViewById<TextView>(R.id.tv_banner_title).setText(String.format("《%1s》", d[position].title))
            }

            override fun onPageScrollStateChanged(state: Int) {}
        }
        // The lifecycle observer ties the banner to this activity's lifecycle.
        findViewById<Banner<*, *>>(R.id.vip_banner)
            .addBannerLifecycleObserver(this)
            .setBannerGalleryEffect(80, 15, 0.8f)
            .setAdapter(adapter)
            .addOnPageChangeListener(pageChangeListener)

        // For an empty list the banner is set but there is no first image or title; the return
        // keeps d[0] from throwing.
        if (d.isEmpty()) return
        ImageLoader.load(mContext, d[0].coverImage, findViewById(R.id.iv_blur))
        findViewById<TextView>(R.id.tv_banner_title).setText(String.format("《%1s》", d[0].title))
    }

    /**
     * Shown when pay is tapped with the box unchecked. Its title comes from the bean passed in,
     * but the order is built from the product selected when the right button is tapped. The right
     * button ticks the box, which sets isAgreementChecked, then follows the same path as the pay
     * button; the left button only dismisses.
     */
    private fun showAgreementDialog(bean: VipBean.ListBean) {
        val agreementName = if (bean.isShowCycTips) "自动续费协议" else "会员付费协议"
        val dialog = CustomDialogAgreement(context, object : DialogListener() {
            protected override fun onClick(dialog: Dialog?, view: View?) {
                dialog?.dismiss()
                val id: Int? = view?.id
                if (id != null && id == R.id.dialog_btn_right) {
                    findViewById<CheckBox>(R.id.cbVipAgreement).isChecked = true
                    if (vipList == null || vipList!!.size <= 0) {
                        showError("产品未配置")
                        return
                    }
                    val bean = vipList!!.get(vipAdapter.selectedPosition)
                    if (bean.isShowCycTips) {
                        showPayAgreementDialog()
                    } else {
                        vipPresenter.createOrder(payChannel, bean.pid, isAlipayInstalled(), "ENTER_TYPE_ACTIVITY")
                    }
                }
            }
        })
        dialog.setTitle(agreementName)
        dialog.setContent(agreementName)
        dialog.setLeft("不同意")
        dialog.setLeftColor(R.color.gray)
        dialog.setRight("同意")
        dialog.setRightColor(R.color.main_mints)
        dialog.show()
    }

    /**
     * Second step for auto-renewing products. The product is captured when the dialog opens, so
     * its pid is ordered even if the selection changes afterwards.
     */
    private fun showRuleAgreementDialog() {
        if (vipList == null || vipList!!.size <= 0) {
            showError("产品未配置")
            return
        }
        val d = vipList!!.get(vipAdapter.selectedPosition)
        ruleAgreementDialog = RuleAgreementDialog(context, object : DialogListener() {
            override fun onClick(v: View) {
                if (!isFinishing && ruleAgreementDialog != null && ruleAgreementDialog!!.isShowing) {
                    ruleAgreementDialog!!.dismiss()
                }
                val id = v.id
                if (id == R.id.tv_agreement_next) {
                    vipPresenter.createOrder(payChannel, d.pid, isAlipayInstalled(), "ENTER_TYPE_ACTIVITY")
                }
            }
        }
        )
        ruleAgreementDialog!!.setText(d.remarks, d.trialFirstDay, d.price, d.title)
        ruleAgreementDialog!!.show()
    }

    /**
     * Shown after a cancel from either payment SDK. It re-offers the current product with its
     * price and orders it again with the "ENTER_TYPE_DIALOG" entry on the same channel.
     */
    private fun showPayCancelDialog() {
        if (isFinishing || vipList.isNullOrEmpty()) return
        val bean = vipList!![vipAdapter.selectedPosition]
        VipPayCancelDialog(this, bean.price, object : DialogListener() {
            override fun onClick(dialog: Dialog?, view: View?) {
                dialog?.dismiss()
                vipPresenter.createOrder(payChannel, bean.pid, isAlipayInstalled(), "ENTER_TYPE_DIALOG")
            }
        }).show()
    }

    /**
     * Shown instead of leaving when a VIP user quits or presses back; callers first reset the
     * selection to the first product. iv_dialog_vip_quit closes the page, and tv_dialog_vip_next
     * ticks the box and orders the selected product.
     */
    private fun showPayYesDialog(bean: VipBean.ListBean) {
        payYesDialog = PayYesDialog(context, bean, object : DialogListener() {
            override fun onClick(v: View) {
                if (!isFinishing && payYesDialog != null && payYesDialog!!.isShowing) {
                    payYesDialog!!.dismiss()
                }
                val id: Int = v.id
                if (id == R.id.iv_dialog_vip_quit) {
                    finish()
                } else if (id == R.id.tv_dialog_vip_next) {
                    findViewById<CheckBox>(R.id.cbVipAgreement).isChecked = true
                    if (vipList == null || vipList!!.size <= 0) {
                        showError("产品未配置")
                        return
                    }
                    val bean = vipList!!.get(vipAdapter.selectedPosition)
                    vipPresenter.createOrder(payChannel, bean.pid, isAlipayInstalled(), "ENTER_TYPE_DIALOG")
                }
            }
        }
        )
        payYesDialog!!.show()
    }

    /**
     * Route for payToModel 4: the signed string goes to Alipay's deduct authorization. The
     * callback only reports result codes other than 9000 as a failure; a paid result is still
     * found by the onResume polling set up by the flag above.
     */
    private fun openAlipayAuth(s: String) {
        AppState.awaitingPayResult = true
        try {
            val alipay = OpenAuthTask(this)
            val authInfo: MutableMap<String, String> = HashMap()
            authInfo["sign_params"] = s
            alipay.execute(
                "com.ralvemex.shortplayu.ui.activitys.VipActivity",
                OpenAuthTask.BizType.Deduct,
                authInfo,
                { i, resultCode, result: Bundle -> if (i != 9000) showError("支付失败") }, true
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    protected override fun isSwipeEnabled(): Boolean {
        return true
    }

    protected override fun shouldSetBackground(): Boolean {
        return false
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        isAgreementChecked = isChecked
    }

    /**
     * The nested checks dispatch on id in this order: quit, pay, agreement link, Alipay row,
     * WeChat row. Any other id, or a null view, returns. ClickGuard.isFastClick can drop a click
     * before any of this runs.
     */
    override fun onClick(v: View?) {
        if (ClickGuard.isFastClick(v?.id)) return
        val id: Int? = v?.id
        if (id == null || id != R.id.ic_vip_quit) {
            if (id == null || id != R.id.tvVipPay) {
                if (id == null || id != R.id.tvVipAgreement) {
                    if (id == null || id != R.id.ll_vip_alipay) {
                        if (id == null || id != R.id.ll_vip_wx) {
                            return
                        }
                        // The channel rows change only the channel and icons, never the selected
                        // product.
                        payChannel = "WEIXIN"
                        findViewById<ImageView>(R.id.iv_vip_wx).setImageResource(R.mipmap.ic_vip_enable_blue)
                        findViewById<ImageView>(R.id.iv_vip_alipay).setImageResource(R.mipmap.ic_vip_none)
                    } else {
                        payChannel = "ALIPAY"
                        findViewById<ImageView>(R.id.iv_vip_alipay).setImageResource(R.mipmap.ic_vip_enable_blue)
                        findViewById<ImageView>(R.id.iv_vip_wx).setImageResource(R.mipmap.ic_vip_none)
                    }
                } else {
                    // The agreement link opens the members page in WebActivity.
                    val bundle = Bundle()
                    bundle.putString("web_title", getString(R.string.members_name))
                    bundle.putString("web_url", AppConfig.membersUrl())
                    openActivity(WebActivity::class.java, bundle)
                }
            } else {
                if (vipList == null || vipList!!.size <= 0) {
                    showError("产品未配置")
                    return
                }
                val bean = vipList!!.get(vipAdapter.selectedPosition)
                // An unchecked box shows the agreement dialog instead of creating an order.
                if (!isAgreementChecked) {
                    showAgreementDialog(bean)
                    return
                }
                // Auto-renewing products go through two dialogs before createOrder; others order
                // at once.
                if (bean.isShowCycTips) {
                    showPayAgreementDialog()
                } else {
                    vipPresenter.createOrder(payChannel, bean.pid, isAlipayInstalled(), "ENTER_TYPE_ACTIVITY")
                }
            }
        } else {
            // A VIP user with products loaded is offered the first product instead of leaving; a
            // trial product (trial == 1) also shows the Alipay row again.
            if (UserManager.getInstance().isVip() && vipList != null && vipList!!.size > 0) {
                vipAdapter.selectedPosition = 0
                vipAdapter.notifyDataSetChanged()
                val bean = vipList!!.get(0)
                if (bean.trial == 1) {
                    findViewById<LinearLayout>(R.id.ll_vip_alipay).setVisibility(View.VISIBLE)
                    findViewById<LinearLayout>(R.id.ll_vip_wx).setVisibility(View.GONE)
                    payChannel = "ALIPAY"
                    findViewById<ImageView>(R.id.iv_vip_alipay).setImageResource(R.mipmap.ic_vip_enable_blue)
                    findViewById<ImageView>(R.id.iv_vip_wx).setImageResource(R.mipmap.ic_vip_none)
                } else {
                    payChannel = "ALIPAY"
                }
                showPayYesDialog(bean)
                return
            }
            finish()
        }
    }

    protected override fun onDestroy() {
        super.onDestroy()
        // Clears the flag set in initData unless the page was opened with IS_MAIN.
        if (!isMain) AppState.vipPageOpen = false
        // Left from a locked episode without buying: the player offers the unlock by a reward ad.
        if (isDetail && !UserManager.getInstance().isVip()) AppState.pendingDetailAd = true
        // The pulse and the timer are stopped so no animation frames or order queries run after
        // destroy; the view is detached last.
        shimmerAnimator?.stop()
        if (countDownTimer != null) {
            countDownTimer!!.stop()
            countDownTimer = null
        }
        vipPresenter.detachView()
    }

    /**
     * Back behaves like the quit button. The back key is always consumed (true); other keys go to
     * super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (UserManager.getInstance().isVip() && vipList != null && vipList!!.size > 0) {
                vipAdapter.selectedPosition = 0
                vipAdapter.notifyDataSetChanged()
                val bean = vipList!!.get(0)
                if (bean.trial == 1) {
                    findViewById<LinearLayout>(R.id.ll_vip_alipay).setVisibility(View.VISIBLE)
                    findViewById<LinearLayout>(R.id.ll_vip_wx).setVisibility(View.GONE)
                    payChannel = "ALIPAY"
                    findViewById<ImageView>(R.id.iv_vip_alipay).setImageResource(R.mipmap.ic_vip_enable_blue)
                    findViewById<ImageView>(R.id.iv_vip_wx).setImageResource(R.mipmap.ic_vip_none)
                }
                showPayYesDialog(bean)
                return true
            }
            finish()
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event)
    }

    protected override fun onResume() {
        super.onResume()
        // The flag is cleared before polling, so later resumes do not poll again.
        if (AppState.awaitingPayResult) {
            AppState.awaitingPayResult = false
            showLoading("查询支付结果...")
            startPayCountdown()
        }
    }

    companion object
}
