/*
 * Writes the layout GPFInputStream reads: a header, then NetBlock records, all through one
 * buffered DataOutputStream. The header must be written first and the records after it; nothing
 * here enforces that order. The Object overload of writeObject picks the header or record writer
 * by runtime type. Output is buffered, so flush or close must be called before the data is sure to
 * reach the target.
 */
package com.zalroto.geopoint.gpf.io;

import com.zalroto.Net.Types.NameValuePair;
import com.zalroto.Net.Types.Sequence;
import com.zalroto.foundation.QVConvertString;
import com.zalroto.geopoint.gpf.FileHeader;
import com.zalroto.geopoint.gpf.NetBlock;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Generic export tool,
 * writes a FileHeader and NetBlocks in the GPF file format.
 * Read back in with GPFInputStream.
 */
@SuppressWarnings("unchecked")
public class GPFOutputStream {

  private final DataOutputStream fStream;

  /**
   * Copies a file record by record: reads args[0] with GPFInputStream, writes everything to
   * args[1], and reports whether the record count matches the header.
   */
  public static void main(String[] args) throws IOException {
    GPFInputStream in = new GPFInputStream(QVConvertString.toFile(args[0]));
    GPFOutputStream out = new GPFOutputStream(QVConvertString.toFile(args[1]));
    Object o = in.readObject();
    FileHeader header = (FileHeader) o;
    System.out.println(header);
    out.writeObject(header);
    int recCount = 0;
    try {
      while ((o = in.readObject()) != null) {
        recCount++;
        // o has static type Object here, so this call resolves to the Object overload, which
        // dispatches on the runtime type.
        out.writeObject(o);
      }
    } catch (EOFException eof) {
    }
    // Closing flushes the buffered stream; skipping it could lose the tail of the copy.
    out.close();
    System.out.println("recCount = " + recCount + ((recCount == header.getRecCount()) ? " (ok)" : " (" + header.getRecCount() + ")"));
  }

  public GPFOutputStream(File outFile) throws FileNotFoundException {
    FileOutputStream fos = new FileOutputStream(outFile);
    BufferedOutputStream bos = new BufferedOutputStream(fos);
    fStream = new DataOutputStream(bos);
  }

  public GPFOutputStream(OutputStream out) {
    BufferedOutputStream bos = new BufferedOutputStream(out);
    fStream = new DataOutputStream(bos);
  }

  public void close() throws IOException {
    fStream.close();
  }

  public void flush() throws IOException {
    fStream.flush();
  }

  /**
   * Mirror of GPFInputStream.readFileHeader: each metadata value becomes a 4-byte big-endian
   * array, e.g. 6 becomes bytes 00 00 00 06. A value that is not an Integer throws
   * ClassCastException. Entry order follows the map's iteration order; the reader only collects
   * names into a map, so it does not rely on that order.
   */
  public Sequence headerSequence(Map metaMap) throws IOException {
    Vector v = new Vector();
    for (Iterator i = metaMap.entrySet().iterator(); i.hasNext();) {
      Map.Entry entry = (Map.Entry) i.next();
      Integer intObj = (Integer) entry.getValue();
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      DataOutputStream vf = new DataOutputStream(bos);
      vf.writeInt(intObj);
      vf.close();
      NameValuePair nvp = new NameValuePair((String) entry.getKey(), bos.toByteArray());
      v.add(nvp);
    }
    Sequence seq = new Sequence(v);
    NameValuePair nvp = new NameValuePair();
    seq.setSerializable(nvp);
    return seq;
  }

  public void writeInt(int i) throws IOException {
    fStream.writeInt(i);
  }

  public void writeObject(FileHeader header) throws IOException {
    Sequence metaSequence = headerSequence(header.getMap());
    metaSequence.write(fStream);

    String fieldNames[] = header.getFieldNames();
    // Written after the metadata sequence as a count plus modified-UTF-8 strings, matching the
    // reader's readInt/readUTF loop.
    fStream.writeInt(fieldNames.length);
    for (int i = 0; i < fieldNames.length; i++) {
      fStream.writeUTF(fieldNames[i]);
    }
  }

  public void writeObject(NetBlock rec) throws IOException {
    //4 bytes startNet
    //4 bytes endNet
    fStream.writeInt(rec.getStartIP().toInt());
    fStream.writeInt(rec.getEndIP().toInt());
    // The data length is not written. It must equal the header's record size, or the reader reads
    // the wrong number of bytes and misaligns every later record.
    fStream.write(rec.getData());
  }

  public void writeObject(Object o) throws IOException {
    if (o instanceof FileHeader) {
      writeObject((FileHeader) o);
    } else if (o instanceof NetBlock) {
      writeObject((NetBlock) o);
    } else {
      // Any object that is neither a FileHeader nor a NetBlock is rejected, including null.
      throw new IllegalArgumentException();
    }
  }

  public void writeUTF(String str) throws IOException {
    fStream.writeUTF(str);
  }
}
