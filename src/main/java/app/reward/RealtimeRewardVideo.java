/*
 * Loads a rewarded video ad at the moment it is asked for and shows it as soon as it is cached,
 * keeping no readiness state. showRewardAd records the caller's callback, carrier type and
 * activity in a shared instance and calls loadAd; the load listener then shows the ad through the
 * stored activity or reports onFail. rewardListener reports success and the winning price, starts
 * a preload of the next ad through AdManager, and passes the collected ad details to the callback
 * when the ad closes.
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
import com.ralvemex.shortplayu.utils.LogUtils;

import app.bootstrap.EventReporter;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 实时加载激励广告，gromore 竞价广告封装
 * 点击就加载，缓存成功就展示，加载或展示失败时回调失败
 */
public class RealtimeRewardVideo {

    private static final String TAG = "b";

    /**
     * Single shared instance: a second showRewardAd before the first load returns overwrites
     * callback and activityRef, so both loads report to the newer caller.
     */
    private static RealtimeRewardVideo instance;
    private TTRewardVideoAd rewardVideoAd;
    private WeakReference<Activity> activityRef;
    private AdCallback callback;
    private String carrierType = "";
    private String adCode = "";
    private String ecpm = "";
    private String adSource = "";

    public static RealtimeRewardVideo getInstance() {
        if (instance == null) {
            instance = new RealtimeRewardVideo();
        }
        return instance;
    }

    private RealtimeRewardVideo() {

    }

    /**
     * Each call creates a new request; the only result kept between calls is rewardVideoAd, which
     * the cache callback replaces.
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
                        // Unlike PreloadRewardVideo, this reports every load error to the stored
                        // callback.
                        LogUtils.logError(TAG, "gromore实时加载 激励视频广告-->onError  "  + code + message);
                        if (callback != null) {
                            callback.onFail();
                        }
                    }

                    //广告缓存成功的回调，资源就绪后直接展示
                    @Override
                    public void onRewardVideoCached(final TTRewardVideoAd ad) {
                        LogUtils.logPair(TAG, "gromore实时加载 激励视频广告-->" + " 4、onRewardVideoCached");
                        rewardVideoAd = ad;
                        // activityRef is null only if showRewardAd was never called, and empty once
                        // its activity is gone; isReady() is checked because caching alone does not
                        // ensure the ad can show.
                        if (rewardVideoAd == null || activityRef == null || activityRef.get() == null || !rewardVideoAd.getMediationManager().isReady()) {
                            LogUtils.logError(TAG, "gromore实时加载 onRewardVideoCached  onError  ");
                            if (callback != null) {
                                callback.onFail();
                            }
                        } else {
                            rewardVideoAd.setRewardAdInteractionListener(rewardListener);
                            rewardVideoAd.showRewardVideoAd(activityRef.get());
                        }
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
     * 点击即加载激励视频，加载成功后直接展示
     */
    public void showRewardAd(Activity activity, final AdCallback callback, String carrierType) {
        // There is no check for a load already running, so each call starts a new one.
        this.carrierType = carrierType;
        this.callback = callback;
        this.activityRef = new WeakReference<>(activity);
        loadAd(activity);
    }

    //广告展示监听回调
    private final TTRewardVideoAd.RewardAdInteractionListener rewardListener = new TTRewardVideoAd.RewardAdInteractionListener() {
        @Override
        public void onAdShow() {
            // Success is reported only when the ad actually shows, not when it is cached.
            if (callback != null) {
                callback.onSuccess();
            }

            // Price fields are stored for onAdClose and reported with adType 2 only when the
            // mediation manager exposes the shown ad's ecpm.
            if (rewardVideoAd != null && rewardVideoAd.getMediationManager() != null && rewardVideoAd.getMediationManager().getShowEcpm() != null) {
                RealtimeRewardVideo.this.adCode = rewardVideoAd.getMediationManager().getShowEcpm().getSlotId();
                RealtimeRewardVideo.this.ecpm = rewardVideoAd.getMediationManager().getShowEcpm().getEcpm();
                RealtimeRewardVideo.this.adSource = rewardVideoAd.getMediationManager().getShowEcpm().getSdkName();
                HashMap<String, Object> params = new HashMap<>();
                params.put("adType", "2");
                params.put("cpmFen", RealtimeRewardVideo.this.ecpm);
                EventReporter.getInstance().report(params);
            }

            LogUtils.logPair(TAG, "gromore实时加载 激励视频广告-->onAdShow");
            // The next ad is requested with true as the preload flag as soon as this one shows;
            // activityRef is the one set by showRewardAd.
            Activity bindActivity = activityRef.get();
            if (bindActivity != null) {
                LogUtils.logPair(TAG, "gromore实时加载 激励视频广告->onAdShow  触发预加载下次广告");
                AdManager.Companion.getInstance().preloadRewardAd(bindActivity, true);
            }
        }

        @Override
        public void onAdVideoBarClick() {

        }

        @Override
        public void onAdClose() {
            LogUtils.logPair(TAG, "gromore实时加载 激励视频广告-->onAdClose" + "   nowAdcode=" + adCode);
            // Close data combines carrierType from showRewardAd with the values from onAdShow; if
            // onAdShow found no ecpm, the fields keep earlier values or stay empty.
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
            LogUtils.logPair(TAG, "gromore实时加载 激励视频广告-->onVideoComplete");
        }

        @Override
        public void onVideoError() {
            // A playback failure goes to the same onFail as a load failure, and the callback is
            // not cleared here.
            if (callback != null) {
                callback.onFail();
            }
            LogUtils.logError(TAG, "gromore实时加载 激励视频广告-->onVideoError");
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
