package com.ralvemex.shortplayu.video.tx

import java.io.Serializable

/** One playable video: its address. */
class VideoModel(val videoURL: String?) : Serializable
