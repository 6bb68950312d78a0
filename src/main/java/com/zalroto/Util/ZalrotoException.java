/*
 * Checked exception that carries an optional message, a wrapped exception kept in its own field
 * and an optional ZalrotoReturnCode. When no message was given, getMessage and toString take their
 * text from the wrapped exception, and toString also puts the return code in front when one is
 * set.
 */
package com.zalroto.Util;

import com.zalroto.Common.ZalrotoReturnCode;

public class ZalrotoException extends Exception
{
	static final String id = "@(#) $RCSfile$ everest $Revision: 168 $ $Date: 2005-08-26 15:07:31 -0700 (Fri, 26 Aug 2005) $";
	public ZalrotoException(String msg)
	{
		super(msg);
	}
  
	/**
	 * No message is set here, so getMessage and toString take their text from base.
	 */
	public ZalrotoException(Exception base)
	{
		m_exception = base;
	}
  
	public ZalrotoException(String msg, Exception base)
	{
		super(msg);
		
		m_exception = base;
	}
	
	public ZalrotoException(ZalrotoReturnCode errorCode, String msg)
	{
		super(msg);
		m_errorCode = errorCode;
	}
  
	public ZalrotoException(ZalrotoReturnCode errorCode, String msg, Exception base)
	{
		super(msg);

		m_exception = base;
		m_errorCode = errorCode;
	}
		
	public Exception getException()
  {
		return m_exception;
  }
  
  public String getMessage()
  {
		// The order is the exception's own message, then the wrapped exception's message, then an
		// empty string.
		if (super.getMessage() == null)
    {
			if (m_exception != null)
			{
	    	return m_exception.getMessage();
			}
	    else 
	    {
		    return "";
	    }
		}
    else 
    {
	    return super.getMessage();
    }
  }

	public ZalrotoReturnCode getErrorCode() { return m_errorCode; }
  
  public void setErrorCode(ZalrotoReturnCode errorCode)
  {
		m_errorCode = errorCode;
  }
  
  public String toString()
  {
		String s = null;
	
		if(super.getMessage() == null)
		{
			if(m_exception != null)
				s = m_exception.toString();
		  else 
		  	s = "";
		}
		else
		{
			if (m_exception != null)
		    s = super.toString()+": "+ m_exception.toString();
			else 
		    s = super.toString();
		}
		
		// With code X, message "bad" and a wrapped exception E, the result is "X:
		// com.zalroto.Util.ZalrotoException: bad: " followed by E's toString.
		if (m_errorCode != null)
			s = m_errorCode+": "+s;
		
		return s;
	} 
  
  private Exception m_exception = null;
	private ZalrotoReturnCode m_errorCode = null;
	
}
