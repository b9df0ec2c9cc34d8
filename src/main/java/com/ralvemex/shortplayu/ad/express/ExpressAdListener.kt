/*
 * Feed ad loading reports back through this interface; both layout arguments are nullable, so
 * handle a null container.
 */
package com.ralvemex.shortplayu.ad.express

import android.widget.FrameLayout

/**
 * A feed ad's delivery: the loaded container, a rendered template (true when the ad is taken), or
 * no ad.
 */
interface ExpressAdListener {
    fun loadSuccess(layout: FrameLayout?)

    fun renderSuccess(layout: FrameLayout?): Boolean

    fun loadFail()
}
