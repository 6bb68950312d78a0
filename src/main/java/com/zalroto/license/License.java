/*
 * A license record is encoded as a fixed-layout string, encrypted with Blowfish through the
 * Cryptix provider, and stored as Base64 text. The protected field constructors build the plain
 * string and encrypt it; the file and string constructors decrypt it and parse it back into fields
 * with parseLicense. The plain layout is the start and end dates as MMddyyyy, a one-character
 * type, the query count, then colon-separated license and customer IDs and separator-terminated
 * capabilities. Helpers build a file name from the customer, license, expiry date and an
 * abbreviated bundle, and write the encrypted text; main decodes license files or directories and
 * prints them.
 */
package com.zalroto.license;

import com.zalroto.Util.Base64;
import com.zalroto.Util.IllegalBase64Exception;
import com.zalroto.foundation.QVProperties;

import cryptix.provider.Cryptix;
import cryptix.provider.key.RawSecretKey;
import cryptix.util.core.Hex;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import xjava.security.Cipher;
import xjava.security.IllegalBlockSizeException;

/**
 * A Zalroto license, stored as Blowfish-encrypted, Base64-encoded text.
 * The Cryptix security provider is registered whenever a cipher is initialised.
 */
public final class License {
  private static final String DEFAULT_ALGORITHM = "Blowfish"; //NOSONAR
  /**
   * Hex text that initCipher turns into the raw Blowfish key bytes; encryption and decryption both
   * use it, so changing it makes existing license files unreadable.
   */
  private static final String DEFAULT_SEED = "REPLACE_WITH_HEX_KEY"; //NOSONAR
  /**
   * Blowfish in ECB mode with OneAndZeroes padding, requested from the provider named by
   * DEFAULT_PROVIDER.
   */
  private static final String DEFAULT_FULLALGORITHM = "Blowfish/ECB/OneAndZeroes"; //NOSONAR
  private static final String DEFAULT_PROVIDER = "Cryptix";//NOSONAR
  /**
   * Direction flags passed to initCipher to choose initEncrypt or initDecrypt.
   */
  private static final boolean ENCRYPT = true;
  private static final boolean DECRYPT = false;
  public static final int GEOPOINT4_VERSION = 1;
  /**
   * Every instance gets this version no matter what its text holds; the version is not part of the
   * encrypted string.
   */
  private static final int DEFAULT_VERSION = GEOPOINT4_VERSION;
  public static final String DEFAULT_FILEPATH = "Licenses/";
  public static final String DEFAULT_FILENAME = "license.txt";
  /**
   * Appended after every capability by encodeCapabilities and used by toSet; parseLicense splits
   * on the same character written as a literal.
   */
  public static final String DEFAULT_CAPABILITYSEPARATOR = "|";
  private String licenseID;
  private String customerID;
  private Date startDate;
  private Date endDate;
  private String type;
  private final int version;
  private String bundle;
  private Set capabilities;
  private int queries;
  private String longType;
  private String capabilitySeparator;
  /**
   * Base64 ciphertext; toFile writes exactly this text and License(File) reads it back.
   */
  private String encrypedLicense;

  protected License(String licenseID, String customerID, Date startDate,
                    Date endDate, Set capabilities) {
    // Fixes the type to "S" and queries to -1, the lowest value the main constructor accepts.
    this(licenseID, customerID, startDate, endDate, "S", -1, null,
        capabilities);
  }

  protected License(String licenseID, String customerID, Date startDate,
                    Date endDate, String bundle, Set capabilities) {
    this(licenseID, customerID, startDate, endDate, "S", -1, bundle,
        capabilities);
  }

