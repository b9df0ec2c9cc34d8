/*
 * Keeps one rewarded video ad loaded ahead of time so it can be shown on demand, using a single
 * shared instance whose fields carry state between calls. preloadAd decides from loadState and two
 * timestamps whether to start loadAd, whose listener moves loadState to 2 and stores the cached
 * ad. showRewardAd shows that ad only when it is cached, fresh and ready, and otherwise reports
 * failure; either way it drops loadState back to 0. rewardListener then reports the winning price
 * when the ad shows, starts the next preload through AdManager, and hands the collected ad details
 * to the callback on close.
 */
package app.reward;

import android.app.Activity;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.ralvemex.shortplayu.ad.AdCallback;
import com.ralvemex.shortplayu.ad.AdManager;
import com.ralvemex.shortplayu.utils.DateFormatter;
import com.ralvemex.shortplayu.utils.LogUtils;

import app.bootstrap.EventReporter;
import state.AppState;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 预加载激励广告逻辑，gromore 竞价广告封装
 * 按需预加载，每次在回调onAdShow后 调用预加载 方法，
 * 下次播放尝试展示广告，展示失败回调失败；展示前判断缓存的广告是否在50分钟内，
 * 预加载请求在1分钟内则阻止预加载，或者缓存的广告在50分钟内则拦截 预加载
 * onRewardVideoCached回调为预加载成功，并缓存资源，getMediationManager().isReady() 资源准备就绪，才能保证可以正常展示
 */
public class PreloadRewardVideo {
    private static final String TAG = "a";

    /**
     * Created on the first getInstance call and returned on every later one; the constructor is
     * private, so all callers share the state below.
     */
    private static PreloadRewardVideo instance;
    private TTRewardVideoAd rewardVideoAd;
    /**
     * Set by showRewardAd and cleared in onAdClose; callbacks from any later load go to whatever
     * callback is stored at that moment, including none.
     */
    private AdCallback callback;

    private String carrierType = "";
    private String adCode = "";
    private String ecpm = "";
    private String adSource = "";
    /**
     * Held weakly so this long-lived instance does not keep a finished activity from being
     * collected, which means each get may return null.
     */
    private WeakReference<Activity> activityRef;

    private int loadState = 0;    //0 未加载 1 预加载中 2 预加载成功

    private long lastCacheTime = 0;   //上一次 预加载成功的时间戳
    private long lastRequestTime = 0;  //上一次 发起预加载请求的时间戳
    private boolean isPreLoad = false;   //调用预加载广告时  为true ，反之 为展示前的加载

    public static PreloadRewardVideo getInstance() {
        if (instance == null) {
            instance = new PreloadRewardVideo();
        }
        return instance;
    }

    private PreloadRewardVideo() {

    }

    /**
     * Builds the slot and starts an asynchronous load whose results arrive only through the
     * listener, which writes loadState, lastCacheTime and rewardVideoAd. Only the Activity-taking
     * onRewardVideoCached counts as success; the other callbacks do nothing.
     */
    private void loadAd(Activity activity) {
        TTAdManager ttAdManager = TTAdSdk.getAdManager();
        TTAdNative adNative = ttAdManager.createAdNative(activity);

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_REWARD_CODE_ID")
                .setUserID("")   //上传给广告平台的用户Id
                .setOrientation(1)
                .setMediationAdSlot(new MediationAdSlot.Builder()
                        .setRewardAmount(2000)
                        .setRewardName("")
                        .build())
                .build();

        adNative.loadRewardVideoAd(adSlot,
                new TTAdNative.RewardVideoAdListener() {
                    //广告加载失败的回调
                    @Override
                    public void onError(int code, String message) {
                        // Resetting to 0 lets the next preloadAd or showRewardAd see the slot as
                        // empty rather than stuck loading.
                        loadState = 0;     //0 未加载 1 预加载中 2 预加载成功
                        LogUtils.logError(TAG, "gromore预加载 激励视频广告-->onError  "  + code + message + "isPreLoad[为true是预加载调用]=" + isPreLoad);
                        //不是预加载调用时，通知回调加载失败
                        if (!isPreLoad && callback != null) {
                            callback.onFail();
                        }
                        // isPreLoad is a shared field read when the error arrives, so it reflects
                        // the most recent preloadAd call, not necessarily the one that started
                        // this load.
                        isPreLoad = false;
                    }

                    //广告缓存成功的回调
                    @Override
                    public void onRewardVideoCached(final TTRewardVideoAd ad) {
                        LogUtils.logPair(TAG, "gromore预加载 激励视频广告-->" + " 4、onRewardVideoCached ");
                        loadState = 2;     //0 未加载 1 预加载中 2 预加载成功
                        // Publishes readiness app-wide; showRewardAd sets it back to false
                        // whenever it consumes the slot.
                        AppState.setDetailAdReady(true);
                        lastCacheTime = System.currentTimeMillis(); //记录本次 预加载成功后的 时间戳
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        rewardVideoAd = ad;
                    }

                    //广告物料加载成功的回调
                    @Override
                    public void onRewardVideoAdLoad(TTRewardVideoAd ad) {

                    }

                    //广告视频的缓存成功回调
                    @Override
                    public void onRewardVideoCached() {
                    }
                });
    }

