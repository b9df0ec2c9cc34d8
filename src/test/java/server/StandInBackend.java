/*
 * Runs a local BackendServer for the length of one test, publishes its base URL through a system
 * property and sets chosen static fields of the app back to null, so state from an earlier test
 * cannot leak in. after() stops the server and clears the property again. visitor() signs in
 * through the real API call against that server. await() and RecordingView let a test pump
 * Robolectric's main looper until an asynchronous result or a view callback appears.
 */
package server;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralvemex.shortplayu.MintsApplication;
import com.ralvemex.shortplayu.mvp.model.UserBean;
import com.ralvemex.shortplayu.utils.AesUtil;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import app.bootstrap.UserManager;
import app.network.ApiService;

/**
 * A JUnit rule: starts the backend stand-in on 127.0.0.1 for one test and points the app's
 * ApiService at it (the app builds its ApiService on first use, so nothing may call the API
 * before the test body runs).
 */
public class StandInBackend extends ExternalResource {

    public BackendServer server;

    @Override
    protected void before() throws IOException {
        server = BackendServer.start(AesUtil.getKey());
        System.setProperty(ApiService.ApiServiceFactory.BASE_URL_PROPERTY, server.baseUrl());
        // Each test has a new application: the app's singletons that keep state are started afresh.
        resetStatic(com.ralvemex.shortplayu.utils.TrayStorage.class, "tray");
        resetStatic(click.ClickGuard.class, "lastId");
        resetStatic(com.ralvemex.shortplayu.utils.ToastUtils.class, "toast");
        resetStatic(app.presenter.ApiRequests.class, "visitor");
        state.AppState.setNeedRefresh(false);
    }

    /**
     * Works only on static, non-final fields. A missing or final field surfaces as an
     * AssertionError through ReflectiveOperationException. An instance field would make set(null,
     * ...) throw NullPointerException instead.
     */
    private static void resetStatic(Class<?> owner, String field) {
        try {
            Field f = owner.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty(ApiService.ApiServiceFactory.BASE_URL_PROPERTY);
    }

    /** Signs in a new visitor through the real API, as the first start does, and keeps its token. */
    public UserBean visitor() {
        // toBlocking().first() blocks the test thread until the call emits. An error is rethrown,
        // and a call that completes without a value throws NoSuchElementException.
        UserBean user = MintsApplication.getInstance().getApiService()
                .visitorlogin(new HashMap<>()).toBlocking().first().getData();
        UserManager.getInstance().saveUser(user);
        return user;
    }

    /** Runs the main looper until the condition holds; fails after 10 seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // idle() runs every task already due on the main looper, so results that background
            // threads posted are delivered before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // The deadline is checked after the condition, so a pass that succeeds at the last
            // moment still counts.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting on the main looper");
            try {
                // The short sleep gives worker threads, such as network calls, time to post to the
                // looper without a busy spin.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A view (any interface) that records each call; getMintsApplication() returns the app. */
    public static class RecordingView<V> implements InvocationHandler {
        public final V view;
        private final List<String> calls = new CopyOnWriteArrayList<>();
        /**
         * Both collections are thread-safe because the proxy may be called off the test thread.
         * lastArgs keeps only the latest arguments per method name, so overloads share one entry.
         */
        private final Map<String, Object[]> lastArgs = new ConcurrentHashMap<>();

        public RecordingView(Class<V> type) {
            // Proxy needs an interface; a class type makes newProxyInstance throw
            // IllegalArgumentException.
            view = type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this));
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            String name = method.getName();
            if (method.getDeclaringClass() == Object.class) {
                return name.equals("equals") ? proxy == args[0] : name.equals("hashCode") ? System.identityHashCode(proxy) : "RecordingView";
            }
            calls.add(name);
            // ConcurrentHashMap refuses null values, so a call without arguments stores an empty
            // array instead.
            lastArgs.put(name, args == null ? new Object[0] : args);
            // A view method with a primitive return type would throw NullPointerException from
            // this null.
            return name.equals("getMintsApplication") ? MintsApplication.getInstance() : null;
        }

        /** The names of the calls so far, in order. */
        public List<String> calls() {
            return calls;
        }

        /** Drives the main looper until the method is called; returns its last arguments. */
        public Object[] await(String method) {
            StandInBackend.await(() -> lastArgs.containsKey(method));
            // Returns the latest arguments, which may come from a later call than the one that
            // ended the wait.
            return lastArgs.get(method);
        }
    }
}
