/*
 * Wraps any failure for subscribers and keeps it as the cause. For example, an IOException with no
 * message reads as "IOException".
 */
package com.ralvemex.library.net.neterror;

/**
 * A failed request as subscribers see it: the cause's message, or its class name when it has none.
 */
public class Throwable extends Exception {

    public Throwable(java.lang.Throwable cause) {
        super(cause.getMessage() != null ? cause.getMessage() : cause.getClass().getSimpleName(), cause);
    }
}
