/*
 * Callbacks for a refreshable banner list with retry and empty states.
 */
package app.view;

import com.ralvemex.shortplayu.mvp.model.BannerList;

public interface BannerView extends BaseView {
    void showBanners(BannerList model);

    void showRetry();

    void dismissRefresh();

    void showEmpty();
}
