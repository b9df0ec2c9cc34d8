package app.view;

import com.ralvemex.shortplayu.mvp.model.BannerList;

/**
 * Video list view with load, load-more, refresh, error and empty callbacks.
 */
public interface VideoListView extends BaseView {

    void onCollectSuccess();
    void onCancelCollectSuccess();
    void onCancelCollectFailed();
    void onCollectFailed();
    void onListEmpty();

    void showVideoBanners(BannerList model);
}
