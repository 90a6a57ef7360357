/*
 * Holds a message as a growable byte array with a read cursor (readPos) and a write end (size),
 * both moving over the same data array. Write methods append big-endian values at size and grow
 * the array first. Read methods consume from readPos and check only the array length, never size.
 * The decode and swapped-read methods rewrite the bytes in place into big-endian order and then
 * reread them, so each value must be decoded exactly once. alignRead and alignWrite round the two
 * positions up to a multiple of align.
 */
package com.evtera;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

public final class WireBlock implements Cloneable, TipcDataInput, TipcDataOutput {

    /**
     * Backing array; bytes from 0 to size are valid, and data.length is only the capacity; it is
     * null until the first write when the no-argument constructor is used.
     */
    public byte data[];
    /**
     * Next byte to read; it is independent of size, and the read methods never compare it with
     * size.
     */
    public int readPos;
    /**
     * Count of valid bytes and the position where the next write lands.
     */
    public int size;
    /**
     * Boundary used by alignRead and alignWrite; every constructor sets it to 8.
     */
    public int align;
    // Byte translation table applied by readConvertedString for format 37.
    public static final int conversionTable[];

    static {
        // Every index from 1 to 255 is assigned below; index 0 keeps the array default.
        int table[] = new int[256];
        table[1] = 1;
        table[2] = 2;
        table[3] = 3;
        table[4] = 236;
        table[5] = 9;
        table[6] = 202;
        table[7] = 28;
        table[8] = 226;
        table[9] = 210;
        table[10] = 211;
        table[11] = 11;
        table[12] = 12;
        table[13] = 13;
        table[14] = 14;
        table[15] = 15;
        table[16] = 16;
        table[17] = 17;
        table[18] = 18;
        table[19] = 19;
        table[20] = 239;
        table[21] = 10;
        table[22] = 8;
        table[23] = 203;
        table[24] = 24;
        table[25] = 25;
        table[26] = 220;
        table[27] = 216;
        table[28] = 26;
        table[29] = 29;
        table[30] = 30;
        table[31] = 31;
        table[32] = 183;
        table[33] = 184;
        table[34] = 185;
        table[35] = 187;
        table[36] = 196;
        table[37] = 10;
        table[38] = 23;
        table[39] = 27;
        table[40] = 204;
        table[41] = 205;
        table[42] = 207;
        table[43] = 208;
        table[44] = 209;
        table[45] = 5;
        table[46] = 6;
        table[47] = 7;
        table[48] = 217;
        table[49] = 218;
        table[50] = 22;
        table[51] = 221;
        table[52] = 222;
        table[53] = 223;
        table[54] = 224;
        table[55] = 4;
        table[56] = 227;
        table[57] = 229;
        table[58] = 233;
        table[59] = 235;
        table[60] = 176;
        table[61] = 177;
        table[62] = 158;
        table[63] = 127;
        table[64] = 32;
        table[65] = 255;
        table[66] = 131;
        table[67] = 132;
        table[68] = 133;
        table[69] = 160;
        table[70] = 242;
        table[71] = 134;
        table[72] = 135;
        table[73] = 164;
        table[74] = 155;
        table[75] = 46;
        table[76] = 60;
        table[77] = 40;
        table[78] = 43;
        table[79] = 124;
        table[80] = 38;
        table[81] = 130;
        table[82] = 136;
        table[83] = 137;
        table[84] = 138;
        table[85] = 161;
        table[86] = 140;
        table[87] = 139;
        table[88] = 141;
        table[89] = 225;
        table[90] = 33;
        table[91] = 36;
        table[92] = 42;
        table[93] = 41;
        table[94] = 59;
        table[95] = 170;
        table[96] = 45;
        table[97] = 47;
        table[98] = 178;
        table[99] = 142;
        table[100] = 180;
        table[101] = 181;
        table[102] = 182;
        table[103] = 143;
        table[104] = 128;
        table[105] = 165;
        table[106] = 179;
        table[107] = 44;
        table[108] = 37;
        table[109] = 95;
        table[110] = 62;
        table[111] = 63;
        table[112] = 186;
        table[113] = 144;
        table[114] = 188;
        table[115] = 189;
        table[116] = 190;
        table[117] = 243;
        table[118] = 192;
        table[119] = 193;
        table[120] = 194;
        table[121] = 96;
        table[122] = 58;
        table[123] = 35;
        table[124] = 64;
        table[125] = 39;
        table[126] = 61;
        table[127] = 34;
        table[128] = 195;
        table[129] = 97;
        table[130] = 98;
        table[131] = 99;
        table[132] = 100;
        table[133] = 101;
        table[134] = 102;
        table[135] = 103;
        table[136] = 104;
        table[137] = 105;
        table[138] = 174;
        table[139] = 175;
        table[140] = 198;
        table[141] = 199;
        table[142] = 200;
        table[143] = 241;
        table[144] = 248;
        table[145] = 106;
        table[146] = 107;
        table[147] = 108;
        table[148] = 109;
        table[149] = 110;
        table[150] = 111;
        table[151] = 112;
        table[152] = 113;
        table[153] = 114;
        table[154] = 166;
        table[155] = 167;
        table[156] = 145;
        table[157] = 206;
        table[158] = 146;
        table[159] = 169;
        table[160] = 230;
        table[161] = 126;
        table[162] = 115;
        table[163] = 116;
        table[164] = 117;
        table[165] = 118;
        table[166] = 119;
        table[167] = 120;
        table[168] = 121;
        table[169] = 122;
        table[170] = 173;
        table[171] = 168;
        table[172] = 212;
        table[173] = 213;
        table[174] = 214;
        table[175] = 215;
        table[176] = 94;
        table[177] = 156;
        table[178] = 157;
        table[179] = 250;
        table[180] = 159;
        table[181] = 21;
        table[182] = 20;
        table[183] = 172;
        table[184] = 171;
        table[185] = 252;
        table[186] = 91;
        table[187] = 93;
        table[188] = 228;
        table[189] = 254;
        table[190] = 191;
        table[191] = 231;
        table[192] = 123;
        table[193] = 65;
        table[194] = 66;
        table[195] = 67;
        table[196] = 68;
        table[197] = 69;
        table[198] = 70;
        table[199] = 71;
        table[200] = 72;
        table[201] = 73;
        table[202] = 232;
        table[203] = 147;
        table[204] = 148;
        table[205] = 149;
        table[206] = 162;
        table[207] = 237;
        table[208] = 125;
        table[209] = 74;
        table[210] = 75;
        table[211] = 76;
        table[212] = 77;
        table[213] = 78;
        table[214] = 79;
        table[215] = 80;
        table[216] = 81;
        table[217] = 82;
        table[218] = 238;
        table[219] = 150;
        table[220] = 129;
        table[221] = 151;
        table[222] = 163;
        table[223] = 152;
        table[224] = 92;
        table[225] = 246;
        table[226] = 83;
        table[227] = 84;
        table[228] = 85;
        table[229] = 86;
        table[230] = 87;
        table[231] = 88;
        table[232] = 89;
        table[233] = 90;
        table[234] = 253;
        table[235] = 245;
        table[236] = 153;
        table[237] = 247;
        table[238] = 240;
        table[239] = 249;
        table[240] = 48;
        table[241] = 49;
        table[242] = 50;
        table[243] = 51;
        table[244] = 52;
        table[245] = 53;
        table[246] = 54;
        table[247] = 55;
        table[248] = 56;
        table[249] = 57;
        table[250] = 219;
        table[251] = 251;
        table[252] = 154;
        table[253] = 244;
        table[254] = 234;
        table[255] = 201;
        conversionTable = table;
    }

