/*
 * Loads one feed ad through the ad SDK into a new FrameLayout and hands that container to an
 * ExpressAdListener. preload starts a load, and loadFeedAd keeps the first ad returned. renderAd
 * then either lets the SDK render an express ad or inflates one of five self-rendered layouts,
 * binds its views and, for video, plays the clip. The single shared instance keeps loadState (0
 * for no ad, 1 for a load in flight, 2 for an ad held), along with the container, the ad and a
 * parked callback. onLoadResult reads these to answer a caller at once or after the load ends, and
 * it answers loadFail when no preload has produced an ad.
 */
package com.ralvemex.shortplayu.ad.express

import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.VideoView
import app.bootstrap.EventReporter
import com.bumptech.glide.Glide
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.TTNativeAd
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener
import com.bytedance.sdk.openadsdk.mediation.ad.MediationViewBinder
import com.ralvemex.shortplayu.MintsApplication
import com.ralvemex.shortplayu.R
import com.ralvemex.shortplayu.utils.ActivityLifecycleTracker
import com.ralvemex.shortplayu.utils.DateFormatter
import com.ralvemex.shortplayu.utils.LogUtils
import com.ralvemex.shortplayu.utils.ScreenUtils

/**
 * Holds one ad load at a time, and all of its state lives in instance fields of the single
 * instance.
 */
