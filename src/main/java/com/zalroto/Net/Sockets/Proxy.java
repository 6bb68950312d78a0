/*
 * Abstract source of one input and one output stream plus a flush step; free does nothing unless a
 * subclass overrides it.
 */
package com.zalroto.Net.Sockets;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class Proxy {
	static final String id = "@(#) $RCSfile$ everest $Revision: 2 $ $Date: 2003-04-22 16:45:36 -0700 (Tue, 22 Apr 2003) $";
	
	public abstract InputStream getInputStream() throws IOException;
	
	public abstract OutputStream getOutputStream() throws IOException;
	
	public abstract void flush(OutputStream os) throws IOException;
	
	public void free() {}
}
