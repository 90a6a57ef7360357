/*
 * Exercises TipcMsgImpl's field list: appending every field kind and reading it back with the
 * cursor, named fields found without regard to case, in-place updates, deletes and truncation,
 * cloning, and round trips through toByteArray and the byte-array constructor. Every message uses
 * the type -900 that TipcSvc registers when it loads, so no test calls createMt and the tests can
 * run in any order in one JVM. Appending leaves the cursor where it was, which is why several
 * tests read from field 0 without calling setCurrent.
 */
package com.evtera;

import static org.junit.Assert.*;

import org.junit.Test;

public class FieldsTest {

    /**
     * Returns n bytes counting up from start and wrapping at 256: bytes(5, 1) is {1, 2, 3, 4, 5},
     * and bytes(24, 50) runs from 50 to 73.
     */
    static byte[] bytes(int n, int start) {
        byte b[] = new byte[n];
        for(int i = 0; i < n; i++)
            b[i] = (byte)(start + i);
        return b;
    }

    /**
     * Builds a message of the registered type -900. Fields appended afterwards need not follow its
     * "int4 binary" grammar.
     */
    static TipcMsgImpl msg() {
        return new TipcMsgImpl(TipcSvc.lookupMt(-900));
    }

    /**
     * Appends one field of every kind, including the offset-and-count forms of the binary and
     * array appenders, then reads them all back in append order. Each next call consumes one
     * field. The read-into forms write into the caller's array from the given index and return how
     * many elements they wrote.
     */
    @Test
    public void unnamedFieldsReadBackInOrder() throws Exception {
        TipcMsgImpl m = msg();
        TipcMsgImpl inner = msg();
        // The inner message gets its int4 before it is appended, so every nested copy read later
        // starts with 99.
        inner.appendInt4(99);
        m.appendChar('x');
        // The euro sign is above 0x7FF, so it exercises the three-byte char encoding.
        m.appendChar('\u20ac');
        m.appendByte((byte)-3);
        m.appendBool(true);
        m.appendInt2((short)-2);
        m.appendInt4(123456);
        m.appendInt8(1L << 40);
        m.appendReal4(1.5f);
        m.appendReal8(-2.25);
        m.appendStr("abc");
        m.appendStr("a longer string \u00e9\u4e2d");
        m.appendUtf8("u8");
        m.appendUtf8("utf8 long value");
        m.appendXml(new TutXml("<a>b</a>"));
        m.appendBinary(bytes(5, 1));
        // Only bytes 2, 3 and 4 are stored. Read back into index 1 of a five-byte array, they
        // leave both ends of that array at 0.
        m.appendBinary(bytes(10, 0), 2, 3);
        // A GUID is the 16 bytes from offset 4, so the field holds 4 to 19, which equals bytes(16,
        // 4).
        m.appendGuid(bytes(20, 0), 4);
        m.appendMsgId(bytes(24, 7), 0);
        m.appendObject(new java.util.ArrayList(java.util.Arrays.asList("p", "q")));
        m.appendTimestamp(new TutTimestamp(1700000000.5));
        m.appendMsg(inner);
        m.appendStrArray(new String[] {"s1", "s2", "s3"});
        // Offset 1 with count 2 stores "y" and "z". They are later read into strs from index 1, so
        // strs[0] stays null.
        m.appendStrArray(new String[] {"x", "y", "z"}, 1, 2);
        m.appendUtf8Array(new String[] {"\u00e9t\u00e9", "b"});
        // Offset 2 with count 1 stores only "c", which is later read into strs[0].
        m.appendUtf8Array(new String[] {"a", "b", "c"}, 2, 1);
        m.appendBoolArray(new boolean[] {true, false, true});
        m.appendBoolArray(new boolean[] {false, true}, 1, 1);
        m.appendInt2Array(new short[] {1, 2, 3});
        // Stores {5, 6}; reading them into index 1 turns the array into {0, 5, 6}.
        m.appendInt2Array(new short[] {4, 5, 6}, 1, 2);
        m.appendInt4Array(new int[] {7, 8});
        m.appendInt4Array(new int[] {9, 10, 11}, 0, 1);
        m.appendInt8Array(new long[] {12L, 13L});
        m.appendInt8Array(new long[] {14L, 15L}, 1, 1);
        m.appendReal4Array(new float[] {0.5f});
        m.appendReal4Array(new float[] {1f, 2f}, 1, 1);
        m.appendReal8Array(new double[] {3.5, 4.5});
        m.appendReal8Array(new double[] {5.5, 6.5}, 0, 1);
        m.appendGuidArray(new byte[][] {bytes(16, 0), bytes(16, 16)}, 0, 2);
        // Only the second id, bytes(24, 50), is stored.
        m.appendMsgIdArray(new byte[][] {bytes(24, 0), bytes(24, 50)}, 1, 1);
        m.appendMsgArray(new TipcMsg[] {inner, inner});
        // Each nested message read back has its own cursor at field 0, so nextInt4 on it yields
        // 99.
        m.appendMsgArray(new TipcMsg[] {inner, inner}, 1, 1);
        m.appendTimestampArray(new TutTimestamp[] {new TutTimestamp(1), new TutTimestamp(2)});

        m.setCurrent(0);
        assertEquals('x', m.nextChar());
        assertEquals('\u20ac', m.nextChar());
        assertEquals(-3, m.nextByte());
        assertTrue(m.nextBool());
        assertEquals(-2, m.nextInt2());
        assertEquals(123456, m.nextInt4());
        assertEquals(1L << 40, m.nextInt8());
        assertEquals(1.5f, m.nextReal4(), 0f);
        assertEquals(-2.25, m.nextReal8(), 0);
        assertEquals("abc", m.nextStr());
        assertEquals("a longer string \u00e9\u4e2d", m.nextStr());
        assertEquals("u8", m.nextUtf8());
        assertEquals("utf8 long value", m.nextUtf8());
        assertEquals("<a>b</a>", m.nextXml().getStr());
        assertArrayEquals(bytes(5, 1), m.nextBinary());
        byte into[] = new byte[5];
        assertEquals(3, m.nextBinary(into, 1));
        assertArrayEquals(new byte[] {0, 2, 3, 4, 0}, into);
        assertArrayEquals(bytes(16, 4), m.nextGuid());
        assertArrayEquals(bytes(24, 7), m.nextMsgId());
        assertEquals(java.util.Arrays.asList("p", "q"), m.nextObject());
        assertEquals(1700000000.5, m.nextTimestamp().getTime(), 0);
        TipcMsg nested = m.nextMsg();
        assertEquals(-900, nested.getType().getNum());
        assertEquals(99, nested.nextInt4());
        assertArrayEquals(new String[] {"s1", "s2", "s3"}, m.nextStrArray());
        String strs[] = new String[3];
        assertEquals(2, m.nextStrArray(strs, 1));
        assertArrayEquals(new String[] {null, "y", "z"}, strs);
        assertArrayEquals(new String[] {"\u00e9t\u00e9", "b"}, m.nextUtf8Array());
        assertEquals(1, m.nextUtf8Array(strs, 0));
        assertEquals("c", strs[0]);
        assertTrue(java.util.Arrays.equals(new boolean[] {true, false, true}, m.nextBoolArray()));
        boolean bools[] = new boolean[2];
        assertEquals(1, m.nextBoolArray(bools, 1));
        assertTrue(bools[1]);
        assertArrayEquals(new short[] {1, 2, 3}, m.nextInt2Array());
        short shorts[] = new short[3];
        assertEquals(2, m.nextInt2Array(shorts, 1));
        assertArrayEquals(new short[] {0, 5, 6}, shorts);
        assertArrayEquals(new int[] {7, 8}, m.nextInt4Array());
        int ints[] = new int[2];
        assertEquals(1, m.nextInt4Array(ints, 1));
        assertArrayEquals(new int[] {0, 9}, ints);
        assertArrayEquals(new long[] {12L, 13L}, m.nextInt8Array());
        long longs[] = new long[1];
        assertEquals(1, m.nextInt8Array(longs, 0));
        assertEquals(15L, longs[0]);
        assertArrayEquals(new float[] {0.5f}, m.nextReal4Array(), 0f);
        float floats[] = new float[1];
        assertEquals(1, m.nextReal4Array(floats, 0));
        assertEquals(2f, floats[0], 0f);
        assertArrayEquals(new double[] {3.5, 4.5}, m.nextReal8Array(), 0);
        double doubles[] = new double[2];
        assertEquals(1, m.nextReal8Array(doubles, 1));
        assertEquals(5.5, doubles[1], 0);
        byte guids[][] = m.nextGuidArray();
        assertArrayEquals(bytes(16, 16), guids[1]);
        byte msgIds[][] = new byte[2][];
        msgIds[1] = new byte[24];
        assertEquals(1, m.nextMsgIdArray(msgIds, 1));
        assertArrayEquals(bytes(24, 50), msgIds[1]);
        TipcMsg msgs[] = m.nextMsgArray();
        assertEquals(2, msgs.length);
        assertEquals(99, msgs[1].nextInt4());
        TipcMsg one[] = new TipcMsg[1];
        assertEquals(1, m.nextMsgArray(one, 0));
        assertEquals(99, one[0].nextInt4());
        TutTimestamp stamps[] = m.nextTimestampArray();
        assertEquals(2, stamps[1].getTime(), 0);
        // After the last field, the cursor equals the field count, and a further read throws
        // TipcMsgEomException.
        assertEquals(m.getNumFields(), m.getCurrent());
        try {
            m.nextInt4();
            fail();
        } catch(TipcMsgEomException e) { }
        // The cursor is already at the end, so the new object field sits exactly where nextObject
        // reads. Reading this Point back fails with TipcIOException even though appending it
        // succeeded.
        m.appendObject(new Point());
        try {
            m.nextObject();
            fail();
        } catch(TipcIOException e) { }
    }

