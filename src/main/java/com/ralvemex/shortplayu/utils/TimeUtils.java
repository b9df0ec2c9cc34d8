/*
 * Turns a past epoch-millis timestamp into a Chinese relative-time label, using the default
 * calendar and locale.
 */
package com.ralvemex.shortplayu.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    public static String formatTimeAgo(long time) {
        Date date = new Date(time);
        return toRelativeTime(date);
    }

    private static String toRelativeTime(Date date) {
        String result = "";
        // The calendar is reused for the given date, so every current-time field is read before
        // setTime.
        Calendar now = Calendar.getInstance();
        int yearNow = now.get(Calendar.YEAR);
        int dayOfYearNow = now.get(Calendar.DAY_OF_YEAR);
        int hourOfDayNow = now.get(Calendar.HOUR_OF_DAY);
        int minuteNow = now.get(Calendar.MINUTE);
        int secondNow = now.get(Calendar.SECOND);

        now.setTime(date);
        int yearOfDate = now.get(Calendar.YEAR);
        int dayOfYearOfDate = now.get(Calendar.DAY_OF_YEAR);
        int hourOfDayOfDate = now.get(Calendar.HOUR_OF_DAY);
        int minuteOfDate = now.get(Calendar.MINUTE);

        if (yearNow != yearOfDate) {  // if year isn't same, display year/month/day format
            result = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(date);
            return result;
        }

        // The day difference uses day-of-year within one year only; 31 December to 1 January of
        // the next year falls into the full-date branch above.
        int diffDays = dayOfYearNow - dayOfYearOfDate;
        if (diffDays > 7) {  //  if date isn't within 7 days, display month/day format
            result = new SimpleDateFormat("MM月dd日", Locale.getDefault()).format(date);
            return result;
        }

        if (diffDays > 0) {  // if date is within 7 days, display n days ago
            if (diffDays == 1) {
                result = "昨天";
            } else {
                result = diffDays + "天前";
            }
            return result;
        }

        int diffHours = hourOfDayNow - hourOfDayOfDate;
        if (diffHours > 0) {  // if hour isn't same, display n hours ago
            // Borrows an hour when the minute has not come round yet: at 10:05 a 09:50 date gives
            // 60 − 50 + 5 = 15 minutes ago, and at 12:05 it gives 3 − 1 = 2 hours ago.
            if (minuteNow < minuteOfDate) {
                if (diffHours == 1) {
                    result = 60 - minuteOfDate + minuteNow + "分钟前";
                } else {
                    result = diffHours - 1 + "小时前";
                }
            } else {
                result = diffHours + "小时前";
            }
            return result;
        }

        // Read after setTime, so this is the second of the given date.
        int secondOfDate = now.get(Calendar.SECOND);
        int diffMinutes = minuteNow - minuteOfDate;
        if (diffMinutes > 0) {  // if minute isn't same, display n minutes ago
            // Same borrow at minute level: at 10:05:10 a 10:03:40 date gives 1 minute ago, and a
            // 10:04:40 date gives the just-now label.
            if (secondNow < secondOfDate) {
                if (diffMinutes == 1) {
                    result = "刚刚";
                } else {
                    result = diffMinutes - 1 + "分钟前";
                }
            } else {
                result = diffMinutes + "分钟前";
            }
            return result;
        }

        // Also reached for times later today, where every difference is zero or negative.
        result = "刚刚";
        return result;
    }
}
