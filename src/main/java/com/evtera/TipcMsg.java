package com.evtera;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Message.
 * <p>
 * Once created, the fields can be accessed via calls like getCurrent(), nextX, addX ... setCurrent ...
 *
 * <p><br></p>
 * Supported message field data types.
 * <ul>
 * <li>FT_INVALID           - Invalid
 * <li>FT_CHAR              - One byte 8859-1 LATIN-1 (ISO-LATIN-1) character.
 * <li>FT_BINARY            - Binary data, e.g. byte[].
 * <li>FT_STR               - UTF-16 (Java UTF-16) string, e.g. String.
 * <li>FT_STR_ARRAY         - UTF-16 (Java UTF-16) string array, e.g. String[].
 * <li>FT_INT2              - 2-byte signed integer, e.g. short.
 * <li>FT_INT2_ARRAY        - 2-byte signed integer array, e.g. short[].
 * <li>FT_INT4              - 4-byte signed integer, e.g. int.
 * <li>FT_INT4_ARRAY        - 4-byte signed integer array, e.g. int[].
 * <li>FT_INT8              - 8-byte signed integer, e.g. long.
 * <li>FT_INT8_ARRAY        - 8-byte signed integer array, e.g. long[].
 * <li>FT_REAL4             - 4-byte float value, e.g. float.
 * <li>FT_REAL8             - 8-byte double value, e.g. double.
 * <li>FT_REAL4_ARRAY       - 4-byte float array, e.g. float[].
 * <li>FT_REAL8_ARRAY       - 8-byte double array, e.g. double[].
 * <li>FT_REAL16            - 16-byte real value
 * <li>FT_MSG               - embedded TipcMsg
 * <li>FT_MSG_ARRAY         - TipcMsg array
 * <li>FT_GUID              - Globally unique id field
 * <li>FT_GUID_ARRAY        - Array of globally unique id's
 * <li>FT_MSGID             - Message id field
 * <li>FT_MSGID_ARRAY       - Array of message id's
 * <li>FT_XML               - XML data.
 * <li>FT_TIMESTAMP         - Timestamp
 * <li>FT_TIMESTAMP_ARRAY   - Timestamp array
 * <li>FT_UTF8              - UTF-8 formatted string
 * <li>FT_UTF8_ARRAY        - Array of UTF-8 formatted strings
 * <li>FT_BOOL              - Boolean data
 * <li>FT_BOOL_ARRAY        - Array of Boolean data
 * <li>FT_BYTE              - Signed byte data that can hold values of -128 to 127.
 * </ul>
 */

public interface TipcMsg extends TipcDefs, Cloneable {
    /* Field type codes */
    /** <i>Invalid</i> */
    final static int FT_INVALID = 0;
    /** <i>One byte 8859-1 LATIN-1 (ISO-LATIN-1) character.</i> */
    final static int FT_CHAR = 1;
    /** <i>Binary data, e.g. byte[].</i> */
    final static int FT_BINARY = 2;
    /** <i>UTF-16 (Java UTF-16) string, e.g. String.</i> */
    final static int FT_STR = 3;
    /** <i>UTF-16 (Java UTF-16) string array, e.g. String[].</i> */
    final static int FT_STR_ARRAY = 4;
    /** <i>2-byte signed integer, e.g. short.</i> */
    final static int FT_INT2 = 5;
    /** <i>2-byte signed integer array, e.g. short[].</i> */
    final static int FT_INT2_ARRAY = 6;
    /** <i>4-byte signed integer, e.g. int.</i> */
    final static int FT_INT4 = 7;
    /** <i>4-byte signed integer array, e.g. int[].</i> */
    final static int FT_INT4_ARRAY = 8;
    /** <i>8-byte signed integer, e.g. long.</i> */
    final static int FT_INT8 = 9;
    /** <i>8-byte signed integer array, e.g. long[].</i> */
    final static int FT_INT8_ARRAY = 10;
    /** <i>4-byte float value, e.g. float.</i> */
    final static int FT_REAL4 = 11;
    /** <i>4-byte float array, e.g. float[].</i> */
    final static int FT_REAL4_ARRAY = 12;
    /** <i>8-byte double value, e.g. double.</i> */
    final static int FT_REAL8 = 13;
    /** <i>8-byte double array, e.g. double[].</i> */
    final static int FT_REAL8_ARRAY = 14;
    /** <i>16-byte real value.</i> */
    final static int FT_REAL16 = 15;
    /** <i>16-byte real array.</i> */
    final static int FT_REAL16_ARRAY = 16;
    /** <i>Embedded TipcMsg.</i> */
    final static int FT_MSG = 17;
    /** <i>Array of TipcMsgs.</i> */
    final static int FT_MSG_ARRAY = 18;
    /** <i>Globally unique id field</i> */
    final static int FT_GUID = 64;
    /** <i>Array of globally unique id's</i> */
    final static int FT_GUID_ARRAY = 65;
    /** <i>Message id field</i> */
    final static int FT_MSGID = 66;
    /** <i>Array of message id's</i> */
    final static int FT_MSGID_ARRAY = 67;
    /** <i>XML data.</i> */
    final static int FT_XML = 70;
    /** <i>Timestamp</i> */
    final static int FT_TIMESTAMP = 71;
    /** <i>Timestamp array</i> */
    final static int FT_TIMESTAMP_ARRAY = 72;
    /** <i>UTF-8 formatted string</i> */
    final static int FT_UTF8 = 73;
    /** <i>Array of UTF-8 formatted strings</i> */
    final static int FT_UTF8_ARRAY = 74;
    /** <i>Boolean data.</i> */
    final static int FT_BOOL = 75;
    /** <i>Array of Boolean data.</i> */
    final static int FT_BOOL_ARRAY = 76;
    /** <i>Single byte that can hold values -128->127.</i> */
    final static int FT_BYTE = 77;

