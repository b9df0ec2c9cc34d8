/*
 * Callbacks for home screen data: banners, recommended banners, the index list, hot style types,
 * and a recommended video left as a raw JsonObject.
 */
package app.view;

import com.google.gson.JsonObject;
import com.ralvemex.shortplayu.mvp.model.BannerList;
import com.ralvemex.shortplayu.mvp.model.HotStyleTypesList;
import com.ralvemex.shortplayu.mvp.model.IndexList;

public interface HomeView extends BaseView {
    void showBannerList(BannerList model);

    void showRecommendBanners(BannerList data);

    void showIndexList(IndexList data);

    void showHotStyleTypes(HotStyleTypesList data);

    void showRecommendVedio(JsonObject data);
}
