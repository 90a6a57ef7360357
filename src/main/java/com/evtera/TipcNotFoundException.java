/*
 * A narrower TipcException subtype built only from a message, which callers can catch on its own.
 */
package com.evtera;

public class TipcNotFoundException extends TipcException {

    public TipcNotFoundException(String message) {
        super(message);
    }
}