    /** Unused property. */
    final static int PROP_UNUSED = -128;
    /** RT server number arr. */
    final static int PROP_RTSERVER_NUM_ARRAY = -127;
    /** RT server name arr. */
    final static int PROP_RTSERVER_NAME_ARRAY = -126;
    /** Destination RT server number arr. */
    final static int PROP_DEST_SERVER_NUM_ARRAY = -125;
    /** Destination RT server name arr. */
    final static int PROP_DEST_SERVER_NAME_ARRAY = -124;
    /** Scope number arr. */
    final static int PROP_SCOPE_NUM_ARRAY = -123;
    /** Scope name arr. */
    final static int PROP_SCOPE_NAME_ARRAY = -122;
    /** Destination client number arr. */
    final static int PROP_DEST_CLIENT_NUM_ARRAY = -121;
    /** Destination client name arr. */
    final static int PROP_DEST_CLIENT_NAME_ARRAY = -120;
    /** LB mode. */
    final static int PROP_LB_MODE_NUM = -119;
    /** Delivery timeout. */
    final static int PROP_TMP_DELIVERY_TIMEOUT = -118;
    /** Sender. */
    final static int PROP_SENDER_STR = -117;
    /** Sender server. */
    final static int PROP_SENDER_SERVER_STR = -116;
    /** Destination. */
    final static int PROP_DEST_STR = -115;
    /** Application. */
    final static int PROP_APP_STR = -114;
    /** Destination server arr. */
    final static int PROP_DEST_SERVER_STR_ARRAY = -113;
    /** Scope arr. */
    final static int PROP_SCOPE_STR_ARRAY = -112;
    /** Destination client arr. */
    final static int PROP_DEST_CLIENT_STR_ARRAY = -111;
    /** Local delivery. */
    final static int PROP_LOCAL_DELIVERY = -110;
    /** Field name arr. */
    final static int PROP_FIELD_NAME_ARRAY = -109;
    /** Field index arr. */
    final static int PROP_FIELD_INDEX_ARRAY = -108;
    /** Group sender id. */
    final static int PROP_GROUP_SENDER_ID_NUM = -107;
    /** Group dest id arr. */
    final static int PROP_GROUP_DEST_ID_NUM_ARRAY = -106;
	/** Message id. */
    final static int PROP_MESSAGE_ID_STR = -105;
	/** Correlation id. */
    final static int PROP_CORRELATION_ID_STR = -104;
	/** Reply-to destination. */
    final static int PROP_REPLY_TO_DEST_STR = -103;
	/** Expiration. */
    final static int PROP_EXPIRATION_NUM = -102;
	/** Sender timestamp. */
    final static int PROP_SENDER_TIMESTAMP_NUM = -101;    
	/** JMS properties field. */
    final static int PROP_JMS_PROPERTIES_FIELD = -6;

    /** JMS type field. */
    final static int PROP_JMS_TYPE_FIELD = -5;

    /** First SQ property. */
    final static int PROP_SQ_START = -4;
    /** SQ property 1. */
    final static int PROP_SQ_1 = -4;
    /** SQ property 2. */
    final static int PROP_SQ_2 = -3;
    /** SQ property 3. */
    final static int PROP_SQ_3 = -2;
    /** SQ property 4. */
    final static int PROP_SQ_4 = -1;
 
/*--Unnamed Field Methods ---------------------------------------------------*/

    /**
     * Set unnamed int2.
     * @param     data number value
     */
    void                       appendInt2(short data);

    /**
     * Set unnamed int2 array.
     * @param     data number array
     */
    void                       appendInt2Array(short[] data);
  
    /**
     * Set unnamed int2 array.
     * @param     data number array
     * @param     index  starting array index
     * @param     size array size
     */
    void                       appendInt2Array(short[] data,
					       int index,
                                               int size);
  
    /**
     * Set unnamed int4.
     * @param     data number value
     */
    void                       appendInt4(int data);
  
    /**
     * Set unnamed int4 array.
     * @param     data number array
     */
    void                       appendInt4Array(int[] data);
   
    /**
     * Set unnamed int4 array.
     * @param     data number array
     * @param     index  starting array index
     * @param     size array size
     */
    void                       appendInt4Array(int[] data,
                                               int index,
                                               int size);
   
    /**
     * Set unnamed int8.
     * @param     data number value
     */
    void                       appendInt8(long data);
   
    /**
     * Set unnamed int8 array.
     * @param     data number array
     */
    void                       appendInt8Array(long[] data);
  
