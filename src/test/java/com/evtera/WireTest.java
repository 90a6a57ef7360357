/*
 * Round-trip tests for the message wire format: sample builds a message with mixed fields and
 * every header property, and checkSample asserts that a parsed copy matches it. Messages are
 * encoded by toByteArray and writeWire, then parsed from arrays, from WireBlock buffers and from
 * streams, including one that returns three bytes at a time. Little-endian packets are assembled
 * by hand to check byte-order and real-format handling. Other tests check the printed text and
 * that getPacketSize equals the number of bytes written, and that corrupted header bytes are
 * rejected.
 */
package com.evtera;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

public class WireTest {

    /**
     * Builds six fields: an int4, a named string, a real8 array, a nested message, a string array
     * and a timestamp. It also sets every header property, so one parse exercises both the field
     * and the property paths.
     */
    static TipcMsgImpl sample() throws Exception {
        TipcMsgImpl inner = new TipcMsgImpl(TipcSvc.lookupMt(-900));
        inner.addNamedStr("innerName", "nested value");
        TipcMsgImpl m = new TipcMsgImpl(TipcSvc.lookupMt(-900));
        m.appendInt4(7);
        m.addNamedStr("greeting", "hello, wire world");
        m.addNamedReal8Array("reals", new double[] {1.5, 2.5}, 0, 2);
        m.addNamedMsg("inner", inner);
        m.appendStrArray(new String[] {"a", "bc"});
        m.addNamedTimestamp("when", new TutTimestamp(12.5));
        m.setDest("/dest");
        m.setSender("/sender");
        m.setReplyTo("/reply");
        m.setCorrelationId("corr-1");
        // The id is generated rather than fixed, so checkSample compares it with the source
        // message's id instead of a constant.
        m.generateMessageId();
        m.setPriority((short)4);
        m.setDeliveryMode(1);
        m.setExpiration(99.5);
        m.setSenderTimestamp(1234.5);
        m.setLbMode(2);
        m.setLocalDelivery(true);
        m.setSeqNum(17);
        m.setUserProp(3);
        return m;
    }

    /**
     * p is the parsed copy and m is the source; m is only consulted for the field count and the
     * generated message id.
     */
    static void checkSample(TipcMsgImpl p, TipcMsgImpl m) throws Exception {
        assertEquals(-900, p.getType().getNum());
        assertEquals(m.getNumFields(), p.getNumFields());
        // Cursor reads and named lookups are interleaved in field order, so nextStrArray must land
        // on the string array that follows the inner message.
        assertEquals(7, p.nextInt4());
        assertEquals("hello, wire world", p.getNamedStr("greeting"));
        assertArrayEquals(new double[] {1.5, 2.5}, p.getNamedReal8Array("reals"), 0);
        // The name was added as "innerName" but is looked up as "innername", so this passes only
        // if named lookup ignores case.
        assertEquals("nested value", p.getNamedMsg("inner").getNamedStr("innername"));
        assertArrayEquals(new String[] {"a", "bc"}, p.nextStrArray());
        assertEquals(12.5, p.getNamedTimestamp("when").getTime(), 0);
        assertEquals("/dest", p.getDest());
        assertEquals("/sender", p.getSender());
        assertEquals("/reply", p.getReplyTo());
        assertEquals("corr-1", p.getCorrelationId());
        assertEquals(m.getMessageId(), p.getMessageId());
        assertEquals(4, p.getPriority());
        assertEquals(1, p.getDeliveryMode());
        assertEquals(99.5, p.getExpiration(), 0);
        assertEquals(1234.5, p.getSenderTimestamp(), 0);
        assertEquals(2, p.getLbMode());
        assertTrue(p.getLocalDelivery());
        assertEquals(17, p.getSeqNum());
        assertEquals(3, p.getUserProp());
    }

