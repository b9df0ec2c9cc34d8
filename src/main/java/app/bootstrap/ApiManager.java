/*
 * A static map holds one CompositeSubscription per tag. call adds each request's subscriber to its
 * tag's group, and cancel unsubscribes the whole group at once and drops it from the map.
 */
package app.bootstrap;

import java.util.HashMap;
import java.util.Map;

import app.network.ApiSubscriber;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;
import rx.subscriptions.Subscriptions;

/**
 * Runs requests off the main thread and delivers their results on it. Requests are grouped by a
 * tag, so that an owner going away can cancel its own.
 */
public class ApiManager {

    /**
     * Guarded by the class lock, which cancel takes and which call takes for its lookup.
     */
    private static final Map<Object, CompositeSubscription> REQUESTS = new HashMap<>();

    private final Object tag;

    private ApiManager(Object tag) {
        this.tag = tag;
    }

    public static ApiManager sync(Object tag) {
        return new ApiManager(tag);
    }

    public static synchronized void cancel(Object tag) {
        CompositeSubscription requests = REQUESTS.remove(tag);
        if (requests != null) requests.unsubscribe();
    }

    public <T> void call(Observable<T> observable, ApiSubscriber<T> subscriber) {
        final CompositeSubscription requests;
        synchronized (ApiManager.class) {
            CompositeSubscription group = REQUESTS.get(tag);
            // A cancelled tag has no group left, so the next call under that tag starts a new
            // group.
            if (group == null) REQUESTS.put(tag, group = new CompositeSubscription());
            requests = group;
        }
        requests.add(subscriber);
        // When the subscriber ends or is unsubscribed, it removes itself from the group, so a
        // group holds only live requests.
        subscriber.add(Subscriptions.create(() -> requests.remove(subscriber)));
        // The request runs on an IO thread, and onNext, onError and onCompleted arrive on the main
        // thread.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
}
