package com.zalroto.Net.Types;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Generic way to pass sequence of same object types through an
 * input/output stream.
 */

public class Sequence implements Serializable
{
  /**
   * Wire format is a QInteger count followed by that many elements back to back; read() and
   * write() must stay in step.
   */
  static final String id = "@(#) $RCSfile$ everest $Revision: 3 $ $Date: 2003-04-24 09:09:33 -0700 (Thu, 24 Apr 2003) $";

  private Vector m_elements;

  /**
   * Prototype whose read() decodes each element. It must be set before a non-empty sequence is
   * read.
   */
  private Serializable m_serializable;

  public Sequence()
  {
    m_elements = new Vector();
  }

  /**
   * Keeps the given vector itself, so later changes to it show in this sequence.
   */
  public Sequence(Vector elements)
  {
    m_elements = elements;
  }

  /**
   * @param s
   *          the prototype used to read each element
   */
  public void setSerializable(Serializable s)
  {
    m_serializable = s;
  }

  /**
   * Logs every element at debug level.
   */
  public void dumpSequence()
  {
    com.zalroto.foundation.QVLog.Logger log = com.zalroto.foundation.QVLog.getLogger(this.getClass());

    for (int i = 0; i < m_elements.size(); ++i)
    {
      if (log.isDebugEnabled())
        log.debug("Element at index[" + i + "] is " + m_elements.get(i).toString());
    }
  }

  /**
   * Pulls a sequence out of an InputStream.
   * 
   * @param inStream
   *          the InputStream to read from
   * @return an Object Sequence that is essentially a Vector wrapper
   */

  public Object read(InputStream inStream) throws IOException
  {
    Vector vec = null;
    int length;
    try
    {
      length = ((QInteger) new QInteger().read(inStream)).intValue();

      vec = new Vector();
      for (int i = 0; i < length; i++)
      {
        vec.add(m_serializable.read(inStream));
      }

      // A new Sequence is returned; this instance only serves as the reader.
      return new Sequence(vec);
    } catch (InterruptedIOException ex)
    {
      // Hands back the elements read before the interruption. The vector is still null if the
      // count itself was interrupted.
      throw new SequenceReadException(ex, new Sequence(vec));
    }
  }

  /**
   * Writes a sequence to the OutputStream
   * 
   * @param outStream
   *          The OutputStream to write the sequence to
   */
  public void write(OutputStream outStream) throws IOException
  {
    // Every element must implement this package's Serializable. Otherwise a ClassCastException is
    // thrown after the count is already written.
    new QInteger(m_elements.size()).write(outStream);
    for (int i = 0; i < m_elements.size(); i++)
      ((com.zalroto.Net.Types.Serializable) m_elements.get(i)).write(outStream);
  }

  public Vector getElements()
  {
    return m_elements;
  }

  public String toString()
  {
    String s = "Size: " + new Integer(m_elements.size()) + "\n";
    for (int i = 0; i < m_elements.size(); ++i)
    {
      s = s + m_elements.get(i).toString() + "\n";
    }
    return s;
  }

  /**
   * Two sequences are equal when their element vectors are equal.
   */
  public boolean equals(Object o)
  {
    Sequence s = (Sequence) o;
    return m_elements.equals(s.getElements());
  }

}
