/*
 * Routes debug and error text to a QVLog logger that the static block sets up when the class
 * loads, after naming a Log4j plugin. Two static flags gate output. outln needs bOut and an
 * info-enabled logger, errln needs bErr, and outln_force ignores both flags. Both flags start
 * false, so nothing passes until setOut, setErr or Init turns them on. Init reads DebugOut and
 * DebugErr through QProperties and treats only the exact value "1" as on.
 */
package com.zalroto.Util;

import com.zalroto.foundation.QVLog;

import java.io.PrintStream;

// ******************************************************************************
//                  class QDebug -- debug helper
// ******************************************************************************
public final class QDebug
{
	private static QVLog.Logger log;
	
	static PrintStream stdout = System.out;

	static
	{
		// The plugin is named before getLogger is called, and both run once at class load, so log
		// is set before any static method can use it.
		QVLog.usePlugin("com.zalroto.foundation.plugin.QVLog4jLoggerPlugin");
		log = QVLog.getLogger(QDebug.class);
	}
	
	static boolean bOut = false;	// normal output
	static boolean bErr = false;	// error output
	
	// -------------------------------------------------------------------------
	//		Normal (debug) output
	// -------------------------------------------------------------------------	
	public static void outln(Object s)
	{
		if(bOut == false)
			return;
			
		// The isInfoEnabled check skips the info call when that level is off.
		if(log.isInfoEnabled())
			log.info(s);
	}

	// -------------------------------------------------------------------------
	//		Error (debug) output
	//		!!! use for error message like message.exception...
	// -------------------------------------------------------------------------	
	public static void errln(Object s)
	{
		if(bErr == false)
			return;
			
		log.error(s);
	}

	// -------------------------------------------------------------------------
	//		Forced output
	// -------------------------------------------------------------------------
	public static void outln_force(Object s)
	{
		// Skips the bOut check, so the message still reaches the logger when debug output is
		// switched off.
		if(log.isInfoEnabled())
			log.info(s);
	}
                       	
	//--------------------------------------------------------------------------
	//		Methods to switch on/off debug information (output)
	//--------------------------------------------------------------------------
	public static void setOut(boolean i_bOut)
	{
		bOut = i_bOut;
	}
	
	public static void setErr(boolean i_bErr)
	{
		bErr = i_bErr;
	}

	public static final boolean getOut()
	{
		return bOut;
	}
	
	public static final boolean getErr()
	{
		return bErr;
	}

	//--------------------------------------------------------------------------
	//		Initialize QDebug
	//--------------------------------------------------------------------------
	public static void Init()
	{
		QProperties props = null;

		try
		{
			props = new QProperties(null);
		}
		catch(Exception e)
		{
			// If QProperties cannot be built, Init returns and both flags keep their current
			// values.
			return;
		}		 

		// A missing key defaults to "0", and any value other than exactly "1", such as "true" or
		// "yes", switches output off.
		setOut(props.getProperty("DebugOut", "0").equals("1"));
		setErr(props.getProperty("DebugErr", "0").equals("1"));		
	}

	//--------------------------------------------------------------------------
	//		Test QDebug
	//--------------------------------------------------------------------------
	public static void main(String s[])
	{
		QDebug.Init();
		// Logs only when DebugOut is "1"; otherwise bOut stays false and nothing is written.
		QDebug.outln("testing");
	}
  //--------------------------------------------------------------------------
	//		Replace the stored output stream
	//--------------------------------------------------------------------------
	public static void setStdOut(PrintStream ps)
	{
	   stdout = ps;
	} 
}
