/*
 * Callbacks for paging: deliver one page of banners, or signal that no further pages follow.
 */
package app.view;

import com.ralvemex.shortplayu.mvp.model.BannerList;

public interface BannerPageView extends BaseView {

    void showPagedBanners(BannerList bannerList);

    void showPageEnd();

}