    /**
     * A serializable type with no state whose object field cannot be read back, as the first test
     * expects.
     */
    static class Point implements java.io.Serializable { }

    /**
     * Named fields share one list with unnamed ones: field 0 stays unnamed, and names match
     * ignoring case while getNameCurrent returns the spelling given. Any clash of names throws
     * TipcAlreadyExistsException.
     */
    @Test
    public void namedFields() throws Exception {
        TipcMsgImpl m = msg();
        m.appendInt4(1);
        m.addNamedStr("Name", "bob");
        m.addNamedInt8("big", 5L);
        // Offset 1 with count 2 stores {2, 3}.
        m.addNamedReal8Array("reals", new double[] {1, 2, 3}, 1, 2);
        m.addNamedBinary("bin", bytes(9, 0), 0, 9);
        m.addNamedBool("flag", true);
        m.addNamedChar("c", 'q');
        m.addNamedGuid("g", bytes(16, 3), 0);
        m.addNamedMsgIdArray("ids", new byte[][] {bytes(24, 1)}, 0, 1);
        m.addNamedTimestamp("when", new TutTimestamp(5));
        m.addNamedXml("x", new TutXml("<x/>"));
        assertTrue(m.existsNamed("NAME"));
        assertFalse(m.existsNamed("nobody"));
        assertEquals("bob", m.getNamedStr("name"));
        assertEquals(5L, m.getNamedInt8("BIG"));
        assertArrayEquals(new double[] {2, 3}, m.getNamedReal8Array("reals"), 0);
        assertArrayEquals(bytes(9, 0), m.getNamedBinary("bin"));
        assertTrue(m.getNamedBool("flag"));
        assertEquals('q', m.getNamedChar("c"));
        assertArrayEquals(bytes(16, 3), m.getNamedGuid("g"));
        assertArrayEquals(bytes(24, 1), m.getNamedMsgIdArray("ids")[0]);
        assertEquals(5, m.getNamedTimestamp("when").getTime(), 0);
        assertEquals("<x/>", m.getNamedXml("x").getStr());
        assertEquals(TipcMsg.FT_REAL8_ARRAY, m.getTypeNamed("reals"));
        // Field 1 is "Name", added right after the unnamed int4, and it comes back in its original
        // case.
        m.setCurrent(1);
        assertEquals("Name", m.getNameCurrent());
        m.setCurrent(0);
        assertNull(m.getNameCurrent());
        // A field that had no name can be given one, and it is then found as "FIRST".
        m.setNameCurrent("first");
        assertEquals(1, m.getNamedInt4("FIRST"));
        try {
            m.addNamedInt4("name", 2);
            fail();
        } catch(TipcAlreadyExistsException e) { }
        try {
            // Field 2 is "big". Renaming it to "Big" clashes even with its own name, so the rename
            // throws.
            m.setCurrent(2);
            m.setNameCurrent("Big");
            fail();
        } catch(TipcAlreadyExistsException e) { }
        try {
            // "name" exists but holds a string, so the int4 getter throws TipcMsgBadFieldException
            // instead of converting.
            m.getNamedInt4("name");
            fail();
        } catch(TipcMsgBadFieldException e) { }
        try {
            // A name that is absent is reported as some TipcMsgException.
            m.getNamedInt4("missing");
            fail();
        } catch(TipcMsgException e) { }
    }

