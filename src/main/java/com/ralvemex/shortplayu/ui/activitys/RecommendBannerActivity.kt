/*
 * Shows a gallery banner of recommended videos that RecommendPresenter loads through the
 * RecommendView callback showRecommendList. The presenter is attached and asked to load in
 * initView, and detached in onDestroy. The banner setup keeps currentVedio and the title in step
 * with the selected page. Tapping a banner item opens that item, and the next button opens
 * currentVedio; both then finish this screen.
 */
package com.ralvemex.shortplayu.ui.activitys

import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import click.ClickGuard
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieDrawable
import com.ralvemex.library.base.BaseAppCompatActivity
import com.ralvemex.shortplayu.R
import com.ralvemex.shortplayu.mvp.model.RecommendBannerList
import com.ralvemex.shortplayu.mvp.model.VedioBean
import com.ralvemex.shortplayu.ui.activitys.base.BaseActivity
import com.ralvemex.shortplayu.ui.adapter.VipBannerAdapter
import com.youth.banner.listener.OnPageChangeListener
import app.view.RecommendView
import app.bootstrap.VideoNavigator
import kotlinx.android.synthetic.main.activity_recommend_banner.*
import app.presenter.RecommendPresenter

class RecommendBannerActivity : BaseActivity(), RecommendView, View.OnClickListener {
    /**
     * This stays null until a non-empty list arrives, and the next button then passes null to
     * openVedioPage.
     */
    private var currentVedio: VedioBean? = null

    /**
     * Because it is lazy, the first use in initView creates the one presenter that onDestroy later
     * detaches.
     */
    private val recommendBannerPresenter by lazy { RecommendPresenter() }

    private fun setupBanner(list: List<VedioBean>) {
        // 绑定 Adapter
        val adapter = VipBannerAdapter(list)
        // Registering the activity as lifecycle owner lets the banner follow this screen's
        // lifecycle.
        vip_banner.addBannerLifecycleObserver(this)
            .setBannerGalleryEffect(80, 15, 0.8f)
            .setAdapter(adapter)
            .setOnBannerListener { data, position ->
                VideoNavigator.openVedioPage(this, list[position])
                finish()
            }
            .addOnPageChangeListener(object : OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                    currentVedio = list[position]
                    // The selected title is shown between 《 and 》, and currentVedio is updated
                    // along with it.
                    tv_banner_title.text = String.format("《%1s》", list[position].title)
                }

                override fun onPageScrollStateChanged(state: Int) {}
            })
        // The first item is set explicitly, so the title and currentVedio are filled before any
        // page change. An empty list leaves both untouched.
        if (list.size > 0) {
            tv_banner_title.text = String.format("《%1s》", list[0].title)
            currentVedio = list[0]
        }
    }

    private fun initViews() {
        val drawable = LottieDrawable()

        LottieCompositionFactory.fromAsset(context, "recommend.json").addListener {
            lottieComposition -> this.applyLottieComposition(drawable, lottieComposition)
        }
        findViewById<ImageView>(R.id.iv_recommend_top).setImageDrawable(drawable)
        findViewById<ImageView>(R.id.iv_recommend_banner_close).setOnClickListener(this)
        findViewById<Button>(R.id.btn_recommend_next).setOnClickListener(this)
    }

    private fun applyLottieComposition(
        drawable: LottieDrawable,
        composition: LottieComposition
    ) {
        drawable.setImagesAssetsFolder("images/")
        drawable.setComposition(composition)
        drawable.loop(true)
        drawable.playAnimation()
    }

    override fun showRecommendList(recommendList: RecommendBannerList?) {
        // A null result is ignored, and nothing builds the banner in that case.
        recommendList?.run {
            val banners = this.list
            setupBanner(banners)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_recommend_banner
    }

    override fun getTransitionMode(): BaseAppCompatActivity.TransitionMode? {
        return BaseAppCompatActivity.TransitionMode.FADE
    }

    override fun initView() {
        recommendBannerPresenter.attachView(this)
        // Loading starts before the views are initialised, and the results arrive later through
        // showRecommendList.
        recommendBannerPresenter.loadRecommendBanners()
        initViews()
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.scale_out)
    }

    override fun isSwipeEnabled(): Boolean {
        return true
    }

    override fun shouldSetBackground(): Boolean {
        return false
    }

    override fun onClick(v: View) {
        if (ClickGuard.isFastClick(v.id)) return
        when (v.id) {
            // The empty branch falls through to the finish call below, so the close button just
            // closes the screen.
            R.id.iv_recommend_banner_close -> {
            }
            R.id.btn_recommend_next -> {
                VideoNavigator.openVedioPage(this, currentVedio)
            }
            else -> return
        }
        // Only the two handled ids reach this call; the else branch returns before it.
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view is detached after the base teardown, which ends the presenter's reference to
        // this activity.
        recommendBannerPresenter.detachView()
    }

    // The back key is swallowed
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Consuming the back key leaves the close and next buttons as the ways
        // out.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            true
        } else super.onKeyDown(keyCode, event)
    }
}
