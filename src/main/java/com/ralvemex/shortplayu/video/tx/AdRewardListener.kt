package com.ralvemex.shortplayu.video.tx

import com.ralvemex.shortplayu.ad.AdCallback
import java.util.HashMap

/**
 * Callback for the fallback reward ad shown when the first one closes without a reward.
 */
internal class AdRewardListener(private val activity: TxVideoActivity) : AdCallback {

    override fun onSuccess() {
    }

    override fun onClose(map: HashMap<String, Any>?) {
        // Unlike the first callback, no "num" is added to the map.
        map?.also {
            it["vedioId"] = TxVideoActivity.getVideoBean(activity)!!.vedioId
            TxVideoActivity.getPresenterOf(activity).unlockByAd(it)
        }
    }

    /**
     * A failed load or show (a close goes to onClose) shows the busy message.
     */
    override fun onFail() {
        activity.showError("广告太火爆了，请稍候再试")
    }
}
