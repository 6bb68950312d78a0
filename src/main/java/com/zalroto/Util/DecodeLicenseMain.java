/*
 * Decrypts a license file through LicenseImpl and writes its DDS id and customer id, each to its
 * own output file. doWork takes the three paths from the arguments or from built-in defaults, asks
 * getLicense for a decoded license, and hands each id to writeResults, which overwrites the named
 * file with just that text. doWork returns the exit code, and main passes it to System.exit, so
 * doWork can run from other code without ending the JVM.
 */
package com.zalroto.Util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;

public class DecodeLicenseMain
{
  public static void main(String[] args)
  {
    System.exit(DecodeLicenseMain.doWork(args));

  }

  public static int doWork(String[] args)
  {
    String licenseFileStr;
    String ddsIdStr;
    String ddsIdFileStr;
    String customerIdStr;
    String customerIdFileStr;

    System.out.println("DecodeLicenseMain started.");

    // Help is checked before the argument count, so "-h" given with other arguments still prints
    // help and returns 0 rather than an argument-count error.
    if (userHasRequestedHelp(args))
    {
      printHelp(System.out);
      return 0;
    }

    if (args.length != 3 && args.length != 0)
    {
    }
    
    // With no arguments the paths are relative to the working directory; if the log directory is
    // missing, FileOutputStream throws, and doWork turns that into exit code 1.
    if (args.length == 0)
    {
      licenseFileStr = "dds-license.txt";
      ddsIdFileStr = "log/dds-id.txt";
      customerIdFileStr = "log/customer-id.txt";
    }
    else
    {
      if (args.length != 3)
      {
        System.err
            .println("DecodeLicenseMain: wrong number of args.");
        printHelp(System.err);
        return 1;
      }
      licenseFileStr = args[0];
      ddsIdFileStr = args[1];
      customerIdFileStr = args[2];
    }
    ddsIdStr = "UNKNOWN";
    customerIdStr = "UNKNOWN";
    try
    {
      LicenseInterface license = getLicense(licenseFileStr);
      boolean licenseKnown = license != null && license.getCustomerId() != "" && license.getDdsId() != "";

      // A license that could not be decoded arrives here as null; both output files are still
      // written with UNKNOWN, but the exit code is 1.
      if (!licenseKnown)
      {
        DecodeLicenseMain.writeResults(ddsIdFileStr, "UNKNOWN");
        DecodeLicenseMain.writeResults(customerIdFileStr, "UNKNOWN");
        return 1;
      }
      else
      {
        customerIdStr = license.getCustomerId();
        ddsIdStr = license.getDdsId();
        DecodeLicenseMain.writeResults(ddsIdFileStr, ddsIdStr);
        DecodeLicenseMain.writeResults(customerIdFileStr,  customerIdStr);
      }
    } catch (Throwable e)
    {
      // Throwable is caught, so an IOException from writeResults and runtime errors from parsing
      // the license both end as exit code 1 after a stack trace.
      System.err.println("DecodeLicenseMain: caught exception.");
      e.printStackTrace();
      return 1;
    }
    return 0;
  }

  /**
   * The file is replaced by the contents with no trailing newline; on failure the name is printed
   * and the exception is rethrown to doWork.
   */
  private static void writeResults(String fileName, String contents) throws IOException
  {
    PrintWriter p;
    FileOutputStream fileOut;
    try
    {
      fileOut = new FileOutputStream(fileName);
      p = new PrintWriter(fileOut);

      p.print(contents);
      p.flush();
      fileOut.flush();
      fileOut.close();
    } catch (IOException e)
    {
      System.err.println("DecodeLicenseMain.writeResults unable to open output file: \"" + fileName + "\"");
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * A ZalrotoException from reading or decrypting the file becomes null after its trace is
   * printed, so callers test for null instead of catching.
   */
  private static LicenseInterface getLicense(String licenseF)
  {
    try
    {
      return new LicenseImpl(licenseF);
    } catch (ZalrotoException e)
    {
      System.err.println("DecodeLicenseFile: unable to decode \"" + licenseF + "\".");
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Only whole arguments with exactly these five spellings count; for example, "-Help" does not.
   */
  private static boolean userHasRequestedHelp(String[] args)
  {
    List argsList = Arrays.asList(args);
    return (argsList.contains("-h")
        || argsList.contains("-H")
        || argsList.contains("-help") 
        || argsList.contains("-HELP")
        || argsList.contains("-?"));
  }

  private static void printHelp(PrintStream stream)
  {
    String[] y = { 
        "This program extracts a DDS_ID and a CUSTOMER_ID from",
        "a license file.",
        "",
        "java com.zalroto.Util.DecodeLicenseMain -h",
        "     will print out this help message.",
        "",
        "java com.zalroto.Util.DecodeLicenseMain license-file DDS-file customerID-file",
        "\t  will run the program.",
        "     - license-file should be the path to the license file.", 
        "     - DDS-file should be the path to an output file.", 
        "       This output file will be overwritten. It will contain", 
        "       only the DDS_ID", 
        "     - customerID-file should be the path to an output file.",
        "       This output file will be overwritten. It will contain",
        "       only the customer ID.", 
        "", 
        "java com.zalroto.Util.DecodeLicenseMain",
        "\t  will run the program.", 
        "     - it will use \"dds-license.txt\" as the license file.",
        "     - it will use \"log/dds-id.txt\" as the output file for the DDS_ID",
        "     - it will use \"log/customer-id.txt\" as the output file for the DDS_ID",
        "", 
        "The program will exit with a return code of 0 on success." };
    for (int i = 0; i < y.length; i++)
    {
      stream.println(y[i]);
    }
  }
}
