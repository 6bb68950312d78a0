/*
 * Turns the rows of an AssignmentDump into the LPT40 binary data file and its reference files. The
 * constructor maps each entry of a static field table to a dump column, and getRow then reads one
 * dump row and packs the mapped values big-endian, via getBytes, into a NetBlock. generateData
 * writes a fixed header, merges runs of adjacent NetBlocks with matching data into single records,
 * and then seeks back to patch the record count into the header. generateRefs hands reference-file
 * output to the dump itself.
 */
package com.zalroto.geopoint.gpf.generator;

import com.zalroto.Net.Types.IPAddress;
import com.zalroto.datafile.AssignmentDump;
import com.zalroto.geopoint.gpf.NetBlock;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Generate binary data files for the LPT40 table.
 *
 */

public class Generator
{

   /**
    * Bytes for the fixed-size header in the .dat file.
    */

   private static final byte HEADER[] =
   {

   // RecordSize

      0, 0, 0, 2,
      0, 0, 0, 10, // length = 10
      'R', 'e', 'c', 'o', 'r', 'd', 'S', 'i', 'z', 'e', // label = "RecordSize"
      0, 0, 0, 4,
      0, 0, 0, 45, // Value = 45

   // NoOfRecords

      0, 0, 0, 11, // length = 11
      'N', 'o', 'O', 'f', 'R', 'e', 'c', 'o', 'r', 'd', 's', // label = "NoOfRecords"
      0, 0, 0, 4,
      0, 53, 107, 121, // Value, patched with the record count

   // Column labels

      0, 0, 0, 28,
      0, 5, 'V', 'A', 'L', 'I', 'D',
      0, 14, 'C', 'O', 'N', 'T', 'I', 'N', 'E', 'N', 'T', '_', 'C', 'O', 'D', 'E',
      0, 11, 'R', 'E', 'G', 'I', 'O', 'N', '_', 'C', 'O', 'D', 'E',
      0, 12, 'C', 'O', 'U', 'N', 'T', 'R', 'Y', '_', 'C', 'O', 'D', 'E',
      0, 10, 'S', 'T', 'A', 'T', 'E', '_', 'C', 'O', 'D', 'E',
      0, 9, 'C', 'I', 'T', 'Y', '_', 'C', 'O', 'D', 'E',
      0, 8, 'D', 'M', 'A', '_', 'C', 'O', 'D', 'E', 0, 8, 'M', 'S', 'A', '_', 'C', 'O', 'D', 'E', 0, 9, 'P', 'M', 'S',
         'A', '_', 'C', 'O', 'D', 'E', 0, 7, 'C', 'I', 'T', 'Y', '_', 'C', 'F', 0, 8, 'S', 'T', 'A', 'T', 'E', '_', 'C',
         'F', 0, 10, 'C', 'O', 'U', 'N', 'T', 'R', 'Y', '_', 'C', 'F', 0, 9, 'R', 'E', 'G', 'I', 'O', 'N', '_', 'C',
         'F', 0, 12, 'C', 'O', 'N', 'T', 'I', 'N', 'E', 'N', 'T', '_', 'C', 'F', 0, 6, 'M', 'S', 'A', '_', 'C', 'F',
         0, 6, 'D', 'M', 'A', '_', 'C', 'F', 0, 7, 'P', 'M', 'S', 'A', '_', 'C', 'F', 0, 8, 'Z', 'I', 'P', '_', 'C',
         'O', 'D', 'E', 0, 6, 'Z', 'I', 'P', '_', 'C', 'F',
      0, 15, // Label length
      'C', 'O', 'N', 'N', 'E', 'C', 'T', 'I', 'O', 'N', '_', 'C', 'O', 'D', 'E',
      0, 12, 'M', 'E', 'S', 'S', 'A', 'G', 'E', '_', 'C', 'O', 'D', 'E',
      0, 8, 'S', 'L', 'D', '_', 'C', 'O', 'D', 'E',
      0, 8, 'T', 'L', 'D', '_', 'C', 'O', 'D', 'E',
      0, 17, 'I', 'P', '_', 'R', 'O', 'U', 'T', 'I', 'N', 'G', 'T', 'Y', 'P', 'E', '_', 'I', 'D',
      0, 17, 'I', 'P', '_', 'R', 'O', 'U', 'T', 'I', 'N', 'G', 'T', 'Y', 'P', 'E', '_', 'C', 'F',
      0, 8, 'A', 'O', 'L', '_', 'F', 'L', 'A', 'G',
      0, 6, 'A', 'S', 'N', '_', 'I', 'D',
      0, 9, 'A', 'R', 'E', 'A', '_', 'C', 'O', 'D', 'E'
   };

