package com.zalroto.foundation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

/**
 * <p>
 * A class for creating Zalroto communications packets.
 */

public final class QVPacket implements QVPacketConstants {

   /**
    * The header length, i.e. the byte offset of the data that goes into a request or response.
    */
   public static final int HEADER_LENGTH = 10;

   public static final int NOT_READY = 2;

   /*
    * Header fields within the byte array.
    * 2 bytes, packet length
    * 2 bytes, byte offset to the tag/value table
    * 4 bytes, user
    * 2 bytes, version and type
    */

   /*
    * Pad the byte array. 
    * Make room for writing out the header fields later.
    */
   private static final byte[] wireHeaderReservation = new byte[HEADER_LENGTH];

   /**
    * The leading unsigned short counts the whole packet including itself, so only length minus 2
    * bytes follow. Bytes 0 and 1 stay zero here and the constructor writes them back from the
    * array length.
    */
   public static QVPacket readFrom(DataInputStream dis) throws IOException {
      int packetLength = dis.readUnsignedShort();
      byte[] byteArray = new byte[packetLength];
      // Blocks until the whole packet arrives, and a stream that ends early throws EOFException.
      dis.readFully(byteArray, 2, packetLength-2);
      return new QVPacket(byteArray);
   }

   public static QVPacket readFrom(InputStream is) throws IOException {
      return readFrom(new DataInputStream(is));
   }

