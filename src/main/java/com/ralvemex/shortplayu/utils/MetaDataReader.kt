/*
 * Looks up a string in the app's manifest meta-data by key. It returns an empty string when the
 * context is null, the key is empty, there is no meta-data or the key is absent.
 */
package com.ralvemex.shortplayu.utils

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils

object MetaDataReader {
    fun readMetaData(context: Context?, key: String): String {
        if (context == null || TextUtils.isEmpty(key)) return ""
        try {
            var value = ""
            val packageManager = context.getPackageManager()
            if (packageManager != null) {
                val applicationInfo = packageManager.getApplicationInfo(
                    context.packageName,
                    PackageManager.GET_META_DATA
                )
                val metaData = applicationInfo.metaData
                if (metaData != null) {
                    // getString returns null for a missing key or a non-string value, and the
                    // elvis operator turns that into an empty string.
                    value = metaData.getString(key) ?: ""
                }
            }
            return value
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return ""
    }
}
