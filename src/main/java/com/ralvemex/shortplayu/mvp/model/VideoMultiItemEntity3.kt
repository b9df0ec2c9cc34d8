/*
 * A row carrying several VedioBean or an ad FrameLayout. adView is @Transient, so Java
 * serialization skips the view.
 */
package com.ralvemex.shortplayu.mvp.model

import android.widget.FrameLayout

import com.chad.library.adapter.base.entity.MultiItemEntity

import java.io.Serializable

data class VideoMultiItemEntity3(
    override val itemType: Int,
    var videos: List<VedioBean>?,
    @Transient var adView: FrameLayout?
) : MultiItemEntity, Serializable
