package com.zalroto.Net.Types;

import java.io.InterruptedIOException;

/**
 * An exception thrown when an InterruptedIOException occurs while reading a
 * sequence from an input stream. Carries the partially read Sequence.
 */
public class SequenceReadException extends java.io.InterruptedIOException
{
  static final String id = "@(#) $RCSfile$ everest $Revision: 2 $ $Date: 2003-04-22 16:45:36 -0700 (Tue, 22 Apr 2003) $";

  java.io.InterruptedIOException m_exception;

  Sequence m_seq;

  /**
   * partial holds the elements read so far. Its element vector may be null when the count was
   * never read.
   */
  public SequenceReadException(java.io.InterruptedIOException ioex, Sequence partial)
  {
    m_exception = ioex;
    m_seq = partial;
  }

  public InterruptedIOException getException()
  {
    return m_exception;
  }

  public Sequence getSequence()
  {
    return m_seq;
  }

  public String toString()
  {
    return "SequenceReadException: " + m_exception;
  }
}
