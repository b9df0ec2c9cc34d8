/*
 * Presents one recommended video, parsed from the "RECOMMEND_BEAN" JSON extra, with its cover,
 * title and episode count. A looping Lottie animation plays above it. The TX player wrapper is
 * built from the bean's video URL and attached to the base item view. Playback pauses in onPause
 * and restarts in onResume. The next button passes the video message on as JSON to
 * NewTxVideoActivity, while the quit button or a swipe closes the screen.
 */
package com.ralvemex.shortplayu.ui.activitys

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import click.ClickGuard
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieDrawable
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.ralvemex.library.base.BaseAppCompatActivity
import com.ralvemex.shortplayu.R
import com.ralvemex.shortplayu.mvp.model.RecommendBean
import com.ralvemex.shortplayu.ui.activitys.base.BaseActivity
import com.ralvemex.shortplayu.video.tx.TXVideoBaseView
import com.ralvemex.shortplayu.video.tx.TXVodPlayerWrapper
import com.ralvemex.shortplayu.video.tx.VideoModel
import com.ralvemex.shortplayu.video.tx.newrecommend.NewTxVideoActivity
import com.google.gson.Gson

class RecommendActivity : BaseActivity(), View.OnClickListener {

    /**
     * Read only in readArguments from the "RECOMMEND_BEAN" JSON. If absent it stays null, and the
     * null-aware reads below pass null along.
     */
    private var recommendBean: RecommendBean? = null
    private fun initListeners() {
        findViewById<View>(R.id.ic_recommend_quit).setOnClickListener(this)
        findViewById<View>(R.id.btn_recommend_next).setOnClickListener(this)
    }

    /**
     * This reads recommendBean, so readArguments must already have run for the cover, URL and
     * texts to be filled in.
     */
    private fun initVideoViews() {
        val drawable = LottieDrawable()
        // The composition loads asynchronously. The drawable is attached right away but stays
        // blank until the listener applies the composition.
        LottieCompositionFactory.fromAsset(getContext(), "recommend.json")
            .addListener { composition -> applyLottieComposition(drawable, composition) }
        findViewById<ImageView>(R.id.iv_recommend_top).setImageDrawable(drawable)
        // Skipping the memory cache while using DiskCacheStrategy.ALL means the cover is served
        // from the disk cache rather than memory on later loads.
        Glide.with(context)
            .load(recommendBean?.vedioMsg?.coverImage)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .centerCrop()
            .into(findViewById<TXVideoBaseView>(R.id.baseItemView).findViewById<ImageView>(R.id.iv_cover))
        // The wrapper is given its model and initialised before being attached to the view.
        val videoModel = VideoModel(recommendBean?.showVedioUrl)
        val playerWrapper = TXVodPlayerWrapper(mContext)
        playerWrapper.setVideoModel(videoModel)
        playerWrapper.initPlayer()
        // The view is prepared, then given the player, then started; startPlay needs the player
        // already set.
        findViewById<TXVideoBaseView>(R.id.baseItemView).prepare()
        findViewById<TXVideoBaseView>(R.id.baseItemView).setTXVodPlayer(playerWrapper)
        findViewById<TXVideoBaseView>(R.id.baseItemView).startPlay()
        findViewById<TextView>(R.id.tv_recommend_name).text = recommendBean?.vedioMsg?.title
        // Kotlin turns null parts of this concatenation into the text "null", so a missing bean or
        // field shows up literally in the label.
        findViewById<TextView>(R.id.tv_recommend_text).text =
            (recommendBean?.vedioMsg?.title + "热播中共" + recommendBean?.vedioMsg?.vedioTotal + "集")
    }

    private fun applyLottieComposition(
        drawable: LottieDrawable,
        composition: LottieComposition
    ) {
        // Image assets for the animation are looked up under the "images/" asset folder, and the
        // animation repeats indefinitely.
        drawable.setImagesAssetsFolder("images/")
        drawable.setComposition(composition)
        drawable.loop(true)
        drawable.playAnimation()
    }

    override fun readArguments(bundle: Bundle?) {
        super.readArguments(bundle)
        bundle?.run {
            // Without extras nothing is parsed and recommendBean keeps its previous value.
            recommendBean = Gson().fromJson(this.getString("RECOMMEND_BEAN"),RecommendBean::class.java)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_recommend
    }

    override fun getTransitionMode(): BaseAppCompatActivity.TransitionMode? {
        return BaseAppCompatActivity.TransitionMode.SCALE
    }

    override fun initView() {
        initVideoViews()
        initListeners()
    }

    override fun finish() {
        super.finish()
        // Passing 0 gives the screen underneath no enter animation, while this screen scales out.
        overridePendingTransition(0, R.anim.scale_out)
    }

    override fun isSwipeEnabled(): Boolean {
        return true
    }

    override fun shouldSetBackground(): Boolean {
        return false
    }

    override fun onClick(v: View) {
        // Any click that ClickGuard.isFastClick flags for this view id is dropped before either
        // action runs.
        if (ClickGuard.isFastClick(v.id)) return
        when (v.id) {
            R.id.ic_recommend_quit -> finish()
            R.id.btn_recommend_next -> {
                val bundle = Bundle()
                // Gson serialises a null vedioMsg as the JSON text "null", and that is what gets
                // passed on in that case.
                bundle.putString("VEDIO_BEAN", Gson().toJson(recommendBean?.vedioMsg))
                openActivity(NewTxVideoActivity::class.java, bundle)
            }
        }
    }

    // The back key is swallowed
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returning true consumes the back key, so the quit button is the way
        // out here.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            true
        } else super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        // The playback state follows the activity lifecycle, and onResume calls startPlay again.
        findViewById<TXVideoBaseView>(R.id.baseItemView).pausePlay()
    }

    override fun onResume() {
        super.onResume()
        findViewById<TXVideoBaseView>(R.id.baseItemView).startPlay()
    }
}
