/*
 * Gets gmdMsgAck when a message in delivery mode 1 is destroyed.
 */
package com.evtera;

// The connection a received message came on; the caller's connection layer implements it.
public interface TipcConnClient {

    void gmdMsgAck(TipcMsg msg) throws TipcException;
}
