package com.zalroto.Net.Sockets;

import com.zalroto.Common.ServerResponse;
import com.zalroto.Net.Types.QByte;
import com.zalroto.Net.Types.QInteger;
import com.zalroto.Net.Types.QString;
import com.zalroto.Net.Types.Sequence;
import com.zalroto.foundation.QVLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class does the common work for TCP/IP and UDP requests
 *
 */
class StreamProcessor
{
	private InputStream m_iStream = null;
	private OutputStream m_oStream = null;

	private boolean m_print = false;
	private Dispatcher m_dispatcher = null;
	private CommonDataProvider m_commonDataProvider = null;

	// these objects are reused to reduce heap usage:
	private QInteger m_integer = new QInteger();
	private QByte m_byteReader = new QByte();
	private QString m_string = new QString();
	private Sequence m_clientDataReader = new Sequence();
	private Sequence m_commonDataReader = new Sequence();

	private boolean m_custIdReqd = false;

	private transient String customerId;
	
	private QVLog.Logger m_log = QVLog.getLogger(getClass());
	
	public StreamProcessor( InputStream is, OutputStream os, boolean custIdReqd) 
	{
		m_clientDataReader.setSerializable( new QByte());
		m_commonDataReader.setSerializable( new QByte());
		m_iStream = is;
		m_oStream = os;
		m_custIdReqd= custIdReqd;
	}
	
	public StreamProcessor() 
	{
		m_clientDataReader.setSerializable( new QByte());
		m_commonDataReader.setSerializable( new QByte());
	} 	
	
	public void init(InputStream is, OutputStream os, boolean custIdReqd)
	{
		m_iStream = is;
		m_oStream = os;
		m_custIdReqd= custIdReqd;
	}
	
	public void setDispatcher( Dispatcher dispatcher)
	{
		m_dispatcher = dispatcher;
	}
	
	public void setCommonDataProvider( CommonDataProvider provider)
	{
		m_commonDataProvider = provider;
	}
	
	public void run() throws IOException, Exception 
	{		
		if( m_log.isDebugEnabled()) m_log.debug( "In StreamProcessor run");
		
		// some debug stuff:
		long totalTime = 0;
		long totalIntTime = 0;
		int[] times = new int[20];
		int overLimitCount = 0;		
		int requestCount = 0;
		
		try
		{			
			long start = System.currentTimeMillis();
									
			// read in the client data:
			Sequence seq = (Sequence)m_clientDataReader.read( m_iStream);
			// returns false if the customer ID is required but missing
			boolean ok = readCommonHeader( m_iStream);
			long intEnd = System.currentTimeMillis();
					
			// read in the classcode and request code:
			long tstart = System.currentTimeMillis();
			QByte classCode = (QByte)m_byteReader.read( m_iStream);
			QByte requestCode = (QByte)m_byteReader.read( m_iStream);
			
			if( m_log.isDebugEnabled())
			{
				m_log.debug( "ClassCode: " + classCode);
				m_log.debug( "RequestCode: " + requestCode);
			}
						
			// write the seq and common header back so that we don't confuse the client
			seq.write( m_oStream);
			writeCommonHeader( m_oStream);
						
			if( ok == false)
			{
				// if we're supposed to fail when the client doesn't pass customer ID
				// then we say immediately that the request is rejected
				m_log.warn( "Customer ID not passed in request (rejected)");
				(new QByte( ServerResponse.CUSTOMER_ID_REQUIRED)).write( m_oStream);
			}
			else
			{
				// if this is a plugin request, call the generic request method:
				if( (new QByte( (byte) 7)).equals( classCode))
				{
					if( m_log.isDebugEnabled()) m_log.debug( "Dispatching the plugin request");

					m_dispatcher.invoke( customerId, m_iStream, m_oStream);	
				}
				else
				{	
					if( m_log.isDebugEnabled()) m_log.debug( "Dispatching the request");				

					m_dispatcher.Invoke( classCode.byteValue(), requestCode.byteValue(), m_iStream, m_oStream);
				}
			}			
																														
			m_oStream.flush();
			long end = System.currentTimeMillis();
			
			if( m_print)
			{
				long time = end - tstart;
				totalTime += time;
				
				totalIntTime += intEnd - start;
				
				if( time < 20)
				{
					times[(int)time]++;
				}
				else
				{
					overLimitCount++;
				}
			}		
			
			requestCount++;
		}
		catch( Throwable e)
		{
			if( m_print)
			{
				m_log.info( "Total time: " + totalTime);
				m_log.info( "Total int time: " + totalIntTime);
				m_log.info( "Number of requests: " + requestCount);
				m_log.info( "Avg time per request: " + ((float)totalTime / (float)requestCount));
				m_log.info( "Times: ");
				for( int i = 0; i < 20; i++)
				{
					m_log.info( "Time [" + i + "] " + times[i]);
				}
				m_log.info( "Overlimit times: " + overLimitCount);
			}

			// let somebody else deal with this...			
			throw e;
		}
		
		if( m_print)
		{
			m_log.info( "Total time: " + totalTime);
			m_log.info( "Total int time: " + totalIntTime);
			m_log.info( "Number of requests: " + requestCount);
			m_log.info( "Avg time per request: " + ((float)totalTime / (float)requestCount));
			m_log.info( "Times: ");
			for( int i = 0; i < 20; i++)
			{
				m_log.info( "Time [" + i + "] " + times[i]);
			}
			m_log.info( "Overlimit times: " + overLimitCount);
		}
		
	}
	
	public void setPrintTimes( boolean b)
	{
		m_print = b;
	}

	private boolean readCommonHeader( InputStream in) throws IOException
	{
		// first read an int -- length of common data section
		QInteger length = (QInteger)m_integer.read( in);
		int commonDataLength = length.intValue();		
		
		if( m_log.isDebugEnabled()) m_log.debug( "Common data lenght: " + commonDataLength);

		if( commonDataLength == 0)
		{
			// No common header present
			// We can check for this and fail if the customer ID is
			// required:
			if( m_custIdReqd)
			{
				return false;
			}
			else
			{
				return true;
			}
		}			
		
		QString qstr = (QString)m_string.read( in);
		
		customerId = qstr.getString();
		
		if( m_log.isDebugEnabled()) m_log.debug( "Customer ID: " + customerId);
				
		// now we tell the provider what common data is set
		m_commonDataProvider.setCommonData( new CommonData( customerId));
		
		// read the extra bytes (add length of the int and length of QString (x + 4)
		for( int i = 0; i < commonDataLength - qstr.getLength() - 4; i++)
		{
			in.read();
		}
				
		return true;
	}
	
	private void writeCommonHeader( OutputStream out)	throws IOException
	{		
		QInteger len = new QInteger( 0);
		len.write( out); 
	}
	
}
