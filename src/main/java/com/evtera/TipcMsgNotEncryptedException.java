package com.evtera;

public class TipcMsgNotEncryptedException extends TipcMsgException {

    public TipcMsgNotEncryptedException(String s) {
        super(s);
    }
}
