package com.evtera;

public class TipcException extends Exception {

    public TipcException(String s) {
        super(s);
    }
}
