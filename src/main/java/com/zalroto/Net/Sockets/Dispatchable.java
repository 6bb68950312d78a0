package com.zalroto.Net.Sockets;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
* Interface that classes must expose in order to be dispatched
* to by a socket server.
*/
public interface Dispatchable {
	static final String id = "@(#) $RCSfile$ everest $Revision: 218 $ $Date: 2007-01-11 14:19:38 -0800 (Thu, 11 Jan 2007) $";

	/**
	 * The raw form reads and writes the streams itself. In the Map form, stream callers expect
	 * QData result values and HTTP callers expect String values.
	 */
	public void Invoke(int function, InputStream in, OutputStream out) throws IOException;
	
	public void invoke( String customerId, String function, Map arguments, Map results )
		throws Exception;

}
