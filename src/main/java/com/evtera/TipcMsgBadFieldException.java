/*
 * Raised when a field's type does not match the typed access, such as getNamedInt4 on a string.
 */
package com.evtera;

public class TipcMsgBadFieldException extends TipcMsgException {

    public TipcMsgBadFieldException(String message) {
        super(message);
    }
}