    public WireBlock() {
        data = null;
        readPos = 0;
        size = 0;
        align = 8;
    }

    public WireBlock(int capacity) {
        readPos = 0;
        size = 0;
        align = 8;
        data = new byte[capacity];
    }

    /**
     * The new block holds exactly length bytes, with readPos at 0, ready to be read.
     */
    public WireBlock(TipcDataInput input, int length) throws TipcException {
        readPos = 0;
        size = 0;
        align = 8;
        data = new byte[length];
        input.readFully(data, 0, length);
        size = length;
    }

    /**
     * Copies length bytes starting at offset of the other block's array; the source's size and
     * readPos are ignored.
     */
    public WireBlock(WireBlock block, int offset, int length) {
        readPos = 0;
        size = 0;
        align = 8;
        data = new byte[length];
        System.arraycopy(block.data, offset, data, 0, length);
        size = length;
    }

    /**
     * readNBytes blocks until length bytes arrive or the stream ends, so a short count means the
     * stream ended early.
     */
    public WireBlock(InputStream stream, int length) throws TipcException {
        readPos = 0;
        size = 0;
        align = 8;
        data = new byte[length];
        int count = 0;
        try {
            count = stream.readNBytes(data, 0, length);
        } catch (IOException e) {
            count = -1;
        }
        // A short read and an IOException (count set to -1) both take this branch, so a partly
        // filled block is never returned.
        if (count < length) {
            throw new TipcIOException("connection dropped.");
        } else {
            size = count;
            return;
        }
    }

