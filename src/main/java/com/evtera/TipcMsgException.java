/*
 * Base for field errors; catching it covers bad, unknown, absent and end-of-message cases.
 */
package com.evtera;

public class TipcMsgException extends TipcException {

    public TipcMsgException(String message) {
        super(message);
    }
}
