/*
 * Presenters extend this class to get one request tag per instance, so every request made through
 * load or ApiManager.sync(requestTag) ends with detachView. A reply that arrives after detaching
 * is dropped rather than shown.
 */
package app.presenter;

import com.ralvemex.library.net.neterror.Throwable;
import com.ralvemex.shortplayu.mvp.model.BaseResponse;

import app.bootstrap.ApiManager;
import app.network.ApiSubscriber;
import app.view.BaseView;
import rx.Observable;
import rx.functions.Action1;

/**
 * Holds the view between attachView and detachView; detaching also cancels the requests made
 * under this presenter's requestTag.
 */
public abstract class BasePresenter<V extends BaseView> {

    /**
     * A fresh object for each presenter, so detaching one presenter never cancels another's
     * requests, even one of the same class.
     */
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

    /** Sends the request; a 200 reply's data goes to show, any other reply or failure to showError. */
    protected <T> void load(Observable<BaseResponse<T>> request, Action1<T> show) {
        ApiManager.sync(requestTag).call(request, new ApiSubscriber<BaseResponse<T>>() {
            @Override
            public void onNext(BaseResponse<T> response) {
                // view is null after detachView, so late replies stop here and show never runs
                // without a view.
                if (isViewDetached()) return;
                // A 200 reply passes its data even when that data is null, so a show action must
                // allow null, as HomePresenter.loadRecommendVedio does.
                if (response.getStatus() == 200) show.call(response.getData());
                else view.showError(response.getMessage());
            }

            @Override
            public void onError(Throwable e) {
                if (!isViewDetached()) view.showError(e.getMessage());
            }
        });
    }
}
