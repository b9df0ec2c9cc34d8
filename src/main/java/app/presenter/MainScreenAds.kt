/*
 * Preloads the next reward ad each time the main screen resumes, skipping a null activity, and
 * destroys every feed ad held by MainExpressManager when that screen is destroyed.
 */
package app.presenter

import android.app.Activity
import com.ralvemex.shortplayu.ad.AdManager
import com.ralvemex.shortplayu.ad.express.MainExpressManager

/**
 * The main screen's ads: each time it comes back the next reward ad is preloaded, and its feed ads
 * go with it.
 */
class MainScreenAds {
    fun onMainResumed(activity: Activity?) {
        activity?.let { AdManager.instance.preloadRewardAd(it, true) }
    }

    fun onMainDestroyed() {
        MainExpressManager.instance.destroyAll()
    }
}
