/*
 * Represents one message as a 40-byte header, header properties, 16-byte field slots and an
 * overflow block for values too large for a slot, and converts it to and from that byte layout.
 * Append methods add fields at the end, and next and getNamed methods read them through one
 * cursor, fieldBlock.readPos, which setCurrent positions. Field names live in namedFields, which
 * is loaded lazily from two header properties and written back by syncHeaderProps before any size
 * count or write. readWire converts headers from the sender's byte order, and readFieldSize
 * converts each value when it is read. HeaderProp keeps properties packed as received, or split
 * per property once edited.
 */
package com.evtera;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.CipherKey;
import unnamed.WireMessage;

/**
 * Each instance keeps its read position in fieldBlock.readPos and overflowBlock.readPos. Every
 * next, getNamed, print and delete call moves those positions, so two callers reading one message
 * at the same time would disturb each other's place.
 */
public class TipcMsgImpl implements TipcMsg, WireMessage
{
    /**
     * fieldTypeName indexes this table directly by field type code, so entry k must be the name of
     * type k; the table covers codes 0 through 22.
     */
    public static final String fieldTypeNames[] = {
        "invalid", 
        "char", "binary", "str", "str_array", "int2", "int2_array", "int4", "int4_array", "int8", "int8_array", 
        "real4", "real4_array", "real8", "real8_array", "real16", "real16_array", "msg", "msg_array", "group", "bool", "id", "verbose"
    };
    /**
     * fieldTypeName reads this table at type - FT_GUID, so its entries must stay in the order of
     * the type codes that start at FT_GUID.
     */
    public static final String extendedTypeNames[] = {
        "guid", "guid_array", "msgid", "msgid_array", "wstr", "wstr_array", "xml", "timestamp", "timestamp_array", "utf8", 
        "utf8_array", "boolean", "boolean_array", "byte"
    };
    /**
     * print indexes this array with deliveryMode, and setDeliveryMode accepts exactly the indices
     * 0 to 2 that it covers.
     */
    public static final String DELIVERY_MODE_NAMES[] = {
        "best_effort", "some", "all"
    };
    /**
     * print indexes this array with lbMode when lbMode is nonzero; setLbMode accepts the four
     * indices 0 to 3.
     */
    public static final String LB_MODE_NAMES[] = {
        "none", "round_robin", "weighted", "sorted"
    };
    /**
     * Shared by every instance. Each resetState call copies its low byte into monitorId and then
     * increments it, so consecutive messages get different monitor bytes.
     */
    public static int msgCounter;
    /**
     * Only bytes 3 and 7 are ever filled, both by resetState; the other six stay zero.
     */
    public byte monitorId[];
    /**
     * Null until a property is set or the message is measured or written. When getPacketSize
     * creates one only to count it, it puts this back to null.
     */
    public TipcMsgImpl.HeaderProp headerProps;
    /**
     * A run of 16-byte slots, one per field: size / 16 is the field count and readPos / 16 is the
     * current index. Any code that writes a slot must therefore leave it exactly 16 bytes long.
     */
    public WireBlock fieldBlock;
    /**
     * Created by the first field whose value is not inline. Each such slot stores the offset of
     * its value here, so removing or moving bytes in this block means rewriting those offsets, as
     * deleteFieldOfType does.
     */
    public WireBlock overflowBlock;
    /**
     * Keys are lowercased names, and values are NamedField entries holding the original spelling
     * and the slot index. Null means loadNamedFields has not yet loaded the table from
     * headerProps.
     */
    public Hashtable namedFields;
    /**
     * dest, sender, destServers, sourceApp, appName, scopes and destClients are caches. The
     * getters fill them from headerProps on first use, and syncHeaderProps copies them back into
     * headerProps before the message is measured or written.
     */
    public String dest;
    public String sender;
    public String destServers[];
    public String sourceApp;
    public String appName;
    public String scopes[];
    public String destClients[];
    public byte lbMode;
    public boolean localDelivery;
    /**
     * syncHeaderProps writes these under the same property id as scopes, after scopes, and
     * putStrArray replaces any existing entry with that id. When both are set, the written scope
     * list is therefore extraScopes.
     */
    public String extraScopes[];
    public String ackTo;
    public boolean ackRequested;
    /**
     * print treats this as seconds and multiplies the whole-second part by 1000 to build a Date;
     * zero means no arrival time and is not printed.
     */
    public double arrivalTimestamp;
    public byte deliveryMode;
    public boolean resendMode;
    /**
     * resetState sets -666 when the message has no type, and print treats that value as no
     * timeout. setDeliveryTimeout accepts any value from zero up.
     */
    public double deliveryTimeout;
    public TipcConnClient connection;
    /**
     * Supplies the counter part of generateMessageId. It is post-incremented, so the first
     * generated id uses 0.
     */
    public static long msgCounter2 = 0L;
    public TipcMt msgType;
    public short priority;
    public int userProp;
    public int seqNum;
    public int serverSeqNum;
    /**
     * Within this class only the three delete methods check it; the append methods ignore it.
     * writeNestedMsg and copyFieldsTo set it on the messages they embed.
     */
    public boolean readOnly;
    /**
     * Written into every outgoing header. readWire replaces it with the sender's value, and the
     * byte-array constructor refuses anything below 72.
     */
    public short protocolVersion;
    public short flags;

    /**
     * Leaves msgType null, so resetState falls back to fixed defaults. readWire or setType must
     * supply a type before writeWire, log or print, all of which call methods on msgType.
     */
    public TipcMsgImpl()
    {
        protocolVersion = 74;
        flags = 0;
        monitorId = new byte[8];
        resetState();
    }

    /**
     * resetState copies the type's delivery timeout, delivery mode, priority, user property, local
     * delivery and load-balancing mode into the new message.
     */
    public TipcMsgImpl(TipcMt mt)
    {
        protocolVersion = 74;
        flags = 0;
        monitorId = new byte[8];
        msgType = mt;
        resetState();
    }

    /**
     * Parses a full packet starting at offset. It works out the sender's integer, real and
     * character formats from the header itself before handing the bytes to readWire.
     */
    public TipcMsgImpl(byte bytes[], int offset)
      throws TipcException
    {
        int realFormat = 2;
        protocolVersion = 74;
        flags = 0;
        monitorId = new byte[8];
        WireBlock wireblock = new WireBlock(bytes, offset, bytes.length - offset);
        // Skips the 4-byte packet size to reach the fingerprint word.
        wireblock.skip(4);
        int fingerprint = wireblock.readInt();
        int intFormat;
        // The second constant is the first with its four bytes reversed, so a match there means
        // the sender used the opposite byte order. intFormat 0 then makes the following header
        // reads reverse their bytes; any other value rejects the packet.
        if(fingerprint == -559038737)
            intFormat = 1;
        else
        if(fingerprint == -272716322)
            intFormat = 0;
        else
            throw new TipcMsgException((new StringBuffer()).append("bad fingerprint <").append(fingerprint).append(">").toString());
        // Rejects packets whose protocol version is below 72 rather than attempting to convert
        // them.
        short version = intFormat == 1 ? wireblock.readShort() : Short.reverseBytes(wireblock.readShort());
        if(version < 72)
            throw new TipcMsgException("msg is from old client.  cannot convert.");
        int headerFlags = intFormat == 1 ? wireblock.readShort() : Short.reverseBytes(wireblock.readShort());
        int charFormat;
        // Bit 4 of the header flags selects the character format passed on to swapField: clear
        // gives 437, set gives 37.
        if((headerFlags & 4) == 0)
            charFormat = 437;
        else
            charFormat = 37;
        // The low two bits select the real format: 0 gives 1, 1 gives 0, 2 keeps the default 2 and
        // 3 gives 3. For example, header flags 5 give charFormat 37 and, since 5 & 3 is 1,
        // realFormat 0.
        byte realCode = (byte)(headerFlags & 3);
        if(realCode == 0)
            realFormat = 1;
        else
        if(realCode == 1)
            realFormat = 0;
        else
        if(realCode != 2 && realCode == 3)
            realFormat = 3;
        // Must run before readWire. Once readWire has set msgType, resetState would copy that
        // type's defaults for priority, delivery mode and user property over the values just read
        // from the wire.
        resetState();
        // Rewinds to the block start because readWire re-reads the header from the packet size
        // onward, including the fingerprint already examined here.
        wireblock.readPos = 0;
        readWire(wireblock, intFormat, realFormat, charFormat);
    }

    /**
     * Trusts the caller's formats instead of sniffing the header. If intFormat does not match the
     * bytes, readWire's fingerprint check throws.
     */
    public TipcMsgImpl(byte bytes[], int offset, int intFormat, int realFormat, int charFormat)
      throws TipcException
    {
        protocolVersion = 74;
        flags = 0;
        monitorId = new byte[8];
        WireBlock wireblock = new WireBlock(bytes, offset, bytes.length - offset);
        resetState();
        readWire(wireblock, intFormat, realFormat, charFormat);
    }

    /**
     * Static bridge that lets HeaderProp.swapProps reach the owning message's private
     * swapFieldValue when converting packed properties.
     */
    public static void swapWireFields(TipcMsgImpl msg, WireBlock wireblock, int type, int intFormat, int realFormat, int charFormat)
    {
        msg.swapFieldValue(wireblock, type, intFormat, realFormat, charFormat);
    }

    /**
     * Static bridge to the private swapField, used by HeaderProp.swapProps for binary properties
     * held as separate blocks.
     */
    public static void swapWireField(TipcMsgImpl msg, WireBlock wireblock, int type, int size, int intFormat, int realFormat, int charFormat)
    {
        msg.swapField(wireblock, type, size, intFormat, realFormat, charFormat);
    }

    /**
     * Writes the first 8 bytes of a slot: type byte, flags byte, a 437 character-format short and
     * the value size. For overflow values it adds the value's offset in overflowBlock and pads the
     * slot. For inline values the caller writes up to 8 value bytes and pads, so the slot always
     * ends 16 bytes after it began.
     */
    private void appendFieldHeader(int type, int size, boolean inline)
    {
        // Created lazily, so a message without fields carries no field block and getNumFields
        // reports 0.
        if(fieldBlock == null)
            fieldBlock = new WireBlock(16);
        Tut.assertTrue(type != FT_INVALID, "invalid field type");
        fieldBlock.writeByte((byte)type);
        // isInline tests the low flag bit, which 41 has set and 42 does not. Both have bit 8 set
        // and 32 in bits 0x30, so isIntFormat returns true and toRealFormat returns 2 for either.
        if(inline)
            fieldBlock.writeByte((byte)41);
        else
            fieldBlock.writeByte((byte)42);
        fieldBlock.writeShort((short)437);
        fieldBlock.writeInt(size);
        if(!inline)
        {
            // The recorded offset is overflowBlock's size at this moment, which is where the
            // caller's value bytes will start; the first overflow value therefore sits at offset
            // 0. Callers that align overflowBlock before calling here get an aligned offset.
            if(overflowBlock == null)
            {
                fieldBlock.writeInt(0);
                overflowBlock = new WireBlock();
            } else
            {
                fieldBlock.writeInt(overflowBlock.getSize());
            }
            fieldBlock.alignWrite();
        }
    }

    /**
     * checkNameUnused runs first so a duplicate name throws before any bytes are appended.
     * addNamedEntry then binds the name to the last slot, which is the one just appended. Every
     * addNamed method keeps this order.
     */
    public void addNamedBinary(String name, byte bytes[], int index, int size)
      throws TipcException
    {
        checkNameUnused(name);
        appendBinary(bytes, index, size);
        addNamedEntry(name);
    }

    public void addNamedBool(String name, boolean value)
      throws TipcException
    {
        checkNameUnused(name);
        appendBool(value);
        addNamedEntry(name);
    }

    public void addNamedBoolArray(String name, boolean values[], int index, int size)
      throws TipcException
    {
        checkNameUnused(name);
        appendBoolArray(values, index, size);
        addNamedEntry(name);
    }

    public void addNamedByte(String name, byte value)
      throws TipcException
    {
        checkNameUnused(name);
        appendByte(value);
        addNamedEntry(name);
    }

    /**
     * Stores the byte as given in a one-byte inline char field, unlike the char overload, which
     * UTF-8 encodes its argument first.
     */
    public void addNamedChar(String name, byte value)
      throws TipcException
    {
        checkNameUnused(name);
        appendChar(value);
        addNamedEntry(name);
    }

    public void addNamedChar(String name, char value)
      throws TipcException
    {
        checkNameUnused(name);
        appendChar(value);
        addNamedEntry(name);
    }

    public void addNamedGuid(String name, byte bytes[], int offset)
      throws TipcException
    {
        checkNameUnused(name);
        appendGuid(bytes, offset);
        addNamedEntry(name);
    }

    public void addNamedGuidArray(String name, byte guids[][], int offset, int size)
      throws TipcException
    {
        checkNameUnused(name);
        appendGuidArray(guids, offset, size);
        addNamedEntry(name);
    }

    public void addNamedInt2(String name, short value)
      throws TipcException
    {
        checkNameUnused(name);
        appendInt2(value);
        addNamedEntry(name);
    }

    public void addNamedInt2Array(String name, short shorts[], int index, int size)
      throws TipcException
    {
        checkNameUnused(name);
        appendInt2Array(shorts, index, size);
        addNamedEntry(name);
    }

    public void addNamedInt4(String name, int value)
      throws TipcException
    {
        checkNameUnused(name);
        appendInt4(value);
        addNamedEntry(name);
    }

    public void addNamedInt4Array(String name, int ints[], int index, int size)
      throws TipcException
    {
        checkNameUnused(name);
        appendInt4Array(ints, index, size);
        addNamedEntry(name);
    }

    public void addNamedInt8(String name, long value)
      throws TipcException
    {
        checkNameUnused(name);
        appendInt8(value);
        addNamedEntry(name);
    }

    public void addNamedInt8Array(String name, long longs[], int index, int size)
      throws TipcException
    {
        checkNameUnused(name);
        appendInt8Array(longs, index, size);
        addNamedEntry(name);
    }

    public void addNamedMsg(String name, TipcMsg msg)
      throws TipcException
    {
        checkNameUnused(name);
        appendMsg(msg);
        addNamedEntry(name);
    }

    public void addNamedMsgArray(String name, TipcMsg msgs[], int index, int size)
      throws TipcException
    {
        checkNameUnused(name);
        appendMsgArray(msgs, index, size);
        addNamedEntry(name);
    }

    public void addNamedMsgId(String name, byte bytes[], int offset)
      throws TipcException
    {
        checkNameUnused(name);
        appendMsgId(bytes, offset);
        addNamedEntry(name);
    }

    public void addNamedMsgIdArray(String name, byte msgIds[][], int offset, int size)
      throws TipcException
    {
        checkNameUnused(name);
        appendMsgIdArray(msgIds, offset, size);
        addNamedEntry(name);
    }

    /**
     * The object becomes a binary field holding its Java serialized form. getNamedObject reads it
     * back through nextObject, and getTypeNamed reports FT_BINARY for it.
     */
    public void addNamedObject(String name, Object obj)
      throws TipcException
    {
        checkNameUnused(name);
        appendObject(obj);
        addNamedEntry(name);
    }

    public void addNamedReal4(String name, float value)
      throws TipcException
    {
        checkNameUnused(name);
        appendReal4(value);
        addNamedEntry(name);
    }

    public void addNamedReal4Array(String name, float floats[], int index, int size)
      throws TipcException
    {
        checkNameUnused(name);
        appendReal4Array(floats, index, size);
        addNamedEntry(name);
    }

    public void addNamedReal8(String name, double value)
      throws TipcException
    {
        checkNameUnused(name);
        appendReal8(value);
        addNamedEntry(name);
    }

    public void addNamedReal8Array(String name, double doubles[], int index, int size)
      throws TipcException
    {
        checkNameUnused(name);
        appendReal8Array(doubles, index, size);
        addNamedEntry(name);
    }

    public void addNamedStr(String name, String value)
      throws TipcException
    {
        checkNameUnused(name);
        appendStr(value);
        addNamedEntry(name);
    }

    public void addNamedStrArray(String name, String strs[], int index, int size)
      throws TipcException
    {
        checkNameUnused(name);
        appendStrArray(strs, index, size);
        addNamedEntry(name);
    }

    public void addNamedTimestamp(String name, TutTimestamp timestamp)
      throws TipcException
    {
        checkNameUnused(name);
        appendTimestamp(timestamp);
        addNamedEntry(name);
    }

    /**
     * Unlike the other array variants, this one takes no index and size and stores the whole
     * array.
     */
    public void addNamedTimestampArray(String name, TutTimestamp timestamps[])
      throws TipcException
    {
        checkNameUnused(name);
        appendTimestampArray(timestamps);
        addNamedEntry(name);
    }

    /**
     * Adds a slot with no value whose flags mark it as unknown. Reading it with a typed next
     * method throws, so nextUnknown or getNamedUnknown must be used instead.
     */
    public void addNamedUnknown(String name, int type)
      throws TipcException
    {
        checkNameUnused(name);
        appendUnknown(type);
        addNamedEntry(name);
    }

    public void addNamedUtf8(String name, String value)
      throws TipcException
    {
        checkNameUnused(name);
        appendUtf8(value);
        addNamedEntry(name);
    }

    public void addNamedUtf8Array(String name, String strs[], int index, int size)
      throws TipcException
    {
        checkNameUnused(name);
        appendUtf8Array(strs, index, size);
        addNamedEntry(name);
    }

    public void addNamedXml(String name, TutXml xml)
      throws TipcException
    {
        checkNameUnused(name);
        appendXml(xml);
        addNamedEntry(name);
    }

    public void appendBinary(byte bytes[])
    {
        appendBinary(bytes, 0, bytes.length);
    }

    /**
     * Binary values always go to the overflow block, even when empty, and readFieldSize never
     * byte-swaps them. No alignment is done first, so the recorded offset may be odd.
     */
    public void appendBinary(byte bytes[], int index, int size)
    {
        appendFieldHeader(FT_BINARY, size, false);
        overflowBlock.write(bytes, index, size);
    }

    /**
     * A boolean occupies a 4-byte int inline, 1 for true and 0 for false; nextBool treats any
     * nonzero int as true.
     */
    public void appendBool(boolean value)
    {
        appendFieldHeader(FT_BOOL, 4, true);
        fieldBlock.writeInt(value ? 1 : 0);
        fieldBlock.alignWrite();
    }

    public void appendBoolArray(boolean values[])
    {
        appendBoolArray(values, 0, values.length);
    }

    /**
     * Aligning overflowBlock before the header makes the recorded offset aligned for the 4-byte
     * values. Each boolean becomes an int, so three values declare a size of 12.
     */
    public void appendBoolArray(boolean values[], int index, int size)
    {
        if(overflowBlock != null)
            overflowBlock.alignWrite();
        appendFieldHeader(FT_BOOL_ARRAY, size * 4, false);
        for(int k = 0; k < size; k++)
            overflowBlock.writeInt(values[index + k] ? 1 : 0);

    }

    public void appendByte(byte value)
    {
        appendFieldHeader(FT_BYTE, 1, true);
        fieldBlock.writeByte(value);
        fieldBlock.alignWrite();
    }

    public void appendChar(byte value)
    {
        appendFieldHeader(FT_CHAR, 1, true);
        fieldBlock.writeByte(value);
        fieldBlock.alignWrite();
    }

    /**
     * Encodes one UTF-16 unit as UTF-8 before storing it inline. Values 1 to 0x7F take one byte,
     * values above 0x7FF take three, and everything else, including the zero char, takes two.
     */
    public void appendChar(char value)
    {
        byte bytes[];
        if(value >= '\001' && value <= '\177')
        {
            bytes = new byte[1];
            bytes[0] = (byte)value;
        } else
        if(value > '\u07FF')
        {
            // Three-byte form: the top 4 bits, middle 6 bits and low 6 bits, each behind the 1110,
            // 10 and 10 marker bits.
            bytes = new byte[3];
            bytes[0] = (byte)(224 | (value >> 12) & 0xf);
            bytes[1] = (byte)(128 | (value >> 6) & 0x3f);
            bytes[2] = (byte)(128 | value & 0x3f);
        } else
        {
            // Two-byte form; for example U+00E9 gives 192 | 3 = 0xC3 and 128 | 0x29 = 0xA9. The
            // zero char lands here as 0xC0 0x80, because the one-byte branch starts at 1.
            bytes = new byte[2];
            bytes[0] = (byte)(192 | (value >> 6) & 0x1f);
            bytes[1] = (byte)(128 | value & 0x3f);
        }
        // The stored size is the byte count, 1 to 3, which nextChar uses to choose between reading
        // a single byte and calling readChar.
        appendFieldHeader(FT_CHAR, bytes.length, true);
        fieldBlock.write(bytes);
        fieldBlock.alignWrite();
    }

    /**
     * Copies exactly 16 bytes from offset into the overflow block, so the caller's array must hold
     * them.
     */
    public void appendGuid(byte bytes[], int offset)
    {
        appendFieldHeader(FT_GUID, 16, false);
        overflowBlock.write(bytes, offset, 16);
    }