  protected License(String licenseID, String customerID, Date startDate,
                    Date endDate, String longType, int queries,
                    String bundleCab, Set capabilities) {
    if (null == licenseID ||
        null == customerID ||
        null == startDate ||
        null == endDate ||
        null == capabilities) {
      throw new IllegalArgumentException(
          "null values not allowed.");
    }
    // -1 is the lowest accepted query count; -2 or lower is rejected.
    if (queries < -1) {
      throw new IllegalArgumentException(
          "Invalid value for queries: " + queries);
    }

    this.licenseID = licenseID;
    this.customerID = customerID;
    this.startDate = startDate;
    this.endDate = endDate;
    this.capabilities = capabilities;
    this.longType = longType;
    this.type = encodeType(longType);
    this.capabilitySeparator = DEFAULT_CAPABILITYSEPARATOR;


    // Resulting plain text looks like "<8-char start><8-char end>S-1:L1:C1:GEO|NET|"; parseLicense
    // depends on the dates filling exactly 16 characters before the type.
    StringBuffer buf = new StringBuffer();
    buf.append(encodeDate(startDate)); // index 0
    buf.append(encodeDate(endDate));   // index 8
    buf.append(type);                  // index 16
    buf.append(queries);               // index 17
    buf.append(":");
    buf.append(licenseID);
    buf.append(":");
    buf.append(customerID);
    buf.append(":");
    buf.append(encodeCapabilities(capabilities));
    String type = buf.toString();
    // encrypt turns the text into bytes with the platform default charset before encrypting.
    encrypedLicense = encrypt(type);
    this.version = DEFAULT_VERSION;
    this.bundle = bundleCab;
  }

  /**
   * Reads the encrypted license from the given file and decrypts it.
   */
  public License(File outFile) {
    // The file is expected to hold the Base64 text written by toFile, optionally surrounded by
    // whitespace.
    FileInputStream fil = null;
    DataInputStream in = null;
    String buffer = null;
    try {
      fil = new FileInputStream(outFile);
      in = new DataInputStream(fil);

      // Reads in 1024-byte chunks and decodes each chunk with the default charset; since Base64
      // text is ASCII, chunk boundaries cannot split a character.
      byte[] buf = new byte[1024];
      int count;
      while ((count = in.read(buf)) >= 0) {
        if (null == buffer) {
          buffer = new String(buf, 0, count);
        } else {
          buffer += new String(buf, 0, count);
        }
      }
      // An empty file leaves buffer null, so it is reported here instead of failing in Base64
      // decoding.
      if (null == buffer) {
        throw new IllegalArgumentException("License file is empty. " +
            "Check your configuration. " + outFile);
      }
      // Trimming removes the line terminator that toFile's println adds.
      buffer = buffer.trim();
    } catch (FileNotFoundException ffe) {
      IllegalArgumentException iae = new IllegalArgumentException(
          "License file not found. Check your configuration. " + outFile);
      // Every read failure is rethrown as IllegalArgumentException with the original exception as
      // its cause.
      iae.initCause(ffe);
      throw iae;
    } catch (IOException ioe) {
      IllegalArgumentException iae = new IllegalArgumentException(
          "Problem reading the license file. Your license may be corrupt. " +
              outFile);
      iae.initCause(ioe);
      throw iae;
    } finally {
      // An exception thrown from this finally block replaces any exception already propagating
      // from the try block.
      try {
        if (null != in) {
          in.close();
        }
        if (null != fil) {
          fil.close();
        }
      } catch (IOException ioe) {
        IllegalArgumentException iae = new IllegalArgumentException(
            "Problem closing license file. Your license may be corrupt. " +
                outFile);
        iae.initCause(ioe);
        throw iae;
      }
    }
    encrypedLicense = buffer;
    // decrypt and parseLicense throw IllegalStateException or IllegalArgumentException for text
    // that does not decrypt or parse.
    byte[] fullLicense = decrypt(buffer);
    parseLicense(fullLicense);
    this.version = DEFAULT_VERSION;
  }


  protected License(String encrypedLicense) {
    this.encrypedLicense = encrypedLicense;
    byte[] decrypted = decrypt(encrypedLicense);
    parseLicense(decrypted);
    this.version = DEFAULT_VERSION;
  }

  public final String getEncrypedLicense() {
    return encrypedLicense;
  }