   /**
    * Offset of the NoOfRecords value in HEADER: the RecordSize entry takes 26 bytes (4+4+10+4+4),
    * then 4+11 for the NoOfRecords length and label and 4 for its value length, giving 45.
    */
   private static final int RECORD_COUNT_POSITION = 45;

   private static final byte[] zeroes = new byte[16];

   private static final String LPTFILENAME = "lpt40.dat";

   private AssignmentDump fAssignmentDump;

   /**
    * Ordered output columns shared by every Generator; getRow writes them in this order, so the
    * list order fixes the byte layout of each record.
    */
   private static List fFields;

   private static List fRefFiles;

   private static Long onei = new Long(1);

   private static Long zeroi = new Long(0);

   private PrintWriter fLog;

   /**
    * Dump column of IP_ROUTINGTYPE_ID, read directly by the (aol) placeholder to find the current
    * row's routing type.
    */
   private int ipRoutingTypePos = 0;

   /**
    * Constructor.
    */

   public Generator(AssignmentDump source) throws IOException
   {
      fAssignmentDump = source;
      fAssignmentDump.setMangle(true);

      // Initialize fields.

      if (fFields == null)
      {
         // The table is built once per JVM, but the loop below rewrites each position on every
         // construction, so all instances carry the column indexes of the most recently
         // constructed Generator's dump.
         fFields = new ArrayList();
         fFields.add(new Field("START_IP_INT", false, 4));
         fFields.add(new Field("END_IP_INT", false, 4));
         fFields.add(new Field("(valid)", true, 1));
         fFields.add(new Field("CONTINENT_ID", false, 1));
         fFields.add(new Field("REGION_ID", false, 2));
         fFields.add(new Field("COUNTRY_ID", false, 2));
         fFields.add(new Field("STATE_ID", false, 1));
         fFields.add(new Field("CITY_ID", false, 2));
         fFields.add(new Field("DMA_ID", false, 2));
         fFields.add(new Field("MSA_ID", false, 2));
         fFields.add(new Field("PMSA_ID", false, 2));
         fFields.add(new Field("CITY_CF", false, 1));
         fFields.add(new Field("STATE_CF", false, 1));
         fFields.add(new Field("COUNTRY_CF", false, 1));
         fFields.add(new Field("REGION_CF", false, 1));
         fFields.add(new Field("CONTINENT_CF", false, 1));
         fFields.add(new Field("MSA_CF", false, 1));
         fFields.add(new Field("DMA_CF", false, 1));
         fFields.add(new Field("PMSA_CF", false, 1));
         fFields.add(new Field("ZIP_ID", false, 4));
         fFields.add(new Field("ZIP_CF", false, 1));
         fFields.add(new Field("CONNECTIONTYPE_ID", false, 1));
         fFields.add(new Field("(message_code)", true, 1));
         fFields.add(new Field("SLD_ID", false, 4));
         fFields.add(new Field("TLD_ID", false, 2));
         fFields.add(new Field("IP_ROUTINGTYPE_ID", false, 1));
         fFields.add(new Field("IP_ROUTINGTYPE_CF", false, 1));
         fFields.add(new Field("(aol)", true, 1));
         fFields.add(new Field("ASN_ID", false, 2));
         fFields.add(new Field("PHONE_NUMBER_PREFIX_ID", false, 4));
      }

      for (int i = 0; i < fFields.size(); i++)
      {
         Field f = (Field) fFields.get(i);
         // Placeholders keep position -1 from the Field constructor; a negative index on most real
         // columns makes getRow throw for that field.
         if (!f.placeholder)
            f.position = fAssignmentDump.getColumnIndex(f.name);
      }

      ipRoutingTypePos = fAssignmentDump.getColumnIndex("IP_ROUTINGTYPE_ID");

   }

