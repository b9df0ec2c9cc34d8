// Stand-in for the ad SDK's CSJSplashAd: a plain full-screen view that reports its show once on screen,
// a tap as a click, and closes by itself after three seconds.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

public class CSJSplashAd {
    static final long SHOW_MS = 3000;
    /** The close type of a splash ad whose countdown ran out. */
    static final int CLOSE_COUNTDOWN = 2;

    private final Context context;
    private final MediationBaseManager manager;
    private SplashAdListener listener;
    private View splashView;

    CSJSplashAd(Context context, AdSlot slot) {
        this.context = context;
        manager = new MediationBaseManager(new MediationAdEcpmInfo(slot.codeId, "300"));
    }

    public MediationBaseManager getMediationManager() {
        return manager;
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }

    public View getSplashView() {
        if (splashView == null) {
            TextView view = new TextView(context);
            view.setText("广告");
            view.setGravity(Gravity.CENTER);
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor(0xFF00796B);
            view.setOnClickListener(v -> {
                if (listener != null) listener.onSplashAdClick(this);
            });
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    if (listener != null) listener.onSplashAdShow(CSJSplashAd.this);
                    // No skip button is drawn, so the close always comes with CLOSE_COUNTDOWN; the
                    // SDK's splash view also lets the user skip, reported with another close type.
                    TTAdSdk.postDelayed(() -> {
                        if (listener != null) listener.onSplashAdClose(CSJSplashAd.this, CLOSE_COUNTDOWN);
                    }, SHOW_MS);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
            splashView = view;
        }
        return splashView;
    }

    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);

        void onSplashAdClick(CSJSplashAd ad);
    }
}
