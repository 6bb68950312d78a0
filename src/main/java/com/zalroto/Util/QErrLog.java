/*
 * Lazily creates one shared QErrLog. Each println call sends its text, and its Throwable if given,
 * to the QVLog logger as an error entry.
 */
package com.zalroto.Util;

import com.zalroto.foundation.QVLog;

//============================================================================+
//                            class QErrLog
//============================================================================+
// singleton used to write error log entries
public final class QErrLog
{
	private static QErrLog elog;
	
	private QVLog.Logger m_log;
	
	public static QErrLog getInstance()
	{
		if(elog == null)
		{
			// Names the plugin before the constructor asks QVLog for its logger.
			QVLog.usePlugin("com.zalroto.foundation.plugin.QVLog4jLoggerPlugin");
			elog = new QErrLog();
		}
		
		return elog;
	}
	
	private QErrLog()
	{
		m_log = QVLog.getLogger(this.getClass());
	}
	
	public synchronized void println(String s)
	{
		m_log.error(s);
	}
	
	public synchronized void println(String s, Throwable t)
	{
		m_log.error(s, t);
	}
	
	public static void main(String s[])
	{
		QErrLog log = QErrLog.getInstance();
		
		log.println("something");
		log.println("something more");
	}
}
