package com.zalroto.Net.Sockets;

/**
* This is the base class for socket servers.  The run() method is 
* the method that basically listens for incoming connections.
* References are acquired to Dispatchers and CommonDataProviders, as needed.
*/
public abstract class BaseSocketsServer {
	static final String id = "@(#) $RCSfile$ everest $Revision: 492 $ $Date: 2009-05-04 15:10:38 -0700 (Mon, 04 May 2009) $";

	public abstract void run() throws Exception;
	
	public abstract void setDispatcher(Dispatcher dispatcher);
	
	public abstract void setCommonDataProvider(CommonDataProvider cdp);
	
	public abstract void setPrintTimes(boolean print);

	/**
	 * Only stored here, for subclasses to read. It stays 0 if setSocketTimeout is never called.
	 */
	protected int m_timeout = 0;
	
	public void setSocketTimeout(int timeout) {
		m_timeout = timeout;
	}
}
