/*
 * Converts dp to pixels, reads screen size from a context's display metrics and detaches views
 * from their parent. The context-based helpers return 0 instead of throwing.
 */
package com.ralvemex.shortplayu.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class ScreenUtils {
    public static int dipToPxDefault(int dip) {
        // This uses system display metrics rather than a context and
        // truncates.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, Resources.getSystem().getDisplayMetrics());
    }

    public static float getAdjustedWidthSmall(Context context) {
        // Screen width in pixels minus 30 dp; 1080 px at density 3 gives 1080 − 90 = 990.
        return getScreenWidth(context) - dipToPxDefault(30);
    }

    public static float getAdjustedWidth(Context context) {
        // Screen width minus 60 dp; 1080 px at density 3 gives 1080 − 180 = 900.
        return getScreenWidth(context) - dipToPxDefault(60);
    }

    public static int dip2px(Context context, float dp) {
        try {
            // Adding 0.5 before the cast rounds positive results to the nearest pixel: 10 dp at
            // density 2.75 gives 27.5 + 0.5 = 28.
            return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5f);
        } catch (Exception e) {
            return 0;
        }
    }

    public static int dp2px(Context context, float dp) {
        // Same computation and fallback as dip2px.
        try {
            return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5f);
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getScreenHeight(Context context) {
        try {
            return context.getResources().getDisplayMetrics().heightPixels;
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getScreenWidth(Context context) {
        try {
            return context.getResources().getDisplayMetrics().widthPixels;
        } catch (Exception e) {
            return 0;
        }
    }

    public static void removeFromParent(View view) {
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        // Nothing happens when the view has no parent or its parent is not a ViewGroup.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }
}