   public void generatePatch() throws IOException { }
   
   /**
    * Generate all database files within a directory.
    */

   public void generateAll(String dir) throws IOException
   {
      generateData(dir);
      generateRefs(dir);
   }

   /**
    * Generate binary data file.
    */

   public void generateData(String dir) throws IOException
   {
      // Start a log file

      File logFile = new File(dir, "lpt40.log");
      logFile.delete();
      fLog = new PrintWriter(new FileWriter(logFile));

      // Start the LPT40 file.

      File destFile = new File(dir, LPTFILENAME);
      // Truncating to zero keeps stale bytes of a longer earlier file from trailing the new
      // records; HEADER then goes at offset 0 with its record count not yet patched.
      RandomAccessFile lpt40 = new RandomAccessFile(destFile, "rw");
      lpt40.setLength(0);
      lpt40.write(HEADER);

      NetBlock b = null;
      IPAddress ipStart = null;
      int recordCount = 0;
      // b is the pending block and ipStart the start of the run it belongs to; each new row either
      // extends that run or flushes it as one record.
      while (true)
      {
         NetBlock r = getRow();
         if (r == null) break;
         if (b == null)
         {
            b = r;
            ipStart = b.getStartIP();
         }
         else
         {
            if (b.isAdjacent(r) && b.matches(r))
            {
               b = r;
            }
            else
            {
               // b is the last block of the run, so its start is reset to the run's first address
               // before writing.
               b.setStartIP(ipStart);
               b.writeAsBytes(lpt40);
               recordCount++;

               b = r;
               ipStart = r.getStartIP();
            }
         }
      }

      // Flushes the final run; an empty dump writes no records and the count stays 0.
      if (b != null)
      {
         b.setStartIP(ipStart);
         b.writeAsBytes(lpt40);
         recordCount++;
      }

      // Now go back and patch in the record count.

      ByteBuffer ipbb = ByteBuffer.allocate(4);
      // The count overwrites the NoOfRecords value as 4 big-endian bytes, e.g. 300 records give 00
      // 00 01 2C.
      getBytes(new Long(recordCount), 4, ipbb);
      lpt40.seek(RECORD_COUNT_POSITION);
      lpt40.write(ipbb.array(), 0, 4);
      lpt40.close();
      
      fLog.close();
   }

   /**
    * Generate binary reference files.
    */

   public void generateRefs(String dir) throws IOException
   {
      fAssignmentDump.dumpLPT4Refs(dir);
   }

   /**
    * Sanity check.
    */

   private boolean rowsMatch(List r1, List r2)
   {
      // Start at item 2 because items 0&1 are the start and end IP columns
      for (int i = 2; i < r1.size(); i++)
      {
         // Only left's lengths are checked, so r2 needs at least r1's item count and each right
         // array at least its left array's length, or the lookup throws.
         byte[] left = (byte[]) r1.get(i);
         byte[] right = (byte[]) r2.get(i);
         for (int j = 0; j < left.length; j++)
         {
            if (left[j] != right[j]) return false;
         }
      }

      return true;
   }

