package com.evtera;

public class TipcMsgUnknownFieldException extends TipcMsgException {

    public TipcMsgUnknownFieldException(String s) {
        super(s);
    }
}