    /**
     * 激励视频预加载，主动预加载时isPreload传true否则传false
     */
    public void preloadAd(Activity activity, boolean isPreload) {
        // Stored first so that the error path of a load started here knows whether to notify the
        // callback.
        isPreLoad = isPreload;                                //是否是 预加载调用的方法
        // Both checks are computed up front with limits of 50 for the cache stamp and 1 for the
        // request stamp; a zero stamp is excluded below by the > 0 guards, not by isTimeout.
        boolean isCacheExpire = DateFormatter.INSTANCE.isTimeout(lastCacheTime, 50);
        boolean isRequestExpire = DateFormatter.INSTANCE.isTimeout(lastRequestTime, 1);

        activityRef = new WeakReference<>(activity);
        // Example: with loadState 2 and a cache still inside its limit, nothing is requested, but
        // once the cache passes the limit a new request starts. With loadState 1, a request
        // younger than its limit blocks another, and an older one is treated as stalled and
        // replaced.
        LogUtils.logPair(TAG, "gromore预加载 激励视频广告-> 1、进入预加载  isPreLoad[为true是预加载调用]=" + isPreload);
        //未加载、缓存时间检测通过，或请求时间检测通过且仍在预加载中时，发起预加载请求
        if (loadState == 0
                || (lastCacheTime > 0 && isCacheExpire)
                || (lastRequestTime > 0 && isRequestExpire && loadState == 1)) {
            // The activity was just wrapped, so this is empty only if a null activity was passed,
            // in which case no request is recorded.
            if (activityRef.get() == null) {
                return;
            }
            // Stamping the request time before the load starts is what makes a second call within
            // the request limit skip while loadState is 1.
            lastRequestTime = System.currentTimeMillis();       //记录本次 预加载请求的 时间戳
            loadState = 1;
            LogUtils.logPair(TAG, "gromore预加载 激励视频广告-> 2、执行预加载去了=" + loadState);
            loadAd(activity);
        }
    }

    /**
     * 展示预加载好的激励视频广告，无法展示时回调失败
     */
    public void showRewardAd(Activity activity, final AdCallback callback, String carrierType) {
        // Callback and carrier type are stored before any check so that the failures below and a
        // later onClose reach this caller.
        this.carrierType = carrierType;
        this.callback = callback;
        this.activityRef = new WeakReference<>(activity);
        // Nothing was requested or the last load failed, so there is no ad to wait for.
        if (loadState == 0) {
            LogUtils.logError(TAG, "gromore预加载 激励视频广告--> showRewardAd" + "  isLoadSuccess=" + loadState);
            if (callback != null) {
                callback.onFail();
            }
            return;
        }
        // A load younger than the request limit is still in flight and fails at once. An older one
        // with loadState 1 falls through to the final check, which then fails because loadState is
        // not 2.
        boolean isRequestExpire = DateFormatter.INSTANCE.isTimeout(lastRequestTime, 1);

        //上一个广告还在预加载中
        if (loadState == 1 && !isRequestExpire) {
            LogUtils.logError(TAG, "gromore预加载 激励视频广告-->请求未超过1分钟且上一个广告还在异步加载中" + "  isLoadSuccess=" + loadState + "   isPreingOversped=" + isRequestExpire);
            if (callback != null) {
                callback.onFail();
            }
            return;
        }
        // Showing needs all of these: a cached ad (state 2) within the cache limit, reported ready
        // by the mediation manager, and an activity that is still alive. If any one is missing,
        // onFail is reported.
        boolean isCacheExpire = DateFormatter.INSTANCE.isTimeout(lastCacheTime, 50);

        //进行广告展示
        if (loadState == 2 && !isCacheExpire && rewardVideoAd != null && rewardVideoAd.getMediationManager().isReady() && activityRef.get() != null) {
            // rewardListener is attached to this ad here; it is what reports the price, starts the
            // next preload and passes close data to the callback.
            rewardVideoAd.showRewardVideoAd(activityRef.get());
            rewardVideoAd.setRewardAdInteractionListener(rewardListener);
        } else {
            if (callback != null) {
                callback.onFail();
            }
            LogUtils.logError(TAG, "gromore预加载 激励视频广告--> 5、展示广告时失败了，广告可能超时45分钟 onError ");
        }
        // Whether shown or failed, the slot is consumed, so the next preloadAd sees state 0 and
        // requests a fresh ad.
        loadState = 0; //0 未加载 1 预加载中 2 预加载成功
        AppState.setDetailAdReady(false);
    }

