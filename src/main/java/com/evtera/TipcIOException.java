package com.evtera;

public class TipcIOException extends TipcException {

    public TipcIOException(String s) {
        super(s);
    }
}
