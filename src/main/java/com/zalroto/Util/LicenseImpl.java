/*
 * Reads an encrypted license file, decrypts it with Blowfish, and answers questions about the
 * plain-text key by slicing it at fixed offsets, colons and "|" marks. The path constructor runs
 * getLicenseString, trims the text, then runs licDecrypt and stores the result in licenseStr.
 * Every getter reads that field, so after the no-arg constructor the getters throw
 * NullPointerException until licenseStr is assigned.
 */
package com.zalroto.Util;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *Contains methods for decrypting the license and parsing the licensekey.
 *
 */

public class LicenseImpl implements LicenseInterface
{
  public String licenseStr = null;
  private com.zalroto.foundation.QVLog.Logger m_log = com.zalroto.foundation.QVLog.getLogger(this.getClass());

  /*
   * No-Arg Constructor.
   */
  public LicenseImpl() throws ZalrotoException
  {
  }

  /*
   * Reads from license file, decrypts licensekey.
   */
  public LicenseImpl(String licFile) throws ZalrotoException
  {
    try
    {
      // Trimming drops surrounding whitespace, such as a trailing newline, so only the encoded
      // text reaches the decoder.
      licenseStr = getLicenseString(licFile).trim();
      licenseStr = licDecrypt(licenseStr);
    }
    catch (IOException e)
    {
      // Only IOException is wrapped here; a ZalrotoException from either call passes through
      // unchanged.
      throw new ZalrotoException(e);
    }
  }

  /*
   * Returns the decrypted license key.
   */
  public String getLicenseKey()
  {
    return licenseStr;
  }

  /*
   * Returns the start date of the license.
   */
  public Date getStartDate()
  {
    // Characters 0 to 7 hold the start date and 8 to 15 the end date, each read by getDate as
    // MMDDYYYY.
    return getDate(licenseStr.substring(0, 8));
  }

  /*
   * Returns the end date of the license.
   */
  public Date getEndDate()
  {
    return getDate(licenseStr.substring(8, 16));
  }

  public String getLicenseType()
  {
    // Can either be of type PER_CPU [ N ] or SITE [S]
    return licenseStr.substring(16, 17);
  }

  /**
   * Parses start and end dates from the license.
   */
  private Date getDate(String startD)
  {
    Calendar cal = Calendar.getInstance();
    // Calendar months are zero-based, so "01" becomes 0.
    cal.set(Calendar.MONTH, Integer.parseInt(startD.substring(0, 2)) - 1);
    cal.set(Calendar.DATE, Integer.parseInt(startD.substring(2, 4)));
    cal.set(Calendar.YEAR, Integer.parseInt(startD.substring(4, 8)));
    // Hour, minute and second are reset to midnight; the millisecond field keeps the value set by
    // getInstance.
    cal.set(Calendar.HOUR_OF_DAY, 00);
    cal.set(Calendar.MINUTE, 00);
    cal.set(Calendar.SECOND, 00);
    return cal.getTime();
  }

  /**
   * Returns the Number of allowed Queries.
   */
  public int getAllowedQueries()
  {
    // The query count is the text from index 17 up to the first colon; for example, "N250:"
    // starting at index 16 yields 250. A non-numeric slice throws NumberFormatException.
    if (licenseStr.substring(16, 17).equals(PER_CPU))
    {
      int idx = licenseStr.indexOf(":");
      return Integer.parseInt(licenseStr.substring(17, idx));
    }
    else
    /* LicenseType is Site wide */
    {
      int idx = licenseStr.indexOf(":");
      return Integer.parseInt(licenseStr.substring(17, idx));
    }
  }

  /**
   * Returns true if requested fields are in the license
   */
  public boolean isLptFields(Vector requestedFields)
  {
    String tokn = "";
    int idx = 0;
    // ALLFIELDS found anywhere after the first character grants every request.
    if (licenseStr.indexOf("ALLFIELDS") > 0)
      return true;
    int size = requestedFields.size();
    // An empty request list returns false unless ALLFIELDS already matched.
    if (size < 1)
      return false;

    for (int i = 0; i < size; i++)
    {
      tokn = (String) requestedFields.get(i);
      tokn = tokn.toUpperCase();
      // Each request is uppercased, for example "MSa" becomes "MSA", and searched as a substring
      // of the whole key, which is not uppercased.
      idx = licenseStr.indexOf(tokn);
      if (idx < 0)
      {
        // There is one field that is NOT in the license
        // YOU DO NOT HAVE PERMISSION TO GET THESE FIELDS
        return false;
      }
    }
    // all the fields requested are in the license
    return true;
  }

  /**
   * Returns a vector of alphanumeric strings of Licensed LptFields.
   */
  public Vector getLptFields()
  {
    Vector lptFields = new Vector();
    String tokn = "";
    // Everything after the last colon is the field list; for example, ":COUNTRY|STATE|CITY" yields
    // three entries. StringTokenizer drops the empty token between "||".
    int fieldPos = licenseStr.lastIndexOf(":");
    String fieldStr = licenseStr.substring(fieldPos + 1, licenseStr.length());
    StringTokenizer st = new StringTokenizer(fieldStr, "|");
    int numFields = st.countTokens();
    for (int i = 0; i < numFields; i++)
    {
      tokn = st.nextToken();
      lptFields.add(tokn);
    }
    return lptFields;
  }

