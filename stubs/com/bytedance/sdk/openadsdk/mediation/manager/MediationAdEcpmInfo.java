// Stand-in for the ad SDK's MediationAdEcpmInfo: the price an ad was shown at.
package com.bytedance.sdk.openadsdk.mediation.manager;

public class MediationAdEcpmInfo {
    private final String slotId;
    private final String ecpm;

    public MediationAdEcpmInfo(String slotId, String ecpm) {
        this.slotId = slotId;
        this.ecpm = ecpm;
    }

    public String getSlotId() {
        return slotId;
    }

    public String getEcpm() {
        return ecpm;
    }

    /**
     * Fixed here; the SDK names the network that actually served the ad.
     */
    public String getSdkName() {
        return "pangle";
    }
}