    /**
     * Set unnamed int8 array.
     * @param     data number array
     * @param     index  starting array index
     * @param     size array size
     */
    void                       appendInt8Array(long[] data,
                                               int index,
                                               int size);
   
    /**
     * Set unnamed real4.
     * @param     data number value
     */
    void                       appendReal4(float data);  
    
    /**
     * Set unnamed real4 array.
     * @param     data number array
     */
    void                       appendReal4Array(float[] data);
   
    /**
     * Set unnamed real4 array.
     * @param     data number array
     * @param     index starting array index
     * @param     size array size
     */
    void                       appendReal4Array(float[] data,
                                                int index,
                                                int size);
   
    /**
     * Set unnamed real8.
     * @param     data number value
     */
    void                       appendReal8(double data);
   
    /**
     * Set unnamed real8 array.
     * @param     data number array
     */
    void                       appendReal8Array(double[] data);
   
    /**
     * Set unnamed real8 array.
     * @param     data number array
     * @param     index starting array index
     * @param     size array size
     */
    void                       appendReal8Array(double[] data,
                                                int index,
                                                int size);
    
    /**
     * Set unnamed message field.
     * @param     data message value
     */
    void                       appendMsg(TipcMsg data);
   
    /**
     * Set unnamed message field array.
     * @param     data message array
     */
    void                       appendMsgArray(TipcMsg[] data);
 
    /**
     * Set unnamed message field array.
     * @param     data message array
     * @param     index  starting array index
     * @param     size array size
     */
    void                       appendMsgArray(TipcMsg[] data,
					      int index,
                                              int size);
    
    /**
     * Set unnamed binary.
     * @param     data binary value
     */
    void                       appendBinary(byte[] data);
   
    /**
     * Set unnamed binary.
     * @param     data binary value
     * @param     index starting array index
     * @param     size array size
     */
    void                       appendBinary(byte[] data,
                                            int index,
                                            int size);
    
    /**
     * Set unnamed string.
     * @param     data string value
     */
    void                       appendStr(String data);
  
    /**
     * Set unnamed string array.
     * @param     data string array
     */
    void                       appendStrArray(String[] data);
                 
    /**
     * Set unnamed string array.
     * @param     data string array
     * @param     index  starting array index
     * @param     size array size
     */
    void                       appendStrArray(String[] data,
                                              int index, 
                                              int size);
   
    /**
     * Set unnamed utf8
     * @param     data  utf8 string
     */
     void                       appendUtf8(String data);
     
     /**
     * Set unnamed utf8 string array.
     * @param     data string array
     */
    void                       appendUtf8Array(String[] data);
                 
    /**
     * Set unnamed utf8 string array.
     * @param     data string array
     * @param     index  starting array index
     * @param     size array size
     */
    void                       appendUtf8Array(String[] data,
                                              int index, 
                                              int size);         

    /**
     * Set unnamed boolean data.
     * @param     data  boolean data
     */
    void                       appendBool(boolean data);
    
    /**
     * Set unnamed boolean arrays.
     * @param     data  boolean array
     */
    void                       appendBoolArray(boolean[] data);
    
    /**
     * Set unnamed boolean arrays.
     * @param     data  boolean array
     * @param     index  starting offset
     * @param     size  size of array
     */
    void                       appendBoolArray(boolean[] data, int index, int size);

    /**
     * Set unnamed GUID field.
     * @param     data GUID bytes
     * @param offset starting offset
     */
    void                       appendGuid(byte[] data, int offset);
     
    /**
     * Set unnamed GUID array field.
     * @param     data GUID array
     * @param offset starting offset
     * @param size length
     */
    void                       appendGuidArray(byte[][] data,
		    		            int offset,
				            int size);

    /**
     * Set unnamed message id field.
     * @param     data message id bytes
     * @param offset starting offset
     */
    void                       appendMsgId(byte[] data, int offset);
     
    /**
     * Set unnamed message id array field.
     * @param     data message id array
     * @param offset starting offset
     * @param size length
     */
    void                       appendMsgIdArray(byte[][] data,
		    		            int offset,
				            int size);


    /**
     * Set unnamed XML field.
     * @param     xml  XML value
     */
    void                       appendXml(TutXml xml);
                  
/*--Named Field Methods ------------------------------------------------------*/

    /**
     * Set named string field.
     * @param     name  name of the field
     * @param     data  string value
     * @exception TipcException invalid arguments
     */
    void                       addNamedStr(String name,
	                                   String data)
                                        throws TipcException;
             
    /**
     * Set named string array.
     * @param     name  name of the field
     * @param     data string array
     * @param     index  starting array index
     * @param     size array size
     * @exception TipcException  on error
     */
    void                       addNamedStrArray(String name,
                                                String[] data,
                                                int index, 
                                                int size)
                                                throws TipcException;
        
    /**
     * Set named int2.
     * @param     name  name of the field
     * @param     data number value
     * @exception TipcException invalid arguments
     */
    void                      addNamedInt2(String name, short data)
                                              throws TipcException;