  /**
   * Example: customer C1, license L1, bundle Premium gives
   * "license_C1_L1_exp<yyyy-MMM-dd>_PRM.txt"; a bundle with no abbreviation in preferences or the
   * built-in map gets no suffix.
   */
  public final String getFileName() {
    StringBuffer buf = new StringBuffer("license_");
    // license_<customer-id>_<license-id>_exp<expiry date>[_<bundle abbreviation>].txt
    buf.append(customerID);
    buf.append("_");
    buf.append(licenseID);
    buf.append("_exp");
    buf.append(formatDateForFilename(endDate));
    String abbrBundle = abbreviateBundle(bundle);
    if (null != abbrBundle) {
      buf.append("_");
      buf.append(abbrBundle);
    }
    buf.append(".txt");
    return buf.toString();
  }

  public final File toFile() throws FileNotFoundException {
    // Target path is Customers/<customerID>/Licenses/ relative to the working directory.
    return toFile("Customers/" + customerID + "/" +
        DEFAULT_FILEPATH, getFileName());
  }

  /**
   * returns the file that was created.
   */
  public final File toFile(String dirName, String fileName)
      throws FileNotFoundException {
    // if file exists, overwrite
    if (null == dirName) {
      // A null directory or file name falls back to Licenses/ and license.txt.
      dirName = License.DEFAULT_FILEPATH;
    }
    if (null == fileName) {
      fileName = License.DEFAULT_FILENAME;
    }
    File dir = new File(dirName);
    // The result of mkdirs is not checked; if the directory cannot be created, opening the
    // FileOutputStream throws FileNotFoundException.
    dir.mkdirs();
    File outFile = new File(dir, fileName);

    // Any existing file at this path is deleted and rewritten.
    if (outFile.exists()) {
      outFile.delete();
    }

    PrintStream os = new PrintStream(new FileOutputStream(outFile));
    // println adds a line terminator, which License(File) trims off again.
    os.println(getEncrypedLicense());
    os.close();

    return outFile;
  }

  /**
   * The output calls isValid, so it depends on the current time; capabilities are shown in lower
   * case whatever case they are stored in.
   */
  public final String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append("Zalroto License { ");

    buf.append("licenseID = ");
    buf.append(getLicenseId());
    buf.append(", ");
    buf.append("customerID = ");
    buf.append(getCustomerId());
    buf.append(", ");

    buf.append("isValid = ");
    buf.append(isValid());
    buf.append(", ");

    buf.append("startDate = ");
    buf.append(formatDateForFilename(getStartDate()));
    buf.append(", ");

    buf.append("endDate = ");
    buf.append(formatDateForFilename(getEndDate()));
    buf.append(", ");

