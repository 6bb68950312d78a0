/*
 * Opens a socket to the current server for a new pooled proxy, failing over to other servers when
 * connections fail. Each server gets up to MAX_RETRIES attempts; an interrupted I/O (timeout)
 * aborts at once, while other I/O errors are logged and retried.
 */
package com.zalroto.Net.Sockets;

import com.zalroto.Util.ZalrotoException;
import com.zalroto.foundation.QVLog;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;

public class TCPProxyPool extends ProxyPool
{
	public Object create() throws ZalrotoException
	{		
		// The +1 counts the current server, so with two servers listed there are three rounds and
		// up to six connection attempts before giving up.
		int numServers = m_servers.size() + 1;
		
		for( int i = 0; i < numServers; i++)
		{		
			int numTries = MAX_RETRIES;
			
			while( numTries-- > 0)
			{
				try
				{
					Socket sock = new Socket( m_server.address, m_server.port);
					
					if( m_log.isDebugEnabled()) m_log.debug( "Connected to " + m_server);
										
					return wrapHeaders( new TCPProxy( sock, m_timeout));
				}
				catch( IOException ioe)
				{
					// socket open failure -- timeout?
					if( ioe instanceof InterruptedIOException)
					{
						// timeout
						throw new ZalrotoException( ioe);
					}
					else
					{
						m_log.error( "Error connecting to " + m_server, ioe);
					}
				}
			}
			
			// switch servers and try again
			clear();
			
			m_servers.push( m_server);
			
			try
			{
				m_server = (Server)m_servers.pop();
			}
			catch( InterruptedException ie)
			{
			}
		}
		
		throw new ZalrotoException( "TCPProxyPool.create: unable to connect to server");	
	}
	
	static final int MAX_RETRIES = 2;
	private QVLog.Logger m_log = QVLog.getLogger(getClass());
}