class MyExpressManager {
    companion object {
        /**
         * Returns the one instance, built on first use. The synchronized lazy creates it only once
         * even when several threads ask at the same moment.
         */
        fun getInstance() = instanceLazy.value

        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            MyExpressManager()
        }

    }


    private val tag: String = MyExpressManager::class.java.simpleName
    /**
     * Each preload that starts a load creates a new one. The ad view is added to it, and
     * loadSuccess and renderSuccess receive it.
     */
    private var container: FrameLayout? = null

    //全部变量
    private var feedAd: TTFeedAd? = null
    /**
     * 0 means no ad and no load, 1 means a load is in flight, and 2 means an ad has loaded and has
     * not been taken. Only preload, onFeedAdLoad, loadFailed, onLoadResult and onRenderSuccess
     * write it.
     */
    private var loadState = 0
    /**
     * A listener parked by onLoadResult while loadState is 1. It is answered once and then
     * cleared, by onRenderSuccess, by onLoadResult or through loadFailed.
     */
    private var callback: ExpressAdListener? =null
    /**
     * Set when preload starts a load, and 0 until then. While loadState is 1, its age decides
     * whether a stalled load may be replaced.
     */
    private var lastPreloadTime:Long = 0L
    /**
     * Set when a feed ad loads. 0 means unset, and preload skips the age test while it is 0.
     */
    private var lastLoadTime:Long = 0L

    /**
     * Lays out the ad held in feedAd. Express ads go to the SDK renderer, which answers a parked
     * callback later from its listener. Self-rendered ads are inflated and added here, and a
     * parked callback is answered at once.
     */
    private fun renderAd() {
        feedAd?.let { feedAd ->
            if (feedAd.mediationManager.isExpress) {
                renderExpressAd(feedAd)
            } else {
                // imageMode picks the layout. For example, 15 or 5 gives the video layout, 3 the
                // large image, 16 the poster, 4 the three-image group and 2 the small image. Each
                // view is inflated against the container but not attached to it.
                val view = when (feedAd.imageMode) {
                    15, //视频-竖图(新)
                    5 -> //视频-横图
                        createLargeVideoView(container)

                    3 -> //大图
                        createLargePicView(container)

                    16 -> //海报图
                        createVerticalPicView(container)

                    4 -> //组图
                        createGroupPicView(container)

                    2 -> //小图
                        createSmallPicView(container)

                    else -> {
                        // An unknown mode adds nothing, so the load counts as failed.
                        Log.i(tag, "展示样式错误")
                        loadFailed()
                        null
                    }
                }
                // view is null for an unknown mode, where loadFailed has already run, or when
                // video inflation threw. In those cases the container is left untouched.
                if (view != null) {
                    // The view fills the container, replacing the params it got during inflation.
                    view.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    // Clearing first keeps at most one ad view in the container.
                    container?.removeAllViews()
                    container?.addView(view)
                    // A callback parked by onLoadResult during the load takes the container now.
                    callback?.let { onLoadResult(it) }
                }
            }
        }
    }

    /**
     * Registers a render listener and then starts SDK rendering. The result arrives through the
     * listener, which adds the SDK's view to the container captured here and answers a parked
     * callback.
     */
    private fun renderExpressAd(ad: TTFeedAd) {
        // The container of this load: a preload made while the ad renders gets a fresh one.
        val adContainer = container
        ad.setExpressRenderListener(object : MediationExpressRenderListener {

            override fun onRenderFail(view: View?, msg: String?, code: Int) {
                // A render failure drops the loaded ad. A parked callback and any later
                // onLoadResult get loadFail, and the next preload starts over.
                loadFailed()

                    LogUtils.logError(tag, "gromore我的信息流-->" + " 5、展示广告时失败了，onRenderFail msg=" + msg + " code=" + code + " ")

            }

            override fun onAdClick() {
                Log.i(tag, "onAdClick")
            }

            // On each show, reports the ecpm from the SDK's show data with adType "1". Nothing is
            // reported if the mediation manager, its show data or the ecpm is null.
            override fun onAdShow() {
                Log.i(tag, "onAdShow")
                Log.i(tag, "ad mediaExtraInfo " + ad.mediaExtraInfo )
                val mediationManager = ad.mediationManager
                if(mediationManager!=null && mediationManager.showEcpm !=null && mediationManager.showEcpm!!.ecpm!= null){
                    val ecpm = mediationManager.showEcpm!!.ecpm
                    val params: MutableMap<String, Any?> = HashMap()
                    params["adType"] = "1"
                    params["cpmFen"] = ecpm
                    // The ecpm value is passed unchanged as cpmFen to the shared EventReporter.
                    EventReporter.getInstance()
                        .report(params)
                }
            }

            // Sets up dislike handling, moves adView into the captured container, then offers that
            // container to a parked callback.
            override fun onRenderSuccess(view: View?, width: Float, height: Float, isExpress: Boolean) {
                Log.i(tag, "onRenderSuccess")

                // The dislike handling is bound to the activity that is current at render time.
                // Choosing a reason detaches adView from whatever parent it has at that moment.
                ad.setDislikeCallback(ActivityLifecycleTracker.getCurrentActivity() , object : TTAdDislike.DislikeInteractionCallback {
                    override fun onShow() {
                        Log.i(tag,"express dislike 点击show")
                    }

                    override fun onSelected(position: Int, option: String?, enforce: Boolean) {
                        Log.i(tag,"express 点击 $option")
                        //用户选择不喜欢原因后，移除广告展示
                        (ad.adView?.parent as? ViewGroup)?.removeView(ad.adView)
                    }

                    override fun onCancel() {
                        Log.i(tag,"express dislike 点击了取消")
                    }
                })

                // adView is detached from any earlier parent first, because addView throws for a
                // child that already has a parent.
                ad.adView?.let {nativeView->
                    if (nativeView.parent != null) {
                        (nativeView.parent as ViewGroup).removeView(nativeView)
                    }
                    adContainer?.addView(nativeView)
                }

                // If renderSuccess returns true, the ad counts as taken and loadState returns to
                // 0. With no parked callback, nothing is answered and the ad waits at loadState 2
                // for onLoadResult.
                callback?.let {
                    if (it.renderSuccess( adContainer) ) {
                        loadState = 0
                    }
                }
                // Cleared even when renderSuccess declines, so this listener is not called again
                // for this load.
                callback = null

            }
        })

        ad.render()
    }



    /**
     * Fills a holder's views from feedAd and registers them with the SDK. The create methods call
     * it only after every view field and the binder are set, because it reads them all. It does
     * nothing when feedAd is null.
     */
    private fun bindAdView(nativeAdView: View, adHolder: AdViewHolder) {
        feedAd?.let { feedAd ->
            // 1.1 dislike 弹窗设置
            if (feedAd.mediationManager != null && feedAd.mediationManager.hasDislike()) {
                val dislikeDialog = feedAd.getDislikeDialog(ActivityLifecycleTracker.getCurrentActivity())
                if (adHolder.dislikeView != null) {
                    adHolder.dislikeView!!.visibility = View.VISIBLE
                }
                adHolder.dislikeView?.setOnClickListener { v-> // 展示 dislike 弹窗
                    dislikeDialog.showDislikeDialog()
                    // The interaction callback is set again on every click of the dislike icon,
                    // right after the dialog is shown.
                    dislikeDialog.setDislikeInteractionCallback(object : TTAdDislike.DislikeInteractionCallback {
                        override fun onShow() {
                            Log.i(tag, "dislike 点击show")
                        }

                        override fun onSelected(
                            position: Int,
                            option: String?,
                            enforce: Boolean,
                        ) {
                            Log.i(tag, "点击 $option")
                            //用户选择不喜欢原因后，移除广告展示
                            (nativeAdView.parent as? ViewGroup)?.removeView(nativeAdView)
                        }

                        override fun onCancel() {
                            Log.i(tag, "dislike 点击了取消")
                        }
                    })
                }
            } else {
                if(adHolder.dislikeView != null) {
                    adHolder.dislikeView!!.visibility = View.GONE
                }
            }

            // 1.2  需要展示对应的合规信息
            bindComplianceInfo(feedAd, adHolder)

            // 2.1 可被点击的视图
            val clickViews: MutableList<View?> = ArrayList()
            // The root view and the text, icon and media views are all registered as plain ad
            // click areas.
            clickViews.add(nativeAdView)

            // 2.2 创建广告的视图中，可点击的视图
            clickViews.add(adHolder.sourceView)
            clickViews.add(adHolder.titleView)
            clickViews.add(adHolder.descriptionView)
            clickViews.add(adHolder.iconView)

            // Each layout adds its own media views: one main image, the video container, or the
            // three group images.
            when (adHolder) {
                is LargePicHolder -> clickViews.add(adHolder.mainImage)
                is SmallPicHolder -> clickViews.add(adHolder.mainImage)
                is VerticalPicHolder ->  clickViews.add(adHolder.mainImage)
                is LargeVideoHolder -> clickViews.add(adHolder.videoContainer)
                is GroupPicHolder -> {
                    clickViews.add(adHolder.groupImage1)
                    clickViews.add(adHolder.groupImage2)
                    clickViews.add(adHolder.groupImage3)
                }
                else -> {}
            }

            // 3.1 自定义交互区域
            val creativeViews: MutableList<View?> = ArrayList()
            // Only the CTA button goes into the creative list, so it is registered apart from the
            // plain click views.
            creativeViews.add(adHolder.ctaButton)


            // 3.3 视图渲染
            feedAd.registerViewForInteraction(
                ActivityLifecycleTracker.getCurrentActivity(),
                nativeAdView as ViewGroup,
                clickViews,
                creativeViews,
                null,
                object : TTNativeAd.AdInteractionListener {
                    override fun onAdClicked(view: View?, ad: TTNativeAd?) {
                        Log.i(tag, "onAdClicked")
                    }

                    override fun onAdCreativeClick(view: View?, ad: TTNativeAd?) {
                        Log.i(tag, "onAdCreativeClick")
                    }

                    override fun onAdShow(ad: TTNativeAd?) {
                        Log.i(tag, "onAdShow")
                    }
                }, adHolder.mediationBinder
            )


            // 4.2 文本信息
            // 4.2.1 标题
            if (adHolder.titleView != null) {
                adHolder.titleView!!.text = feedAd.title
            }

            // 4.2.2 描述
            if (adHolder.descriptionView != null) {
                adHolder.descriptionView!!.text = feedAd.description
            }

            // 4.2.3 source
            if (adHolder.sourceView != null) {
                // A null or empty source falls back to a fixed label.
                adHolder.sourceView!!.text =
                    if (TextUtils.isEmpty(feedAd.source)) "广告来源" else feedAd.source
            }

            // 4.3 图片素材
            // 4.3.1 广告Icon
            if (feedAd.icon != null) {
                // Loads the icon with Glide, bound to the current activity. iconView must already
                // be set whenever the ad has an icon.
                Glide.with(ActivityLifecycleTracker.getCurrentActivity()).load(feedAd.icon.imageUrl).into(
                    adHolder.iconView!!
                )
            }


            // 4.4 广告创意区
            val textButton = when (feedAd.interactionType) {
                4 -> feedAd.buttonText ?: "立即下载" //下载类广告
                2, 3 -> feedAd.buttonText ?: "查看详情" //网站外跳类广告、落地页类广告
                5 -> "立即拨打" //电话拨打
                else -> null
            }

            // A null label hides the button and logs the type as unexpected.
            if (textButton != null) {
                if (adHolder.ctaButton != null) {
                    adHolder.ctaButton!!.visibility = View.VISIBLE
                    adHolder.ctaButton!!.text = textButton
                }
            } else {
                if (adHolder.ctaButton != null) {
                    adHolder.ctaButton!!.visibility = View.GONE
                }
                Log.i(tag, "交互类型异常")
            }

        }
    }

    /**
     * Inflates the three-image layout, collects its views, builds a binder whose main image and
     * first group image share one id, binds, then loads the first three image URLs.
     */
    private fun createGroupPicView(group: ViewGroup?): View {
        val adHolder = GroupPicHolder()
        val currentActivity =   ActivityLifecycleTracker.getCurrentActivity()
        val view: View = LayoutInflater.from(currentActivity).inflate(R.layout.mediation_listitem_ad_group_pic, group, false)
        adHolder.titleView = view.findViewById<View?>(R.id.tv_listitem_ad_title) as TextView
        adHolder.sourceView = view.findViewById<View?>(R.id.tv_listitem_ad_source) as TextView
        adHolder.descriptionView = view.findViewById<View?>(R.id.tv_listitem_ad_desc) as TextView

        adHolder.groupImage1 = view.findViewById<View?>(R.id.iv_listitem_image1) as ImageView
        adHolder.groupImage2 = view.findViewById<View?>(R.id.iv_listitem_image2) as ImageView
        adHolder.groupImage3 = view.findViewById<View?>(R.id.iv_listitem_image3) as ImageView

        adHolder.iconView = view.findViewById<View?>(R.id.iv_listitem_icon) as ImageView
        adHolder.dislikeView = view.findViewById<View?>(R.id.iv_listitem_dislike) as ImageView

        adHolder.ctaButton = view.findViewById<View?>(R.id.btn_listitem_creative) as Button

        // The compliance views are optional. The nullable casts leave a field null when the layout
        // has no view with that id.
        adHolder.logoLayout = view.findViewById<View?>(R.id.tt_ad_logo) as RelativeLayout?
        adHolder.appInfoLayout = (view.findViewById<View?>(R.id.app_info)) as LinearLayout?
        adHolder.appNameView = view.findViewById<View?>(R.id.app_name) as TextView?
        adHolder.authorNameView = view.findViewById<View?>(R.id.author_name) as TextView?
        adHolder.packageSizeView = view.findViewById<View?>(R.id.package_size) as TextView?
        adHolder.permissionsUrlView = view.findViewById<View?>(R.id.permissions_url) as TextView?
        adHolder.permissionsContentView = view.findViewById<View?>(R.id.permissions_content) as TextView?
        adHolder.privacyView = view.findViewById<View?>(R.id.privacy_agreement) as TextView?
        adHolder.versionView = view.findViewById<View?>(R.id.version_name) as TextView?

        adHolder.mediationBinder =  //用于实现广告创意区域的渲染
            MediationViewBinder.Builder(R.layout.mediation_listitem_ad_group_pic)
                .titleId(R.id.tv_listitem_ad_title)
                .descriptionTextId(R.id.tv_listitem_ad_desc)
                .sourceId(R.id.tv_listitem_ad_source)
                .mainImageId(R.id.iv_listitem_image1)
                .logoLayoutId(R.id.tt_ad_logo)
                .callToActionId(R.id.btn_listitem_creative)
                .iconImageId(R.id.iv_listitem_icon)
                .groupImage1Id(R.id.iv_listitem_image1)
                .groupImage2Id(R.id.iv_listitem_image2)
                .groupImage3Id(R.id.iv_listitem_image3)
                .build()


        // Binding happens before the images load. bindAdView only lists the group images as click
        // views and never fills them.
        bindAdView(view, adHolder)

        // The images load only when there are at least three. With two images, for example, none
        // of the three views is filled.
        if ((feedAd?.imageList?.size ?: 0) >= 3) {
            val img1 = feedAd?.imageList?.get(0)?.imageUrl
            val img2 = feedAd?.imageList?.get(1)?.imageUrl
            val img3 = feedAd?.imageList?.get(2)?.imageUrl
            // 以下通过glide为例，可根据需求或者不同SDK特性进行处理
            if (img1 != null) {
                Glide.with(ActivityLifecycleTracker.getCurrentActivity()).load(img1).into(
                    adHolder.groupImage1!!
                )
            }
            if (img2 != null) {
                Glide.with(ActivityLifecycleTracker.getCurrentActivity()).load(img2).into(
                    adHolder.groupImage2!!
                )
            }
            if (img3 != null) {
                Glide.with(ActivityLifecycleTracker.getCurrentActivity()).load(img3).into(
                    adHolder.groupImage3!!
                )
            }
        }
        return view
    }


    /**
     * Follows the same steps as the group layout, but with one main image: inflate, collect views,
     * build the binder, bind, then load the first image into mainImage.
     */
    private fun createLargePicView(group: ViewGroup?): View {
        val adHolder = LargePicHolder()
        val currentActivity = ActivityLifecycleTracker.getCurrentActivity()
        val view: View = LayoutInflater.from(currentActivity)
            .inflate(R.layout.mediation_listitem_ad_large_pic, group, false)

        adHolder.titleView = view.findViewById<View?>(R.id.tv_listitem_ad_title) as TextView
        adHolder.descriptionView = (view.findViewById<View?>(R.id.tv_listitem_ad_desc)) as TextView
        adHolder.sourceView = (view.findViewById<View?>(R.id.tv_listitem_ad_source)) as TextView


        adHolder.mainImage = view.findViewById<View?>(R.id.iv_listitem_image) as ImageView
        adHolder.iconView = view.findViewById<View?>(R.id.iv_listitem_icon) as ImageView
        adHolder.dislikeView = view.findViewById<View?>(R.id.iv_listitem_dislike) as ImageView

        adHolder.ctaButton = view.findViewById<View?>(R.id.btn_listitem_creative) as Button

        adHolder.logoLayout = view.findViewById<View?>(R.id.tt_ad_logo) as RelativeLayout?
        adHolder.appInfoLayout = (view.findViewById<View?>(R.id.app_info)) as LinearLayout?
        adHolder.appNameView = view.findViewById<View?>(R.id.app_name) as TextView?
        adHolder.authorNameView = view.findViewById<View?>(R.id.author_name) as TextView?
        adHolder.packageSizeView = view.findViewById<View?>(R.id.package_size) as TextView?
        adHolder.permissionsUrlView = view.findViewById<View?>(R.id.permissions_url) as TextView?
        adHolder.permissionsContentView = view.findViewById<View?>(R.id.permissions_content) as TextView?
        adHolder.privacyView = view.findViewById<View?>(R.id.privacy_agreement) as TextView?
        adHolder.versionView = view.findViewById<View?>(R.id.version_name) as TextView?

        adHolder.mediationBinder =  //用于实现广告创意区域的渲染
            MediationViewBinder.Builder(R.layout.mediation_listitem_ad_large_pic)
                .titleId(R.id.tv_listitem_ad_title)
                .descriptionTextId(R.id.tv_listitem_ad_desc)
                .sourceId(R.id.tv_listitem_ad_source)
                .mainImageId(R.id.iv_listitem_image)
                .callToActionId(R.id.btn_listitem_creative)
                .logoLayoutId(R.id.tt_ad_logo)
                .iconImageId(R.id.iv_listitem_icon)
                .build()


        bindAdView(view, adHolder)


        // 此处需要进行图片素材判空
        val isEmpty = feedAd?.imageList?.size == 0

        // Only a list known to be empty skips the load. With a null feedAd the size test is false,
        // but the let then yields null, so nothing loads either.
        if (!isEmpty) {
            val img = feedAd?.let { it.imageList[0] }?.imageUrl
            if (img != null) {
                Glide.with(ActivityLifecycleTracker.getCurrentActivity()).load(img).into(
                    adHolder.mainImage!!
                )
            }
        }
        return view
    }

    /**
     * Joins each entry as "key : value " in the map's key order. For example, {a=b, c=d} gives "a
     * : b c : d ". A null or empty map gives an empty result.
     */
    private fun mapToString(map: Map<String, String>?): String {
        if (map == null) return ""
        val buffer = StringBuffer()
        for (key in map.keys) {
            buffer.append(key).append(" : ").append(map.get(key)).append(" ")
        }
        return buffer.toString()
    }


    /**
     * Inflates the small-image layout. Unlike the large and group layouts it never looks up the
     * logo view, though its binder still names the logo id.
     */
    private fun createSmallPicView(group: ViewGroup?): View {
        val currentActivity = ActivityLifecycleTracker.getCurrentActivity()
        val view: View = LayoutInflater.from(currentActivity).inflate(R.layout.mediation_listitem_ad_small_pic, group, false)
        val adHolder = SmallPicHolder()

        adHolder.titleView = view.findViewById<View?>(R.id.tv_listitem_ad_title) as TextView
        adHolder.sourceView = (view.findViewById<View?>(R.id.tv_listitem_ad_source)) as TextView
        adHolder.descriptionView = (view.findViewById<View?>(R.id.tv_listitem_ad_desc)) as TextView


        adHolder.mainImage = view.findViewById<View?>(R.id.iv_listitem_image) as ImageView
        adHolder.iconView = view.findViewById<View?>(R.id.iv_listitem_icon) as ImageView
        adHolder.dislikeView = (view.findViewById<View?>(R.id.iv_listitem_dislike)) as ImageView

        adHolder.ctaButton = view.findViewById<View?>(R.id.btn_listitem_creative) as Button

        adHolder.appInfoLayout = (view.findViewById<View?>(R.id.app_info)) as LinearLayout?
        adHolder.appNameView = view.findViewById<View?>(R.id.app_name) as TextView?
        adHolder.authorNameView = view.findViewById<View?>(R.id.author_name) as TextView?
        adHolder.packageSizeView = view.findViewById<View?>(R.id.package_size) as TextView?
        adHolder.permissionsUrlView = (view.findViewById<View?>(R.id.permissions_url)) as TextView?
        adHolder.permissionsContentView = view.findViewById<View?>(R.id.permissions_content) as TextView?
        adHolder.privacyView = view.findViewById<View?>(R.id.privacy_agreement) as TextView?
        adHolder.versionView = view.findViewById<View?>(R.id.version_name) as TextView?

        adHolder.mediationBinder =  //用于实现广告创意区域的渲染
            MediationViewBinder.Builder(R.layout.mediation_listitem_ad_small_pic)
                .titleId(R.id.tv_listitem_ad_title)
                .sourceId(R.id.tv_listitem_ad_source)
                .descriptionTextId(R.id.tv_listitem_ad_desc)
                .mainImageId(R.id.iv_listitem_image)
                .logoLayoutId(R.id.tt_ad_logo)
                .callToActionId(R.id.btn_listitem_creative)
                .iconImageId(R.id.iv_listitem_icon)
                .build()

        bindAdView(view, adHolder)


        // The same empty-list rule as the large layout decides whether the first image loads into
        // mainImage.
        val isEmpty = feedAd?.imageList?.size == 0

        if (!isEmpty) {
            val img = feedAd?.let { it.imageList[0] }?.imageUrl
            if (img != null) {
                Glide.with(ActivityLifecycleTracker.getCurrentActivity()).load(img).into(
                    adHolder.mainImage!!
                )
            }
        }
        return view
    }


    /**
     * Inflates the poster layout used for mode 16. Like the small layout it leaves logoLayout
     * unset. Its main image is cast as nullable, yet loading an image still requires it to be
     * present.
     */
    private fun createVerticalPicView(group: ViewGroup?): View {
        val adHolder = VerticalPicHolder()
        val currentActivity = ActivityLifecycleTracker.getCurrentActivity()
        val view: View = LayoutInflater.from(currentActivity).inflate(R.layout.mediation_listitem_ad_vertical_pic, group, false)

        adHolder.titleView = view.findViewById<View?>(R.id.tv_listitem_ad_title) as TextView
        adHolder.sourceView = (view.findViewById<View?>(R.id.tv_listitem_ad_source)) as TextView
        adHolder.descriptionView = (view.findViewById<View?>(R.id.tv_listitem_ad_desc)) as TextView


        adHolder.mainImage = view.findViewById<View?>(R.id.iv_listitem_image) as ImageView?
        adHolder.iconView = view.findViewById<View?>(R.id.iv_listitem_icon) as ImageView
        adHolder.dislikeView = (view.findViewById<View?>(R.id.iv_listitem_dislike)) as ImageView

        adHolder.ctaButton = view.findViewById<View?>(R.id.btn_listitem_creative) as Button

        adHolder.appInfoLayout = (view.findViewById<View?>(R.id.app_info)) as LinearLayout?
        adHolder.appNameView = view.findViewById<View?>(R.id.app_name) as TextView?
        adHolder.authorNameView = view.findViewById<View?>(R.id.author_name) as TextView?
        adHolder.packageSizeView = view.findViewById<View?>(R.id.package_size) as TextView?
        adHolder.permissionsUrlView = (view.findViewById<View?>(R.id.permissions_url)) as TextView?
        adHolder.permissionsContentView = view.findViewById<View?>(R.id.permissions_content) as TextView?
        adHolder.privacyView = view.findViewById<View?>(R.id.privacy_agreement) as TextView?
        adHolder.versionView = view.findViewById<View?>(R.id.version_name) as TextView?

        adHolder.mediationBinder =  //用于实现广告创意区域的渲染
            MediationViewBinder.Builder(R.layout.mediation_listitem_ad_vertical_pic)
                .titleId(R.id.tv_listitem_ad_title)
                .descriptionTextId(R.id.tv_listitem_ad_desc)
                .mainImageId(R.id.iv_listitem_image)
                .iconImageId(R.id.iv_listitem_icon)
                .callToActionId(R.id.btn_listitem_creative)
                .sourceId(R.id.tv_listitem_ad_source)
                .logoLayoutId(R.id.tt_ad_logo)
                .build()

        bindAdView(view, adHolder)


        val isEmpty = feedAd?.imageList?.size == 0

        if (!isEmpty) {
            val img = feedAd?.let { it.imageList[0] }?.imageUrl
            if (img != null) {
                Glide.with(ActivityLifecycleTracker.getCurrentActivity()).load(img).into(
                    adHolder.mainImage!!
                )
            }
        }
        return view
    }


    /**
     * Three image views for the group layout, filled from imageList indexes 0 to 2.
     */
    private class GroupPicHolder : AdViewHolder()  {
        var groupImage1: ImageView? = null
        var groupImage2: ImageView? = null
        var groupImage3: ImageView? = null
    }
    /**
     * The single main image of the large layout.
     */
    private class LargePicHolder : AdViewHolder() {
        var mainImage: ImageView? = null
    }
    /**
     * The single main image of the small layout.
     */
    private class SmallPicHolder : AdViewHolder() {
        var mainImage: ImageView? = null
    }

    /**
     * The single main image of the poster layout.
     */
    private class VerticalPicHolder : AdViewHolder() {
        var mainImage: ImageView? = null
    }
    /**
     * The frame that receives the VideoView added by playVideo. The binder also names it as the
     * media view.
     */
    private class LargeVideoHolder : AdViewHolder() {
        var videoContainer: FrameLayout? = null
    }

    /**
     * Views shared by all five layouts. The create methods set them, and bindAdView and
     * bindComplianceInfo read them.
     */
    private open class AdViewHolder {
        /**
         * Built for each layout with that layout's ids, then passed to registerViewForInteraction.
         */
        var mediationBinder: MediationViewBinder? = null

        var iconView: ImageView? = null
        var dislikeView: ImageView? = null
        var ctaButton: Button? = null
        var titleView: TextView? = null
        var descriptionView: TextView? = null
        var sourceView: TextView? = null
        var logoLayout: RelativeLayout? = null

        // 透传的需要展示的合规信息
        var appInfoLayout: LinearLayout? = null
        var appNameView: TextView? = null
        var authorNameView: TextView? = null
        var packageSizeView: TextView? = null
        var permissionsUrlView: TextView? = null
        var permissionsContentView: TextView? = null
        var privacyView: TextView? = null
        var versionView: TextView? = null
    }

    /**
     * The custom video handle of the ad played most recently. Each playVideo call overwrites it.
     */
    private var customVideo: TTFeedAd.CustomizeVideo? = null


    /**
     * Returns null only if inflation fails, and renderAd then adds nothing. Errors during binding
     * are printed, and the inflated view is still returned, possibly with only some fields bound.
     */
    private fun createLargeVideoView(group: ViewGroup?): View? {
        val view: View
        try {
             view = LayoutInflater.from(ActivityLifecycleTracker.getCurrentActivity()).inflate(R.layout.mediation_listitem_ad_large_video, group, false)


        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
        // Any exception from here on skips all the steps after it, including listener setup and
        // the final bindAdView.
        try {
            val adHolder = LargeVideoHolder()

            // 标题
            adHolder.titleView = view.findViewById<View?>(R.id.tv_listitem_ad_title) as TextView
            // 描述
            adHolder.descriptionView = view.findViewById<View?>(R.id.tv_listitem_ad_desc) as TextView
            // 商标，一般是品牌
            adHolder.sourceView = view.findViewById<View?>(R.id.tv_listitem_ad_source) as TextView

            // 视频容器
            adHolder.videoContainer = view.findViewById<View?>(R.id.iv_listitem_video) as FrameLayout

            // ICON图片
            adHolder.iconView = view.findViewById<View?>(R.id.iv_listitem_icon) as ImageView

            adHolder.dislikeView = view.findViewById<View?>(R.id.iv_listitem_dislike) as ImageView
            // CTA
            adHolder.ctaButton = view.findViewById<View?>(R.id.btn_listitem_creative) as Button

            adHolder.logoLayout = view.findViewById<View?>(R.id.tt_ad_logo) as RelativeLayout?
            adHolder.appInfoLayout = (view.findViewById<View?>(R.id.app_info)) as LinearLayout?
            adHolder.appNameView = view.findViewById<View?>(R.id.app_name) as TextView?
            adHolder.authorNameView = view.findViewById<View?>(R.id.author_name) as TextView?
            adHolder.packageSizeView = view.findViewById<View?>(R.id.package_size) as TextView?
            adHolder.permissionsUrlView = (view.findViewById<View?>(R.id.permissions_url)) as TextView?
            adHolder.permissionsContentView = view.findViewById<View?>(R.id.permissions_content) as TextView?
            adHolder.privacyView = view.findViewById<View?>(R.id.privacy_agreement) as TextView?
            adHolder.versionView = view.findViewById<View?>(R.id.version_name) as TextView?

            // 布局实现
            adHolder.mediationBinder =  //用于实现广告创意区域的渲染
                MediationViewBinder.Builder(R.layout.mediation_listitem_ad_large_video)
                    .titleId(R.id.tv_listitem_ad_title) // bindingView中的素材标题的Id
                    .sourceId(R.id.tv_listitem_ad_source)
                    .descriptionTextId(R.id.tv_listitem_ad_desc)
                    .mediaViewIdId(R.id.iv_listitem_video) // 视频容器在layout中的id
                    .callToActionId(R.id.btn_listitem_creative)
                    .logoLayoutId(R.id.tt_ad_logo)
                    .iconImageId(R.id.iv_listitem_icon)
                    .build()

            // The URL comes from the ad's custom video handle. Without a handle or with an empty
            // URL, no VideoView is added and the video container stays empty.
            var videoUrl: String? = null
            if (feedAd != null) {
                val video = feedAd!!.customVideo
                if (video != null) {

                    videoUrl = video.videoUrl
                }
            }

            // playVideo runs only with a non-empty URL, which is what the non-null assertion on
            // videoUrl depends on.
            if (!TextUtils.isEmpty(videoUrl)) {
                playVideo(adHolder.videoContainer as FrameLayout, videoUrl!!)
            }

            // 视频回调开始添加
            if (feedAd != null) {
                // The video callbacks only log.
                feedAd!!.setVideoAdListener(object : TTFeedAd.VideoAdListener {
                    override fun onVideoLoad(ad: TTFeedAd?) {
                        Log.i(tag, "onVideoLoad")
                    }

                    /**
                     * 视频播放完成回调
                     */
                    override fun onVideoAdComplete(ad: TTFeedAd?) {
                        Log.i(tag, "onVideoAdComplete")
                    }

                    override fun onVideoError(errorCode: Int, extraCode: Int) {
                        Log.i(tag, "onVideoError")
                    }

                    override fun onVideoAdStartPlay(ad: TTFeedAd?) {
                        Log.i(tag, "onVideoAdStartPlay")
                    }

                    override fun onVideoAdPaused(ad: TTFeedAd?) {
                        Log.i(tag, "onVideoAdPaused")
                    }

                    override fun onVideoAdContinuePlay(ad: TTFeedAd?) {
                        Log.i(tag, "onVideoAdContinuePlay")
                    }

                    override fun onProgressUpdate(current: Long, duration: Long) {
                        Log.i(tag, "onProgressUpdate")
                    }
                })
            }


            // 点击下载监听
            if (feedAd != null) {
                // The download callbacks only log. onIdle logs the setter's name rather than its
                // own.
                feedAd!!.setDownloadListener(object : TTAppDownloadListener {
                    override fun onIdle() {
                        Log.i(tag, "setDownloadListener")
                    }

                    override fun onDownloadActive(
                        totalBytes: Long,
                        currBytes: Long,
                        fileName: String?,
                        appName: String?,
                    ) {
                        Log.i(tag, "onDownloadActive")
                    }

                    override fun onDownloadPaused(
                        totalBytes: Long,
                        currBytes: Long,
                        fileName: String?,
                        appName: String?,
                    ) {
                        Log.i(tag, "onDownloadPaused")
                    }

                    override fun onDownloadFailed(
                        totalBytes: Long,
                        currBytes: Long,
                        fileName: String?,
                        appName: String?,
                    ) {
                        Log.i(tag, "onDownloadFailed")
                    }

                    override fun onDownloadFinished(
                        totalBytes: Long,
                        fileName: String?,
                        appName: String?,
                    ) {
                        Log.i(tag, "onDownloadFinished")
                    }

                    override fun onInstalled(fileName: String?, appName: String?) {
                        Log.i(tag, "onInstalled")
                    }
                })
            }
            // Bound last, after the listeners are set, whereas the picture layouts load their
            // images after binding.
            bindAdView(view, adHolder)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return view
    }

    /**
     * 在容器中添加 VideoView 播放视频，并上报播放情况
     */
    private fun playVideo(videoContainer: ViewGroup, path: String) {
        // A new VideoView is built with the application context on every call. The videoView field
        // keeps only the newest one.
        videoView = VideoView(MintsApplication.getContext())
        videoContainer.addView(videoView)
        // The custom video handle is read at play time; the listeners below report to it and to
        // their own VideoView, not to the fields a later video replaces.
        customVideo = if (feedAd == null) null else feedAd!!.customVideo
        val player = videoView!!
        val video = customVideo
        videoView!!.setVideoURI(Uri.parse(path))
        // Returning false lets the VideoView go on to call the completion listener after an error,
        // so a failed clip is reported first as an error and then as finished.
        videoView!!.setOnErrorListener { mp, what, extra ->
            if (video != null) {
                video.reportVideoError(player.currentPosition.toLong(), what, extra)
            }
            false
        }
        videoView!!.setOnCompletionListener { mp ->
            if (video != null) {
                video.reportVideoFinish()
            }
        }
        // Playback starts before the start report below is sent.
        videoView!!.start()

        //上报视频开始播放情况
        if (customVideo != null) {
            customVideo!!.reportVideoStart()
        }
    }

    /**
     * The newest VideoView from playVideo. Earlier ones stay in the containers they were added to.
     */
    private var videoView: VideoView? = null



    // 合规信息
    private fun bindComplianceInfo(ad: TTFeedAd, adHolder: AdViewHolder) {
        if (ad.complianceInfo != null) {
            if (adHolder.appInfoLayout != null)
                adHolder.appInfoLayout!!.setVisibility(View.VISIBLE)
            val complianceInfo = ad.complianceInfo
            // 应用名称
            if (adHolder.appNameView != null)
                adHolder.appNameView!!.setText("应用名称：" + complianceInfo.appName)
            // 开发者名称
            if (adHolder.authorNameView != null)
                adHolder.authorNameView!!.setText("开发者：" + complianceInfo.developerName)
            // 包大小
            if (adHolder.packageSizeView != null)
                adHolder.packageSizeView!!.setText("包大小：不支持")
            // 权限及详情
            if (adHolder.permissionsUrlView != null)
                adHolder.permissionsUrlView!!.setText("权限url:不支持")
            // 隐私协议
            if (adHolder.privacyView != null)
                adHolder.privacyView!!.setText("隐私url：" + complianceInfo.privacyUrl)
            // 版本号
            if (adHolder.versionView != null)
                adHolder.versionView!!.setText("版本号：" + complianceInfo.appVersion)
            // permissionsContentView is the only view written without a null check, so any layout
            // used with compliance info must contain it.
            adHolder.permissionsContentView!!.setText(
                "权限内容:" + mapToString(
                    complianceInfo.permissionsMap
                )
            )
        } else {
            if (adHolder.appInfoLayout != null)
                adHolder.appInfoLayout!!.setVisibility(View.GONE)
        }
    }








    /**
     * Asks the SDK for up to 3 feed ads sized to the screen width and 340dp, keeps the first one,
     * and sends the result on to renderAd or loadFailed.
     */
    private fun loadFeedAd() {
        val currentActivity =   ActivityLifecycleTracker.getCurrentActivity()

        val adSlot = AdSlot.Builder()
            .setCodeId("102960079")
            .setImageAcceptedSize(ScreenUtils.getScreenWidth(currentActivity),  ScreenUtils.dip2px(currentActivity, 340f))
            .setAdCount(3)
            .build()
        // A new loader is created for the current activity on every load.
        val adNativeLoader = TTAdSdk.getAdManager().createAdNative(currentActivity)
        adNativeLoader.loadFeedAd(adSlot, object : TTAdNative.FeedAdListener {
            override fun onError(code: Int, message: String?) {
                LogUtils.logError(tag, "gromore我的信息流-->" + " 3、load feed ad error : " + code + ", " + message)
                loadFailed()


            }

            override fun onFeedAdLoad(ads: List<TTFeedAd?>?) {
                // A null list changes nothing, so loadState stays 1 until preload's in-flight
                // limit lets a new load start. An empty list ends the load as failed.
                if (ads != null) {
                    if (ads.isEmpty()) {
                        loadFailed()
                        return
                    }
                    if (ads.isNotEmpty()) {
                        // Any ads after the first are dropped.
                        feedAd = ads[0]
                        // Set to 2 before renderAd, so if the render callback declines the ad it
                        // stays claimable through onLoadResult.
                        loadState = 2
                        lastLoadTime = System.currentTimeMillis()
                        renderAd()
                    }
                }
            }

        })
    }



    /**
     * Hands the preloaded ad to listener at most once. While a load is in flight the callback is
     * parked, and the end of the load answers it: the express onRenderSuccess, or this method
     * again once a self-rendered ad is laid out or the load fails. Otherwise it gets loadSuccess
     * if an ad is held within the 50 limit, or loadFail, and the state returns to 0 either way.
     */
    fun onLoadResult(listener : ExpressAdListener?) {
        // Uses the same limit of 50 as preload's age test, so an ad too old to hand out is also
        // one that preload will replace.
        val isOverTimeLoad :Boolean= DateFormatter.isTimeout(lastLoadTime,50)

        if (loadState == 1) {  // 等待结果中
            // A second call while the load is in flight replaces the parked listener, and the
            // replaced listener never hears back.
            callback = listener
            LogUtils.logPair(tag, "gromore我的信息流-->" + " 3.9、广告加载中 LoadSuccess = $loadState")
        } else {
            // Any parked callback is dropped here, so it can never fire after this call has
            // answered listener directly.
            callback = null
            if (loadState == 2 && !isOverTimeLoad ) { //获取到广告的时候了
                LogUtils.logPair(tag, "gromore我的信息流-->" + " 4、展示广告 LoadSuccess=" + loadState + " isOversped="+isOverTimeLoad)
                loadState = 0
                // For an express ad this can happen before onRenderSuccess. onRenderSuccess then
                // adds the view to this same container, with no callback left to answer.
                listener?.let {listener.loadSuccess(container)}
            } else {
                LogUtils.logError(tag, "gromore我的信息流-->" + " 5、展示广告时失败了，广告可能超时45分钟  onError  ")
                loadState = 0
                listener?.loadFail()
            }
        }
    }


    /**
     * Ends a load that brought no ad: the next preload starts over, and a parked callback gets
     * loadFail.
     */
    private fun loadFailed() {
        loadState = 0
        callback?.let { onLoadResult(it) }
    }

    /**
     * Starts a new load when no ad is held or loading, when a held ad is past the limit of 50, or
     * when a load has been in flight past the limit of 1 since the last preload. For example,
     * loadState 2 with a recent lastLoadTime does nothing, while loadState 1 with an old
     * lastPreloadTime starts over.
     */
    fun preload() {
        val isOverTimeLoad :Boolean= DateFormatter.isTimeout(lastLoadTime,50)
        val isOverTimeReload :Boolean= DateFormatter.isTimeout(lastPreloadTime,1)
        LogUtils.logPair(tag, "gromore我的信息流-->" + " 1、进入预加载 isLoadSuccess=" + loadState + " isOversped="+isOverTimeLoad+ " isPreingOversped="+isOverTimeReload)
        if (loadState == 0 || ( lastLoadTime > 0 && isOverTimeLoad) || (lastPreloadTime>0 && isOverTimeReload && loadState == 1) ) {
            LogUtils.logPair(tag, "gromore我的信息流-->" + " 2、执行预加载去了="+loadState)
            // A restarted load replaces the container, but if the earlier request answers later,
            // its listener still writes feedAd and loadState.
            lastPreloadTime = System.currentTimeMillis()
            loadState = 1
            // A new container for each load keeps views from an earlier load, including one
            // already handed to a caller, out of the new one.
            container = FrameLayout(MintsApplication.getContext())
            loadFeedAd()
        }

    }


}
