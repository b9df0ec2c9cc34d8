// Stand-in for the ad SDK's MediationSplashRequestInfo: the fallback network of a splash load.
package com.bytedance.sdk.openadsdk.mediation.ad;

public abstract class MediationSplashRequestInfo {
    /**
     * All four arguments are dropped here, while the SDK's class keeps them.
     */
    public MediationSplashRequestInfo(String adnName, String adnSlotId, String appId, String appKey) {
    }
}
