package app.view;

import com.ralvemex.shortplayu.mvp.model.BannerList;

/**
 * Video list view with load, load-more, refresh, error and empty callbacks.
 */
public interface VideoListView extends BaseView {

    void onLoadStart();
    void onLoadMoreComplete();
    void onRefreshComplete();
    void onLoadError();
    void onListEmpty();

    void showVideoBanners(BannerList model);
}
