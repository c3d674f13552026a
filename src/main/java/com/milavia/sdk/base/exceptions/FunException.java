/*
 * Checked exception for SDK failures that carries a message, a cause, or both, and holds no other
 * state.
 */
package com.milavia.sdk.base.exceptions;

public final class FunException extends Exception {
    public FunException(String message) {
        super(message);
    }

    public FunException(Throwable cause) {
        super(cause);
    }

    public FunException(String message, Throwable thw) {
        super(message, thw);
    }
}
