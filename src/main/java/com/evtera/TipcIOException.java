/*
 * Raised for I/O failures, such as an object field that cannot be read back.
 */
package com.evtera;

public class TipcIOException extends TipcException {

    public TipcIOException(String message) {
        super(message);
    }
}
