/*
 * Read-only view of a message type: its number, name, grammar and the header defaults that new
 * messages take from it.
 */
package com.evtera;

public interface TipcMt {

    int getNum();

    String getName();

    String getGrammar();

    double getDeliveryTimeout();

    int getDeliveryMode();

    short getPriority();

    int getUserProp();

    boolean getLocalDelivery();

    int getLbMode();
}
