/*
 * Reads total RAM from the first line of /proc/meminfo, which the kernel reports in kB, and rounds
 * it up to whole gigabytes. Any read or parse failure leaves the value at 0 and yields "0GB".
 */
package com.ralvemex.shortplayu.utils

import java.io.BufferedReader
import java.io.FileReader
import kotlin.math.ceil

object MemoryInfo {
    fun getTotalMemory(): String {
        var initial_memory: Long = 0
        try {
            val file = FileReader("/proc/meminfo") //读取meminfo
            val bufferedReader = BufferedReader(file, 8192)
            val firstLine = bufferedReader.readLine()
            val fields = firstLine.split("\\s+".toRegex()).toTypedArray() //按个数不固定的空白拆分
            initial_memory = fields[1].toInt().toLong()
            bufferedReader.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Dividing kB by 1,048,576 and taking the ceiling turns 3,900,000 kB (about 3.72) into
        // 4GB.
        return ceil(initial_memory.toFloat() / (1024 * 1024.0)).toInt()
            .toString() + "GB"
    }
}
