/*
 * Holds one player wrapper at a time and ties its callbacks to this view: when playback begins the
 * cover hides, and when it ends the end listener, if any, is told. Setting a new wrapper first
 * releases the old one, which stops it and shows the cover again, so the cover stays up until the
 * new player reports that it has begun. Play, pause and stop do nothing while no player is set.
 */
package com.ralvemex.shortplayu.video.tx;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.ralvemex.shortplayu.R;

import kotlin.Unit;

/** A video surface with its cover (R.id.iv_cover), shown until playback begins. */
public class TXVideoBaseView extends FrameLayout {
    public interface OnVideoEndListener {
        void onVideoEnd();
    }

    private TXVodPlayerWrapper player;
    private OnVideoEndListener onVideoEndListener;
    private final View cover;

    public TXVideoBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.player_item_base_view, this);
        cover = findViewById(R.id.iv_cover);
    }

    public TXVodPlayerWrapper getPlayer() {
        return player;
    }

    public void setOnVideoEndListener(OnVideoEndListener listener) {
        onVideoEndListener = listener;
    }

    public void prepare() {
        cover.setVisibility(VISIBLE);
    }

    public void setTXVodPlayer(TXVodPlayerWrapper wrapper) {
        // Releasing first stops the earlier player before the new one is held.
        release();
        player = wrapper;
        wrapper.setOnBegin(() -> {
            cover.setVisibility(GONE);
            // Returning Unit.INSTANCE satisfies the Kotlin function type that setOnBegin takes.
            return Unit.INSTANCE;
        });
        wrapper.setOnEnd(() -> {
            // The listener is read when the video ends, so one set later still applies.
            if (onVideoEndListener != null) onVideoEndListener.onVideoEnd();
            return Unit.INSTANCE;
        });
    }

    public void startPlay() {
        if (player != null) player.startPlay();
    }

    public void pausePlay() {
        if (player != null) player.pausePlay();
    }

    public void stopPlay() {
        if (player != null) player.stopPlay();
    }

    /** Stops playback and lets the player go; the cover shows again. */
    public void release() {
        // stopPlay must come before player is cleared, since it reaches the player only while the
        // field is set.
        stopPlay();
        player = null;
        cover.setVisibility(VISIBLE);
    }
}
