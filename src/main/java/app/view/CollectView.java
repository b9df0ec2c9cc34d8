/*
 * Callbacks for the collection list and for empty, error, start, done and cancel events.
 */
package app.view;

import com.ralvemex.shortplayu.mvp.model.BannerList;

public interface CollectView extends BaseView {
    void showCollectList(BannerList model);

    void onCollectEmpty();
    void onCollectError();
    void onCollectStart();
    void onCollectDone();
    void onCollectCancel();
}
