// Stand-in for the ad SDK's IMediationViewBinder: which views of a self-render layout show what.
package com.bytedance.sdk.openadsdk.mediation.ad;

public interface IMediationViewBinder {
}
