/*
 * Callbacks every view shares: errors, a loading indicator and application access.
 */
package app.view;

import com.ralvemex.shortplayu.MintsApplication;

public interface BaseView {
    void showError(String msg);

    void showLoading(String msg);

    void hideLoading();

    MintsApplication getMintsApplication();
}
