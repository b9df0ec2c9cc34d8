/*
 * Callbacks that show the viewing history or its empty state.
 */
package app.view;

import com.ralvemex.shortplayu.mvp.model.BannerList;

public interface HistoryView extends BaseView {
    void showHistory(BannerList model);
    void showHistoryEmpty();
}