    public WireBlock(byte bytes[], int offset, int length) {
        readPos = 0;
        size = 0;
        align = 8;
        data = new byte[length];
        System.arraycopy(bytes, offset, data, 0, length);
        size = length;
    }

    /**
     * Grows to twice the needed length, so repeated appends copy rarely; for example, size 10,
     * extra 4 and capacity 12 give a new array of 28. Only the first size bytes are carried over.
     */
    private void ensureCapacity(int extra) {
        if(data == null)
            data = new byte[extra * 2];
        else
        if(data.length < size + extra) {
            byte grown[] = new byte[(size + extra) * 2];
            System.arraycopy(data, 0, grown, 0, size);
            data = grown;
        }
    }

    /**
     * The copy has the same capacity and copies the whole array, bytes past size included, so both
     * blocks can change independently afterwards.
     */
    public Object clone() {
        WireBlock copy = new WireBlock(data.length);
        copy.readPos = readPos;
        copy.size = size;
        copy.align = align;
        System.arraycopy(data, 0, copy.data, 0, data.length);
        return copy;
    }

    /**
     * Closes the gap [offset, offset+length) by shifting the tail left into a new array of the
     * same capacity; for example, size 20, offset 5 and length 3 copy 12 bytes from index 8 to
     * index 5 and leave size 17. readPos is not adjusted.
     */
    public void removeBytes(int offset, int length) {
        byte newData[] = new byte[data.length];
        System.arraycopy(data, 0, newData, 0, offset);
        System.arraycopy(data, offset + length, newData, offset, (size - length) - offset);
        size -= length;
        data = newData;
    }

    public void dump(PrintStream out) {
        // The labels differ from the field names: "offset" is readPos, "length" is size and "size"
        // is the array capacity; the hex dump covers the whole array, not just size bytes.
        out.println(new StringBuffer("offset = ").append(readPos).append(" length = ").append(size).append(" size = ").append(data.length).append(" align = ").append(align).toString());
        Tut.hexDump(out, data, 0, data.length);
    }

    public int getSize() {
        return size;
    }

    /**
     * Callers must keep readPos below size; only the array bound is enforced, by
     * ArrayIndexOutOfBoundsException.
     */
    public byte readByte() {
        return data[readPos++];
    }

    public void readBytes(byte dest[]) {
        System.arraycopy(data, readPos, dest, 0, dest.length);
        readPos += dest.length;
    }

