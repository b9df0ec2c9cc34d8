/*
 * Single callback that delivers the recommended banner list to the view.
 */
package app.view;

import com.ralvemex.shortplayu.mvp.model.RecommendBannerList;

public interface RecommendView extends BaseView {
    void showRecommendList(RecommendBannerList data);
}
