package com.ralvemex.shortplayu.ui.activitys

import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.presenter.TurntablePresenter
import app.view.TurntableView
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.ralvemex.library.base.BaseAppCompatActivity
import com.ralvemex.shortplayu.R
import com.ralvemex.shortplayu.ad.AdCallback
import com.ralvemex.shortplayu.ad.AdManager
import com.ralvemex.shortplayu.ad.RewardAdHelper
import com.ralvemex.shortplayu.mvp.model.NineListBean
import com.ralvemex.shortplayu.mvp.model.NineShowBean
import com.ralvemex.shortplayu.ui.activitys.base.BaseActivity
import com.ralvemex.shortplayu.ui.widgets.DialogListener
import com.ralvemex.shortplayu.ui.widgets.NineContinueDialog
import com.ralvemex.shortplayu.ui.widgets.luckymonkeypanel.LuckyMonkeyPanelView2
import com.ralvemex.shortplayu.utils.RandomUtils
import com.sunfusheng.marqueeview.MarqueeView
import click.ClickGuard
import kotlin.random.Random

class NineActivity : BaseActivity(), View.OnClickListener, TurntableView {
    private var pulseAnimation: YoYo.YoYoString? = null
    private var nineShow: NineShowBean? = null
    private var adSlot = "2"

    var viewCache=   mutableMapOf<Int, View>()

    private var isAdShown = false

    private val ninePresenter by lazy { TurntablePresenter() } // 使用 lazy 委托实现懒加载
    private val pidMap = hashMapOf<Int, String>() // 使用 Map 存储，key 为索引，value 为 pid
    private var prizes: List<NineListBean.NineBean> = emptyList()

    override fun readArguments(bundle: Bundle?) {
        super.readArguments(bundle)
        bundle?.let {
            setAdShown(it.getBoolean(AD_SHOW_KEY, false))
        }
    }

    companion object {
        val AD_SHOW_KEY = "IS_AD_SHOW"
    }

    override fun getLayoutId(): Int = R.layout.activity_nine

    override fun getTransitionMode(): BaseAppCompatActivity.TransitionMode = BaseAppCompatActivity.TransitionMode.SCALE