    public void appendGuidArray(byte guids[][], int offset, int size)
    {
        // The declared size is 16 per GUID plus 8 for the leading count and the padding that
        // follows it. nextGuidArray reads the count, aligns, then copies 16 bytes per entry.
        appendFieldHeader(FT_GUID_ARRAY, size * 16 + 8, false);
        overflowBlock.writeInt(size);
        overflowBlock.alignWrite();
        for(int k = 0; k < size; k++)
            overflowBlock.write(guids[k + offset], 0, 16);

    }

    public void appendInt2(short value)
    {
        appendFieldHeader(FT_INT2, 2, true);
        fieldBlock.writeShort(value);
        fieldBlock.alignWrite();
    }

    public void appendInt2Array(short shorts[])
    {
        appendInt2Array(shorts, 0, shorts.length);
    }

    /**
     * Aligns overflowBlock first so the recorded offset is aligned. Two shorts at index 3 declare
     * size 4 and copy shorts[3] and shorts[4].
     */
    public void appendInt2Array(short shorts[], int index, int size)
    {
        if(overflowBlock != null)
            overflowBlock.alignWrite();
        appendFieldHeader(FT_INT2_ARRAY, size * 2, false);
        for(int k = 0; k < size; k++)
            overflowBlock.writeShort(shorts[k + index]);

    }

    public void appendInt4(int value)
    {
        appendFieldHeader(FT_INT4, 4, true);
        fieldBlock.writeInt(value);
        fieldBlock.alignWrite();
    }

    public void appendInt4Array(int ints[])
    {
        appendInt4Array(ints, 0, ints.length);
    }

    /**
     * Same layout as the int2 variant with 4 bytes per value; the reader derives the count as size
     * / 4.
     */
    public void appendInt4Array(int ints[], int index, int size)
    {
        if(overflowBlock != null)
            overflowBlock.alignWrite();
        appendFieldHeader(FT_INT4_ARRAY, size * 4, false);
        for(int k = 0; k < size; k++)
            overflowBlock.writeInt(ints[k + index]);

    }

    public void appendInt8(long value)
    {
        appendFieldHeader(FT_INT8, 8, true);
        fieldBlock.writeLong(value);
        fieldBlock.alignWrite();
    }

    public void appendInt8Array(long longs[])
    {
        appendInt8Array(longs, 0, longs.length);
    }

    /**
     * Each long takes 8 bytes, so nextInt8Array recovers the count as size / 8.
     */
    public void appendInt8Array(long longs[], int index, int size)
    {
        if(overflowBlock != null)
            overflowBlock.alignWrite();
        appendFieldHeader(FT_INT8_ARRAY, size * 8, false);
        for(int k = 0; k < size; k++)
            overflowBlock.writeLong(longs[k + index]);

    }

    /**
     * The declared size is the nested message's whole packet size. writeNestedMsg writes that
     * packet, header included, into the overflow block.
     */
    public void appendMsg(TipcMsg msg)
    {
        if(overflowBlock != null)
            overflowBlock.alignWrite();
        appendFieldHeader(FT_MSG, msg.getPacketSize(), false);
        writeNestedMsg(msg);
    }

    public void appendMsgArray(TipcMsg msgs[])
    {
        appendMsgArray(msgs, 0, msgs.length);
    }

    /**
     * The declared length is the sum of the nested packet sizes only; it leaves out the count int
     * and the padding written before the messages. For nested packets of 56 and 64 bytes, the slot
     * declares 120.
     */
    public void appendMsgArray(TipcMsg msgs[], int index, int size)
    {
        int length = 0;
        for(int i = 0; i < size; i++)
            length += msgs[index + i].getPacketSize();

        if(overflowBlock != null)
            overflowBlock.alignWrite();
        appendFieldHeader(FT_MSG_ARRAY, length, false);
        overflowBlock.writeInt(size);
        overflowBlock.alignWrite();
        for(int i = 0; i < size; i++)
            writeNestedMsg(msgs[index + i]);

    }

    /**
     * Message ids are fixed 24-byte values copied from offset; swapField later byte-swaps only
     * their first 16 bytes.
     */
    public void appendMsgId(byte bytes[], int offset)
    {
        appendFieldHeader(FT_MSGID, 24, false);
        overflowBlock.write(bytes, offset, 24);
    }

    /**
     * The declared size is 24 per id plus 8 for the count and its padding, mirroring
     * appendGuidArray.
     */
    public void appendMsgIdArray(byte msgIds[][], int offset, int size)
    {
        appendFieldHeader(FT_MSGID_ARRAY, size * 24 + 8, false);
        overflowBlock.writeInt(size);
        overflowBlock.alignWrite();
        for(int k = 0; k < size; k++)
            overflowBlock.write(msgIds[k + offset], 0, 24);

    }

    /**
     * Serializes obj with standard Java serialization and stores the bytes as a binary field. An
     * IOException, such as the one for a class that is not Serializable, is rethrown as
     * TipcIOException carrying only its message.
     */
    public void appendObject(Object obj)
      throws TipcIOException
    {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        try
        {
            ObjectOutputStream objectoutputstream = new ObjectOutputStream(bytearrayoutputstream);
            objectoutputstream.writeObject(obj);
        }
        catch(IOException ioexception)
        {
            throw new TipcIOException(ioexception.getMessage());
        }
        appendBinary(bytearrayoutputstream.toByteArray());
    }

    /**
     * Real values are written in this side's own format. On receipt, readFieldSize converts them
     * with decodeFloat and decodeDouble according to the slot flags.
     */
    public void appendReal4(float value)
    {
        appendFieldHeader(FT_REAL4, 4, true);
        fieldBlock.writeFloat(value);
        fieldBlock.alignWrite();
    }

    public void appendReal4Array(float floats[])
    {
        appendReal4Array(floats, 0, floats.length);
    }

    public void appendReal4Array(float floats[], int index, int size)
    {
        if(overflowBlock != null)
            overflowBlock.alignWrite();
        appendFieldHeader(FT_REAL4_ARRAY, 4 * size, false);
        for(int k = 0; k < size; k++)
            overflowBlock.writeFloat(floats[k + index]);

    }

    public void appendReal8(double value)
    {
        appendFieldHeader(FT_REAL8, 8, true);
        fieldBlock.writeDouble(value);
        fieldBlock.alignWrite();
    }

    public void appendReal8Array(double doubles[])
    {
        appendReal8Array(doubles, 0, doubles.length);
    }

    public void appendReal8Array(double doubles[], int index, int size)
    {
        if(overflowBlock != null)
            overflowBlock.alignWrite();
        appendFieldHeader(FT_REAL8_ARRAY, 8 * size, false);
        for(int k = 0; k < size; k++)
            overflowBlock.writeDouble(doubles[k + index]);

    }

    /**
     * Strings are stored as UTF-8. Encodings under 8 bytes fit in the slot's value area, so
     * "hello" (5 bytes) stays inline while an 8-byte string goes to the overflow block. The stored
     * size is the encoded length, not the char count.
     */
    public void appendStr(String value)
    {
        byte bytes[] = Tut.convertUcs2ToUtf8(value);
        int length = bytes.length;
        if(length < 8)
        {
            appendFieldHeader(FT_STR, length, true);
            fieldBlock.write(bytes, 0, bytes.length);
            fieldBlock.alignWrite();
        } else
        {
            appendFieldHeader(FT_STR, length, false);
            overflowBlock.write(bytes, 0, bytes.length);
        }
    }

    public void appendStrArray(String strs[])
    {
        appendStrArray(strs, 0, strs.length);
    }

    /**
     * Encodes every string first, because the declared size must be known before the header is
     * written.
     */
    public void appendStrArray(String strs[], int index, int size)
    {
        byte encoded[][] = new byte[size][];
        int length = 0;
        for(int i = 0; i < size; i++)
        {
            encoded[i] = Tut.convertUcs2ToUtf8(strs[i + index]);
            length += encoded[i].length;
        }

        // Adds 8 for the count and its padding, plus 8 per string for a table that is reserved but
        // never filled and that readers skip. For {"a","bc"} the size is 1 + 2 + 8 + 16 = 27.
        length += 8 + 8 * size;
        if(overflowBlock != null)
            overflowBlock.alignWrite();
        appendFieldHeader(FT_STR_ARRAY, length, false);
        overflowBlock.writeInt(size);
        overflowBlock.alignWrite();
        // The strings follow the reserved table back to back with no separators; the readers call
        // readString once per string without passing any length.
        overflowBlock.reserve(8 * size);
        for(int i = 0; i < size; i++)
            overflowBlock.write(encoded[i], 0, encoded[i].length);

    }

    /**
     * TutTimestamp supplies both the declared size, through wireSize, and the bytes written by
     * writeTo, so the two must agree.
     */
    public void appendTimestamp(TutTimestamp timestamp)
    {
        if(overflowBlock != null)
            overflowBlock.alignWrite();
        appendFieldHeader(FT_TIMESTAMP, TutTimestamp.wireSize(), false);
        timestamp.writeTo(overflowBlock);
    }

    /**
     * Takes no index or size. The declared size is wireSize times the array length, which
     * nextTimestampArray divides back out to get the count.
     */
    public void appendTimestampArray(TutTimestamp timestamps[])
    {
        if(overflowBlock != null)
            overflowBlock.alignWrite();
        appendFieldHeader(FT_TIMESTAMP_ARRAY, TutTimestamp.wireSize() * timestamps.length, false);
        for(int i = 0; i < timestamps.length; i++)
            timestamps[i].writeTo(overflowBlock);

    }

    /**
     * Writes an 8-byte inline header with size 0, then fills the 8 value bytes so the slot is 16
     * bytes long.
     */
    public void appendUnknown(int type)
      throws TipcException
    {
        appendFieldHeader(type, 0, true);
        // end is the block size after the 8-byte header, so end - 7 is the slot start plus 1,
        // which is the flags byte; 0x40 is the bit isUnknownField tests.
        int end = fieldBlock.getSize();
        fieldBlock.reserve(8);
        // mark the flags byte of the new field as 'unknown'
        fieldBlock.data[end - 7] = (byte)(fieldBlock.data[end - 7] | 0x40);
    }

    /**
     * Same layout and 8-byte inline threshold as appendStr; only the type code differs.
     */
    public void appendUtf8(String value)
    {
        byte bytes[] = Tut.convertUcs2ToUtf8(value);
        int length = bytes.length;
        if(length < 8)
        {
            appendFieldHeader(FT_UTF8, length, true);
            fieldBlock.write(bytes, 0, bytes.length);
            fieldBlock.alignWrite();
        } else
        {
            appendFieldHeader(FT_UTF8, length, false);
            overflowBlock.write(bytes, 0, bytes.length);
        }
    }

    public void appendUtf8Array(String strs[])
    {
        appendUtf8Array(strs, 0, strs.length);
    }

    /**
     * Same size arithmetic and layout as appendStrArray: the count, its padding, 8 reserved bytes
     * per string, then the UTF-8 bytes.
     */
    public void appendUtf8Array(String strs[], int index, int size)
    {
        byte encoded[][] = new byte[size][];
        int length = 0;
        for(int i = 0; i < size; i++)
        {
            encoded[i] = Tut.convertUcs2ToUtf8(strs[i + index]);
            length += encoded[i].length;
        }

        length += 8 + 8 * size;
        if(overflowBlock != null)
            overflowBlock.alignWrite();
        appendFieldHeader(FT_UTF8_ARRAY, length, false);
        overflowBlock.writeInt(size);
        overflowBlock.alignWrite();
        overflowBlock.reserve(8 * size);
        for(int i = 0; i < size; i++)
            overflowBlock.write(encoded[i], 0, encoded[i].length);

    }

    /**
     * Stores the XML text as a string with appendStr's 8-byte inline threshold; nextXml wraps what
     * it reads back in a new TutXml.
     */
    public void appendXml(TutXml xml)
    {
        byte bytes[] = Tut.convertUcs2ToUtf8(xml.getStr());
        int length = bytes.length;
        if(length < 8)
        {
            appendFieldHeader(FT_XML, length, true);
            fieldBlock.write(bytes, 0, bytes.length);
            fieldBlock.alignWrite();
        } else
        {
            appendFieldHeader(FT_XML, length, false);
            overflowBlock.write(bytes, 0, bytes.length);
        }
    }

    // Returns the value size; a negative size means the value lives in the overflow block.
    private int readFieldSize(int type)
      throws TipcException
    {
        // Every typed read goes through here. It checks the slot type, converts the value from the
        // sender's formats, leaves the right block's readPos at the value, and returns its size,
        // negated when the value is in overflowBlock. On any error the cursor stays on the slot,
        // so the caller can retry with another type or move on.
        if(fieldBlock == null)
            throw new TipcMsgEomException("no fields to get");
        if(fieldBlock.readPos == fieldBlock.getSize())
            throw new TipcMsgEomException("past last field");
        int start = fieldBlock.readPos;
        int fieldType = fieldBlock.readByte();
        // Restoring readPos before throwing keeps the cursor on the same field, so nextType can
        // then find its real type.
        if(fieldType != type)
        {
            fieldBlock.readPos = start;
            throw new TipcMsgBadFieldException((new StringBuffer()).append("field type mismatch (").append(fieldType).append(") v. (").append(type).append(")").toString());
        }
        int fieldFlags = fieldBlock.readByte();
        if(isUnknownField(fieldFlags))
        {
            fieldBlock.readPos = start;
            throw new TipcMsgUnknownFieldException("field value is 'unknown'");
        }
        // The formats come from the slot flags: bit 8 gives the integer format, and bits 0x30,
        // decoded by toRealFormat, give the real format.
        int intFormat = isIntFormat(fieldFlags) ? 1 : 0;
        int realFormat = toRealFormat(fieldFlags);
        short charFormat = fieldBlock.readShort();
        // After the sender's character format is read, the slot's format short is overwritten with
        // 437, and further down its flags byte with 41 or 42. A later read of this slot therefore
        // passes those values to swapField.
        fieldBlock.putShort((short)437, start + 2);
        int size = fieldBlock.readInt();
        int valuePos;
        WireBlock wireblock;
        int result;
        // For an overflow value, the offset word is read and alignRead moves the cursor to the end
        // of the slot. overflowBlock.readPos is then set to the value so the caller reads there.
        if(!isInline(fieldFlags))
        {
            fieldBlock.putByte((byte)42, start + 1);
            valuePos = fieldBlock.readInt();
            fieldBlock.alignRead();
            if(overflowBlock != null)
                overflowBlock.readPos = valuePos;
            wireblock = overflowBlock;
            result = -size;
        } else
        {
            fieldBlock.putByte((byte)41, start + 1);
            // An inline value of size 0 gets a valuePos 8 bytes further on, so once the cursor is
            // set back to valuePos it sits at the end of the slot.
            if(size == 0)
                valuePos = fieldBlock.readPos + 8;
            else
                valuePos = fieldBlock.readPos;
            wireblock = fieldBlock;
            result = size;
        }
        // swapField moves readPos as it converts, so readPos is set back to valuePos afterwards
        // for the caller's own read. Binary values are never converted, and a missing
        // overflowBlock skips conversion entirely.
        if(type != FT_BINARY && wireblock != null)
        {
            swapField(wireblock, type, size, intFormat, realFormat, charFormat);
            wireblock.readPos = valuePos;
        }
        return result;
    }

    /**
     * Names compare case-insensitively because keys are lowercased: with "Price" present, "price"
     * is refused as a duplicate.
     */
    private void checkNameUnused(String name)
      throws TipcException
    {
        loadNamedFields();
        TipcMsgImpl.NamedField entry = (TipcMsgImpl.NamedField)namedFields.get(name.toLowerCase());
        if(entry != null)
            throw new TipcAlreadyExistsException((new StringBuffer()).append("name <").append(name).append("> already present").toString());
        else
            return;
    }

    /**
     * Its body runs only once, because namedFields is set before the properties are read. If
     * either name property is missing, the TipcException is swallowed and the table stays empty
     * without being retried.
     */
    private void loadNamedFields()
    {
        if(namedFields == null)
        {
            namedFields = new Hashtable();
            if(headerProps != null)
            {
                try
                {
                    String names[] = headerProps.getStrArray(PROP_FIELD_NAME_ARRAY);
                    int indices[] = headerProps.getIntArray(PROP_FIELD_INDEX_ARRAY);
                    // The names and indices are parallel arrays written together by
                    // syncHeaderProps, so names[i] belongs to indices[i].
                    Tut.assertTrue(names.length == indices.length, "corrupt names lists");
                    for(int i = 0; i < names.length; i++)
                    {
                        TipcMsgImpl.NamedField entry = new TipcMsgImpl.NamedField();
                        entry.name = names[i];
                        entry.index = indices[i];
                        namedFields.put(entry.name.toLowerCase(), entry);
                    }

                }
                catch(TipcException tipcexception) { }
            }
        }
    }

    /**
     * Only a message of type number -900 carries an encrypted payload; any other type throws. The
     * first field, an int4, names the inner type, whose cipher key is returned, or null when that
     * type is unencrypted. Leaves the cursor after the first field.
     */
    public CipherKey getDecryptionKey()
      throws TipcException
    {
        TipcMt tipcmt = getType();
        int typeNum = 0;
        if(tipcmt.getNum() != -900)
            throw new TipcMsgNotEncryptedException("message not encrypted");
        try
        {
            setCurrent(0);
            typeNum = nextInt4();
        }
        catch(TipcException tipcexception)
        {
            throw tipcexception;
        }
        TipcMtImpl tipcmtimpl = (TipcMtImpl)TipcSvc.lookupMt(typeNum);
        CipherKey key = null;
        if(!tipcmtimpl.isUnencrypted())
            key = tipcmtimpl.getCipherKey();
        return key;
    }

    /**
     * Uses this message's own type and returns null for an unencrypted type, which encrypt reports
     * as a missing key.
     */
    public CipherKey getEncryptionKey()
    {
        TipcMtImpl tipcmtimpl = (TipcMtImpl)getType();
        CipherKey key = null;
        if(!tipcmtimpl.isUnencrypted())
            key = tipcmtimpl.getCipherKey();
        return key;
    }

    /**
     * Leaves the cursor on the named field; nextType only peeks, so a matching type does not move
     * it further.
     */
    private void checkNamedFieldType(String name, int type)
      throws TipcException
    {
        setCurrentNamed(name);
        if(type != nextType())
        {
            int actual = nextType();
            throw new TipcMsgBadFieldException((new StringBuffer()).append("field type mismatch (").append(type).append(") v. (").append(actual).append(")").toString());
        } else
        {
            return;
        }
    }

    /**
     * Copies the header values and deep-copies the property, field and overflow blocks and the
     * name table, so editing the copy's fields does not affect this message. Cached strings other
     * than dest and sender are not copied; the copy's getters read them from its own headerProps.
     * The new instance also gets a fresh monitorId.
     */
    public Object clone()
    {
        TipcMsgImpl tipcmsgimpl = new TipcMsgImpl(msgType);
        tipcmsgimpl.priority = priority;
        tipcmsgimpl.deliveryMode = deliveryMode;
        tipcmsgimpl.resendMode = resendMode;
        tipcmsgimpl.deliveryTimeout = deliveryTimeout;
        tipcmsgimpl.seqNum = seqNum;
        tipcmsgimpl.serverSeqNum = serverSeqNum;
        tipcmsgimpl.readOnly = readOnly;
        tipcmsgimpl.connection = connection;
        tipcmsgimpl.dest = dest;
        tipcmsgimpl.sender = sender;
        tipcmsgimpl.arrivalTimestamp = arrivalTimestamp;
        tipcmsgimpl.userProp = userProp;
        tipcmsgimpl.lbMode = lbMode;
        tipcmsgimpl.localDelivery = localDelivery;
        // extraScopes is copied by reference, so both messages share one array.
        tipcmsgimpl.extraScopes = extraScopes;
        if(headerProps != null)
            tipcmsgimpl.headerProps = (HeaderProp)headerProps.clone();
        if(fieldBlock != null)
            tipcmsgimpl.fieldBlock = (WireBlock)fieldBlock.clone();
        if(overflowBlock != null)
            tipcmsgimpl.overflowBlock = (WireBlock)overflowBlock.clone();
        if(namedFields != null)
        {
            tipcmsgimpl.namedFields = new Hashtable();
            for(Enumeration enumeration = namedFields.elements(); enumeration.hasMoreElements();)
            {
                TipcMsgImpl.NamedField entry = (TipcMsgImpl.NamedField)enumeration.nextElement();
                TipcMsgImpl.NamedField copy = new TipcMsgImpl.NamedField();
                copy.name = entry.name;
                copy.index = entry.index;
                tipcmsgimpl.namedFields.put(entry.name.toLowerCase(), copy);
            }
        }
        return tipcmsgimpl;
    }

