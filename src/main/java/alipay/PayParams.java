/*
 * Each pay call starts a new thread that calls PayTask.payV2 and reads resultStatus from its
 * reply. It then posts exactly one of the three callbacks to the main thread, through a Handler on
 * the main looper.
 */
package alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

import callback.PayCallback;

/**
 * Pays through the Alipay SDK. Its pay call blocks, so it runs off the main thread; the result
 * ("resultStatus" 9000 paid, 6001 cancelled, anything else failed) comes back on the main thread.
 */
public class PayParams {
    private static final String PAID = "9000";
    private static final String CANCELLED = "6001";

    public void pay(Activity activity, OrderParams order, PayCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Map<String, String> result = new PayTask(activity).payV2(order.getParams(), true);
            String status = result.get("resultStatus");
            main.post(() -> {
                if (PAID.equals(status)) {
                    callback.success();
                } else if (CANCELLED.equals(status)) {
                    callback.cancel();
                } else {
                    // Any status other than 9000 or 6001 lands here, with the status as a number
                    // and the memo. For example, "4000" gives code 4000.
                    callback.onFailure(toCode(status), result.get("memo"));
                }
            });
        }).start();
    }

    private static int toCode(String status) {
        try {
            // A null or non-numeric status makes parseInt throw NumberFormatException, which is
            // turned into -1.
            return Integer.parseInt(status);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
