/*
 * Checked error for refused input, such as delivery mode 3, lbMode 4, or a negative time.
 */
package com.evtera;

public class TipcBadArgumentException extends TipcException {

    public TipcBadArgumentException(String message) {
        super(message);
    }
}