    /**
     * Updating replaces a named field's value where it stands, so the field count stays 4 and the
     * lookup "S" finds "s". Arrays take an offset and count: {5, 6, 7} from index 1 for 2 gives
     * {6, 7}. An update of the wrong type throws and leaves the field as it was.
     */
    @Test
    public void updateNamedReplacesValue() throws Exception {
        TipcMsgImpl m = msg();
        m.addNamedStr("s", "a long first value");
        m.addNamedInt4Array("a", new int[] {1, 2}, 0, 2);
        m.addNamedInt4("i", 3);
        m.addNamedStrArray("sa", new String[] {"p", "q"}, 0, 2);
        m.updateNamedStr("S", "another long value");
        m.updateNamedInt4("i", 4);
        m.updateNamedInt4Array("a", new int[] {5, 6, 7}, 1, 2);
        try {
            m.updateNamedInt2("sa", (short)1);
            fail();
        } catch(TipcMsgBadFieldException e) { }
        assertEquals(4, m.getNumFields());
        assertEquals("another long value", m.getNamedStr("s"));
        assertEquals(4, m.getNamedInt4("i"));
        assertArrayEquals(new int[] {6, 7}, m.getNamedInt4Array("a"));
        assertArrayEquals(new String[] {"p", "q"}, m.getNamedStrArray("sa"));
    }

