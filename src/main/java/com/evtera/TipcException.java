/*
 * Checked base of the Tipc exceptions; catching it covers all but TipcAssertionException.
 */
package com.evtera;

public class TipcException extends Exception {

    public TipcException(String message) {
        super(message);
    }
}