    /**
     * Copies the header values a derived message needs. headerProps is cloned only when the target
     * has none, so properties already set on the target win. Returns the target itself.
     */
    private Object copyHeaderTo(TipcMsgImpl tipcmsgimpl)
    {
        tipcmsgimpl.priority = priority;
        tipcmsgimpl.deliveryMode = deliveryMode;
        tipcmsgimpl.resendMode = resendMode;
        tipcmsgimpl.deliveryTimeout = deliveryTimeout;
        tipcmsgimpl.seqNum = seqNum;
        tipcmsgimpl.serverSeqNum = serverSeqNum;
        tipcmsgimpl.readOnly = readOnly;
        tipcmsgimpl.lbMode = lbMode;
        tipcmsgimpl.connection = connection;
        tipcmsgimpl.dest = dest;
        tipcmsgimpl.sender = sender;
        tipcmsgimpl.arrivalTimestamp = arrivalTimestamp;
        if(headerProps != null && tipcmsgimpl.headerProps == null)
            tipcmsgimpl.headerProps = (HeaderProp)headerProps.clone();
        return tipcmsgimpl;
    }

    /**
     * Reverses encrypt: field 0 holds the inner type number and field 1 the cipher text. The plain
     * text is a full packet, parsed by the byte-array constructor, which works out its byte order;
     * the outer header values are then copied onto the result.
     */
    public TipcMsg decrypt()
      throws TipcException
    {
        CipherKey key = null;
        key = getDecryptionKey();
        TipcMsgImpl tipcmsgimpl = null;
        if(key != null)
            try
            {
                // getDecryptionKey already read field 0, so the cursor is rewound and the int
                // skipped again to reach the binary field.
                setCurrent(0);
                TipcMtImpl tipcmtimpl = (TipcMtImpl)getType();
                nextInt4();
                byte cipherText[] = nextBinary();
                byte keyBytes[] = tipcmtimpl.getKeyBytes(key.keyId);
                byte plainText[] = key.decrypter.decrypt_func(cipherText, keyBytes, key.decryptParam);
                tipcmsgimpl = new TipcMsgImpl(plainText, 0);
                copyHeaderTo(tipcmsgimpl);
            }
            catch(TipcException tipcexception)
            {
                throw tipcexception;
            }
        else
            throw new TipcNotFoundException("could not find key");
        return tipcmsgimpl;
    }

    /**
     * Removes the field under the cursor, then drops the name bound to that index and moves every
     * higher named index down by one. For example, with names a at 1 and b at 3, deleting field 1
     * removes a and moves b to 2.
     */
    public void deleteCurrent()
      throws TipcException
    {
        if(getReadOnly())
            throw new TipcMsgException("The message is readOnly!");
        if(fieldBlock == null)
            throw new TipcMsgEomException("no fields");
        if(fieldBlock.readPos == fieldBlock.getSize())
            throw new TipcMsgEomException("past last field");
        int type = nextType();
        int current = getCurrent();
        deleteFieldOfType(type, current);
        String name = null;
        // The name must be looked up before shiftNameIndices runs, because afterwards another name
        // may hold this index.
        if((name = getNameAt(current)) != null)
            removeNamedField(name);
        if(namedFields != null)
            shiftNameIndices(current);
    }

    /**
     * Inline fields only lose their slot. For an overflow field, the slot is removed, the overflow
     * block is cut at the field's offset, and copyFieldsTo rewrites every later overflow value
     * after it and updates their recorded offsets.
     */
    private void deleteFieldOfType(int type, int index)
      throws TipcException
    {
        switch(type)
        {
        default:
            throw new TipcMsgBadFieldException("Invalid field type");

        case FT_CHAR:
        case FT_INT2:
        case FT_INT4:
        case FT_INT8:
        case FT_REAL4:
        case FT_REAL8:
        case FT_BOOL:
        case FT_BYTE:
            removeFieldSlot(index);
            break;

        case FT_BINARY:
        case FT_STR:
        case FT_STR_ARRAY:
        case FT_INT2_ARRAY:
        case FT_INT4_ARRAY:
        case FT_INT8_ARRAY:
        case FT_REAL4_ARRAY:
        case FT_REAL8_ARRAY:
        case FT_MSG:
        case FT_MSG_ARRAY:
        case FT_GUID:
        case FT_GUID_ARRAY:
        case FT_MSGID:
        case FT_MSGID_ARRAY:
        case FT_XML:
        case FT_TIMESTAMP:
        case FT_TIMESTAMP_ARRAY:
        case FT_UTF8:
        case FT_UTF8_ARRAY:
        case FT_BOOL_ARRAY:
            // The slot is read up to its size to learn whether the value is inline. The cursor is
            // then put back to the slot start, because removeFieldSlot removes the 16 bytes at
            // readPos.
            int start = fieldBlock.readPos;
            fieldBlock.skip(1);
            int fieldFlags = fieldBlock.readByte();
            fieldBlock.skip(2);
            fieldBlock.readInt();
            if(isInline(fieldFlags))
            {
                fieldBlock.readPos = start;
                removeFieldSlot(index);
            } else
            {
                // The offset marks where the deleted value starts. Everything from there on is
                // rebuilt, so values stored before it keep their offsets.
                int offset = fieldBlock.readInt();
                overflowBlock.readPos = offset;
                fieldBlock.readPos = start;
                removeFieldSlot(index);
                int pos = fieldBlock.readPos;
                // rebuild the overflow block from the remaining fields
                WireBlock wireblock = new WireBlock(overflowBlock, 0, offset);
                // copyFieldsTo starts from the slot now at the cursor, the one that followed the
                // deleted field. It reads the old overflowBlock while writing into the new block.
                wireblock.readPos = offset;
                copyFieldsTo(wireblock);
                overflowBlock = (WireBlock)wireblock.clone();
                // copyFieldsTo leaves the cursor at the end of the slots, so it is put back where
                // removeFieldSlot left it.
                fieldBlock.readPos = pos;
            }
            break;
        }
    }

    /**
     * Applies the same read-only check as deleteCurrent, but before setCurrent moves the cursor,
     * so a refused call leaves the position unchanged.
     */
    public void deleteField(int index)
      throws TipcException
    {
        if(getReadOnly())
            throw new TipcMsgException("The message is readOnly!");
        setCurrent(index);
        deleteCurrent();
    }

    /**
     * Removes the 16 bytes at the cursor. If the removed slot was the last one, the cursor would
     * sit past the end, so it steps back one slot: with three fields, deleting index 2 leaves
     * readPos at 16 rather than 32. When the only field is removed, index is 0 and the cursor
     * stays at 0.
     */
    private void removeFieldSlot(int index)
    {
        fieldBlock.removeBytes(fieldBlock.readPos, 16);
        if(index == getNumFields() && index > 0)
            fieldBlock.readPos -= 16;
    }

    /**
     * setCurrentNamed throws for an unknown name before anything is removed.
     */
    public void deleteNamedField(String name)
      throws TipcException
    {
        if(getReadOnly())
            throw new TipcMsgException("The message is readOnly!");
        setCurrentNamed(name);
        deleteCurrent();
    }

    /**
     * Returns false when there are no properties or none has that id. Removal goes through
     * HeaderProp.removeProp, which first splits a packed block into separate properties.
     */
    public boolean deleteProp(int propId)
    {
        if(headerProps == null)
            return false;
        else
            return headerProps.removeProp(propId);
    }

    /**
     * Sends gmdMsgAck through the connection for a message that has a connection and a nonzero
     * delivery mode. Messages built locally have no connection, so nothing is sent for them.
     */
    public void destroy()
      throws TipcException
    {
        if(connection != null && deliveryMode != 0)
            connection.gmdMsgAck(this);
    }

    /**
     * Wraps str in double quotes and escapes backslash, double quote and newline; other
     * characters, including tabs and carriage returns, pass through unchanged. For example, a"b
     * prints as "a\"b".
     */
    private String quoteString(String str)
    {
        StringBuffer stringbuffer = new StringBuffer(str.length());
        stringbuffer.append("\"");
        for(int i = 0; i < str.length(); i++)
            switch(str.charAt(i))
            {
            default:
                stringbuffer.append(str.charAt(i));
                break;

            case 92: // '\\'
                stringbuffer.append("\\\\");
                break;

            case 34: // '"'
                stringbuffer.append("\\\"");
                break;

            case 10: // '\n'
                stringbuffer.append("\\n");
                break;
            }

        stringbuffer.append("\"");
        return stringbuffer.toString();
    }

    /**
     * Builds a new message of type -900 whose field 0 is this message's type number and whose
     * field 1 is the encrypted bytes of this whole packet, headers included; decrypt reverses both
     * steps. Throws TipcNotFoundException when no key is found.
     */
    public TipcMsg encrypt()
      throws TipcException
    {
        CipherKey key = null;
        TipcMt tipcmt = getType();
        TipcMsgImpl tipcmsgimpl = null;
        key = getEncryptionKey();
        if(key != null)
        {
            tipcmsgimpl = (TipcMsgImpl)TipcSvc.createMsg(-900);
            copyHeaderTo(tipcmsgimpl);
            try
            {
                // Clears any fields the created message might already hold, so the type number is
                // always field 0, where getDecryptionKey and decrypt look for it.
                tipcmsgimpl.setNumFields(0);
            }
            catch(TipcException tipcexception) { }
            // The type number goes in as field 0 in plain form, so the receiver can find the key
            // before decrypting.
            tipcmsgimpl.appendInt4(tipcmt.getNum());
            try
            {
                // The whole packet is encrypted, header and properties included, so the decrypted
                // message carries every value stored in it.
                byte plainText[] = toByteArray();
                byte keyBytes[] = ((TipcMtImpl)getType()).getKeyBytes(key.keyId);
                byte cipherText[] = key.encrypter.encrypt_func(plainText, keyBytes, key.encryptParam);
                tipcmsgimpl.appendBinary(cipherText);
            }
            catch(TipcException tipcexception)
            {
                throw tipcexception;
            }
        } else
        {
            throw new TipcNotFoundException("could not find the key");
        }
        return tipcmsgimpl;
    }

    /**
     * Loads the name table on first use; the lookup is case-insensitive like every other name
     * operation.
     */
    public boolean existsNamed(String name)
      throws TipcException
    {
        loadNamedFields();
        TipcMsgImpl.NamedField entry = (TipcMsgImpl.NamedField)namedFields.get(name.toLowerCase());
        return entry != null;
    }

    /**
     * Copies the overflow values of every slot from the cursor onward into wireblock, in slot
     * order, and rewrites each slot's offset to the value's new position. Values are read back
     * through the next methods from the current overflowBlock, so they come out already converted.
     */
    private void copyFieldsTo(WireBlock wireblock)
      throws TipcException
    {
        while(fieldBlock.readPos < fieldBlock.getSize()) 
        {
            int start = fieldBlock.readPos;
            int type = fieldBlock.readByte();
            int fieldFlags = fieldBlock.readByte();
            fieldBlock.skip(6);
            // Inline slots hold nothing in the overflow block and are stepped over whole.
            if(isInline(fieldFlags))
            {
                fieldBlock.readPos = start + 16;
            } else
            {
                fieldBlock.readInt();
                switch(type)
                {
                default:
                    throw new TipcMsgBadFieldException("Invalid field type");

                case FT_BINARY:
                    fieldBlock.readPos = start;
                    byte binary[] = nextBinary();
                    // Each next call leaves the cursor at the end of the slot, so readPos - 8 is
                    // the slot's offset word. It is set to the target's size before the bytes are
                    // written there.
                    fieldBlock.putInt(wireblock.getSize(), fieldBlock.readPos - 8);
                    wireblock.write(binary, 0, binary.length);
                    break;

                case FT_STR:
                    fieldBlock.readPos = start;
                    String str = nextStr();
                    fieldBlock.putInt(wireblock.getSize(), fieldBlock.readPos - 8);
                    byte strBytes[] = Tut.convertUcs2ToUtf8(str);
                    wireblock.write(strBytes, 0, strBytes.length);
                    break;

                case FT_STR_ARRAY:
                    // Array and message values align the target first, as their append methods do,
                    // so the new offset stays aligned. Binary, string, GUID, message id, XML and
                    // UTF-8 values are written unaligned.
                    wireblock.alignWrite();
                    fieldBlock.readPos = start;
                    String strArray[] = nextStrArray();
                    fieldBlock.putInt(wireblock.getSize(), fieldBlock.readPos - 8);
                    byte encodedStrs[][] = new byte[strArray.length][];
                    for(int n = 0; n < strArray.length; n++)
                        encodedStrs[n] = Tut.convertUcs2ToUtf8(strArray[n]);

                    wireblock.writeInt(strArray.length);
                    wireblock.alignWrite();
                    // Recreates the reserved 8-bytes-per-string table that readers skip, keeping
                    // the layout appendStrArray produces.
                    wireblock.reserve(8 * strArray.length);
                    for(int n = 0; n < strArray.length; n++)
                        wireblock.write(encodedStrs[n], 0, encodedStrs[n].length);

                    break;

                case FT_INT2_ARRAY:
                    wireblock.alignWrite();
                    fieldBlock.readPos = start;
                    short shorts[] = nextInt2Array();
                    fieldBlock.putInt(wireblock.getSize(), fieldBlock.readPos - 8);
                    for(int n = 0; n < shorts.length; n++)
                        wireblock.writeShort(shorts[n]);

                    break;

                case FT_INT4_ARRAY:
                    wireblock.alignWrite();
                    fieldBlock.readPos = start;
                    int ints[] = nextInt4Array();
                    fieldBlock.putInt(wireblock.getSize(), fieldBlock.readPos - 8);
                    for(int n = 0; n < ints.length; n++)
                        wireblock.writeInt(ints[n]);

                    break;

                case FT_INT8_ARRAY:
                    wireblock.alignWrite();
                    fieldBlock.readPos = start;
                    long longs[] = nextInt8Array();
                    fieldBlock.putInt(wireblock.getSize(), fieldBlock.readPos - 8);
                    for(int n = 0; n < longs.length; n++)
                        wireblock.writeLong(longs[n]);

                    break;

                case FT_REAL4_ARRAY:
                    wireblock.alignWrite();
                    fieldBlock.readPos = start;
                    float floats[] = nextReal4Array();
                    fieldBlock.putInt(wireblock.getSize(), fieldBlock.readPos - 8);
                    for(int n = 0; n < floats.length; n++)
                        wireblock.writeFloat(floats[n]);

                    break;

                case FT_REAL8_ARRAY:
                    wireblock.alignWrite();
                    fieldBlock.readPos = start;
                    double doubles[] = nextReal8Array();
                    fieldBlock.putInt(wireblock.getSize(), fieldBlock.readPos - 8);
                    for(int n = 0; n < doubles.length; n++)
                        wireblock.writeDouble(doubles[n]);

                    break;

                case FT_MSG:
                    wireblock.alignWrite();
                    fieldBlock.readPos = start;
                    TipcMsgImpl tipcmsgimpl = (TipcMsgImpl)nextMsg();
                    fieldBlock.putInt(wireblock.getSize(), fieldBlock.readPos - 8);
                    // Nested messages copied here are marked read-only, as writeNestedMsg does
                    // when they are first appended.
                    tipcmsgimpl.readOnly = true;
                    try
                    {
                        tipcmsgimpl.writeWire(wireblock);
                    }
                    catch(TipcException tipcexception)
                    {
                        Tut.warning((new StringBuffer()).append("TipcException thrown by block writeWire: ").append(tipcexception.getMessage()).toString());
                    }
                    break;

                case FT_MSG_ARRAY:
                    wireblock.alignWrite();
                    fieldBlock.readPos = start;
                    TipcMsgImpl msgs[] = (TipcMsgImpl[])nextMsgArray();
                    fieldBlock.putInt(wireblock.getSize(), fieldBlock.readPos - 8);
                    wireblock.writeInt(msgs.length);
                    wireblock.alignWrite();
                    for(int n = 0; n < msgs.length; n++)
                    {
                        TipcMsgImpl nested = msgs[n];
                        nested.readOnly = true;
                        try
                        {
                            nested.writeWire(wireblock);
                        }
                        catch(TipcException tipcexception)
                        {
                            Tut.warning((new StringBuffer()).append("TipcException thrown by block writeWire: ").append(tipcexception.getMessage()).toString());
                        }
                    }

                    break;

                case FT_GUID:
                    fieldBlock.readPos = start;
                    byte guid[] = nextGuid();
                    fieldBlock.putInt(wireblock.getSize(), fieldBlock.readPos - 8);
                    wireblock.write(guid, 0, 16);
                    break;

                case FT_GUID_ARRAY:
                    fieldBlock.readPos = start;
                    byte guids[][] = nextGuidArray();
                    fieldBlock.putInt(wireblock.getSize(), fieldBlock.readPos - 8);
                    wireblock.writeInt(guids.length);
                    wireblock.alignWrite();
                    for(int n = 0; n < guids.length; n++)
                        wireblock.write(guids[n], 0, 16);

                    break;

                case FT_MSGID:
                    fieldBlock.readPos = start;
                    byte msgId[] = nextMsgId();
                    fieldBlock.putInt(wireblock.getSize(), fieldBlock.readPos - 8);
                    wireblock.write(msgId, 0, 24);
                    break;

                case FT_MSGID_ARRAY:
                    fieldBlock.readPos = start;
                    byte msgIds[][] = nextMsgIdArray();
                    fieldBlock.putInt(wireblock.getSize(), fieldBlock.readPos - 8);
                    wireblock.writeInt(msgIds.length);
                    wireblock.alignWrite();
                    for(int n = 0; n < msgIds.length; n++)
                        wireblock.write(msgIds[n], 0, 24);

                    break;

                case FT_XML:
                    fieldBlock.readPos = start;
                    String xml = nextXml().getStr();
                    fieldBlock.putInt(wireblock.getSize(), fieldBlock.readPos - 8);
                    byte xmlBytes[] = Tut.convertUcs2ToUtf8(xml);
                    wireblock.write(xmlBytes, 0, xmlBytes.length);
                    break;

                case FT_TIMESTAMP:
                case FT_TIMESTAMP_ARRAY:
                    wireblock.alignWrite();
                    fieldBlock.readPos = start;
                    // A single timestamp is wrapped in a one-element array so both types share the
                    // writing loop.
                    TutTimestamp timestamps[] = type == FT_TIMESTAMP ? new TutTimestamp[] {nextTimestamp()} : nextTimestampArray();
                    fieldBlock.putInt(wireblock.getSize(), fieldBlock.readPos - 8);
                    for(int n = 0; n < timestamps.length; n++)
                        timestamps[n].writeTo(wireblock);

                    break;

                case FT_UTF8:
                    fieldBlock.readPos = start;
                    String utf8 = nextUtf8();
                    fieldBlock.putInt(wireblock.getSize(), fieldBlock.readPos - 8);
                    byte utf8Bytes[] = Tut.convertUcs2ToUtf8(utf8);
                    wireblock.write(utf8Bytes, 0, utf8Bytes.length);
                    break;

                case FT_UTF8_ARRAY:
                    wireblock.alignWrite();
                    fieldBlock.readPos = start;
                    String utf8Array[] = nextUtf8Array();
                    fieldBlock.putInt(wireblock.getSize(), fieldBlock.readPos - 8);
                    byte encodedUtf8[][] = new byte[utf8Array.length][];
                    wireblock.writeInt(utf8Array.length);
                    wireblock.alignWrite();
                    wireblock.reserve(8 * utf8Array.length);
                    for(int n = 0; n < utf8Array.length; n++)
                    {
                        encodedUtf8[n] = Tut.convertUcs2ToUtf8(utf8Array[n]);
                        wireblock.write(encodedUtf8[n], 0, encodedUtf8[n].length);
                    }

                    break;

                case FT_BOOL_ARRAY:
                    wireblock.alignWrite();
                    fieldBlock.readPos = start;
                    boolean values[] = nextBoolArray();
                    fieldBlock.putInt(wireblock.getSize(), fieldBlock.readPos - 8);
                    for(int n = 0; n < values.length; n++)
                        wireblock.writeInt(values[n] ? 1 : 0);

                    break;
                }
            }
        }
    }

    /**
     * Expects the name to be present, and the assertion is the only check; deleteCurrent looks the
     * name up through getNameAt before calling here.
     */
    private void removeNamedField(String name)
      throws TipcException
    {
        if(namedFields != null)
        {
            TipcMsgImpl.NamedField entry = (TipcMsgImpl.NamedField)namedFields.get(name.toLowerCase());
            Tut.assertTrue(entry != null);
            namedFields.remove(entry.name.toLowerCase());
        } else
        {
            throw new TipcNotFoundException("No Named Field in the message!");
        }
    }

    /**
     * Moves the cursor to the slot bound to name, matching case-insensitively; an unknown name
     * throws TipcMsgException.
     */
    private void setCurrentNamed(String name)
      throws TipcException
    {
        loadNamedFields();
        TipcMsgImpl.NamedField entry = (TipcMsgImpl.NamedField)namedFields.get(name.toLowerCase());
        if(entry == null)
            throw new TipcMsgException((new StringBuffer()).append("no field named <").append(name).append(">").toString());
        else
            setCurrent(entry.index);
    }

