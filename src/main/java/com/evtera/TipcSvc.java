/*
 * Keeps every message type in one static table keyed by number, creates types with unique numbers,
 * and builds messages from a registered number. The encrypted type -900 is registered when the
 * class loads, so it exists before any createMt call.
 */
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

    public static TipcMt lookupMt(int num) {
        return (TipcMt)types.get(Integer.valueOf(num));
    }

    /**
     * Synchronized so the existence check and the put happen together. Nothing ever removes an
     * entry, so each number can be created only once per JVM, and a second attempt throws.
     */
    public static synchronized TipcMt createMt(String name, int num, String grammar)
      throws TipcAlreadyExistsException {
        if(lookupMt(num) != null)
            throw new TipcAlreadyExistsException(new StringBuffer("message type ").append(num).append(" already exists").toString());
        TipcMtImpl tipcmtimpl = new TipcMtImpl(name, num, grammar);
        types.put(Integer.valueOf(num), tipcmtimpl);
        return tipcmtimpl;
    }

    public static TipcMsg createMsg(int num)
      throws TipcNotFoundException {
        TipcMt tipcmt = lookupMt(num);
        if(tipcmt == null)
            throw new TipcNotFoundException(new StringBuffer("no message type ").append(num).toString());
        return new TipcMsgImpl(tipcmt);
    }
}
