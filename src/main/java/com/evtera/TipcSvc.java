package com.evtera;

import java.util.Hashtable;

// The registry of message types.
public final class TipcSvc {

    private static Hashtable types = new Hashtable();

    static {
        types.put(Integer.valueOf(-900), new TipcMtImpl("encrypted", -900, "int4 binary"));
    }

    private TipcSvc() {
    }

    public static TipcMt lookupMt(int i) {
        return (TipcMt)types.get(Integer.valueOf(i));
    }

    public static synchronized TipcMt createMt(String s, int i, String s1)
      throws TipcAlreadyExistsException {
        if(lookupMt(i) != null)
            throw new TipcAlreadyExistsException(new StringBuffer("message type ").append(i).append(" already exists").toString());
        TipcMtImpl tipcmtimpl = new TipcMtImpl(s, i, s1);
        types.put(Integer.valueOf(i), tipcmtimpl);
        return tipcmtimpl;
    }

    public static TipcMsg createMsg(int i)
      throws TipcNotFoundException {
        TipcMt tipcmt = lookupMt(i);
        if(tipcmt == null)
            throw new TipcNotFoundException(new StringBuffer("no message type ").append(i).toString());
        return new TipcMsgImpl(tipcmt);
    }
}
