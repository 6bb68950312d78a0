package com.zalroto.Net.Types;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One raw byte on the wire, with no length prefix.
 */
public class QByte implements Serializable 
{
	static final String id = "@(#) $RCSfile$ everest $Revision: 2 $ $Date: 2003-04-22 16:45:36 -0700 (Tue, 22 Apr 2003) $";

  public QByte(QByte copy)
  {
    m_byte = copy.byteValue();
  }
  /**
   * CTOR
   * @param b- byte to encapsulate
   */
  public QByte(byte b)
  {
    m_byte = b;
  }
  /**
   * CTOR
   */
  public QByte()
  {
    m_byte = 0;
  }
  /**
   * for comparison with other instance of this class
   * @param o - instance to compare to
   * @return true if byte values are the same; false otherwise
   */
  @Override
  public boolean equals(Object o)
  {
    // Equal only to another QByte holding the same byte.
    if (o instanceof QByte && new Byte(((QByte) o).byteValue()).equals(new Byte(m_byte)))
      return true;
    else
      return false;
  }
  @Override
  public int hashCode()
  {
    return new Byte(m_byte).hashCode();
  }
  /**
   * get byte value
   * @return encapsulate byte value
   */
  public byte byteValue()
  {
    return m_byte;
  }
  /**
   * Returns String representation of the byte
   * @return String string representation
   */
  @Override
  public String toString()
  {
    return new Byte(m_byte).toString();
  }

  /**
   * read this object from an input stream
   * @param is = input stream
   * @return the object
   */
  public Object read(InputStream is) throws IOException
  {
    // is.read gives 0 to 255, or -1 at end of stream, which becomes EOFException.
    int value = is.read();
		//check for the end of file
    if (value == -1)
      throw new EOFException("read:-1");
    // Values above 127 turn negative: 200 is stored as -56.
    return new QByte((byte) value);
  }

  /**
   * write this object to an output stream
   * @param os = out put stream
   */
  public void write(OutputStream os) throws IOException
  {
    // OutputStream.write(int) sends the low 8 bits, so a negative byte goes out as its unsigned
    // value.
    os.write(m_byte);
  }
  //instance variables
  private byte m_byte;

}