    /**
     * Stores a message id under PROP_MESSAGE_ID_STR: msgCounter2 as 16 hex digits followed by the
     * node id inside "@{...}". It creates headerProps if needed and replaces any earlier id.
     */
    public void generateMessageId()
    {
        if(headerProps == null)
            headerProps = new HeaderProp();
        long counter = msgCounter2++;
        char digits[] = new char[16];
        int pos = 16;
        do
        {
            pos--;
            // Fills the digits from the right, four bits at a time: counter 18 puts HEX_DIGITS[2]
            // at position 15, HEX_DIGITS[1] at 14 and HEX_DIGITS[0] everywhere else.
            digits[pos] = Tut.HEX_DIGITS[(int)(counter & 15L)];
            counter >>>= 4;
        } while(pos > 0);
        String id = (new StringBuffer(String.valueOf(digits))).append("@{").append(Tut.getNodeId()).append("}").toString();
        headerProps.putStr(PROP_MESSAGE_ID_STR, id);
    }

    /**
     * A missing property is swallowed and null returned. The cache stays null, so the property is
     * looked up again on the next call.
     */
    public String getAppName()
    {
        if(appName != null)
            return appName;
        if(headerProps == null)
            return null;
        try
        {
            appName = headerProps.getStr(PROP_APP_STR);
        }
        catch(TipcException tipcexception) { }
        return appName;
    }

    public double getArrivalTimestamp()
    {
        return arrivalTimestamp;
    }

    /**
     * Returns null both when there are no properties and when none holds a correlation id; the
     * value is not cached.
     */
    public String getCorrelationId()
    {
        String id = null;
        if(headerProps != null)
        {
            try
            {
                id = headerProps.getStr(PROP_CORRELATION_ID_STR);
            }
            catch(TipcException tipcexception) { }
        } else
        {
            id = null;
        }
        return id;
    }

    /**
     * Equals getNumFields when the cursor is past the last field, and is 0 when there are no
     * fields.
     */
    public int getCurrent()
    {
        return fieldBlock != null ? fieldBlock.readPos / 16 : 0;
    }

    /**
     * Reads the flags byte of the slot under the cursor and puts the cursor back, so the peek
     * methods do not move the read position.
     */
    private int peekFieldFlags()
      throws TipcException
    {
        checkReadable();
        int start = fieldBlock.readPos;
        fieldBlock.skip(1);
        int fieldFlags = fieldBlock.readByte();
        fieldBlock.readPos = start;
        return fieldFlags;
    }

    /**
     * Reads the slot's character-format short without moving the cursor. Once readFieldSize has
     * read the slot, this is always 437, because readFieldSize overwrites the stored format.
     */
    public int getCurrentFieldCharFormat()
      throws TipcException
    {
        checkReadable();
        int start = fieldBlock.readPos;
        fieldBlock.skip(2);
        short format = fieldBlock.readShort();
        fieldBlock.readPos = start;
        return format;
    }

    /**
     * Bit 8 of the slot flags: set gives 1, clear gives 0, the same rule isIntFormat uses.
     */
    public int getCurrentFieldIntFormat()
      throws TipcException
    {
        return (peekFieldFlags() & 8) == 0 ? 0 : 1;
    }

    /**
     * A field is known unless bit 0x40 is set, which appendUnknown sets.
     */
    public boolean getCurrentFieldKnown()
      throws TipcException
    {
        return (peekFieldFlags() & 0x40) == 0;
    }

    public int getCurrentFieldRealFormat()
      throws TipcException
    {
        return toRealFormat(peekFieldFlags());
    }

    public int getDeliveryMode()
    {
        return deliveryMode;
    }

    public double getDeliveryTimeout()
    {
        return deliveryTimeout;
    }

    /**
     * The cached field wins over the property. setDest updates the cache and drops the property,
     * which syncHeaderProps later rewrites from the cache.
     */
    public String getDest()
    {
        if(dest != null)
            return dest;
        if(headerProps == null)
            return null;
        try
        {
            dest = headerProps.getStr(PROP_DEST_STR);
        }
        catch(TipcException tipcexception) { }
        return dest;
    }

    public String[] getDestClients()
    {
        if(destClients != null)
            return destClients;
        if(headerProps == null)
            return null;
        try
        {
            destClients = headerProps.getStrArray(PROP_DEST_CLIENT_STR_ARRAY);
        }
        catch(TipcException tipcexception) { }
        return destClients;
    }

    public String[] getDestServers()
    {
        if(destServers != null)
            return destServers;
        if(headerProps == null)
            return null;
        try
        {
            destServers = headerProps.getStrArray(PROP_DEST_SERVER_STR_ARRAY);
        }
        catch(TipcException tipcexception) { }
        return destServers;
    }

    /**
     * Returns 0 when no expiration is set; print shows the value only when it is above 0.
     */
    public double getExpiration()
    {
        double expiration = 0.0D;
        if(headerProps != null)
            try
            {
                expiration = headerProps.getDouble(PROP_EXPIRATION_NUM);
            }
            catch(TipcException tipcexception) { }
        return expiration;
    }

    /**
     * Codes below 23 use fieldTypeNames, and larger codes are tried as offsets from FT_GUID in
     * extendedTypeNames. Anything past both tables prints as "unknown".
     */
    private static String fieldTypeName(int type)
    {
        if(type < fieldTypeNames.length)
            return fieldTypeNames[type];
        if(type - FT_GUID < extendedTypeNames.length)
            return extendedTypeNames[type - FT_GUID];
        else
            return "unknown";
    }

    /**
     * The property takes precedence and, when present, overwrites the cached field. setLbMode
     * removes the property, so the field's value is returned until syncHeaderProps writes it back.
     */
    public int getLbMode()
    {
        if(headerProps == null)
            return lbMode;
        try
        {
            lbMode = (byte)headerProps.getInt(PROP_LB_MODE_NUM);
        }
        catch(TipcException tipcexception) { }
        return lbMode;
    }

    /**
     * When the property is present it decides the result, and only the value 1 counts as true.
     * syncHeaderProps writes the property only when the field is true.
     */
    public boolean getLocalDelivery()
    {
        if(headerProps == null)
            return localDelivery;
        try
        {
            localDelivery = headerProps.getInt(PROP_LOCAL_DELIVERY) == 1;
        }
        catch(TipcException tipcexception) { }
        return localDelivery;
    }

    public String getMessageId()
    {
        String id = null;
        if(headerProps != null)
        {
            try
            {
                id = headerProps.getStr(PROP_MESSAGE_ID_STR);
            }
            catch(TipcException tipcexception) { }
        } else
        {
            id = null;
        }
        return id;
    }

    public byte[] getMonitorId()
    {
        return monitorId;
    }

    public String getNameCurrent()
      throws TipcException
    {
        return getNameAt(getCurrent());
    }

    /**
     * Scans every name entry for one bound to index and returns the first hit in table order, or
     * null when the index has no name.
     */
    private String getNameAt(int index)
      throws TipcException
    {
        String name = null;
        loadNamedFields();
        Enumeration enumeration = namedFields.elements();
        do
        {
            if(!enumeration.hasMoreElements())
                break;
            TipcMsgImpl.NamedField entry = (TipcMsgImpl.NamedField)enumeration.nextElement();
            if(entry.index == index)
            {
                name = entry.name;
                break;
            }
        } while(true);
        return name;
    }

    /**
     * Every getNamed method positions the cursor on the named field and reads it with the matching
     * next method. The cursor ends just after that field, and a type mismatch leaves it on the
     * field.
     */
    public byte[] getNamedBinary(String name)
      throws TipcException
    {
        setCurrentNamed(name);
        return nextBinary();
    }

    public boolean getNamedBool(String name)
      throws TipcException
    {
        setCurrentNamed(name);
        return nextBool();
    }

    public boolean[] getNamedBoolArray(String name)
      throws TipcException
    {
        setCurrentNamed(name);
        return nextBoolArray();
    }

    public byte getNamedByte(String name)
      throws TipcException
    {
        setCurrentNamed(name);
        return nextByte();
    }

    public char getNamedChar(String name)
      throws TipcException
    {
        setCurrentNamed(name);
        return nextChar();
    }

    /**
     * Peeks the flags of the named field without reading its value, so no conversion happens and
     * the cursor stays on that field.
     */
    public boolean getNamedFieldKnown(String name)
      throws TipcException
    {
        setCurrentNamed(name);
        return (peekFieldFlags() & 0x40) == 0;
    }

    public byte[] getNamedGuid(String name)
      throws TipcException
    {
        setCurrentNamed(name);
        return nextGuid();
    }

    public byte[][] getNamedGuidArray(String name)
      throws TipcException
    {
        setCurrentNamed(name);
        return nextGuidArray();
    }

    public short getNamedInt2(String name)
      throws TipcException
    {
        setCurrentNamed(name);
        return nextInt2();
    }

    public short[] getNamedInt2Array(String name)
      throws TipcException
    {
        setCurrentNamed(name);
        return nextInt2Array();
    }

    public int getNamedInt4(String name)
      throws TipcException
    {
        setCurrentNamed(name);
        return nextInt4();
    }

    public int[] getNamedInt4Array(String name)
      throws TipcException
    {
        setCurrentNamed(name);
        return nextInt4Array();
    }

    public long getNamedInt8(String name)
      throws TipcException
    {
        setCurrentNamed(name);
        return nextInt8();
    }

    public long[] getNamedInt8Array(String name)
      throws TipcException
    {
        setCurrentNamed(name);
        return nextInt8Array();
    }

    public TipcMsg getNamedMsg(String name)
      throws TipcException
    {
        setCurrentNamed(name);
        return nextMsg();
    }

    public TipcMsg[] getNamedMsgArray(String name)
      throws TipcException
    {
        setCurrentNamed(name);
        return nextMsgArray();
    }

    public byte[] getNamedMsgId(String name)
      throws TipcException
    {
        setCurrentNamed(name);
        return nextMsgId();
    }

    public byte[][] getNamedMsgIdArray(String name)
      throws TipcException
    {
        setCurrentNamed(name);
        return nextMsgIdArray();
    }

    /**
     * Declared to throw Exception because nextObject passes ClassNotFoundException through
     * unwrapped.
     */
    public Object getNamedObject(String name)
      throws Exception
    {
        setCurrentNamed(name);
        return nextObject();
    }

    public float getNamedReal4(String name)
      throws TipcException
    {
        setCurrentNamed(name);
        return nextReal4();
    }

    public float[] getNamedReal4Array(String name)
      throws TipcException
    {
        setCurrentNamed(name);
        return nextReal4Array();
    }

    public double getNamedReal8(String name)
      throws TipcException
    {
        setCurrentNamed(name);
        return nextReal8();
    }

    public double[] getNamedReal8Array(String name)
      throws TipcException
    {
        setCurrentNamed(name);
        return nextReal8Array();
    }

    public String getNamedStr(String name)
      throws TipcException
    {
        setCurrentNamed(name);
        return nextStr();
    }

    public String[] getNamedStrArray(String name)
      throws TipcException
    {
        setCurrentNamed(name);
        return nextStrArray();
    }

    public TutTimestamp getNamedTimestamp(String name)
      throws TipcException
    {
        setCurrentNamed(name);
        return nextTimestamp();
    }

    public TutTimestamp[] getNamedTimestampArray(String name)
      throws TipcException
    {
        setCurrentNamed(name);
        return nextTimestampArray();
    }

    public boolean getNamedUnknown(String name)
      throws TipcException
    {
        setCurrentNamed(name);
        return nextUnknown();
    }

    public String getNamedUtf8(String name)
      throws TipcException
    {
        setCurrentNamed(name);
        return nextUtf8();
    }

    public String[] getNamedUtf8Array(String name)
      throws TipcException
    {
        setCurrentNamed(name);
        return nextUtf8Array();
    }

    public TutXml getNamedXml(String name)
      throws TipcException
    {
        setCurrentNamed(name);
        return nextXml();
    }

    /**
     * Zero when no field has ever been appended or when the message arrived with no fields.
     */
    public int getNumFields()
    {
        return fieldBlock != null ? fieldBlock.getSize() / 16 : 0;
    }

    /**
     * Counts the 40-byte header, the properties, the slots and the overflow bytes, rounding up to
     * a multiple of 8 only when there is an overflow block. Example: 48 property bytes, 2 slots
     * and 13 overflow bytes give 40 + 48 + 32 + 13 = 133, rounded to 136.
     */
    public int getPacketSize()
    {
        int size = 40;
        // syncHeaderProps must run first so named fields and cached strings are counted. A
        // HeaderProp it had to create is discarded afterwards, so measuring leaves headerProps as
        // it was.
        if(headerProps == null)
        {
            syncHeaderProps();
            size += headerProps.byteSize();
            headerProps = null;
        } else
        {
            syncHeaderProps();
            size += headerProps.byteSize();
        }
        if(fieldBlock != null)
            size += fieldBlock.getSize();
        if(overflowBlock != null)
        {
            size += overflowBlock.getSize();
            int remainder = size % 8;
            if(remainder != 0)
                size += 8 - remainder;
        }
        return size;
    }

    public short getPriority()
    {
        return priority;
    }

    /**
     * Throws TipcNotFoundException when the message has no properties at all; HeaderProp also
     * throws it for a missing id or a value of another type.
     */
    public byte[] getPropBinary(int propId)
      throws TipcException
    {
        if(headerProps == null)
            throw new TipcNotFoundException("no message properties");
        else
            return headerProps.getBinary(propId);
    }

    public int getPropInt(int propId)
      throws TipcException
    {
        if(headerProps == null)
            throw new TipcNotFoundException("no message properties");
        else
            return headerProps.getInt(propId);
    }

    public short getPropShort(int propId)
      throws TipcException
    {
        if(headerProps == null)
            throw new TipcNotFoundException("no message properties");
        else
            return headerProps.getShort(propId);
    }

    public String getPropStr(int propId)
      throws TipcException
    {
        if(headerProps == null)
            throw new TipcNotFoundException("no message properties");
        else
            return headerProps.getStr(propId);
    }

    public String[] getPropStrArray(int propId)
      throws TipcException
    {
        if(headerProps == null)
            throw new TipcNotFoundException("no message properties");
        else
            return headerProps.getStrArray(propId);
    }

    public boolean getReadOnly()
    {
        return readOnly;
    }

    /**
     * Returns null when the property is missing instead of throwing; the value is not cached.
     */
    public String getReplyTo()
    {
        String replyTo = null;
        if(headerProps != null)
        {
            try
            {
                return headerProps.getStr(PROP_REPLY_TO_DEST_STR);
            }
            catch(TipcException tipcexception)
            {
                return null;
            }
        } else
        {
            replyTo = null;
        }
        return replyTo;
    }

    public String[] getScopes()
    {
        if(scopes != null)
            return scopes;
        if(headerProps == null)
            return null;
        try
        {
            scopes = headerProps.getStrArray(PROP_SCOPE_STR_ARRAY);
        }
        catch(TipcException tipcexception) { }
        return scopes;
    }

    /**
     * When the ss.sender_get_reply option is true, a reply-to destination takes precedence.
     * Otherwise the cached sender is returned, then the sender property.
     */
    public String getSender()
    {
        try
        {
            if(Tut.getOptionBool("ss.sender_get_reply"))
            {
                String replyTo = getReplyTo();
                if(replyTo != null)
                    return replyTo;
            }
        }
        catch(TipcException tipcexception) { }
        if(sender != null)
            return sender;
        if(headerProps == null)
            return null;
        try
        {
            sender = headerProps.getStr(PROP_SENDER_STR);
        }
        catch(TipcException tipcexception) { }
        return sender;
    }

    /**
     * Filled from the PROP_SENDER_SERVER_STR property, and written back to the same id by
     * syncHeaderProps.
     */
    public String getSourceApp()
    {
        if(sourceApp != null)
            return sourceApp;
        if(headerProps == null)
            return null;
        try
        {
            sourceApp = headerProps.getStr(PROP_SENDER_SERVER_STR);
        }
        catch(TipcException tipcexception) { }
        return sourceApp;
    }

    public double getSenderTimestamp()
    {
        double timestamp = 0.0D;
        if(headerProps != null)
            try
            {
                timestamp = headerProps.getDouble(PROP_SENDER_TIMESTAMP_NUM);
            }
            catch(TipcException tipcexception) { }
        return timestamp;
    }

    public int getSeqNum()
    {
        return seqNum;
    }

    public TipcMt getType()
    {
        return msgType;
    }

    /**
     * Leaves the cursor on the named field, because nextType only peeks.
     */
    public int getTypeNamed(String name)
      throws TipcException
    {
        setCurrentNamed(name);
        return nextType();
    }

    public int getUserProp()
    {
        return userProp;
    }

    /**
     * Every constructor calls this before readWire. It loads per-type defaults, stamps monitorId
     * from the shared counter, and clears the caches, the connection and the name table. The
     * field, overflow and property blocks are left untouched.
     */
    private void resetState()
    {
        if(msgType == null)
        {
            deliveryTimeout = -666D;
            deliveryMode = 0;
            lbMode = 0;
            localDelivery = false;
        } else
        {
            deliveryTimeout = msgType.getDeliveryTimeout();
            deliveryMode = (byte)msgType.getDeliveryMode();
            priority = msgType.getPriority();
            userProp = msgType.getUserProp();
            localDelivery = msgType.getLocalDelivery();
            // A bad load-balancing default from the type is only logged and lbMode is left
            // unchanged, so construction never fails on it.
            try
            {
                setLbMode(msgType.getLbMode());
            }
            catch(TipcBadArgumentException tipcbadargumentexception)
            {
                Tut.warning((new StringBuffer()).append("error setting lb mode from default: ").append(tipcbadargumentexception.getMessage()).toString());
            }
        }
        // With msgCounter at 5, monitorId[3] becomes 5 and monitorId[7] becomes 6, the incremented
        // value; only the low byte of the counter is kept.
        monitorId[3] = (byte)msgCounter++;
        monitorId[7] = (byte)msgCounter;
        dest = null;
        sender = null;
        destServers = null;
        sourceApp = null;
        appName = null;
        scopes = null;
        destClients = null;
        extraScopes = null;
        readOnly = false;
        connection = null;
        ackTo = null;
        ackRequested = false;
        arrivalTimestamp = 0.0D;
        // Setting namedFields to null makes the next name operation reload the table from
        // headerProps.
        namedFields = null;
    }

    private boolean isIntFormat(int fieldFlags)
    {
        return (fieldFlags & 8) != 0;
    }

    // Set when the field value is stored inside the 16-byte field slot.
    private boolean isInline(int fieldFlags)
    {
        return (fieldFlags & 1) != 0;
    }

    private boolean isUnknownField(int fieldFlags)
    {
        return (fieldFlags & 0x40) != 0;
    }

    /**
     * Prints the type name and destination, then the fields without names. The fields form a brace
     * block when the type grammar is empty or contains "verbose"; otherwise scalar values stay on
     * the header line and type names are left out.
     */
    public void log(PrintWriter printwriter)
    {
        boolean verbose = true;
        String grammar = msgType.getGrammar();
        printwriter.print((new StringBuffer(String.valueOf(msgType.getName()))).append(" ").append(getDest()).toString());
        grammar = grammar.trim();
        grammar = grammar.toLowerCase();
        // The grammar is trimmed and lowercased first, so "VERBOSE" or surrounding spaces still
        // count.
        if(grammar.length() == 0 || grammar.indexOf("verbose") > -1)
            verbose = true;
        else
            verbose = false;
        if(verbose)
            printwriter.println(" {");
        writeFields(printwriter, verbose, false);
        if(verbose)
            printwriter.println("}");
        else
            printwriter.print("\n");
        printwriter.flush();
    }

    /**
     * Runs after a slot is removed: every name bound above the removed index moves down one, so
     * names still point at the same values.
     */
    private void shiftNameIndices(int index)
      throws TipcException
    {
        if(namedFields != null)
        {
            Enumeration enumeration = namedFields.elements();
            do
            {
                if(!enumeration.hasMoreElements())
                    break;
                TipcMsgImpl.NamedField entry = (TipcMsgImpl.NamedField)enumeration.nextElement();
                if(entry.index > index)
                    entry.index--;
            } while(true);
        } else
        {
            throw new TipcNotFoundException("No Named Field in the message!");
        }
    }

    /**
     * Reads from the overflow block when readFieldSize returns a negative size. Otherwise it reads
     * from the slot and then aligns to the slot end. Binary bytes are returned exactly as stored.
     */
    public byte[] nextBinary()
      throws TipcException
    {
        byte bytes[] = null;
        int size = readFieldSize(FT_BINARY);
        if(size < 0)
        {
            bytes = new byte[-size];
            overflowBlock.readBytes(bytes);
        } else
        {
            bytes = new byte[size];
            fieldBlock.readBytes(bytes);
            fieldBlock.alignRead();
        }
        return bytes;
    }

    /**
     * Copies into the caller's array at index, which must have room for the whole value, and
     * returns the byte count.
     */
    public int nextBinary(byte bytes[], int index)
      throws TipcException
    {
        byte value[] = nextBinary();
        System.arraycopy(value, 0, bytes, index, value.length);
        return value.length;
    }

