/*
 * Checks message headers, numbered properties, type defaults, encryption through the -900 type,
 * acknowledgement on destroy, and wire round trips of header and non-ASCII data. Types 2001, 2010,
 * 2011 and 2012 are each created once, because TipcSvc's table is static and createMt refuses a
 * number already taken anywhere in the JVM. Key ids 77 and 78 likewise live in TipcMtImpl's static
 * key table.
 */
package com.evtera;

import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.CipherKey;

public class MsgTest {

    /**
     * Every header setter round-trips through its getter. A message id exists only after
     * generateMessageId, and each call gives a new one ending in "@{" plus the node id plus "}".
     * Delivery mode 3, lbMode 4 and negative times are rejected.
     */
    @Test
    public void headerValues() throws Exception {
        TipcMsgImpl m = new TipcMsgImpl();
        m.setDest("/dest");
        m.setSender("/me");
        m.setReplyTo("/reply");
        m.setCorrelationId("corr");
        assertNull(m.getMessageId());
        m.generateMessageId();
        String id = m.getMessageId();
        assertTrue(id, id.endsWith("@{" + Tut.getNodeId() + "}"));
        m.generateMessageId();
        assertNotEquals(id, m.getMessageId());
        m.setPriority((short)7);
        m.setDeliveryMode(2);
        m.setDeliveryTimeout(30);
        m.setExpiration(60);
        m.setLbMode(3);
        m.setSenderTimestamp(1000.5);
        m.setArrivalTimestamp(2000.5);
        m.setLocalDelivery(true);
        m.setSeqNum(42);
        m.setUserProp(5);
        assertEquals("/dest", m.getDest());
        assertEquals("/me", m.getSender());
        assertEquals("/reply", m.getReplyTo());
        assertEquals("corr", m.getCorrelationId());
        assertEquals(7, m.getPriority());
        assertEquals(2, m.getDeliveryMode());
        assertEquals(30, m.getDeliveryTimeout(), 0);
        assertEquals(60, m.getExpiration(), 0);
        assertEquals(3, m.getLbMode());
        assertEquals(1000.5, m.getSenderTimestamp(), 0);
        assertEquals(2000.5, m.getArrivalTimestamp(), 0);
        assertTrue(m.getLocalDelivery());
        assertEquals(42, m.getSeqNum());
        assertEquals(5, m.getUserProp());
        // With this option true, getSender returns the reply-to value. The property is cleared in
        // finally so it does not leak into other tests in the same JVM.
        System.setProperty("ss.sender_get_reply", "true");
        try {
            assertEquals("/reply", m.getSender());
        } finally {
            System.clearProperty("ss.sender_get_reply");
        }
        try {
            m.setDeliveryMode(3);
            fail();
        } catch(TipcBadArgumentException e) { }
        try {
            m.setLbMode(4);
            fail();
        } catch(TipcBadArgumentException e) { }
        try {
            m.setDeliveryTimeout(-1);
            fail();
        } catch(TipcBadArgumentException e) { }
        try {
            m.setExpiration(-1);
            fail();
        } catch(TipcBadArgumentException e) { }
        try {
            m.setSenderTimestamp(-1);
            fail();
        } catch(TipcBadArgumentException e) { }
    }

    /**
     * Properties are keyed by int id. A missing id, or one holding another type (id -1 holds an
     * int), throws TipcNotFoundException. Setting an id again replaces its value, deleteProp
     * returns true only when something was removed, and a null string is refused.
     */
    @Test
    public void messageProperties() throws Exception {
        TipcMsgImpl m = new TipcMsgImpl();
        try {
            m.getPropInt(-1);
            fail();
        } catch(TipcNotFoundException e) { }
        m.setPropInt(-1, 11);
        m.setPropShort(-2, (short)12);
        m.setPropStr(-3, "str");
        m.setPropStrArray(-4, new String[] {"a", "b", "c"}, 0, 3);
        m.setPropBinary(-5, new byte[] {1, 2, 3}, 0, 3);
        m.setPropInt(-1, 13);
        assertEquals(13, m.getPropInt(-1));
        assertEquals(12, m.getPropShort(-2));
        assertEquals("str", m.getPropStr(-3));
        assertArrayEquals(new String[] {"a", "b", "c"}, m.getPropStrArray(-4));
        assertTrue(m.deleteProp(-3));
        assertFalse(m.deleteProp(-3));
        try {
            m.getPropStr(-3);
            fail();
        } catch(TipcNotFoundException e) { }
        try {
            m.getPropStr(-1);
            fail();
        } catch(TipcNotFoundException e) { }
        try {
            m.setPropStr(-3, null);
            fail();
        } catch(TipcBadArgumentException e) { }
    }

