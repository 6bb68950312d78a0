/*
 * diff compares two files byte for byte. It first rejects files whose File.length values differ,
 * then reads both files in step in 1024-byte chunks and stops at the first chunk pair that
 * differs. The buffers are instance fields shared by every diff call on one object. main builds
 * its own instance and prints whether the two named files match.
 */
package com.zalroto.Util;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * <code>FileCompare</code> is a class for comparing two files.
 */
public class FileCompare
{
  
  /** CVS version identifier */
  static final String id= "@(#) $RCSfile$ $Revision: 2 $ $Date: 2003-04-22 16:45:36 -0700 (Tue, 22 Apr 2003) $";

  /**
   * Returns true if both files have the same length and content.
   */
  public boolean diff(String srcFile, String destFile) throws IOException
  {
    File src = new File(srcFile);
    File dest = new File(destFile);
    // File.length gives 0 for a missing file, so two missing files pass this check and only fail
    // when FileInputStream opens them.
    if (src.length() != dest.length())
    {
      return false;
    }

    InputStream srcIS = null;
    InputStream destIS = null;

    boolean result = true;
    try
    {
      srcIS = new DataInputStream(new FileInputStream(srcFile));
      destIS = new DataInputStream(new FileInputStream(destFile));

      while (srcIS.read(srcBytes, 0, BUFF_SIZE) != -1)
      {
        destIS.read(destBytes, 0, BUFF_SIZE);
        if (Arrays.equals(srcBytes, destBytes) == false)
        {
          result = false;
          break;
        }
        // Zeroing both buffers after each pass pads a final partial chunk with zeros in both
        // arrays; for example, a 1500-byte file leaves 476 data bytes followed by 548 zeros.
        System.arraycopy(ZERO_BYTE, 0, srcBytes, 0, BUFF_SIZE);
        System.arraycopy(ZERO_BYTE, 0, destBytes, 0, BUFF_SIZE);

      }
    }
    finally
    {
      if (srcIS != null)
        srcIS.close();
      if (destIS != null)
        destIS.close();
    }

    return result;
  }

  /**
   * @param args
   *          the two files to compare
   */
  public static void main(String[] args) throws IOException
  {
    if (args.length != 2)
    {
      System.out.println("Usage: FileCompare <File1> <File2>");
      return;
    }

    if (new FileCompare().diff(args[0], args[1]))
    {
      System.out.println(args[0] + " And " + args[1] + " Are Equal");
    }
    else
    {
      System.out.println(args[0] + " And " + args[1] + " Are UnEqual");
    }
  }

  private static final int BUFF_SIZE = 1024;

  private byte[] srcBytes = new byte[BUFF_SIZE];

  private byte[] destBytes = new byte[BUFF_SIZE];

  private byte[] ZERO_BYTE = new byte[BUFF_SIZE]; //initialized to 0
}