    override fun initView() {

        getPresenter().attachView(this)

        getPresenter().loadNineList()

        setupMarquee()
        bindClickListeners()

        // 延迟启动脉冲动画
        findCachedView<View>(R.id.btn_action)?.postDelayed({
            startPulseAnimation()
        }, 200)
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.scale_out)
    }

    /**
     * 启动按钮脉冲动画
     */
    private fun startPulseAnimation() {
        pulseAnimation = YoYo.with(Techniques.Pulse)
            .duration(1000)
            .repeat(YoYo.INFINITE)
            .playOn(findCachedView<RelativeLayout>(R.id.btn_action)!!)
    }

    /**
     * 设置跑马灯内容
     */
    private fun setupMarquee() {
        val messages = arrayListOf(
            "恭喜用户183******66抽中 终身会员",
            "恭喜用户177******34抽中 +1年会员",
            "恭喜用户134******49抽中 +14天会员",
            "恭喜用户159******51抽中 +3天会员",
            "恭喜用户150******87抽中 +7天会员",
            "恭喜用户134******65抽中 +5天会员",
            "恭喜用户183******40抽中 +30天会员",
            "恭喜用户131******08抽中 +7天会员",
            "恭喜用户177******65抽中 +1年会员",
            "恭喜用户180******39抽中 +3天会员",
            "恭喜用户150******43抽中 +14天会员",
            "恭喜用户152******05抽中 终身会员",
            "恭喜用户133******87抽中 +7天会员",
            "恭喜用户151******64抽中 +14天会员"
        )
        findCachedView<MarqueeView>(R.id.marqueeView)!!.startWithList(
            RandomUtils.shuffleList(messages)
        )
    }

    /**
     * 绑定点击事件监听器
     */
    private fun bindClickListeners() {
        findCachedView<RelativeLayout>(R.id.btn_action)!!.setOnClickListener(this)
        findCachedView<RelativeLayout>(R.id.rl_lucky)!!.setOnClickListener(this)
        findCachedView<ImageView>(R.id.iv_nine_back)!!.setOnClickListener(this)
    }

    /**
     * 处理继续抽奖的逻辑
     */
    private fun showContinueDialog() {
        nineShow?.let {
            NineContinueDialog(
                this,
                it.need - it.complete - 1,
                object : DialogListener() {
                    override fun onClick(dialog: Dialog?, view: View?) {
                        super.onClick(dialog, view)
                        dialog?.dismiss()
                        showAdAndDraw()
                    }
                }).show()
        }
    }

    override fun onSpinStart() {
        // nineShow still counts without this ad; the reload brings the server's new count.
        getPresenter().loadNineList()
        if (isAdShown) {
            nineShow?.let {
                if (it.need - it.complete - 1 > 0) {
                    showContinueDialog()
                    return
                }
            }
        }
        spin()
    }

    /** The panel stops on a random prize, whose order is then offered. */
    private fun spin() {
        findCachedView<LuckyMonkeyPanelView2>(R.id.lucky_panel2)!!.spin(Random.nextInt(prizes.size)) { index ->
            val bundle = Bundle()
            bundle.putString("PID", pidMap[index])
            bundle.putString("TITLE", prizes[index].title)
            bundle.putString("TYPE", prizes[index].type)
            openActivity(NinePayActivity::class.java, bundle)
        }
    }


    override fun isTransitionEnabled(): Boolean {
        return true
    }

    override fun shouldSetBackground(): Boolean {
        return false
    }

    override fun onClick(v: View) {
        if (ClickGuard.isFastClick(v.id)) {
            return
        }

        when (v.id) {
            R.id.btn_action, R.id.rl_lucky -> {
                if (pidMap.size == 0) {
                    showError("界面初始异常，请重新进入")
                    return
                }
                if (!isAdShown) {
                    val show = nineShow ?: return
                    if (show.complete < show.need) {
                        val bundle = Bundle()
                        bundle.putInt("COMPLETE", show.complete)
                        bundle.putInt("NEED", show.need)
                        openActivity(NineKnowActivity::class.java, bundle)
                        return
                    }
                }
                showAdAndDraw()
            }

            R.id.iv_nine_back -> finish()
        }
    }

    /**
     * 展示广告后展示转盘
     */
    private fun showAdAndDraw() {
        if (nineShow != null && nineShow!!.complete >= nineShow!!.need) {
            adSlot = "3"
        }

        AdManager.instance.showRewardAd(
            this, adSlot,
            object : AdCallback {
                private var isAdCompleted = false

                override fun onFail() {
                    if (isAdCompleted) {
                        return
                    }
                    RewardAdHelper.showRewardAd(
                        this@NineActivity, adSlot,
                        object : AdCallback {
                            override fun onFail() {
                                adSlot = "2"
                                showError("广告太火爆了，请稍候再试")
                            }

                            override fun onSuccess() {
                            }

                            override fun onClose(extraParams: HashMap<String, Any>?) {
                                extraParams?.let { params ->
                                    getPresenter().submitAdReward(params)
                                }
                            }
                        }
                    )
                }

                override fun onSuccess() {
                    isAdCompleted = true
                }

                override fun onClose(extraParams: HashMap<String, Any>?) {
                    extraParams?.let { params ->
                        getPresenter().submitAdReward(params)
                    }
                }
            }
        )
    }

    private fun getPresenter(): TurntablePresenter {
        return ninePresenter
    }

    /**
     * 显示转盘数据
     */
    override fun showTurntable(data: NineListBean) {
        nineShow = data.nineShow
        prizes = data.list ?: emptyList()
        // 设置转盘
        findCachedView<LuckyMonkeyPanelView2>(R.id.lucky_panel2)!!
            .setImgArray(data.list)

        // 更新 pidMap
        buildPidMap(data.list)

        // 设置规则显示
        if (TextUtils.isEmpty(data.rule)) {
            findCachedView<LinearLayout>(R.id.ll_nine_rule)!!.visibility = View.GONE
        } else {
            findCachedView<LinearLayout>(R.id.ll_nine_rule)!!.visibility = View.VISIBLE
            findCachedView<TextView>(R.id.tv_nine_rule)!!.text = data.rule
        }
    }

    /**
     * 构建奖励列表
     */
    private fun buildPidMap(list: List<NineListBean.NineBean>?) {
        list?.takeIf { it.isNotEmpty() }?.forEachIndexed { index, bean ->
            pidMap[index] = bean.pid ?: index.toString()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        findCachedView<MarqueeView>(R.id.marqueeView)
            ?.stopFlipping()
        getPresenter().detachView()
        pulseAnimation?.stop()
        pulseAnimation = null
    }

    override fun onResume() {
        super.onResume()
    }

    fun setAdShown(adShown: Boolean) {
        isAdShown = adShown
    }
    fun getAdSlot() = adSlot

    fun setAdSlot(slot: String) {
        adSlot = slot
    }
    fun <T : View> findCachedView(id: Int): T? {
        return viewCache.getOrPut(id) {
            findViewById<T?>(id) ?: return null
        } as T?
    }
}
