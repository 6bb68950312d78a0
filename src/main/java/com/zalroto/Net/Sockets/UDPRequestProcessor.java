/*
 * Handles one received datagram as a request: it wraps the packet in a block stream, runs a pooled
 * StreamProcessor on it, and sends the buffered response back as a single datagram. Sockets,
 * output buffers and StreamProcessors come from static pools shared by all instances, so init must
 * run once before any packet is processed. Objects are released to their pool after a successful
 * send and then nulled, so the finally block calls cleanup only on those still held after a
 * failure.
 */
package com.zalroto.Net.Sockets;

import com.zalroto.Net.Types.QInteger;
import com.zalroto.Util.BlockInputStream;
import com.zalroto.Util.ObjectPool;
import com.zalroto.Util.ZalrotoException;
import com.zalroto.foundation.QVLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

class UDPRequestProcessor implements Runnable
{	
	public UDPRequestProcessor( DatagramPacket m_packet, boolean custIdReqd)
	{
		this.m_packet = m_packet;
		m_custIdReqd = custIdReqd;
	}

	public void setDispatcher( Dispatcher dispatcher)
	{
		m_dispatcher = dispatcher;
	}

	public void setCommonDataProvider( CommonDataProvider provider)
	{
		m_commonDataProvider = provider;
	}

	public void run()
	{		
		if( m_log.isDebugEnabled()) 
		{	
			m_log.debug( "Packet received: " + m_packet);
			m_log.debug( "Packet size: " + m_packet.getLength());
			m_log.debug( "Packet port: " + m_packet.getPort());
			m_log.debug( "Packet address: " + m_packet.getAddress());		
		}
		
		// put the received data into a block stream:
		ByteArrayInputStream bais = new ByteArrayInputStream( m_packet.getData(), m_packet.getOffset(), m_packet.getLength());
		InputStream in = new BlockInputStream( bais);
		
		ByteArrayOutputStream baos = null;
		DatagramSocket s = null;
		StreamProcessor processor = null;
		
		try
		{
			baos = (ByteArrayOutputStream)streamPool.get();
									
			s = (DatagramSocket)sockPool.get();
						
			readProtocolHeader( in);
			
			writeProtocolHeader( baos);
			
			processor = (StreamProcessor)processorPool.get();
			// init replaces the pooled processor's streams and customer-ID flag, so it writes the
			// response into this request's buffer.
			processor.init( in, baos, m_custIdReqd);
					
			processor.setCommonDataProvider( m_commonDataProvider);
			processor.setDispatcher( m_dispatcher);			
			processor.run();

			if( m_log.isDebugEnabled()) 
			{
				m_log.debug( "Request processed");
			}
			
			// now, deal with response:
			DatagramPacket p = new DatagramPacket( baos.toByteArray(), baos.size());
			p.setAddress( m_packet.getAddress());
			p.setPort( m_clientPort);
			s.send( p);

			if( m_log.isDebugEnabled())
			{
				m_log.debug( "Response written back: " + p);
				m_log.debug( "Response size: " + p.getLength());
			}

			sockPool.release(s);
			s = null;
			
			streamPool.release(baos);
			baos = null;
			
			processorPool.release(processor);
			processor = null;
		}
		catch( IOException ioe)
		{
			if( m_log.isDebugEnabled()) m_log.debug( "Caught exception", ioe);
		}
		catch( Throwable t)
		{
			m_log.error( "Caught exception", t);			
		}
		finally
		{
			try { in.close();} catch( IOException ioe) {}
			if (s != null)  sockPool.cleanup(s);
			if (baos != null)  streamPool.cleanup(baos);
			if (processor != null)  processorPool.cleanup(processor);
		}
	}

	private void readProtocolHeader( InputStream in) throws IOException
	{
		// first read an int -- length of protocol spec section
		QInteger len = (QInteger)(new QInteger()).read( in);
		int length = len.intValue();
		if(length >= MAX_PROTOCOL_LENGTH) {
			throw new IOException(
			"UPDRequestProcessor.readProtocolHeader() : Invalid protocol length specification.");
		}
		else
		{
			// The length includes the 4-byte client port that follows it, which is why only length
			// - 4 bytes are skipped. Example: length 12 reads the port and discards 8 more bytes;
			// a length below 4 still reads the port but skips nothing.
			m_clientPort = ((QInteger)m_dummyInteger.read( in)).intValue();
			for (int i = 0; i < length - 4; ++i) 
			{
				int b = in.read();
				if (b < 0)
				{
					throw new IOException("UPDRequestProcessor.readProtocolHeader() : Protocol specification read interrupted.");
				}
			}
		}
	}

	private void writeProtocolHeader( OutputStream out) throws IOException
	{
		// notify client that protocol header has been understood
		new QInteger(0).write(out);
	}


	/**
	 * 64 KiB is used both as the send buffer size of pooled sockets and as the initial capacity of
	 * pooled response buffers.
	 */
	private static final int BUF_SIZE= (64 * 1024);

	private static int MAX_PROTOCOL_LENGTH = 1024;

	Dispatcher m_dispatcher;
	private CommonDataProvider m_commonDataProvider;

	DatagramPacket m_packet;

	/**
	 * Reused as the reader for the client port in the protocol header.
	 */
	QInteger m_dummyInteger= new QInteger();

	int m_clientPort= 0;

	boolean m_custIdReqd = false;

	private QVLog.Logger m_log = QVLog.getLogger(getClass());

	static protected class SocketPool extends ObjectPool
	{
		int m_localPort;

		protected Object create() throws ZalrotoException
		{
			try
			{
				DatagramSocket s= new DatagramSocket();
				s.setSendBufferSize( BUF_SIZE);

				return s;
			} 
			catch (SocketException e)
			{
				throw new ZalrotoException("failed to create DatagramSocket", e);
			}

		}

		protected void free(Object o)
		{
			DatagramSocket s= (DatagramSocket) o;          
			s.close();
		}

	} // end class SocketPool

	static protected class ByteStreamPool extends ObjectPool
	{
		protected Object create() throws ZalrotoException
		{
			return new ByteArrayOutputStream( BUF_SIZE);
		}

		protected void free(Object o)
		{
		}

		/**
		 * Resetting on release makes each borrower start with an empty buffer, so one response
		 * never carries bytes from another.
		 */
		protected void releaseHook( Object o)
		{
			super.releaseHook( o);

			ByteArrayOutputStream baos = (ByteArrayOutputStream)o;
			baos.reset();
		}

	} // end class

	static protected class StreamProcessorPool extends ObjectPool
	{
		protected Object create() throws ZalrotoException
		{
			return new StreamProcessor();
		}

		protected void free( Object o)
		{
		}

	} // end class	

	private static SocketPool sockPool= new SocketPool();
	private static ByteStreamPool streamPool= new ByteStreamPool();
	private static StreamProcessorPool processorPool= new StreamProcessorPool();

	/**
	 * Sets up all three shared pools with the same arguments; call it before the first packet is
	 * processed.
	 */
	static public void init() throws ZalrotoException
	{
		sockPool.init(-1,0);
		streamPool.init(-1,0);	
		processorPool.init(-1,0);
	}

} // end UDPRequestProcessor