    public boolean nextBool()
      throws TipcException
    {
        boolean value = false;
        int size = readFieldSize(FT_BOOL);
        if(size < 0)
        {
            value = overflowBlock.readInt() != 0;
        } else
        {
            int raw = fieldBlock.readInt();
            fieldBlock.alignRead();
            value = raw != 0;
        }
        return value;
    }

    public boolean[] nextBoolArray()
      throws TipcException
    {
        boolean values[] = null;
        int size = readFieldSize(FT_BOOL_ARRAY);
        // count keeps the sign of size, so for an overflow size of -12 it is -3 and length becomes
        // 3.
        int count = size / 4;
        if(size < 0)
        {
            int length = -count;
            values = new boolean[length];
            for(int i = 0; i < length; i++)
                values[i] = overflowBlock.readInt() != 0;

        } else
        {
            values = new boolean[count];
            for(int i = 0; i < count; i++)
                values[i] = fieldBlock.readInt() != 0;

            fieldBlock.alignRead();
        }
        return values;
    }

    public int nextBoolArray(boolean values[], int index)
      throws TipcException
    {
        boolean result[] = nextBoolArray();
        System.arraycopy(result, 0, values, index, result.length);
        return result.length;
    }

    public byte nextByte()
      throws TipcException
    {
        byte value = 0;
        int size = readFieldSize(FT_BYTE);
        if(size < 0)
        {
            value = overflowBlock.readByte();
        } else
        {
            value = fieldBlock.readByte();
            fieldBlock.alignRead();
        }
        return value;
    }

    public char nextChar()
      throws TipcException
    {
        char c = '\0';
        int size = readFieldSize(FT_CHAR);
        if(size < 0)
        {
            c = overflowBlock.readChar();
        } else
        {
            // A one-byte value is returned as its unsigned code; longer values are decoded by
            // WireBlock.readChar.
            c = size == 1 ? (char)(fieldBlock.readByte() & 0xff) : fieldBlock.readChar();
            fieldBlock.alignRead();
        }
        return c;
    }

    public byte[] nextGuid()
      throws TipcException
    {
        byte guid[] = null;
        int size = readFieldSize(FT_GUID);
        guid = new byte[16];
        if(size < 0)
        {
            // The overflow copy reads at overflowBlock.readPos without advancing it; after
            // readFieldSize the field cursor is already at the next slot.
            System.arraycopy(overflowBlock.data, overflowBlock.readPos, guid, 0, 16);
        } else
        {
            System.arraycopy(fieldBlock.data, fieldBlock.readPos, guid, 0, 16);
            fieldBlock.skip(16);
            fieldBlock.alignRead();
        }
        return guid;
    }

    /**
     * Reads a count, aligns, then copies 16 bytes per GUID from whichever block holds the value.
     */
    public byte[][] nextGuidArray()
      throws TipcException
    {
        WireBlock wireblock = null;
        byte guids[][] = null;
        int size = readFieldSize(FT_GUID_ARRAY);
        if(size < 0)
            wireblock = overflowBlock;
        else
            wireblock = fieldBlock;
        int count = wireblock.readInt();
        guids = new byte[count][16];
        wireblock.alignRead();
        for(int j = 0; j < count; j++)
        {
            System.arraycopy(wireblock.data, wireblock.readPos, guids[j], 0, 16);
            wireblock.skip(16);
        }

        if(size < 0)
            fieldBlock.alignRead();
        return guids;
    }

    /**
     * Copies into the caller's rows starting at index; each row must already exist and hold at
     * least 16 bytes.
     */
    public int nextGuidArray(byte guids[][], int index)
      throws TipcException
    {
        WireBlock wireblock = null;
        int j = 0;
        int size = readFieldSize(FT_GUID_ARRAY);
        if(size < 0)
            wireblock = overflowBlock;
        else
            wireblock = fieldBlock;
        int count = wireblock.readInt();
        wireblock.alignRead();
        for(j = 0; j < count; j++)
        {
            System.arraycopy(wireblock.data, wireblock.readPos, guids[j + index], 0, 16);
            wireblock.skip(16);
        }

        if(size < 0)
            fieldBlock.alignRead();
        return count;
    }

    public short nextInt2()
      throws TipcException
    {
        short value = 0;
        int size = readFieldSize(FT_INT2);
        if(size < 0)
        {
            value = overflowBlock.readShort();
        } else
        {
            value = fieldBlock.readShort();
            fieldBlock.alignRead();
        }
        return value;
    }

    /**
     * The count is the byte size halved; for an overflow field of -6 bytes, count is -3 and three
     * shorts are read.
     */
    public short[] nextInt2Array()
      throws TipcException
    {
        short shorts[] = null;
        int size = readFieldSize(FT_INT2_ARRAY);
        int count = size / 2;
        if(size < 0)
        {
            int length = -count;
            shorts = new short[length];
            for(int i = 0; i < length; i++)
                shorts[i] = overflowBlock.readShort();

        } else
        {
            shorts = new short[count];
            for(int i = 0; i < count; i++)
                shorts[i] = fieldBlock.readShort();

            fieldBlock.alignRead();
        }
        return shorts;
    }

    public int nextInt2Array(short shorts[], int index)
      throws TipcException
    {
        short result[] = nextInt2Array();
        System.arraycopy(result, 0, shorts, index, result.length);
        return result.length;
    }

    public int nextInt4()
      throws TipcException
    {
        int value = 0;
        int size = readFieldSize(FT_INT4);
        if(size < 0)
        {
            value = overflowBlock.readInt();
        } else
        {
            value = fieldBlock.readInt();
            fieldBlock.alignRead();
        }
        return value;
    }

    public int[] nextInt4Array()
      throws TipcException
    {
        int ints[] = null;
        int size = readFieldSize(FT_INT4_ARRAY);
        int count = size / 4;
        if(size < 0)
        {
            int length = -count;
            ints = new int[length];
            for(int i = 0; i < length; i++)
                ints[i] = overflowBlock.readInt();

        } else
        {
            ints = new int[count];
            for(int i = 0; i < count; i++)
                ints[i] = fieldBlock.readInt();

            fieldBlock.alignRead();
        }
        return ints;
    }

    public int nextInt4Array(int ints[], int index)
      throws TipcException
    {
        int result[] = nextInt4Array();
        System.arraycopy(result, 0, ints, index, result.length);
        return result.length;
    }

    public long nextInt8()
      throws TipcException
    {
        long value = 0L;
        int size = readFieldSize(FT_INT8);
        if(size < 0)
        {
            value = overflowBlock.readLong();
        } else
        {
            value = fieldBlock.readLong();
            fieldBlock.alignRead();
        }
        return value;
    }

    public long[] nextInt8Array()
      throws TipcException
    {
        long longs[] = null;
        int size = readFieldSize(FT_INT8_ARRAY);
        int count = size / 8;
        if(size < 0)
        {
            int length = -count;
            longs = new long[length];
            for(int i = 0; i < length; i++)
                longs[i] = overflowBlock.readLong();

        } else
        {
            longs = new long[count];
            for(int i = 0; i < count; i++)
                longs[i] = fieldBlock.readLong();

            fieldBlock.alignRead();
        }
        return longs;
    }

    public int nextInt8Array(long longs[], int index)
      throws TipcException
    {
        long result[] = nextInt8Array();
        System.arraycopy(result, 0, longs, index, result.length);
        return result.length;
    }

    /**
     * readFieldSize has already converted the nested packet in place with swapMsg. It is therefore
     * parsed here with the fixed formats 1, 2 and 437, from the position readFieldSize left in the
     * overflow block.
     */
    public TipcMsg nextMsg()
      throws TipcException
    {
        TipcMsgImpl tipcmsgimpl = null;
        readFieldSize(FT_MSG);
        tipcmsgimpl = new TipcMsgImpl();
        tipcmsgimpl.readWire(overflowBlock, 1, 2, 437);
        return tipcmsgimpl;
    }

    public TipcMsg[] nextMsgArray()
      throws TipcException
    {
        TipcMsgImpl msgs[] = null;
        readFieldSize(FT_MSG_ARRAY);
        // Aligns to where appendMsgArray wrote the count, then aligns again after it, matching the
        // padding written there.
        overflowBlock.alignRead();
        int count = overflowBlock.readInt();
        overflowBlock.alignRead();
        msgs = new TipcMsgImpl[count];
        for(int k = 0; k < count; k++)
        {
            msgs[k] = new TipcMsgImpl();
            msgs[k].readWire(overflowBlock, 1, 2, 437);
        }

        return msgs;
    }

    public int nextMsgArray(TipcMsg msgs[], int index)
      throws TipcException
    {
        TipcMsg result[] = nextMsgArray();
        System.arraycopy(result, 0, msgs, index, result.length);
        return result.length;
    }

    public byte[] nextMsgId()
      throws TipcException
    {
        byte msgId[] = null;
        int size = readFieldSize(FT_MSGID);
        msgId = new byte[24];
        if(size < 0)
        {
            System.arraycopy(overflowBlock.data, overflowBlock.readPos, msgId, 0, 24);
        } else
        {
            System.arraycopy(fieldBlock.data, fieldBlock.readPos, msgId, 0, 24);
            fieldBlock.skip(24);
            fieldBlock.alignRead();
        }
        return msgId;
    }

    public byte[][] nextMsgIdArray()
      throws TipcException
    {
        WireBlock wireblock = null;
        byte msgIds[][] = null;
        int size = readFieldSize(FT_MSGID_ARRAY);
        if(size < 0)
            wireblock = overflowBlock;
        else
            wireblock = fieldBlock;
        int count = wireblock.readInt();
        msgIds = new byte[count][24];
        wireblock.alignRead();
        for(int j = 0; j < count; j++)
        {
            System.arraycopy(wireblock.data, wireblock.readPos, msgIds[j], 0, 24);
            wireblock.skip(24);
        }

        if(size < 0)
            fieldBlock.alignRead();
        return msgIds;
    }

    public int nextMsgIdArray(byte msgIds[][], int index)
      throws TipcException
    {
        WireBlock wireblock = null;
        int j = 0;
        int size = readFieldSize(FT_MSGID_ARRAY);
        if(size < 0)
            wireblock = overflowBlock;
        else
            wireblock = fieldBlock;
        int count = wireblock.readInt();
        wireblock.alignRead();
        for(j = 0; j < count; j++)
        {
            System.arraycopy(wireblock.data, wireblock.readPos, msgIds[j + index], 0, 24);
            wireblock.skip(24);
        }

        if(size < 0)
            fieldBlock.alignRead();
        return count;
    }

    /**
     * Any IOException, including a rejection by the input filter, surfaces as a TipcIOException
     * carrying only the message text; ClassNotFoundException passes through unchanged.
     */
    public Object nextObject()
      throws Exception
    {
        byte bytes[] = nextBinary();
        ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(bytes);
        Object obj = null;
        try
        {
            ObjectInputStream objectinputstream = new ObjectInputStream(bytearrayinputstream);
            // only the classes the ss.object_filter pattern names are read back
            objectinputstream.setObjectInputFilter(java.io.ObjectInputFilter.Config.createFilter(System.getProperty("ss.object_filter", "java.lang.*;java.util.*;java.math.*;java.time.*;!*")));
            obj = objectinputstream.readObject();
        }
        catch(IOException ioexception)
        {
            throw new TipcIOException(ioexception.getMessage());
        }
        return obj;
    }

    public float nextReal4()
      throws TipcException
    {
        float value = 0.0F;
        int size = readFieldSize(FT_REAL4);
        if(size < 0)
        {
            value = overflowBlock.readFloat();
        } else
        {
            value = fieldBlock.readFloat();
            fieldBlock.alignRead();
        }
        return value;
    }

    public float[] nextReal4Array()
      throws TipcException
    {
        float floats[] = null;
        int size = readFieldSize(FT_REAL4_ARRAY);
        int count = size / 4;
        if(size < 0)
        {
            int length = -count;
            floats = new float[length];
            for(int i = 0; i < length; i++)
                floats[i] = overflowBlock.readFloat();

        } else
        {
            floats = new float[count];
            for(int i = 0; i < count; i++)
                floats[i] = fieldBlock.readFloat();

            fieldBlock.alignRead();
        }
        return floats;
    }

    public int nextReal4Array(float floats[], int index)
      throws TipcException
    {
        float result[] = nextReal4Array();
        System.arraycopy(result, 0, floats, index, result.length);
        return result.length;
    }

    public double nextReal8()
      throws TipcException
    {
        double value = 0.0D;
        int size = readFieldSize(FT_REAL8);
        if(size < 0)
        {
            value = overflowBlock.readDouble();
        } else
        {
            value = fieldBlock.readDouble();
            fieldBlock.alignRead();
        }
        return value;
    }

    public double[] nextReal8Array()
      throws TipcException
    {
        double doubles[] = null;
        int size = readFieldSize(FT_REAL8_ARRAY);
        int count = size / 8;
        if(size < 0)
        {
            int length = -count;
            doubles = new double[length];
            for(int i = 0; i < length; i++)
                doubles[i] = overflowBlock.readDouble();

        } else
        {
            doubles = new double[count];
            for(int i = 0; i < count; i++)
                doubles[i] = fieldBlock.readDouble();

            fieldBlock.alignRead();
        }
        return doubles;
    }

    public int nextReal8Array(double doubles[], int index)
      throws TipcException
    {
        double result[] = nextReal8Array();
        System.arraycopy(result, 0, doubles, index, result.length);
        return result.length;
    }

    /**
     * readString is not given the stored size; the size only tells which block holds the value.
     */
    public String nextStr()
      throws TipcException
    {
        String str = null;
        int size = readFieldSize(FT_STR);
        if(size < 0)
        {
            str = overflowBlock.readString();
        } else
        {
            str = fieldBlock.readString();
            fieldBlock.alignRead();
        }
        return str;
    }

    public String[] nextStrArray()
      throws TipcException
    {
        String strs[] = null;
        readFieldSize(FT_STR_ARRAY);
        overflowBlock.alignRead();
        int count = overflowBlock.readInt();
        overflowBlock.alignRead();
        // Skips the reserved 8-byte-per-string table, which the writer leaves unfilled, then reads
        // the strings back to back.
        overflowBlock.skip(8 * count);
        strs = new String[count];
        for(int j = 0; j < count; j++)
            strs[j] = overflowBlock.readString();

        return strs;
    }

    public int nextStrArray(String strs[], int index)
      throws TipcException
    {
        String result[] = nextStrArray();
        System.arraycopy(result, 0, strs, index, result.length);
        return result.length;
    }

    public TutTimestamp nextTimestamp()
      throws TipcException
    {
        TutTimestamp timestamp = null;
        int size = readFieldSize(FT_TIMESTAMP);
        if(size < 0)
        {
            timestamp = TutTimestamp.readFrom(overflowBlock);
        } else
        {
            timestamp = TutTimestamp.readFrom(fieldBlock);
            fieldBlock.alignRead();
        }
        return timestamp;
    }

    public TutTimestamp[] nextTimestampArray()
      throws TipcException
    {
        TutTimestamp timestamps[] = null;
        int size = readFieldSize(FT_TIMESTAMP_ARRAY);
        // Divides the signed byte size by the timestamp wire size, keeping the sign that tells
        // which block holds the values.
        int count = size / TutTimestamp.wireSize();
        if(size < 0)
        {
            int length = -count;
            timestamps = new TutTimestamp[length];
            for(int i = 0; i < length; i++)
                timestamps[i] = TutTimestamp.readFrom(overflowBlock);

        } else
        {
            timestamps = new TutTimestamp[count];
            for(int i = 0; i < count; i++)
                timestamps[i] = TutTimestamp.readFrom(fieldBlock);

            fieldBlock.alignRead();
        }
        return timestamps;
    }

    /**
     * Peeks the type byte of the slot under the cursor without moving it. Throws when there are no
     * fields or the cursor is past the last one.
     */
    public int nextType()
      throws TipcException
    {
        if(fieldBlock == null)
            throw new TipcMsgEomException("no fields");
        if(fieldBlock.readPos == fieldBlock.getSize())
            throw new TipcMsgEomException("past last field");
        if(fieldBlock == null)
            throw new TipcMsgException("no fields to get");
        int start = fieldBlock.readPos;
        byte type = fieldBlock.readByte();
        fieldBlock.readPos = start;
        return type;
    }

    /**
     * Advances past the whole slot and returns true only for an unknown field. Any other field
     * leaves the cursor in place and throws, so this cannot skip ordinary fields.
     */
    public boolean nextUnknown()
      throws TipcException
    {
        if(fieldBlock == null)
            throw new TipcMsgEomException("no fields to get");
        if(fieldBlock.readPos == fieldBlock.getSize())
            throw new TipcMsgEomException("past last field");
        int start = fieldBlock.readPos;
        fieldBlock.skip(1);
        int fieldFlags = fieldBlock.readByte();
        if(isUnknownField(fieldFlags))
        {
            fieldBlock.readPos = start + 16;
            return true;
        } else
        {
            fieldBlock.readPos = start;
            throw new TipcMsgBadFieldException("field is not unknown");
        }
    }

    public String nextUtf8()
      throws TipcException
    {
        String str = null;
        int size = readFieldSize(FT_UTF8);
        if(size < 0)
        {
            str = overflowBlock.readString();
        } else
        {
            str = fieldBlock.readString();
            fieldBlock.alignRead();
        }
        return str;
    }

    public String[] nextUtf8Array()
      throws TipcException
    {
        String strs[] = null;
        readFieldSize(FT_UTF8_ARRAY);
        overflowBlock.alignRead();
        int count = overflowBlock.readInt();
        overflowBlock.alignRead();
        overflowBlock.skip(8 * count);
        strs = new String[count];
        for(int j = 0; j < count; j++)
            strs[j] = overflowBlock.readString();

        return strs;
    }

    public int nextUtf8Array(String strs[], int index)
      throws TipcException
    {
        String result[] = nextUtf8Array();
        System.arraycopy(result, 0, strs, index, result.length);
        return result.length;
    }

    public TutXml nextXml()
      throws TipcException
    {
        String str = null;
        int size = readFieldSize(FT_XML);
        if(size < 0)
        {
            str = overflowBlock.readString();
        } else
        {
            str = fieldBlock.readString();
            fieldBlock.alignRead();
        }
        return new TutXml(str);
    }

    /**
     * Maps bits 0x30 of the slot flags to a real format: 0 gives 1, 16 gives 0, 32 gives 2 and 48
     * gives 3. This is the same mapping the byte-array constructor applies to the low two
     * header-flag bits. Flags 41 and 42 both give 2.
     */
    private int toRealFormat(int fieldFlags)
    {
        int format = 2;
        switch(fieldFlags & 0x30)
        {
        case 0:
            format = 1;
            break;

        case 16:
            format = 0;
            break;

        case 32:
            format = 2;
            break;

        case 48:
            format = 3;
            break;
        }
        return format;
    }

    /**
     * Prints nothing when Tut has no output stream set.
     */
    public void print()
    {
        if(Tut.getOut() != null)
        {
            PrintWriter printwriter = new PrintWriter(Tut.getOut());
            print(printwriter);
            printwriter.flush();
        }
    }

    public void print(PrintStream printstream)
    {
        PrintWriter printwriter = new PrintWriter(printstream);
        print(printwriter);
        printwriter.flush();
    }

