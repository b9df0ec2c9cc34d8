/*
 * Formats dates with SimpleDateFormat using patterns held in private fields, and checks elapsed
 * minutes against a timeout. formatDate(Long, String?) expects seconds, not milliseconds, while
 * addDays and formatDate(Date?) both output the dotted yyyy.MM.dd form.
 */
package com.ralvemex.shortplayu.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object DateFormatter {
    private var datePattern = "yyyy-MM-dd"
    private var compactDatePattern = "yyyyMMdd"
    private var dayPattern = "dd"
    private var cnMonthDayPattern = "MM月dd日"
    private var slashDatePattern = "yyyy/MM/dd"
    private var timePattern = "HH:mm:ss"
    private var dotDatePattern = "yyyy.MM.dd"
    private var dateTimePattern = "yyyy-MM-dd HH:mm:ss"
    private var compactDateTimePattern = "yyyyMMddHHmmss"
    private var fileTimestampPattern = "yyyyMMdd_HHmmssSS"
    private var cnDatePattern = "yyyy年MM月dd日"

    fun formatDate(timestamp: Long, pattern: String?): String {
        // The timestamp is in seconds, so it is multiplied by 1000. A new formatter is built on
        // each call, so no instance is shared.
        return SimpleDateFormat(pattern).format(Date(timestamp * 1000))
    }

    fun formatDate(date: Date?): String {
        return SimpleDateFormat(dotDatePattern).format(date)
    }


    fun getDatePattern():String{
        return datePattern
    }

    fun addDays(date: Date, days: Int): String {
        val calendar = Calendar.getInstance()
        calendar.time = date
        // Calendar rolls overflowing days into the next month, so Jan 30 plus 5 days gives Feb 4.
        calendar[Calendar.DAY_OF_MONTH] = calendar[Calendar.DAY_OF_MONTH] + days
        return formatDate(calendar.time)
    }


    /**
     * 检查距上次更新是否已超过 timeout 分钟
     */
    fun isTimeout(lastUpdateTime:Long,timeout:Int):Boolean{
        val currentTime = System.currentTimeMillis()
        val diffTime = currentTime - lastUpdateTime
      // Division floors to whole minutes, so 5m59s with a timeout of 5 is not yet over. A
      // lastUpdateTime of 0 or less never counts as timed out.
      return  diffTime / (60 * 1000)> timeout && lastUpdateTime > 0
    }

}
