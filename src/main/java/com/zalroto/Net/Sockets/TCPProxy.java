package com.zalroto.Net.Sockets;

import com.zalroto.Util.BlockInputStream;
import com.zalroto.Util.ZalrotoException;
import com.zalroto.Util.TimeoutInputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Maintains a socket connection between the generated client code and a single server
 * requests and responses are passed in raw form (as Streams)	
 * 
 *
 */
public class TCPProxy extends Proxy
{
	/**
	 * @param sock
	 * @param timeout
	 * @throws ZalrotoException
	 */
	public TCPProxy( Socket sock, int timeout) throws ZalrotoException
	{
		m_sock = sock;
		m_socketTimeout = timeout;
	}

	public OutputStream getOutputStream() throws IOException
	{
		return new BufferedOutputStream( m_sock.getOutputStream());		
	}

	public void flush( OutputStream out) throws IOException
	{
		out.flush();
	}
			
	public InputStream getInputStream() throws IOException
	{
		return new BlockInputStream( new TimeoutInputStream( new BufferedInputStream( m_sock.getInputStream()), m_socketTimeout));
	}		
	
	/**
	 * get rid of the socket and related data:
	 */
	public void free()
	{		
		try
		{			
			m_sock.close();
		}
		catch( IOException ioe)
		{		
		}
	}

	static final String id = "@(#) $RCSfile$ everest $Revision: 2 $ $Date: 2003-04-22 16:45:36 -0700 (Tue, 22 Apr 2003) $";	
	
	private int m_socketTimeout = 0;	
	private Socket m_sock = null;
}