  /**
   * Returns ddsId.
   */
  public String getDdsId()
  {
    String tok = "";
    // Only token index 1, the second colon-separated piece, is kept; fewer than two tokens gives
    // the empty string. Adjacent colons count as one delimiter because StringTokenizer returns no
    // empty tokens.
    StringTokenizer st = new StringTokenizer(licenseStr, ":");
    int numTok = st.countTokens();
    for (int i = 0; i < numTok; i++)
    {
      if (i == 1)
        tok = st.nextToken();
      else
        st.nextToken();
    }
    return tok;

  }

  /**
   * Returns CustomerId.
   */
  public String getCustomerId()
  {
    String tok = "";
    // Same scan as getDdsId, but token index 2 is kept.
    StringTokenizer st = new StringTokenizer(licenseStr, ":");
    int numTok = st.countTokens();
    for (int i = 0; i < numTok; i++)
    {
      if (i == 2)
        tok = st.nextToken();
      else
        st.nextToken();
    }
    return tok;
  }

  /**
   * Returns Cpu Id.
   */
  public String getCpuId()
  {
    // For PER_CPU keys the CPU id is the text between the first colon and the first "|"; any other
    // type gives null.
    if (licenseStr.substring(16, 17).equals(PER_CPU))
    {
      int idx = licenseStr.indexOf(":");
      int idx1 = licenseStr.indexOf("|");
      return licenseStr.substring(idx + 1, idx1);
    }
    else
      // returns null if site specific license type
      return null;
  }

  /*
   * Decrypts the licensekey using BlowFish algorithm.
   */
  public String licDecrypt(String encryptedKey) throws ZalrotoException
  {
    // Base64-decodes the key, registers the Cryptix provider, and decrypts with Blowfish in ECB
    // mode with OneAndZeroes padding. Key and algorithm failures map to internal-error messages,
    // and every other failure maps to an invalid-license message.
    xjava.security.Cipher cipher = null;
    cryptix.provider.key.RawSecretKey key = null;
    byte[] bKey = null;
    byte[] decryptedKey = null;
    try
    {
      bKey = Base64.decode(encryptedKey);
      // Security.addProvider leaves an already installed provider in place, so repeated decrypts
      // do not stack registrations.
      java.security.Security.addProvider(new cryptix.provider.Cryptix());
      key = new cryptix.provider.key.RawSecretKey("Blowfish", cryptix.util.core.Hex.fromString("0000000000000000"));

      cipher = xjava.security.Cipher.getInstance("Blowfish/ECB/OneAndZeroes", "Cryptix");
      cipher.initDecrypt(key);
      decryptedKey = cipher.crypt(bKey);
    }
    catch (java.security.KeyException keyast)
    {
      throw new com.zalroto.Util.ZalrotoException("Internal Error. Problem with the key");
    }
    catch (java.security.NoSuchAlgorithmException asts)
    {
      throw new com.zalroto.Util.ZalrotoException("Internal Error. Algorithm not present");

    }
    catch (Exception e)
    {
      // Failures such as undecodable input or bad padding are logged only at debug level before
      // being reported as an invalid license.
      if (m_log.isDebugEnabled())
        m_log.debug("Exception", e);
      throw new com.zalroto.Util.ZalrotoException("Invalid License. Please get a new LicenseKey.");

    }
    // new String(byte[]) decodes with the platform default charset.
    return new String(decryptedKey);
  }

  /*
   * Reads from the license file and returns the raw licensekey.
   */
  public String getLicenseString(String licFile) throws ZalrotoException, IOException
  {
    // Reads the whole file in 1024-byte chunks and appends each chunk to licStr; an empty file
    // gives the empty string.
    FileInputStream keyFis = null;
    DataInputStream keyDis = null;
    String licStr = "";
    byte[] tmpBytes = new byte[1024];
    int readBytes = 0;
    try
    {
      keyFis = new FileInputStream(licFile);

      keyDis = new DataInputStream(keyFis);
      while ((readBytes = keyDis.read(tmpBytes)) >= 0)
      {
        licStr += new String(tmpBytes, 0, readBytes);
      }
      return licStr;
    }
    finally
    {
      if (keyDis != null)
        keyDis.close();
      if (keyFis != null)
        keyFis.close();
    }

  }

  public static void main(String[] args)
  {
    LicenseInterface li = null;
    PrintStream o = System.out;
    try
    {
      li = new com.zalroto.Util.LicenseImpl("/home/sample/license_sample.txt");
    }
    catch (Exception e)
    {
      e.printStackTrace(o);
      System.exit(1);
    }

    // The argument is checked only for presence, and only after the license has been decoded.
    if (args.length < 1)
    {
      System.err.println("Usage 'java classname licensekey'");
      return;
    }
    o.println(" Dds Id : " + li.getDdsId());
    o.println(" Customer Id : " + li.getCustomerId());
    o.println(" Allowed Queries : " + li.getAllowedQueries());
    o.println(" Start Date : " + li.getStartDate());
    o.println(" End Date : " + li.getEndDate());
    o.println(" License Type : " + li.getLicenseType());

    Vector vec = li.getLptFields();
    int size = vec.size();
    for (int i = 0; i < size; i++)
    {
      o.println((String) vec.get(i));
    }
    Vector reqFields = new Vector();
    reqFields.add("Country");
    reqFields.add("State");
    reqFields.add("City");
    reqFields.add("MSa");
    reqFields.add("PMSA");
    o.println(" IsLptFields : " + li.isLptFields(reqFields));
  }
}
