/*
 * Stores one message type's settings in public mutable fields: TipcSvc creates it, callers may
 * then change the defaults directly, and messages created afterwards take the current values. A
 * non-null cipherKey marks the type as encrypted, and the key's keyId selects key bytes from a
 * table that is static and shared across all types, so one setKeyBytes call serves every type
 * using that id.
 */
package com.evtera;

import java.util.Hashtable;

import unnamed.CipherKey;

// A message type: its number, name, grammar and the header defaults its new messages take.
public class TipcMtImpl implements TipcMt {

    // key bytes by key id, shared by every type
    private static Hashtable keyBytes = new Hashtable();
    public int num;
    public String name;
    public String grammar;
    public double deliveryTimeout;
    public int deliveryMode;
    public short priority;
    public int userProp;
    public boolean localDelivery;
    public int lbMode;
    public CipherKey cipherKey;

    public TipcMtImpl(String name, int num, String grammar) {
        this.name = name;
        this.num = num;
        // A type created with a null grammar reports an empty one instead.
        this.grammar = grammar != null ? grammar : "";
        deliveryTimeout = -666D;
    }

    public int getNum() {
        return num;
    }

    public String getName() {
        // A null name falls back to the number, so type 1001 with no name is "1001".
        return name != null ? name : String.valueOf(num);
    }

    public String getGrammar() {
        return grammar;
    }

    public double getDeliveryTimeout() {
        return deliveryTimeout;
    }

    public int getDeliveryMode() {
        return deliveryMode;
    }

    public short getPriority() {
        return priority;
    }

    public int getUserProp() {
        return userProp;
    }

    public boolean getLocalDelivery() {
        return localDelivery;
    }

    public int getLbMode() {
        return lbMode;
    }

    public boolean isUnencrypted() {
        return cipherKey == null;
    }

    public CipherKey getCipherKey() {
        return cipherKey;
    }

    public static void setKeyBytes(int keyId, byte bytes[]) {
        keyBytes.put(Integer.valueOf(keyId), bytes);
    }

    /**
     * Reads the shared static table even though it is an instance method; an id that was never set
     * gives null, and a later setKeyBytes with the same id replaces the bytes.
     */
    public byte[] getKeyBytes(int keyId) {
        return (byte[])keyBytes.get(Integer.valueOf(keyId));
    }
}
