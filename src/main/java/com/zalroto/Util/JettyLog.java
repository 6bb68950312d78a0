package com.zalroto.Util;

import com.zalroto.foundation.QVLog;

import org.mortbay.log.Logger;

/**
This adapter converts the Jetty Logger interface onto the QVLog
logging package.

*/

public class JettyLog implements Logger
{
  private QVLog.Logger m_Log;

  /**
  Constructor simply retrieves the logger instance.
  */
  public JettyLog()
  {
    m_Log = QVLog.getLogger(this.getClass());
  }

  /**
  Log a debug message, plus Throwable.
  */
  public void debug(String msg, Throwable th)
  {
      m_Log.debug(msg, th);
  }

  /**
  Log a debug message with 2 arguments
  */
  public void debug(String msg, Object arg0, Object arg1)
  {
    m_Log.debug(format(msg, arg0, arg1));
  }

  /**
  Named loggers are not supported; always returns null.
  */
  public Logger getLogger(String name)
  {
    return null;
  }

  /**
  Log an info message with 2 arguments.
  */
  public void info(String msg, Object arg0, Object arg1)
  {
    m_Log.info(format(msg, arg0, arg1));
  }

  /**
  Determine whether this logger is in debug state. Just delegate to
  the QVLog instance
  */
  public boolean isDebugEnabled()
  {
    return m_Log.isDebugEnabled();
  }

  /**
   Set debug mode on/off. Not used
  */
  public void setDebugEnabled(boolean enabled)
  {
  }

  /**
  Log a warning message.
  */
  public void warn( String msg, Throwable th)
  {
      m_Log.warn(msg, th);
  }

  /**
  Log a warning message.
  */
  public void warn(String msg, Object arg0, Object arg1)
  {
    m_Log.warn(format(msg, arg0, arg1));
  }

  /**
  Simple message formatter.
  */
  private String format(String template, Object arg0, Object arg1)
  {
    // Only the first two {} placeholders are filled. The second is replaced first, so inserting
    // arg0 cannot shift idx1.
    int idx = template.indexOf("{}");
    int idx1 = idx<0?-1:template.indexOf("{}",idx+2);

    // Example: "a {} b {}" with 1 and 2 gives "a 1 b 2". A null argument leaves its {} in place.
    if (arg1!=null && idx1>=0)
      template=template.substring(0,idx1)+arg1+template.substring(idx1+2);

    if (arg0!=null && idx>=0)
      template=template.substring(0,idx)+arg0+template.substring(idx+2);

    return template;
  }
}