    /**
     * Set named int2 array.
     * @param     name  name of the field
     * @param     data number array
     * @param     index  starting array index
     * @param     size array size
     * @exception TipcException invalid arguments
     */
    void                       addNamedInt2Array(String name, short[] data,
                                              int index,
                                              int size)
                                              throws TipcException;
      
    /**
     * Set named int4.
     * @param     name  name of the field
     * @param     data number value
     * @exception TipcException invalid arguments
     */
    void                       addNamedInt4(String name, int data)
                                              throws TipcException;

    /**
     * Set named int4 array.
     * @param     name  name of the field
     * @param     data number array
     * @param     index  starting array index
     * @param     size array size
     * @exception TipcException invalid arguments
     */
    void                       addNamedInt4Array(String name, int[] data,
                                              int index,
                                              int size)
                                              throws TipcException;

    /**
     * Set named int8.
     * @param     name  name of the field
     * @param     data number value
     * @exception TipcException invalid arguments
     */
    void                       addNamedInt8(String name, long data)
                                               throws TipcException;

    /**
     * Set named int8 array.
     * @param     name  name of the field
     * @param     data number array
     * @param     index  starting array index
     * @param     size array size
     * @exception TipcException invalid arguments
     */
    void                       addNamedInt8Array(String name, long[] data,
                                              int index,
                                              int size)
                                              throws TipcException;
      
    /**
     * Set named real4.
     * @param     name  name of the field
     * @param     data number value
     * @exception TipcException invalid arguments
     */
    void                       addNamedReal4(String name, float data)
                                               throws TipcException;

    /**
     * Set named real4 array.
     * @param     name  name of the field
     * @param     data number array
     * @param     index  starting array index
     * @param     size array size
     * @exception TipcException invalid arguments
     */
    void                       addNamedReal4Array(String name, float[] data,
                                              int index,
                                              int size)
                                              throws TipcException;
       
    /**
     * Set named real8.
     * @param     name  name of the field
     * @param     data number value
     * @exception TipcException invalid arguments
     */
    void                       addNamedReal8(String name, double data)
                                               throws TipcException;

    /**
     * Set named real8 array.
     * @param     name  name of the field
     * @param     data number array
     * @param     index  starting array index
     * @param     size array size
     * @exception TipcException invalid arguments
     */
    void                       addNamedReal8Array(String name, double[] data,
                                              int index,
                                              int size)
                                              throws TipcException;
        
    /**
     * Set named message field.
     * @param     name  name of the field
     * @param     data message value
     * @exception TipcException invalid arguments
     */
    void                       addNamedMsg(String name, TipcMsg data)
                                               throws TipcException;

    /**
     * Set named message field array.
     * @param     name  name of the field
     * @param     data message array
     * @param     index  starting array index
     * @param     size array size
     * @exception TipcException invalid arguments
     */
    void                       addNamedMsgArray(String name,
					        TipcMsg[] data,
                                                int index,
                                                int size)
                                                throws TipcException;
        
    /**
     * Set named binary.
     * @param     name  name of the field
     * @param     data binary value
     * @param     index  starting array index
     * @param     size array size
     * @exception TipcException invalid arguments
     */
    void                       addNamedBinary(String name, byte[] data,
                                              int index,
                                              int size)
                                              throws TipcException;
        
    /**
     * Set named utf8 string 
     * @param     name  field name
     * @param     data  utf8 string
     * @exception TipcException
     */
    void                      addNamedUtf8(String name,
	                                   String data)
                                           throws TipcException;

    /**
     * Set named utf8 arrays
     * @param     name  name of the field
     * @param     data  array of utf8 string data
     * @param     index  starting offset
     * @param     size of array
     * @exception TipcException
     */
    void                      addNamedUtf8Array(String name,
                                                String[] data,
                                                int index,
                                                int size)
                                             throws TipcException;
 
    /**
     * Set named boolean data 
     * @param     name  field name
     * @param     data  boolean data
     * @exception TipcException
     */
    void                      addNamedBool(String name,
	                                   boolean data)
                                           throws TipcException;

    /**
     * Set named boolean arrays
     * @param     name  name of the field
     * @param     data  array of boolean data
     * @param     index  starting offset
     * @param     size of array
     * @exception TipcException
     */
    void                      addNamedBoolArray(String name,
                                                boolean[] data,
                                                int index,
                                                int size)
                                             throws TipcException;

    /**
     * Set named GUID field.
     * @param     name  name of the field
     * @param     data GUID bytes
     * @param offset starting offset
     * @exception TipcException invalid arguments
     */
    void                      addNamedGuid(String name, 
	                                   byte[] data, int offset)
			              throws TipcException;


    /**
     * Set named GUID array.
     * @param     name  name of the field
     * @param     data GUID array
     * @param offset starting offset
     * @param size length
     * @exception TipcException invalid arguments
     */
    void                      addNamedGuidArray(String name, 
	                                   byte[][] data,
					   int offset,
				           int size)
			              throws TipcException;


    /**
     * Set named message id field.
     * @param     name  name of the field
     * @param     data message id bytes
     * @param offset starting offset
     * @exception TipcException invalid arguments
     */
    void                      addNamedMsgId(String name, 
	                                   byte[] data, int offset)
			              throws TipcException;


