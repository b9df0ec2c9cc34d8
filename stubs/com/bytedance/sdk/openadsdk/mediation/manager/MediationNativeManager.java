// Stand-in for the ad SDK's MediationNativeManager: a feed ad's mediation facts.
package com.bytedance.sdk.openadsdk.mediation.manager;

public class MediationNativeManager extends MediationBaseManager {
    private final boolean express;

    public MediationNativeManager(boolean express, MediationAdEcpmInfo ecpm) {
        super(ecpm);
        this.express = express;
    }

    public boolean isExpress() {
        return express;
    }

    public boolean hasDislike() {
        return false;
    }
}
