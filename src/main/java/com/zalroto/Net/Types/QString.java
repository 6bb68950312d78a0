package com.zalroto.Net.Types;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Wire form: 4-byte big-endian byte count, then the string's bytes in the platform default
 * charset.
 */
public class QString implements Serializable
{
	static final String id = "@(#) $RCSfile$ everest $Revision: 2 $ $Date: 2003-04-22 16:45:36 -0700 (Tue, 22 Apr 2003) $";
  /**
   * Default ctor
   */ 
   public QString()
   {
    m_str = null;
   }
   /**
    * CTOR 
    * @param copy - QString to copy 
    */
   public QString(QString copy)
   {
     m_str = copy.getString();
   }
   /**
    * CTOR
    * @param str java string to encapsulate
    */
   public QString(String str)
   {
     m_str = str;
   }
   /**	
    * Get the string
    * @return java string
    */
   public String getString()
   {
     return m_str;
   }
   /**
    * get java string to string
    * @return java string
    */
   @Override
   public String toString()
   {
     return m_str;
   }
   /**
    * get length of string
    * @return length of string
    */
   public int getLength()
   {
     // Counts chars, not the bytes write sends, which can differ in a multi-byte charset.
     return m_str.length();
   }
   /**
    * comparison test to another object of this class
    * @param o- object to compare to
    * @return true if equals
    */
   @Override
   public boolean equals(Object o) 
   {
     QString comp = (QString) o;
     return (m_str.equals(comp.getString()));
   }
   /**
    * Read this instance from input stream
    * @param is - input stream
    * @return instance of the object
    */
   public Object read(InputStream is) throws IOException
   {
     QInteger length = (QInteger)(new QInteger()).read(is);
     int len = length.intValue();
     // A negative length is rejected; length 0 skips the loop and gives "".
     if (len < 0)
       throw new IOException("invalid string length: " + len);
     // Buffers start at most 8192 bytes, so a large announced length is not allocated up front.
     ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(len, 8192));
     byte chunk[] = new byte[Math.min(len, 8192)];
     while (out.size() < len)
     {
       int remaining = len - out.size();
       if (remaining < chunk.length)
         chunk = new byte[remaining];
       int n = is.read(chunk);
       // End of stream before any byte gives "read:-1"; after a partial read it falls through to
       // the check below.
       if (n == -1)
       {
         if (out.size() == 0)
           throw new EOFException("read:-1");
         break;
       }
       // Stops instead of looping forever on a stream that returns 0.
       if (n == 0)
         break;
       out.write(chunk, 0, n);
     }
     // Reports the shortfall, e.g. "read:3 of 10".
     if (out.size() < len)
       throw new EOFException("read:" + out.size() + " of " + len);
     // Decoded with the platform default charset, the same one write uses.
     return new QString(new String(out.toByteArray()));
   }
   
   /**
    * Write QString to outputstream.
    * @param os 
    * @throws IOException
    */ 
   public void write(OutputStream os) throws IOException
   {
      // The length sent is the byte count, not the char count; a null string fails here.
      byte[] bytes = m_str.getBytes();
      (new QInteger(bytes.length)).write(os);
      os.write(bytes);
  }

   //instance variable
   private String m_str;
}
