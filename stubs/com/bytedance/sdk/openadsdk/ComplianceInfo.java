// Stand-in for the ad SDK's ComplianceInfo: the app facts a download ad must show.
package com.bytedance.sdk.openadsdk;

import java.util.Map;

public interface ComplianceInfo {
    String getAppName();

    String getDeveloperName();

    String getPrivacyUrl();

    String getAppVersion();

    Map<String, String> getPermissionsMap();
}
