/*
 * Turns RxJava's terminal callbacks into the app's own: onError wraps the cause in the library
 * Throwable, and onCompleted calls onComplete, which subclasses may override.
 */
package app.network;

import rx.Subscriber;

/**
 * A request's subscriber: onNext with the reply, then onComplete; or onError with the failure.
 */
public abstract class ApiSubscriber<T> extends Subscriber<T> {

    public abstract void onError(com.ralvemex.library.net.neterror.Throwable e);

    public void onComplete() {
    }

    /**
     * This method is final, so subclasses only ever receive the wrapped error.
     */
    @Override
    public final void onError(Throwable e) {
        onError(new com.ralvemex.library.net.neterror.Throwable(e));
    }

    @Override
    public final void onCompleted() {
        onComplete();
    }
}