    /**
     * Set named message id array.
     * @param     name  name of the field
     * @param     data message id array
     * @param offset starting offset
     * @param size length
     * @exception TipcException invalid arguments
     */
    void                      addNamedMsgIdArray(String name, 
	                                   byte[][] data,
					   int offset,
				           int size)
			              throws TipcException;

    /**
     * Set unnamed char field.
     * @param     data  character value
     */
    void                       appendChar(byte data);


    /**
     * Set unnamed char field.
     * @param     data  character value
     */
    void                       appendChar(char data);


    /**
     * Set unnamed byte field.
     * @param     data  byte value
     */
    void                       appendByte(byte data);


    /**
     * Set unnamed object field.
     * @param     data  object value
     * @exception TipcIOException on error
     */
    void                       appendObject(Object data) throws TipcIOException;


    /**
     * Set named char field.
     * @param name    field name
     * @param     data  character value
     * @exception TipcException invalid arguments
     */
    void                      addNamedChar(String name, byte data)
			              throws TipcException;


    /**
     * Set named char field.
     * @param name    field name
     * @param     data  character value
     * @exception TipcException invalid arguments
     */
    void                      addNamedChar(String name, char data)
			              throws TipcException;


    /**
     * Set named byte field.
     * @param name    field name
     * @param     data  byte value
     * @exception TipcException invalid arguments
     */
    void                      addNamedByte(String name, byte data)
			              throws TipcException;


    /**
     * Set named object field.
     * @param name    field name
     * @param     data  object value
     * @exception TipcException invalid arguments
     */
    void                       addNamedObject(String name, Object data) throws TipcException;


    /**
     * Returns whether the message is read-only.
     */
    boolean                    getReadOnly();


    /**
     * Returns a copy of the message as a byte array.
     * @exception TipcException on error
     */
    byte[]                     toByteArray() throws TipcException;

    /**
     * Returns the packet size of the message.
     */
    int                        getPacketSize();

    /**
     * Returns the current field number.
     */
    int                        getCurrent();

    /**
     * Returns true if a named field exists.
     */
    boolean                    existsNamed(String name)
                               throws TipcException;

    /**
     * Returns the number of fields.
     */
    int                       getNumFields();   

    /**
     * Deletes the current field.
     */
    void                      deleteCurrent() throws TipcException;

    /**
     * Deletes a field by number.
     */
    void                      deleteField(int i)
                              throws TipcException;

    /**
     * Deletes a named field.
     */
    void                      deleteNamedField(String name)
                              throws TipcException;

    /**
     * Fetches the type of a named field.
     * @param name name of the field.
     * @return type of the field.
     */
    public int                      getTypeNamed(String name)
                              throws TipcException;
				       
    /**
     * Returns field name of current field.
     */
    String                    getNameCurrent() throws TipcException;   

    /**
     * Sets the current field number by name
     * @param name name of the field
     * @exception TipcException on error
     */
    void                      setNameCurrent(String name)
                                             throws TipcException;

    /**
     * Sets the current field number by number.
     * @param count field number
     * @exception TipcException on error
     */
    void                      setCurrent(int count) throws TipcException;

    /**
     * Sets the number of fields.
     * @param count number of fields
     * @exception TipcBadArgumentException on error
     */
    void                      setNumFields(int count)
                                  throws TipcBadArgumentException;   
			      
    /**
     * Fetches the type of the message.
     */			      
    TipcMt                	  getType();  


    /**
     * Sets a type of the message.
     * @param mt type of the message.
     */
    void                      setType(TipcMt mt)
                                  throws TipcBadArgumentException;
		   
    /**
     * Fetches subject of the message.
     * @return returns subject of the message.
     */
    String                    getDest();   


    /**
     * Sets subject of the message.
     */
    void                      setDest(String dest);
    			     
    /**
     * Gets sender subject of the message.
     */
    String                    getSender();  


    /**
     * Sets sender name of the message. 
     */
    void                      setSender(String name);
			      
    

    /**
     * Fetches reply subject of the message.
     */
    String                    getReplyTo();  
    

    /**
     * Fetches correlation Id string for this message 
     */
    String                    getCorrelationId();  

    /**
     * Fetches the message id for this message 
     */
    String                    getMessageId();  
		       
    			       
    			       
  /**
   * Takes no input and returns nothing. getMessageId is the declared way to read a message id.
   */
  public void generateMessageId();

    /**
     * Sets the message's local delivery flag
     */
    void                       setLocalDelivery(boolean bFlag);
    
    /**
     * Gets the message's local delivery flag
     */
    boolean                       getLocalDelivery();

  /**
   * Sets the priorty of this message.
   */
  public void setPriority(short pri);

  /**
   * Gets the priorty of this message.
   */
  public short getPriority();
  
  /**
   * Sets the delivery mode of this message.
   */
  public void setDeliveryMode(int mode) throws TipcBadArgumentException;

  /**
   * Gets the delivery mode of this message.
   */
  public int getDeliveryMode();
  
  /**
   * Sets the delivery timeout for this message
   */
  public void setDeliveryTimeout(double delivery)
      throws TipcBadArgumentException;

