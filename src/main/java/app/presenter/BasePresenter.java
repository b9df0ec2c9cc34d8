package app.presenter;

import app.bootstrap.ApiManager;
import app.view.BaseView;

/**
 * Holds the view between attachView and detachView; detaching also cancels the requests made
 * under this presenter's requestTag.
 */
public abstract class BasePresenter<V extends BaseView> {

    private final Object requestTag = new Object();

    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
        ApiManager.cancel(requestTag);
    }

    public V getView() {
        return view;
    }

    public boolean isViewDetached() {
        return view == null;
    }

    public Object getRequestTag() {
        return requestTag;
    }
}
