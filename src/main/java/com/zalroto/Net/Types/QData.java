package com.zalroto.Net.Types;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Wire form: a 4-byte big-endian length, then that many raw bytes.
 */
public class QData implements Serializable
{
    static final String id = "@(#) $RCSfile$ everest $Revision: 2 $ $Date: 2003-04-22 16:45:36 -0700 (Tue, 22 Apr 2003) $";

    public QData(byte[] data)
    {
      m_data = data;
    }

    public QData() {
      m_data = null;
    }

    public byte[] value() {
      return m_data;
    }

    // read this object from an input stream
    public Object read(InputStream is) throws IOException
    {
      QInteger lengthInt = (QInteger) (new QInteger()).read(is);
        int length = lengthInt.intValue();
        // A negative announced length is rejected before anything is allocated.
        if (length < 0)
          throw new IOException("invalid data length: " + length);
        byte[] data = readBytes(is, length);
        //fail if less than the announced length arrived
        if (data.length != length)
          throw new IOException("not enough data");
        return new QData(data);
    }

    // read up to length bytes, growing the buffer only as data arrives
    private static byte[] readBytes(InputStream is, int length) throws IOException
    {
      // Buffers start at most 8192 bytes, so a large announced length does not allocate its full
      // size before the data arrives.
      ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
      byte[] chunk = new byte[Math.min(length, 8192)];
      while (out.size() < length) {
        int remaining = length - out.size();
        if (remaining < chunk.length)
          chunk = new byte[remaining];
        int n = is.read(chunk);
        // Stops on end of stream or a zero-length read; read checks the total afterwards.
        if (n <= 0)
          break;
        out.write(chunk, 0, n);
      }
      return out.toByteArray();
    }

    // write this object to an output stream
    public void write(OutputStream os) throws IOException
    {
	//if the data is null than we add it as zero else we get the 
	//the length of the byte array and we write it as an Integer. 
      if (m_data == null)
      {
        // Null is written as length 0, so it reads back as a zero-length array, not null.
        new QInteger(0).write(os);
      }
      else
      {
        new QInteger(m_data.length).write(os);
        os.write(m_data);
      }
    }

    /**
     * Writes test.dat in the working directory, then reads it back.
     */
    public static void main(String[] args) {
      if (args.length < 1) {
        System.err.println("argument expected");
        System.exit(1);
      }
      try {
        FileOutputStream fo;
        fo = new FileOutputStream("test.dat");
        System.out.println("Data written out: <" + args[0] + ">");
        (new QData(args[0].getBytes())).write(fo);
        fo.close();

        FileInputStream fi;
        fi = new FileInputStream("test.dat");

        QData nq = (QData) (new QData()).read(fi);
        fi.close();
        System.out.println("Data read back: <" + new String(nq.value()) + ">");

      } catch (Exception e) {
        System.err.println("Exception: " + e);
      }
    }
    
	// the data
    private byte[] m_data = null;
}