  /**
   *  Get the delivery timeout
   */
  public double getDeliveryTimeout();

    /**
     * Sets the expiration time for a message
     */
    void setExpiration(double exp) throws TipcBadArgumentException;

    /**
     * Get the expiration time of the message
     */
    double getExpiration() ;	
          
  /**
   * Sets the load balancing mode of this message.
   */
  public void setLbMode(int lbMode) throws TipcBadArgumentException;

  /**
   *  Get the load balancing mode
   */
  public int getLbMode();

    /**
     * Sets the sender timestamp of this message
     */
    public void setSenderTimestamp(double timestamp) throws TipcBadArgumentException;

    /**
     * Gets the sender timestamp of this message
     */
    double getSenderTimestamp();

    /**
     * Gets the arrival Timestamp of this message
     */
    double getArrivalTimestamp();

    /**
     * Declares TipcBadArgumentException, like setSenderTimestamp. The value is a double, the same
     * type getArrivalTimestamp returns.
     */
    void setArrivalTimestamp(double timestamp) throws TipcBadArgumentException;

    /**
     * setDest and setSender declare no exception, but setReplyTo declares
     * TipcBadArgumentException, so every caller must catch or declare it.
     */
    public void setReplyTo(String reply) throws TipcBadArgumentException;

    /**
     * Declares TipcBadArgumentException, like setReplyTo and unlike setDest and setSender.
     */
    public void setCorrelationId(String corrId) throws TipcBadArgumentException;
    
    /**
     * getSeqNum and setSeqNum are a plain int pair, and setSeqNum declares no checked exception.
     */
    public int getSeqNum();
    public void setSeqNum(int seqNum);
    
    /**
     * Both encrypt and decrypt return a TipcMsg rather than void, so callers must keep the
     * returned message. The signature does not say whether it is this instance or a new one.
     */
    public TipcMsg encrypt() throws TipcException;    
    public TipcMsg decrypt() throws TipcException;
    
    /** 
     * Destroys the message.
     */
    public void destroy() throws TipcException;
    
    /**
     * Returns an int, the same type as the FT_ field type codes above. Those codes are not
     * contiguous: 0 to 18, 64 to 67, then 70 to 77.
     */
    public int nextType() throws TipcException;
    /**
     * Returns a boolean rather than a field value, unlike the other next readers.
     */
    public boolean nextUnknown() throws TipcException;

    /**
     * Like every nextX reader, this reads at the current field position, which getCurrent reports
     * and setCurrent or setNameCurrent move. Each reader declares TipcException for failure.
     */
    public TipcMsg nextMsg() throws TipcException;

    public byte[] nextMsgId() throws TipcException;
    
    public boolean nextBool() throws TipcException;
    /**
     * FT_BYTE is signed, -128 to 127, the same range as a Java byte.
     */
    public byte nextByte() throws TipcException;
    /**
     * FT_CHAR is documented as a one-byte Latin-1 character, while this returns a 16-bit Java
     * char.
     */
    public char nextChar() throws TipcException;
    public String nextStr() throws TipcException;

    /**
     * nextInt2, nextInt4 and nextInt8 return short, int and long, the 2-, 4- and 8-byte signed
     * sizes that FT_INT2, FT_INT4 and FT_INT8 describe.
     */
    public short nextInt2() throws TipcException;
    public int nextInt4() throws TipcException;
    public long nextInt8() throws TipcException;
    /**
     * nextReal4 and nextReal8 return float and double, the 4- and 8-byte sizes of FT_REAL4 and
     * FT_REAL8.
     */
    public float nextReal4() throws TipcException;
    public double nextReal8() throws TipcException;

    /**
     * GUIDs and message ids come back as raw byte[], not as a String or a dedicated id type.
     */
    public byte[] nextGuid() throws TipcException;
    /**
     * Declared to throw Exception rather than TipcException, unlike the other next readers, so a
     * catch of TipcException alone does not satisfy the compiler around this call.
     */
    public Object nextObject() throws Exception;
    public byte[] nextBinary() throws TipcException;
    /**
     * XML fields are read as TutXml, the same type appendXml and addNamedXml take, not as String.
     */
    public TutXml nextXml() throws TipcException;


    /**
     * These overloads take a caller-supplied array and a starting index and return an int rather
     * than an array. The caller owns arr and must size it. The no-argument forms further down
     * return the array itself.
     */
    public int nextMsgArray(TipcMsg[] arr, int index) throws TipcException;
    public int nextMsgIdArray(byte[][] arr, int index) throws TipcException;
    public int nextGuidArray(byte[][] arr, int index) throws TipcException;
    public int nextBoolArray(boolean[] arr,int index) throws TipcException;
    public int nextStrArray(String[] arr,int index) throws TipcException;
    public int nextInt2Array(short[] arr, int index) throws TipcException;
    public int nextInt4Array(int[] arr, int index) throws TipcException;
    public int nextInt8Array(long[] arr, int index) throws TipcException;
    public int nextReal4Array(float[] arr, int index) throws TipcException;
    public int nextReal8Array(double[] arr, int index) throws TipcException;
    /**
     * nextBinary has two forms: this one takes a byte[] and a starting index and returns an int,
     * and the one above returns a byte[].
     */
    public int nextBinary(byte[] data, int index) throws TipcException;
    public int nextUtf8Array(String[] arr,int index) throws TipcException;
    /**
     * Returns a Java String like nextStr, but FT_UTF8 (73) and FT_STR (3) are different field type
     * codes.
     */
    public String nextUtf8() throws TipcException;