    /**
     * Prints the header values one per line and then each field with its name. Printing moves the
     * cursor through every field and puts it back afterward.
     */
    public void print(PrintWriter printwriter)
    {
        printwriter.println((new StringBuffer("type = ")).append(msgType.getName()).toString());
        printwriter.println((new StringBuffer("sender = ")).append(getSender()).toString());
        printwriter.println((new StringBuffer("dest = ")).append(getDest()).toString());
        String servers[] = getDestServers();
        if(servers != null)
        {
            printwriter.println((new StringBuffer("num_dest_servers = ")).append(servers.length).toString());
            printwriter.println("dest_server_list = {");
            for(int i = 0; i < servers.length; i++)
                printwriter.println(servers[i]);

            printwriter.println("}");
        }
        String scopeList[] = getScopes();
        if(scopeList != null)
        {
            printwriter.println((new StringBuffer("num_scopes = ")).append(scopeList.length).toString());
            for(int j = 0; j < scopeList.length; j++)
                printwriter.println((new StringBuffer("  ")).append(scopeList[j]).toString());

        }
        String clients[] = getDestClients();
        if(clients != null)
        {
            printwriter.println((new StringBuffer("num_dest_clients = ")).append(clients.length).toString());
            for(int k = 0; k < clients.length; k++)
                printwriter.println((new StringBuffer("  ")).append(clients[k]).toString());

        }
        String app = getAppName();
        if(app != null)
            printwriter.println((new StringBuffer("app = ")).append(app).toString());
        printwriter.println("max = n/a");
        // size counts only slot and overflow bytes, not the header or properties, and overflow is
        // counted only when slots exist.
        int size = 0;
        if(fieldBlock != null)
        {
            size += fieldBlock.getSize();
            if(overflowBlock != null)
                size += overflowBlock.getSize();
        }
        printwriter.println((new StringBuffer("size = ")).append(size).toString());
        int current = getCurrent();
        printwriter.println((new StringBuffer("current = ")).append(current).toString());
        printwriter.println((new StringBuffer("read only = ")).append(getReadOnly()).toString());
        printwriter.println((new StringBuffer("priority = ")).append(getPriority()).toString());
        printwriter.println((new StringBuffer("delivery_mode = ")).append(DELIVERY_MODE_NAMES[deliveryMode]).toString());
        // getLbMode runs first and may refresh lbMode from the property, so the printed name
        // matches the current value.
        if(getLbMode() != 0)
            printwriter.println((new StringBuffer("lb_mode = ")).append(LB_MODE_NAMES[lbMode]).toString());
        printwriter.println("ref count = 1");
        printwriter.println((new StringBuffer("seq num = ")).append(getSeqNum()).toString());
        if(serverSeqNum != 0)
            printwriter.println((new StringBuffer("server_seq_num = ")).append(serverSeqNum).toString());
        printwriter.println((new StringBuffer("resend mode = ")).append(resendMode).toString());
        printwriter.println((new StringBuffer("user prop = ")).append(getUserProp()).toString());
        if(ackTo != null)
            printwriter.println((new StringBuffer("ack to = <")).append(ackTo).append(">").toString());
        if(deliveryMode != 0 && deliveryTimeout != -666D)
            printwriter.println((new StringBuffer("delivery_timeout = ")).append(deliveryTimeout).toString());
        String messageId = getMessageId();
        if(messageId != null)
            printwriter.println((new StringBuffer("message id = ")).append(messageId).toString());
        String correlationId = getCorrelationId();
        if(correlationId != null)
            printwriter.println((new StringBuffer("correlation id = ")).append(correlationId).toString());
        String replyTo = getReplyTo();
        if(replyTo != null)
            printwriter.println((new StringBuffer("reply to = ")).append(replyTo).toString());
        double time = getSenderTimestamp();
        if(time > 0.0D)
        {
            // The seconds value is truncated before it is scaled, so 1.7 seconds prints as 1000
            // milliseconds past the epoch.
            Date date = new Date((long)time * 1000L);
            printwriter.println((new StringBuffer("sender timestamp = ")).append(date.toString()).toString());
        }
        time = getArrivalTimestamp();
        if(time > 0.0D)
        {
            Date date = new Date((long)time * 1000L);
            printwriter.println((new StringBuffer("arrival timestamp = ")).append(date.toString()).toString());
        }
        time = getExpiration();
        if(time > 0.0D)
            printwriter.println((new StringBuffer("expiration = ")).append(time).toString());
        int numFields = getNumFields();
        printwriter.println((new StringBuffer("data (num_fields = ")).append(numFields).append("):").toString());
        if(numFields < 1)
        {
            return;
        } else
        {
            writeFields(printwriter, true, true);
            return;
        }
    }

    /**
     * Walks every slot from field 0 and prints each value from the slot or the overflow block, as
     * readFieldSize directs. It then restores the cursor and the overflow read position. Any
     * exception ends the listing with a warning instead of reaching the caller.
     */
    private void writeFields(PrintWriter printwriter, boolean verbose, boolean withNames)
    {
        WireBlock wireblock = null;
        int current = getCurrent();
        int index = 0;
        int numFields = getNumFields();
        if(numFields > 0)
            try
            {
                fieldBlock.readPos = 0;
                // -1 means there is no overflow block whose read position needs restoring.
                int overflowPos = -1;
                if(overflowBlock != null)
                    overflowPos = overflowBlock.readPos;
                for(index = 0; index < numFields; index++)
                {
                    int start = fieldBlock.readPos;
                    int type = fieldBlock.readByte();
                    int fieldFlags = fieldBlock.readByte();
                    fieldBlock.readPos = start;
                    if(withNames)
                    {
                        String name = getNameAt(index);
                        if(name != null)
                            printwriter.print((new StringBuffer(" (")).append(name).append(")").toString());
                        else
                            printwriter.print(" ");
                    } else
                    {
                        printwriter.print(" ");
                    }
                    if(verbose)
                        printwriter.print((new StringBuffer(" ")).append(fieldTypeName(type)).toString());
                    // Unknown fields have no value, so the whole slot is stepped over rather than
                    // passed to readFieldSize, which would throw.
                    if((fieldFlags & 0x40) != 0)
                    {
                        printwriter.print(" UNKNOWN");
                        if(verbose)
                            printwriter.println("");
                        fieldBlock.readPos = start + 16;
                    } else
                    {
                        int size = readFieldSize(type);
                        if(size < 0)
                        {
                            wireblock = overflowBlock;
                            size = -size;
                        } else
                        {
                            wireblock = fieldBlock;
                        }
                        switch(type)
                        {
                        case FT_CHAR:
                            printwriter.print((new StringBuffer(" ")).append(size == 1 ? (char)(wireblock.readByte() & 0xff) : wireblock.readChar()).toString());
                            if(verbose)
                                printwriter.println("");
                            break;

                        case FT_BINARY:
                            printwriter.println(" {");
                            for(int n = 0; n < size; n++)
                            {
                                byte value = wireblock.readByte();
                                printwriter.print((new StringBuffer(" ")).append(Tut.toHexString(value)).toString());
                                // Sixteen bytes per line; the numeric arrays print six values per
                                // line and boolean arrays eight.
                                if((n + 1) % 16 == 0)
                                    printwriter.println("");
                            }

                            printwriter.println("\n}");
                            break;

                        case FT_STR:
                        case FT_UTF8:
                            printwriter.print((new StringBuffer(" ")).append(quoteString(wireblock.readString())).toString());
                            if(verbose)
                                printwriter.println("");
                            break;

                        case FT_STR_ARRAY:
                        case FT_UTF8_ARRAY:
                        {
                            printwriter.println(" {");
                            int count = wireblock.readInt();
                            // After the 4-byte count, it skips 4 more bytes and the
                            // 8-byte-per-string reserved table to reach the strings.
                            wireblock.skip(count * 8 + 4);
                            for(int n = 0; n < count; n++)
                                printwriter.println((new StringBuffer(" ")).append(quoteString(wireblock.readString())).toString());

                            printwriter.println("}");
                            break;
                        }

                        case FT_INT2:
                            printwriter.print((new StringBuffer(" ")).append(wireblock.readShort()).toString());
                            if(verbose)
                                printwriter.println("");
                            break;

                        case FT_INT2_ARRAY:
                            printwriter.println(" {");
                            for(int n = 0; n < size / 2; n++)
                            {
                                printwriter.print((new StringBuffer(" ")).append(wireblock.readShort()).toString());
                                if((n + 1) % 6 == 0)
                                    printwriter.println("");
                            }

                            printwriter.println("\n}");
                            break;

                        case FT_INT4:
                            printwriter.print((new StringBuffer(" ")).append(wireblock.readInt()).toString());
                            if(verbose)
                                printwriter.println("");
                            break;

                        case FT_INT4_ARRAY:
                            printwriter.println(" {");
                            for(int n = 0; n < size / 4; n++)
                            {
                                printwriter.print((new StringBuffer(" ")).append(wireblock.readInt()).toString());
                                if((n + 1) % 6 == 0)
                                    printwriter.println("");
                            }

                            printwriter.println("\n}");
                            break;

                        case FT_INT8:
                            printwriter.print((new StringBuffer(" ")).append(wireblock.readLong()).toString());
                            if(verbose)
                                printwriter.println("");
                            break;

                        case FT_INT8_ARRAY:
                            printwriter.println(" {");
                            for(int n = 0; n < size / 8; n++)
                            {
                                printwriter.print((new StringBuffer(" ")).append(wireblock.readLong()).toString());
                                if((n + 1) % 6 == 0)
                                    printwriter.println("");
                            }

                            printwriter.println("\n}");
                            break;

                        case FT_REAL4:
                            printwriter.print((new StringBuffer(" ")).append(wireblock.readFloat()).toString());
                            if(verbose)
                                printwriter.println("");
                            break;

                        case FT_REAL4_ARRAY:
                            printwriter.println(" {");
                            for(int n = 0; n < size / 4; n++)
                            {
                                printwriter.print((new StringBuffer(" ")).append(wireblock.readFloat()).toString());
                                if((n + 1) % 6 == 0)
                                    printwriter.println("");
                            }

                            printwriter.println("\n}");
                            break;

                        case FT_REAL8:
                            printwriter.print((new StringBuffer(" ")).append(wireblock.readDouble()).toString());
                            if(verbose)
                                printwriter.println("");
                            break;

                        case FT_REAL8_ARRAY:
                            printwriter.println(" {");
                            for(int n = 0; n < size / 8; n++)
                            {
                                printwriter.print((new StringBuffer(" ")).append(wireblock.readDouble()).toString());
                                if((n + 1) % 6 == 0)
                                    printwriter.println("");
                            }

                            printwriter.println("\n}");
                            break;

                        case FT_MSG:
                        {
                            printwriter.print(" ");
                            TipcMsgImpl tipcmsgimpl = new TipcMsgImpl();
                            // A nested message is parsed with the fixed local formats, because
                            // readFieldSize already converted it, and printed through log.
                            tipcmsgimpl.readWire(wireblock, 1, 2, 437);
                            tipcmsgimpl.log(printwriter);
                            break;
                        }

                        case FT_MSG_ARRAY:
                        {
                            printwriter.println(" {");
                            int count = wireblock.readInt();
                            wireblock.alignRead();
                            for(int n = 0; n < count; n++)
                            {
                                printwriter.print(" ");
                                TipcMsgImpl tipcmsgimpl = new TipcMsgImpl();
                                tipcmsgimpl.readWire(wireblock, 1, 2, 437);
                                tipcmsgimpl.log(printwriter);
                            }

                            printwriter.println("}");
                            break;
                        }

                        case FT_GUID:
                            printwriter.println((new StringBuffer(" ")).append(Tut.guidToStr(wireblock.data, wireblock.readPos)).toString());
                            wireblock.skip(16);
                            break;

                        case FT_GUID_ARRAY:
                        {
                            printwriter.println(" {");
                            int count = wireblock.readInt();
                            wireblock.alignRead();
                            for(int n = 0; n < count; n++)
                            {
                                printwriter.println((new StringBuffer(" ")).append(Tut.guidToStr(wireblock.data, wireblock.readPos)).toString());
                                wireblock.skip(16);
                            }

                            printwriter.println("}");
                            break;
                        }

                        case FT_MSGID:
                            printwriter.println((new StringBuffer(" ")).append(Tut.msgIdToStr(wireblock.data, wireblock.readPos)).toString());
                            wireblock.skip(24);
                            break;

                        case FT_MSGID_ARRAY:
                        {
                            printwriter.println(" {");
                            int count = wireblock.readInt();
                            wireblock.alignRead();
                            for(int n = 0; n < count; n++)
                            {
                                printwriter.println((new StringBuffer(" ")).append(Tut.msgIdToStr(wireblock.data, wireblock.readPos)).toString());
                                wireblock.skip(24);
                            }

                            printwriter.println("}");
                            break;
                        }

                        case FT_XML:
                            printwriter.println((new StringBuffer(" \"")).append(wireblock.readString()).append("\"").toString());
                            break;

                        case FT_TIMESTAMP:
                            printwriter.println((new StringBuffer(" ")).append(TutTimestamp.readFrom(wireblock)).toString());
                            break;

                        case FT_TIMESTAMP_ARRAY:
                            printwriter.println(" {");
                            for(int n = 0; n < size / TutTimestamp.wireSize(); n++)
                                printwriter.println((new StringBuffer("  ")).append(TutTimestamp.readFrom(wireblock)).toString());

                            printwriter.println("}");
                            break;

                        case FT_BOOL:
                            printwriter.print((new StringBuffer(" ")).append(wireblock.readInt() != 0).toString());
                            if(verbose)
                                printwriter.println("");
                            break;

                        case FT_BOOL_ARRAY:
                            printwriter.println(" {");
                            for(int n = 0; n < size / 4; n++)
                            {
                                printwriter.print((new StringBuffer(" ")).append(wireblock.readInt() != 0).toString());
                                if((n + 1) % 8 == 0)
                                    printwriter.println("");
                            }

                            printwriter.println("\n}");
                            break;

                        case FT_BYTE:
                            printwriter.print((new StringBuffer(" ")).append(Tut.toHexString(wireblock.readByte())).toString());
                            if(verbose)
                                printwriter.println("");
                            break;

                        default:
                            System.out.println((new StringBuffer(" bad_field_type_")).append(type).toString());
                            break;
                        }
                    }
                    // Only inline values need this, because their read stops inside the slot; for
                    // overflow values readFieldSize has already moved the cursor to the slot end.
                    if(wireblock == fieldBlock)
                        fieldBlock.alignRead();
                }

                setCurrent(current);
                if(overflowPos >= 0)
                    overflowBlock.readPos = overflowPos;
            }
            catch(Exception exception)
            {
                Tut.warning((new StringBuffer("exception logging message: ")).append(exception.getMessage()).toString());
            }
    }

    /**
     * Reads a packet as four consecutive parts in wire order: the 40-byte header, propsSize bytes
     * of properties, numFields * 16 slot bytes, and whatever the packet size leaves for overflow.
     * Header values are converted as they are read, and properties and slot headers are converted
     * in place. Field values wait for readFieldSize.
     */
    public void readWire(TipcDataInput tipcdatainput, int intFormat, int realFormat, int charFormat)
      throws TipcException
    {
        // The header is always 40 bytes and is read from the input before anything else.
        WireBlock wireblock = new WireBlock(tipcdatainput, 40);
        int packetSize = wireblock.readSwappedInt(intFormat);
        int fingerprint = wireblock.readSwappedInt(intFormat);
        // The fingerprint is read after byte-order conversion, so only the first constant is
        // accepted; a wrong intFormat fails here.
        if(fingerprint != -559038737)
            throw new TipcMsgException((new StringBuffer("Received bad fingerprint: ")).append(Integer.toHexString(fingerprint)).toString());
        protocolVersion = wireblock.readSwappedShort(intFormat);
        flags = wireblock.readSwappedShort(intFormat);
        int typeNum = wireblock.readSwappedInt(intFormat);
        msgType = TipcSvc.lookupMt(typeNum);
        // An unregistered type number gets a new type created on the fly, so the message can still
        // be parsed and passed on.
        if(msgType == null)
            try
            {
                msgType = TipcSvc.createMt(null, typeNum, null);
            }
            catch(TipcAlreadyExistsException tipcalreadyexistsexception)
            {
                throw new TipcMsgException("message type table corrupt");
            }
        int numFields;
        // A negative count would make numFields * 16 negative, so it is refused before any
        // allocation.
        if((numFields = wireblock.readSwappedInt(intFormat)) < 0)
            throw new TipcMsgException("Negative number of fields.");
        seqNum = wireblock.readSwappedInt(intFormat);
        serverSeqNum = wireblock.readSwappedInt(intFormat);
        priority = wireblock.readSwappedShort(intFormat);
        deliveryMode = wireblock.readByte();
        resendMode = wireblock.readByte() != 0;
        userProp = wireblock.readSwappedInt(intFormat);
        int propsSize = wireblock.readSwappedInt(intFormat);
        // Properties exist only when propsSize is positive; otherwise headerProps is left as it
        // was.
        if(propsSize > 0)
        {
            headerProps = new HeaderProp(tipcdatainput, propsSize);
            headerProps.swapProps(intFormat, realFormat, charFormat);
        }
        int fieldsSize = 0;
        if((fieldsSize = numFields * 16) != 0)
            fieldBlock = new WireBlock(tipcdatainput, numFields * 16);
        int overflowSize;
        // For a 136-byte packet with 48 property bytes and 2 fields, overflow is 136 - (40 + 48 +
        // 32) = 16 bytes. A zero or negative remainder means no overflow block is read.
        if((overflowSize = packetSize - (40 + propsSize + fieldsSize)) > 0)
            overflowBlock = new WireBlock(tipcdatainput, overflowSize);
        if(fieldBlock != null)
        {
            // Slot headers are converted once, here. The values they describe are converted later
            // by readFieldSize, which needs the converted offsets and sizes.
            swapAllFields(fieldBlock, overflowBlock, intFormat, realFormat, charFormat);
            fieldBlock.readPos = 0;
        }
    }

    public void setArrivalTimestamp(double timestamp)
    {
        arrivalTimestamp = timestamp;
    }

    /**
     * A null id removes the property, and the following putStr ignores null, so nothing is written
     * back. Any other value replaces the earlier id.
     */
    public void setCorrelationId(String corrId)
      throws TipcBadArgumentException
    {
        if(corrId == null && headerProps != null)
            headerProps.removeProp(PROP_CORRELATION_ID_STR);
        if(headerProps == null)
            headerProps = new HeaderProp();
        headerProps.putStr(PROP_CORRELATION_ID_STR, corrId);
    }

    public void setCurrent(int index)
      throws TipcException
    {
        // index may equal getNumFields, which places the cursor just after the last field. Without
        // a field block, only 0 is accepted and nothing moves.
        if(index > getNumFields() || index < 0)
            throw new TipcMsgEomException((new StringBuffer()).append("invalid field index ").append(index).toString());
        if(fieldBlock != null)
            fieldBlock.readPos = index * 16;
    }

    /**
     * Only modes 0, 1 and 2 are accepted, which are the indices of DELIVERY_MODE_NAMES.
     */
    public void setDeliveryMode(int mode)
      throws TipcBadArgumentException
    {
        switch(mode)
        {
        case 0:
        case 1:
        case 2:
            deliveryMode = (byte)mode;
            return;
        }
        throw new TipcBadArgumentException("bad delivery mode");
    }

    /**
     * Zero is accepted; only negative timeouts are refused.
     */
    public void setDeliveryTimeout(double timeout)
      throws TipcBadArgumentException
    {
        if(timeout < 0.0D)
        {
            throw new TipcBadArgumentException("timeout is negative");
        } else
        {
            deliveryTimeout = timeout;
            return;
        }
    }

    /**
     * Dropping the property matters for a null value: syncHeaderProps skips null strings, so
     * without the removal the old destination would still be sent.
     */
    public void setDest(String value)
    {
        dest = value;
        if(headerProps != null)
            headerProps.removeProp(PROP_DEST_STR);
    }

    /**
     * Stored only as a property, not cached. Zero is allowed, and print then treats it as no
     * expiration.
     */
    public void setExpiration(double expiration)
      throws TipcBadArgumentException
    {
        if(expiration < 0.0D)
            throw new TipcBadArgumentException("expiration is negative");
        if(headerProps == null)
            headerProps = new HeaderProp();
        headerProps.putDouble(PROP_EXPIRATION_NUM, expiration);
    }

    /**
     * Removes the property so getLbMode, which prefers it, returns the new value. syncHeaderProps
     * writes the property back only when the mode is nonzero.
     */
    public void setLbMode(int mode)
      throws TipcBadArgumentException
    {
        switch(mode)
        {
        case 0:
        case 1:
        case 2:
        case 3:
            lbMode = (byte)mode;
            if(headerProps != null)
                headerProps.removeProp(PROP_LB_MODE_NUM);
            return;
        }
        throw new TipcBadArgumentException("bad lb mode");
    }

    /**
     * Removing the property lets the new value show in getLocalDelivery; syncHeaderProps writes
     * the property only when the value is true.
     */
    public void setLocalDelivery(boolean value)
    {
        localDelivery = value;
        if(headerProps != null)
            headerProps.removeProp(PROP_LOCAL_DELIVERY);
    }

    /**
     * Replaces any earlier extra scopes with a single-element array.
     */
    public void setExtraScopes(String scope)
    {
        extraScopes = new String[1];
        extraScopes[0] = scope;
    }

    /**
     * Keeps at most one name per index: any name already bound to index is dropped before the new
     * binding is stored under its lowercased key.
     */
    private void putNamedField(String name, int index)
      throws TipcException
    {
        Enumeration enumeration = namedFields.elements();
        do
        {
            if(!enumeration.hasMoreElements())
                break;
            TipcMsgImpl.NamedField entry = (TipcMsgImpl.NamedField)enumeration.nextElement();
            if(entry.index == index)
            {
                namedFields.remove(entry.name.toLowerCase());
                break;
            }
        } while(true);
        TipcMsgImpl.NamedField newEntry = new TipcMsgImpl.NamedField();
        newEntry.name = name;
        newEntry.index = index;
        namedFields.put(name.toLowerCase(), newEntry);
    }

    /**
     * The cursor must be on an existing field and the name must not be in use. The new name
     * replaces any other name already on that field.
     */
    public void setNameCurrent(String name)
      throws TipcException
    {
        if(getCurrent() >= getNumFields())
        {
            throw new TipcMsgEomException((new StringBuffer()).append("no field to set to name <").append(name).append(">").toString());
        } else
        {
            checkNameUnused(name);
            int current = getCurrent();
            putNamedField(name, current);
            return;
        }
    }

