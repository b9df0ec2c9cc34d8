/*
 * One row for a multi-type list adapter. itemType picks the row's layout, and the row holds an
 * optional episode and VideoModel.
 */
package com.ralvemex.shortplayu.mvp.model

import com.ralvemex.shortplayu.video.tx.VideoModel

import com.chad.library.adapter.base.entity.MultiItemEntity

import java.io.Serializable

data class VideoMultiItemEntity(
    override val itemType: Int,
    var video: IndexList.VedioEpisodeBean?,
    var videoModel: VideoModel?
) : MultiItemEntity, Serializable
