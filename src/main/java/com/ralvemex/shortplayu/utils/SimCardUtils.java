/*
 * Reads SIM details through the telephony services. Per-slot SIM state and subscriber ID come from
 * calling int-argument methods by reflection. The subscriber ID, or the SIM operator code, is
 * mapped by its leading digits to one of three fixed carrier names or "unknown". Failures end in
 * null, false, -1 or "unknown" rather than an exception reaching the caller.
 */
package com.ralvemex.shortplayu.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.annotation.RequiresApi;

public class SimCardUtils {
    private static final String TAG = "n";

    public static Object invokeTelephonyMethod(Context context, String methodName, int arg) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Looks up a public method with the given name and one int parameter on the runtime
            // class of the service. A missing method, a rejected call or any other exception
            // yields null after the stack trace is printed.
            Object result = Class.forName(telephonyManager.getClass().getName()).getMethod(methodName, Integer.TYPE).invoke(telephonyManager, Integer.valueOf(arg));
            if (null != result) {
                return result;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logObject(e.getMessage());
            return null;
        }
    }

    public static String getCarrierName(Context context, int slot) {
        // slot is a SIM slot index; getSubId needs API 22 and yields -1 on failure, which is still
        // passed on.
        if (isSimReady(context, slot) && Build.VERSION.SDK_INT >= 22) {
            // Below API 22, or with no ready SIM in the slot, the result is null rather than
            // "unknown".
            return toCarrierName((String) invokeTelephonyMethod(context, "getSubscriberId", getSubId(context, slot)));
        }
        return null;
    }

    private static String toCarrierName(String code) {
        if (code != null) {
            // Codes are compared by prefix, so a full subscriber ID and a five-digit operator code
            // both match; each of the three groups maps to one fixed name.
            if (code.startsWith("46000") || code.startsWith("46002") || code.startsWith("46004") || code.startsWith("46007")) {
                return "中国移动";
            }
            if (code.startsWith("46001") || code.startsWith("46006") || code.startsWith("46009")) {
                return "中国联通";
            }
            if (code.startsWith("46003") || code.startsWith("46005") || code.startsWith("46011")) {
                return "中国电信";
            }
        }
        return "unknown";
    }

    public static String getSimOperatorName(Context context) {
        try {
            // getSimOperator gives the SIM's mobile country and network code, such as "46001",
            // which matches the second group; an empty or unmatched code gives "unknown".
            return toCarrierName(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator());
        } catch (Exception unused) {
            return "unknown";
        }
    }

    public static boolean isSimReady(Context context, int slot) {
        Object state = invokeTelephonyMethod(context, "getSimState", slot);
        if (state == null) {
            return false;
        }
        // The reflected call returns a boxed int, so its string form parses back to a SIM_STATE
        // constant.
        int simState = Integer.parseInt(state.toString());
        // Every state other than unknown and absent counts as ready.
        return simState != TelephonyManager.SIM_STATE_ABSENT && simState != TelephonyManager.SIM_STATE_UNKNOWN;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    public static int getSubId(Context context, int slot) {
        SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        try {
            // The reflected getSubId result is cast to an int array and only its first entry is
            // used; a null result or any reflection failure gives -1.
            Object result = Class.forName(subscriptionManager.getClass().getName()).getMethod("getSubId", Integer.TYPE).invoke(subscriptionManager, Integer.valueOf(slot));
            if (result != null) {
                Log.d(TAG, "slotId:" + slot + ";" + ((int[]) result)[0]);
                return ((int[]) result)[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }
}
