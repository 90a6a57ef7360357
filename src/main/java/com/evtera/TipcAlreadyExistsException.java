/*
 * Checked error raised when a message type number or field name is already taken.
 */
package com.evtera;

public class TipcAlreadyExistsException extends TipcException {

    public TipcAlreadyExistsException(String message) {
        super(message);
    }
}
