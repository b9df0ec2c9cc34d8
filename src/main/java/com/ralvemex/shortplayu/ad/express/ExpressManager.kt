/*
 * Loads one feed ad through the mediation SDK, lays it out in a FrameLayout and hands that
 * container to one caller at a time, all through a single shared manager. preload starts a request
 * and moves loadState from 0 to 1. When ads arrive, requestFeedAd keeps the first one, sets state
 * 2 and renders it either as an SDK template ad or into one of five self-render layouts chosen by
 * the ad's image mode. showAd answers at once when an ad is loaded and still inside the load
 * window; during a load it stores the listener, and the render step or loadFailed answers it
 * later. The container, feedAd, callback, loadState and the two timestamps are shared by all these
 * paths, so preload has to run before showAd can deliver anything, and delivering resets the state
 * to 0 so that the next preload requests a new ad.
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
import com.bytedance.sdk.openadsdk.ComplianceInfo
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.TTImage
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
 * Gromore信息流广告管理类
 */
class ExpressManager private constructor() {
    /**
     * Log tag for this class; both dislike callbacks read it through the manager they are given,
     * since it is private.
     */
    private val tag = ExpressManager::class.java.simpleName
    /**
     * The listener waiting for the current load. Only showAd sets it, and only while loadState is
     * 1. It is cleared when the listener is answered, by destroy, and by any showAd call made
     * outside a load.
     */
    private var callback: ExpressAdListener? = null
    /**
     * Holds the ad view and is the object handed to listeners. preload replaces it with a new
     * FrameLayout before each request, so a listener that already got the previous container keeps
     * its view.
     */
    private var container: FrameLayout? = null
    /**
     * The first ad of the latest successful load. renderAd, bindAdViews and the create methods
     * read it from here instead of taking it as a parameter, so it must be set before renderAd
     * runs.
     */
    private var feedAd: TTFeedAd? = null
    /**
     * Player created by playVideo for a self-rendered video ad; each call replaces it.
     */
    private var videoView: VideoView? = null
    /**
     * The custom video handle of feedAd, captured in playVideo and used to report start, finish
     * and error.
     */
    private var customVideo: TTFeedAd.CustomizeVideo? = null

    /**
     * 是否回调过success
     * 0:未获取到数据；1：预加载中；2：已获取到数据
     */
    private var loadState = 0

    /**
     * 最后一次执行广告加载的时间
     */
    private var lastLoadTime: Long = 0

    /**
     * 最后一次执行广告预加载的时间
     */
    private var lastPreloadTime: Long = 0

    companion object {
        /**
         * The SYNCHRONIZED lazy creates the manager on the first read of instance, so every caller
         * shares one load state and one container.
         */
        private val lazyInstance = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ExpressManager() }

