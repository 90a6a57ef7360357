/*
 * Raised when decrypt is called on a message that is not of the encrypted type.
 */
package com.evtera;

public class TipcMsgNotEncryptedException extends TipcMsgException {

    public TipcMsgNotEncryptedException(String message) {
        super(message);
    }
}
