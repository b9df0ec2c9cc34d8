/*
 * Shows short or long centred messages in one shared custom toast, built from R.layout.toast_view
 * on first use and updated in place afterwards. Each call starts a new thread that only posts the
 * work to the main looper. On the main thread the toast is built or updated and then shown.
 */
package com.ralvemex.shortplayu.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvemex.shortplayu.R;

public class ToastUtils {

    /**
     * One toast for the whole process, reused so that repeated calls replace the text instead of
     * queueing separate toasts.
     */
    private static Toast toast = null;
    private static Object lock = new Object();
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void showShortToast(final Context context, final String message) {
        showToast(context, message, Toast.LENGTH_SHORT, Gravity.CENTER);
    }

    public static void showLongToast(final Context context, final String message) {
        showToast(context, message, Toast.LENGTH_LONG, Gravity.CENTER);
    }

    private static void showToast(final Context context, final String message, final int duration,
                                  final int gravity) {
        // Null or empty messages are dropped before any thread is started.
        if (message == null || TextUtils.isEmpty(message)) {
            return;
        }

        new Thread(new Runnable() {

            @Override
            public void run() {
                // All toast handling runs on the main thread through this handler.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock) {
                            if (message == null || TextUtils.isEmpty(message)) {
                                return;
                            }

                            if (toast != null) {
                                // Build.VERSION.SDK holds the API level as a string; only below 12
                                // is the toast cancelled before it is reused.
                                if (Integer.valueOf(Build.VERSION.SDK) < 12) {
                                    toast.cancel();
                                }

                                View view = toast.getView();
                                // The text is replaced only when the toast's view is a TextView;
                                // otherwise the previous text is shown again.
                                if (view != null && view instanceof TextView) {
                                    TextView tv = (TextView) view;
                                    tv.setText(message);
                                }
                            } else {
                                // Built on the application context, so this static toast holds
                                // no caller's activity.
                                toast = new Toast(context.getApplicationContext());
                                View toastView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.toast_view, null);
                                // The layout's root view must be a TextView, or this cast throws.
                                TextView toastTextView = (TextView) toastView;
                                toastTextView.setText(message);
                                toast.setView(toastView);
                            }

                            toast.setDuration(duration);
                            // Centred, with an 80-pixel downward offset.
                            toast.setGravity(gravity, 0, 80);
                            toast.show();
                        }
                    }
                });
            }
        }).start();
    }
}