    /**
     * Traces how indices shift. Deleting field 1 leaves int4, two, int8, four, real8, six.
     * Deleting "TWO" leaves int4, int8, four, real8, six. Deleting at cursor 1 removes the int8,
     * keeps the cursor at 1 and leaves 4 fields, and setNumFields(3) then drops "six". The named
     * field "four" is still found after moving from index 4 to index 1, and setNumFields cannot
     * grow the message.
     */
    @Test
    public void deleteFields() throws Exception {
        TipcMsgImpl m = msg();
        m.appendInt4(0);
        m.appendStr("field one, long");
        m.addNamedInt2Array("two", new short[] {2, 2}, 0, 2);
        m.appendInt8(3);
        m.addNamedStr("four", "field four, long");
        m.appendReal8(5);
        m.appendStr("six");
        m.deleteField(1);
        m.deleteNamedField("TWO");
        assertFalse(m.existsNamed("two"));
        m.setCurrent(1);
        m.deleteCurrent();
        assertEquals(4, m.getNumFields());
        assertEquals(1, m.getCurrent());
        m.setNumFields(3);
        m.setCurrent(0);
        assertEquals(0, m.nextInt4());
        assertEquals("field four, long", m.nextStr());
        assertEquals(5, m.nextReal8(), 0);
        assertEquals("field four, long", m.getNamedStr("four"));
        try {
            m.setNumFields(4);
            fail();
        } catch(TipcBadArgumentException e) { }
    }