    @Test
    public void wireRoundTrip() throws Exception {
        TipcMsgImpl m = sample();
        byte bytes[] = m.toByteArray();
        checkSample(new TipcMsgImpl(bytes, 0), m);
        WireBlock out = new WireBlock();
        m.writeWire(out);
        // The size predicted before writing must equal the bytes writeWire actually produced.
        assertEquals(m.getPacketSize(), out.getSize());
        TipcMsgImpl read = new TipcMsgImpl();
        // Every readWire call in these tests passes the same 1, 2, 437 arguments.
        read.readWire(out, 1, 2, 437);
        checkSample(read, m);
        ByteArrayInputStream stream = new ByteArrayInputStream(out.data, 0, out.getSize());
        TipcMsgImpl streamed = new TipcMsgImpl();
        // The stream holds exactly out.getSize() bytes, so this WireBlock consumes all of it.
        streamed.readWire(new WireBlock(stream, out.getSize()), 1, 2, 437);
        checkSample(streamed, m);
        try {
            // The stream is now exhausted, so asking for even one more byte must throw
            // TipcIOException instead of returning a short block.
            new WireBlock(stream, 1);
            fail();
        } catch(TipcIOException e) { }
        // Overwriting one header byte must make the parser reject the packet.
        bytes[5] = 0;
        try {
            new TipcMsgImpl(bytes, 0);
            fail();
        } catch(TipcMsgException e) { }
    }

    // A message as a little-endian peer writes it.
    static ByteBuffer littleEndian(int numFields, byte props[], byte fields[], byte overflow[]) {
        // The fixed header written below is 40 bytes: eight ints (32), three shorts (6) and two
        // single bytes (2). The declared size counts the header plus the props, fields and
        // overflow arrays.
        int size = 40 + props.length + fields.length + overflow.length;
        ByteBuffer b = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        // The header numbers that follow are those the test reads back: the 5 as the seq num, the
        // 6 as the priority and the 8 as the user prop.
        b.putInt(size).putInt(0xDEADBEEF).putShort((short)74).putShort((short)2);
        b.putInt(-900).putInt(numFields).putInt(5).putInt(0).putShort((short)6);
        b.put((byte)1).put((byte)0).putInt(8).putInt(props.length);
        return b.put(props).put(fields).put(overflow);
    }

    static ByteBuffer le(int n) {
        return ByteBuffer.allocate(n).order(ByteOrder.LITTLE_ENDIAN);
    }