    /**
     * These forms take no array from the caller and return the field's data as an array, in place
     * of the int the index-taking overloads return.
     */
    public TipcMsg[] nextMsgArray() throws TipcException;
    public byte[][] nextMsgIdArray() throws TipcException;
    public byte[][] nextGuidArray() throws TipcException;
    public boolean[] nextBoolArray() throws TipcException;
    public String[] nextStrArray() throws TipcException;
    public short[] nextInt2Array() throws TipcException;
    public int[] nextInt4Array() throws TipcException;
    public long[] nextInt8Array() throws TipcException;
    public float[] nextReal4Array() throws TipcException;
    public double[] nextReal8Array() throws TipcException;
    public String[] nextUtf8Array() throws TipcException;

    /**
     * The getNamed readers look a field up by name instead of reading at the current position.
     * existsNamed can test for the name first, and each reader declares TipcException.
     */
    public byte[] getNamedMsgId(String name) throws TipcException;
    public boolean getNamedBool(String name) throws TipcException;
    public byte getNamedByte(String name) throws TipcException;
    public char getNamedChar(String name) throws TipcException;
    public float getNamedReal4(String name) throws TipcException;
    public double getNamedReal8(String name) throws TipcException;
    public short getNamedInt2(String name) throws TipcException;
    public int getNamedInt4(String name) throws TipcException;
    public long getNamedInt8(String name) throws TipcException;
    public byte[] getNamedGuid(String name) throws TipcException;
    public String getNamedStr(String name) throws TipcException;
    public String getNamedUtf8(String name) throws TipcException;
    public TutXml getNamedXml(String name) throws TipcException; 
    
	/**
	 * Returns a boolean rather than a field value, the named counterpart of nextUnknown.
	 */
	public boolean getNamedUnknown(String name) throws TipcException; 

    
    /**
     * The named array readers have only the form that returns an array. There is no
     * caller-array-and-index overload as there is for the next readers.
     */
    public TipcMsg[] getNamedMsgArray(String name) throws TipcException;
    public byte[][] getNamedMsgIdArray(String name) throws TipcException;
    public byte[][] getNamedGuidArray(String name) throws TipcException;
    public boolean[] getNamedBoolArray(String name) throws TipcException;
    public String[] getNamedStrArray(String name) throws TipcException;
    public short[] getNamedInt2Array(String name) throws TipcException;
    public int[] getNamedInt4Array(String name) throws TipcException;
    public long[] getNamedInt8Array(String name) throws TipcException;
    public float[] getNamedReal4Array(String name) throws TipcException;
    public double[] getNamedReal8Array(String name) throws TipcException;
    public String[] getNamedUtf8Array(String name) throws TipcException;
    
    public TipcMsg getNamedMsg(String name) throws TipcException;
    public byte[] getNamedBinary(String name) throws TipcException;
    /**
     * Like nextObject, this declares Exception rather than TipcException, so callers must catch or
     * declare Exception itself.
     */
    public Object getNamedObject(String name) throws Exception;

    /**
     * Takes an int options and no name. addNamedUnknown is the named form and takes a type
     * instead.
     */
    public void appendUnknown(int options) throws TipcException;
	 
    
    /**
     * Each updateNamed method takes the same arguments as the addNamed method for the same type,
     * with a name first.
     */
    public void updateNamedMsg(String name, TipcMsg msg) throws TipcException;
    /**
     * Like addNamedGuid and appendGuid, this takes an offset but no length. The caller therefore
     * chooses where the GUID bytes start in value but not how many are used.
     */
    public void updateNamedGuid(String name, byte[] value, int offset)
            throws TipcException;
    /**
     * offset and length select the part of arr to store, the role that index and size play in the
     * boolean, string, number and binary array updates below.
     */
    public void updateNamedGuidArray(String name, byte[][] arr, int offset, int length)
            throws TipcException;

    public void updateNamedMsgArray(String name, TipcMsg[] value, int offset, int length)
            throws TipcException;
    /**
     * Takes an offset but no length, as addNamedMsgId and appendMsgId do, so only the start
     * position within value is caller-chosen.
     */
    public void updateNamedMsgId(String name, byte[] value, int offset)
            throws TipcException;
    public void updateNamedMsgIdArray(String name, byte[][] value, int offset, int length)
            throws TipcException;
    /**
     * updateNamedChar has byte and char overloads, matching addNamedChar and appendChar.
     */
    public void updateNamedChar(String name, byte value)
            throws TipcException; 
    /**
     * FT_CHAR holds one Latin-1 byte, so a Java char passed here carries more range than the field
     * type describes.
     */
    public void updateNamedChar(String name, char value)
            throws TipcException;
    /**
     * The byte here is signed, -128 to 127, matching FT_BYTE.
     */
    public void updateNamedByte(String name, byte value)
            throws TipcException; 
    public void updateNamedReal4(String name, float value)
            throws TipcException; 
    public void updateNamedReal8(String name, double value)
            throws TipcException; 
    public void updateNamedInt2(String name, short value)
            throws TipcException;
    public void updateNamedInt4(String name, int value)
            throws TipcException;
    public void updateNamedInt8(String name, long value)
            throws TipcException; 
    public void updateNamedStr(String name, String value)
            throws TipcException; 
    public void updateNamedUtf8(String name, String value)
            throws TipcException; 