    /**
     * createMsg copies the type's defaults into the new message when it is created, so public
     * fields changed after createMt still show up. A repeated number and an unregistered one both
     * throw.
     */
    @Test
    public void typesGiveDefaults() throws Exception {
        TipcMtImpl mt = (TipcMtImpl)TipcSvc.createMt("order", 2001, "int4");
        assertSame(mt, TipcSvc.lookupMt(2001));
        assertNull(TipcSvc.lookupMt(2002));
        try {
            TipcSvc.createMt("again", 2001, null);
            fail();
        } catch(TipcAlreadyExistsException e) { }
        mt.priority = 3;
        mt.deliveryMode = 1;
        mt.deliveryTimeout = 9;
        mt.userProp = 4;
        mt.localDelivery = true;
        mt.lbMode = 2;
        TipcMsg m = TipcSvc.createMsg(2001);
        assertSame(mt, m.getType());
        assertEquals(3, m.getPriority());
        assertEquals(1, m.getDeliveryMode());
        assertEquals(9, m.getDeliveryTimeout(), 0);
        assertEquals(4, ((TipcMsgImpl)m).getUserProp());
        assertTrue(m.getLocalDelivery());
        assertEquals(2, m.getLbMode());
        try {
            TipcSvc.createMsg(2002);
            fail();
        } catch(TipcNotFoundException e) { }
    }

    /**
     * The same XOR runs both ways, so decrypting undoes encrypting. keyId links the key to the
     * bytes stored with setKeyBytes.
     */
    static CipherKey xorKey(int keyId) {
        CipherKey key = new CipherKey();
        key.keyId = keyId;
        key.encrypter = (data, k, param) -> xor(data, k);
        key.decrypter = (data, k, param) -> xor(data, k);
        return key;
    }

    /**
     * Repeats the key across the data: with key {5, 9, 3}, data byte 4 is XORed with key[1], which
     * is 9.
     */
    static byte[] xor(byte data[], byte key[]) {
        byte out[] = new byte[data.length];
        for(int i = 0; i < data.length; i++)
            out[i] = (byte)(data[i] ^ key[i % key.length]);
        return out;
    }

    /**
     * encrypt wraps the message in a -900 message that keeps the destination and holds the type
     * number and the ciphertext as fields 0 and 1. decrypt restores type 2010 and the fields.
     * decrypt on a plain message, encrypt on a type with no cipher key, and decrypt of data that
     * does not parse each throw.
     */
    @Test
    public void encryptThenDecrypt() throws Exception {
        TipcMtImpl mt = (TipcMtImpl)TipcSvc.createMt("secret", 2010, null);
        mt.cipherKey = xorKey(77);
        TipcMtImpl.setKeyBytes(77, new byte[] {5, 9, 3});
        TipcMsgImpl m = new TipcMsgImpl(mt);
        m.setDest("/vault");
        m.appendStr("top secret text");
        m.appendInt4(8);
        TipcMsg e = m.encrypt();
        assertEquals(-900, e.getType().getNum());
        assertEquals("/vault", e.getDest());
        // Field 1 is the ciphertext, and read as Latin-1 it must not contain the plaintext.
        e.setCurrent(1);
        assertFalse(new String(e.nextBinary(), "ISO-8859-1").contains("top secret"));
        TipcMsg d = e.decrypt();
        assertEquals(2010, d.getType().getNum());
        assertEquals("/vault", d.getDest());
        assertEquals("top secret text", d.nextStr());
        assertEquals(8, d.nextInt4());
        try {
            m.decrypt();
            fail();
        } catch(TipcMsgNotEncryptedException ex) { }
        try {
            new TipcMsgImpl(TipcSvc.createMt("plain", 2011, null)).encrypt();
            fail();
        } catch(TipcNotFoundException ex) { }
        TipcMsgImpl garbled = new TipcMsgImpl(TipcSvc.lookupMt(-900));
        garbled.appendInt4(2010);
        // 48 zero bytes claiming type 2010 are decrypted with key 77's bytes into data that does
        // not form a message, so decrypt throws a TipcMsgException.
        garbled.appendBinary(new byte[48]);
        try {
            garbled.decrypt();
            fail();
        } catch(TipcMsgException ex) { }
    }

