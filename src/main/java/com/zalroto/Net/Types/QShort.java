package com.zalroto.Net.Types;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Wire form: 2 bytes, big-endian, via DataOutputStream.
 */
public class QShort implements Serializable
{
	static final String id = "@(#) $RCSfile$ everest $Revision: 2 $ $Date: 2003-04-22 16:45:36 -0700 (Tue, 22 Apr 2003) $";

  /**
   * CTOR
   * @param copy
   */
  public QShort(QShort copy)
  {
    m_num = copy.shortValue();
  }
  /**
   * CTOR
   * @param num short to encapsulate
   */
  public QShort(short num)
  {
    m_num = num;
  }
  /**
   * CTOR
   */
  public QShort()
  {
    m_num = 0;
  }
  /**
   * access the encapsulate short 
   * @return short
   */
  public short shortValue()
  {
    return m_num;
  }
  /**
   * get String version of this short
   * @return string representation of short
   */
  @Override
  public String toString()
  {
    return new Short(m_num).toString();
  }
  /**
   * comparison test to another object of this class
   * @param o- Object to compare to
   * @return true if equals
   */
  @Override
  public boolean equals(Object o)
  {
    if (new Short(((QShort) o).shortValue()).equals(new Short(m_num)))
      return true;
    else
      return false;
  }
  /**
   * read this object from an input stream
   * @param is-input stream
   * @return the object instance
   */
  public Object read(InputStream is) throws IOException
  {
    // readShort throws EOFException if fewer than 2 bytes remain; values from 0x8000 up come back
    // negative.
    return new QShort((new DataInputStream(is)).readShort());
  }
  /**
   * write this instance to an output stream
   * @param os-output stream
   * @throws IOException
   */
  public void write(OutputStream os) throws IOException
  {
    (new DataOutputStream(os)).writeShort(m_num);
   }
  //instance variables
  private short m_num;

}