    /**
     * Binds name to the last slot, which is correct only straight after an append has added it.
     */
    private void addNamedEntry(String name)
      throws TipcException
    {
        int numFields = getNumFields();
        putNamedField(name, numFields - 1);
    }

    /**
     * Truncates the message to count fields. Slots beyond count are cut, the overflow block is cut
     * just after the last kept overflow value, and names bound to removed fields are dropped.
     * Growing is refused, count 0 empties both blocks and the name table, and without a field
     * block nothing happens.
     */
    public void setNumFields(int count)
      throws TipcBadArgumentException
    {
        if(fieldBlock == null)
            return;
        int numFields = getNumFields();
        if(count == numFields)
            return;
        if(count > numFields)
            throw new TipcBadArgumentException("number of fields too large");
        if(count < 0)
            throw new TipcBadArgumentException("number of fields is negative");
        if(count == 0)
        {
            fieldBlock.readPos = 0;
            fieldBlock.size = 0;
            if(overflowBlock != null)
            {
                overflowBlock.readPos = 0;
                overflowBlock.size = 0;
            }
            namedFields = new Hashtable();
            return;
        }
        int savedPos = fieldBlock.readPos;
        // Scans the kept fields from the last one backward and stops at the first overflow value,
        // whose offset plus size is where the kept overflow data ends. For example, with field 1
        // at offset 16 of size 20 and field 2 inline, count 3 keeps 36 overflow bytes.
        if(overflowBlock != null)
        {
            for(int field = count - 1; field >= 0; field--)
            {
                // Slot offset 1 is the flags byte; the size and offset words follow the 2-byte
                // character format.
                fieldBlock.readPos = field * 16 + 1;
                if(!isInline(fieldBlock.readByte()))
                {
                    fieldBlock.skip(2);
                    int size = fieldBlock.readInt();
                    int offset = fieldBlock.readInt();
                    overflowBlock.size = offset + size;
                    overflowBlock.readPos = offset;
                    break;
                }
            }

        }
        fieldBlock.size = count * 16;
        // The cursor keeps its position if it is still inside the kept slots; otherwise it moves
        // to the end.
        if(savedPos < fieldBlock.getSize())
            fieldBlock.readPos = savedPos;
        else
            fieldBlock.readPos = count * 16;
        loadNamedFields();
        if(namedFields != null)
        {
            Enumeration enumeration = namedFields.elements();
            do
            {
                if(!enumeration.hasMoreElements())
                    break;
                TipcMsgImpl.NamedField entry = (TipcMsgImpl.NamedField)enumeration.nextElement();
                if(entry.index >= count)
                    namedFields.remove(entry.name.toLowerCase());
            } while(true);
        }
    }

    public void setPriority(short value)
    {
        priority = value;
    }

    public void setPropBinary(int propId, byte bytes[], int offset, int length)
      throws TipcException
    {
        if(bytes == null)
            throw new TipcBadArgumentException("value is null");
        if(headerProps == null)
            headerProps = new HeaderProp();
        headerProps.putBinary(propId, bytes, offset, length);
    }

    public void setPropInt(int propId, int value)
      throws TipcBadArgumentException
    {
        if(headerProps == null)
            headerProps = new HeaderProp();
        headerProps.putInt(propId, value);
    }

    public void setPropShort(int propId, short value)
      throws TipcBadArgumentException
    {
        if(headerProps == null)
            headerProps = new HeaderProp();
        headerProps.putShort(propId, value);
    }

    /**
     * A null value is refused here, whereas HeaderProp.putStr skips nulls without error.
     */
    public void setPropStr(int propId, String value)
      throws TipcBadArgumentException
    {
        if(value == null)
            throw new TipcBadArgumentException("value is null");
        if(headerProps == null)
            headerProps = new HeaderProp();
        headerProps.putStr(propId, value);
    }

    public void setPropStrArray(int propId, String strs[], int offset, int length)
      throws TipcBadArgumentException
    {
        if(strs == null)
            throw new TipcBadArgumentException("value is null");
        if(headerProps == null)
            headerProps = new HeaderProp();
        headerProps.putStrArray(propId, strs, offset, length);
    }

    public void setReplyTo(String replyTo)
      throws TipcBadArgumentException
    {
        if(replyTo == null && headerProps != null)
            headerProps.removeProp(PROP_REPLY_TO_DEST_STR);
        if(headerProps == null)
            headerProps = new HeaderProp();
        headerProps.putStr(PROP_REPLY_TO_DEST_STR, replyTo);
    }

    /**
     * Like setDest, drops the property so that syncHeaderProps does not keep sending the old
     * sender when the new value is null.
     */
    public void setSender(String value)
    {
        sender = value;
        if(headerProps != null)
            headerProps.removeProp(PROP_SENDER_STR);
    }

    /**
     * Stored as a property in seconds, which print scales by 1000 for a Date; negative values are
     * refused.
     */
    public void setSenderTimestamp(double timestamp)
      throws TipcBadArgumentException
    {
        if(timestamp < 0.0D)
            throw new TipcBadArgumentException("timestamp is negative");
        if(headerProps == null)
            headerProps = new HeaderProp();
        headerProps.putDouble(PROP_SENDER_TIMESTAMP_NUM, timestamp);
    }

    public void setSeqNum(int value)
    {
        seqNum = value;
    }

    /**
     * Copies the cached header values and the name table into headerProps, replacing entries with
     * the same id. putStr skips null strings and arrays are written only when non-null, so an
     * unset value leaves whatever property is already there. Runs before every size count and
     * write.
     */
    private void syncHeaderProps()
    {
        if(headerProps == null)
            headerProps = new HeaderProp();
        // Zero and false are the defaults, so those properties are written only when they differ
        // from them.
        if(lbMode != 0)
            headerProps.putInt(PROP_LB_MODE_NUM, lbMode);
        if(localDelivery)
            headerProps.putInt(PROP_LOCAL_DELIVERY, localDelivery ? 1 : 0);
        try
        {
            headerProps.putStr(PROP_SENDER_STR, sender);
            headerProps.putStr(PROP_DEST_STR, dest);
            if(destServers != null)
                headerProps.putStrArray(PROP_DEST_SERVER_STR_ARRAY, destServers, 0, destServers.length);
            headerProps.putStr(PROP_SENDER_SERVER_STR, sourceApp);
            headerProps.putStr(PROP_APP_STR, appName);
            if(scopes != null)
                headerProps.putStrArray(PROP_SCOPE_STR_ARRAY, scopes, 0, scopes.length);
            if(destClients != null)
                headerProps.putStrArray(PROP_DEST_CLIENT_STR_ARRAY, destClients, 0, destClients.length);
            if(extraScopes != null)
                headerProps.putStrArray(PROP_SCOPE_STR_ARRAY, extraScopes, 0, extraScopes.length);
            // Names go out as two parallel arrays in table enumeration order, and loadNamedFields
            // pairs them back up by position.
            if(namedFields != null)
            {
                String names[] = new String[namedFields.size()];
                int indices[] = new int[namedFields.size()];
                Enumeration enumeration = namedFields.elements();
                for(int i = 0; enumeration.hasMoreElements(); i++)
                {
                    TipcMsgImpl.NamedField entry = (TipcMsgImpl.NamedField)enumeration.nextElement();
                    names[i] = entry.name;
                    indices[i] = entry.index;
                }

                headerProps.putStrArray(PROP_FIELD_NAME_ARRAY, names, 0, names.length);
                headerProps.putIntArray(PROP_FIELD_INDEX_ARRAY, indices, 0, indices.length);
            }
        }
        catch(TipcException tipcexception)
        {
            // These puts are not expected to fail, so any TipcException is turned into an
            // unchecked assertion error.
            throw new TipcAssertionException("error setting std. props");
        }
    }

    public void setType(TipcMt mt)
    {
        msgType = mt;
    }

    public void setUserProp(int value)
    {
        userProp = value;
    }

    // Converts a field value of the given size in place from the sender's int, real and char formats.
    private void swapField(WireBlock wireblock, int type, int size, int intFormat, int realFormat, int charFormat)
    {
        // Each case must step through exactly the layout the matching append method wrote, using
        // the WireBlock read of the right width. Types not listed, such as binary and byte, get no
        // conversion.
        switch(type)
        {
        case FT_STR:
        {
            wireblock.readConvertedString(charFormat);
            break;
        }
        case FT_STR_ARRAY:
        {
            // After the count, it skips 4 bytes and the 8-byte-per-string reserved table before
            // converting each string.
            int count = wireblock.readSwappedInt(intFormat);
            wireblock.skip(4 + count * 8);
            for(int n = 0; n < count; n++)
                wireblock.readConvertedString(charFormat);

            break;
        }
        case FT_INT2:
        {
            wireblock.readSwappedShort(intFormat);
            break;
        }
        case FT_INT2_ARRAY:
        {
            int count = size / 2;
            for(int n = 0; n < count; n++)
                wireblock.readSwappedShort(intFormat);

            break;
        }
        case FT_INT4:
        {
            wireblock.readSwappedInt(intFormat);
            break;
        }
        case FT_INT4_ARRAY:
        {
            int count = size / 4;
            for(int n = 0; n < count; n++)
                wireblock.readSwappedInt(intFormat);

            break;
        }
        case FT_INT8:
        {
            wireblock.readSwappedLong(intFormat);
            break;
        }
        case FT_INT8_ARRAY:
        {
            int count = size / 8;
            for(int n = 0; n < count; n++)
                wireblock.readSwappedLong(intFormat);

            break;
        }
        case FT_REAL4:
        {
            wireblock.decodeFloat(intFormat, realFormat);
            break;
        }
        case FT_REAL4_ARRAY:
        {
            int count = size / 4;
            for(int n = 0; n < count; n++)
                wireblock.decodeFloat(intFormat, realFormat);

            break;
        }
        case FT_REAL8:
        {
            wireblock.decodeDouble(intFormat, realFormat);
            break;
        }
        case FT_REAL8_ARRAY:
        {
            int count = size / 8;
            for(int n = 0; n < count; n++)
                wireblock.decodeDouble(intFormat, realFormat);

            break;
        }
        // swapMsg fully parses nested messages and rewrites them in local format, so later reads
        // can use fixed formats.
        case FT_MSG:
            swapMsg(wireblock, intFormat, realFormat, charFormat);
            break;

        case FT_MSG_ARRAY:
        {
            int count = wireblock.readSwappedInt(intFormat);
            wireblock.alignRead();
            for(int n = 0; n < count; n++)
                swapMsg(wireblock, intFormat, realFormat, charFormat);

            break;
        }
        // Only the first 8 bytes are converted, as one 4-byte and two 2-byte numbers; the
        // remaining 8 stay a plain byte run.
        case FT_GUID:
        {
            wireblock.readSwappedInt(intFormat);
            wireblock.readSwappedShort(intFormat);
            wireblock.readSwappedShort(intFormat);
            break;
        }
        case FT_GUID_ARRAY:
        {
            int count = wireblock.readSwappedInt(intFormat);
            wireblock.alignRead();
            for(int n = 0; n < count; n++)
            {
                wireblock.readSwappedInt(intFormat);
                wireblock.readSwappedShort(intFormat);
                wireblock.readSwappedShort(intFormat);
            }

            break;
        }
        // Converts 16 of the 24 bytes as int, short, short, int, int; the last 8 are left as they
        // are.
        case FT_MSGID:
        {
            wireblock.readSwappedInt(intFormat);
            wireblock.readSwappedShort(intFormat);
            wireblock.readSwappedShort(intFormat);
            wireblock.readSwappedInt(intFormat);
            wireblock.readSwappedInt(intFormat);
            break;
        }
        case FT_MSGID_ARRAY:
        {
            int count = wireblock.readSwappedInt(intFormat);
            wireblock.alignRead();
            for(int n = 0; n < count; n++)
            {
                wireblock.readSwappedInt(intFormat);
                wireblock.readSwappedShort(intFormat);
                wireblock.readSwappedShort(intFormat);
                wireblock.readSwappedInt(intFormat);
                wireblock.readSwappedInt(intFormat);
            }

            break;
        }
        case FT_XML:
        {
            wireblock.readConvertedString(charFormat);
            break;
        }
        case FT_TIMESTAMP:
            TutTimestamp.swapBytes(wireblock, intFormat, realFormat);
            break;

        // The count comes from the size, because no count is stored; alignment comes first,
        // matching the writer's aligned offset.
        case FT_TIMESTAMP_ARRAY:
        {
            int count = size / TutTimestamp.wireSize();
            wireblock.alignRead();
            for(int n = 0; n < count; n++)
                TutTimestamp.swapBytes(wireblock, intFormat, realFormat);

            break;
        }
        case FT_UTF8_ARRAY:
        {
            wireblock.readSwappedInt(intFormat);
            break;
        }
        case FT_BOOL:
        {
            wireblock.readSwappedInt(intFormat);
            break;
        }
        case FT_BOOL_ARRAY:
        {
            int count = size / 4;
            for(int n = 0; n < count; n++)
                wireblock.readSwappedInt(intFormat);

            break;
        }
        default:
            break;
        }
    }

    /**
     * Converts the numeric parts of every slot header: the character-format short, the size and,
     * for overflow slots, the offset. Type and flags are single bytes. The loop body runs before
     * its test, so the block must hold at least one slot, which readWire ensures.
     */
    private void swapAllFields(WireBlock wireblock, WireBlock overflow, int intFormat, int realFormat, int charFormat)
    {
        wireblock.readPos = 0;
        do
        {
            int start = wireblock.readPos;
            wireblock.skip(1);
            int fieldFlags = wireblock.readByte();
            wireblock.readSwappedShort(intFormat);
            wireblock.readSwappedInt(intFormat);
            if(!isInline(fieldFlags))
                wireblock.readSwappedInt(intFormat);
            wireblock.readPos = start + 16;
        } while(wireblock.readPos < wireblock.getSize());
    }

    /**
     * Parses the nested packet at readPos with the sender's formats, then writes it back in local
     * format over the same bytes, so the rewritten packet has to take the same space.
     */
    private void swapMsg(WireBlock wireblock, int intFormat, int realFormat, int charFormat)
    {
        try
        {
            TipcMsgImpl tipcmsgimpl = new TipcMsgImpl();
            int start = wireblock.readPos;
            tipcmsgimpl.readWire(wireblock, intFormat, realFormat, charFormat);
            int size = wireblock.getSize();
            // rewrite the nested message over its original bytes
            wireblock.size = start;
            tipcmsgimpl.writeWire(wireblock);
            // Restores the full size after writeWire has appended from the nested packet's start.
            wireblock.size = size;
        }
        catch(TipcException tipcexception)
        {
            throw new TipcAssertionException((new StringBuffer("error while swapping msg ")).append(tipcexception.getMessage()).toString());
        }
    }

    /**
     * Converts property values in HeaderProp's packed layout, which differs from the field slots:
     * arrays lead with a count, and int8 and real8 values follow a 4-byte word, as putDouble
     * writes an int before the double.
     */
    private void swapFieldValue(WireBlock wireblock, int type, int intFormat, int realFormat, int charFormat)
    {
        switch(type)
        {
        // A binary property carries its own field-style header: the length int, type and flags
        // bytes, the character-format short and the size int. Only the numeric parts are
        // converted, and the bytes themselves are left alone.
        case FT_BINARY:
        {
            wireblock.readSwappedInt(intFormat);
            wireblock.skip(2);
            wireblock.readSwappedShort(intFormat);
            wireblock.readSwappedInt(intFormat);
            break;
        }
        case FT_STR:
        {
            wireblock.readConvertedString(charFormat);
            break;
        }
        case FT_STR_ARRAY:
        {
            int count = wireblock.readSwappedInt(intFormat);
            wireblock.skip(count * 8);
            for(int n = 0; n < count; n++)
                wireblock.readConvertedString(charFormat);

            break;
        }
        case FT_INT2:
        {
            wireblock.readSwappedShort(intFormat);
            break;
        }
        case FT_INT2_ARRAY:
        {
            int count = wireblock.readSwappedInt(intFormat);
            for(int n = 0; n < count; n++)
                wireblock.readSwappedShort(intFormat);

            break;
        }
        case FT_INT4:
        {
            wireblock.readSwappedInt(intFormat);
            break;
        }
        case FT_INT4_ARRAY:
        {
            int count = wireblock.readSwappedInt(intFormat);
            for(int n = 0; n < count; n++)
                wireblock.readSwappedInt(intFormat);

            break;
        }
        case FT_INT8:
        {
            wireblock.skip(4);
            wireblock.readSwappedLong(intFormat);
            break;
        }
        case FT_INT8_ARRAY:
        {
            int count = wireblock.readSwappedInt(intFormat);
            for(int n = 0; n < count; n++)
                wireblock.readSwappedLong(intFormat);

            break;
        }
        case FT_REAL4:
        {
            wireblock.decodeFloat(intFormat, realFormat);
            break;
        }
        case FT_REAL4_ARRAY:
        {
            int count = wireblock.readSwappedInt(intFormat);
            for(int n = 0; n < count; n++)
                wireblock.decodeFloat(intFormat, realFormat);

            break;
        }
        case FT_REAL8:
        {
            wireblock.skip(4);
            wireblock.decodeDouble(intFormat, realFormat);
            break;
        }
        case FT_REAL8_ARRAY:
        {
            int count = wireblock.readSwappedInt(intFormat);
            for(int n = 0; n < count; n++)
                wireblock.decodeDouble(intFormat, realFormat);

            break;
        }
        default:
            break;
        }
    }

    /**
     * Writes the whole packet into a growable block and returns a copy trimmed to the bytes
     * written.
     */
    public byte[] toByteArray()
      throws TipcException
    {
        WireBlock wireblock = new WireBlock();
        writeWire(wireblock);
        return java.util.Arrays.copyOf(wireblock.data, wireblock.getSize());
    }

    /**
     * Returns the same text print produces; writeFields restores the cursor afterward.
     */
    public String toString()
    {
        StringWriter stringwriter = new StringWriter();
        PrintWriter printwriter = new PrintWriter(stringwriter);
        print(printwriter);
        printwriter.flush();
        return stringwriter.toString();
    }

    /**
     * Checks the type first, so a mismatch throws before anything is deleted; the value is then
     * removed and re-added at the end. The field therefore moves to the last position: with a at
     * 0, b at 1 and c at 2, updating a leaves b at 0, c at 1 and a at 2.
     */
    public void updateNamedBinary(String name, byte bytes[], int index, int size)
      throws TipcException
    {
        checkNamedFieldType(name, FT_BINARY);
        deleteNamedField(name);
        addNamedBinary(name, bytes, index, size);
    }

    public void updateNamedBool(String name, boolean value)
      throws TipcException
    {
        checkNamedFieldType(name, FT_BOOL);
        deleteNamedField(name);
        addNamedBool(name, value);
    }

    public void updateNamedBoolArray(String name, boolean values[], int index, int size)
      throws TipcException
    {
        checkNamedFieldType(name, FT_BOOL_ARRAY);
        deleteNamedField(name);
        addNamedBoolArray(name, values, index, size);
    }

    public void updateNamedByte(String name, byte value)
      throws TipcException
    {
        checkNamedFieldType(name, FT_BYTE);
        deleteNamedField(name);
        addNamedByte(name, value);
    }

    public void updateNamedChar(String name, byte value)
      throws TipcException
    {
        checkNamedFieldType(name, FT_CHAR);
        deleteNamedField(name);
        addNamedChar(name, value);
    }

    public void updateNamedChar(String name, char value)
      throws TipcException
    {
        checkNamedFieldType(name, FT_CHAR);
        deleteNamedField(name);
        addNamedChar(name, value);
    }

    public void updateNamedGuid(String name, byte bytes[], int offset)
      throws TipcException
    {
        checkNamedFieldType(name, FT_GUID);
        deleteNamedField(name);
        addNamedGuid(name, bytes, offset);
    }

    public void updateNamedGuidArray(String name, byte guids[][], int offset, int size)
      throws TipcException
    {
        checkNamedFieldType(name, FT_GUID_ARRAY);
        deleteNamedField(name);
        addNamedGuidArray(name, guids, offset, size);
    }

    public void updateNamedInt2(String name, short value)
      throws TipcException
    {
        checkNamedFieldType(name, FT_INT2);
        deleteNamedField(name);
        addNamedInt2(name, value);
    }

    public void updateNamedInt2Array(String name, short shorts[], int index, int size)
      throws TipcException
    {
        checkNamedFieldType(name, FT_INT2_ARRAY);
        deleteNamedField(name);
        addNamedInt2Array(name, shorts, index, size);
    }

    public void updateNamedInt4(String name, int value)
      throws TipcException
    {
        checkNamedFieldType(name, FT_INT4);
        deleteNamedField(name);
        addNamedInt4(name, value);
    }

    public void updateNamedInt4Array(String name, int ints[], int index, int size)
      throws TipcException
    {
        checkNamedFieldType(name, FT_INT4_ARRAY);
        deleteNamedField(name);
        addNamedInt4Array(name, ints, index, size);
    }

