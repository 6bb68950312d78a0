package com.zalroto.Net.Types;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

/**
 * A input stream of data...
 */
public class QInputStream extends InputStream
{
	static final String id = "@(#) $RCSfile$ everest $Revision: 2 $ $Date: 2003-04-22 16:45:36 -0700 (Tue, 22 Apr 2003) $";
	
	// the stream
	private InputStream m_iStream = null;
	// user-time settings in ms
	private long m_startProcTime, m_maxProcTime;

	/*
	 * Constructor
	 * @param iStream	The stream to read input from
	 * @param User Processing Start time in ms
	 * @param User Processing end time in ms
	 */
  public QInputStream(InputStream iStream, long startProcTime, long maxProcTime)
	{
		super();
		m_iStream = iStream;
		m_startProcTime = startProcTime;
		m_maxProcTime = maxProcTime;
	}
	
	public boolean checkTime()
	{
		// Reading is still allowed when the clock equals the deadline.
		if(System.currentTimeMillis() > m_maxProcTime) 
			return false;
		else 
			return true;	
	}
			
	@Override
	public int read() throws IOException 
	{
		// The deadline is checked only before the call, so a blocking read can run past it.
		if (!checkTime())
			throw new InterruptedIOException("<QInputStream::read>Max. User Time exceeded...Exiting");
		return m_iStream.read();
	}
    
	/**
	 * read(byte[], int, int) is not overridden; InputStream's default calls read() per byte, so
	 * each byte is checked.
	 */
	@Override
	public int read(byte[] b) throws IOException 
	{
		if (!checkTime())
			throw new InterruptedIOException("<QInputStream::read byte stream>Max. User Time exceeded...Exiting");
    return m_iStream.read(b);
  }


}
