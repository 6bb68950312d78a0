package com.zalroto.Net.Types;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Wire form: 8 bytes, big-endian, via DataOutputStream.
 */
public class QLong implements Serializable
{
	static final String id = "@(#) $RCSfile$ everest $Revision: 2 $ $Date: 2003-04-22 16:45:36 -0700 (Tue, 22 Apr 2003) $";

  /**
   * CTOR
   * @param copy
   */
  public QLong(QLong copy)
  {
    m_num = copy.longValue();
  }
  /**
   * CTOR
   * @param num provide initial long value
   */
  public QLong(long num)
  {
    m_num = num;
  }
  /**
   * CTOR
   */
  public QLong()
  {
    m_num = 0;
  }
  /**
   * get long value from this object
   * @return long from this object
   */
  public long longValue()
  {
    return m_num;
  }
  /**
   * get string representation of this object
   * @return string representation
   */
  @Override
  public String toString()
  {
    return new Long(m_num).toString();
  }
  /**
   * comparison test to another object of this class
   * @param o- Object to compare to
   * @return true if equals
   */
  @Override
  public boolean equals(Object o)
  {
    // Equal only to another QLong holding the same value.
    if (o instanceof QLong && new Long(((QLong) o).longValue()).equals(new Long(m_num)))
      return true;
    else
      return false;
  }
  @Override
  public int hashCode()
  {
    return new Long(m_num).hashCode();
  }

  /**
   * read this object from an input stream
   * @param is-input stream
   * @return the object instance
   */
  public Object read(InputStream is) throws IOException
  {
    // readLong throws EOFException if fewer than 8 bytes remain.
    return new QLong((new DataInputStream(is)).readLong());
  }
  /**
   * write this instance to an output stream
   * @param os-output stream
   * @throws IOException
   */
  public void write(OutputStream os) throws IOException
  {
    (new DataOutputStream(os)).writeLong(m_num);
  }
  //instance variable
  private long m_num;

}
