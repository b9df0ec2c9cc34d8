/*
 * Callbacks for the index video feed: its videos and VIP info, unlocked items, and the success or
 * failure of collect, cancel-collect and unlock.
 */
package app.view;

import com.ralvemex.shortplayu.mvp.model.IndexList;
import com.ralvemex.shortplayu.mvp.model.VipBean;

public interface IndexView extends BaseView {

    void onCollectSuccess();
    void onCollectFailed();
    void onCancelCollectFailed();
    void onCancelCollectSuccess();

    void showIndexVideos(IndexList data);
    void showVipInfo(VipBean data);
    void showUnlockedIndex(IndexList data);
    void onUnlockSuccess();
    void onUnlockFailed();
}
