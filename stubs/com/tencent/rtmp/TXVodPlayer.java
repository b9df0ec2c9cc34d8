// Stand-in for the Tencent LiteAV player SDK (com.tencent.liteav:LiteAVSDK_Player): the VOD player.
// It decodes nothing: it keeps the URL and the play state, and on the main thread reports the begin of
// playback and, after CLIP_MS of play time (pauses not counted), its end.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class TXVodPlayer {
    public static final long CLIP_MS = 15_000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable end = this::onEnd;
    private ITXVodPlayListener listener;
    private String url;
    private boolean playing;
    private long playedMs;
    private long resumedAt;

    public TXVodPlayer(Context context) {
    }

    public void setVodListener(ITXVodPlayListener listener) {
        this.listener = listener;
    }

    public int startVodPlay(String url) {
        stopPlay(true);
        if (url == null || url.isEmpty()) return -1;
        this.url = url;
        playedMs = 0;
        run();
        report(TXLiveConstants.PLAY_EVT_PLAY_BEGIN);
        return 0;
    }

    public void pause() {
        if (!playing) return;
        handler.removeCallbacks(end);
        playedMs += SystemClock.uptimeMillis() - resumedAt;
        playing = false;
    }

    public void resume() {
        if (!playing && url != null && playedMs < CLIP_MS) run();
    }

    /**
     * clearLastFrame is ignored here; in the SDK it decides whether the last frame stays on the
     * view.
     */
    public int stopPlay(boolean clearLastFrame) {
        handler.removeCallbacks(end);
        playing = false;
        url = null;
        return 0;
    }

    public boolean isPlaying() {
        return playing;
    }

    private void run() {
        playing = true;
        resumedAt = SystemClock.uptimeMillis();
        handler.postDelayed(end, CLIP_MS - playedMs);
    }

    private void onEnd() {
        playing = false;
        playedMs = CLIP_MS;
        report(TXLiveConstants.PLAY_EVT_PLAY_END);
    }

    private void report(int event) {
        // Events carry a null Bundle here, where the SDK passes one with the event's details.
        if (listener != null) listener.onPlayEvent(this, event, null);
    }
}
