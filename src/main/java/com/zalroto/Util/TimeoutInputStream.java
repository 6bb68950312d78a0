/*
 * Wraps an InputStream with a deadline fixed at construction. Each read first checks the clock,
 * throws TimeoutIOException once the deadline has passed, and otherwise delegates to the wrapped
 * stream. The check runs only before a read starts, so a read that is already blocking is not cut
 * short.
 */
package com.zalroto.Util;

import java.io.IOException;
import java.io.InputStream;

public class TimeoutInputStream extends InputStream
{
    static final String id = "@(#) $RCSfile$ everest $Revision: 2 $ $Date: 2003-04-22 16:45:36 -0700 (Tue, 22 Apr 2003) $";
    public TimeoutInputStream(InputStream iStream, long maxDuration)
    {
        m_iStream = iStream;
        // if it's 0 last forever
        m_endTime = maxDuration == 0 ? Long.MAX_VALUE : System.currentTimeMillis() + maxDuration;
    }
    
    public boolean checkTime()
    {
        long i = System.currentTimeMillis();
        // The comparison is strict, so a read exactly at m_endTime still succeeds. With
        // maxDuration 5000 started at time t, a read at t+5000 works and one at t+5001 throws.
        if (i > m_endTime)
        {
          return false;
        }
        return true;
    }

    public int read() throws IOException
    {
        if (checkTime())
        {
            return m_iStream.read();
        } else
        {
            throw new TimeoutIOException("<TimeoutInputStream::read>Max. User Time exceeded...Exiting");
        }
    }
            
    public int read(byte[] b) throws IOException
    {
        if (checkTime())
        {
            return m_iStream.read(b);
        } else
        {
            throw new TimeoutIOException("<TimeoutInputStream::read byte stream>Max. User Time exceeded...Exiting");
        }
    }
    
    public void close() throws IOException
    {
        m_iStream.close();
    }
    
    private InputStream m_iStream = null;
    /**
     * Absolute deadline in epoch milliseconds; Long.MAX_VALUE means there is no limit.
     */
    private long m_endTime;
}