    /**
     * appendUnknown and addNamedUnknown add a typed field with no value. nextType reports the type
     * without consuming the field. A typed read of an unknown field throws
     * TipcMsgUnknownFieldException, and nextUnknown throws on a known field. The format values
     * 437, 1 and 2 are what a field appended here reports.
     */
    @Test
    public void cursorAndFieldInfo() throws Exception {
        TipcMsgImpl m = msg();
        assertEquals(0, m.getCurrent());
        m.appendInt2((short)1);
        m.appendUnknown(TipcMsg.FT_INT4);
        m.addNamedUnknown("later", TipcMsg.FT_STR);
        assertEquals(3, m.getNumFields());
        m.setCurrent(0);
        assertEquals(TipcMsg.FT_INT2, m.nextType());
        assertEquals(437, m.getCurrentFieldCharFormat());
        assertEquals(1, m.getCurrentFieldIntFormat());
        assertEquals(2, m.getCurrentFieldRealFormat());
        assertTrue(m.getCurrentFieldKnown());
        m.nextInt2();
        assertEquals(1, m.getCurrent());
        assertFalse(m.getCurrentFieldKnown());
        assertEquals(TipcMsg.FT_INT4, m.nextType());
        try {
            m.nextInt4();
            fail();
        } catch(TipcMsgUnknownFieldException e) { }
        assertTrue(m.nextUnknown());
        assertFalse(m.getNamedFieldKnown("later"));
        assertTrue(m.getNamedUnknown("later"));
        m.setCurrent(0);
        try {
            m.nextUnknown();
            fail();
        } catch(TipcMsgBadFieldException e) { }
        try {
            // Only 3 fields exist, so moving the cursor to 4 throws TipcMsgEomException.
            m.setCurrent(4);
            fail();
        } catch(TipcMsgEomException e) { }
    }

    /**
     * Changing the clone's named string, destination and field count leaves the original's values
     * unchanged.
     */
    @Test
    public void cloneIsIndependent() throws Exception {
        TipcMsgImpl m = msg();
        m.addNamedStr("s", "a long string value");
        m.appendInt4Array(new int[] {1, 2});
        m.setDest("/d");
        TipcMsgImpl c = (TipcMsgImpl)m.clone();
        c.updateNamedStr("s", "changed in the copy");
        c.setDest("/other");
        c.appendInt4(9);
        assertEquals("a long string value", m.getNamedStr("s"));
        assertEquals(2, m.getNumFields());
        assertEquals("/d", m.getDest());
        assertEquals("changed in the copy", c.getNamedStr("s"));
        assertEquals(3, c.getNumFields());
    }

    /**
     * A byte-valued char reads back as the Latin-1 char of the same value, so 0xE9 gives é.
     * toString lists each field on its own indented line as the type, then the value.
     */
    @Test
    public void oneByteCharIsLatin1() throws Exception {
        TipcMsgImpl m = msg();
        m.appendChar((byte)0xE9);
        m.appendInt4(5);
        assertEquals('\u00e9', m.nextChar());
        assertTrue(m.toString(), m.toString().contains(" char \u00e9\n  int4 5"));
    }