   private NetBlock getRow() throws IOException
   {
      List rawRow = fAssignmentDump.getRowAsList();
      if (rawRow == null) return null;

      // The table's sizes sum to 53 bytes; the two IP columns add bytes only when their value is
      // "unknown", so a row otherwise fills 45.
      ByteBuffer rowbb = ByteBuffer.allocate(512);

      IPAddress ipStart = null;
      IPAddress ipEnd = null;
      Field f;
      for (int i = 0; i < fFields.size(); i++)
      {
         f = (Field) fFields.get(i);
         String cv = null;
         if (f.position >= 0) cv = (String) rawRow.get(f.position);
         // This rule is checked before all others, so an "unknown" value in any field, the IP
         // columns included, becomes zeros of that field's size.
         if (cv != null && cv.equals("unknown"))
         {
            getBytes(zeroi, f.size, rowbb);
         }
         else if (!f.placeholder && !f.name.equals("PHONE_NUMBER_PREFIX_ID"))
         {
            if (f.position < 0) throw new IOException("bad position for field " + f.name);
            // The IP columns become IPAddress objects for the NetBlock instead of being packed
            // into the row bytes.
            if (f.name.equals("START_IP_INT"))
            {
               ipStart = new IPAddress(cv);
            }
            else if (f.name.equals("END_IP_INT"))
            {
               ipEnd = new IPAddress(cv);
            }
            else
            {
              // Other real columns must hold decimal integers; the Long constructor throws
              // NumberFormatException otherwise.
              getBytes(new Long(cv), f.size, rowbb);
            }
         }
         else if (f.name.equals("(aol)"))
         {
            // The row's routing type ID is looked up in the routing type reference table, and the
            // flag is 1 only when that description contains "aol"; matches is case-sensitive, so
            // "AOL" yields 0.
            Integer routingType = new Integer((String) rawRow.get(ipRoutingTypePos));
            String companyType = fAssignmentDump.getRefForId(AssignmentDump.REF_IP_ROUTINGTYPE, routingType);
            if (companyType == null)
            {
               getBytes(zeroi, f.size, rowbb);
            }
            else
            {
               boolean aolMatches = companyType.matches(".*aol.*");
               getBytes(aolMatches ? onei : zeroi, f.size, rowbb);
            }
         }
         else if (f.name.equals("(valid)"))
         {
            getBytes(onei, f.size, rowbb);
         }
         else if (f.name.equals("PHONE_NUMBER_PREFIX_ID"))
         {
            // The prefix ID is translated through the area-code reference table and the area
            // code's numeric value written in 4 bytes; an ID with no entry writes 0.
            Integer prefix = new Integer(cv);
            String areaCode = fAssignmentDump.getRefForId(AssignmentDump.REF_AREACODE, prefix);
            getBytes(areaCode == null ? zeroi : new Long(areaCode), f.size, rowbb);
         }
         else
         {
            // With this field table only (message_code) reaches here, and it is written as zero.
            getBytes(zeroi, f.size, rowbb);
         }
      }

      // Only the bytes written, from 0 to position(), become the block's data.
      NetBlock b = new NetBlock(ipStart, ipEnd, rowbb.array(), 0, rowbb.position());

      return b;
   }

   /**
    * Generate a long value into a byte array of the specified size.
    */

   private void getBytes(Long l, int len, ByteBuffer bb)
   {
      // Values are cut to 32 bits by intValue, then written big-endian in len bytes, dropping
      // higher bytes; e.g. 300 gives 01 2C in 2 bytes but only 2C in 1 byte. Lengths other than 1,
      // 2 or 4 write nothing.
      long v = l.intValue();
      if (len == 1)
      {
         bb.put((byte) v);
      }
      else if (len == 2)
      {
         bb.put((byte) ((v >> 8) & 0xFF));
         bb.put((byte) (v & 0xFF));
      }
      else if (len == 4)
      {
         bb.put((byte) ((v >> 24) & 0xFF));
         bb.put((byte) ((v >> 16) & 0xFF));
         bb.put((byte) ((v >> 8) & 0xFF));
         bb.put((byte) (v & 0xFF));
      }
   }

   /**
    * Generate the LPT40 files from an assignment dump.
    */

   public static void main(String args[])
   {
      // args[0] names the assignment dump source and args[1] the output directory.
      if (args.length < 2)
      {
         System.out.println("usage: dir");
         return;
      }

      try
      {
         AssignmentDump source = new AssignmentDump(args[0]);
         Generator gen = new Generator(source);
         gen.generateAll(args[1]);
      }
      catch (IOException exc)
      {
         exc.printStackTrace();
      }
   }

}
