/*
 * Like VideoMultiItemEntity plus a nullable type string. itemType is a var here, so a row's layout
 * type can be reassigned after creation.
 */
package com.ralvemex.shortplayu.mvp.model

import com.ralvemex.shortplayu.video.tx.VideoModel

import com.chad.library.adapter.base.entity.MultiItemEntity

import java.io.Serializable

data class VideoMultiItemEntity4(
    override var itemType: Int,
    var video: IndexList.VedioEpisodeBean?,
    var videoModel: VideoModel?,
    var type: String?
) : MultiItemEntity, Serializable
