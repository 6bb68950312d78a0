/*
 * Decorates another Proxy: each stream it hands out first has one QData value read from it or
 * written to it, so callers start past that header, while flush and free pass through.
 */
package com.zalroto.Net.Sockets;

import com.zalroto.Net.Types.QData;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HeaderProxy extends Proxy {
	static final String id = "@(#) $RCSfile$ everest $Revision: 2 $ $Date: 2003-04-22 16:45:36 -0700 (Tue, 22 Apr 2003) $";

	public HeaderProxy(Proxy proxy) {
		m_proxy = proxy;
	}
	
	public InputStream getInputStream() throws IOException {
		InputStream is = m_proxy.getInputStream();
		// A null stream is passed back untouched, without the header step.
		if (is == null) return is;
		m_dummy.read(is);
		return is;
	}
	
	public OutputStream getOutputStream() throws IOException {
		OutputStream os = m_proxy.getOutputStream();
		if (os == null) return os;
		m_dummy.write(os);
		return os;
	}
	
	public void flush(OutputStream os) throws IOException {
		m_proxy.flush(os);
	}
	
	public void free() {
		m_proxy.free();
	}
	
	protected Proxy m_proxy;	
	QData m_dummy = new QData();
}
