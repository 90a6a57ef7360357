package com.evtera;

public class TipcAlreadyExistsException extends TipcException {

    public TipcAlreadyExistsException(String s) {
        super(s);
    }
}
