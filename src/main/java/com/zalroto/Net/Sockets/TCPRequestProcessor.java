/*
 * Serves one TCP connection on a pool thread, handling requests one after another on the same
 * buffered streams until reading or processing fails. Each request starts with a protocol header
 * that is read and skipped and answered with a zero-length header. The request is then handed to a
 * StagingProcessor or StreamProcessor chosen by the SERVER_TYPE property. The socket is kept in a
 * thread-local during run so code on the same thread can get the client address through
 * getRemoteAddr; the finally block clears it and closes the streams and socket.
 */
package com.zalroto.Net.Sockets;

import com.zalroto.Net.Types.QByte;
import com.zalroto.Net.Types.QInteger;
import com.zalroto.Net.Types.Sequence;
import com.zalroto.Util.BlockInputStream;
import com.zalroto.foundation.QVLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Properties;

/**
* This class serves requests over TCP sockets
*
*/
public class TCPRequestProcessor implements Runnable
{
	/**
	 * The socket is passed separately through setSocket, which must be called before run so that
	 * the thread-local and the final close have it.
	 */
	public TCPRequestProcessor(InputStream inputStream, OutputStream outputStream, Properties props, boolean custIdReqd)
	{	
		// buffer the streams:
		m_iStream = new BlockInputStream( new BufferedInputStream( inputStream));				
		m_oStream = new BufferedOutputStream(outputStream);
		m_props = props;
		m_custIdReqd = custIdReqd;
		m_clientDataReader.setSerializable(new QByte());
		m_times= new long[MAX];	 
	}

	public void setDispatcher( Dispatcher dispatcher)
	{
		m_dispatcher = dispatcher;
	}

	public void setCommonDataProvider( CommonDataProvider provider)
	{
		m_commonDataProvider = provider;
	}

	public void setSocket(Socket sock)
	{
		m_sock= sock;
	}

	public void run()
	{
		// instantiate the StreamProcessor here and set its streams
		try
		{
			requestSocket.set( m_sock);
			
			// The loop ends only when an exception is thrown, for instance when a header read
			// fails.
			while( true)
			{
				
				// some debug stuff:
				long totalTime = 0;
				long totalIntTime = 0;
				int[] times = new int[20];
				int overLimitCount = 0;		
				int requestCount = 0;
										
				
				if( m_log.isDebugEnabled()) m_log.debug( "In TCPRequestProcessor run");
				
				readProtocolHeader( m_iStream);
				
				// write the protocol header
				writeProtocolHeader( m_oStream);
				
				// A new processor is built for each request and wired with the same dispatcher and
				// common data provider; its run reads the body and writes the response on the
				// shared streams.
				String serverType = m_props.getProperty("SERVER_TYPE");
				if(serverType.equalsIgnoreCase("Staging") )
				{	
					m_processor = new StagingProcessor(m_iStream, m_oStream, m_custIdReqd);
				}
				else if( serverType.equalsIgnoreCase("DDServer"))
				{
					m_processor = new StreamProcessor(m_iStream, m_oStream, m_custIdReqd);
				}
				m_processor.setCommonDataProvider( m_commonDataProvider);
				m_processor.setDispatcher( m_dispatcher);			
				m_processor.run();
				
				if( m_log.isDebugEnabled())
				{
					m_log.debug( "Request processed");
					m_log.debug( "Response written using TCP protocol");
				}			
			}			
		}
		catch( IOException ioe)
		{
			// I/O failures, including a failed read at the start of the next request, are logged
			// only at debug level; other throwables are logged as errors.
			if( m_log.isDebugEnabled()) m_log.debug( "Caught exception", ioe);
		}
		catch( Throwable t)
		{
			m_log.error( "Caught exception", t);
		}
		finally
		{			
			try { m_oStream.close(); m_iStream.close();} catch( IOException ioe1) {}			
			// Clearing the thread-local before the pooled thread moves on keeps getRemoteAddr from
			// reporting this socket for a later job.
			try { requestSocket.set( null); m_sock.close();} catch( IOException ioe1) {}
		}
	}

	private void readProtocolHeader( InputStream in) throws IOException
	{
		// first read an int -- length of protocol spec section
		QInteger len = (QInteger)(new QInteger()).read( in);
		int length = len.intValue();
		// Lengths of 1024 or more are rejected, and a negative length skips nothing. Example:
		// length 10 means ten header bytes are read and discarded, and end of stream before the
		// tenth throws.
		if(length >= MAX_PROTOCOL_LENGTH) {
			throw new IOException(
				"TCPRequestProcessor.readProtocolHeader() : Invalid protocol length specification.");
		}
		else {
			for (int i = 0; i < length; ++i) {
				int b = in.read();
				if (b < 0) {
					throw new IOException(
					"TCPRequestProcessor.readProtocolHeader() : Protocol specification read interrupted.");
				}
			} 
		}
		return;
	}

	private void writeProtocolHeader( OutputStream out) throws IOException
	{
		// no protocol header:
		QInteger len = new QInteger( 0);
		len.write( out); 
	}

	public void setPrintTimes( boolean b)
	{
		m_print = b;
	}
	
	/**
	 * Returns null when called from a thread that is not inside run.
	 */
	static public String getRemoteAddr()
	{
		Socket s= (Socket) requestSocket.get();
		if (s == null)
		{
			return null;
		}

		String a = s.getInetAddress().getHostAddress();
		return a;
	}
	

	private static int MAX_PROTOCOL_LENGTH = 1024;

	private final static int MAX= 6;
	private long m_times[]= null;
	private StreamProcessor m_processor= null;

	private InputStream m_iStream;
	private OutputStream m_oStream;
	private Socket m_sock= null;

	boolean m_print= false;

	private Dispatcher m_dispatcher;

	private CommonDataProvider m_commonDataProvider;

	// these objects are reused to reduce heap usage:
	private Sequence m_clientDataReader = new Sequence();

	private Properties m_props= null;

	private boolean m_custIdReqd = false;

	private QVLog.Logger m_log = QVLog.getLogger(getClass());
	
	static private ThreadLocal requestSocket = new ThreadLocal();	
}
