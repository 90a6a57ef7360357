/*
 * Thrown by Tut.assertTrue when its condition is false, carrying the given message.
 */
package com.evtera;

// Unchecked: thrown from methods that declare nothing.
public class TipcAssertionException extends RuntimeException {

    public TipcAssertionException(String message) {
        super(message);
    }
}