    public void updateNamedInt8(String name, long value)
      throws TipcException
    {
        checkNamedFieldType(name, FT_INT8);
        deleteNamedField(name);
        addNamedInt8(name, value);
    }

    public void updateNamedInt8Array(String name, long longs[], int index, int size)
      throws TipcException
    {
        checkNamedFieldType(name, FT_INT8_ARRAY);
        deleteNamedField(name);
        addNamedInt8Array(name, longs, index, size);
    }

    public void updateNamedMsg(String name, TipcMsg msg)
      throws TipcException
    {
        checkNamedFieldType(name, FT_MSG);
        deleteNamedField(name);
        addNamedMsg(name, msg);
    }

    public void updateNamedMsgArray(String name, TipcMsg msgs[], int index, int size)
      throws TipcException
    {
        checkNamedFieldType(name, FT_MSG_ARRAY);
        deleteNamedField(name);
        addNamedMsgArray(name, msgs, index, size);
    }

    public void updateNamedMsgId(String name, byte bytes[], int offset)
      throws TipcException
    {
        checkNamedFieldType(name, FT_MSGID);
        deleteNamedField(name);
        addNamedMsgId(name, bytes, offset);
    }

    public void updateNamedMsgIdArray(String name, byte msgIds[][], int offset, int size)
      throws TipcException
    {
        checkNamedFieldType(name, FT_MSGID_ARRAY);
        deleteNamedField(name);
        addNamedMsgIdArray(name, msgIds, offset, size);
    }

    /**
     * Objects are stored as binary fields, so the existing field must be FT_BINARY.
     */
    public void updateNamedObject(String name, Object obj)
      throws TipcException
    {
        checkNamedFieldType(name, FT_BINARY);
        deleteNamedField(name);
        addNamedObject(name, obj);
    }

    public void updateNamedReal4(String name, float value)
      throws TipcException
    {
        checkNamedFieldType(name, FT_REAL4);
        deleteNamedField(name);
        addNamedReal4(name, value);
    }

    public void updateNamedReal4Array(String name, float floats[], int index, int size)
      throws TipcException
    {
        checkNamedFieldType(name, FT_REAL4_ARRAY);
        deleteNamedField(name);
        addNamedReal4Array(name, floats, index, size);
    }

    public void updateNamedReal8(String name, double value)
      throws TipcException
    {
        checkNamedFieldType(name, FT_REAL8);
        deleteNamedField(name);
        addNamedReal8(name, value);
    }

    public void updateNamedReal8Array(String name, double doubles[], int index, int size)
      throws TipcException
    {
        checkNamedFieldType(name, FT_REAL8_ARRAY);
        deleteNamedField(name);
        addNamedReal8Array(name, doubles, index, size);
    }

    public void updateNamedStr(String name, String value)
      throws TipcException
    {
        checkNamedFieldType(name, FT_STR);
        deleteNamedField(name);
        addNamedStr(name, value);
    }

    public void updateNamedStrArray(String name, String strs[], int index, int size)
      throws TipcException
    {
        checkNamedFieldType(name, FT_STR_ARRAY);
        deleteNamedField(name);
        addNamedStrArray(name, strs, index, size);
    }

    public void updateNamedTimestamp(String name, TutTimestamp timestamp)
      throws TipcException
    {
        checkNamedFieldType(name, FT_TIMESTAMP);
        deleteNamedField(name);
        addNamedTimestamp(name, timestamp);
    }

    public void updateNamedTimestampArray(String name, TutTimestamp timestamps[])
      throws TipcException
    {
        checkNamedFieldType(name, FT_TIMESTAMP_ARRAY);
        deleteNamedField(name);
        addNamedTimestampArray(name, timestamps);
    }

    public void updateNamedUtf8(String name, String value)
      throws TipcException
    {
        checkNamedFieldType(name, FT_UTF8);
        deleteNamedField(name);
        addNamedUtf8(name, value);
    }

    public void updateNamedUtf8Array(String name, String strs[], int index, int size)
      throws TipcException
    {
        checkNamedFieldType(name, FT_UTF8_ARRAY);
        deleteNamedField(name);
        addNamedUtf8Array(name, strs, index, size);
    }

    public void updateNamedXml(String name, TutXml xml)
      throws TipcException
    {
        checkNamedFieldType(name, FT_XML);
        deleteNamedField(name);
        addNamedXml(name, xml);
    }

    /**
     * The peek methods share this precondition: there must be a slot under the cursor.
     */
    private void checkReadable()
      throws TipcException
    {
        if(fieldBlock == null)
            throw new TipcMsgEomException("no fields to get");
        if(fieldBlock.readPos == fieldBlock.getSize())
            throw new TipcMsgEomException("past last field");
        else
            return;
    }

    /**
     * Marks the nested message read-only and appends its full packet to the overflow block. A
     * write failure is logged as a warning, not thrown.
     */
    private void writeNestedMsg(TipcMsg msg)
    {
        TipcMsgImpl tipcmsgimpl = (TipcMsgImpl)msg;
        tipcmsgimpl.readOnly = true;
        try
        {
            tipcmsgimpl.writeWire(overflowBlock);
        }
        catch(TipcException tipcexception)
        {
            Tut.warning((new StringBuffer("TipcException thrown by block writeWire: ")).append(tipcexception.getMessage()).toString());
        }
    }

    /**
     * Writes the packet in the order readWire expects: the 40-byte header, each property block,
     * the slots, then the overflow bytes. Properties are synced first so the header's size and
     * property length match what follows.
     */
    public void writeWire(TipcDataOutput tipcdataoutput)
      throws TipcException
    {
        int propsSize = 0;
        syncHeaderProps();
        // Outgoing flags are always 2, whatever value readWire stored.
        flags = 2;
        // Header layout, 40 bytes in all: packet size, fingerprint, version, flags, type number,
        // field count, sequence, server sequence, priority, delivery mode, resend byte, user
        // property and property length.
        WireBlock wireblock = new WireBlock(40);
        wireblock.writeInt(getPacketSize());
        wireblock.writeInt(-559038737);
        wireblock.writeShort(protocolVersion);
        wireblock.writeShort(flags);
        wireblock.writeInt(msgType.getNum());
        wireblock.writeInt(getNumFields());
        wireblock.writeInt(seqNum);
        wireblock.writeInt(serverSeqNum);
        wireblock.writeShort(priority);
        wireblock.writeByte(deliveryMode);
        wireblock.writeByte((byte)(resendMode ? 1 : 0));
        wireblock.writeInt(userProp);
        if(headerProps == null)
        {
            wireblock.writeInt(0);
        } else
        {
            propsSize = headerProps.byteSize();
            wireblock.writeInt(propsSize);
        }
        // Holds the output's monitor across all parts, so other writers that also lock this output
        // cannot insert bytes inside this packet.
        synchronized(tipcdataoutput)
        {
            tipcdataoutput.write(wireblock.data, 0, wireblock.getSize());
            if(propsSize > 0)
            {
                WireBlock blocks[] = headerProps.getBlocks();
                for(int i = 0; i < blocks.length; i++)
                    tipcdataoutput.write(blocks[i].data, 0, blocks[i].getSize());

            }
            // Overflow bytes are written only after slots, since without slots nothing points into
            // them.
            if(fieldBlock != null && fieldBlock.getSize() > 0)
            {
                tipcdataoutput.write(fieldBlock.data, 0, fieldBlock.getSize());
                if(overflowBlock != null && overflowBlock.getSize() > 0)
                {
                    // Pads the overflow block so the bytes written match the 8-byte rounding
                    // getPacketSize already counted in the header.
                    overflowBlock.alignWrite();
                    tipcdataoutput.write(overflowBlock.data, 0, overflowBlock.getSize());
                }
            }
        }
    }

    static 
    {
        msgCounter = 0;
    }

    /**
     * Property store for one message. Each property is a block that starts with a 2-byte length in
     * 8-byte units, a type byte and an id byte, followed by the value and padded to a multiple of
     * 8. It is an inner class so swapProps can reach the owning message's conversion methods.
     */
    class HeaderProp
      implements Cloneable
    {

        // true once the properties are held as separate blocks in props
        public boolean expanded;
        /**
         * One WireBlock per property, in the order they are written out; used only while expanded
         * is true.
         */
        public Vector props;
        /**
         * The property bytes as received; used while expanded is false.
         */
        public WireBlock packed;

        public HeaderProp()
        {
            expanded = true;
            props = new Vector();
        }

        /**
         * Reads length bytes of properties straight from the input and keeps them packed until a
         * change requires splitting them.
         */
        public HeaderProp(TipcDataInput tipcdatainput, int length)
          throws TipcException
        {
            expanded = false;
            packed = new WireBlock(tipcdatainput, length);
        }

        /**
         * Keeps the given block itself rather than a copy.
         */
        public HeaderProp(WireBlock wireblock)
        {
            expanded = false;
            packed = wireblock;
        }

        /**
         * An expanded store is copied block by block. A packed one gives the copy the same packed
         * block, so both refer to one WireBlock.
         */
        public Object clone()
        {
            if(expanded)
            {
                TipcMsgImpl.HeaderProp headerprop = new HeaderProp();
                for(int i = 0; i < props.size(); i++)
                {
                    WireBlock wireblock = (WireBlock)props.elementAt(i);
                    headerprop.props.addElement(wireblock.clone());
                }

                return headerprop;
            } else
            {
                return new HeaderProp(packed);
            }
        }

        /**
         * Converts properties from the sender's formats. Packed properties are walked by their
         * length words and converted by type; in expanded form only binary properties are visited.
         */
        public void swapProps(int intFormat, int realFormat, int charFormat)
        {
            if(!expanded)
            {
                packed.readPos = 0;
                do
                {
                    int start = packed.readPos;
                    // The length word counts 8-byte units and is read with conversion, so a value
                    // of 3 means the property spans 24 bytes, including its 4-byte header.
                    int length = packed.readSwappedShort(intFormat) * 8;
                    int type = packed.readByte();
                    packed.skip(1);
                    TipcMsgImpl.swapWireFields(TipcMsgImpl.this, packed, type, intFormat, realFormat, charFormat);
                    packed.readPos = start + length;
                } while(packed.readPos < packed.getSize());
            } else
            {
                for(int n = 0; n < props.size(); n++)
                {
                    WireBlock wireblock = (WireBlock)props.elementAt(n);
                    wireblock.readPos = 0;
                    int length = wireblock.readSwappedShort(intFormat) * 8;
                    int type = wireblock.readByte();
                    wireblock.skip(1);
                    if(type == FT_BINARY)
                    {
                        wireblock.readSwappedInt(intFormat);
                        wireblock.skip(2);
                        wireblock.readSwappedShort(intFormat);
                        wireblock.readSwappedInt(intFormat);
                        wireblock.skip(length - 12);
                        TipcMsgImpl.swapWireField(TipcMsgImpl.this, wireblock, type, length - 4, intFormat, realFormat, charFormat);
                    }
                }

            }
        }

        /**
         * Splits a packed store first so the property can be removed by position; returns whether
         * one was found.
         */
        public boolean removeProp(int propId)
        {
            if(!expanded)
                loadProps();
            int index = findPropIndex(propId);
            if(index >= 0)
            {
                props.removeElementAt(index);
                return true;
            } else
            {
                return false;
            }
        }

        /**
         * In expanded form, returns the position of the block whose id byte, at offset 3, equals
         * propId, or -1. In packed form it walks the length words and leaves packed.readPos just
         * past the matching id byte, which is where getPropBlock expects it.
         */
        private int findPropIndex(int propId)
        {
            if(expanded)
            {
                for(int j = 0; j < props.size(); j++)
                {
                    WireBlock wireblock = (WireBlock)props.elementAt(j);
                    wireblock.readPos = 3;
                    if(propId == wireblock.readByte())
                        return j;
                }

                return -1;
            }
            int pos = 0;
            packed.readPos = 0;
            do
            {
                // length is the property's full byte length. After the 2-byte length word, the
                // type byte and id byte are read, and rest, which is length minus 4, skips the
                // value.
                short length = (short)(packed.readShort() * 8);
                pos += length;
                short rest = (short)(length - 4);
                packed.readByte();
                int id = packed.readByte();
                if(propId == id)
                    return 1;
                packed.skip(rest);
            } while(pos < packed.getSize());
            return -1;
        }

        /**
         * Matches putBinary's layout: the length int, then 8 bytes of embedded type, flags,
         * character format and size, then the bytes.
         */
        public byte[] getBinary(int propId)
          throws TipcException
        {
            WireBlock wireblock = getPropBlock(propId, FT_BINARY);
            int length = wireblock.readInt();
            byte bytes[] = new byte[length];
            wireblock.skip(8);
            wireblock.readBytes(bytes);
            return bytes;
        }

        /**
         * Skips the int that putDouble writes before the value.
         */
        public double getDouble(int propId)
          throws TipcException
        {
            WireBlock wireblock = getPropBlock(propId, FT_REAL8);
            wireblock.readInt();
            return wireblock.readDouble();
        }

        public int getInt(int propId)
          throws TipcException
        {
            WireBlock wireblock = getPropBlock(propId, FT_INT4);
            return wireblock.readInt();
        }

        /**
         * Reads a count followed by that many ints, as putIntArray writes them.
         */
        public int[] getIntArray(int propId)
          throws TipcException
        {
            WireBlock wireblock = getPropBlock(propId, FT_INT4_ARRAY);
            int count = wireblock.readInt();
            int ints[] = new int[count];
            for(int k = 0; k < count; k++)
                ints[k] = wireblock.readInt();

            return ints;
        }

        public short getShort(int propId)
          throws TipcException
        {
            WireBlock wireblock = getPropBlock(propId, FT_INT2);
            return wireblock.readShort();
        }

        public String getStr(int propId)
          throws TipcException
        {
            WireBlock wireblock = getPropBlock(propId, FT_STR);
            return wireblock.readString();
        }

        /**
         * Reads the count, skips the 8-byte-per-string table, then reads the strings back to back,
         * matching putStrArray.
         */
        public String[] getStrArray(int propId)
          throws TipcException
        {
            WireBlock wireblock = getPropBlock(propId, FT_STR_ARRAY);
            int count = wireblock.readInt();
            wireblock.skip(count * 8);
            String strs[] = new String[count];
            for(int k = 0; k < count; k++)
                strs[k] = wireblock.readString();

            return strs;
        }

        /**
         * In expanded form the blocks come back in insertion order, and a packed store returns its
         * single block. writeWire writes them in this order.
         */
        public WireBlock[] getBlocks()
        {
            if(expanded)
            {
                WireBlock blocks[] = new WireBlock[props.size()];
                for(int i = 0; i < props.size(); i++)
                    blocks[i] = (WireBlock)props.elementAt(i);

                return blocks;
            }
            WireBlock blocks[] = new WireBlock[1];
            blocks[0] = packed;
            return blocks;
        }

        /**
         * The sum of the property block sizes, which writeWire puts in the header as the property
         * length.
         */
        public int byteSize()
        {
            if(expanded)
            {
                int size = 0;
                for(int j = 0; j < props.size(); j++)
                    size += ((WireBlock)props.elementAt(j)).getSize();

                return size;
            } else
            {
                return packed.getSize();
            }
        }

        /**
         * Rounds the value size plus the 4-byte header up to a multiple of 8 and writes the
         * header. Size 4 gives 8 bytes and length word 1; size 13 gives 17, rounded to 24, and
         * length word 3.
         */
        private WireBlock newPropBlock(int type, int propId, int size)
        {
            int length = size + 4;
            int remainder = length % 8;
            if(remainder != 0)
                length += 8 - remainder;
            WireBlock wireblock = new WireBlock(length);
            wireblock.writeShort((short)(length / 8));
            wireblock.writeByte((byte)type);
            wireblock.writeByte((byte)propId);
            return wireblock;
        }

        /**
         * The declared size of length + 12 covers the length int, the 4 bytes of type, flags and
         * character format, and the size int ahead of the bytes.
         */
        public void putBinary(int propId, byte bytes[], int offset, int length)
          throws TipcException
        {
            WireBlock wireblock = allocProp(propId, FT_BINARY, length + 12);
            wireblock.writeInt(length);
            wireblock.writeByte((byte)FT_BINARY);
            wireblock.writeByte((byte)41);
            wireblock.writeShort((short)437);
            wireblock.writeInt(length);
            wireblock.write(bytes, offset, length);
            wireblock.alignWrite();
            props.addElement(wireblock);
        }

        /**
         * Writes an int 1 before the double; getDouble and swapFieldValue both step over that
         * word.
         */
        public void putDouble(int propId, double value)
        {
            WireBlock wireblock = allocProp(propId, FT_REAL8, 8);
            wireblock.writeInt(1);
            wireblock.writeDouble(value);
            wireblock.alignWrite();
            props.addElement(wireblock);
        }

        public void putInt(int propId, int value)
        {
            WireBlock wireblock = allocProp(propId, FT_INT4, 4);
            wireblock.writeInt(value);
            wireblock.alignWrite();
            props.addElement(wireblock);
        }

        public void putIntArray(int propId, int ints[], int offset, int length)
        {
            WireBlock wireblock = allocProp(propId, FT_INT4_ARRAY, length * 4 + 1);
            wireblock.writeInt(length);
            for(int n = offset; n < offset + length; n++)
                wireblock.writeInt(ints[n]);

            wireblock.alignWrite();
            props.addElement(wireblock);
        }

        public void putShort(int propId, short value)
        {
            WireBlock wireblock = allocProp(propId, FT_INT2, 2);
            wireblock.writeShort(value);
            wireblock.alignWrite();
            props.addElement(wireblock);
        }

        /**
         * A null value adds nothing, and any earlier property with this id is kept. The size
         * passed on is the UTF-8 length of the value.
         */
        public void putStr(int propId, String value)
        {
            if(value == null)
                return;
            WireBlock wireblock = allocProp(propId, FT_STR, Tut.convertUcs2ToUtf8(value).length);
            wireblock.writeString(value);
            wireblock.alignWrite();
            props.addElement(wireblock);
        }

        /**
         * Sizes the block from the UTF-8 lengths, plus 4 for the count and 8 per string for the
         * reserved table, which is left unfilled.
         */
        public void putStrArray(int propId, String strs[], int offset, int length)
          throws TipcBadArgumentException
        {
            if(strs == null)
                return;
            int size = 0;
            for(int n = offset; n < offset + length; n++)
                size += Tut.convertUcs2ToUtf8(strs[n]).length;

            size += 4 + 8 * length;
            WireBlock wireblock = allocProp(propId, FT_STR_ARRAY, size);
            wireblock.writeInt(length);
            wireblock.reserve(8 * length);
            for(int n = offset; n < offset + length; n++)
                wireblock.writeString(strs[n]);

            wireblock.alignWrite();
            props.addElement(wireblock);
        }

        /**
         * Expanded blocks have their type at offset 2 and their value at 4. In packed form, the
         * type is two bytes before the position findPropIndex left, and the value starts at that
         * position. A missing id or a different type throws TipcNotFoundException.
         */
        private WireBlock getPropBlock(int propId, int type)
          throws TipcException
        {
            int index = findPropIndex(propId);
            if(index < 0)
                throw new TipcNotFoundException((new StringBuffer("property ")).append(propId).append(" does not exist.").toString());
            int actualType = 0;
            WireBlock wireblock;
            if(expanded)
            {
                wireblock = (WireBlock)props.elementAt(index);
                wireblock.readPos = 2;
                actualType = wireblock.readByte();
                wireblock.readPos = 4;
            } else
            {
                wireblock = packed;
                int pos = wireblock.readPos;
                wireblock.readPos = pos - 2;
                actualType = wireblock.readByte();
                wireblock.readPos = pos;
            }
            if(type != actualType)
                throw new TipcNotFoundException((new StringBuffer("property <")).append(propId).append("> is of type <").append(actualType).append("> not of type <").append(type).append(">").toString());
            else
                return wireblock;
        }

        /**
         * Removes any property with the same id first, so each id appears at most once. The caller
         * writes the value into the returned block and adds it to props.
         */
        private WireBlock allocProp(int propId, int type, int size)
        {
            if(!expanded)
                loadProps();
            int index = findPropIndex(propId);
            if(index >= 0)
                props.removeElementAt(index);
            return newPropBlock(type, propId, size);
        }

        /**
         * Splits the packed bytes into one block per property, using each length word to find the
         * next one, then switches to expanded form. readWire creates packed stores only when the
         * property length is positive, so there is always at least one property to read.
         */
        private void loadProps()
        {
            props = new Vector();
            packed.readPos = 0;
            do
            {
                int start = packed.readPos;
                int length = packed.readShort() * 8;
                props.addElement(new WireBlock(packed, start, length));
                packed.readPos = start + length;
                if(packed.readPos >= packed.getSize())
                    break;
            } while(true);
            expanded = true;
        }

    }


    /**
     * Binds one field name to a slot index. The table key is the lowercased name, while name keeps
     * its original spelling for output and for the property syncHeaderProps writes.
     */
    class NamedField
    {
        public String name;
        public int index;
    }

}