    /**
     * Updates a string and a timestamp and deletes a timestamp array beside them, then checks that
     * the remaining fields keep their values.
     */
    @Test
    public void deleteAndUpdateAroundTimestamps() throws Exception {
        TipcMsgImpl m = msg();
        m.addNamedStr("s", "overflow string before");
        m.addNamedTimestamp("t", new TutTimestamp(1));
        m.addNamedTimestampArray("ts", new TutTimestamp[] {new TutTimestamp(2), new TutTimestamp(3)});
        m.updateNamedStr("s", "replaced overflow string");
        m.updateNamedTimestamp("t", new TutTimestamp(4));
        assertEquals(3, m.getNamedTimestampArray("ts")[1].getTime(), 0);
        m.deleteNamedField("ts");
        assertEquals(2, m.getNumFields());
        assertEquals(4, m.getNamedTimestamp("t").getTime(), 0);
        assertEquals("replaced overflow string", m.getNamedStr("s"));
    }

    /**
     * Deleting field 0 until nothing is left keeps the cursor at 0, and a field appended to the
     * emptied message is readable at index 0.
     */
    @Test
    public void deleteOnlyAndAllFromFront() throws Exception {
        TipcMsgImpl m = msg();
        m.appendStr("the only field, long");
        m.deleteField(0);
        assertEquals(0, m.getCurrent());
        m.appendInt4Array(new int[] {1});
        m.appendStr("second field, long");
        m.appendInt4(3);
        for(int i = 0; i < 3; i++)
            m.deleteField(0);
        assertEquals(0, m.getNumFields());
        assertEquals(0, m.getCurrent());
        m.appendStr("appended again, long");
        m.setCurrent(0);
        assertEquals("appended again, long", m.nextStr());
    }

    /**
     * Truncating after all four fields were read drops fields c and d along with their names, and
     * the next append becomes field 2 after the two kept fields. On a message parsed from bytes,
     * setNumFields frees the dropped names for reuse, and the drop survives another serialization.
     */
    @Test
    public void setNumFieldsKeepsOverflowAndDropsNames() throws Exception {
        TipcMsgImpl m = msg();
        m.addNamedStr("a", "first long string");
        m.addNamedInt4Array("b", new int[] {1, 2, 3}, 0, 3);
        m.addNamedStr("c", "third long string");
        m.addNamedStr("d", "fourth long string");
        m.nextStr();
        m.nextInt4Array();
        m.nextStr();
        m.nextStr();
        m.setNumFields(2);
        m.appendStr("new long string");
        m.setCurrent(0);
        assertEquals("first long string", m.nextStr());
        assertArrayEquals(new int[] {1, 2, 3}, m.nextInt4Array());
        assertEquals("new long string", m.nextStr());

        TipcMsgImpl p = new TipcMsgImpl(m.toByteArray(), 0);
        p.setNumFields(1);
        assertFalse(p.existsNamed("b"));
        // "b" was dropped along with field 1, so the name can be added again.
        p.addNamedInt4("b", 9);
        assertEquals(9, p.getNamedInt4("b"));
        p.setNumFields(0);
        assertFalse(p.existsNamed("a"));
        TipcMsgImpl q = new TipcMsgImpl(p.toByteArray(), 0);
        assertFalse(q.existsNamed("a"));
    }

    /**
     * clone carries the user property, lbMode, local delivery and extra scopes, which show up as
     * getScopes after a wire round trip. The clone's names are its own: deleting "x" there leaves
     * both names in the original.
     */
    @Test
    public void cloneCopiesHeaderAndNames() throws Exception {
        TipcMsgImpl m = msg();
        m.setUserProp(6);
        m.setLbMode(1);
        m.setLocalDelivery(true);
        m.setExtraScopes("/scope");
        m.addNamedInt4("x", 1);
        m.addNamedInt4("y", 2);
        TipcMsgImpl c = (TipcMsgImpl)m.clone();
        assertEquals(6, c.getUserProp());
        assertEquals(1, c.getLbMode());
        assertTrue(c.getLocalDelivery());
        assertArrayEquals(new String[] {"/scope"}, new TipcMsgImpl(c.toByteArray(), 0).getScopes());
        c.deleteNamedField("x");
        assertEquals(1, m.getNamedInt4("x"));
        assertEquals(2, m.getNamedInt4("y"));
    }
}
