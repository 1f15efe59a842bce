package com.elnerio.android.lib.checkout;

import java.io.Serializable;

/**
 * Checkout failure carrying either a detail message or the exception that caused it.
 */
public final class CheckoutException extends Exception implements Serializable {

    /**
     * Constructor.
     */
    public CheckoutException() {
    }

    /**
     * Constructor.
     * @param name - detail message
     */
    public CheckoutException(String name) {
        super(name);
    }

    /**
     * Constructor.
     * @param e - error in exception type
     */
    public CheckoutException(Exception e) {
        super(e);
    }

}
