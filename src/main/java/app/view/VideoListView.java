package app.view;

import com.ralvemex.shortplayu.mvp.model.BannerList;

/**
 * Video list view with the list, its empty state, and the outcomes of collect and cancel-collect.
 */
public interface VideoListView extends BaseView {

    void onCollectSuccess();
    void onCancelCollectSuccess();
    void onCancelCollectFailed();
    void onCollectFailed();
    void onListEmpty();

    void showVideoBanners(BannerList model);
}
