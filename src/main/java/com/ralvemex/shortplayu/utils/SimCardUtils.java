package com.ralvemex.shortplayu.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.annotation.RequiresApi;

public class SimCardUtils {
    private static final String TAG = "n";

    /**
     * Calls a one-int TelephonyManager method by reflection; returns null if it is missing, throws
     * or returns null.
     */
    public static Object invokeTelephonyMethod(Context context, String str, int i) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            Object invoke = Class.forName(telephonyManager.getClass().getName()).getMethod(str, Integer.TYPE).invoke(telephonyManager, Integer.valueOf(i));
            if (null != invoke) {
                return invoke;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logObject(e.getMessage());
            return null;
        }
    }

    public static String getCarrierName(Context context, int i) {
        // i is a SIM slot index; getSubId needs API 22 and yields -1 on failure, which is still
        // passed on.
        if (isSimReady(context, i) && Build.VERSION.SDK_INT >= 22) {
            return toCarrierName((String) invokeTelephonyMethod(context, "getSubscriberId", getSubId(context, i)));
        }
        return null;
    }

    /**
     * Matches the first five digits (MCC 460 plus MNC) to a carrier display name; null or
     * unmatched input gives "unknown".
     */
    private static String toCarrierName(String str) {
        if (!(str == null || str == null)) {
            if (str.startsWith("46000") || str.startsWith("46002") || str.startsWith("46004") || str.startsWith("46007")) {
                return "中国移动";
            }
            if (str.startsWith("46001") || str.startsWith("46006") || str.startsWith("46009")) {
                return "中国联通";
            }
            if (str.startsWith("46003") || str.startsWith("46005") || str.startsWith("46011")) {
                return "中国电信";
            }
        }
        return "unknown";
    }

    public static String getSimOperatorName(Context context) {
        try {
            return toCarrierName(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator());
        } catch (Exception unused) {
            return "unknown";
        }
    }

    public static boolean isSimReady(Context context, int i) {
        Object invokeTelephonyMethod = invokeTelephonyMethod(context, "getSimState", i);
        if (invokeTelephonyMethod == null) {
            return false;
        }
        int parseInt = Integer.parseInt(invokeTelephonyMethod.toString());
        // 0 and 1 are SIM_STATE_UNKNOWN and SIM_STATE_ABSENT; every other state counts as ready.
        return (parseInt == 1 || parseInt == 0) ? false : true;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    public static int getSubId(Context context, int i) {
        SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        try {
            Object invoke = Class.forName(subscriptionManager.getClass().getName()).getMethod("getSubId", Integer.TYPE).invoke(subscriptionManager, Integer.valueOf(i));
            if (invoke != null) {
                Log.d(TAG, "slotId:" + i + ";" + ((int[]) invoke)[0]);
                return ((int[]) invoke)[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }
}
