/*
 * Default configuration values, all held as strings: a log4j root logger at debug level writing
 * through appender R, which is a file appender with a pattern layout, plus minimum, maximum and
 * idle-time values for a thread pool.
 */
package com.zalroto.Util;

/**
 * Holds default configuration values.
 */

public class DefProperties
{

  /** CVS version identifier */
  static final String id = "@(#) $RCSfile$ $Revision: 2 $ $Date: 2003-04-22 16:45:36 -0700 (Tue, 22 Apr 2003) $";

  // log4j defaults
  public final static String LOG4J_ROOTCATEGORY = "debug, R";

  // appender R
  public final static String LOG4J_APPENDER_R = "org.apache.log4j.FileAppender";

  public final static String LOG4J_APPENDER_R_FILE = "quovaerr.txt";

  public final static String LOG4J_APPENDER_R_LAYOUT = "org.apache.log4j.PatternLayout";

  /**
   * Prints the date, the thread name in brackets, the level padded to five characters, the message
   * and a line separator.
   */
  public final static String LOG4J_APPENDER_R_LAYOUT_CONVERSIONPATTERN = "%d [%t] %-5p - %m%n";

  // threadpool values
  public final static String THREADPOOL_MIN_THREADS = "0";

  public final static String THREADPOOL_MAX_THREADS = "512";

  public final static String THREADPOOL_MAX_IDLE_TIME = "60000";

}