        val instance by lazyInstance
    }

    /**
     * 刷新
     */
    fun preload() {
        // Both checks pass a stored timestamp and a limit to the same DateFormatter.isTimeout. The
        // load limit is fifty times the preload limit, so a request stuck in state 1 is retried
        // much sooner than a loaded ad is thrown away.
        val isLoadExpired = DateFormatter.isTimeout(lastLoadTime, 50)
        val isPreloadExpired = DateFormatter.isTimeout(lastPreloadTime, 1)
        LogUtils.logPair(
            tag,
            "gromore信息流-->"
                    + " 1、进入预加载"
                    + " isLoadSuccess=" + loadState
                    + " isOversped=" + isLoadExpired
                    + " isPreingOversped=" + isPreloadExpired
        )
        //loadState==0未加载过广告；时间过期了都从新加载
        if (loadState == 0 || lastLoadTime > 0 && isLoadExpired ||
            lastPreloadTime > 0 && isPreloadExpired && loadState == 1
        ) {
            // Reached when nothing is loaded, when lastLoadTime is set and past its limit in any
            // state, or when a request has stayed in state 1 past the preload limit. The > 0
            // checks skip timestamps that were never set. Because && binds tighter than ||, state
            // 2 with a fresh lastLoadTime falls through and keeps the ready ad.
            LogUtils.logPair(tag, "gromore信息流-->" + " 2、执行预加载去了=" + loadState)
            lastPreloadTime = System.currentTimeMillis()//预加载时间
            // From now on showAd stores its listener instead of answering it.
            loadState = 1
            // A new container is made per request, so the view from an older load is not pulled
            // out of a container a caller may still be showing.
            container = FrameLayout(MintsApplication.getContext())
            requestFeedAd()
        }
    }

    /**
     * The answer depends only on loadState and the load window. The listener gets exactly one of
     * loadSuccess or loadFail, either now or when the load ends; on the template path it gets
     * renderSuccess instead.
     */
    fun showAd(callback: ExpressAdListener?) {
        // Computed up front and used only in the branch for state 0 or 2.
        val isLoadExpired = DateFormatter.isTimeout(lastLoadTime, 50)
        // While a request is in flight, the listener is only stored. It is answered when the load
        // ends: from onRenderSuccess on the template path, or through this method again once a
        // self-rendered ad is laid out or the load fails.
        if (loadState == 1) {
            //广告加载中--这时候获取到数据后需要展示
            this.callback = callback
            LogUtils.logPair(tag, "gromore信息流-->" + " 3.9、广告加载中 LoadSuccess = " + loadState)
        } else {
            // Outside a load no listener is kept, so a render that finishes later cannot answer an
            // older caller.
            this.callback = null
            // Example: state 2 with lastLoadTime still inside the limit delivers the container.
            // State 0, or state 2 past the limit, goes to loadFail.
            if (loadState == 2 && !isLoadExpired) {
                LogUtils.logPair(
                    tag,
                    "gromore信息流-->"
                            + " 4、展示广告 LoadSuccess=" + loadState
                            + " isOversped=" + isLoadExpired
                )
                //有广告数据
                loadState = 0
                // The state was reset just before this call, so each loaded ad is handed out once,
                // and the next preload requests again even though feedAd and the container still
                // hold the old ad.
                callback?.loadSuccess(container)

            } else {
                LogUtils.logError(
                    tag,
                    "gromore信息流-->" + " 5、展示广告时失败了，广告可能超时45分钟  onError  "
                )
                // A timed-out ad is not destroyed here; the reset only makes the next preload
                // request a new one.
                loadState = 0
                callback?.loadFail()
            }
        }

    }

    /**
     * 销毁当前预加载好的广告
     */
    fun destroy() {
        // This releases the SDK ad and drops the pending listener. A loaded ad is dropped with it,
        // so showAd no longer hands out its container and the next preload loads again. A load
        // still in flight keeps state 1.
        feedAd?.destroy()
        callback = null
        // Example: calling destroy in state 1 leaves the request running. Because callback is
        // cleared, its result only fills the container, and a later showAd can still pick it up.
        if (loadState == 2) loadState = 0
    }

    /**
     * Ends a load that brought no ad: the next preload starts over, and a listener that showAd
     * stored during the load is told through loadFail.
     */
    private fun loadFailed() {
        // The reset has to come first. showAd then takes its else branch and calls loadFail,
        // instead of storing the listener again as it would in state 1.
        loadState = 0
        callback?.let { showAd(it) }
    }

    /**
     * Builds the ad slot and starts the SDK feed load. The listener then either ends the load
     * through loadFailed or keeps the first ad and renders it.
     */
    private fun requestFeedAd() {
        // The native loader is created from whatever activity the tracker reports as current at
        // the moment of the request.
        val activity = ActivityLifecycleTracker.getCurrentActivity()
        val adNative: TTAdNative = TTAdSdk.getAdManager().createAdNative(activity)

        // The accepted image width comes from ScreenUtils and is truncated to Int, with height 0.
        // Three ads are requested, but only the first one is kept.
        val builder: AdSlot.Builder =
            AdSlot.Builder()
                .setCodeId("YOUR_FEED_AD_CODE_ID") //gromore广告id 必要参数
                .setImageAcceptedSize(ScreenUtils.getAdjustedWidth(MintsApplication.getContext()).toInt(), 0) //单位是像素值。 必要参数
                .setAdCount(3) //请求广告数量 必要参数

        val adSlot: AdSlot = builder.build()
        adNative.loadFeedAd(adSlot, object : TTAdNative.FeedAdListener {
            // A load error goes through loadFailed, which resets the state and answers any waiting
            // listener with loadFail.
            override fun onError(code: Int, msg: String?) {
                LogUtils.logError(
                    tag, "gromore信息流--> 3、load feed ad error : $code, $msg"
                )
                loadFailed()
            }

            override fun onFeedAdLoad(ads: MutableList<TTFeedAd>?) {
                if (ads == null) {
                    return
                }
                // An empty list is treated the same as a load error.
                if (ads.isEmpty()) {
                    loadFailed()
                    return
                }
                //此处会进行判断是自渲染广告还是模版广告，调用相应的接口获取
                if (ads.size > 0) {
                    // The ads after the first one in the list are not kept anywhere.
                    feedAd =
                        ads.get(0) //保存第一个广告对象
                    // State 2 is set before rendering. The template path reports back to the
                    // stored callback through onRenderSuccess, the self-render path in renderAd.
                    loadState = 2
                    // Starts the load window that showAd and preload check against their limit.
                    lastLoadTime = System.currentTimeMillis()
                    // Rendering starts right away, whether or not a listener is waiting. A showAd
                    // call made after this point finds state 2.
                    renderAd()
                }
            }
        })
    }

    /**
     * Picks the template path or one of the self-render layouts. Only the self-render branch fills
     * the container before returning; template rendering finishes later, in onRenderSuccess.
     */
    private fun renderAd() {
        feedAd?.let { nativeAd ->
            val isExpress: Boolean = nativeAd.mediationManager.isExpress
            // isExpress comes from the ad's mediation manager. Template ads are drawn by the SDK,
            // and their view is added in onRenderSuccess.
            if (isExpress) {
                // 模板广告
                renderExpressAd(nativeAd)
            } else {
                // 自渲染广告，按imageMode选择布局
                val adView: View? = when (nativeAd.imageMode) {
                    4 -> {
                        // 三小图
                        createGroupPicView(container)
                    }

                    3 -> {
                        // 大图
                        createLargePicView(container)
                    }

                    2 -> {
                        // 小图
                        createSmallPicView(container)
                    }

                    // Two image mode values share the video layout.
                    5, 15 -> {
                        // 视频
                        createLargeVideoView(container)
                    }

                    16 -> {
                        // 竖版图片
                        createVerticalPicView(container)
                    }

                    else -> {
                        // An unlisted image mode yields no view, so the load counts as failed.
                        Log.i(tag, "展示样式错误")
                        // loadFailed resets the state to 0 and answers a waiting listener with
                        // loadFail. The branch then yields null, so nothing is added to the
                        // container.
                        loadFailed()
                        null
                    }
                }

                // adView is null for an unlisted mode. It is also null when the video layout fails
                // to inflate, and in that case the container stays empty and state stays 2.
                adView?.let {
                    // The view was inflated without being attached, so it gets layout params here
                    // that make it fill the container.
                    it.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    // Clears any previous children, so the container holds only this ad's view.
                    container?.removeAllViews()
                    container?.addView(it)
                    // A listener stored by showAd during the load takes the container now.
                    callback?.let { waiting -> showAd(waiting) }
                }
            }
        }
    }

    /**
     * 渲染Express广告
     */
    private fun renderExpressAd(ad: TTFeedAd) {
        // The container of this load: a preload made while the ad renders gets a fresh one.
        val adContainer = container
        // The listener is set before render() so that the render callbacks reach it. It captures
        // adContainer, not the field.
        ad.setExpressRenderListener(object : MediationExpressRenderListener {
            override fun onAdClick() {
                Log.i(tag, "onAdClick")
            }

            override fun onAdShow() {
                Log.i(tag, "onAdShow")
                Log.i(
                    tag,
                    "ad mediaExtraInfo " + ad.mediaExtraInfo
                )
                // The ecpm is reported only when every link of the chain is non-null. The event
                // map sends adType as the string "1" and the cpm string under cpmFen.
                if (ad.mediationManager != null && ad.mediationManager.showEcpm != null &&
                    ad.mediationManager.showEcpm.ecpm != null
                ) {
                    val cpm: String =
                        ad.mediationManager.showEcpm.ecpm // 用于查看当前AD的实时cpm
                    EventReporter.getInstance().report(
                        HashMap<String, Any>().apply {
                            put("adType", "1")
                            put("cpmFen", cpm)
                        }
                    )
                }
            }

            // Runs once the SDK has drawn the template ad. It puts ad.adView into this load's
            // container and then answers the listener stored by showAd, if there is one.
            override fun onRenderSuccess(
                view: View?,
                width: Float,
                height: Float,
                isExpress: Boolean
            ) {
                Log.i(tag, "onRenderSuccess")
                // Picking a dislike reason removes the template ad view.
                ad.setDislikeCallback(
                    ActivityLifecycleTracker.getCurrentActivity(),
                    DislikeCallback(this@ExpressManager, ad.adView)
                )
                // The template view may already have a parent. Android does not allow adding a
                // view that has a parent, so it is detached first.
                ad.adView?.let { adView ->
                    if (adView.parent != null) {
                        (adView.parent as ViewGroup).removeView(adView)
                    }
                    //先从原父视图移除，再填充到渲染容器中
                    adContainer?.addView(adView)
                }

                // renderSuccess returns a nullable Boolean. True means the listener took the ad,
                // so the state goes to 0. False, or no listener at all, keeps state 2, so a later
                // showAd can still hand out this container.
                callback?.renderSuccess(adContainer)?.let {
                    if (it) loadState = 0
                }
                // The listener is cleared whatever it returned, so it is answered only once.
                callback = null
            }

            override fun onRenderFail(view: View?, msg: String?, code: Int) {
                // The state returns to 0 so the next preload retries, and the waiting callback is
                // told.
                loadFailed()
                LogUtils.logError(tag,"gromore信息流--> 5、展示广告时失败了，onRenderFail msg=" + msg + " code=" + code + " ")
            }
        })
        // Starts template rendering. The result comes back through onRenderSuccess or onRenderFail
        // above.
        ad.render()
    }

    /**
     * Joins the map as "key : value" pairs, each followed by a space; null gives an empty string.
     * Example: {a=x, b=y} gives "a : x b : y ". A null value prints as "null".
     */
    private fun formatPermissions(map: Map<String, String>?): String {
        if (null == map) return ""
        val permissionBuffer = java.lang.StringBuffer()
        for (key in map.keys) {
            permissionBuffer.append(key + " : " + map[key].toString() + " ")
        }
        return permissionBuffer.toString()
    }

    /**
     * Fills the app info block from the ad's compliance data, and hides the block when the ad has
     * none.
     */
    private fun bindComplianceInfo(ad: TTFeedAd, holder: AdViewHolder) {
        //合规信息
        val complianceInfo: ComplianceInfo? = ad.complianceInfo
        if (complianceInfo == null) {
            holder.appInfoLayout?.visibility = View.GONE
            return
        }
        holder.appInfoLayout?.visibility = View.VISIBLE
        holder.appNameView?.text = "应用名称：" + complianceInfo.appName
        holder.authorNameView?.text = "开发者：" + complianceInfo.developerName
        // Package size and the permissions url are fixed texts. The app name, developer, privacy
        // url, version and permissions come from the ad.
        holder.packageSizeView?.text = "包大小：不支持"
        holder.permissionsUrlView?.text = "权限url:不支持"
        holder.privacyAgreementView?.text = "隐私url：" + complianceInfo.privacyUrl
        holder.versionNameView?.text = "版本号：" + complianceInfo.appVersion
        // Unlike the lines above, this one uses !!, so every layout bound here must contain
        // permissions_content.
        holder.permissionsContentView!!.text = "权限内容:" + formatPermissions(complianceInfo.permissionsMap)
    }

    /**
     * Connects an inflated layout to the SDK: the dislike icon, the compliance block, the click
     * and creative areas, the texts, the icon and the call-to-action button. Every create method
     * calls it after filling its holder. It works on feedAd, not on a parameter.
     */
    private fun bindAdViews(view: View, holder: AdViewHolder) {
        // Nothing is bound when no ad is held.
        if (feedAd == null) return
        //---------dislike替换方案（通过sdk内置方式dislike弹窗）----------
        if (feedAd?.mediationManager?.hasDislike() == true) {
            // The dialog comes from the SDK for the current activity. Clicking the dislike icon
            // shows it, and a picked reason removes this whole view.
            val dislikeDialog: TTAdDislike =
                feedAd!!.getDislikeDialog(ActivityLifecycleTracker.getCurrentActivity())
            holder.dislikeView?.visibility = View.VISIBLE
            holder.dislikeView?.setOnClickListener { showDislikeDialog(dislikeDialog, this@ExpressManager, view) }
        } else {
            // Without SDK dislike support, the dislike icon is hidden.
            holder.dislikeView?.let { it.visibility = View.GONE }
        }

        bindComplianceInfo(feedAd!!, holder)

        // The root view and the text and icon views are all click areas. The list takes nulls, so
        // a view missing from a layout is passed on as null.
        val clickViewList: MutableList<View?> = ArrayList()
        clickViewList.add(view)
        clickViewList.add(holder.sourceView)
        clickViewList.add(holder.titleView)
        clickViewList.add(holder.descriptionView)
        clickViewList.add(holder.iconView)
        // Each holder subclass adds its own media views. The video holder adds its container
        // instead of an image.
        if (holder is LargePicHolder) {
            clickViewList.add(holder.imageView)
        } else if (holder is SmallPicHolder) {
            clickViewList.add(holder.imageView)
        } else if (holder is VerticalPicHolder) {
            clickViewList.add(holder.imageView)
        } else if (holder is LargeVideoHolder) {
            clickViewList.add(holder.videoContainer)
        } else if (holder is GroupPicHolder) {
            clickViewList.add(holder.image1View)
            clickViewList.add(holder.image2View)
            clickViewList.add(holder.image3View)
        }

        // Only the call-to-action button is registered as a creative view, separately from the
        // click areas. The registration below casts the root view to ViewGroup, so each layout's
        // root has to be one.
        val creativeViewList: MutableList<View?> = ArrayList()
        creativeViewList.add(holder.creativeButton)
        //注册点击区域和创意按钮，convertView必须使用ViewGroup
        feedAd?.registerViewForInteraction(
            ActivityLifecycleTracker.getCurrentActivity(),
            view as ViewGroup,
            clickViewList,
            creativeViewList,
            null,
            object : TTNativeAd.AdInteractionListener {
                override fun onAdClicked(view: View?, nativeAd: TTNativeAd?) {
                    Log.i(tag, "onAdClicked")
                }

                override fun onAdCreativeClick(view: View?, nativeAd: TTNativeAd?) {
                    Log.i(tag, "onAdCreativeClick")
                }

                override fun onAdShow(nativeAd: TTNativeAd?) {
                    Log.i(tag, "onAdShow")
                }
            },
            holder.binder
        )

        // The texts are set after registration and copied from the ad as given.
        holder.titleView?.text = feedAd!!.title
        holder.descriptionView?.text = feedAd!!.description

        // TextUtils.isEmpty is true for null as well as for "", so both show the fallback label.
        holder.sourceView?.text = if (TextUtils.isEmpty(feedAd!!.source)) {
            "广告来源"
        } else {
            feedAd!!.source
        }

        //获取icon的url并加载
        val icon = feedAd?.icon
        // The icon loads only when the ad has one; iconView is then required through !!.
        if (icon != null) {
            Glide.with(ActivityLifecycleTracker.getCurrentActivity())
                .load(icon.imageUrl)
                .into(holder.iconView!!)
        }

        //按交互类型设置按钮
        val button = holder.creativeButton
        // The button text follows the interaction type. For 4, 2 and 3 the ad's own button text
        // wins when it is present; 5 always uses a fixed label; any other value hides the button.
        when (feedAd!!.interactionType) {
            4 -> {
                button?.visibility = View.VISIBLE
                button?.text = if (feedAd!!.buttonText != null) feedAd!!.buttonText else "立即下载"
            }

            5 -> {
                button?.visibility = View.VISIBLE
                button?.text = "立即拨打"
            }

            2, 3 -> {
                button?.visibility = View.VISIBLE
                button?.text = if (feedAd!!.buttonText != null) feedAd!!.buttonText else "查看详情"
            }

            else -> {
                button?.visibility = View.GONE
                Log.i(tag, "交互类型异常")
            }
        }
    }

    /**
     * Inflates the large picture layout into group without attaching it, records its views in a
     * LargePicHolder together with a binder for the same ids, binds it, and then loads the first
     * image.
     */
    private fun createLargePicView(group: ViewGroup?): View {
        val holder = LargePicHolder()
        val view: View = LayoutInflater.from(ActivityLifecycleTracker.getCurrentActivity())
            .inflate(R.layout.mediation_listitem_ad_large_pic, group, false)
        holder.titleView = view.findViewById(R.id.tv_listitem_ad_title)
        holder.descriptionView = view.findViewById(R.id.tv_listitem_ad_desc)
        holder.sourceView = view.findViewById(R.id.tv_listitem_ad_source)
        holder.imageView = view.findViewById(R.id.iv_listitem_image)
        holder.iconView = view.findViewById(R.id.iv_listitem_icon)
        holder.dislikeView = view.findViewById(R.id.iv_listitem_dislike)
        holder.creativeButton = view.findViewById(R.id.btn_listitem_creative)
        // Assigning to a non-null type makes a missing tt_ad_logo throw here; app_info below is
        // required the same way.
        val logoLayout: RelativeLayout = view.findViewById(R.id.tt_ad_logo)
        holder.logoLayout = logoLayout

        //合规展示素材
        val appInfoLayout: LinearLayout = view.findViewById(R.id.app_info)
        holder.appInfoLayout = appInfoLayout
        holder.appNameView = view.findViewById(R.id.app_name)
        holder.authorNameView = view.findViewById(R.id.author_name)
        holder.packageSizeView = view.findViewById(R.id.package_size)
        holder.permissionsUrlView = view.findViewById(R.id.permissions_url)
        holder.permissionsContentView = view.findViewById(R.id.permissions_content)
        holder.privacyAgreementView = view.findViewById(R.id.privacy_agreement)
        holder.versionNameView = view.findViewById(R.id.version_name)

        // The binder repeats the layout and view ids for the mediation SDK. bindAdViews passes it
        // to registerViewForInteraction.
        holder.binder = MediationViewBinder.Builder(R.layout.mediation_listitem_ad_large_pic) //标题
            .titleId(R.id.tv_listitem_ad_title) //描述（信息流推荐语）
            .descriptionTextId(R.id.tv_listitem_ad_desc) //来源（广告企业名称）
            .sourceId(R.id.tv_listitem_ad_source) //广告大图
            .mainImageId(R.id.iv_listitem_image) //点击区域
            .callToActionId(R.id.btn_listitem_creative) //广告logo
            .logoLayoutId(R.id.tt_ad_logo) //应用icon
            .iconImageId(R.id.iv_listitem_icon).build()

        //绑定视图
        bindAdViews(view, holder)

        // Only the first image is shown. A null or empty list leaves the image view as it is.
        val isEmptyImages: Boolean = feedAd?.imageList == null || feedAd!!.imageList.size == 0
        if (!isEmptyImages) {
            val image = feedAd?.imageList?.get(0) // 取出第一个广告元素
            val url = image?.imageUrl
            if (url != null) {
                Glide.with(ActivityLifecycleTracker.getCurrentActivity())
                    .load(url)
                    .into(holder.imageView!!)
            }
        }

        return view
    }

    /**
     * The same steps as the large picture view, with the small picture layout. This holder leaves
     * logoLayout unset, while the binder still gives the SDK the logo id.
     */
    private fun createSmallPicView(group: ViewGroup?): View {
        //信息源
        val view: View = LayoutInflater.from(ActivityLifecycleTracker.getCurrentActivity())
            .inflate(R.layout.mediation_listitem_ad_small_pic, group, false)

        //提供给gromore广告的holder
        val holder = SmallPicHolder()
        holder.titleView = view.findViewById(R.id.tv_listitem_ad_title)
        holder.sourceView = view.findViewById(R.id.tv_listitem_ad_source)
        holder.descriptionView = view.findViewById(R.id.tv_listitem_ad_desc)
        holder.imageView = view.findViewById(R.id.iv_listitem_image)
        holder.iconView = view.findViewById(R.id.iv_listitem_icon)
        holder.dislikeView = view.findViewById(R.id.iv_listitem_dislike)
        holder.creativeButton = view.findViewById(R.id.btn_listitem_creative)
        //合规展示素材
        holder.appInfoLayout = view.findViewById(R.id.app_info)
        holder.appNameView = view.findViewById(R.id.app_name)
        holder.authorNameView = view.findViewById(R.id.author_name)
        holder.packageSizeView = view.findViewById(R.id.package_size)
        holder.permissionsUrlView = view.findViewById(R.id.permissions_url)
        holder.permissionsContentView = view.findViewById(R.id.permissions_content)
        holder.privacyAgreementView = view.findViewById(R.id.privacy_agreement)
        holder.versionNameView = view.findViewById(R.id.version_name)
        holder.binder = MediationViewBinder.Builder(R.layout.mediation_listitem_ad_small_pic) //标题
            .titleId(R.id.tv_listitem_ad_title) //来源（广告企业名称）
            .sourceId(R.id.tv_listitem_ad_source) //描述（信息流推荐语）
            .descriptionTextId(R.id.tv_listitem_ad_desc) //表现大图
            .mainImageId(R.id.iv_listitem_image) //广告logo
            .logoLayoutId(R.id.tt_ad_logo) //点击区域
            .callToActionId(R.id.btn_listitem_creative) //应用icon
            .iconImageId(R.id.iv_listitem_icon).build()

        //绑定视图
        bindAdViews(view, holder)
        // 判断feedAd是否有效，即使feedAd == null，也不会触发crash
        val isEmptyImages: Boolean = feedAd?.imageList == null || feedAd!!.imageList.size == 0
        // Same first-image rule as the large picture view; a null URL loads nothing.
        if (!isEmptyImages) {
            val image: TTImage? = feedAd?.imageList?.get(0)   // 取出第一个广告元素
            val imageUrl: String? = image?.imageUrl
            if (imageUrl != null) {
                Glide.with(ActivityLifecycleTracker.getCurrentActivity())
                    .load(imageUrl)
                    .into(holder.imageView!!)
            }
        }
        return view
    }

    /**
     * The same flow with the vertical picture layout and a VerticalPicHolder; the binder lists the
     * same kinds of ids in a different order.
     */
    private fun createVerticalPicView(group: ViewGroup?): View {
        val holder = VerticalPicHolder()
        val view: View = LayoutInflater.from(ActivityLifecycleTracker.getCurrentActivity())
            .inflate(R.layout.mediation_listitem_ad_vertical_pic, group, false)
        holder.titleView = view.findViewById(R.id.tv_listitem_ad_title)
        holder.sourceView = view.findViewById(R.id.tv_listitem_ad_source)
        holder.descriptionView = view.findViewById(R.id.tv_listitem_ad_desc)
        holder.imageView = view.findViewById(R.id.iv_listitem_image)
        holder.iconView = view.findViewById(R.id.iv_listitem_icon)
        holder.dislikeView = view.findViewById(R.id.iv_listitem_dislike)
        holder.creativeButton = view.findViewById(R.id.btn_listitem_creative)

        //合规展示素材
        holder.appInfoLayout = view.findViewById(R.id.app_info)
        holder.appNameView = view.findViewById(R.id.app_name)
        holder.authorNameView = view.findViewById(R.id.author_name)
        holder.packageSizeView = view.findViewById(R.id.package_size)
        holder.permissionsUrlView = view.findViewById(R.id.permissions_url)
        holder.permissionsContentView = view.findViewById(R.id.permissions_content)
        holder.privacyAgreementView = view.findViewById(R.id.privacy_agreement)
        holder.versionNameView = view.findViewById(R.id.version_name)
        holder.binder = MediationViewBinder.Builder(R.layout.mediation_listitem_ad_vertical_pic) //标题
            .titleId(R.id.tv_listitem_ad_title) //描述（信息流推荐语）
            .descriptionTextId(R.id.tv_listitem_ad_desc) //单张大图
            .mainImageId(R.id.iv_listitem_image) //应用icon
            .iconImageId(R.id.iv_listitem_icon) //点击区域
            .callToActionId(R.id.btn_listitem_creative) //来源（广告企业名称）
            .sourceId(R.id.tv_listitem_ad_source) //广告logo
            .logoLayoutId(R.id.tt_ad_logo).build()

        //绑定视图
        bindAdViews(view, holder)

        // Only the first image is loaded, and only when the list is non-empty.
        val isEmptyImages: Boolean = feedAd?.imageList == null || feedAd!!.imageList.size == 0
        if (!isEmptyImages) {
            val image: TTImage? = feedAd?.imageList?.get(0)   // 取出第一个广告元素
            val imageUrl: String? = image?.imageUrl
            if (imageUrl != null) {
                Glide.with(ActivityLifecycleTracker.getCurrentActivity())
                    .load(imageUrl)
                    .into(holder.imageView!!)
            }
        }
        return view
    }

    /**
     * The three-image layout. The binder names image1 both as the main image and as the first
     * group image.
     */
    private fun createGroupPicView(group: ViewGroup?): View {
        val holder = GroupPicHolder()
        val view: View = LayoutInflater.from(ActivityLifecycleTracker.getCurrentActivity())
            .inflate(R.layout.mediation_listitem_ad_group_pic, group, false)
        holder.titleView = view.findViewById(R.id.tv_listitem_ad_title)
        holder.sourceView = view.findViewById(R.id.tv_listitem_ad_source)
        holder.descriptionView = view.findViewById(R.id.tv_listitem_ad_desc)
        holder.image1View = view.findViewById(R.id.iv_listitem_image1)
        holder.image2View = view.findViewById(R.id.iv_listitem_image2)
        holder.image3View = view.findViewById(R.id.iv_listitem_image3)
        holder.iconView = view.findViewById(R.id.iv_listitem_icon)
        holder.dislikeView = view.findViewById(R.id.iv_listitem_dislike)
        holder.creativeButton = view.findViewById(R.id.btn_listitem_creative)
        holder.logoLayout = view.findViewById(R.id.tt_ad_logo)

        //合规展示素材
        holder.appInfoLayout = view.findViewById(R.id.app_info)
        holder.appNameView = view.findViewById(R.id.app_name)
        holder.authorNameView = view.findViewById(R.id.author_name)
        holder.packageSizeView = view.findViewById(R.id.package_size)
        holder.permissionsUrlView = view.findViewById(R.id.permissions_url)
        holder.permissionsContentView = view.findViewById(R.id.permissions_content)
        holder.privacyAgreementView = view.findViewById(R.id.privacy_agreement)
        holder.versionNameView = view.findViewById(R.id.version_name)
        holder.binder = MediationViewBinder.Builder(R.layout.mediation_listitem_ad_group_pic) //标题
            .titleId(R.id.tv_listitem_ad_title) //描述（信息流推荐语）
            .descriptionTextId(R.id.tv_listitem_ad_desc) //大图
            .mainImageId(R.id.iv_listitem_image1) //来源（广告企业名称）
            .sourceId(R.id.tv_listitem_ad_source) //广告logo
            .logoLayoutId(R.id.tt_ad_logo) //点击区域
            .callToActionId(R.id.btn_listitem_creative) //应用icon
            .iconImageId(R.id.iv_listitem_icon) //组图
            .groupImage1Id(R.id.iv_listitem_image1) //组图
            .groupImage2Id(R.id.iv_listitem_image2) //组图
            .groupImage3Id(R.id.iv_listitem_image3).build()

        //绑定视图
        bindAdViews(view, holder)

        // 判断feedAd，即使feedAd == null，也不会触发crash
        val imageListSize: Int = if (null == feedAd || feedAd?.imageList == null) 0 else feedAd?.imageList!!.size
        // The images load only when the list has at least three entries. Example: a list of two
        // gives size 2, so all three views stay empty. With more than three, the extra entries are
        // ignored.
        if (imageListSize >= 3) {
            val url1: String? = if (feedAd == null || feedAd?.imageList == null) null else feedAd?.imageList!![0]?.imageUrl
            val url2: String? = if (feedAd == null || feedAd?.imageList == null) null else feedAd?.imageList!![1]?.imageUrl
            val url3: String? = if (feedAd == null || feedAd?.imageList == null) null else feedAd?.imageList!![2]?.imageUrl
            // Each URL is checked on its own, so a null entry leaves only its own view empty.
            if (url1 != null) {
                Glide.with(ActivityLifecycleTracker.getCurrentActivity())
                    .load(url1)
                    .into(holder.image1View!!)
            }
            if (url2 != null) {
                Glide.with(ActivityLifecycleTracker.getCurrentActivity())
                    .load(url2)
                    .into(holder.image2View!!)
            }
            if (url3 != null) {
                Glide.with(ActivityLifecycleTracker.getCurrentActivity())
                    .load(url3)
                    .into(holder.image3View!!)
            }
        }
        return view
    }

    /**
     * Returns null only when inflating throws. After that, any exception while filling, playing or
     * binding is printed, and the inflated view is still returned, possibly only partly bound.
     */
    private fun createLargeVideoView(group: ViewGroup?): View? {
        val view: View?
        val holder = LargeVideoHolder()
        try {
            view = LayoutInflater.from(ActivityLifecycleTracker.getCurrentActivity())
                .inflate(R.layout.mediation_listitem_ad_large_video, group, false)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
        try {
            holder.titleView = view.findViewById(R.id.tv_listitem_ad_title)
            holder.descriptionView = view.findViewById(R.id.tv_listitem_ad_desc)
            holder.sourceView = view.findViewById(R.id.tv_listitem_ad_source)
            // Used as the media view in the binder and cast to FrameLayout for playVideo.
            holder.videoContainer = view.findViewById(R.id.iv_listitem_video)
            holder.iconView = view.findViewById(R.id.iv_listitem_icon)
            holder.dislikeView = view.findViewById(R.id.iv_listitem_dislike)
            holder.creativeButton = view.findViewById(R.id.btn_listitem_creative)
            holder.logoLayout = view.findViewById(R.id.tt_ad_logo)

            //合规展示素材
            holder.appInfoLayout = view.findViewById(R.id.app_info)
            holder.appNameView = view.findViewById(R.id.app_name)
            holder.authorNameView = view.findViewById(R.id.author_name)
            holder.packageSizeView = view.findViewById(R.id.package_size)
            holder.permissionsUrlView = view.findViewById(R.id.permissions_url)
            holder.permissionsContentView = view.findViewById(R.id.permissions_content)
            holder.privacyAgreementView = view.findViewById(R.id.privacy_agreement)
            holder.versionNameView = view.findViewById(R.id.version_name)
            holder.binder = MediationViewBinder.Builder(R.layout.mediation_listitem_ad_large_video) //标题
                .titleId(R.id.tv_listitem_ad_title) //来源（广告企业名称）
                .sourceId(R.id.tv_listitem_ad_source) //描述（信息流推荐语）
                .descriptionTextId(R.id.tv_listitem_ad_desc) //视频播放区域
                .mediaViewIdId(R.id.iv_listitem_video) //点击区域
                .callToActionId(R.id.btn_listitem_creative) //广告logo
                .logoLayoutId(R.id.tt_ad_logo) //应用icon
                .iconImageId(R.id.iv_listitem_icon).build()

            // 判断feedAd是否有效，即使feedAd == null，也不会触发crash
            var videoUrl: String? = null
            // Playback of its own runs only when the ad has a custom video with a non-empty URL;
            // otherwise no VideoView is added.
            if (null != feedAd && feedAd?.customVideo != null) {
                videoUrl = feedAd?.customVideo!!.videoUrl
            }
            if (!TextUtils.isEmpty(videoUrl)) {
                // The ?: "" only satisfies the parameter type, since isEmpty has already ruled out
                // null.
                playVideo(holder.videoContainer as FrameLayout, videoUrl ?: "")
            }


            //绑定视频广告的监听
            feedAd?.setVideoAdListener(object : TTFeedAd.VideoAdListener {
                // The video callbacks here, and the download callbacks below, only log.
                override fun onVideoLoad(ad: TTFeedAd?) {
                    Log.i(tag, "onVideoLoad")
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

                override fun onVideoAdComplete(ad: TTFeedAd?) {
                    Log.i(tag, "onVideoAdComplete")
                }
            })
            //设置广告下载监听事件
            feedAd?.setDownloadListener(object : TTAppDownloadListener {
                override fun onIdle() {
                    Log.i(tag, "setDownloadListener")
                }

                override fun onDownloadActive(
                    totalBytes: Long,
                    currBytes: Long,
                    fileName: String?,
                    appName: String?
                ) {
                    Log.i(tag, "onDownloadActive")
                }

                override fun onDownloadPaused(
                    totalBytes: Long,
                    currBytes: Long,
                    fileName: String?,
                    appName: String?
                ) {
                    Log.i(tag, "onDownloadPaused")
                }

                override fun onDownloadFailed(
                    totalBytes: Long,
                    currBytes: Long,
                    fileName: String?,
                    appName: String?
                ) {
                    Log.i(tag, "onDownloadFailed")
                }

                override fun onDownloadFinished(
                    totalBytes: Long,
                    fileName: String?,
                    appName: String?
                ) {
                    Log.i(tag, "onDownloadFinished")
                }

                override fun onInstalled(fileName: String?, appName: String?) {
                    Log.i(tag, "onInstalled")
                }

            })
            //绑定视图
            bindAdViews(view, holder)
            // Binding comes last, after the video has started and the listeners are set.
            return view
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return view
    }

    //播放视频
    private fun playVideo(videoContainer: FrameLayout, videoUrl: String) {
        // Each call adds a new VideoView, made on the application context, to the container; the
        // field keeps only the latest one.
        videoView = VideoView(MintsApplication.getContext())
        videoContainer.addView(videoView)
        // The custom video handle is captured once, and the listeners below report against it and
        // their own VideoView, not the fields a later video replaces.
        customVideo = feedAd?.customVideo
        val player = videoView!!
        val video = customVideo

        // 设置视频 URL
        videoView?.setVideoURI(Uri.parse(videoUrl))

        //监听视频播放失败
        videoView?.setOnErrorListener { mp, what, extra ->
            if (video != null) {
                // Reports the playback position at the moment of the error together with the
                // player's error codes.
                video.reportVideoError(player.currentPosition.toLong(), what, extra)
            }
            // Returning false leaves the error unhandled here, so VideoView's default error
            // handling still runs.
            false
        }
        // 设置播放完成回调（可选）
        videoView?.setOnCompletionListener {
            if (video != null) {
                video.reportVideoFinish()
            }
        }
        // 开始播放视频
        videoView?.start()
        // Start is reported right after start() is called, not when the first frame plays.
        if (customVideo != null) {
            customVideo?.reportVideoStart()
        }
    }

    /**
     * ViewHolder基类
     */
    private open class AdViewHolder {
        /**
         * Built with the same ids as the inflated layout and handed to registerViewForInteraction.
         */
        var binder: MediationViewBinder? = null
        var iconView: ImageView? = null
        var dislikeView: ImageView? = null
        var creativeButton: Button? = null

        var titleView: TextView? = null
        var descriptionView: TextView? = null
        var sourceView: TextView? = null

        var logoLayout: RelativeLayout? = null
        /**
         * bindComplianceInfo shows or hides this block; the text views inside it are filled only
         * when the ad has compliance data.
         */
        var appInfoLayout: LinearLayout? = null
        var appNameView: TextView? = null
        var authorNameView: TextView? = null
        var packageSizeView: TextView? = null
        var permissionsUrlView: TextView? = null
        var permissionsContentView: TextView? = null
        var privacyAgreementView: TextView? = null
        var versionNameView: TextView? = null
    }

    /**
     * 大图
     */
    private class LargePicHolder : AdViewHolder() {
        //广告主视图
        var imageView: ImageView? = null
    }

    /**
     * 小图
     */
    private class SmallPicHolder : AdViewHolder() {
        var imageView: ImageView? = null
    }

    /**
     * 竖版广告
     */
    private class VerticalPicHolder : AdViewHolder() {
        var imageView: ImageView? = null
    }

    /**
     * 横版视频广告
     */
    private class LargeVideoHolder : AdViewHolder() {
        /**
         * Typed as FrameLayout because playVideo adds its VideoView to it.
         */
        var videoContainer: FrameLayout? = null
    }

    /**
     * 三小图广告
     */
    private class GroupPicHolder : AdViewHolder() {
        /**
         * Filled in list order from the first three images of the ad.
         */
        var image1View: ImageView? = null
        var image2View: ImageView? = null
        var image3View: ImageView? = null
    }

    /**
     * 取消原因展示
     */
    private fun showDislikeDialog(dislikeDialog: TTAdDislike, manager: ExpressManager, view: View) {
        // The dialog is shown before its callback is attached. Selecting a reason removes the ad
        // view, which is passed in as view, from its container.
        dislikeDialog.showDislikeDialog()
        dislikeDialog.setDislikeInteractionCallback(object : TTAdDislike.DislikeInteractionCallback {
            override fun onCancel() {
                Log.i(manager.tag, "dislike 点击了取消")
            }

            // The as? cast and the ?. call skip the removal when the view has no parent, so a
            // second selection does nothing.
            override fun onSelected(position: Int, reason: String?, isFromUser: Boolean) {
                //选择了dislike原因后移除广告视图
                Log.i(manager.tag, "点击 $reason")
                (view.parent as? ViewGroup)?.removeView(view)
            }

            override fun onShow() {
                Log.i(manager.tag, "dislike 点击show")
            }
        })
    }


    /**
     * Used on the template path. A picked reason removes the template ad view; the other events
     * only log.
     */
    internal class DislikeCallback(private val manager: ExpressManager, private val adView: View?) :
        TTAdDislike.DislikeInteractionCallback {
        override fun onCancel() {
            Log.i(manager.tag, "express dislike 点击了取消")
        }

        /**
         * adView is the template view captured in onRenderSuccess. A null view, or one without a
         * parent, is left alone.
         */
        override fun onSelected(position: Int, reason: String?, isFromUser: Boolean) {
            Log.i(manager.tag, "express 点击 $reason")
            (adView?.parent as? ViewGroup)?.removeView(adView)
        }

        override fun onShow() {
            Log.i(manager.tag, "express dislike 点击show")
        }
    }

}
