/*
 * Collects static helpers: assertions that throw an unchecked exception, warnings on standard
 * error, a node id read once at class load, and boolean options taken from system properties. It
 * also holds a char-by-char UTF-8 encoder and hex formatting for single bytes, 16-byte GUIDs and
 * 24-byte message ids. The only state is two constants, so the methods need no call order.
 */
package com.evtera;

import java.io.PrintStream;
import java.lang.management.ManagementFactory;

// Static helpers shared by the messages and their wire blocks.
public final class Tut {

    public static final char HEX_DIGITS[] = "0123456789abcdef".toCharArray();
    /**
     * Computed once when the class loads; generated message ids end with "@{" plus this value plus
     * "}".
     */
    private static final String nodeId = ManagementFactory.getRuntimeMXBean().getName();

    private Tut() {
    }

    public static void assertTrue(boolean condition) {
        assertTrue(condition, "assertion failed");
    }

    public static void assertTrue(boolean condition, String message) {
        if(!condition)
            throw new TipcAssertionException(message);
    }

    public static void warning(String message) {
        System.err.println(new StringBuffer("WARNING: ").append(message).toString());
    }

    public static PrintStream getOut() {
        return System.out;
    }

    public static String getNodeId() {
        return nodeId;
    }

    // An option is a system property; unset means false.
    public static boolean getOptionBool(String name)
      throws TipcException {
        // Boolean.getBoolean is true only for a value equal to "true" in any case, so "yes" or "1"
        // count as false. The property is read on every call, so setting it takes effect at once.
        return Boolean.getBoolean(name);
    }

    // Each char in 1 to 3 bytes as TipcMsgImpl.appendChar(char) writes it, then a terminating 0 byte.
    public static byte[] convertUcs2ToUtf8(String str) {
        // Starts at one byte per char plus the terminator, the exact size for all-ASCII input.
        WireBlock wireblock = new WireBlock(str.length() + 1);
        for(int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // Chars 1 to 127 take one byte. Char 0 falls to the two-byte branch and becomes 0xC0
            // 0x80, so the terminator is the only 0 byte in the result.
            if(c >= '\001' && c <= '\177') {
                wireblock.writeByte((byte)c);
            } else if(c > '\u07FF') {
                wireblock.writeByte((byte)(224 | (c >> 12) & 0xf));
                wireblock.writeByte((byte)(128 | (c >> 6) & 0x3f));
                wireblock.writeByte((byte)(128 | c & 0x3f));
            } else {
                // Chars 0x80 to 0x7FF take two bytes: é (0xE9) gives 0xC3 0xA9.
                wireblock.writeByte((byte)(192 | (c >> 6) & 0x1f));
                wireblock.writeByte((byte)(128 | c & 0x3f));
            }
        }
        wireblock.writeByte((byte)0);
        byte bytes[] = new byte[wireblock.getSize()];
        System.arraycopy(wireblock.data, 0, bytes, 0, bytes.length);
        return bytes;
    }

    public static String toHexString(byte value) {
        // Masking after the shift discards a negative byte's sign bits, so (byte)0xE9 gives "e9".
        return new StringBuffer().append(HEX_DIGITS[value >> 4 & 0xf]).append(HEX_DIGITS[value & 0xf]).toString();
    }

    private static String toHexString(byte bytes[], int offset, int length) {
        StringBuffer stringbuffer = new StringBuffer();
        for(int k = offset; k < offset + length; k++)
            stringbuffer.append(toHexString(bytes[k]));
        return stringbuffer.toString();
    }

    /**
     * Formats the 16 bytes from offset as 8-4-4-4-12 hex digits joined by dashes, 36 chars in all.
     */
    public static String guidToStr(byte bytes[], int offset) {
        return new StringBuffer(toHexString(bytes, offset, 4)).append('-').append(toHexString(bytes, offset + 4, 2)).append('-').append(toHexString(bytes, offset + 6, 2)).append('-').append(toHexString(bytes, offset + 8, 2)).append('-').append(toHexString(bytes, offset + 10, 6)).toString();
    }

    /**
     * Adds the 8 bytes after the 16-byte GUID, so a message id spans 24 bytes.
     */
    public static String msgIdToStr(byte bytes[], int offset) {
        return new StringBuffer(guidToStr(bytes, offset)).append('-').append(toHexString(bytes, offset + 16, 8)).toString();
    }

    /**
     * Prints 16 bytes per line after an 8-digit hex count measured from offset. For length 20 the
     * first line starts 00000000 with 16 bytes and the second starts 00000010 with 4.
     */
    public static void hexDump(PrintStream out, byte bytes[], int offset, int length) {
        for(int k = offset; k < offset + length; k += 16) {
            StringBuffer stringbuffer = new StringBuffer(Integer.toHexString(k - offset));
            while(stringbuffer.length() < 8)
                stringbuffer.insert(0, '0');
            for(int l = k; l < k + 16 && l < offset + length; l++)
                stringbuffer.append(' ').append(toHexString(bytes[l]));
            out.println(stringbuffer.toString());
        }
    }
}
