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

public class TipcMsgImpl implements TipcMsg, WireMessage
{
    public static final String fieldTypeNames[] = {
        "invalid", 
        "char", "binary", "str", "str_array", "int2", "int2_array", "int4", "int4_array", "int8", "int8_array", 
        "real4", "real4_array", "real8", "real8_array", "real16", "real16_array", "msg", "msg_array", "group", "bool", "id", "verbose"
    };
    public static final String extendedTypeNames[] = {
        "guid", "guid_array", "msgid", "msgid_array", "wstr", "wstr_array", "xml", "timestamp", "timestamp_array", "utf8", 
        "utf8_array", "boolean", "boolean_array", "byte"
    };
    public static final String DELIVERY_MODE_NAMES[] = {
        "best_effort", "some", "all"
    };
    public static final String LB_MODE_NAMES[] = {
        "none", "round_robin", "weighted", "sorted"
    };
    public static int msgCounter;
    public byte monitorId[];
    public TipcMsgImpl.HeaderProp headerProps;
    public WireBlock fieldBlock;
    public WireBlock overflowBlock;
    public Hashtable namedFields;
    public String dest;
    public String sender;
    public String destServers[];
    public String sourceApp;
    public String appName;
    public String scopes[];
    public String destClients[];
    public byte lbMode;
    public boolean localDelivery;
    public String extraScopes[];
    public String ackTo;
    public boolean ackRequested;
    public double arrivalTimestamp;
    public byte deliveryMode;
    public boolean resendMode;
    public double deliveryTimeout;
    public TipcConnClient connection;
    public static long msgCounter2 = 0L;
    public TipcMt msgType;
    public short priority;
    public int userProp;
    public int seqNum;
    public int serverSeqNum;
    public boolean readOnly;
    public short protocolVersion;
    public short flags;

    public TipcMsgImpl()
    {
        protocolVersion = 74;
        flags = 0;
        monitorId = new byte[8];
        resetState();
    }

    public TipcMsgImpl(TipcMt tipcmt)
    {
        protocolVersion = 74;
        flags = 0;
        monitorId = new byte[8];
        msgType = tipcmt;
        resetState();
    }

    public TipcMsgImpl(byte bytes[], int i)
      throws TipcException
    {
        int j = 1;
        int k = 2;
        int l = 437;
        protocolVersion = 74;
        flags = 0;
        monitorId = new byte[8];
        WireBlock wireblock = new WireBlock(bytes, i, bytes.length - i);
        wireblock.skip(4);
        int i1 = wireblock.readInt();
        int k1;
        if(i1 == -559038737)
            k1 = j;
        else
        if(i1 == -272716322)
            k1 = 0;
        else
            throw new TipcMsgException((new StringBuffer()).append("bad fingerprint <").append(i1).append(">").toString());
        short version = k1 == 1 ? wireblock.readShort() : Short.reverseBytes(wireblock.readShort());
        if(version < 72)
            throw new TipcMsgException("msg is from old client.  cannot convert.");
        j = k1 == 1 ? wireblock.readShort() : Short.reverseBytes(wireblock.readShort());
        int j1;
        if((j & 4) == 0)
            j1 = 437;
        else
            j1 = 37;
        byte order = (byte)(j & 3);
        if(order == 0)
            k = 1;
        else
        if(order == 1)
            k = 0;
        else
        if(order != 2 && order == 3)
            k = 3;
        resetState();
        wireblock.readPos = 0;
        readWire(wireblock, k1, k, j1);
    }

    public TipcMsgImpl(byte bytes[], int i, int j, int k, int l)
      throws TipcException
    {
        protocolVersion = 74;
        flags = 0;
        monitorId = new byte[8];
        WireBlock wireblock = new WireBlock(bytes, i, bytes.length - i);
        resetState();
        readWire(wireblock, j, k, l);
    }

    public static void swapWireFields(TipcMsgImpl tipcmsgimpl, WireBlock wireblock, int i, int j, int k, int l)
    {
        tipcmsgimpl.swapFieldValue(wireblock, i, j, k, l);
    }

    public static void swapWireField(TipcMsgImpl tipcmsgimpl, WireBlock wireblock, int i, int j, int k, int l, int i1)
    {
        tipcmsgimpl.swapField(wireblock, i, j, k, l, i1);
    }

    private void appendFieldHeader(int i, int j, boolean flag)
    {
        if(fieldBlock == null)
            fieldBlock = new WireBlock(16);
        Tut.assertTrue(i != FT_INVALID, "invalid field type");
        fieldBlock.writeByte((byte)i);
        if(flag)
            fieldBlock.writeByte((byte)41);
        else
            fieldBlock.writeByte((byte)42);
        fieldBlock.writeShort((short)437);
        fieldBlock.writeInt(j);
        if(!flag)
        {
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

    public void addNamedTimestampArray(String name, TutTimestamp timestamps[])
      throws TipcException
    {
        checkNameUnused(name);
        appendTimestampArray(timestamps);
        addNamedEntry(name);
    }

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

    public void appendBinary(byte bytes[], int index, int size)
    {
        appendFieldHeader(FT_BINARY, size, false);
        overflowBlock.write(bytes, index, size);
    }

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
            bytes = new byte[3];
            bytes[0] = (byte)(224 | (value >> 12) & 0xf);
            bytes[1] = (byte)(128 | (value >> 6) & 0x3f);
            bytes[2] = (byte)(128 | value & 0x3f);
        } else
        {
            bytes = new byte[2];
            bytes[0] = (byte)(192 | (value >> 6) & 0x1f);
            bytes[1] = (byte)(128 | value & 0x3f);
        }
        appendFieldHeader(FT_CHAR, bytes.length, true);
        fieldBlock.write(bytes);
        fieldBlock.alignWrite();
    }

    public void appendGuid(byte bytes[], int offset)
    {
        appendFieldHeader(FT_GUID, 16, false);
        overflowBlock.write(bytes, offset, 16);
    }

