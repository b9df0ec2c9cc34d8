/*
 * Reads the version name from the package manager and gives an empty string when it is null.
 */
package info

import android.content.Context

object AppInfo {
    /** The version name the manifest gives. */
    fun getVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
}
