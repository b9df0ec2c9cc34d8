/*
 * Shows the signed-in user's account and VIP state, sends taps on its rows to other screens, and
 * runs a reward-ad "lucky" flow. MyPresenter feeds user data in through showUserInfo and takes ad
 * rewards through submitAdReward. TurntablePresenter feeds the prize list in through
 * showTurntable, which fills prizeIds and nineShow; startLuckyFlow reads both before any ad is
 * requested. Each visible resume of the tab refreshes the user and the prize list, and may load a
 * feed ad or continue a paused lucky flow. initView attaches both presenters before any callback
 * can arrive, and onDestroy detaches them.
 */
package com.ralvemex.shortplayu.ui.fragment

import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import state.AppState
import app.bootstrap.UserManager
import com.daimajia.androidanimations.library.YoYo
import com.ralvemex.shortplayu.R
import com.ralvemex.shortplayu.ad.AdCallback
import com.ralvemex.shortplayu.ad.AdManager
import com.ralvemex.shortplayu.ad.RewardAdHelper
import com.ralvemex.shortplayu.ad.express.ExpressAdListener
import com.ralvemex.shortplayu.ad.express.MyExpressManager
import com.ralvemex.shortplayu.mvp.model.NineListBean
import com.ralvemex.shortplayu.mvp.model.NineShowBean
import com.ralvemex.shortplayu.mvp.model.UserBean
import com.ralvemex.shortplayu.ui.activitys.FeedbackActivity
import com.ralvemex.shortplayu.ui.activitys.MainActivity
import com.ralvemex.shortplayu.ui.activitys.MobileLoginActivity
import com.ralvemex.shortplayu.ui.activitys.NineKnowActivity
import com.ralvemex.shortplayu.ui.activitys.OrderRecordActivity
import com.ralvemex.shortplayu.ui.activitys.SettingsActivity
import com.ralvemex.shortplayu.ui.activitys.VipActivity
import com.ralvemex.shortplayu.ui.activitys.WatchRecordActivity
import com.ralvemex.shortplayu.ui.fragment.base.LazyLoadBaseFragment
import com.ralvemex.shortplayu.ui.widgets.DialogListener
import com.ralvemex.shortplayu.ui.widgets.NineContinueDialog
import com.ralvemex.shortplayu.utils.DateFormatter
import com.ralvemex.shortplayu.utils.ScreenUtils
import com.ralvemex.shortplayu.utils.SpanUtils
import com.ralvemex.shortplayu.utils.TrayPreferences
import click.ClickGuard
import kotlinx.android.synthetic.main.fragment_main_my.*
import app.presenter.TurntablePresenter
import app.presenter.MyPresenter
import app.view.TurntableView
import app.view.UserView

class MyFragment : LazyLoadBaseFragment(), UserView, TurntableView, View.OnClickListener {

    private val myPresenter by lazy { MyPresenter() }
    private val ninePresenter by lazy { TurntablePresenter() }
    private val userManager by lazy { UserManager.getInstance() }
    
