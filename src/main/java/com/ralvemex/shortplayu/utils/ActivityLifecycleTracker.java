/*
 * Counts activities between their start and stop callbacks to tell when the app goes to the
 * background and when it returns, and keeps a weak handle to the latest created activity alongside
 * the app's ActivityStack. When the count falls to zero, the stop time is stored and a splash ad
 * preload starts. When a non-splash activity later starts with the count at zero, at least 30
 * seconds have passed and the ad is ready, SplashForeAdActivity is launched over it. Resuming and
 * destroying MainActivity drive a lazily created MainScreenAds.
 */
package com.ralvemex.shortplayu.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.ralvemex.shortplayu.ui.activitys.SplashForeAdActivity;

import java.lang.ref.WeakReference;

import app.bootstrap.ActivityStack;
import app.presenter.MainScreenAds;
import ad.splash.SplashAdManager;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Static, so every application passed to register gets this same tracker and its counters.
     */
    private static ActivityLifecycleTracker instance = null;
    /**
     * Number of activities currently between onActivityStarted and onActivityStopped; zero means
     * the app is in the background.
     */
    private int startedCount = 0;
    /**
     * Weak, so a destroyed activity can still be garbage collected, after which get() returns
     * null.
     */
    private static WeakReference<Activity> currentActivity = null;
    /**
     * Wall-clock millis of the last time startedCount reached zero; it is 0 until then.
     */
    private long stoppedTime = 0;
    private MainScreenAds adManager;

    public static Activity getCurrentActivity() {
        return currentActivity.get();
    }

    /**
     * One tracker per process, registered with the application that asks (a test host creates a
     * new application for each test).
     */
    public static ActivityLifecycleTracker register(Application application) {
        if (instance == null) {
            instance = new ActivityLifecycleTracker();
        }
        application.registerActivityLifecycleCallbacks(instance);
        return instance;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        currentActivity = new WeakReference<>(activity);
        ActivityStack.getInstance().push(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (activity == null) return;
        String simpleName = activity.getClass().getSimpleName();
        // Splash and VIP screens are counted but skip the return check, so a launched
        // SplashForeAdActivity does not trigger another launch of itself.
        if (TextUtils.equals(simpleName, "SplashActivity") || TextUtils.equals(simpleName, "SplashAdActivity")
                || TextUtils.equals(simpleName, "SplashForeAdActivity") || TextUtils.equals(simpleName, "VipActivity")) {
            startedCount++;
            System.out.println("mcg __>>>>>>>:: onActivityStarted simpleName=" + simpleName + "  进入 count=" + startedCount);
            return;
        }
        // coming back from background: show the splash ad after at least 30 seconds away
        if (startedCount == 0) {
            // Integer division truncates: 29,999 ms away gives 29 and no ad, while 45,000 ms gives
            // 45. Before any stop, stoppedTime is 0, so the difference is the full epoch time and
            // only ad readiness decides.
            long diffInSeconds = (System.currentTimeMillis() - stoppedTime) / DateUtils.SECOND_IN_MILLIS;
            System.out.println("mcg -->>>>>::  diffInSeconds=" + diffInSeconds + "      adSuccessStatus=" + SplashAdManager.INSTANCE.isReady());
            if (diffInSeconds >= 30
                    && SplashAdManager.INSTANCE.isReady()
            ) {
                // The ad screen is launched from the activity being started, and that activity is
                // still counted below.
                activity.startActivity(new Intent(activity, SplashForeAdActivity.class));
            }
        }
        startedCount++;
        System.out.println("mcg __>>>>>>>:: onActivityStarted simpleName=" + simpleName + "  进入 count=" + startedCount);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity == null) return;
        String simpleName = activity.getClass().getSimpleName();
        if (TextUtils.equals(simpleName, "MainActivity")) {
            // One MainScreenAds is created on the first resume and reused for every later
            // MainActivity instance.
            if (adManager == null) {
                adManager = new MainScreenAds();
            }

            // The MainActivity being resumed, not the most recently created activity.
            adManager.onMainResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        String simpleName = activity.getClass().getSimpleName();
        startedCount--;
        System.out.println("mcg __>>>>>>>:: onActivityStopped simpleName=" + simpleName + "  关闭 count=" + startedCount);
        // A stop with no matching counted start would drive the count negative; clamping it keeps
        // the next start recognised as a return from the background.
        if (startedCount < 0) startedCount = 0;
        if (startedCount == 0) {
            System.out.println("mcg -->>>>>::  onActivityStopped");
            stoppedTime = System.currentTimeMillis();
            // The stopped activity is handed to the preload so that isReady can report true on the
            // next return.
            SplashAdManager.INSTANCE.preload(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the MainScreenAds call is guarded, so the stack pop below runs even if that call
        // throws.
        try {
            if (TextUtils.equals(activity.getClass().getSimpleName(), "MainActivity")) {
                if (adManager != null) {
                    adManager.onMainDestroyed();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ActivityStack.getInstance().pop(activity);
    }
}
