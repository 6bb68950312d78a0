/*
 * Reads a binary stream made of one header followed by records of a fixed size. The first
 * readObject call parses the header. The header is a Sequence of NameValuePairs, each value
 * holding one big-endian int, collected into a name-to-Integer map. It is followed by an int count
 * and that many UTF field names. The header's record size is cached, and each later readObject
 * call reads two ints and exactly that many data bytes into a NetBlock. End of data shows up as an
 * EOFException, so callers loop until that exception is thrown.
 */
package com.zalroto.geopoint.gpf.io;

import com.zalroto.Net.Types.NameValuePair;
import com.zalroto.Net.Types.Sequence;
import com.zalroto.foundation.QVConvertString;
import com.zalroto.geopoint.gpf.FileHeader;
import com.zalroto.geopoint.gpf.NetBlock;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/*
 * Reads the general GPF file format that uses NetBlocks.
 *
 * Features:
 * small footprint, 8 bytes per NetBlock overhead, hashmap as metadata,
 * buffered binary reads...
 *
 * DATA Format
 *	4 bytes	start Network
 *	4 bytes	end network
 *	* Metadata defines how data blob is structed
 * */

@SuppressWarnings("unchecked")
public class GPFInputStream {

  /**
   * Null until the first readObject call; once it is set, readObject switches from header parsing
   * to record parsing for the rest of the stream.
   */
  private FileHeader fHeader;
  /**
   * Set once from the header; every record's data blob is read at exactly this length, so a wrong
   * value misaligns every record after it.
   */
  private int fRecSize; //caches fHeader.getRecSize
  protected final DataInputStream fStream;

  /**
   * Prints the header and the first ten records, then compares the number of records read before
   * end of stream with the header's count, printing "(ok)" or the expected count.
   */
  public static void main(String[] args) throws IOException {
    GPFInputStream stream = new GPFInputStream(QVConvertString.toFile(args[0]));
    // The first readObject call on a fresh stream returns the header, which is why the cast holds.
    Object o = stream.readObject();
    FileHeader header = (FileHeader) o;
    System.out.println(header);
    int recCount = 0;
    try {
      // The loop stops when a read runs past the end and throws EOFException, caught below; a
      // truncated last record also ends the loop there and is not counted.
      while ((o = stream.readObject()) != null) {
        recCount++;
        if (recCount <= 10) System.out.println(o);
      }
    } catch (EOFException eof) {
    }
    System.out.println("recCount = " + recCount + (recCount == header.getRecCount() ? " (ok)" : " (" + header.getRecCount() + ")"));
  }

  public GPFInputStream(File outFile) throws FileNotFoundException {
    FileInputStream fos = new FileInputStream(outFile);
    BufferedInputStream bos = new BufferedInputStream(fos);
    fStream = new DataInputStream(bos);
  }

  public GPFInputStream(InputStream in) {
    BufferedInputStream bos = new BufferedInputStream(in);
    fStream = new DataInputStream(bos);
  }

  public int available() throws IOException {
    return fStream.available();
  }

  public void close() throws IOException {
    fStream.close();
  }

  private FileHeader readFileHeader() throws IOException {
    Sequence seq = new Sequence();
    NameValuePair nvp = new NameValuePair();
    seq.setSerializable(nvp);
    seq = (Sequence) seq.read(fStream);
    Vector v = seq.getElements();
    Map metaMap = new HashMap();
    DataInputStream vf = null;
    for (Iterator i = v.iterator(); i.hasNext();) {
      NameValuePair elem = (NameValuePair) i.next();
      ByteArrayInputStream bis = new ByteArrayInputStream(elem.getValue());
      vf = new DataInputStream(bis);

      // Only the first four bytes of each value are read, as a big-endian int; a value shorter
      // than four bytes throws EOFException. If two pairs share a name, the later one overwrites
      // the earlier in the map.
      Integer val = new Integer(vf.readInt());
      metaMap.put(elem.getName(), val);
      vf.close();
    }
    // Field names come after the metadata: an int count, then that many strings in the modified
    // UTF-8 form that readUTF expects.
    int len = fStream.readInt();
    String fieldNames[] = new String[len];
    for (int i = 0; i < len; i++) {
      String field = fStream.readUTF();
      fieldNames[i] = field;
    }
    return new FileHeader(metaMap, fieldNames);
  }

  public int readInt() throws IOException {
    return fStream.readInt();
  }

  /**
   * Example with a record size of 6: the first call consumes the header, and each later call
   * consumes 4 + 4 + 6 = 14 bytes and returns one NetBlock.
   */
  public Object readObject() throws IOException {
    Object result = null;
    if (fHeader == null) {
      fHeader = readFileHeader();
      fRecSize = fHeader.getRecSize();
      result = fHeader;
    } else {
      int startNet = fStream.readInt();
      int endNet = fStream.readInt();
      byte data[] = new byte[fRecSize];
      // readFully either fills all fRecSize bytes or throws EOFException, so a partial record is
      // never returned.
      fStream.readFully(data);
      result = new NetBlock(startNet, endNet, data);
    }
    return result;
  }

  public String readUTF() throws IOException {
    return fStream.readUTF();
  }

  /**
   * Skipping bypasses record framing; skipping a count that is not a whole number of records
   * leaves later reads misaligned.
   */
  public long skip(long n) throws IOException {
    return fStream.skip(n);
  }
}
