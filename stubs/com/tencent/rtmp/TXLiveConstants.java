// Stand-in for the Tencent LiteAV player SDK (com.tencent.liteav:LiteAVSDK_Player): the play event codes.
package com.tencent.rtmp;

public final class TXLiveConstants {
    public static final int PLAY_EVT_PLAY_BEGIN = 2004;
    public static final int PLAY_EVT_PLAY_END = 2006;

    private TXLiveConstants() {
    }
}
