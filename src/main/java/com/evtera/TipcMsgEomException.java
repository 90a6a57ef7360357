package com.evtera;

public class TipcMsgEomException extends TipcMsgException {

    public TipcMsgEomException(String s) {
        super(s);
    }
}
