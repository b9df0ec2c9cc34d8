/*
 * Callbacks to show the turntable's configuration and mark the start of a spin.
 */
package app.view;

import com.ralvemex.shortplayu.mvp.model.NineListBean;

public interface TurntableView extends BaseView {
    void showTurntable(NineListBean data);
    void onSpinStart();
}
