package com.evtera;

import java.io.PrintStream;
import java.lang.management.ManagementFactory;

// Static helpers shared by the messages and their wire blocks.
public final class Tut {

    public static final char HEX_DIGITS[] = "0123456789abcdef".toCharArray();
    private static final String nodeId = ManagementFactory.getRuntimeMXBean().getName();

    private Tut() {
    }

    public static void assertTrue(boolean flag) {
        assertTrue(flag, "assertion failed");
    }

    public static void assertTrue(boolean flag, String s) {
        if(!flag)
            throw new TipcAssertionException(s);
    }

    public static void warning(String s) {
        System.err.println(new StringBuffer("WARNING: ").append(s).toString());
    }

    public static PrintStream getOut() {
        return System.out;
    }

    public static String getNodeId() {
        return nodeId;
    }

    // An option is a system property; unset means false.
    public static boolean getOptionBool(String s)
      throws TipcException {
        return Boolean.getBoolean(s);
    }

    // Each char in 1 to 3 bytes as TipcMsgImpl.appendChar(char) writes it, then a terminating 0 byte.
    public static byte[] convertUcs2ToUtf8(String s) {
        WireBlock wireblock = new WireBlock(s.length() + 1);
        for(int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if(c >= '\001' && c <= '\177') {
                wireblock.writeByte((byte)c);
            } else if(c > '\u07FF') {
                wireblock.writeByte((byte)(224 | (c >> 12) & 0xf));
                wireblock.writeByte((byte)(128 | (c >> 6) & 0x3f));
                wireblock.writeByte((byte)(128 | c & 0x3f));
            } else {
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
        return new StringBuffer().append(HEX_DIGITS[value >> 4 & 0xf]).append(HEX_DIGITS[value & 0xf]).toString();
    }

    private static String toHexString(byte bytes[], int i, int j) {
        StringBuffer stringbuffer = new StringBuffer();
        for(int k = i; k < i + j; k++)
            stringbuffer.append(toHexString(bytes[k]));
        return stringbuffer.toString();
    }

    public static String guidToStr(byte bytes[], int i) {
        return new StringBuffer(toHexString(bytes, i, 4)).append('-').append(toHexString(bytes, i + 4, 2)).append('-').append(toHexString(bytes, i + 6, 2)).append('-').append(toHexString(bytes, i + 8, 2)).append('-').append(toHexString(bytes, i + 10, 6)).toString();
    }

    public static String msgIdToStr(byte bytes[], int i) {
        return new StringBuffer(guidToStr(bytes, i)).append('-').append(toHexString(bytes, i + 16, 8)).toString();
    }

    public static void hexDump(PrintStream out, byte bytes[], int i, int j) {
        for(int k = i; k < i + j; k += 16) {
            StringBuffer stringbuffer = new StringBuffer(Integer.toHexString(k - i));
            while(stringbuffer.length() < 8)
                stringbuffer.insert(0, '0');
            for(int l = k; l < k + 16 && l < i + j; l++)
                stringbuffer.append(' ').append(toHexString(bytes[l]));
            out.println(stringbuffer.toString());
        }
    }
}
