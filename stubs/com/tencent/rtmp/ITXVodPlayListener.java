// Stand-in for the Tencent LiteAV player SDK (com.tencent.liteav:LiteAVSDK_Player): the VOD player's event listener.
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXVodPlayListener {
    /**
     * The SDK's listener also has onNetStatus, which this one lacks.
     */
    void onPlayEvent(TXVodPlayer player, int event, Bundle param);
}