    /**
     * Only the message in delivery mode 1 calls gmdMsgAck on its connection when destroyed; the
     * message in the default mode does not.
     */
    @Test
    public void destroyAcksGuaranteedOnly() throws Exception {
        final java.util.List acked = new java.util.ArrayList();
        TipcConnClient conn = msg -> acked.add(msg);
        TipcMsgImpl best = new TipcMsgImpl();
        best.connection = conn;
        best.destroy();
        TipcMsgImpl gmd = new TipcMsgImpl();
        gmd.setDeliveryMode(1);
        gmd.connection = conn;
        gmd.destroy();
        assertEquals(java.util.Collections.singletonList(gmd), acked);
    }

    /**
     * Setters override header values both on a message built here and on one parsed from bytes,
     * and null clears the destination and sender. The overrides survive another round trip.
     */
    @Test
    public void headerSettersWinOverSentValues() throws Exception {
        TipcMsgImpl m = new TipcMsgImpl(TipcSvc.lookupMt(-900));
        m.setLbMode(2);
        m.setLocalDelivery(true);
        m.setDest("/d");
        m.setSender("/s");
        TipcMsgImpl p = new TipcMsgImpl(m.toByteArray(), 0);
        for(TipcMsgImpl x : new TipcMsgImpl[] {m, p}) {
            x.setLbMode(0);
            x.setLocalDelivery(false);
            x.setDest(null);
            x.setSender(null);
            assertEquals(0, x.getLbMode());
            assertFalse(x.getLocalDelivery());
            assertNull(x.getDest());
            assertNull(x.getSender());
            TipcMsgImpl y = new TipcMsgImpl(x.toByteArray(), 0);
            assertEquals(0, y.getLbMode());
            assertFalse(y.getLocalDelivery());
            assertNull(y.getDest());
            assertNull(y.getSender());
        }
    }

    /**
     * A binary property takes the given range, {1, 2, 3} from offset 1. Non-ASCII destination,
     * sender, field name and string-array property all survive the wire. The name still matches
     * without regard to case across accented letters, so NAÏVE finds naïve.
     */
    @Test
    public void binaryAndNonAsciiProperties() throws Exception {
        TipcMsgImpl m = new TipcMsgImpl(TipcSvc.lookupMt(-900));
        m.setPropBinary(-5, new byte[] {9, 1, 2, 3, 9}, 1, 3);
        m.setDest("/d\u00e9st\u00e9\u00e9");
        m.setSender("/\u4e2d\u6587");
        m.addNamedInt4("na\u00efve", 1);
        m.setPropStrArray(-4, new String[] {"a", "\u4e2d\u6587\u4e2d\u6587", "c", "d"}, 1, 2);
        m.setPropInt(-1, 77);
        assertArrayEquals(new byte[] {1, 2, 3}, m.getPropBinary(-5));
        TipcMsgImpl p = new TipcMsgImpl(m.toByteArray(), 0);
        assertArrayEquals(new byte[] {1, 2, 3}, p.getPropBinary(-5));
        assertEquals("/d\u00e9st\u00e9\u00e9", p.getDest());
        assertEquals("/\u4e2d\u6587", p.getSender());
        assertEquals(1, p.getNamedInt4("NA\u00cfVE"));
        assertArrayEquals(new String[] {"\u4e2d\u6587\u4e2d\u6587", "c"}, p.getPropStrArray(-4));
        assertEquals(77, p.getPropInt(-1));
    }

    /**
     * Encrypting, serializing and parsing before decrypting keeps named fields, so "code" is still
     * found by name and the destination is kept.
     */
    @Test
    public void decryptAfterSendKeepsNames() throws Exception {
        TipcMtImpl mt = (TipcMtImpl)TipcSvc.createMt("secret2", 2012, null);
        mt.cipherKey = xorKey(78);
        TipcMtImpl.setKeyBytes(78, new byte[] {1, 2});
        TipcMsgImpl m = new TipcMsgImpl(mt);
        m.setDest("/vault");
        m.addNamedStr("code", "1234");
        TipcMsg e = new TipcMsgImpl(m.encrypt().toByteArray(), 0);
        TipcMsg d = e.decrypt();
        assertEquals("1234", d.getNamedStr("code"));
        assertEquals("/vault", d.getDest());
    }
}