    public void appendGuidArray(byte guids[][], int offset, int size)
    {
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

    public void appendInt8Array(long longs[], int index, int size)
    {
        if(overflowBlock != null)
            overflowBlock.alignWrite();
        appendFieldHeader(FT_INT8_ARRAY, size * 8, false);
        for(int k = 0; k < size; k++)
            overflowBlock.writeLong(longs[k + index]);

    }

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

    public void appendMsgArray(TipcMsg msgs[], int index, int size)
    {
        int k = 0;
        for(int l = 0; l < size; l++)
            k += msgs[index + l].getPacketSize();

        if(overflowBlock != null)
            overflowBlock.alignWrite();
        appendFieldHeader(FT_MSG_ARRAY, k, false);
        overflowBlock.writeInt(size);
        overflowBlock.alignWrite();
        for(int i1 = 0; i1 < size; i1++)
            writeNestedMsg(msgs[index + i1]);

    }

    public void appendMsgId(byte bytes[], int offset)
    {
        appendFieldHeader(FT_MSGID, 24, false);
        overflowBlock.write(bytes, offset, 24);
    }

    public void appendMsgIdArray(byte msgIds[][], int offset, int size)
    {
        appendFieldHeader(FT_MSGID_ARRAY, size * 24 + 8, false);
        overflowBlock.writeInt(size);
        overflowBlock.alignWrite();
        for(int k = 0; k < size; k++)
            overflowBlock.write(msgIds[k + offset], 0, 24);

    }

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

    public void appendStr(String value)
    {
        byte bytes[] = Tut.convertUcs2ToUtf8(value);
        int i = bytes.length;
        if(i < 8)
        {
            appendFieldHeader(FT_STR, i, true);
            fieldBlock.write(bytes, 0, bytes.length);
            fieldBlock.alignWrite();
        } else
        {
            appendFieldHeader(FT_STR, i, false);
            overflowBlock.write(bytes, 0, bytes.length);
        }
    }

    public void appendStrArray(String strs[])
    {
        appendStrArray(strs, 0, strs.length);
    }

    public void appendStrArray(String strs[], int index, int size)
    {
        byte encoded[][] = new byte[size][];
        int k = 0;
        for(int l = 0; l < size; l++)
        {
            encoded[l] = Tut.convertUcs2ToUtf8(strs[l + index]);
            k += encoded[l].length;
        }

        k += 8 + 8 * size;
        if(overflowBlock != null)
            overflowBlock.alignWrite();
        appendFieldHeader(FT_STR_ARRAY, k, false);
        overflowBlock.writeInt(size);
        overflowBlock.alignWrite();
        overflowBlock.reserve(8 * size);
        for(int i1 = 0; i1 < size; i1++)
            overflowBlock.write(encoded[i1], 0, encoded[i1].length);

    }

    public void appendTimestamp(TutTimestamp timestamp)
    {
        if(overflowBlock != null)
            overflowBlock.alignWrite();
        appendFieldHeader(FT_TIMESTAMP, TutTimestamp.wireSize(), false);
        timestamp.writeTo(overflowBlock);
    }

    public void appendTimestampArray(TutTimestamp timestamps[])
    {
        if(overflowBlock != null)
            overflowBlock.alignWrite();
        appendFieldHeader(FT_TIMESTAMP_ARRAY, TutTimestamp.wireSize() * timestamps.length, false);
        for(int i = 0; i < timestamps.length; i++)
            timestamps[i].writeTo(overflowBlock);

    }

    public void appendUnknown(int type)
      throws TipcException
    {
        appendFieldHeader(type, 0, true);
        int j = fieldBlock.getSize();
        fieldBlock.reserve(8);
        // mark the flags byte of the new field as 'unknown'
        fieldBlock.data[j - 7] = (byte)(fieldBlock.data[j - 7] | 0x40);
    }

    public void appendUtf8(String value)
    {
        byte bytes[] = Tut.convertUcs2ToUtf8(value);
        int i = bytes.length;
        if(i < 8)
        {
            appendFieldHeader(FT_UTF8, i, true);
            fieldBlock.write(bytes, 0, bytes.length);
            fieldBlock.alignWrite();
        } else
        {
            appendFieldHeader(FT_UTF8, i, false);
            overflowBlock.write(bytes, 0, bytes.length);
        }
    }

    public void appendUtf8Array(String strs[])
    {
        appendUtf8Array(strs, 0, strs.length);
    }

    public void appendUtf8Array(String strs[], int index, int size)
    {
        byte encoded[][] = new byte[size][];
        int k = 0;
        for(int l = 0; l < size; l++)
        {
            encoded[l] = Tut.convertUcs2ToUtf8(strs[l + index]);
            k += encoded[l].length;
        }

        k += 8 + 8 * size;
        if(overflowBlock != null)
            overflowBlock.alignWrite();
        appendFieldHeader(FT_UTF8_ARRAY, k, false);
        overflowBlock.writeInt(size);
        overflowBlock.alignWrite();
        overflowBlock.reserve(8 * size);
        for(int i1 = 0; i1 < size; i1++)
            overflowBlock.write(encoded[i1], 0, encoded[i1].length);

    }

    public void appendXml(TutXml xml)
    {
        byte bytes[] = Tut.convertUcs2ToUtf8(xml.getStr());
        int i = bytes.length;
        if(i < 8)
        {
            appendFieldHeader(FT_XML, i, true);
            fieldBlock.write(bytes, 0, bytes.length);
            fieldBlock.alignWrite();
        } else
        {
            appendFieldHeader(FT_XML, i, false);
            overflowBlock.write(bytes, 0, bytes.length);
        }
    }

    // Returns the value size; a negative size means the value lives in the overflow block.
    private int readFieldSize(int i)
      throws TipcException
    {
        if(fieldBlock == null)
            throw new TipcMsgEomException("no fields to get");
        if(fieldBlock.readPos == fieldBlock.getSize())
            throw new TipcMsgEomException("past last field");
        int k1 = fieldBlock.readPos;
        int l1 = fieldBlock.readByte();
        if(l1 != i)
        {
            fieldBlock.readPos = k1;
            throw new TipcMsgBadFieldException((new StringBuffer()).append("field type mismatch (").append(l1).append(") v. (").append(i).append(")").toString());
        }
        int i2 = fieldBlock.readByte();
        if(isUnknownField(i2))
        {
            fieldBlock.readPos = k1;
            throw new TipcMsgUnknownFieldException("field value is 'unknown'");
        }
        int j1 = isIntFormat(i2) ? 1 : 0;
        int j2 = toRealFormat(i2);
        short k2 = fieldBlock.readShort();
        fieldBlock.putShort((short)437, k1 + 2);
        int l2 = fieldBlock.readInt();
        int i3;
        WireBlock wireblock;
        int l;
        if(!isInline(i2))
        {
            fieldBlock.putByte((byte)42, k1 + 1);
            i3 = fieldBlock.readInt();
            fieldBlock.alignRead();
            if(overflowBlock != null)
                overflowBlock.readPos = i3;
            wireblock = overflowBlock;
            l = -l2;
        } else
        {
            fieldBlock.putByte((byte)41, k1 + 1);
            if(l2 == 0)
                i3 = fieldBlock.readPos + 8;
            else
                i3 = fieldBlock.readPos;
            wireblock = fieldBlock;
            l = l2;
        }
        if(i != FT_BINARY && wireblock != null)
        {
            swapField(wireblock, i, l2, j1, j2, k2);
            wireblock.readPos = i3;
        }
        return l;
    }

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

    public CipherKey getDecryptionKey()
      throws TipcException
    {
        TipcMt tipcmt = getType();
        int i = 0;
        Object obj = null;
        Object obj1 = null;
        Object obj2 = null;
        if(tipcmt.getNum() != -900)
            throw new TipcMsgNotEncryptedException("message not encrypted");
        try
        {
            setCurrent(0);
            i = nextInt4();
        }
        catch(TipcException tipcexception)
        {
            throw tipcexception;
        }
        TipcMtImpl tipcmtimpl = (TipcMtImpl)TipcSvc.lookupMt(i);
        CipherKey key = null;
        if(!tipcmtimpl.isUnencrypted())
            key = tipcmtimpl.getCipherKey();
        return key;
    }

    public CipherKey getEncryptionKey()
    {
        TipcMt tipcmt = getType();
        int i = 0;
        Object obj = null;
        Object obj1 = null;
        Object obj2 = null;
        TipcMtImpl tipcmtimpl = (TipcMtImpl)tipcmt;
        CipherKey key = null;
        if(!tipcmtimpl.isUnencrypted())
            key = tipcmtimpl.getCipherKey();
        return key;
    }

    private void checkNamedFieldType(String name, int type)
      throws TipcException
    {
        setCurrentNamed(name);
        if(type != nextType())
        {
            int j = nextType();
            throw new TipcMsgBadFieldException((new StringBuffer()).append("field type mismatch (").append(type).append(") v. (").append(j).append(")").toString());
        } else
        {
            return;
        }
    }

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

    public TipcMsg decrypt()
      throws TipcException
    {
        CipherKey key = null;
        Object obj = null;
        Object obj1 = null;
        Object obj2 = null;
        key = getDecryptionKey();
        TipcMsgImpl tipcmsgimpl = null;
        if(key != null)
            try
            {
                setCurrent(0);
                TipcMtImpl tipcmtimpl = (TipcMtImpl)getType();
                int i = nextInt4();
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

    public void deleteCurrent()
      throws TipcException
    {
        if(getReadOnly())
            throw new TipcMsgException("The message is readOnly!");
        if(fieldBlock == null)
            throw new TipcMsgEomException("no fields");
        if(fieldBlock.readPos == fieldBlock.getSize())
            throw new TipcMsgEomException("past last field");
        int i = nextType();
        int j = getCurrent();
        deleteFieldOfType(i, j);
        String s = null;
        if((s = getNameAt(j)) != null)
            removeNamedField(s);
        if(namedFields != null)
            shiftNameIndices(j);
    }

    private void deleteFieldOfType(int i, int j)
      throws TipcException
    {
        switch(i)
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
            removeFieldSlot(j);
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
            int k = fieldBlock.readPos;
            fieldBlock.skip(1);
            int i1 = fieldBlock.readByte();
            fieldBlock.skip(2);
            int k1 = fieldBlock.readInt();
            if(isInline(i1))
            {
                fieldBlock.readPos = k;
                removeFieldSlot(j);
            } else
            {
                int j1 = fieldBlock.readInt();
                overflowBlock.readPos = j1;
                fieldBlock.readPos = k;
                removeFieldSlot(j);
                int l1 = fieldBlock.readPos;
                // rebuild the overflow block from the remaining fields
                WireBlock wireblock = new WireBlock(overflowBlock, 0, j1);
                wireblock.readPos = j1;
                copyFieldsTo(wireblock);
                overflowBlock = (WireBlock)wireblock.clone();
                fieldBlock.readPos = l1;
            }
            break;
        }
    }

    public void deleteField(int i)
      throws TipcException
    {
        if(getReadOnly())
            throw new TipcMsgException("The message is readOnly!");
        setCurrent(i);
        deleteCurrent();
    }

    private void removeFieldSlot(int i)
    {
        fieldBlock.removeBytes(fieldBlock.readPos, 16);
        if(i == getNumFields() && i > 0)
            fieldBlock.readPos -= 16;
    }

    public void deleteNamedField(String name)
      throws TipcException
    {
        if(getReadOnly())
            throw new TipcMsgException("The message is readOnly!");
        setCurrentNamed(name);
        deleteCurrent();
    }

    public boolean deleteProp(int i)
    {
        if(headerProps == null)
            return false;
        else
            return headerProps.removeProp(i);
    }

    public void destroy()
      throws TipcException
    {
        if(connection != null && deliveryMode != 0)
            connection.gmdMsgAck(this);
    }

    private String quoteString(String s)
    {
        StringBuffer stringbuffer = new StringBuffer(s.length());
        stringbuffer.append("\"");
        for(int i = 0; i < s.length(); i++)
            switch(s.charAt(i))
            {
            default:
                stringbuffer.append(s.charAt(i));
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

    public TipcMsg encrypt()
      throws TipcException
    {
        CipherKey key = null;
        Object obj = null;
        Object obj1 = null;
        Object obj2 = null;
        TipcMt tipcmt = getType();
        TipcMsgImpl tipcmsgimpl = null;
        key = getEncryptionKey();
        if(key != null)
        {
            tipcmsgimpl = (TipcMsgImpl)TipcSvc.createMsg(-900);
            copyHeaderTo(tipcmsgimpl);
            try
            {
                tipcmsgimpl.setNumFields(0);
            }
            catch(TipcException tipcexception) { }
            tipcmsgimpl.appendInt4(tipcmt.getNum());
            try
            {
                byte plainText[] = toByteArray();
                byte keyBytes[] = ((TipcMtImpl)getType()).getKeyBytes(key.keyId);
                byte cipherText[] = key.encrypter.encrypt_func(plainText, keyBytes, key.encryptParam);
                tipcmsgimpl.appendBinary(cipherText);
            }
            catch(TipcException tipcexception1)
            {
                throw tipcexception1;
            }
        } else
        {
            throw new TipcNotFoundException("could not find the key");
        }
        return tipcmsgimpl;
    }

    public boolean existsNamed(String name)
      throws TipcException
    {
        loadNamedFields();
        TipcMsgImpl.NamedField entry = (TipcMsgImpl.NamedField)namedFields.get(name.toLowerCase());
        return entry != null;
    }

    private void copyFieldsTo(WireBlock wireblock)
      throws TipcException
    {
        while(fieldBlock.readPos < fieldBlock.getSize()) 
        {
            int i = fieldBlock.readPos;
            int j = fieldBlock.readByte();
            int k = fieldBlock.readByte();
            fieldBlock.skip(6);
            if(isInline(k))
            {
                fieldBlock.readPos = i + 16;
            } else
            {
                fieldBlock.readInt();
                switch(j)
                {
                default:
                    throw new TipcMsgBadFieldException("Invalid field type");

                case FT_BINARY:
                    fieldBlock.readPos = i;
                    byte binary[] = nextBinary();
                    fieldBlock.putInt(wireblock.getSize(), fieldBlock.readPos - 8);
                    wireblock.write(binary, 0, binary.length);
                    break;

                case FT_STR:
                    fieldBlock.readPos = i;
                    String s = nextStr();
                    fieldBlock.putInt(wireblock.getSize(), fieldBlock.readPos - 8);
                    byte strBytes[] = Tut.convertUcs2ToUtf8(s);
                    wireblock.write(strBytes, 0, strBytes.length);
                    break;

                case FT_STR_ARRAY:
                    wireblock.alignWrite();
                    fieldBlock.readPos = i;
                    String strArray[] = nextStrArray();
                    fieldBlock.putInt(wireblock.getSize(), fieldBlock.readPos - 8);
                    byte encodedStrs[][] = new byte[strArray.length][];
                    for(int l = 0; l < strArray.length; l++)
                        encodedStrs[l] = Tut.convertUcs2ToUtf8(strArray[l]);

                    wireblock.writeInt(strArray.length);
                    wireblock.alignWrite();
                    wireblock.reserve(8 * strArray.length);
                    for(int j1 = 0; j1 < strArray.length; j1++)
                        wireblock.write(encodedStrs[j1], 0, encodedStrs[j1].length);

                    break;

                case FT_INT2_ARRAY:
                    wireblock.alignWrite();
                    fieldBlock.readPos = i;
                    short shorts[] = nextInt2Array();
                    fieldBlock.putInt(wireblock.getSize(), fieldBlock.readPos - 8);
                    for(int i1 = 0; i1 < shorts.length; i1++)
                        wireblock.writeShort(shorts[i1]);

                    break;

                case FT_INT4_ARRAY:
                    wireblock.alignWrite();
                    fieldBlock.readPos = i;
                    int ints[] = nextInt4Array();
                    fieldBlock.putInt(wireblock.getSize(), fieldBlock.readPos - 8);
                    for(int k1 = 0; k1 < ints.length; k1++)
                        wireblock.writeInt(ints[k1]);

                    break;

                case FT_INT8_ARRAY:
                    wireblock.alignWrite();
                    fieldBlock.readPos = i;
                    long longs[] = nextInt8Array();
                    fieldBlock.putInt(wireblock.getSize(), fieldBlock.readPos - 8);
                    for(int l1 = 0; l1 < longs.length; l1++)
                        wireblock.writeLong(longs[l1]);

                    break;

                case FT_REAL4_ARRAY:
                    wireblock.alignWrite();
                    fieldBlock.readPos = i;
                    float floats[] = nextReal4Array();
                    fieldBlock.putInt(wireblock.getSize(), fieldBlock.readPos - 8);
                    for(int i2 = 0; i2 < floats.length; i2++)
                        wireblock.writeFloat(floats[i2]);

                    break;

                case FT_REAL8_ARRAY:
                    wireblock.alignWrite();
                    fieldBlock.readPos = i;
                    double doubles[] = nextReal8Array();
                    fieldBlock.putInt(wireblock.getSize(), fieldBlock.readPos - 8);
                    for(int j2 = 0; j2 < doubles.length; j2++)
                        wireblock.writeDouble(doubles[j2]);

                    break;

                case FT_MSG:
                    wireblock.alignWrite();
                    fieldBlock.readPos = i;
                    TipcMsgImpl tipcmsgimpl = (TipcMsgImpl)nextMsg();
                    fieldBlock.putInt(wireblock.getSize(), fieldBlock.readPos - 8);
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
                    fieldBlock.readPos = i;
                    TipcMsgImpl msgs[] = (TipcMsgImpl[])nextMsgArray();
                    fieldBlock.putInt(wireblock.getSize(), fieldBlock.readPos - 8);
                    wireblock.writeInt(msgs.length);
                    wireblock.alignWrite();
                    for(int k2 = 0; k2 < msgs.length; k2++)
                    {
                        TipcMsgImpl nested = msgs[k2];
                        nested.readOnly = true;
                        try
                        {
                            nested.writeWire(wireblock);
                        }
                        catch(TipcException tipcexception1)
                        {
                            Tut.warning((new StringBuffer()).append("TipcException thrown by block writeWire: ").append(tipcexception1.getMessage()).toString());
                        }
                    }

                    break;

                case FT_GUID:
                    fieldBlock.readPos = i;
                    byte guid[] = nextGuid();
                    fieldBlock.putInt(wireblock.getSize(), fieldBlock.readPos - 8);
                    wireblock.write(guid, 0, 16);
                    break;

                case FT_GUID_ARRAY:
                    fieldBlock.readPos = i;
                    byte guids[][] = nextGuidArray();
                    fieldBlock.putInt(wireblock.getSize(), fieldBlock.readPos - 8);
                    wireblock.writeInt(guids.length);
                    wireblock.alignWrite();
                    for(int l2 = 0; l2 < guids.length; l2++)
                        wireblock.write(guids[l2], 0, 16);

                    break;

                case FT_MSGID:
                    fieldBlock.readPos = i;
                    byte msgId[] = nextMsgId();
                    fieldBlock.putInt(wireblock.getSize(), fieldBlock.readPos - 8);
                    wireblock.write(msgId, 0, 24);
                    break;

                case FT_MSGID_ARRAY:
                    fieldBlock.readPos = i;
                    byte msgIds[][] = nextMsgIdArray();
                    fieldBlock.putInt(wireblock.getSize(), fieldBlock.readPos - 8);
                    wireblock.writeInt(msgIds.length);
                    wireblock.alignWrite();
                    for(int i3 = 0; i3 < msgIds.length; i3++)
                        wireblock.write(msgIds[i3], 0, 24);

                    break;

                case FT_XML:
                    fieldBlock.readPos = i;
                    String s1 = nextXml().getStr();
                    fieldBlock.putInt(wireblock.getSize(), fieldBlock.readPos - 8);
                    byte xmlBytes[] = Tut.convertUcs2ToUtf8(s1);
                    wireblock.write(xmlBytes, 0, xmlBytes.length);
                    break;

                case FT_TIMESTAMP:
                case FT_TIMESTAMP_ARRAY:
                    wireblock.alignWrite();
                    fieldBlock.readPos = i;
                    TutTimestamp timestamps[] = j == FT_TIMESTAMP ? new TutTimestamp[] {nextTimestamp()} : nextTimestampArray();
                    fieldBlock.putInt(wireblock.getSize(), fieldBlock.readPos - 8);
                    for(int l3 = 0; l3 < timestamps.length; l3++)
                        timestamps[l3].writeTo(wireblock);

                    break;

                case FT_UTF8:
                    fieldBlock.readPos = i;
                    String s2 = nextUtf8();
                    fieldBlock.putInt(wireblock.getSize(), fieldBlock.readPos - 8);
                    byte utf8Bytes[] = Tut.convertUcs2ToUtf8(s2);
                    wireblock.write(utf8Bytes, 0, utf8Bytes.length);
                    break;

                case FT_UTF8_ARRAY:
                    wireblock.alignWrite();
                    fieldBlock.readPos = i;
                    String utf8Array[] = nextUtf8Array();
                    fieldBlock.putInt(wireblock.getSize(), fieldBlock.readPos - 8);
                    byte encodedUtf8[][] = new byte[utf8Array.length][];
                    wireblock.writeInt(utf8Array.length);
                    wireblock.alignWrite();
                    wireblock.reserve(8 * utf8Array.length);
                    for(int j3 = 0; j3 < utf8Array.length; j3++)
                    {
                        encodedUtf8[j3] = Tut.convertUcs2ToUtf8(utf8Array[j3]);
                        wireblock.write(encodedUtf8[j3], 0, encodedUtf8[j3].length);
                    }

                    break;

                case FT_BOOL_ARRAY:
                    wireblock.alignWrite();
                    fieldBlock.readPos = i;
                    boolean values[] = nextBoolArray();
                    fieldBlock.putInt(wireblock.getSize(), fieldBlock.readPos - 8);
                    for(int k3 = 0; k3 < values.length; k3++)
                        wireblock.writeInt(values[k3] ? 1 : 0);

                    break;
                }
            }
        }
    }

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

    public void generateMessageId()
    {
        if(headerProps == null)
            headerProps = new HeaderProp();
        long l = msgCounter2++;
        char digits[] = new char[16];
        long l1 = 15L;
        int i = 16;
        do
        {
            i--;
            digits[i] = (char)Tut.HEX_DIGITS[(int)(l & l1)];
            l >>>= 4;
        } while(i > 0);
        String s = new String((new StringBuffer(String.valueOf(String.valueOf(digits)))).append("@{").append(Tut.getNodeId()).append("}").toString());
        headerProps.putStr(PROP_MESSAGE_ID_STR, s);
    }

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

    public String getCorrelationId()
    {
        String s = null;
        if(headerProps != null)
        {
            try
            {
                s = headerProps.getStr(PROP_CORRELATION_ID_STR);
            }
            catch(TipcException tipcexception) { }
        } else
        {
            s = null;
        }
        return s;
    }

    public int getCurrent()
    {
        return fieldBlock != null ? fieldBlock.readPos / 16 : 0;
    }

    private int peekFieldFlags()
      throws TipcException
    {
        checkReadable();
        int i = fieldBlock.readPos;
        fieldBlock.skip(1);
        int j = fieldBlock.readByte();
        fieldBlock.readPos = i;
        return j;
    }

    public int getCurrentFieldCharFormat()
      throws TipcException
    {
        checkReadable();
        int i = fieldBlock.readPos;
        fieldBlock.skip(2);
        short format = fieldBlock.readShort();
        fieldBlock.readPos = i;
        return format;
    }

    public int getCurrentFieldIntFormat()
      throws TipcException
    {
        return (peekFieldFlags() & 8) == 0 ? 0 : 1;
    }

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

    public double getExpiration()
    {
        double d = 0.0D;
        if(headerProps != null)
            try
            {
                d = headerProps.getDouble(PROP_EXPIRATION_NUM);
            }
            catch(TipcException tipcexception) { }
        return d;
    }

    private static String fieldTypeName(int i)
    {
        if(i < fieldTypeNames.length)
            return fieldTypeNames[i];
        if(i - FT_GUID < extendedTypeNames.length)
            return extendedTypeNames[i - FT_GUID];
        else
            return "unknown";
    }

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
        String s = null;
        if(headerProps != null)
        {
            try
            {
                s = headerProps.getStr(PROP_MESSAGE_ID_STR);
            }
            catch(TipcException tipcexception) { }
        } else
        {
            s = null;
        }
        return s;
    }

    public byte[] getMonitorId()
    {
        byte bytes[] = new byte[8];
        return monitorId;
    }

    public String getNameCurrent()
      throws TipcException
    {
        return getNameAt(getCurrent());
    }

    private String getNameAt(int i)
      throws TipcException
    {
        String s = null;
        loadNamedFields();
        Enumeration enumeration = namedFields.elements();
        do
        {
            if(!enumeration.hasMoreElements())
                break;
            TipcMsgImpl.NamedField entry = (TipcMsgImpl.NamedField)enumeration.nextElement();
            if(entry.index == i)
            {
                s = entry.name;
                break;
            }
        } while(true);
        return s;
    }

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

    public int getNumFields()
    {
        return fieldBlock != null ? fieldBlock.getSize() / 16 : 0;
    }

    public int getPacketSize()
    {
        int i = 40;
        if(headerProps == null)
        {
            syncHeaderProps();
            i += headerProps.byteSize();
            headerProps = null;
        } else
        {
            syncHeaderProps();
            i += headerProps.byteSize();
        }
        if(fieldBlock != null)
            i += fieldBlock.getSize();
        if(overflowBlock != null)
        {
            i += overflowBlock.getSize();
            int j = i % 8;
            if(j != 0)
                i += 8 - j;
        }
        return i;
    }

    public short getPriority()
    {
        return priority;
    }

    public byte[] getPropBinary(int i)
      throws TipcException
    {
        if(headerProps == null)
            throw new TipcNotFoundException("no message properties");
        else
            return headerProps.getBinary(i);
    }

    public int getPropInt(int i)
      throws TipcException
    {
        if(headerProps == null)
            throw new TipcNotFoundException("no message properties");
        else
            return headerProps.getInt(i);
    }

    public short getPropShort(int i)
      throws TipcException
    {
        if(headerProps == null)
            throw new TipcNotFoundException("no message properties");
        else
            return headerProps.getShort(i);
    }

    public String getPropStr(int i)
      throws TipcException
    {
        if(headerProps == null)
            throw new TipcNotFoundException("no message properties");
        else
            return headerProps.getStr(i);
    }

    public String[] getPropStrArray(int i)
      throws TipcException
    {
        if(headerProps == null)
            throw new TipcNotFoundException("no message properties");
        else
            return headerProps.getStrArray(i);
    }

    public boolean getReadOnly()
    {
        return readOnly;
    }

    public String getReplyTo()
    {
        String s = null;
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
            s = null;
        }
        return s;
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

    public String getSender()
    {
        try
        {
            if(Tut.getOptionBool("ss.sender_get_reply"))
            {
                String s = null;
                s = getReplyTo();
                if(s != null)
                    return s;
            }
        }
        catch(TipcException tipcexception1) { }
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
        double d = 0.0D;
        if(headerProps != null)
            try
            {
                d = headerProps.getDouble(PROP_SENDER_TIMESTAMP_NUM);
            }
            catch(TipcException tipcexception) { }
        return d;
    }

    public int getSeqNum()
    {
        return seqNum;
    }

    public TipcMt getType()
    {
        return msgType;
    }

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
            try
            {
                setLbMode(msgType.getLbMode());
            }
            catch(TipcBadArgumentException tipcbadargumentexception)
            {
                Tut.warning((new StringBuffer()).append("error setting lb mode from default: ").append(tipcbadargumentexception.getMessage()).toString());
            }
        }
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
        namedFields = null;
    }

    private boolean isIntFormat(int i)
    {
        return (i & 8) != 0;
    }

    // Set when the field value is stored inside the 16-byte field slot.
    private boolean isInline(int i)
    {
        return (i & 1) != 0;
    }

    private boolean isUnknownField(int i)
    {
        return (i & 0x40) != 0;
    }

    public void log(PrintWriter printwriter)
    {
        boolean flag = true;
        String s = msgType.getGrammar();
        printwriter.print((new StringBuffer(String.valueOf(msgType.getName()))).append(" ").append(getDest()).toString());
        s = s.trim();
        s = s.toLowerCase();
        int i = s.length();
        if(i == 0 || s.indexOf("verbose") > -1)
            flag = true;
        else
            flag = false;
        if(flag)
            printwriter.println(" {");
        writeFields(printwriter, flag, false);
        if(flag)
            printwriter.println("}");
        else
            printwriter.print("\n");
        printwriter.flush();
    }

    private void shiftNameIndices(int i)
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
                if(entry.index > i)
                    entry.index--;
            } while(true);
        } else
        {
            throw new TipcNotFoundException("No Named Field in the message!");
        }
    }

    public byte[] nextBinary()
      throws TipcException
    {
        byte bytes[] = null;
        int i = readFieldSize(FT_BINARY);
        if(i < 0)
        {
            bytes = new byte[-i];
            overflowBlock.readBytes(bytes);
        } else
        {
            bytes = new byte[i];
            fieldBlock.readBytes(bytes);
            fieldBlock.alignRead();
        }
        return bytes;
    }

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
        boolean flag = false;
        int i = readFieldSize(FT_BOOL);
        if(i < 0)
        {
            flag = overflowBlock.readInt() != 0;
        } else
        {
            int j = fieldBlock.readInt();
            fieldBlock.alignRead();
            flag = j != 0;
        }
        return flag;
    }

    public boolean[] nextBoolArray()
      throws TipcException
    {
        boolean values[] = null;
        int i = readFieldSize(FT_BOOL_ARRAY);
        int j = i / 4;
        if(i < 0)
        {
            int l = -j;
            values = new boolean[l];
            for(int i1 = 0; i1 < l; i1++)
                values[i1] = overflowBlock.readInt() != 0;

        } else
        {
            values = new boolean[j];
            for(int k = 0; k < j; k++)
                values[k] = fieldBlock.readInt() != 0;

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
        int i = readFieldSize(FT_BYTE);
        if(i < 0)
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
        int i = readFieldSize(FT_CHAR);
        if(i < 0)
        {
            c = overflowBlock.readChar();
        } else
        {
            c = i == 1 ? (char)(fieldBlock.readByte() & 0xff) : fieldBlock.readChar();
            fieldBlock.alignRead();
        }
        return c;
    }

    public byte[] nextGuid()
      throws TipcException
    {
        byte guid[] = null;
        int i = readFieldSize(FT_GUID);
        guid = new byte[16];
        if(i < 0)
        {
            System.arraycopy(overflowBlock.data, overflowBlock.readPos, guid, 0, 16);
        } else
        {
            System.arraycopy(fieldBlock.data, fieldBlock.readPos, guid, 0, 16);
            fieldBlock.skip(16);
            fieldBlock.alignRead();
        }
        return guid;
    }

    public byte[][] nextGuidArray()
      throws TipcException
    {
        WireBlock wireblock = null;
        byte guids[][] = null;
        int i = readFieldSize(FT_GUID_ARRAY);
        if(i < 0)
            wireblock = overflowBlock;
        else
            wireblock = fieldBlock;
        int l = wireblock.readInt();
        guids = new byte[l][16];
        wireblock.alignRead();
        for(int j = 0; j < l; j++)
        {
            System.arraycopy(wireblock.data, wireblock.readPos, guids[j], 0, 16);
            wireblock.skip(16);
        }

        if(i < 0)
            fieldBlock.alignRead();
        return guids;
    }

    public int nextGuidArray(byte guids[][], int index)
      throws TipcException
    {
        WireBlock wireblock = null;
        int j = 0;
        int l = readFieldSize(FT_GUID_ARRAY);
        if(l < 0)
            wireblock = overflowBlock;
        else
            wireblock = fieldBlock;
        int l1 = wireblock.readInt();
        wireblock.alignRead();
        for(j = 0; j < l1; j++)
        {
            System.arraycopy(wireblock.data, wireblock.readPos, guids[j + index], 0, 16);
            wireblock.skip(16);
        }

        if(l < 0)
            fieldBlock.alignRead();
        return l1;
    }

    public short nextInt2()
      throws TipcException
    {
        short value = 0;
        int i = readFieldSize(FT_INT2);
        if(i < 0)
        {
            value = overflowBlock.readShort();
        } else
        {
            value = fieldBlock.readShort();
            fieldBlock.alignRead();
        }
        return value;
    }

    public short[] nextInt2Array()
      throws TipcException
    {
        short shorts[] = null;
        int i = readFieldSize(FT_INT2_ARRAY);
        int l = i / 2;
        if(i < 0)
        {
            int i1 = -l;
            shorts = new short[i1];
            for(int j = 0; j < i1; j++)
                shorts[j] = overflowBlock.readShort();

        } else
        {
            shorts = new short[l];
            for(int k = 0; k < l; k++)
                shorts[k] = fieldBlock.readShort();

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
        int i = 0;
        int j = readFieldSize(FT_INT4);
        if(j < 0)
        {
            i = overflowBlock.readInt();
        } else
        {
            i = fieldBlock.readInt();
            fieldBlock.alignRead();
        }
        return i;
    }

    public int[] nextInt4Array()
      throws TipcException
    {
        int ints[] = null;
        int i = readFieldSize(FT_INT4_ARRAY);
        int l = i / 4;
        if(i < 0)
        {
            int k1 = -l;
            ints = new int[k1];
            for(int j1 = 0; j1 < k1; j1++)
                ints[j1] = overflowBlock.readInt();

        } else
        {
            ints = new int[l];
            for(int j = 0; j < l; j++)
                ints[j] = fieldBlock.readInt();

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
        long l = 0L;
        int i = readFieldSize(FT_INT8);
        if(i < 0)
        {
            l = overflowBlock.readLong();
        } else
        {
            l = fieldBlock.readLong();
            fieldBlock.alignRead();
        }
        return l;
    }

    public long[] nextInt8Array()
      throws TipcException
    {
        long longs[] = null;
        int i = readFieldSize(FT_INT8_ARRAY);
        int l = i / 8;
        if(i < 0)
        {
            int i1 = -l;
            longs = new long[i1];
            for(int j1 = 0; j1 < i1; j1++)
                longs[j1] = overflowBlock.readLong();

        } else
        {
            longs = new long[l];
            for(int j = 0; j < l; j++)
                longs[j] = fieldBlock.readLong();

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

    public TipcMsg nextMsg()
      throws TipcException
    {
        TipcMsgImpl tipcmsgimpl = null;
        int i = readFieldSize(FT_MSG);
        tipcmsgimpl = new TipcMsgImpl();
        tipcmsgimpl.readWire(overflowBlock, 1, 2, 437);
        return tipcmsgimpl;
    }

    public TipcMsg[] nextMsgArray()
      throws TipcException
    {
        TipcMsgImpl msgs[] = null;
        int i = readFieldSize(FT_MSG_ARRAY);
        overflowBlock.alignRead();
        int j = overflowBlock.readInt();
        overflowBlock.alignRead();
        msgs = new TipcMsgImpl[j];
        for(int k = 0; k < j; k++)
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
        int i = readFieldSize(FT_MSGID);
        msgId = new byte[24];
        if(i < 0)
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
        int i = readFieldSize(FT_MSGID_ARRAY);
        if(i < 0)
            wireblock = overflowBlock;
        else
            wireblock = fieldBlock;
        int l = wireblock.readInt();
        msgIds = new byte[l][24];
        wireblock.alignRead();
        for(int j = 0; j < l; j++)
        {
            System.arraycopy(wireblock.data, wireblock.readPos, msgIds[j], 0, 24);
            wireblock.skip(24);
        }

        if(i < 0)
            fieldBlock.alignRead();
        return msgIds;
    }

    public int nextMsgIdArray(byte msgIds[][], int index)
      throws TipcException
    {
        WireBlock wireblock = null;
        int j = 0;
        int l = readFieldSize(FT_MSGID_ARRAY);
        if(l < 0)
            wireblock = overflowBlock;
        else
            wireblock = fieldBlock;
        int l1 = wireblock.readInt();
        wireblock.alignRead();
        for(j = 0; j < l1; j++)
        {
            System.arraycopy(wireblock.data, wireblock.readPos, msgIds[j + index], 0, 24);
            wireblock.skip(24);
        }

        if(l < 0)
            fieldBlock.alignRead();
        return l1;
    }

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
        float f = 0.0F;
        int i = readFieldSize(FT_REAL4);
        if(i < 0)
        {
            f = overflowBlock.readFloat();
        } else
        {
            f = fieldBlock.readFloat();
            fieldBlock.alignRead();
        }
        return f;
    }

    public float[] nextReal4Array()
      throws TipcException
    {
        float floats[] = null;
        int i = readFieldSize(FT_REAL4_ARRAY);
        int l = i / 4;
        if(i < 0)
        {
            int i1 = -l;
            floats = new float[i1];
            for(int j1 = 0; j1 < i1; j1++)
                floats[j1] = overflowBlock.readFloat();

        } else
        {
            floats = new float[l];
            for(int j = 0; j < l; j++)
                floats[j] = fieldBlock.readFloat();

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
        double d = 0.0D;
        int i = readFieldSize(FT_REAL8);
        if(i < 0)
        {
            d = overflowBlock.readDouble();
        } else
        {
            d = fieldBlock.readDouble();
            fieldBlock.alignRead();
        }
        return d;
    }

    public double[] nextReal8Array()
      throws TipcException
    {
        double doubles[] = null;
        int i = readFieldSize(FT_REAL8_ARRAY);
        int l = i / 8;
        if(i < 0)
        {
            int i1 = -l;
            doubles = new double[i1];
            for(int j1 = 0; j1 < i1; j1++)
                doubles[j1] = overflowBlock.readDouble();

        } else
        {
            doubles = new double[l];
            for(int j = 0; j < l; j++)
                doubles[j] = fieldBlock.readDouble();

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

    public String nextStr()
      throws TipcException
    {
        String s = null;
        int i = readFieldSize(FT_STR);
        if(i < 0)
        {
            s = overflowBlock.readString();
        } else
        {
            s = fieldBlock.readString();
            fieldBlock.alignRead();
        }
        return s;
    }

    public String[] nextStrArray()
      throws TipcException
    {
        String strs[] = null;
        int i = readFieldSize(FT_STR_ARRAY);
        overflowBlock.alignRead();
        int l = overflowBlock.readInt();
        overflowBlock.alignRead();
        overflowBlock.skip(8 * l);
        strs = new String[l];
        for(int j = 0; j < l; j++)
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
        int i = readFieldSize(FT_TIMESTAMP);
        if(i < 0)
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
        int i = readFieldSize(FT_TIMESTAMP_ARRAY);
        int l = i / TutTimestamp.wireSize();
        if(i < 0)
        {
            int i1 = -l;
            timestamps = new TutTimestamp[i1];
            for(int j1 = 0; j1 < i1; j1++)
                timestamps[j1] = TutTimestamp.readFrom(overflowBlock);

        } else
        {
            timestamps = new TutTimestamp[l];
            for(int j = 0; j < l; j++)
                timestamps[j] = TutTimestamp.readFrom(fieldBlock);

            fieldBlock.alignRead();
        }
        return timestamps;
    }

    public int nextType()
      throws TipcException
    {
        if(fieldBlock == null)
            throw new TipcMsgEomException("no fields");
        if(fieldBlock.readPos == fieldBlock.getSize())
            throw new TipcMsgEomException("past last field");
        if(fieldBlock == null)
            throw new TipcMsgException("no fields to get");
        int i = fieldBlock.readPos;
        byte type = fieldBlock.readByte();
        fieldBlock.readPos = i;
        return type;
    }

    public boolean nextUnknown()
      throws TipcException
    {
        if(fieldBlock == null)
            throw new TipcMsgEomException("no fields to get");
        if(fieldBlock.readPos == fieldBlock.getSize())
            throw new TipcMsgEomException("past last field");
        int i = fieldBlock.readPos;
        fieldBlock.skip(1);
        int j = fieldBlock.readByte();
        if(isUnknownField(j))
        {
            fieldBlock.readPos = i + 16;
            return true;
        } else
        {
            fieldBlock.readPos = i;
            throw new TipcMsgBadFieldException("field is not unknown");
        }
    }

    public String nextUtf8()
      throws TipcException
    {
        String s = null;
        int i = readFieldSize(FT_UTF8);
        if(i < 0)
        {
            s = overflowBlock.readString();
        } else
        {
            s = fieldBlock.readString();
            fieldBlock.alignRead();
        }
        return s;
    }

    public String[] nextUtf8Array()
      throws TipcException
    {
        String strs[] = null;
        int i = readFieldSize(FT_UTF8_ARRAY);
        overflowBlock.alignRead();
        int l = overflowBlock.readInt();
        overflowBlock.alignRead();
        overflowBlock.skip(8 * l);
        strs = new String[l];
        for(int j = 0; j < l; j++)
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
        String s = null;
        int i = readFieldSize(FT_XML);
        if(i < 0)
        {
            s = overflowBlock.readString();
        } else
        {
            s = fieldBlock.readString();
            fieldBlock.alignRead();
        }
        TutXml xml = new TutXml(s);
        return xml;
    }

    private int toRealFormat(int i)
    {
        int j = 2;
        switch(i & 0x30)
        {
        case 0:
            j = 1;
            break;

        case 16:
            j = 0;
            break;

        case 32:
            j = 2;
            break;

        case 48:
            j = 3;
            break;
        }
        return j;
    }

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
        String s = getAppName();
        if(s != null)
            printwriter.println((new StringBuffer("app = ")).append(s).toString());
        printwriter.println("max = n/a");
        int l = 0;
        if(fieldBlock != null)
        {
            l += fieldBlock.getSize();
            if(overflowBlock != null)
                l += overflowBlock.getSize();
        }
        printwriter.println((new StringBuffer("size = ")).append(l).toString());
        int i1 = getCurrent();
        printwriter.println((new StringBuffer("current = ")).append(i1).toString());
        printwriter.println((new StringBuffer("read only = ")).append(getReadOnly()).toString());
        printwriter.println((new StringBuffer("priority = ")).append(getPriority()).toString());
        printwriter.println((new StringBuffer("delivery_mode = ")).append(DELIVERY_MODE_NAMES[deliveryMode]).toString());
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
        String s1 = getMessageId();
        if(s1 != null)
            printwriter.println((new StringBuffer("message id = ")).append(s1).toString());
        String s2 = getCorrelationId();
        if(s2 != null)
            printwriter.println((new StringBuffer("correlation id = ")).append(s2).toString());
        String s3 = getReplyTo();
        if(s3 != null)
            printwriter.println((new StringBuffer("reply to = ")).append(s3).toString());
        double d = getSenderTimestamp();
        if(d > 0.0D)
        {
            Date date = new Date((long)d * 1000L);
            printwriter.println((new StringBuffer("sender timestamp = ")).append(date.toString()).toString());
        }
        d = getArrivalTimestamp();
        if(d > 0.0D)
        {
            Date date1 = new Date((long)d * 1000L);
            printwriter.println((new StringBuffer("arrival timestamp = ")).append(date1.toString()).toString());
        }
        d = getExpiration();
        if(d > 0.0D)
            printwriter.println((new StringBuffer("expiration = ")).append(d).toString());
        int j1 = getNumFields();
        printwriter.println((new StringBuffer("data (num_fields = ")).append(j1).append("):").toString());
        if(j1 < 1)
        {
            return;
        } else
        {
            writeFields(printwriter, true, true);
            return;
        }
    }

    private void writeFields(PrintWriter printwriter, boolean flag, boolean flag1)
    {
        WireBlock wireblock = null;
        int i = getCurrent();
        int j = 0;
        int k = getNumFields();
        if(k > 0)
            try
            {
                fieldBlock.readPos = 0;
                int k1 = -1;
                if(overflowBlock != null)
                    k1 = overflowBlock.readPos;
                for(j = 0; j < k; j++)
                {
                    int i1 = fieldBlock.readPos;
                    int l1 = fieldBlock.readByte();
                    int i2 = fieldBlock.readByte();
                    fieldBlock.readPos = i1;
                    if(flag1)
                    {
                        String s = getNameAt(j);
                        if(s != null)
                            printwriter.print((new StringBuffer(" (")).append(s).append(")").toString());
                        else
                            printwriter.print(" ");
                    } else
                    {
                        printwriter.print(" ");
                    }
                    if(flag)
                        printwriter.print((new StringBuffer(" ")).append(fieldTypeName(l1)).toString());
                    if((i2 & 0x40) != 0)
                    {
                        printwriter.print(" UNKNOWN");
                        if(flag)
                            printwriter.println("");
                        fieldBlock.readPos = i1 + 16;
                    } else
                    {
                        int l = readFieldSize(l1);
                        if(l < 0)
                        {
                            wireblock = overflowBlock;
                            l = -l;
                        } else
                        {
                            wireblock = fieldBlock;
                        }
                        switch(l1)
                        {
                        case FT_CHAR:
                            printwriter.print((new StringBuffer(" ")).append(l == 1 ? (char)(wireblock.readByte() & 0xff) : wireblock.readChar()).toString());
                            if(flag)
                                printwriter.println("");
                            break;

                        case FT_BINARY:
                            printwriter.println(" {");
                            for(int n = 0; n < l; n++)
                            {
                                byte value = wireblock.readByte();
                                printwriter.print((new StringBuffer(" ")).append(Tut.toHexString(value)).toString());
                                if((n + 1) % 16 == 0)
                                    printwriter.println("");
                            }

                            printwriter.println("\n}");
                            break;

                        case FT_STR:
                        case FT_UTF8:
                            printwriter.print((new StringBuffer(" ")).append(quoteString(wireblock.readString())).toString());
                            if(flag)
                                printwriter.println("");
                            break;

                        case FT_STR_ARRAY:
                        case FT_UTF8_ARRAY:
                        {
                            printwriter.println(" {");
                            int count = wireblock.readInt();
                            wireblock.skip(count * 8 + 4);
                            for(int n = 0; n < count; n++)
                                printwriter.println((new StringBuffer(" ")).append(quoteString(wireblock.readString())).toString());

                            printwriter.println("}");
                            break;
                        }

                        case FT_INT2:
                            printwriter.print((new StringBuffer(" ")).append(wireblock.readShort()).toString());
                            if(flag)
                                printwriter.println("");
                            break;

                        case FT_INT2_ARRAY:
                            printwriter.println(" {");
                            for(int n = 0; n < l / 2; n++)
                            {
                                printwriter.print((new StringBuffer(" ")).append(wireblock.readShort()).toString());
                                if((n + 1) % 6 == 0)
                                    printwriter.println("");
                            }

                            printwriter.println("\n}");
                            break;

                        case FT_INT4:
                            printwriter.print((new StringBuffer(" ")).append(wireblock.readInt()).toString());
                            if(flag)
                                printwriter.println("");
                            break;

                        case FT_INT4_ARRAY:
                            printwriter.println(" {");
                            for(int n = 0; n < l / 4; n++)
                            {
                                printwriter.print((new StringBuffer(" ")).append(wireblock.readInt()).toString());
                                if((n + 1) % 6 == 0)
                                    printwriter.println("");
                            }

                            printwriter.println("\n}");
                            break;

                        case FT_INT8:
                            printwriter.print((new StringBuffer(" ")).append(wireblock.readLong()).toString());
                            if(flag)
                                printwriter.println("");
                            break;

                        case FT_INT8_ARRAY:
                            printwriter.println(" {");
                            for(int n = 0; n < l / 8; n++)
                            {
                                printwriter.print((new StringBuffer(" ")).append(wireblock.readLong()).toString());
                                if((n + 1) % 6 == 0)
                                    printwriter.println("");
                            }

                            printwriter.println("\n}");
                            break;

                        case FT_REAL4:
                            printwriter.print((new StringBuffer(" ")).append(wireblock.readFloat()).toString());
                            if(flag)
                                printwriter.println("");
                            break;

                        case FT_REAL4_ARRAY:
                            printwriter.println(" {");
                            for(int n = 0; n < l / 4; n++)
                            {
                                printwriter.print((new StringBuffer(" ")).append(wireblock.readFloat()).toString());
                                if((n + 1) % 6 == 0)
                                    printwriter.println("");
                            }

                            printwriter.println("\n}");
                            break;

                        case FT_REAL8:
                            printwriter.print((new StringBuffer(" ")).append(wireblock.readDouble()).toString());
                            if(flag)
                                printwriter.println("");
                            break;

                        case FT_REAL8_ARRAY:
                            printwriter.println(" {");
                            for(int n = 0; n < l / 8; n++)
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
                                TipcMsgImpl tipcmsgimpl1 = new TipcMsgImpl();
                                tipcmsgimpl1.readWire(wireblock, 1, 2, 437);
                                tipcmsgimpl1.log(printwriter);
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
                            for(int n = 0; n < l / TutTimestamp.wireSize(); n++)
                                printwriter.println((new StringBuffer("  ")).append(TutTimestamp.readFrom(wireblock)).toString());

                            printwriter.println("}");
                            break;

                        case FT_BOOL:
                            printwriter.print((new StringBuffer(" ")).append(wireblock.readInt() != 0).toString());
                            if(flag)
                                printwriter.println("");
                            break;

                        case FT_BOOL_ARRAY:
                            printwriter.println(" {");
                            for(int n = 0; n < l / 4; n++)
                            {
                                printwriter.print((new StringBuffer(" ")).append(wireblock.readInt() != 0).toString());
                                if((n + 1) % 8 == 0)
                                    printwriter.println("");
                            }

                            printwriter.println("\n}");
                            break;

                        case FT_BYTE:
                            printwriter.print((new StringBuffer(" ")).append(Tut.toHexString(wireblock.readByte())).toString());
                            if(flag)
                                printwriter.println("");
                            break;

                        default:
                            System.out.println((new StringBuffer(" bad_field_type_")).append(l1).toString());
                            break;
                        }
                    }
                    if(wireblock == fieldBlock)
                        fieldBlock.alignRead();
                }

                setCurrent(i);
                if(k1 >= 0)
                    overflowBlock.readPos = k1;
            }
            catch(Exception exception)
            {
                Tut.warning((new StringBuffer("exception logging message: ")).append(exception.getMessage()).toString());
            }
    }

    public void readWire(TipcDataInput tipcdatainput, int i, int j, int k)
      throws TipcException
    {
        WireBlock wireblock = new WireBlock(tipcdatainput, 40);
        int l = wireblock.readSwappedInt(i);
        int i1 = wireblock.readSwappedInt(i);
        if(i1 != -559038737)
            throw new TipcMsgException((new StringBuffer("Received bad fingerprint: ")).append(Integer.toHexString(i1)).toString());
        protocolVersion = wireblock.readSwappedShort(i);
        flags = wireblock.readSwappedShort(i);
        int j1 = wireblock.readSwappedInt(i);
        msgType = TipcSvc.lookupMt(j1);
        if(msgType == null)
            try
            {
                msgType = TipcSvc.createMt(null, j1, null);
            }
            catch(TipcAlreadyExistsException tipcalreadyexistsexception)
            {
                throw new TipcMsgException("message type table corrupt");
            }
        int k2;
        if((k2 = wireblock.readSwappedInt(i)) < 0)
            throw new TipcMsgException("Negative number of fields.");
        seqNum = wireblock.readSwappedInt(i);
        serverSeqNum = wireblock.readSwappedInt(i);
        priority = wireblock.readSwappedShort(i);
        deliveryMode = wireblock.readByte();
        resendMode = wireblock.readByte() != 0;
        userProp = wireblock.readSwappedInt(i);
        int l1 = wireblock.readSwappedInt(i);
        if(l1 > 0)
        {
            headerProps = new HeaderProp(tipcdatainput, l1);
            headerProps.swapProps(i, j, k);
        }
        int l2 = 0;
        if((l2 = k2 * 16) != 0)
            fieldBlock = new WireBlock(tipcdatainput, k2 * 16);
        int i3;
        if((i3 = l - (40 + l1 + l2)) > 0)
            overflowBlock = new WireBlock(tipcdatainput, i3);
        if(fieldBlock != null)
        {
            swapAllFields(fieldBlock, overflowBlock, i, j, k);
            fieldBlock.readPos = 0;
        }
    }

    public void setArrivalTimestamp(double d)
    {
        arrivalTimestamp = d;
    }

    public void setCorrelationId(String s)
      throws TipcBadArgumentException
    {
        if(s == null && headerProps != null)
            headerProps.removeProp(PROP_CORRELATION_ID_STR);
        if(headerProps == null)
            headerProps = new HeaderProp();
        headerProps.putStr(PROP_CORRELATION_ID_STR, s);
    }

    public void setCurrent(int i)
      throws TipcException
    {
        if(i > getNumFields() || i < 0)
            throw new TipcMsgEomException((new StringBuffer()).append("invalid field index ").append(i).toString());
        if(fieldBlock != null)
            fieldBlock.readPos = i * 16;
    }

    public void setDeliveryMode(int i)
      throws TipcBadArgumentException
    {
        switch(i)
        {
        case 0:
        case 1:
        case 2:
            deliveryMode = (byte)i;
            return;
        }
        throw new TipcBadArgumentException("bad delivery mode");
    }

    public void setDeliveryTimeout(double d)
      throws TipcBadArgumentException
    {
        if(d < 0.0D)
        {
            throw new TipcBadArgumentException("timeout is negative");
        } else
        {
            deliveryTimeout = d;
            return;
        }
    }

    public void setDest(String s)
    {
        dest = s;
        if(headerProps != null)
            headerProps.removeProp(PROP_DEST_STR);
    }

    public void setExpiration(double d)
      throws TipcBadArgumentException
    {
        if(d < 0.0D)
            throw new TipcBadArgumentException("expiration is negative");
        if(headerProps == null)
            headerProps = new HeaderProp();
        headerProps.putDouble(PROP_EXPIRATION_NUM, d);
    }

    public void setLbMode(int i)
      throws TipcBadArgumentException
    {
        switch(i)
        {
        case 0:
        case 1:
        case 2:
        case 3:
            lbMode = (byte)i;
            if(headerProps != null)
                headerProps.removeProp(PROP_LB_MODE_NUM);
            return;
        }
        throw new TipcBadArgumentException("bad lb mode");
    }

    public void setLocalDelivery(boolean flag)
    {
        localDelivery = flag;
        if(headerProps != null)
            headerProps.removeProp(PROP_LOCAL_DELIVERY);
    }

    public void setExtraScopes(String s)
    {
        extraScopes = new String[1];
        extraScopes[0] = s;
    }

    private void putNamedField(String s, int i)
      throws TipcException
    {
        Enumeration enumeration = namedFields.elements();
        do
        {
            if(!enumeration.hasMoreElements())
                break;
            TipcMsgImpl.NamedField entry = (TipcMsgImpl.NamedField)enumeration.nextElement();
            if(entry.index == i)
            {
                namedFields.remove(entry.name.toLowerCase());
                break;
            }
        } while(true);
        TipcMsgImpl.NamedField newEntry = new TipcMsgImpl.NamedField();
        newEntry.name = s;
        newEntry.index = i;
        namedFields.put(s.toLowerCase(), newEntry);
    }

    public void setNameCurrent(String name)
      throws TipcException
    {
        if(getCurrent() >= getNumFields())
        {
            throw new TipcMsgEomException((new StringBuffer()).append("no field to set to name <").append(name).append(">").toString());
        } else
        {
            checkNameUnused(name);
            int i = getCurrent();
            putNamedField(name, i);
            return;
        }
    }

    private void addNamedEntry(String name)
      throws TipcException
    {
        int i = getNumFields();
        putNamedField(name, i - 1);
    }

    public void setNumFields(int i)
      throws TipcBadArgumentException
    {
        if(fieldBlock == null)
            return;
        int j = getNumFields();
        if(i == j)
            return;
        if(i > j)
            throw new TipcBadArgumentException("number of fields too large");
        if(i < 0)
            throw new TipcBadArgumentException("number of fields is negative");
        if(i == 0)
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
        int k = fieldBlock.readPos;
        if(overflowBlock != null)
        {
            for(int l = i - 1; l >= 0; l--)
            {
                fieldBlock.readPos = l * 16 + 1;
                if(!isInline(fieldBlock.readByte()))
                {
                    fieldBlock.skip(2);
                    int i1 = fieldBlock.readInt();
                    int j1 = fieldBlock.readInt();
                    overflowBlock.size = j1 + i1;
                    overflowBlock.readPos = j1;
                    break;
                }
            }

        }
        fieldBlock.size = i * 16;
        if(k < fieldBlock.getSize())
            fieldBlock.readPos = k;
        else
            fieldBlock.readPos = i * 16;
        loadNamedFields();
        if(namedFields != null)
        {
            Enumeration enumeration = namedFields.elements();
            do
            {
                if(!enumeration.hasMoreElements())
                    break;
                TipcMsgImpl.NamedField entry = (TipcMsgImpl.NamedField)enumeration.nextElement();
                if(entry.index >= i)
                    namedFields.remove(entry.name.toLowerCase());
            } while(true);
        }
    }

    public void setPriority(short value)
    {
        priority = value;
    }

    public void setPropBinary(int i, byte bytes[], int j, int k)
      throws TipcException
    {
        if(bytes == null)
            throw new TipcBadArgumentException("value is null");
        if(headerProps == null)
            headerProps = new HeaderProp();
        headerProps.putBinary(i, bytes, j, k);
    }

    public void setPropInt(int i, int j)
      throws TipcBadArgumentException
    {
        if(headerProps == null)
            headerProps = new HeaderProp();
        headerProps.putInt(i, j);
    }

    public void setPropShort(int i, short value)
      throws TipcBadArgumentException
    {
        if(headerProps == null)
            headerProps = new HeaderProp();
        headerProps.putShort(i, value);
    }

    public void setPropStr(int i, String s)
      throws TipcBadArgumentException
    {
        if(s == null)
            throw new TipcBadArgumentException("value is null");
        if(headerProps == null)
            headerProps = new HeaderProp();
        headerProps.putStr(i, s);
    }

    public void setPropStrArray(int i, String strs[], int j, int k)
      throws TipcBadArgumentException
    {
        if(strs == null)
            throw new TipcBadArgumentException("value is null");
        if(headerProps == null)
            headerProps = new HeaderProp();
        headerProps.putStrArray(i, strs, j, k);
    }

    public void setReplyTo(String s)
      throws TipcBadArgumentException
    {
        if(s == null && headerProps != null)
            headerProps.removeProp(PROP_REPLY_TO_DEST_STR);
        if(headerProps == null)
            headerProps = new HeaderProp();
        headerProps.putStr(PROP_REPLY_TO_DEST_STR, s);
    }

    public void setSender(String s)
    {
        sender = s;
        if(headerProps != null)
            headerProps.removeProp(PROP_SENDER_STR);
    }

    public void setSenderTimestamp(double d)
      throws TipcBadArgumentException
    {
        if(d < 0.0D)
            throw new TipcBadArgumentException("timestamp is negative");
        if(headerProps == null)
            headerProps = new HeaderProp();
        headerProps.putDouble(PROP_SENDER_TIMESTAMP_NUM, d);
    }

    public void setSeqNum(int i)
    {
        seqNum = i;
    }

    private void syncHeaderProps()
    {
        if(headerProps == null)
            headerProps = new HeaderProp();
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
            throw new TipcAssertionException("error setting std. props");
        }
    }

    public void setType(TipcMt tipcmt)
    {
        msgType = tipcmt;
    }

    public void setUserProp(int i)
    {
        userProp = i;
    }

    // Converts a field value in place; j is the value size, k/l/i1 the int, real and char formats.
    private void swapField(WireBlock wireblock, int i, int j, int k, int l, int i1)
    {
        switch(i)
        {
        case FT_STR:
        {
            wireblock.readConvertedString(i1);
            break;
        }
        case FT_STR_ARRAY:
        {
            int count = wireblock.readSwappedInt(k);
            wireblock.skip(4 + count * 8);
            for(int n = 0; n < count; n++)
                wireblock.readConvertedString(i1);

            break;
        }
        case FT_INT2:
        {
            wireblock.readSwappedShort(k);
            break;
        }
        case FT_INT2_ARRAY:
        {
            int count = j / 2;
            for(int n = 0; n < count; n++)
                wireblock.readSwappedShort(k);

            break;
        }
        case FT_INT4:
        {
            wireblock.readSwappedInt(k);
            break;
        }
        case FT_INT4_ARRAY:
        {
            int count = j / 4;
            for(int n = 0; n < count; n++)
                wireblock.readSwappedInt(k);

            break;
        }
        case FT_INT8:
        {
            wireblock.readSwappedLong(k);
            break;
        }
        case FT_INT8_ARRAY:
        {
            int count = j / 8;
            for(int n = 0; n < count; n++)
                wireblock.readSwappedLong(k);

            break;
        }
        case FT_REAL4:
        {
            wireblock.decodeFloat(k, l);
            break;
        }
        case FT_REAL4_ARRAY:
        {
            int count = j / 4;
            for(int n = 0; n < count; n++)
                wireblock.decodeFloat(k, l);

            break;
        }
        case FT_REAL8:
        {
            wireblock.decodeDouble(k, l);
            break;
        }
        case FT_REAL8_ARRAY:
        {
            int count = j / 8;
            for(int n = 0; n < count; n++)
                wireblock.decodeDouble(k, l);

            break;
        }
        case FT_MSG:
            swapMsg(wireblock, k, l, i1);
            break;

        case FT_MSG_ARRAY:
        {
            int count = wireblock.readSwappedInt(k);
            wireblock.alignRead();
            for(int n = 0; n < count; n++)
                swapMsg(wireblock, k, l, i1);

            break;
        }
        case FT_GUID:
        {
            wireblock.readSwappedInt(k);
            wireblock.readSwappedShort(k);
            wireblock.readSwappedShort(k);
            break;
        }
        case FT_GUID_ARRAY:
        {
            int count = wireblock.readSwappedInt(k);
            wireblock.alignRead();
            for(int n = 0; n < count; n++)
            {
                wireblock.readSwappedInt(k);
                wireblock.readSwappedShort(k);
                wireblock.readSwappedShort(k);
            }

            break;
        }
        case FT_MSGID:
        {
            wireblock.readSwappedInt(k);
            wireblock.readSwappedShort(k);
            wireblock.readSwappedShort(k);
            wireblock.readSwappedInt(k);
            wireblock.readSwappedInt(k);
            break;
        }
        case FT_MSGID_ARRAY:
        {
            int count = wireblock.readSwappedInt(k);
            wireblock.alignRead();
            for(int n = 0; n < count; n++)
            {
                wireblock.readSwappedInt(k);
                wireblock.readSwappedShort(k);
                wireblock.readSwappedShort(k);
                wireblock.readSwappedInt(k);
                wireblock.readSwappedInt(k);
            }

            break;
        }
        case FT_XML:
        {
            wireblock.readConvertedString(i1);
            break;
        }
        case FT_TIMESTAMP:
            TutTimestamp.swapBytes(wireblock, k, l);
            break;

        case FT_TIMESTAMP_ARRAY:
        {
            int count = j / TutTimestamp.wireSize();
            wireblock.alignRead();
            for(int n = 0; n < count; n++)
                TutTimestamp.swapBytes(wireblock, k, l);

            break;
        }
        case FT_UTF8_ARRAY:
        {
            wireblock.readSwappedInt(k);
            break;
        }
        case FT_BOOL:
        {
            wireblock.readSwappedInt(k);
            break;
        }
        case FT_BOOL_ARRAY:
        {
            int count = j / 4;
            for(int n = 0; n < count; n++)
                wireblock.readSwappedInt(k);

            break;
        }
        default:
            break;
        }
    }

    private void swapAllFields(WireBlock wireblock, WireBlock wireblock1, int i, int j, int k)
    {
        wireblock.readPos = 0;
        do
        {
            int l = wireblock.readPos;
            wireblock.skip(1);
            int j1 = wireblock.readByte();
            wireblock.readSwappedShort(i);
            wireblock.readSwappedInt(i);
            if(!isInline(j1))
                wireblock.readSwappedInt(i);
            wireblock.readPos = l + 16;
        } while(wireblock.readPos < wireblock.getSize());
    }

    private void swapMsg(WireBlock wireblock, int i, int j, int k)
    {
        try
        {
            TipcMsgImpl tipcmsgimpl = new TipcMsgImpl();
            int l = wireblock.readPos;
            tipcmsgimpl.readWire(wireblock, i, j, k);
            int i1 = wireblock.getSize();
            // rewrite the nested message over its original bytes
            wireblock.size = l;
            tipcmsgimpl.writeWire(wireblock);
            wireblock.size = i1;
        }
        catch(TipcException tipcexception)
        {
            throw new TipcAssertionException((new StringBuffer("error while swapping msg ")).append(tipcexception.getMessage()).toString());
        }
    }

    private void swapFieldValue(WireBlock wireblock, int i, int j, int k, int l)
    {
        int unused = 0;
        switch(i)
        {
        case FT_BINARY:
        {
            wireblock.readSwappedInt(j);
            wireblock.skip(2);
            wireblock.readSwappedShort(j);
            wireblock.readSwappedInt(j);
            break;
        }
        case FT_STR:
        {
            wireblock.readConvertedString(l);
            break;
        }
        case FT_STR_ARRAY:
        {
            int count = wireblock.readSwappedInt(j);
            wireblock.skip(count * 8);
            for(int n = 0; n < count; n++)
                wireblock.readConvertedString(l);

            break;
        }
        case FT_INT2:
        {
            wireblock.readSwappedShort(j);
            break;
        }
        case FT_INT2_ARRAY:
        {
            int count = wireblock.readSwappedInt(j);
            for(int n = 0; n < count; n++)
                wireblock.readSwappedShort(j);

            break;
        }
        case FT_INT4:
        {
            wireblock.readSwappedInt(j);
            break;
        }
        case FT_INT4_ARRAY:
        {
            int count = wireblock.readSwappedInt(j);
            for(int n = 0; n < count; n++)
                wireblock.readSwappedInt(j);

            break;
        }
        case FT_INT8:
        {
            wireblock.skip(4);
            wireblock.readSwappedLong(j);
            break;
        }
        case FT_INT8_ARRAY:
        {
            int count = wireblock.readSwappedInt(j);
            for(int n = 0; n < count; n++)
                wireblock.readSwappedLong(j);

            break;
        }
        case FT_REAL4:
        {
            wireblock.decodeFloat(j, k);
            break;
        }
        case FT_REAL4_ARRAY:
        {
            int count = wireblock.readSwappedInt(j);
            for(int n = 0; n < count; n++)
                wireblock.decodeFloat(j, k);

            break;
        }
        case FT_REAL8:
        {
            wireblock.skip(4);
            wireblock.decodeDouble(j, k);
            break;
        }
        case FT_REAL8_ARRAY:
        {
            int count = wireblock.readSwappedInt(j);
            for(int n = 0; n < count; n++)
                wireblock.decodeDouble(j, k);

            break;
        }
        default:
            break;
        }
    }

    public byte[] toByteArray()
      throws TipcException
    {
        WireBlock wireblock = new WireBlock();
        writeWire(wireblock);
        return java.util.Arrays.copyOf(wireblock.data, wireblock.getSize());
    }

    public String toString()
    {
        StringWriter stringwriter = new StringWriter();
        PrintWriter printwriter = new PrintWriter(stringwriter);
        print(printwriter);
        printwriter.flush();
        return stringwriter.toString();
    }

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

    public void writeWire(TipcDataOutput tipcdataoutput)
      throws TipcException
    {
        int j = 0;
        syncHeaderProps();
        flags = 2;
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
            j = headerProps.byteSize();
            wireblock.writeInt(j);
        }
        synchronized(tipcdataoutput)
        {
            tipcdataoutput.write(wireblock.data, 0, wireblock.getSize());
            if(j > 0)
            {
                WireBlock blocks[] = headerProps.getBlocks();
                for(int i = 0; i < blocks.length; i++)
                    tipcdataoutput.write(blocks[i].data, 0, blocks[i].getSize());

            }
            if(fieldBlock != null && fieldBlock.getSize() > 0)
            {
                tipcdataoutput.write(fieldBlock.data, 0, fieldBlock.getSize());
                if(overflowBlock != null && overflowBlock.getSize() > 0)
                {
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

    class HeaderProp
      implements Cloneable
    {

        // true once the properties are held as separate blocks in props
        public boolean expanded;
        public Vector props;
        public WireBlock packed;

        public HeaderProp()
        {
            expanded = true;
            props = new Vector();
        }

        public HeaderProp(TipcDataInput tipcdatainput, int i)
          throws TipcException
        {
            expanded = false;
            packed = new WireBlock(tipcdatainput, i);
        }

        public HeaderProp(WireBlock wireblock)
        {
            expanded = false;
            packed = wireblock;
        }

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
                TipcMsgImpl.HeaderProp headerprop1 = new HeaderProp(packed);
                return headerprop1;
            }
        }

        public void swapProps(int i, int j, int k)
        {
            if(!expanded)
            {
                packed.readPos = 0;
                do
                {
                    int l = packed.readPos;
                    int j1 = packed.readSwappedShort(i) * 8;
                    int l1 = packed.readByte();
                    packed.skip(1);
                    TipcMsgImpl.swapWireFields(TipcMsgImpl.this, packed, l1, i, j, k);
                    packed.readPos = l + j1;
                } while(packed.readPos < packed.getSize());
            } else
            {
                for(int i1 = 0; i1 < props.size(); i1++)
                {
                    WireBlock wireblock = (WireBlock)props.elementAt(i1);
                    wireblock.readPos = 0;
                    int k1 = wireblock.readSwappedShort(i) * 8;
                    int i2 = wireblock.readByte();
                    wireblock.skip(1);
                    if(i2 == FT_BINARY)
                    {
                        wireblock.readSwappedInt(i);
                        wireblock.skip(2);
                        wireblock.readSwappedShort(i);
                        wireblock.readSwappedInt(i);
                        wireblock.skip(k1 - 12);
                        TipcMsgImpl.swapWireField(TipcMsgImpl.this, wireblock, i2, k1 - 4, i, j, k);
                    }
                }

            }
        }

        public boolean removeProp(int i)
        {
            if(!expanded)
                loadProps();
            int j = findPropIndex(i);
            if(j >= 0)
            {
                props.removeElementAt(j);
                return true;
            } else
            {
                return false;
            }
        }

        private int findPropIndex(int i)
        {
            if(expanded)
            {
                for(int j = 0; j < props.size(); j++)
                {
                    WireBlock wireblock = (WireBlock)props.elementAt(j);
                    wireblock.readPos = 3;
                    if(i == wireblock.readByte())
                        return j;
                }

                return -1;
            }
            int k = 0;
            packed.readPos = 0;
            do
            {
                short length = (short)(packed.readShort() * 8);
                k += length;
                short rest = (short)(length - 4);
                packed.readByte();
                int j1 = packed.readByte();
                if(i == j1)
                    return 1;
                packed.skip(rest);
            } while(k < packed.getSize());
            return -1;
        }

        public byte[] getBinary(int i)
          throws TipcException
        {
            WireBlock wireblock = getPropBlock(i, FT_BINARY);
            int j = wireblock.readInt();
            byte bytes[] = new byte[j];
            wireblock.skip(8);
            wireblock.readBytes(bytes);
            return bytes;
        }

        public double getDouble(int i)
          throws TipcException
        {
            WireBlock wireblock = getPropBlock(i, FT_REAL8);
            int j = 0;
            j = wireblock.readInt();
            return wireblock.readDouble();
        }

        public int getInt(int i)
          throws TipcException
        {
            WireBlock wireblock = getPropBlock(i, FT_INT4);
            int j = wireblock.readInt();
            return j;
        }

        public int[] getIntArray(int i)
          throws TipcException
        {
            WireBlock wireblock = getPropBlock(i, FT_INT4_ARRAY);
            int j = wireblock.readInt();
            int ints[] = new int[j];
            for(int k = 0; k < j; k++)
                ints[k] = wireblock.readInt();

            return ints;
        }

        public short getShort(int i)
          throws TipcException
        {
            WireBlock wireblock = getPropBlock(i, FT_INT2);
            short value = wireblock.readShort();
            return value;
        }

        public String getStr(int i)
          throws TipcException
        {
            WireBlock wireblock = getPropBlock(i, FT_STR);
            String s = wireblock.readString();
            return s;
        }

        public String[] getStrArray(int i)
          throws TipcException
        {
            WireBlock wireblock = getPropBlock(i, FT_STR_ARRAY);
            int j = wireblock.readInt();
            wireblock.skip(j * 8);
            String strs[] = new String[j];
            for(int k = 0; k < j; k++)
                strs[k] = wireblock.readString();

            return strs;
        }

        public WireBlock[] getBlocks()
        {
            if(expanded)
            {
                WireBlock blocks[] = new WireBlock[props.size()];
                for(int i = 0; i < props.size(); i++)
                    blocks[i] = (WireBlock)props.elementAt(i);

                return blocks;
            }
            WireBlock blocks1[] = new WireBlock[1];
            blocks1[0] = packed;
            return blocks1;
        }

        public int byteSize()
        {
            if(expanded)
            {
                int i = 0;
                for(int j = 0; j < props.size(); j++)
                    i += ((WireBlock)props.elementAt(j)).getSize();

                return i;
            } else
            {
                return packed.getSize();
            }
        }

        private WireBlock newPropBlock(int i, int j, int k)
        {
            int l = k + 4;
            int i1 = l % 8;
            if(i1 != 0)
                l += 8 - i1;
            WireBlock wireblock = new WireBlock(l);
            wireblock.writeShort((short)(l / 8));
            wireblock.writeByte((byte)i);
            wireblock.writeByte((byte)j);
            return wireblock;
        }

        public void putBinary(int i, byte bytes[], int j, int k)
          throws TipcException
        {
            WireBlock wireblock = allocProp(i, FT_BINARY, k + 12);
            wireblock.writeInt(k);
            wireblock.writeByte((byte)FT_BINARY);
            wireblock.writeByte((byte)41);
            wireblock.writeShort((short)437);
            wireblock.writeInt(k);
            wireblock.write(bytes, j, k);
            wireblock.alignWrite();
            props.addElement(wireblock);
        }

        public void putDouble(int i, double d1)
        {
            WireBlock wireblock = allocProp(i, FT_REAL8, 8);
            wireblock.writeInt(1);
            wireblock.writeDouble(d1);
            wireblock.alignWrite();
            props.addElement(wireblock);
        }

        public void putInt(int i, int j)
        {
            WireBlock wireblock = allocProp(i, FT_INT4, 4);
            wireblock.writeInt(j);
            wireblock.alignWrite();
            props.addElement(wireblock);
        }

        public void putIntArray(int i, int ints[], int j, int k)
        {
            WireBlock wireblock = allocProp(i, FT_INT4_ARRAY, k * 4 + 1);
            wireblock.writeInt(k);
            for(int l = j; l < j + k; l++)
                wireblock.writeInt(ints[l]);

            wireblock.alignWrite();
            props.addElement(wireblock);
        }

        public void putShort(int i, short value)
        {
            WireBlock wireblock = allocProp(i, FT_INT2, 2);
            wireblock.writeShort(value);
            wireblock.alignWrite();
            props.addElement(wireblock);
        }

        public void putStr(int i, String s)
        {
            if(s == null)
                return;
            WireBlock wireblock = allocProp(i, FT_STR, Tut.convertUcs2ToUtf8(s).length);
            wireblock.writeString(s);
            wireblock.alignWrite();
            props.addElement(wireblock);
        }

        public void putStrArray(int i, String strs[], int j, int k)
          throws TipcBadArgumentException
        {
            if(strs == null)
                return;
            int l = 0;
            for(int l1 = j; l1 < j + k; l1++)
                l += Tut.convertUcs2ToUtf8(strs[l1]).length;

            l += 4 + 8 * k;
            WireBlock wireblock = allocProp(i, FT_STR_ARRAY, l);
            wireblock.writeInt(k);
            wireblock.reserve(8 * k);
            for(int i1 = j; i1 < j + k; i1++)
                wireblock.writeString(strs[i1]);

            wireblock.alignWrite();
            props.addElement(wireblock);
        }

        private WireBlock getPropBlock(int i, int j)
          throws TipcException
        {
            int k = findPropIndex(i);
            if(k < 0)
                throw new TipcNotFoundException((new StringBuffer("property ")).append(i).append(" does not exist.").toString());
            int i1 = 0;
            WireBlock wireblock;
            if(expanded)
            {
                wireblock = (WireBlock)props.elementAt(k);
                wireblock.readPos = 2;
                i1 = wireblock.readByte();
                wireblock.readPos = 4;
            } else
            {
                wireblock = packed;
                int l = wireblock.readPos;
                wireblock.readPos = l - 2;
                i1 = wireblock.readByte();
                wireblock.readPos = l;
            }
            if(j != i1)
                throw new TipcNotFoundException((new StringBuffer("property <")).append(i).append("> is of type <").append(i1).append("> not of type <").append(j).append(">").toString());
            else
                return wireblock;
        }

        private WireBlock allocProp(int i, int j, int k)
        {
            if(!expanded)
                loadProps();
            int l = findPropIndex(i);
            if(l >= 0)
                props.removeElementAt(l);
            WireBlock wireblock = newPropBlock(j, i, k);
            return wireblock;
        }

        private void loadProps()
        {
            props = new Vector();
            packed.readPos = 0;
            int i = 0;
            do
            {
                int j = packed.readPos;
                int k = packed.readShort() * 8;
                props.addElement(new WireBlock(packed, j, k));
                packed.readPos = j + k;
                if(packed.readPos >= packed.getSize())
                    break;
                i++;
            } while(true);
            expanded = true;
        }

    }


    class NamedField
    {
        public String name;
        public int index;
    }

}
