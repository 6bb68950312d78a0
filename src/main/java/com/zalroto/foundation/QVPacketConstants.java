/*
 * Declares the short codes that packets carry in their two-byte version/type header field, which
 * the packet class switches on to choose a decoder.
 */
package com.zalroto.foundation;

public interface QVPacketConstants {

   /**
    * Each type code below counts up by one from this value, starting at 257.
    */
   public static final short PROTOCOL_VERSION = 256;

   public static final short VT_ACK_HELLO = 257;

   public static final short VT_BYTE_ARRAY = 258;

   public static final short VT_DOUBLE_ARRAY = 259;

   public static final short VT_FLOAT_ARRAY = 260;

   public static final short VT_INT_ARRAY = 261;

   public static final short VT_LONG_ARRAY = 262;

   public static final short VT_PACKET_ARRAY = 263;

   public static final short VT_PROPERTIES = 264;

   public static final short VT_SERIALIZED_OBJECT = 265;

   public static final short VT_SHORT_ARRAY = 266;

   public static final short VT_STATUS_MESSAGE = 267;

   public static final short VT_STRING = 268;

   public static final short VT_STRING_ARRAY = 269;

}
