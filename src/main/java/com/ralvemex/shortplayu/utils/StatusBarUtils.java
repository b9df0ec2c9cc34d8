package com.ralvemex.shortplayu.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtils {

    /**
     * Sets or clears a vendor dark-icon bit in the window flags by reflection; returns false for a
     * null window or when the fields do not exist.
     */
    public static boolean setMeizuStatusBarDarkIcon(Window window, boolean z) {
        if (window != null) {
            try {
                WindowManager.LayoutParams attributes = window.getAttributes();
                Field declaredField = WindowManager.LayoutParams.class.getDeclaredField(
                        "MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field declaredField2 = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                declaredField.setAccessible(true);
                declaredField2.setAccessible(true);
                int i = declaredField.getInt(null);
                int i2 = declaredField2.getInt(attributes);
                if (z) {
                    i2 |= i;
                } else {
                    // Clearing ANDs with the complement so the other flag bits are kept.
                    i = ~i;
                    i2 &= i;
                }
                declaredField2.setInt(attributes, i2);
                // The attributes must be set again for the changed flag to apply.
                window.setAttributes(attributes);
                return true;
            } catch (Exception unused) {
            }
        }
        return false;
    }

    public static boolean setMiuiStatusBarDarkMode(Activity activity, boolean z) {
        Window window = activity.getWindow();
        if (window != null) {
            Class<?> cls = window.getClass();
            try {
                Class<?> cls2 = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                int i = cls2.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(cls2);
                String extra="setExtraFlags";
                // Both calls pass the flag as the second argument; the first argument is the flag
                // to set it or 0 to clear it.
                Method method = cls.getMethod(extra, Integer.TYPE, Integer.TYPE);
                if (z) {
                    method.invoke(window, i, i);
                } else {
                    method.invoke(window, 0, i);
                }
                try {
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (z) {
                            // 8192 is SYSTEM_UI_FLAG_LIGHT_STATUS_BAR (API 23), which draws dark
                            // status bar icons.
                            activity.getWindow().getDecorView()
                                    .setSystemUiVisibility(8192 | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                        } else {
                            activity.getWindow().getDecorView().setSystemUiVisibility(0);
                        }
                    }
                    // Once the vendor call succeeded, a failure here still reports success.
                    return true;
                } catch (Exception unused) {
                    return true;
                }
            } catch (Exception unused2) {
            }
        }
        return false;
    }

    /**
     * Tries each route in order and returns which one applied: 1 and 2 vendor flags, 3 light
     * status bar; 0 below API 19 or when the library fallback ran.
     */
    public static int setStatusBarDarkMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= 19) {
            if (setMiuiStatusBarDarkMode(activity, true)) {
                return 1;
            } else if (setMeizuStatusBarDarkIcon(activity.getWindow(), true)) {
                return 2;
            } else if (Build.VERSION.SDK_INT >= 23) {
                activity.getWindow().getDecorView()
                        .setSystemUiVisibility(8192 | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                return 3;
            } else {
                com.gyf.immersionbar.ImmersionBar.with(activity).statusBarDarkFont(true, 0.5f).init();
            }
        }
        return 0;
    }

    @TargetApi(19)
    public static void setTransparentStatusBar(Activity activity) {
        int i = Build.VERSION.SDK_INT;
        if (i >= 21) {
            Window window = activity.getWindow();
            // 67108864 is FLAG_TRANSLUCENT_STATUS and must be off for the bar colour to show; 1280
            // is LAYOUT_STABLE plus LAYOUT_FULLSCREEN; Integer.MIN_VALUE is
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, needed by setStatusBarColor.
            window.clearFlags(67108864);
            window.getDecorView().setSystemUiVisibility(1280);
            window.addFlags(Integer.MIN_VALUE);
            window.setStatusBarColor(0);
        } else if (i >= 19) {
            // Before API 21 only the translucent flag is available.
            activity.getWindow().setFlags(67108864, 67108864);
        }
    }
}
