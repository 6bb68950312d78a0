package com.zalroto.Net.Types;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Wire form: 4 bytes, big-endian, via DataOutputStream.
 */
public class QInteger implements Serializable
{
	static final String id = "@(#) $RCSfile$ everest $Revision: 2 $ $Date: 2003-04-22 16:45:36 -0700 (Tue, 22 Apr 2003) $";

  /**
   * CTOR
   * @param copy- QInteger to copy
   */
  public QInteger(QInteger copy)
  {
    m_num = copy.intValue();
  }
  /**
   * CTOR
   * @param num - int to encapsulate
   */
  public QInteger(int num)
  {
    m_num = num;
  }
  /**
   * CTOR
   */
  public QInteger()
  {
    m_num = 0;
  }
  /**
   * get int value
   * @return int from this object
   */
  public int intValue()
  {
    return m_num;
  }
  /**
   *  to string implementation of this class
   * @return String version of this object
   */
  @Override
  public String toString()
  {
    return new Integer(m_num).toString();
  }
  /**
   * comparison test to another object of this class
   * @param o- Object to compare to
   * @return true if equals
   */
  @Override
  public boolean equals(Object o)
  {
    // Equal only to another QInteger holding the same value.
    if (o instanceof QInteger && new Integer(((QInteger) o).intValue()).equals(new Integer(m_num)))
      return true;
    else
      return false;
  }
  @Override
  public int hashCode()
  {
    return new Integer(m_num).hashCode();
  }
  /**
   * read this object from an input stream
   * @param is-input stream
   * @return the object instance
   */
  public Object read(InputStream is) throws IOException
  {
    // readInt throws EOFException if fewer than 4 bytes remain.
    return new QInteger((new DataInputStream(is)).readInt());
  }
  /**
   * write this instance to an output stream
   * @param os-output stream
   * @throws IOException
   */
  public void write(OutputStream os) throws IOException
  {
    (new DataOutputStream(os)).writeInt(m_num);
  }
  //instance variables
  private int m_num;

}
