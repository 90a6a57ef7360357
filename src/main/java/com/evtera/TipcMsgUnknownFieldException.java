/*
 * Raised when a typed read meets a field that was added with a type but no value.
 */
package com.evtera;

public class TipcMsgUnknownFieldException extends TipcMsgException {

    public TipcMsgUnknownFieldException(String message) {
        super(message);
    }
}
