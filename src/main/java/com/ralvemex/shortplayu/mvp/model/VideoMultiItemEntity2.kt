/*
 * Same row shape as VideoMultiItemEntity but holding a VedioBean, and either payload may be null.
 */
package com.ralvemex.shortplayu.mvp.model

import com.ralvemex.shortplayu.video.tx.VideoModel

import com.chad.library.adapter.base.entity.MultiItemEntity

import java.io.Serializable

data class VideoMultiItemEntity2(
    override val itemType: Int,
    var video: VedioBean?,
    var videoModel: VideoModel?
) : MultiItemEntity, Serializable
