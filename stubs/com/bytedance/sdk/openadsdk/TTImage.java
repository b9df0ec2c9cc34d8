// Stand-in for the ad SDK's TTImage: one image of an ad.
package com.bytedance.sdk.openadsdk;

public interface TTImage {
    String getImageUrl();
}
