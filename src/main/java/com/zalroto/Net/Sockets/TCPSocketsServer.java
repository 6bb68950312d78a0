/*
 * Accepts TCP connections on one port and hands each to a TCPRequestProcessor job on a thread
 * pool. Each job gets the dispatcher, common data provider, timing flag and socket timeout set on
 * this server. A connection is closed without service when the pool already has m_maxConnections
 * jobs in progress or the static update flag is set. The setters must be called before run, since
 * each processor copies the values when its connection is accepted.
 */
package com.zalroto.Net.Sockets;

import com.zalroto.Util.NoConfigException;
import com.zalroto.Util.QProperties;
import com.zalroto.Util.ThreadPool;
import com.zalroto.Util.ThreadPoolImpl;
import com.zalroto.foundation.QVLog;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

/**
 * 
 * implements the base Server interface to provide a multi-threaded
 * sockets-based server
 *
 */
public class TCPSocketsServer extends BaseSocketsServer
{
	/**
	 * Static, so one flag gates every server instance in the process.
	 */
	private static boolean updateInProgress= false;
	
	/**
	 * set server parameters
	 */
	public TCPSocketsServer(int port, Properties props, boolean custIdReqd, int maxConnections)
	{
		m_port = port;
		m_props= props;
		m_custIdReqd = custIdReqd;
		m_maxConnections= maxConnections;		
	}

	public TCPSocketsServer(int port, Properties props, boolean custIdReqd)
	{
		m_port = port;
		m_props= props;
		m_custIdReqd = custIdReqd;
		// Without an explicit limit, up to 200 connections are served at once.
		m_maxConnections= 200;		
	}
	
	public void setDispatcher( Dispatcher dispatcher)
	{
		m_dispatcher = dispatcher;
	}

	public void setCommonDataProvider( CommonDataProvider provider)
	{
		m_commonDataProvider = provider;
	}
	
	public void setPrintTimes( boolean b)
	{
		m_printTime = b;
	}
	
	/**
	 * enter main server loop, handle incoming connections
	 */
	public void run() throws Exception
	{				
		Socket sock = null;
		Properties async = null;		
		
		try
		{
			// When no configuration is found, the pool is built with null properties.
			async = new QProperties( null).getProperties();			
		}
		catch( NoConfigException e)
		{		
		}
		
		m_requestProcessors = new ThreadPoolImpl( async);
		
		ServerSocket ss = new ServerSocket( m_port);
		
		m_log.info( "TCP server listening on port: " + m_port);
		
		// The accept call sits outside the try, so a failure there ends run with the exception;
		// failures while setting up one connection only close that socket.
		while ( ( sock = ss.accept()) != null)
		{
			try
			{
				if ( m_log.isDebugEnabled()) 
				{
					m_log.debug( "New connection from " +  sock.getInetAddress() + ":" + sock.getPort());
				}

				// allocate a thread, test to make sure we don't exceed the max connections
				if( m_requestProcessors.getStats().jobsInProgress >= m_maxConnections || isUpdateInProgress())
				{
					sock.close();
					sock = null;
					m_log.warn( "Maximum number of connections exceeded -- closing connection");
				}
				else				
				{
					// hand the connection to a request processor
					TCPRequestProcessor pp = new TCPRequestProcessor( sock.getInputStream(), sock.getOutputStream(), m_props, m_custIdReqd);
					pp.setDispatcher( m_dispatcher);
					pp.setCommonDataProvider( m_commonDataProvider);
					pp.setPrintTimes( m_printTime);
					pp.setSocket(sock);
					
					// m_timeout is applied as the read timeout before the job is queued, so a
					// positive value makes reads on an idle client fail instead of blocking the
					// processor.
					sock.setSoTimeout( m_timeout);
					
					m_requestProcessors.addJob( pp);
				}
			}
			catch( Throwable t)
			{
				m_log.error( "Unable to serve the connection", t);
				try
				{
					if ( sock != null) sock.close();
				}
				catch( IOException e)
				{
				}
			}
		}		
	}

	static	public boolean isUpdateInProgress()
	{
		return updateInProgress;
	}

	/**
	 * @param b
	 */
	static public void setUpdateInProgress(boolean b)
	{
		updateInProgress = b;
	}

	private int m_port = 0;
	private int m_maxConnections= 0;

	private ThreadPool m_requestProcessors = null;

	private boolean m_printTime = false;

	private QVLog.Logger m_log = QVLog.getLogger(getClass());

	private Dispatcher m_dispatcher = null;
	private CommonDataProvider m_commonDataProvider = null;
	private Properties	m_props= null;
	private boolean m_custIdReqd = false;
}
