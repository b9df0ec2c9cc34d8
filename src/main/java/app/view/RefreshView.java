/*
 * A view that is told when to finish its refresh.
 */
package app.view;

public interface RefreshView extends BaseView {
    void finishRefresh();
}