    buf.append("capabilities = { ");
    for (Iterator it = capabilities.iterator(); it.hasNext();) {
      String cap = it.next().toString().toLowerCase();
      buf.append(cap);
      if (it.hasNext()) {
        buf.append(", ");
      }
    }
    buf.append(" }");
    buf.append("}");
    return buf.toString();
  }

  public int getVersion() {
    return version;
  }


  public String getLicenseId() {
    return licenseID;
  }

  public String getLoginPassword() {
    // Built as licenseID, a colon, then the 16 date digits, e.g. "L1:" followed by the start and
    // end dates in MMddyyyy.
    return licenseID + ":" + encodeDate(startDate) + encodeDate(endDate);
  }

  public Date getStartDate() {
    return startDate;
  }

  public Date getEndDate() {
    return endDate;
  }

  public boolean isValid() {
    Date today = new Date();
    // Both comparisons are strict, so a time exactly equal to startDate or endDate counts as
    // invalid.
    return today.after(startDate) && today.before(endDate);
  }

  /**
   * Returns the short license type code.
   */
  public String getType() {
    return type;
  }

  public int getAllowedQueries() {
    return queries;
  }

  public boolean isCapableOf(Set capabilities) {
    // containsAll returns true for an empty set, and the match is case-sensitive; capabilities
    // parsed from encrypted text come back in the upper case that encodeCapabilities wrote.
    return this.capabilities.containsAll(capabilities);
  }

  public boolean isCapableOf(String capability) {
    return this.capabilities.contains(capability);
  }

  public Set getCapabilities() {
    return capabilities;
  }

  public String getCustomerId() {
    return customerID;
  }

  private final String formatDateForFilename(Date d) {
    // A new formatter is created on each call because SimpleDateFormat instances are not
    // thread-safe.
    return new SimpleDateFormat("yyyy-MMM-dd").format(d);
  }

  private final String abbreviateType(String s) {
    return "S";
  }

  /**
   * Decrypt.
   */
  private final byte[] decrypt(String s) {
    try {
      Cipher cipher = initCipher(DECRYPT);
      byte bytes[] = cipher.crypt(Base64.decode(s));
      return bytes;
    } catch (IllegalBlockSizeException ibse) {
      IllegalStateException ise = new IllegalStateException(
          "Internal Error. Bad block size. " +
              "Your license may be corrupted.");
      ise.initCause(ibse);
      throw ise;
    } catch (IllegalBase64Exception ibe) {
      IllegalStateException ise = new IllegalStateException(
          "Internal Error. Base64 decoding problem. " +
              "Your license may be corrupted.");
      ise.initCause(ibe);
      throw ise;
    }
  }

  /**
   * Example: "<16 date chars>S-1:L1:C1:GEO|NET|" yields type "S", queries -1, licenseID "L1",
   * customerID "C1" and capabilities {GEO, NET}. After the type, each colon closes the next field
   * in order: queries, license ID, customer ID. A fourth colon throws. A "|" only separates
   * capabilities after the third colon, and empty pieces are dropped.
   */
  private final void parseLicense(byte[] b) {
    try {
      SimpleDateFormat formatter = new SimpleDateFormat("MMddyyyy");
      int i = 0;
      // parsing out the license data in the license a string
      int length = 8;
      // The dates are decoded with the default charset and read at fixed offsets 0 and 8, so both
      // must be exactly eight characters.
      startDate = formatter.parse(new String(b, i, length));
      i += length;
      length = 8;

      endDate = formatter.parse(new String(b, i, length));
      i += length;

      length = 1;
      type = new String(b, i, length);
      i += length;

      // Counts the colons seen so far; it decides which field the text before the next colon
      // fills.
      int counter = 0;
      int lastIndex = i;

      // 58
      // 124
      byte colon = new String(":").getBytes()[0];
      byte delim = new String("|").getBytes()[0];

      String str = null;
      capabilities = new HashSet();
      for (i = i; i < b.length; i++) {
        if (b[i] == colon) {
          length = i - lastIndex;
          String str1 = new String(b, lastIndex, length, "UTF-8");
          lastIndex = i + 1; // increment last index

          switch (counter++) {
            case 0:
              // A non-numeric query field throws NumberFormatException, which is not wrapped like
              // the other parse errors.
              queries = Integer.parseInt(str1);
              break;
            case 1:
              licenseID = str1;
              break;
            case 2:
              customerID = str1;
              break;
            default:
              throw new IllegalArgumentException(
                  "License did not parse. Probably corrupt.");
          }
        } else {
          if (counter > 2 && b[i] == delim) {
            length = i - lastIndex;
            String str1 = new String(b, lastIndex, length, "UTF-8");
            lastIndex = i + 1; // increment last index

            if (null != str1 && !str1.equals("")) {
              capabilities.add(str1);
            }
          }
        }
      }
      // parse out last field, which doesnt have a capability separator
      int len = i - lastIndex;
      str = new String(b, lastIndex, len, "UTF-8");
      if (null != str && !str.equals("")) {
        capabilities.add(str);
      }
    } catch (UnsupportedEncodingException uee) {
      IllegalArgumentException iae = new IllegalArgumentException(
          "Internal Error. Unsupported encoding.");
      iae.initCause(uee);
      throw iae;
    } catch (ParseException pe) {
      // A date that does not fit the MMddyyyy pattern ends up here as an IllegalArgumentException.
      IllegalArgumentException iae = new IllegalArgumentException(
          "Internal Error. Problem parsing license. " +
              "Your license may be corrupt.");
      iae.initCause(pe);
      throw iae;
    }
  }

  /**
   * Use defaults algorithm, fullAlgorithm, provider values to init the encrypter.
   *
   * @see #initCipher(String, String, String, String, boolean)
   */
  private final Cipher initCipher(boolean direction) {
    return initCipher(DEFAULT_ALGORITHM, DEFAULT_SEED, DEFAULT_FULLALGORITHM,
        DEFAULT_PROVIDER, direction);
  }

  private final Cipher initCipher(String algirithm, String seed,
                                  String fullAlgorithm, String provider,
                                  boolean direction) {
    Cipher cipher = null;
    try {
      // Security.addProvider does nothing when a provider with the same name is already installed,
      // so repeating this call on every cipher init is harmless.
      Security.addProvider(new Cryptix());
      RawSecretKey skey =
          new RawSecretKey(algirithm, Hex.fromString(seed));
      cipher = Cipher.getInstance(fullAlgorithm, provider);
      if (direction == ENCRYPT) {
        cipher.initEncrypt(skey);
      } else {
        cipher.initDecrypt(skey);
      }
    } catch (NoSuchAlgorithmException nse) {
      IllegalStateException ise = new IllegalStateException(
          "Internal Error. Algorithm problem.");
      ise.initCause(nse);
      throw ise;
    } catch (NoSuchProviderException nse) {
      IllegalStateException ise = new IllegalStateException(
          "Internal Error. No provider. " +
              "Check your configuration.");
      ise.initCause(nse);
      throw ise;
    } catch (KeyException ke) {
      IllegalStateException ise = new IllegalStateException(
          "Internal Error. Problem with the key");
      ise.initCause(ke);
      throw ise;
    }
    return cipher;
  }

  private final String encrypt(String s) {
    // The string is encoded with the platform default charset, encrypted, then Base64-encoded so
    // it can be stored as text.
    byte bytes[] = s.getBytes();
    Cipher cipher = initCipher(ENCRYPT);
    String str = Base64.encode(cipher.crypt(bytes));
    return str;
  }

  private final String encodeDate(Date d) {
    // MMddyyyy yields exactly eight characters for four-digit years, which is the fixed width
    // parseLicense reads.
    SimpleDateFormat formatter = new SimpleDateFormat("MMddyyyy");
    return formatter.format(d);
  }

  /**
   * Returns the short type code, always "S".
   *
   */
  private final String encodeType(String s) {
    return "S";
  }


  /**
   * Each capability is upper-cased and followed by the separator, so {"a", "b"} gives "A|B|" in
   * the set's iteration order.
   */
  private final String encodeCapabilities(Set capabilities) {
    StringBuffer buf = new StringBuffer();
    for (Iterator it = capabilities.iterator(); it.hasNext();) {
      String cap = it.next().toString().toUpperCase();
      buf.append(cap);
      buf.append(capabilitySeparator);
    }
    return buf.toString();
  }

  /**
   * Driver method. Decodes the given license file, or all license files in
   * the given directory, and prints them in a readable format.
   */
  public static final void main(String[] args) {
    // With no arguments, uses the zalroto.licenseFile property or else a license file in the
    // current directory; "-r" makes directory traversal recursive; otherwise the first argument is
    // the file or directory to decode.
    File outFile = null;

    int returnValue = 0;
    boolean recurse = false;

    if (null == args || args.length < 1) {
      // see if we can get license from configured file
      String licenseFile = QVProperties.getProperty(
              "zalroto.licenseFile");
      if (null != licenseFile && !licenseFile.equals("")) {
        outFile = new File(licenseFile);
      } else {
        File currentDir = new File(".");
        FilenameFilter fileFilter = new FilenameFilter() {
          public boolean accept(File dir, String name) {
            boolean results = name.matches(
                "^license_.+\\.txt$") || "dds-license.txt".equals(name);
            return results;
          }
        };
        File[] licenseFiles = currentDir.listFiles(fileFilter);

        // With no candidate file, prints usage and exits with status 1.
        if (null == licenseFiles || licenseFiles.length < 1) {
          printUsage();
          System.exit(1);
        }
        // listFiles returns entries in no guaranteed order, so with several matches the one chosen
        // may vary.
        outFile = licenseFiles[0];
      }
    } else if (null != args[0] && "-r".equalsIgnoreCase(args[0])) {
      recurse = true;
    }

    try {
      if (null == outFile) {
        // With -r the path is the second argument; if it is missing, the resulting exception is
        // caught below and usage is printed.
        String fileName = recurse ? args[1] : args[0];
        outFile = new File(fileName);
      }
      ArrayList filesToExplore = new ArrayList();
      filesToExplore.add(outFile);

      // Uses the list as a queue, so directories are explored breadth-first.
      while (filesToExplore.size() > 0) {
        File file = (File) filesToExplore.remove(0);
        if (file.isDirectory()) {
          System.out.println("----" + file + "----");
          File[] files = file.listFiles();
          // without -r only the top-level directory is expanded
          if (recurse || (!recurse && filesToExplore.size() == 0)) {
            filesToExplore.addAll(Arrays.asList(files));
          }
          continue;
        }
        // ignore hidden files
        if (file.isHidden()) {
          continue;
        }
        try {
          License license = new License(file);
          System.out.println("" + license + ", file = " + file);
        } catch (Throwable e) {
          System.err.println("Error for " + file);
          e.printStackTrace();
          System.out.println();
          returnValue = 1;
        }
      } // while (filesToExplore.size() > 0)
    } catch (Throwable e) {
      e.printStackTrace();
      System.out.println();
      returnValue = 1;
    }
    if (0 != returnValue) {
      printUsage();
    }
  }

  private static final void printUsage() {
    System.out.println();
    System.out.println("arguments: [-r] <Directory or ZalrotoLicenseFile>");
    System.out.println(
        "Directory -- will decode all licenses in the directory ");
    System.out.println("-r -- will recurse through directory structure");
    System.out.println("notice that hidden files are ignored.");
  }

  /**
   * Splits on "|"; StringTokenizer skips empty tokens, so "A||B" gives {A, B}. Null input, or
   * input with no tokens such as "", returns null instead of an empty set.
   */
  public static final Set toSet(String str) {
    Set s = null;
    if (null == str) {
      return null;
    } else {
      StringTokenizer st = new StringTokenizer(str,
          DEFAULT_CAPABILITYSEPARATOR);
      s = new HashSet();
      while (st.hasMoreTokens()) {
        String cap = st.nextToken();
        if (null != cap) {
          s.add(cap);
        }
      }
    }
    return s.size() > 0 ? s : null;
  }

  /**
   * Filled on the first abbreviateBundle call with three built-in bundle abbreviations.
   */
  private static Map bundleAbbreviations;

  private static final String abbreviateBundle(String bundle) {
    if (null == bundleAbbreviations) {
      bundleAbbreviations =
          Collections.synchronizedMap(new HashMap());
      bundleAbbreviations.put("Premium", "PRM");
      bundleAbbreviations.put("Precision", "PCN");
      bundleAbbreviations.put("Basic", "BAS");
    }
    // Lookup order: a stored user preference wins; otherwise the built-in map is used and its
    // value is saved to preferences. A preference value is copied into the map. A failed flush is
    // only printed.
    Preferences prefs = Preferences.userNodeForPackage(License.class);
    String abbr = prefs.get(BUNDLE_ABBREVIATION_PREFIX + bundle, null);
    if (null == abbr) {
      abbr = (String) bundleAbbreviations.get(bundle);
      if (null != abbr) {
        prefs.put(BUNDLE_ABBREVIATION_PREFIX + bundle, abbr);
        try {
          prefs.flush();
        } catch (BackingStoreException bse) {
          bse.printStackTrace();
        }
      }
    } else {
      // update memory copy
      bundleAbbreviations.put(bundle, abbr);
    }
    return abbr;
  }

  /**
   * Keys take the form "bundle.Abbreviation.<bundle>", e.g. "bundle.Abbreviation.Premium".
   */
  private static final String BUNDLE_ABBREVIATION_PREFIX =
      "bundle.Abbreviation.";

}
