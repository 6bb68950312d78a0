package com.zalroto.Net.Types;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The Serializable interface is implemented by utilities that can
 * read and write themself to byte input and output streams.
 */

public interface Serializable
{

  /**
   * Implementations act as prototypes: read() builds a new object, and write() must emit exactly
   * what read() consumes, because sequences place elements back to back with no delimiters.
   */
  static final String id = "@(#) $RCSfile$ everest $Revision: 2 $ $Date: 2003-04-22 16:45:36 -0700 (Tue, 22 Apr 2003) $";

  /**
   * Reads the serializable structure from the input stream. 
   *
   * @param inStream the Inputstream to read from.
   * @return the newly contructed structure.
   * @throws IOException if a problem occurs when reading.
   */
  public Object read(InputStream inStream) throws IOException;

  /**
   * Writes the serializable structure to the output stream.
   *
   * @param outStream The OutputStream to write.
   * @throws IOException if a problem occurs.
   */
  public void write(OutputStream outStream) throws IOException;

}
