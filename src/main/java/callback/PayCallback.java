/*
 * Gives a payment's three outcomes; PayParams calls exactly one of them per payment, on the main
 * thread.
 */
package callback;

/**
 * How a payment ended: failed (with the pay SDK's code and message), cancelled, or paid.
 */
public interface PayCallback {
    void onFailure(int code, String message);

    void cancel();

    void success();
}
