package com.zalroto.Util;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

/**
*Defines methods for decrypting the license and parsing the licensekey.
*/

public interface LicenseInterface
{
  /**
   * In LicenseImpl, character 16 of the decrypted license holds one of these codes. getCpuId
   * returns a value only for PER_CPU.
   */
  public static final String PER_CPU = "N";
  public static final String SITE = "S";

  /*
   * Returns licensekey.
   */
  public String getLicenseKey();

  /*
   * Returns the start date of the license.
   */
  public Date getStartDate();

  /*
   * Returns the end date of the license.
   */
  public Date getEndDate();

  /*
   * Either of type PER_CPU [ N ] or SITE [S]
   */
  public String getLicenseType();

  /*
   * Returns the Number of allowed Queries.
   */
  public int getAllowedQueries();

  /*
   * Returns Cpu Id.
   */
  public String getCpuId();

  /*
   * Returns true if all requested fields are licensed.
   */
  public boolean isLptFields(Vector reqFields);

  /*
   * Returns a vector of alphanumeric strings describing the lptfields
   * that the user has licensed.
   */
  public Vector getLptFields();

  /*
   * Returns DdsId.
   */
  public String getDdsId();

  /*
   * Returns CustomerId.
   */
  public String getCustomerId();

  /*
   * Decrypts encryptedKey.
   */
  public String licDecrypt(String encryptedKey) throws ZalrotoException;

  /*
   * Reads the encrypted key from licFile.
   */
  public String getLicenseString(String licFile) throws ZalrotoException, IOException;
}
