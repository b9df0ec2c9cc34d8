/*
 * Sends two kinds of report through ApiManager under the reporter's own tag and drops the replies.
 * Both onNext and onError are empty, so a failed report is neither retried nor shown.
 */
package app.bootstrap;

import com.ralvemex.library.net.neterror.Throwable;
import com.ralvemex.shortplayu.MintsApplication;
import com.ralvemex.shortplayu.mvp.model.BaseResponse;

import java.util.HashMap;
import java.util.Map;

import app.network.ApiSubscriber;

/**
 * Fire-and-forget reports: an ad's eCPM when it shows, and a visit of the home page.
 */
public class EventReporter {

    private static final EventReporter INSTANCE = new EventReporter();

    public static EventReporter getInstance() {
        return INSTANCE;
    }

    public void report(Map<String, ?> params) {
        // The params are copied into a new HashMap<String, Object>, the map type the endpoint
        // takes.
        send(MintsApplication.getInstance().getApiService().reportOpenAdEcpm(new HashMap<String, Object>(params)));
    }

    public void report() {
        send(MintsApplication.getInstance().getApiService().reportIndex(new HashMap<String, Object>()));
    }

    private void send(rx.Observable<BaseResponse<Object>> request) {
        ApiManager.sync(this).call(request, new ApiSubscriber<BaseResponse<Object>>() {
            @Override
            public void onNext(BaseResponse<Object> response) {
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }
}
