// Stand-in for the ad SDK's mediation manager of one ad: whether it can show, and its price.
package com.bytedance.sdk.openadsdk.mediation.manager;

public class MediationBaseManager {
    private final MediationAdEcpmInfo ecpm;
    private boolean ready = true;

    public MediationBaseManager(MediationAdEcpmInfo ecpm) {
        this.ecpm = ecpm;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public MediationAdEcpmInfo getShowEcpm() {
        return ecpm;
    }
}
