package com.evtera;

public class TipcBadArgumentException extends TipcException {

    public TipcBadArgumentException(String s) {
        super(s);
    }
}