   /**
    * After the header come a reserved zero short, the int code and then the writeUTF message;
    * decodeStatusMessage reads them in the same order.
    */
   public static QVPacket valueOf(int statusCode, String statusMessage) {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);
      try {
         /*
          * write room for the header
          */
         dos.write(wireHeaderReservation);
         /*
          * reserved short, skipped when decoding
          */
         dos.writeShort(0);
         /*
          * status code and message
          */
         dos.writeInt(statusCode);
         // writeUTF prefixes a 2-byte length, so a message over 65535 encoded bytes throws and
         // surfaces as QVError.
         dos.writeUTF(statusMessage);
      } catch (IOException ex) {
         // Writing to a ByteArrayOutputStream fails only on such encoding limits, so the checked
         // exception is rethrown unchecked.
         throw new QVError(ex);
      }
      // There is no tag/value table here, so the constructor sets its offset to the packet end.
      return new QVPacket(VT_STATUS_MESSAGE, baos.toByteArray());
   }

   /**
    * Convert a Properties object into a packet of dictionary id/value pairs.
    *
    * The packet is organized as follows:
    *   header
    *   KEY TAGS
    *      k - short (number of key tags)
    *      + k * 4 byte integers (indices into the tag/value table)
    *   VALUES
    *      + k * 4 byte integers (indices into the tag/value table)
    *   TAG/VALUE TABLE (KEYS OPTIMIZED)
    *      i - 4 byte (tag integer)
    *      w - # bytes in utf-8 string
    * The organization of the values within the tag/value table does not matter.
    * 
    * @param properties Properties object to be converted to a packet.
    * @return QVPacket instance of the packet.
    */
   public static QVPacket valueOf(Properties properties) {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);
      TreeMap<String, Integer> tvMap = new TreeMap<String, Integer>();
      try {
         int nTags = properties.size();
         int tagIndex = 0;
         /*
          * Write room for the header.
          */
         dos.write(wireHeaderReservation);
         /*
          * Number of keys.
          */
         dos.writeShort(nTags);
         /*
          * Set the keys into the tag/value map.
          */
         Set<String> props = (Set) properties.keySet();
         // Keys get tags 1 to k in key set iteration order, matching the count written above.
         for (String key : props) {
            tvMap.put(key, new Integer(++tagIndex));
            dos.writeInt(tagIndex);
         }
         /*
          * Set the values into the tag/value map.
          */
         for (String key : props) {
            // Both loops walk the same unchanged key set, so the i-th value tag pairs with the
            // i-th key tag.
            String value = properties.getProperty(key);
            // Strings are stored once: a value equal to a key or to an earlier value reuses that
            // tag. For example, {a=b, b=c} with a iterated first gives a=1 and b=2, then value b
            // reuses 2 and c gets 3, so the table holds three entries.
            Integer intTag = tvMap.get(value);
            if (intTag == null) {
               intTag = new Integer(++tagIndex);
               tvMap.put(value, intTag);
            }
            dos.writeInt(intTag);
         }
      } catch (IOException ex) {
         throw new QVError(ex);
      }
      // tvMap is keyed by string, so the table is written in string order. Lookup is by tag, so
      // that order does not matter to decoding.
      return new QVPacket(VT_PROPERTIES, baos.toByteArray(), tvMap);
   }

   /**
    * Turn an array of packets into an aggregate packet.
    *
    * The packet is organized as follows:
    *  header
    *  short - number of packets
    *  + array of packets
    *    
    * @param packets Array of packets to be aggregated.
    * @return QVPacket instance of the aggregated packets.
    */
   public static QVPacket valueOf(QVPacket[] packets) {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);
      try {
         /*
          * Write room for the header.
          */
         dos.write(wireHeaderReservation);
         /*
          * Write the number of packets.
          */
         dos.writeShort(packets.length);
         /*
          * Write the packets.
          */
         for (int i = 0; i < packets.length; i++) {
            // Each nested packet goes in whole with its own header, so decodePacketArray can split
            // them by their length fields.
            packets[i].writeTo(dos);
         }
      } catch (IOException ex) {
         throw new QVError(ex);
      }
      return new QVPacket(VT_PACKET_ARRAY, baos.toByteArray());
   }

   /**
    * Turn an UTF-8 encoded string parameter into a packet.
    * 
    * @param string The string to be turned into a packet.
    * @return QVPacket instance of the string.
    */
   public static QVPacket valueOf(String string) {
      return valueOf(string, VT_STRING);
   }

   public static QVPacket valueOf(String string, short packetType) {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);
      try {
         /*
          * Write room for the header.
          */
         dos.write(wireHeaderReservation);
         dos.writeUTF(string);
      } catch (IOException ex) {
         throw new QVError(ex);
      }
      return new QVPacket(packetType, baos.toByteArray());
   }

   /**
    * Turn an array of UTF-8 encoded string parameters into a packet.
    * Used when one wants to use UTF-8 encoding and keep record boundaries.
    *
    * The packet is organized as follows:
    *   header
    *   short - number of strings
    *   + 2 byte structure (wire definition of UTF)
    *
    * @param strings Array of strings to be turned into a packet.
    * @return QVPacket instance of the strings.
    */
   public static QVPacket valueOf(String[] strings) {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);
      try {
         /*
          * Write room for the header.
          */
         dos.write(wireHeaderReservation);
         /*
          * Add the number of strings.
          */
         dos.writeShort(strings.length);
         /*
          * Write the strings.
          */
         for (int i = 0; i < strings.length; i++) {
            dos.writeUTF(strings[i]);
         }
      } catch (IOException ex) {
         throw new QVError(ex);
      }
      return new QVPacket(VT_STRING_ARRAY, baos.toByteArray());
   }

   private byte[] fByteArray;

   private int fUser;

   private short fVersionType;

   /**
    * On the decoding side, bytes 2-3 (the table offset) are kept as received, while user and
    * version/type are cached from bytes 4-9 in big-endian order.
    */
   private QVPacket(byte[] byteArray) {
      int packetLength = byteArray.length;
      fByteArray = byteArray;
      // The length field holds 16 bits, so a packet must stay within 65535 bytes to be read back
      // by readFrom.
      setPacketLength((short) packetLength);
      fUser =  ((fByteArray[4+0] & 255) << 24) 
             + ((fByteArray[4+1] & 255) << 16)
             + ((fByteArray[4+2] & 255) << 8)
             +  (fByteArray[4+3] & 255);
      fVersionType = (short)
          (  ((fByteArray[8+0] & 255) << 8)
           + (fByteArray[8+1] & 255));
   }

   /**
    * Constructor.
    * @param type The version and type of the packet.
    * @param packet The packet bytes, including room for the header.
    */
   private QVPacket(short type, byte[] packet) {
      /*
       * Get the length of the packet.
       */
      int packetLength = packet.length;
      fByteArray = packet;
      setPacketLength((short) packetLength);
      // An offset equal to the packet length marks an empty tag/value table.
      setTLVOffset((short) packetLength);
      setUser(0);
      setVersionType(type);
   }

   /**
    * Appends the tag/value table after the body, so the table starts at the old length and runs to
    * the end of the array.
    */
   private QVPacket(short type, byte[] packet, TreeMap<String, Integer> tvMap) {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);
      try {
         /*
          * Copy the tag value map.
          */
         for (Map.Entry<String, Integer> me : tvMap.entrySet()) {
            Integer intTag = me.getValue();
            dos.writeInt(intTag.intValue());
            dos.writeUTF(me.getKey());
         }
      } catch (IOException ex) {
         throw new QVError(ex);
      }
      byte[] tvMapBuffer = baos.toByteArray();
      /*
       * Get the length of the packet
       */
      int oldLength = packet.length;
      int packetLength = oldLength + tvMapBuffer.length;
      fByteArray = new byte[packetLength];
      /*
       * Copy the packet without the header.
       */
      System.arraycopy(packet, QVPacket.HEADER_LENGTH, fByteArray, QVPacket.HEADER_LENGTH, oldLength-QVPacket.HEADER_LENGTH);
      /*
       * Copy the tv map at the end
       */
      System.arraycopy(tvMapBuffer, 0, fByteArray, oldLength, tvMapBuffer.length);
      setPacketLength(packetLength);
      setTLVOffset(oldLength);
      setUser(0);
      setVersionType(type);
   }

   /**
    * @throws IllegalArgumentException When our byte array cannot be decoded.
    */
   public QVPacket[] decodePacketArray() throws IllegalArgumentException {
      // Each element is parsed by readFrom, so the outer count and every nested length must match
      // the bytes present, or an IllegalArgumentException results.
      DataInputStream dis = new DataInputStream(getInputStream());
      try {
         QVPacket[] parsets = new QVPacket[dis.readShort()];
         for (int i = 0; i < parsets.length; i++) {
            parsets[i] = QVPacket.readFrom(dis);
         }
         return parsets;
      } catch (IOException ex) {
         throw new IllegalArgumentException(toString());
      }
   }

   public Properties decodeProperties() throws IllegalArgumentException {
      // The table is read first so each key and value tag can be resolved as it is read.
      Map<Integer, String> tvMap = decodeTagValueMap();
      DataInputStream dis = new DataInputStream(getInputStream());
      try {
         // For properties packets the body stream runs on into the table, but only the counted tag
         // slots are read.
         int nKeys = dis.readShort();
         int[] intKeyArray = new int[nKeys];
         for (int i = 0; i < nKeys; i++) {
            intKeyArray[i] = dis.readInt();
         }
         Properties props = new Properties();
         for (int i = 0; i < nKeys; i++) {
            int intTag = dis.readInt();
            String key = tvMap.get(new Integer(intKeyArray[i]));
            String value = tvMap.get(new Integer(intTag));
            props.setProperty(key, value);
         }
         return props;
      } catch (IOException ex) {
         throw new IllegalArgumentException(toString());
      }
   }

   /**
    * Parse the status message out of a packet and return it in an array with
    * index 0 being the code and index 1 being the message.
    * @return An array containing code and message.
    * @throws IllegalArgumentException When the message cannot be decoded.
    */
   public Object[] decodeStatusMessage() throws IllegalArgumentException {
      DataInputStream dis = new DataInputStream(getInputStream());
      try {
         // Skips the reserved short written by valueOf(int, String).
         dis.readShort();
         return new Object[] { new Integer(dis.readInt()), dis.readUTF() };
      } catch (IOException ex) {
         throw new IllegalArgumentException(toString());
      }
   }

   /**
    * @return String value of packets contents.
    */
   public String decodeString() throws IllegalArgumentException {
      DataInputStream dis = new DataInputStream(getInputStream());
      try {
         return dis.readUTF();
      } catch (IOException ex) {
         throw new IllegalArgumentException(toString());
      }
   }

   public String[] decodeStringArray() throws IllegalArgumentException {
      DataInputStream dis = new DataInputStream(getInputStream());
      try {
         String[] stringArray = new String[dis.readShort()];
         for (int i = 0; i < stringArray.length; i++) {
            stringArray[i] = dis.readUTF();
         }
         return stringArray;
      } catch (IOException ex) {
         throw new IllegalArgumentException(toString());
      }
   }

   private TreeMap<Integer, String> decodeTagValueMap() throws IllegalArgumentException {
      int instart = getTLVOffset();
      // Reads from the table offset to the end. For packets built without a table the range is
      // empty and so is the map.
      DataInputStream dis = new DataInputStream(new ByteArrayInputStream(fByteArray, instart, fByteArray.length - instart));
      try {
         TreeMap<Integer, String> tvMap = new TreeMap<Integer, String>();
         // available() on a byte array stream is the exact remaining count, so the loop stops at
         // the array end.
         while (dis.available() > 0) {
            Integer tag = new Integer(dis.readInt());
            String value = dis.readUTF();
            tvMap.put(tag, value);
         }
         return tvMap;
      } catch (IOException ex) {
         throw new IllegalArgumentException(toString());
      }
   }

   /**
    * @return The raw bytes of our packet.
    */
   public byte[] getByteArray() {
      // Returns the live array, so setUser changes show up in it and edits to it reach writeTo.
      // Edits to bytes 4-9 do not refresh the cached user or version/type.
      return fByteArray;
   }

   private ByteArrayInputStream getInputStream() {
      return new ByteArrayInputStream(fByteArray, HEADER_LENGTH, fByteArray.length - HEADER_LENGTH);
   }

   /**
    * @return The length of our packet.
    */
   public long getLength() {
      return fByteArray.length;
   }

   /**
    * @return The offset of the tag/value table.
    */
   private int getTLVOffset() {
      // Read as unsigned 16 bits, matching the two bytes that setTLVOffset writes.
      return ((fByteArray[2] & 255) << 8) + (fByteArray[3] & 255);
   }

   /**
    * @return The user.
    */
   public int getUser() {
      return fUser;
   }

   /**
    * @return The version and type.
    */
   public short getVersionType() {
      return fVersionType;
   }

   private void setPacketLength(int packetLength) {
      fByteArray[1] = (byte) (packetLength);
      fByteArray[0] = (byte) (packetLength >> 8);
   }

   private void setTLVOffset(int tlvOffset) {
      fByteArray[3] = (byte) (tlvOffset);
      fByteArray[2] = (byte) (tlvOffset >> 8);
   }

   /**
    * Set the user in {@link #fByteArray}.
    */
   public void setUser(int user) {
      // Updates both the cached field and bytes 4-7, so writeTo sends the new user.
      fUser = user;
      fByteArray[4+3] = (byte) (user);
      fByteArray[4+2] = (byte) (user >> 8);
      fByteArray[4+1] = (byte) (user >> 16);
      fByteArray[4+0] = (byte) (user >> 24);
   }

   private void setVersionType(short version) {
      fVersionType = version;
      fByteArray[8+1] = (byte) (version);
      fByteArray[8+0] = (byte) (version >> 8);
   }

   public Object toObject() throws IllegalArgumentException {
      switch (fVersionType) {
         case VT_ACK_HELLO:
         // A hello acknowledgement carries a single writeUTF string, the same as VT_STRING.
         case VT_STRING:
            return decodeString();
         case VT_PACKET_ARRAY:
            return decodePacketArray();
         case VT_PROPERTIES:
            return decodeProperties();
         case VT_STATUS_MESSAGE:
            return decodeStatusMessage();
         case VT_STRING_ARRAY:
            return decodeStringArray();
         // Types with no decoder here, such as the numeric array types, throw.
         default:
            throw new IllegalArgumentException(toString());
      }
   }

   public void writeTo(OutputStream os) throws IOException {
      os.write(fByteArray);
   }

}
