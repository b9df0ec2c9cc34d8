package com.ralvemex.shortplayu.mvp.model

import android.widget.FrameLayout

import entity.MultiTypeItem

import java.io.Serializable

data class VideoMultiItemEntity3(
    override val itemType: Int,
    var videos: List<VedioBean>?,
    var adView: FrameLayout?
) : MultiTypeItem, Serializable