    @Test
    public void littleEndianPeer() throws Exception {
        // Two properties are packed into a 32-byte buffer and zero-padded: a string at id -115
        // expected back as the dest "/le", and a 3-byte binary value at id -5.
        ByteBuffer props = le(32).putShort((short)1).put((byte)3).put((byte)-115).put("/le".getBytes()).put((byte)0);
        props.putShort((short)3).put((byte)2).put((byte)-5).putInt(3).put((byte)2).put((byte)0x21).putShort((short)437).putInt(3).put(new byte[] {1, 2, 3});
        ByteBuffer fields = le(160);
        fields.put((byte)7).put((byte)0x21).putShort((short)437).putInt(4).putInt(-123456).putInt(0);
        fields.put((byte)13).put((byte)0x21).putShort((short)437).putInt(8).putDouble(-6.75);
        // This entry differs from its neighbours only in its second byte and in writing its long
        // big-endian. The reader must still return 1L << 33.
        fields.put((byte)9).put((byte)0x29).putShort((short)437).putInt(8).order(ByteOrder.BIG_ENDIAN).putLong(1L << 33).order(ByteOrder.LITTLE_ENDIAN);
        // The entry's own eight bytes are zero, so the string the test expects has to come from
        // the overflow block appended after the fields.
        fields.put((byte)3).put((byte)0x22).putShort((short)37).putInt(6).putInt(0).putInt(0);
        // reals in the peer's own formats: G, D and F of VAX (0x10, 0x00), IBM hex (0x30)
        fields.put((byte)13).put((byte)0x11).putShort((short)437).putInt(8)
            .put(new byte[] {(byte)0xD9, (byte)0xBF, (byte)0x99, (byte)0x99, (byte)0x99, (byte)0x99, (byte)0x9A, (byte)0x99});
        fields.put((byte)13).put((byte)0x01).putShort((short)437).putInt(8)
            .put(new byte[] {(byte)0x8C, (byte)0xC0, (byte)0xCC, (byte)0xCC, (byte)0xCC, (byte)0xCC, (byte)0xD0, (byte)0xCC});
        fields.put((byte)13).put((byte)0x01).putShort((short)437).putInt(8).putLong(0);
        // An eight-byte real4 array entry holding two four-byte values, whose first value is all
        // zero; the test expects {0, -118.625}.
        fields.put((byte)12).put((byte)0x01).putShort((short)437).putInt(8).putInt(0).put(new byte[] {(byte)0xED, (byte)0xC3, 0, 0x40});
        fields.put((byte)13).put((byte)0x39).putShort((short)437).putInt(8)
            .put(new byte[] {0x3F, 0x45, (byte)0xA1, (byte)0xCA, (byte)0xC0, (byte)0x83, 0x12, 0x70});
        // A four-byte real4 value followed by four zero bytes of padding, which keeps the entry at
        // 16 bytes.
        fields.put((byte)11).put((byte)0x39).putShort((short)437).putInt(4).put(new byte[] {(byte)0xC2, 0x76, (byte)0xA0, 0}).putInt(0);
        byte overflow[] = {(byte)0xC8, (byte)0xC5, (byte)0xD3, (byte)0xD3, (byte)0xD6, 0, 0, 0};
        TipcMsgImpl p = new TipcMsgImpl(littleEndian(10, props.array(), fields.array(), overflow).array(), 0);
        assertEquals(-900, p.getType().getNum());
        assertEquals(5, p.getSeqNum());
        assertEquals(6, p.getPriority());
        assertEquals(8, p.getUserProp());
        assertEquals("/le", p.getDest());
        // Properties are reached by numeric id here, the same id written into the props buffer.
        assertArrayEquals(new byte[] {1, 2, 3}, p.getPropBinary(-5));
        assertEquals(-123456, p.nextInt4());
        assertEquals(-6.75, p.nextReal8(), 0);
        assertEquals(1L << 33, p.nextInt8());
        assertEquals("HELLO", p.nextStr());
        assertEquals(-0.1, p.nextReal8(), 0);
        assertEquals(-1.1, p.nextReal8(), 0);
        assertEquals(0.0, p.nextReal8(), 0);
        assertArrayEquals(new float[] {0f, -118.625f}, p.nextReal4Array(), 0f);
        assertEquals(0.017, p.nextReal8(), 0);
        assertEquals(-118.625f, p.nextReal4(), 0f);
    }

    @Test
    public void printListsHeaderAndFields() throws Exception {
        TipcMsgImpl m = sample();
        m.appendBinary(new byte[] {(byte)0xab});
        m.appendGuid(FieldsTest.bytes(16, 0), 0);
        // The expected text has "num_fields = 8": the sample's six fields plus the binary and GUID
        // appended above.
        String text = m.toString();
        for(String s : new String[] {"type = encrypted", "sender = /sender", "dest = /dest", "priority = 4",
                "delivery_mode = some", "lb_mode = weighted", "seq num = 17", "user prop = 3",
                "correlation id = corr-1", "reply to = /reply", "expiration = 99.5", "data (num_fields = 8)",
                " int4 7", " (greeting) str \"hello, wire world\"", " (reals) real8_array {", " 1.5 2.5",
                " (inner) msg encrypted null  \"nested value\"", "\"bc\"", " (when) timestamp ",
                " ab", " 00010203-0405-0607-0809-0a0b0c0d0e0f"})
            assertTrue(s + " in\n" + text, text.contains(s));
        StringWriter w = new StringWriter();
        m.print(new PrintWriter(w));
        // print to a writer, to a stream and to System.out must each produce exactly the toString
        // text.
        assertEquals(text, w.toString());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        m.print(new PrintStream(bytes));
        assertEquals(text, bytes.toString());
        PrintStream old = System.out;
        bytes.reset();
        System.setOut(new PrintStream(bytes));
        try {
            m.print();
        } finally {
            // Restoring System.out in finally keeps a failing print from leaving later output
            // going into the buffer.
            System.setOut(old);
        }
        assertEquals(text, bytes.toString());
        w = new StringWriter();
        m.log(new PrintWriter(w));
        // The log line begins with the type name and the destination.
        assertTrue(w.toString(), w.toString().startsWith("encrypted /dest"));
        assertTrue(w.toString(), w.toString().contains("\"hello, wire world\""));
    }