    //广告展示监听回调
    private final TTRewardVideoAd.RewardAdInteractionListener rewardListener = new TTRewardVideoAd.RewardAdInteractionListener() {
        @Override
        public void onAdShow() {
            // Price details are read only when the mediation manager exposes the shown ad's ecpm;
            // they are kept for onAdClose, and the ecpm is reported with adType 2.
            if (rewardVideoAd != null && rewardVideoAd.getMediationManager() != null && rewardVideoAd.getMediationManager().getShowEcpm() != null) {
                PreloadRewardVideo.this.adCode = rewardVideoAd.getMediationManager().getShowEcpm().getSlotId();
                PreloadRewardVideo.this.ecpm = rewardVideoAd.getMediationManager().getShowEcpm().getEcpm();
                PreloadRewardVideo.this.adSource = rewardVideoAd.getMediationManager().getShowEcpm().getSdkName();
                HashMap<String, Object> params = new HashMap<>();
                params.put("adType", "2");
                params.put("cpmFen", PreloadRewardVideo.this.ecpm);
                EventReporter.getInstance().report(params);
            }

            LogUtils.logPair(TAG, "gromore预加载 激励视频广告-->onAdShow");
            // activityRef is the one set by the latest showRewardAd or preloadAd; the next ad is
            // requested through AdManager with true as its preload flag.
            Activity bindActivity = activityRef.get();
            if (bindActivity != null) {
                LogUtils.logPair(TAG, "gromore预加载 激励视频广告->onAdShow  触发预加载下次广告");
                AdManager.Companion.getInstance().preloadRewardAd(bindActivity, true);
            }
        }

        @Override
        public void onAdVideoBarClick() {
            LogUtils.logPair(TAG, "gromore预加载 激励视频广告-->onAdVideoBarClick");
        }

        @Override
        public void onAdClose() {
            LogUtils.logPair(TAG, "gromore预加载 激励视频广告-->onAdClose");
            // The map carries the values gathered in onAdShow and showRewardAd; if onAdShow found
            // no ecpm, these keep whatever an earlier show set, or empty strings.
            HashMap<String, Object> map = new HashMap<>();
            map.put("adcode", adCode);
            map.put("ecpm", ecpm);
            map.put("adSource", adSource);
            map.put("carrierType", carrierType);
            map.put("adid", "YOUR_REWARD_CODE_ID");

            if (callback != null) {
                callback.onClose(map);
            }
            // Once cleared, a load error or cached ad arriving before the next showRewardAd finds
            // no callback to notify.
            callback = null;
        }

        @Override
        public void onVideoComplete() {
            LogUtils.logPair(TAG, "gromore预加载 激励视频广告-->onVideoComplete");
        }

        @Override
        public void onVideoError() {
            // Marks the slot empty so the next preloadAd requests again; the callback is not
            // cleared here.
            loadState = 0;     //0 未加载 1 预加载中 2 预加载成功
            LogUtils.logError(TAG, "gromore预加载 激励视频广告-->onVideoError");
            if (callback != null) {
                callback.onFail();
            }
        }

        @Override
        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
        }

        @Override
        public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {

        }

        @Override
        public void onSkippedVideo() {

        }
    };
}
