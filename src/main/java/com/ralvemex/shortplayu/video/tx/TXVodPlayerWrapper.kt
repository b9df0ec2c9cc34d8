/*
 * Wraps one TXVodPlayer for one video address and forwards its play-begin and play-end events to
 * the onBegin and onEnd hooks. initPlayer must run first, because startPlay, pausePlay and
 * stopPlay do nothing while player is null. The started flag decides what startPlay does. The
 * first call opens the stream and later calls resume it. stopPlay clears the flag, so the next
 * startPlay opens the stream again.
 */
package com.ralvemex.shortplayu.video.tx

import android.content.Context
import android.os.Bundle
import com.tencent.rtmp.ITXVodPlayListener
import com.tencent.rtmp.TXLiveConstants
import com.tencent.rtmp.TXVodPlayer

/** One VOD player bound to one [VideoModel]; a second startPlay after pausePlay resumes. */
class TXVodPlayerWrapper(private val context: Context) : ITXVodPlayListener {
    private var videoModel: VideoModel? = null
    private var player: TXVodPlayer? = null
    private var started = false
    var onBegin: (() -> Unit)? = null
    var onEnd: (() -> Unit)? = null

    fun setVideoModel(videoModel: VideoModel?) {
        this.videoModel = videoModel
    }

    fun initPlayer() {
        player = TXVodPlayer(context).also { it.setVodListener(this) }
    }

    fun startPlay() {
        val p = player ?: return
        // started turns true only when startVodPlay returns 0. After a failed start, the next
        // startPlay tries to open the stream again instead of resuming a player that never
        // started.
        if (started) p.resume() else started = p.startVodPlay(videoModel?.videoURL) == 0
    }

    fun pausePlay() {
        player?.pause()
    }

    fun stopPlay() {
        player?.stopPlay(true)
        started = false
    }

    /**
     * Anything but a true isPlaying counts as not playing, including having no player.
     */
    fun isPlaying(): Boolean = player?.isPlaying == true

    /** The address being played, or null when nothing plays. */
    fun getPlayingPath(): String? = if (isPlaying()) videoModel?.videoURL else null

    override fun onPlayEvent(player: TXVodPlayer?, event: Int, param: Bundle?) {
        when (event) {
            TXLiveConstants.PLAY_EVT_PLAY_BEGIN -> onBegin?.invoke()
            TXLiveConstants.PLAY_EVT_PLAY_END -> onEnd?.invoke()
        }
    }
}
