/*
 * Raised when reading past, or moving the cursor beyond, a message's last field.
 */
package com.evtera;

public class TipcMsgEomException extends TipcMsgException {

    public TipcMsgEomException(String message) {
        super(message);
    }
}