    private var animation: YoYo.YoYoString? = null
    /**
     * Maps list position to prize id, falling back to the position as text; while empty,
     * startLuckyFlow refuses to run.
     */
    private val prizeIds = HashMap<Int, String>()
    /**
     * Backend progress counts need and complete; when null, the tutorial and the adPosition switch
     * are both skipped.
     */
    private var nineShow: NineShowBean? = null
    /**
     * Starts as "2", becomes "3" once complete reaches need, and goes back to "2" only when the
     * backup ad also fails.
     */
    var adPosition = "2"
    /**
     * Set when the tutorial screen is opened, so that the next resume carries on straight to the
     * ad.
     */
    private var resumeLuckyFlow = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_main_my
    }

    override fun initView() {
        myPresenter.attachView(this)
        ninePresenter.attachView(this)
        tv_contact.text = SpanUtils()
            .append("如有问题，请直接联系")
            .append("在线客服\n")
            .setForegroundColor(resources.getColor(R.color.main_mints))
                .append("处理速度更快，")
                .append("无需联系支付宝")
            .setForegroundColor(resources.getColor(R.color.main_mints))
                .create()

        // 统一绑定点击事件
        bindClicks()
    }

    /**
     *  绑定所有点击事件
     */
    private fun bindClicks() {
        ll_my_login.setOnClickListener(this)
        tv_my_btn.setOnClickListener(this)
        tv_my_account.setOnClickListener(this)
        ll_my_record.setOnClickListener(this)
        ll_my_feed.setOnClickListener(this)
        ll_my_payrecord.setOnClickListener(this)
        ll_my_setting.setOnClickListener(this)
        ll_contactus.setOnClickListener(this)
        btn_action.setOnClickListener(this)
        rl_lucky.setOnClickListener(this)
    }

    override fun showUserInfo(data: UserBean) {
        bindUserInfo(data)
    }

    //  绑定用户信息
    private fun bindUserInfo(bean: UserBean) {
        // The branch follows the phone stored in userManager, while the digits shown come from
        // bean; for 13812345678 the masked text keeps the first three and last four: 138****5678.
        if (!TextUtils.isEmpty(userManager.getPhone())) {
            tv_my_account.text = "手机号:" + bean.mobile.substring(0, 3) + "****" + bean.mobile.substring(bean.mobile.length - 4)
            iv_my_bind.visibility = View.GONE
        } else {
            tv_my_account.text = "绑定手机号"
            iv_my_bind.visibility = View.VISIBLE
        }

        tv_my_id.text = "用户ID:" + bean.idcode
        // Any positive expireTime counts as VIP here; isForever then replaces the date with the
        // permanent label.
        if (bean.expireTime > 0) {
            tv_my_vip.text = "VIP会员"
            tv_my_btn.visibility = View.GONE
            if (bean.isForever) {
                tv_my_status.text = "有效期: 永久有效"
            } else {
                tv_my_status.text = "到期时间 " + DateFormatter.formatDate(bean.expireTime, DateFormatter.getDatePattern())
            }
        } else {
            tv_my_vip.text = "开通VIP会员"
            tv_my_status.text = "解锁全部短剧"
            tv_my_btn.visibility = View.VISIBLE
            tv_my_btn.text = "立即开通"
        }
    }

    override fun onAdRewardCounted() {
        nineShow?.let {
            // The reward just counted is subtracted as well: with need 5 and complete 2, two ads
            // remain and the dialog appears; with complete 4 the result is 0 and no dialog
            // appears.
            if (it.need - it.complete - 1 > 0) {
                showNineContinueDialog()
            }
        }
        // nineShow then holds the backend's count from before the next ad, as the next offer needs.
        ninePresenter.loadNineList()
    }

    override fun onClick(view: View?) {
        // 防抖，避免频繁连点
        if (ClickGuard.isFastClick(view?.id)) return
        
        // Stays null for ids not listed below, so nothing opens.
        var target: Class<*>? = null
        when (view?.id) {
            R.id.tv_my_btn -> {
                // VIP users don't open the VIP page from this button.
                if (userManager.isVip()) return
                target = VipActivity::class.java
            }
            R.id.ll_my_setting -> target = SettingsActivity::class.java
            // The account text and the login row share one path, and it only opens login for a
            // signed-out user.
            R.id.tv_my_account,
            R.id.ll_my_login -> {
                if (userManager.isLoggedIn()) return
                target = MobileLoginActivity::class.java
            }
            R.id.ll_my_record -> target = WatchRecordActivity::class.java
            R.id.ll_my_feed -> target = FeedbackActivity::class.java
            R.id.ll_contactus -> {
                (requireActivity() as MainActivity).showPhoneDialog()
                return
            }
            R.id.ll_my_payrecord -> target = OrderRecordActivity::class.java
            R.id.btn_action, 
            R.id.rl_lucky -> {
                startLuckyFlow()
                return
            }
        }
        target?.let { openActivity(it) }
    }

    private fun showNineContinueDialog() {
        nineShow?.let {
            // Passes the same remaining count as onAdRewardCounted; the dialog's button dismisses
            // it and restarts the lucky flow.
            NineContinueDialog(requireActivity(), it.need - it.complete - 1,
                object : DialogListener() {
                    override fun onClick(dialog: Dialog?, view: View?) {
                        super.onClick(dialog, view)
                        dialog?.dismiss()
                        startLuckyFlow()
                    }
                }).show()
        }
    }

    private fun startLuckyFlow() {
        // An empty map means showTurntable has not filled it yet.
        if (prizeIds.size == 0) {
            showError("界面初始异常，请重新进入")
            return
        }
        nineShow?.let {
            // Runs at most once per install: the flag is saved before the tutorial opens, so when
            // the flow resumes this check fails and the ad is requested.
            if (it.complete != it.need && !TrayPreferences.getTray().getBoolean("LUCKY_MY_FIRST", false)) {
                resumeLuckyFlow = true
                TrayPreferences.getTray().put("LUCKY_MY_FIRST", true)
                val bundle = Bundle()
                bundle.putInt("COMPLETE", it.complete)
                bundle.putInt("NEED", it.need)
                openActivity(NineKnowActivity::class.java, bundle)
                return
            }
        }
        requestRewardAd()
    }

    private fun requestRewardAd() {
        nineShow?.let {
            // Only ever moves adPosition to "3"; it never sets it back here.
            if (it.complete >= it.need) adPosition = "3"
        }
        AdManager.instance.showRewardAd(requireActivity(), adPosition, object : AdCallback {
            // Holds per-request state, so each call starts with no reward recorded.
            private var rewarded = false

            override fun onSuccess() {
                rewarded = true
            }

            override fun onClose(params: HashMap<String, Any>?) {
                // A close without params submits nothing to the presenter.
                params?.let {
                    myPresenter.submitAdReward(it)
                }
            }

            override fun onFail() {
                // 广告已展示过则不再走备用广告
                if (rewarded) {
                    return
                }
                // Backup source, tried only after the primary ad fails without rewarding; its own
                // failure is the only place that reports an error to the user.
                RewardAdHelper.showRewardAd(requireActivity(), adPosition, object : AdCallback {
                    override fun onSuccess() {}
                    override fun onClose(params: HashMap<String, Any>?) {
                        params?.let {
                            myPresenter.submitAdReward(it)
                        }
                    }
                    override fun onFail() {
                        adPosition = "2"
                        showError("广告太火爆了，请稍候再试")
                    }
                })
            }
        })
    }

    override fun onFragmentResume() {
        super.onFragmentResume()
        // Nothing on this page refreshes unless the my tab (3) is the current one.
        if (AppState.tabIndex != 3) return
        // Uses the same throttle as onClick, keyed by the record row's id; when it reports a fast
        // repeat, every step below is skipped, including a pending resumeLuckyFlow.
        if (ClickGuard.isFastClick(ll_my_record?.id)) return
        // Feed ads are only loaded for non-VIP users, so fl_ad keeps whatever it last held once a
        // user becomes VIP.
        if (!userManager.isVip()) {
            MyExpressManager.getInstance().preload()
            loadFeedAd()
        }
        if (resumeLuckyFlow) {
            resumeLuckyFlow = false
            startLuckyFlow()
        }
        // The token decides between refreshing the user from the backend and clearing the shown
        // user.
        if (!TextUtils.isEmpty(userManager?.getToken())) {
            myPresenter.refreshUser()
        } else {
            myPresenter.clearUser()
        }
        // Reloaded on every visible resume, so prizeIds and nineShow follow the backend count
        // after ads and tutorial visits.
        ninePresenter.loadNineList()
    }

    override fun showTurntable(data: NineListBean) {
        // Entries are overwritten by position and never cleared, so keys from a longer earlier
        // list remain; a null pid at index 2 is stored as "2".
        data.list?.forEachIndexed { index, bean -> prizeIds[index] = bean.pid ?: index.toString() }
        // Replaced even when null, which turns off the progress checks in startLuckyFlow and
        // requestRewardAd.
        nineShow = data.nineShow
    }

    override fun onSpinStart() {}

    private fun loadFeedAd() {
        // Registers the one listener on the shared manager; onDestroy removes it.
        MyExpressManager.getInstance().onLoadResult(object : ExpressAdListener {
            override fun loadSuccess(layout: FrameLayout?) {
                layout?.let {
                    // A view may have only one parent, so the ad layout is detached from wherever
                    // it was before fl_ad takes it.
                    ScreenUtils.removeFromParent(it)
                    fl_ad.removeAllViews()
                    fl_ad.addView(it)
                }
                // Starts loading the next ad as soon as this one is placed.
                MyExpressManager.getInstance().preload()
            }

            // Places the layout the same way as loadSuccess.
            override fun renderSuccess(layout: FrameLayout?): Boolean {
                layout?.let {
                    ScreenUtils.removeFromParent(it)
                    fl_ad.removeAllViews()
                    fl_ad.addView(it)
                }
                MyExpressManager.getInstance().preload()
                return false
            }

            override fun loadFail() {}
        })
    }

    override fun onFragmentPause() {
        super.onFragmentPause()
    }

    //  页面销毁时释放资源
    override fun onDestroy() {
        // Detaching both presenters stops later callbacks from reaching a destroyed view.
        super.onDestroy()
        animation?.stop()
        animation = null
        myPresenter.detachView()
        ninePresenter.detachView()
        // A feed-ad load still in flight no longer answers this page.
        MyExpressManager.getInstance().onLoadResult(null)
    }

}
