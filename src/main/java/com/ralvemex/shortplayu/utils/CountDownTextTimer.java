/*
 * Counts down and writes the remaining time to a TextView every 100 ms as hours, minutes, seconds
 * and two further digits, ending at 00:00:00. It then notifies a listener shared by all instances.
 */
package com.ralvemex.shortplayu.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

public class CountDownTextTimer extends CountDownTimer {
    private int MILLIS_PER_SECOND = 1000;
    private int MILLIS_PER_MINUTE = MILLIS_PER_SECOND * 60;
    private int MILLIS_PER_HOUR = MILLIS_PER_MINUTE * 60;
    private TextView textView;
    private static OnFinishListener listener;

    public CountDownTextTimer(long millisInFuture, TextView textView) {
        super(millisInFuture, 100);
        this.textView = textView;
    }

    @Override
    public void onFinish() {
        textView.setText("00:00:00");
        if (listener != null) {
            listener.onFinish();
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Peels off whole hours, then minutes, then seconds: 3,725,450 ms gives 1, 2 and 5 with
        // 450 left, shown as 01时02分05秒45.
        long hour = millisUntilFinished / (this.MILLIS_PER_HOUR);
        long minute = (millisUntilFinished - hour * (this.MILLIS_PER_HOUR)) / (this.MILLIS_PER_MINUTE);
        long second = (millisUntilFinished - hour * (this.MILLIS_PER_HOUR) - minute * (this.MILLIS_PER_MINUTE)) / (this.MILLIS_PER_SECOND);
        long decimal = millisUntilFinished - hour * (this.MILLIS_PER_HOUR) - minute * (this.MILLIS_PER_MINUTE) - second * (this.MILLIS_PER_SECOND);

        String strHour = padTwoDigits(hour);
        String strMinute = padTwoDigits(minute);
        String strSecond = padTwoDigits(second);
        String strDecimal = formatTenths(decimal);
        textView.setText(strHour + "时" + strMinute + "分" + strSecond + "秒" + strDecimal);
    }

    public interface OnFinishListener {
        void onFinish();
    }

    private String formatTenths(long decimal) {
        String strDecimal = "00";
        String format = String.valueOf(decimal);
        // Drops the last digit of the leftover millis, so 450 gives "45" and 105 gives "10"; 100
        // or less gives "00".
        if (decimal > 100) {
            strDecimal = format.substring(0, (format.length() - 1));
        }
        return strDecimal;
    }

    private String padTwoDigits(long value) {
        // Pads single digits only, so 100 hours or more print in full.
        return value >= 10 ? String.valueOf(value) : "0" + (value);
    }
}