    @Test
    public void packetSizeAndBytesMatchWhatIsWritten() throws Exception {
        TipcMsgImpl inner = new TipcMsgImpl(TipcSvc.lookupMt(-900));
        inner.setCorrelationId("inner-corr");
        inner.setDest("/inner");
        TipcMsgImpl m = new TipcMsgImpl(TipcSvc.lookupMt(-900));
        m.setCorrelationId("corr");
        m.setDest("/outer");
        m.appendMsg(inner);
        m.appendInt4(5);
        // The nested message carries its own correlation id and dest, so the predicted size must
        // also count the inner message's header properties.
        int size = m.getPacketSize();
        byte bytes[] = m.toByteArray();
        assertEquals(size, bytes.length);
        TipcMsgImpl p = new TipcMsgImpl(bytes, 0);
        assertEquals("/inner", p.nextMsg().getDest());
        assertEquals(5, p.nextInt4());
    }

    @Test
    public void littleEndianHeaderRealsAndConvertedStrArray() throws Exception {
        // Sixteen bytes: a property at id -102 whose eight-byte value is 42.25, read back as the
        // expiration.
        byte exp[] = le(16).putShort((short)2).put((byte)13).put((byte)-102).putInt(1).putDouble(42.25).array();
        ByteBuffer fields = le(16);
        // One 16-byte entry with a body length of 32 and zero inline bytes, so the string array
        // comes from the overflow block.
        fields.put((byte)4).put((byte)0x22).putShort((short)37).putInt(32).putInt(0).putInt(0);
        ByteBuffer overflow = le(32).putInt(2).putInt(0).putLong(0).putLong(0);
        overflow.put(new byte[] {(byte)0xC1, (byte)0xC2, 0, (byte)0xF1, (byte)0xF2, 0});
        // The same string-array layout stored as property -4. It takes 30 bytes and is padded to
        // 32, so exp and names together fill the 48-byte props buffer.
        byte names[] = le(32).putShort((short)4).put((byte)4).put((byte)-4).putInt(2).putLong(0).putLong(0)
            .put(new byte[] {(byte)0xC1, (byte)0xC2, 0, (byte)0xF1, (byte)0xF2, 0}).array();
        ByteBuffer props = ByteBuffer.allocate(48).put(exp).put(names);
        byte bytes[] = littleEndian(1, props.array(), fields.array(), overflow.array()).array();
        // Offset 10 is the low byte of the second header short, turning the little-endian 2 into
        // 6.
        bytes[10] = 6;
        TipcMsgImpl p = new TipcMsgImpl(bytes, 0);
        assertEquals(42.25, p.getExpiration(), 0);
        // Both the field and the property must come back as {"AB", "12"}, so the same conversion
        // is applied to each.
        assertArrayEquals(new String[] {"AB", "12"}, p.nextStrArray());
        assertArrayEquals(new String[] {"AB", "12"}, p.getPropStrArray(-4));
        // Offset 8 is the low byte of the first header short, changing 74 to 71, which the parser
        // must reject.
        bytes[8] = 71;
        try {
            new TipcMsgImpl(bytes, 0);
            fail();
        } catch(TipcMsgException e) { }
    }

    @Test
    public void streamDeliveredInPieces() throws Exception {
        TipcMsgImpl m = sample();
        final byte bytes[] = m.toByteArray();
        java.io.InputStream trickle = new java.io.FilterInputStream(new ByteArrayInputStream(bytes)) {
            public int read(byte b[], int off, int len) throws java.io.IOException {
                // Each read returns at most three bytes, so the test passes only if WireBlock
                // keeps reading until it has the full requested size.
                return super.read(b, off, Math.min(len, 3));
            }
        };
        TipcMsgImpl p = new TipcMsgImpl();
        p.readWire(new WireBlock(trickle, bytes.length), 1, 2, 437);
        checkSample(p, m);
    }

    @Test
    public void parsedMessagePrintsLbMode() throws Exception {
        TipcMsgImpl p = new TipcMsgImpl(sample().toByteArray(), 0);
        // lb mode 2 must print as "weighted" for a parsed message too, not only for one built in
        // memory.
        assertTrue(p.toString().contains("lb_mode = weighted"));
    }
}
