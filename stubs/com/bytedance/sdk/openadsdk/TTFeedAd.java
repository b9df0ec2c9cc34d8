// Stand-in for the ad SDK's TTFeedAd. A slot's render type is set on the ad platform; here a numeric code id is
// a template slot (a plain view the SDK renders) and any other a self-render slot (texts the app lays out
// itself, in each image mode in turn). No ad has images, a video, compliance info or a dislike option. An ad
// reports its show once its view is on screen.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.mediation.ad.IMediationViewBinder;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationNativeManager;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class TTFeedAd implements TTNativeAd {
    private static final int[] SELF_RENDER_MODES = {3, 2, 4, 16, 5};
    private static int selfRendered;

    private final Context context;
    private final AdSlot slot;
    private final int imageMode;
    private final MediationNativeManager manager;
    private ExpressRenderListener renderListener;
    private View adView;

    TTFeedAd(Context context, AdSlot slot) {
        this.context = context;
        this.slot = slot;
        boolean express = !slot.codeId.isEmpty() && slot.codeId.chars().allMatch(Character::isDigit);
        // The SDK takes the image mode from the served ad. Here, self-render ads cycle through
        // SELF_RENDER_MODES on a static counter shared by all instances and never reset, even
        // across tests. So the first ad gets 3, the fifth 5 and the sixth 3 again.
        imageMode = express ? 0 : SELF_RENDER_MODES[selfRendered++ % SELF_RENDER_MODES.length];
        manager = new MediationNativeManager(express, new MediationAdEcpmInfo(slot.codeId, "120"));
    }

    public MediationNativeManager getMediationManager() {
        return manager;
    }

    public String getTitle() {
        return "广告";
    }

    public String getDescription() {
        return "示例广告";
    }

    public String getSource() {
        return "广告联盟";
    }

    public String getButtonText() {
        return null;
    }

    public int getInteractionType() {
        return 3;
    }

    public int getImageMode() {
        return imageMode;
    }

    public TTImage getIcon() {
        return null;
    }

    public List<TTImage> getImageList() {
        return Collections.emptyList();
    }

    public ComplianceInfo getComplianceInfo() {
        return null;
    }

    public CustomizeVideo getCustomVideo() {
        return null;
    }

    public Map<String, Object> getMediaExtraInfo() {
        return Collections.emptyMap();
    }

    public View getAdView() {
        if (!manager.isExpress()) return null;
        if (adView == null) {
            TextView view = new TextView(context);
            view.setText(getTitle() + " · " + getDescription());
            view.setGravity(Gravity.CENTER);
            view.setMinHeight(200);
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor(0xFF3F51B5);
            view.setOnClickListener(v -> {
                if (renderListener instanceof MediationExpressRenderListener) ((MediationExpressRenderListener) renderListener).onAdClick();
            });
            onShown(view, () -> {
                if (renderListener instanceof MediationExpressRenderListener) ((MediationExpressRenderListener) renderListener).onAdShow();
            });
            adView = view;
        }
        return adView;
    }

    public void setExpressRenderListener(ExpressRenderListener listener) {
        renderListener = listener;
    }

    public void render() {
        TTAdSdk.post(() -> {
            if (renderListener != null && manager.isExpress()) {
                renderListener.onRenderSuccess(getAdView(), slot.width, slot.height, true);
            }
        });
    }

    public void registerViewForInteraction(Activity activity, ViewGroup container, List<View> clickViews,
                                           List<View> creativeViews, List<View> directDownloadViews,
                                           AdInteractionListener listener, IMediationViewBinder binder) {
        for (View v : clickViews) if (v != null) v.setOnClickListener(c -> listener.onAdClicked(c, this));
        for (View v : creativeViews) if (v != null) v.setOnClickListener(c -> listener.onAdCreativeClick(c, this));
        onShown(container, () -> listener.onAdShow(this));
    }

    public TTAdDislike getDislikeDialog(Activity activity) {
        return new TTAdDislike() {
            private DislikeInteractionCallback callback;

            @Override
            public void showDislikeDialog() {
                // The dialog is never drawn here: onShow and then onCancel fire at once, whereas
                // the SDK waits for the user and may report onSelected.
                TTAdSdk.post(() -> {
                    if (callback == null) return;
                    callback.onShow();
                    callback.onCancel();
                });
            }

            @Override
            public void setDislikeInteractionCallback(DislikeInteractionCallback callback) {
                this.callback = callback;
            }
        };
    }

    /**
     * setDislikeCallback, setVideoAdListener and setDownloadListener keep nothing here, so those
     * callbacks never fire; the SDK stores and calls them.
     */
    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
    }

    public void setVideoAdListener(VideoAdListener listener) {
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public void destroy() {
        renderListener = null;
    }

    private static void onShown(View view, Runnable shown) {
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                shown.run();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public interface CustomizeVideo {
        String getVideoUrl();

        void reportVideoStart();

        void reportVideoFinish();

        void reportVideoError(long position, int what, int extra);
    }

    public interface VideoAdListener {
        void onVideoLoad(TTFeedAd ad);

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay(TTFeedAd ad);

        void onVideoAdPaused(TTFeedAd ad);

        void onVideoAdContinuePlay(TTFeedAd ad);

        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete(TTFeedAd ad);
    }
}