    /**
     * Declares only TipcException, narrower than the Exception that getNamedObject declares for
     * reading the same kind of field back.
     */
    public void updateNamedObject(String name, Object value) throws TipcException; 
    
    public void updateNamedBool(String name, boolean value)
            throws TipcException;

    /**
     * index and size select the slice of value to store, as in addNamedBoolArray.
     */
    public void updateNamedBoolArray(String name, boolean[] value, int index, int size)
            throws TipcException;
    public void updateNamedStrArray(String name, String[] value, int index, int size)
            throws TipcException; 
    public void updateNamedInt2Array(String name, short[] value, int index, int size)
            throws TipcException;
    public void updateNamedInt4Array(String name, int[] value, int index, int size)
            throws TipcException;
    public void updateNamedInt8Array(String name, long[] value, int index, int size)
            throws TipcException;
    public void updateNamedReal4Array(String name, float[] value, int index, int size)
            throws TipcException; 
    public void updateNamedReal8Array(String name, double[] value, int index, int size)
            throws TipcException;
    public void updateNamedUtf8Array(String name, String[] value, int index, int size)
            throws TipcException;            
    /**
     * index and size select the slice of value, as in addNamedBinary. getNamedBinary returns a
     * byte[] and takes no range.
     */
    public void updateNamedBinary(String name, byte[] value, int index, int size)
            throws TipcException;
    
    /**
     * Takes a TutXml, the type getNamedXml returns.
     */
    public void updateNamedXml(String name, TutXml value)
            throws TipcException;

    /**
     * type is an int like the FT_ codes. Because those codes skip 19 to 63 and 68 to 69, a bounds
     * check of 0 to 77 does not limit type to a declared code.
     */
    public void addNamedUnknown(String name, int type)
            throws TipcException;

    /**
     * Named counterpart of appendXml, with the same TutXml value type.
     */
    public void addNamedXml(String name, TutXml value)
            throws TipcException;
    	    
    // delete a message property
    public boolean deleteProp(int prop);

    // set the user property for the msg
    public void setUserProp(int intProp);
    
    // get the user property for the msg
    public int getUserProp();
    
    /**
     * Object.clone is protected, so this public redeclaration is what lets callers clone through a
     * TipcMsg reference. The return type stays Object, so the result has to be cast back to
     * TipcMsg.
     */
    public Object clone();
    /**
     * The PROP_ constants above are ints from -128 to -1, the same type as propId. PROP_SQ_START
     * and PROP_SQ_1 are both -4, so the SQ block is the four values -4 through -1. PROP_SQ_START
     * names the first of them and is not a fifth slot.
     */
    void setPropInt(int propId,int userValue)throws TipcException;
    /**
     * off and len select the part of userValue to use. getPropBinary takes no range and returns a
     * byte[].
     */
    void setPropBinary(int propId,byte[] userValue,int off,int len)throws TipcException;
 	/**
 	 * offset and length select the part of userValue to use, as in setPropBinary. getPropStrArray
 	 * returns a String[] and takes no range.
 	 */
 	void setPropStrArray(int propId, String[]userValue,int offset,int length)throws TipcException;
 	void setPropStr(int propId,String userValue)throws TipcException;
 	/**
 	 * Each property value type here (int, short, byte[], String[], String) has a setter paired
 	 * with a getter of the same type, and all of them take the int propId.
 	 */
 	public void setPropShort(int propId,short userValue) throws TipcException;
 	int getPropInt(int propId)throws TipcException;
 	short getPropShort(int propId)throws TipcException;
 	byte[] getPropBinary (int propId)throws TipcException;
 	String[] getPropStrArray (int propId)throws TipcException;
 	String getPropStr (int propId)throws TipcException;
 	/**
 	 * These read the int, real and char formats of the field at the current position. Each returns
 	 * an int and declares TipcException.
 	 */
 	public int getCurrentFieldIntFormat() throws TipcException;
 	public int getCurrentFieldRealFormat() throws TipcException;
 	public int getCurrentFieldCharFormat() throws TipcException;
 	/**
 	 * Reports on the field at the current position. getNamedFieldKnown is the by-name form.
 	 */
 	public boolean getCurrentFieldKnown() throws TipcException;
   
 	/**
 	 * The parameter is spelled Name with a capital N, unlike the name parameters elsewhere.
 	 */
 	boolean getNamedFieldKnown(String Name) throws TipcException;
 	
    /**
     * print has three overloads. This one and the next write to a caller-supplied PrintWriter or
     * PrintStream, and the last takes no destination.
     */
    void    print(PrintWriter output);
    void    print(PrintStream output);
    void	print();
}
