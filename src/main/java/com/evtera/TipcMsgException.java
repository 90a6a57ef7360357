package com.evtera;

public class TipcMsgException extends TipcException {

    public TipcMsgException(String s) {
        super(s);
    }
}
