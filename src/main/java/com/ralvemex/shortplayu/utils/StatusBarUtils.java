/*
 * Turns status bar icons dark by trying two vendor-specific window mechanisms through reflection,
 * then the platform light-status-bar flag, then the ImmersionBar library. setStatusBarDarkMode
 * runs those attempts in that order and reports which one took effect. setTransparentStatusBar
 * separately makes the status bar transparent so content draws under it.
 */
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

    public static boolean setMeizuStatusBarDarkIcon(Window window, boolean dark) {
        if (window != null) {
            try {
                WindowManager.LayoutParams attributes = window.getAttributes();
                Field darkFlagField = WindowManager.LayoutParams.class.getDeclaredField(
                        "MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                // Both fields are looked up by name on the platform LayoutParams class; where they
                // do not exist, getDeclaredField throws and the method returns false.
                Field flagsField = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlagField.setAccessible(true);
                flagsField.setAccessible(true);
                // The flag is a static constant, read with a null target, while the flags value
                // belongs to this window's attributes.
                int darkFlag = darkFlagField.getInt(null);
                int flags = flagsField.getInt(attributes);
                if (dark) {
                    // Sets or clears only the flag bit: flags 0b0100 with flag 0b0001 become
                    // 0b0101 for dark and stay 0b0100 for light.
                    flags |= darkFlag;
                } else {
                    flags &= ~darkFlag;
                }
                flagsField.setInt(attributes, flags);
                // Writing the modified attributes back is what applies the change to the window.
                window.setAttributes(attributes);
                return true;
            } catch (Exception unused) {
            }
        }
        return false;
    }

    public static boolean setMiuiStatusBarDarkMode(Activity activity, boolean dark) {
        Window window = activity.getWindow();
        if (window != null) {
            Class<?> windowClass = window.getClass();
            try {
                Class<?> layoutParamsClass = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                // The vendor class is resolved by name; if it is absent, Class.forName throws and
                // false is returned.
                int darkModeFlag = layoutParamsClass.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParamsClass);
                Method method = windowClass.getMethod("setExtraFlags", Integer.TYPE, Integer.TYPE);
                if (dark) {
                    // setExtraFlags takes a value and a mask: passing the flag as both sets it,
                    // and passing 0 with the flag as mask clears it.
                    method.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    method.invoke(window, 0, darkModeFlag);
                }
                try {
                    if (Build.VERSION.SDK_INT >= 23) {
                        // setSystemUiVisibility replaces any visibility flags set before, and the
                        // light branch resets them all to 0.
                        if (dark) {
                            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR (API 23) draws dark status bar icons.
                            activity.getWindow().getDecorView()
                                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                        } else {
                            activity.getWindow().getDecorView().setSystemUiVisibility(0);
                        }
                    }
                    // Once the vendor call has succeeded, the result is true even if this platform
                    // step throws.
                    return true;
                } catch (Exception unused) {
                    return true;
                }
            } catch (Exception unused2) {
            }
        }
        return false;
    }

    public static int setStatusBarDarkMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= 19) {
            // Return codes: 1 for the first vendor path, 2 for the second vendor path, 3 for the
            // platform flag on API 23+. It returns 0 for the ImmersionBar path on API 19 to 22 and
            // for API below 19, where nothing is changed.
            if (setMiuiStatusBarDarkMode(activity, true)) {
                return 1;
            } else if (setMeizuStatusBarDarkIcon(activity.getWindow(), true)) {
                return 2;
            } else if (Build.VERSION.SDK_INT >= 23) {
                activity.getWindow().getDecorView()
                        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                return 3;
            } else {
                com.gyf.immersionbar.ImmersionBar.with(activity).statusBarDarkFont(true, 0.5f).init();
            }
        }
        return 0;
    }

    @TargetApi(19)
    public static void setTransparentStatusBar(Activity activity) {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 21) {
            Window window = activity.getWindow();
            // FLAG_TRANSLUCENT_STATUS must be off for the bar colour to show;
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed by setStatusBarColor.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Colour 0 is fully transparent, so with the layout flags above, content shows through
            // the status bar.
            window.setStatusBarColor(0);
        } else if (sdk >= 19) {
            // API 19 and 20 only get the translucent flag; below 19 nothing changes.
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