    /**
     * Decodes one UTF-8 sequence of one to three bytes, chosen by the lead byte's top four bits;
     * for example, 0xC3 0xA9 gives (3 << 6) | 0x29 = 0xE9.
     */
    public char readChar() {
        int first = data[readPos++] & 0xff;
        char c;
        switch(first >> 4) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
            c = (char)first;
            break;

        // Lead bytes 0xC0 to 0xDF take one continuation byte, which must have the form 10xxxxxx.
        case 12:
        case 13:
            int next = data[readPos++] & 0xff;
            if((next & 0xc0) != 128)
                throw new TipcAssertionException("UTF-8 data format error");
            c = (char)((first & 0x1f) << 6 | next & 0x3f);
            break;

        case 14:
            int second = data[readPos++] & 0xff;
            int third = data[readPos++] & 0xff;
            if((second & 0xc0) != 128 || (third & 0xc0) != 128)
                throw new TipcAssertionException("UTF-8 data format error");
            c = (char)((first & 0xf) << 12 | (second & 0x3f) << 6 | third & 0x3f);
            break;

        // A lone continuation byte (0x80 to 0xBF) or a four-byte lead (0xF0 and above) is
        // rejected, so characters outside the 16-bit range cannot be read here.
        case 8:
        case 9:
        case 10:
        case 11:
        default:
            throw new TipcAssertionException("UTF-8 data format error");
        }
        return c;
    }

    public double readDouble() {
        return Double.longBitsToDouble(readLong());
    }

    public float readFloat() {
        return Float.intBitsToFloat(readInt());
    }

    /**
     * Big-endian: the first byte becomes the most significant.
     */
    public int readInt() {
        return (data[readPos++] & 0xff) << 24 | (data[readPos++] & 0xff) << 16 | (data[readPos++] & 0xff) << 8 | data[readPos++] & 0xff;
    }

    public long readLong() {
        // The second word is masked to 32 bits so that its sign extension does not overwrite the
        // high word; for example, 0x00000001 then 0xFFFFFFFF gives 0x00000001FFFFFFFF.
        return (long)readInt() << 32 | (long)readInt() & 0xffffffffL;
    }

    public short readShort() {
        return (short)((data[readPos++] & 0xff) << 8 | data[readPos++] & 0xff);
    }

    /**
     * Reads a zero-terminated UTF-8 string and leaves readPos just past the terminator; an empty
     * string returns "" and advances readPos by one.
     */
    public String readString() {
        int end = readPos;
        // Scans for the terminator first so the char buffer can be sized; the warning and dump
        // fire when the text runs to size without a zero byte.
        do {
            if(end >= size || data[end] == 0)
                break;
            if(++end >= size) {
                Tut.warning("unterminated string received");
                if(Tut.getOut() != null)
                    dump(Tut.getOut());
                break;
            }
        } while(true);
        // The byte count is an upper bound on the number of chars, because multi-byte sequences
        // produce one char each.
        char chars[] = new char[end - readPos];
        int count = 0;
        // Decoding stops at the terminator, at size, or when the buffer is full.
        while(count < chars.length && readPos < size) {
            if(data[readPos] == 0)
                break;
            int ch = data[readPos++] & 0xff;
            switch(ch >> 4) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                chars[count++] = (char)ch;
                break;

            case 12:
            case 13:
                // Unlike readChar, continuation bytes are masked but not checked, and
                // readContinuationByte supplies 0 past size instead of throwing.
                chars[count++] = (char)((ch & 0x1f) << 6 | readContinuationByte());
                break;

            case 14:
                chars[count++] = (char)((ch & 0xf) << 12 | readContinuationByte() << 6 | readContinuationByte());
                break;

            default:
                count++;
                break;
            }
        }
        String str = new String(chars, 0, count);
        // Steps over the terminator; when the string ended at size, this moves readPos one past
        // size.
        readPos++;
        return str;
    }

    private int readContinuationByte() {
        return readPos < size ? data[readPos++] & 0x3f : 0;
    }

    /**
     * Rounds readPos up to the next multiple of align; for example, with align 8, 13 becomes 16
     * and 16 stays 16.
     */
    public void alignRead() {
        int remainder = readPos % align;
        if(remainder != 0)
            readPos += align - remainder;
    }

    public void readFully(byte dest[], int offset, int length) {
        System.arraycopy(data, readPos, dest, offset, length);
        readPos += length;
    }

    /**
     * The put methods write at an absolute index and change neither size nor readPos, and they
     * never grow the array, so the index must already be below data.length; they pair with
     * reserve, which moves size past bytes that are filled in later.
     */
    public void putByte(byte value, int pos) {
        data[pos] = value;
    }

    public void putInt(int value, int pos) {
        data[pos++] = (byte)(value >> 24);
        data[pos++] = (byte)(value >> 16 & 0xff);
        data[pos++] = (byte)(value >> 8 & 0xff);
        data[pos++] = (byte)(value & 0xff);
    }

    public void putShort(short value, int pos) {
        data[pos] = (byte)(value >> 8 & 0xff);
        data[pos + 1] = (byte)(value & 0xff);
    }

    /**
     * Moves only the cursor; no bounds check is made.
     */
    public void skip(int count) {
        readPos += count;
    }

    // Rewrites the 8 bytes at the read position from the given format, then reads them as a double.
    public double decodeDouble(int intFormat, int realFormat) {
        // A value whose 8 bytes are all zero returns 0.0 at once, with readPos already 8 bytes on,
        // the same end position as the normal path.
        int start = readPos;
        if(readLong() == 0L)
            return 0.0D;
        readPos = start;
        switch(realFormat) {
        // Reorders the byte pairs (6,7), (4,5), (2,3) into the front and keeps the low nibble of
        // byte 0 as the top mantissa bits.
        case 0:
            byte swapped[] = new byte[8];
            swapped[0] = data[readPos + 6];
            swapped[1] = data[readPos + 7];
            swapped[2] = data[readPos + 4];
            swapped[3] = data[readPos + 5];
            swapped[4] = data[readPos + 2];
            swapped[5] = data[readPos + 3];
            swapped[6] = (byte)(data[readPos] << 4 >> 4 & 0xf);
            short exp0 = (short)(data[readPos] >> 4 & 0xf);
            exp0 = (short)(exp0 | data[readPos + 1] << 4);
            // The exponent is built from the top nibble of byte 0 and byte 1 shifted above it,
            // then shifted by a net -2; for example, a stored 1025 becomes 1023.
            exp0 = (short)(exp0 - 1025);
            exp0 = (short)(exp0 + 1023);
            // The swapped bytes are written back in reverse order, so that readLong at the end
            // reads them big-endian.
            data[readPos] = swapped[7];
            data[readPos + 1] = swapped[6];
            data[readPos + 2] = swapped[5];
            data[readPos + 3] = swapped[4];
            data[readPos + 4] = swapped[3];
            data[readPos + 5] = swapped[2];
            data[readPos + 6] = swapped[1];
            data[readPos + 7] = swapped[0];
            byte expHigh = (byte)(exp0 >> 8);
            byte expLow = (byte)(exp0 & 0xff);
            // Places the rebiased exponent in the top 12 bits, above the four mantissa bits taken
            // from the low nibble of byte 0.
            data[readPos + 1] |= (byte)(expLow << 4);
            data[readPos] = (byte)(expHigh << 4 | expLow >> 4 & 0xf);
            break;

        // Each mantissa byte joins the upper 5 bits of the source byte after it with the lower 3
        // bits of the next, following the pair order 6,7,4,5,2,3,0.
        case 1:
            byte converted[] = new byte[8];
            converted[0] = (byte)((data[readPos + 6] & 0xff) >> 3 | data[readPos + 7] << 5);
            converted[1] = (byte)((data[readPos + 7] & 0xff) >> 3 | data[readPos + 4] << 5);
            converted[2] = (byte)((data[readPos + 4] & 0xff) >> 3 | data[readPos + 5] << 5);
            converted[3] = (byte)((data[readPos + 5] & 0xff) >> 3 | data[readPos + 2] << 5);
            converted[4] = (byte)((data[readPos + 2] & 0xff) >> 3 | data[readPos + 3] << 5);
            converted[5] = (byte)((data[readPos + 3] & 0xff) >> 3 | data[readPos] << 5);
            converted[6] = (byte)(data[readPos] << 1 >> 4 & 0xf);
            // The exponent is bit 7 of byte 0 joined with the low 7 bits of byte 1, less 129, with
            // the result cut to a signed byte, then plus 1023; a stored 129 becomes 1023.
            short exp1 = (short)(byte)((byte)(data[readPos] >> 7 & 1 | data[readPos + 1] << 1) - 127 - 2);
            exp1 = (short)(exp1 + 1023);
            byte exp1High = (byte)(exp1 >> 8 & 0xff);
            converted[6] |= (byte)(exp1 << 4);
            // The sign comes from bit 7 of byte 1 and becomes the top bit of the result.
            converted[7] = (byte)(exp1High << 4 | exp1 >> 4 & 0xf | data[readPos + 1] & 0x80);
            data[readPos] = converted[7];
            data[readPos + 1] = converted[6];
            data[readPos + 2] = converted[5];
            data[readPos + 3] = converted[4];
            data[readPos + 4] = converted[3];
            data[readPos + 5] = converted[2];
            data[readPos + 6] = converted[1];
            data[readPos + 7] = converted[0];
            break;

        // For this format only the byte order differs; readSwappedLong rewrites the bytes in place
        // when intFormat is not 1.
        case 2:
            readSwappedLong(intFormat);
            break;

        // The sign is bit 7 of byte 0, the exponent is its low 7 bits, and the fraction is 24 bits
        // in bytes 1 to 3 followed by 32 bits in bytes 4 to 7.
        case 3:
            byte sign = (byte)(data[readPos] & 0x80);
            short exp3 = (short)(data[readPos] & 0x7f);
            // The exponent becomes (e + 192) * 4 - 1; for example, 65 gives 257 * 4 - 1 = 1027,
            // before the normalizing step below.
            exp3 = (short)(exp3 + 192);
            exp3 = (short)(exp3 << 2);
            exp3 = (short)(exp3 - 1);
            int high = (data[readPos + 1] & 0xff) << 16 | (data[readPos + 2] & 0xff) << 8 | data[readPos + 3] & 0xff;
            int low = data[readPos + 4] << 24 | (data[readPos + 5] & 0xff) << 16 | (data[readPos + 6] & 0xff) << 8 | data[readPos + 7] & 0xff;
            // Finds the leading one among the top four fraction bits, shifts right by 3, 2, 1 or 0
            // so that it sits at bit 20, and lowers the exponent by 1 to 4 to match; for 0x800000
            // with e = 65 the exponent ends at 1026.
            if((high & 0x800000) != 0) {
                low = low >>> 3 | (high & 7) << 29;
                high = high >> 3 & 0xfffff;
                exp3--;
            } else
            if((high & 0x400000) != 0) {
                low = low >>> 2 | (high & 3) << 30;
                high = high >> 2 & 0xfffff;
                exp3 -= 2;
            } else
            if((high & 0x200000) != 0) {
                low = low >>> 1 | (high & 1) << 31;
                high = high >> 1 & 0xfffff;
                exp3 -= 3;
            } else
            if((high & 0x100000) != 0) {
                high &= 0xfffff;
                exp3 -= 4;
            }
            // Packs the sign, an 11-bit exponent and the 52-bit fraction back into the same 8
            // bytes, big-endian.
            data[readPos] = (byte)(sign | exp3 >> 4 & 0x7f);
            data[readPos + 1] = (byte)(exp3 << 4 | high >> 16 & 0xf);
            data[readPos + 2] = (byte)(high >> 8 & 0xff);
            data[readPos + 3] = (byte)(high & 0xff);
            data[readPos + 4] = (byte)(low >> 24 & 0xff);
            data[readPos + 5] = (byte)(low >> 16 & 0xff);
            data[readPos + 6] = (byte)(low >> 8 & 0xff);
            data[readPos + 7] = (byte)(low & 0xff);
            break;
        }
        // Every branch leaves big-endian bits here, so rewinding and rereading gives the result,
        // and readPos ends 8 bytes on; an unknown realFormat reads the bytes unchanged.
        readPos = start;
        return Double.longBitsToDouble(readLong());
    }

    // Rewrites the 4 bytes at the read position from the given format, then reads them as a float.
    public float decodeFloat(int intFormat, int realFormat) {
        // Like decodeDouble, it rewrites the 4 bytes in place and ends with readPos 4 bytes on.
        int start = readPos;
        switch(realFormat) {
        // An all-zero value is left as it is and reads as 0.0f.
        case 0:
        case 1:
            int zeros;
            for(zeros = 0; zeros < 4 && data[zeros + readPos] == 0; zeros++);
            if(zeros == 4)
                break;
            byte saved1 = data[readPos + 1];
            byte saved0 = data[readPos];
            // Swaps the two 16-bit halves; the byte that ends at offset 3, formerly byte 1, is
            // then decremented by one before readSwappedInt reorders for intFormat.
            data[readPos + 1] = data[readPos + 3];
            data[readPos] = data[readPos + 2];
            data[readPos + 3] = saved1;
            data[readPos + 2] = saved0;
            data[readPos + 3]--;
            readSwappedInt(intFormat);
            break;

        case 2:
            readSwappedInt(intFormat);
            break;

        // Converts to big-endian first, so the sign and exponent are always in byte 0 below.
        case 3:
            if(intFormat != 1)
                readSwappedInt(intFormat);
            readPos = start;
            // The 7-bit exponent is clamped to 33 to 96, then mapped by (e - 32) * 4 - 1; for
            // example, 65 gives 131.
            int exponent = data[readPos] & 0x7f;
            if(exponent < 33)
                exponent = 33;
            else
            if(exponent > 96)
                exponent = 96;
            exponent -= 32;
            exponent <<= 2;
            exponent--;
            // The mantissa is taken from bytes 1 to 3; readPos is stepped back afterwards because
            // readInt advanced it by 4.
            int mantissa = readInt();
            mantissa &= 0xffffff;
            readPos -= 4;
            // Shifts left until the leading one is at bit 23 and lowers the exponent by 1 to 4; if
            // none of the top four bits is set, the exponent is 0. With e = 65 and the top bit
            // set, the result is 130.
            if((mantissa & 0x800000) != 0) {
                exponent--;
            } else
            if((mantissa & 0x400000) != 0) {
                mantissa <<= 1;
                exponent -= 2;
            } else
            if((mantissa & 0x200000) != 0) {
                mantissa <<= 2;
                exponent -= 3;
            } else
            if((mantissa & 0x100000) != 0) {
                mantissa <<= 3;
                exponent -= 4;
            } else
                exponent = 0;
            // Drops the bit-23 leading one, keeps the sign from byte 0, and writes the mantissa
            // back in place.
            mantissa &= 0x7fffff;
            putInt(mantissa | data[readPos] << 24 & 0x80000000, readPos);
            // The 8-bit exponent is split: its low bit goes to the top of byte 1 and the other
            // seven bits go below the sign in byte 0.
            data[readPos + 1] |= (byte)(exponent << 7);
            data[readPos] |= (byte)(exponent >> 1);
            break;
        }
        readPos = start;
        return Float.intBitsToFloat(readInt());
    }

    /**
     * With intFormat 1 the four bytes are read big-endian and left untouched; any other value
     * treats them as little-endian.
     */
    public int readSwappedInt(int intFormat) {
        if(intFormat == 1)
            return (data[readPos++] & 0xff) << 24 | (data[readPos++] & 0xff) << 16 | (data[readPos++] & 0xff) << 8 | data[readPos++] & 0xff;
        int b0 = data[readPos] & 0xff;
        int b1 = data[readPos + 1] & 0xff;
        int b2 = data[readPos + 2] & 0xff;
        int b3 = data[readPos + 3] & 0xff;
        // Writes the bytes back reversed, so a later readInt at the same position returns the same
        // value as the one returned here.
        data[readPos++] = (byte)b3;
        data[readPos++] = (byte)b2;
        data[readPos++] = (byte)b1;
        data[readPos++] = (byte)b0;
        return b3 << 24 | b2 << 16 | b1 << 8 | b0;
    }

    /**
     * Same scheme as readSwappedInt over 8 bytes: in-place reversal unless intFormat is 1.
     */
    public long readSwappedLong(int intFormat) {
        if(intFormat == 1)
            return (long)(data[readPos++] & 0xff) << 56L | (long)(data[readPos++] & 0xff) << 48L | (long)(data[readPos++] & 0xff) << 40L | (long)(data[readPos++] & 0xff) << 32L | (long)(data[readPos++] & 0xff) << 24L | (long)(data[readPos++] & 0xff) << 16L | (long)(data[readPos++] & 0xff) << 8L | (long)(data[readPos++] & 0xff);
        int b0 = data[readPos] & 0xff;
        int b1 = data[readPos + 1] & 0xff;
        int b2 = data[readPos + 2] & 0xff;
        int b3 = data[readPos + 3] & 0xff;
        int b4 = data[readPos + 4] & 0xff;
        int b5 = data[readPos + 5] & 0xff;
        int b6 = data[readPos + 6] & 0xff;
        int b7 = data[readPos + 7] & 0xff;
        data[readPos++] = (byte)b7;
        data[readPos++] = (byte)b6;
        data[readPos++] = (byte)b5;
        data[readPos++] = (byte)b4;
        data[readPos++] = (byte)b3;
        data[readPos++] = (byte)b2;
        data[readPos++] = (byte)b1;
        data[readPos++] = (byte)b0;
        return (long)b7 << 56L | (long)b6 << 48L | (long)b5 << 40L | (long)b4 << 32L | (long)b3 << 24L | (long)b2 << 16L | (long)b1 << 8L | (long)b0;
    }

    /**
     * Same scheme over 2 bytes; the result is the little-endian value, and the bytes are left
     * big-endian.
     */
    public short readSwappedShort(int intFormat) {
        if(intFormat == 1)
            return (short)((data[readPos++] & 0xff) << 8 | data[readPos++] & 0xff);
        int b0 = data[readPos] & 0xff;
        int b1 = data[readPos + 1] & 0xff;
        data[readPos++] = (byte)b1;
        data[readPos++] = (byte)b0;
        return (short)(b1 << 8 | b0);
    }

    /**
     * Only charFormat 37 is translated, in place, up to the terminator or size, so translating the
     * same bytes twice would map them twice; other formats decode the bytes as they stand.
     */
    public String readConvertedString(int charFormat) {
        if(charFormat == 37)
            for(int pos = readPos; pos < size && data[pos] != 0; pos++) {
                int ch = data[pos] & 0xff;
                if(ch >= conversionTable.length || ch < 0)
                    data[pos] = 32;
                else
                    data[pos] = (byte)conversionTable[ch];
            }

        return readString();
    }

    public void write(byte bytes[]) {
        write(bytes, 0, bytes.length);
    }

    /**
     * Appends at size, not at readPos, growing the array first.
     */
    public void write(byte bytes[], int offset, int length) {
        ensureCapacity(length);
        System.arraycopy(bytes, offset, data, size, length);
        size += length;
    }

    /**
     * Pads size up to a multiple of align without writing the padding bytes, so they keep whatever
     * the array already held; for example, size 13 with align 8 adds 3.
     */
    public void alignWrite() {
        int remainder = size % align;
        if(remainder != 0) {
            int padding = align - remainder;
            ensureCapacity(padding);
            size += padding;
        }
    }

    public void writeByte(byte value) {
        ensureCapacity(1);
        data[size++] = value;
    }

    public void writeDouble(double value) {
        ensureCapacity(8);
        writeLong(Double.doubleToLongBits(value));
    }

    public void writeFloat(float value) {
        ensureCapacity(4);
        writeInt(Float.floatToIntBits(value));
    }

    /**
     * Big-endian, matching readInt; ensureCapacity must run first because the stores index data
     * directly.
     */
    public void writeInt(int value) {
        ensureCapacity(4);
        data[size++] = (byte)(value >> 24);
        data[size++] = (byte)(value >> 16 & 0xff);
        data[size++] = (byte)(value >> 8 & 0xff);
        data[size++] = (byte)(value & 0xff);
    }

    public void writeLong(long value) {
        ensureCapacity(8);
        data[size++] = (byte)(value >> 56);
        data[size++] = (byte)(value >> 48 & 255L);
        data[size++] = (byte)(value >> 40 & 255L);
        data[size++] = (byte)(value >> 32 & 255L);
        data[size++] = (byte)(value >> 24 & 255L);
        data[size++] = (byte)(value >> 16 & 255L);
        data[size++] = (byte)(value >> 8 & 255L);
        data[size++] = (byte)(value & 255L);
    }

    /**
     * Moves size past length bytes without writing them, leaving room for putInt, putShort or
     * putByte to fill in later.
     */
    public void reserve(int length) {
        ensureCapacity(length);
        size += length;
    }

    public void writeShort(short value) {
        ensureCapacity(2);
        data[size++] = (byte)(value >> 8);
        data[size++] = (byte)(value & 0xff);
    }

    /**
     * Appends exactly the bytes returned by Tut.convertUcs2ToUtf8 and adds nothing itself, so any
     * terminator that readString expects must come from that conversion.
     */
    public void writeString(String str) {
        byte utf8[] = Tut.convertUcs2ToUtf8(str);
        int length = utf8.length;
        ensureCapacity(length);
        System.arraycopy(utf8, 0, data, size, length);
        size += length;
    }
}
