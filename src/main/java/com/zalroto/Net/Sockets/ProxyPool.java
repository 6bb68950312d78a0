/*
 * Object pool of Proxy instances configured from properties: init resolves the required primary
 * server, an optional secondary server queued in m_servers, a timeout and the pool sizes before
 * calling the base pool's init. Pooled objects are released through Proxy.free.
 */
package com.zalroto.Net.Sockets;

import com.zalroto.Util.ObjectPool;
import com.zalroto.Util.QProperties;
import com.zalroto.Util.Queue;
import com.zalroto.Util.ZalrotoException;
import com.zalroto.foundation.QVLog;

import java.net.InetAddress;
import java.net.UnknownHostException;

public abstract class ProxyPool extends ObjectPool {
	private QVLog.Logger m_log = QVLog.getLogger(getClass());

	protected static class Server {
		public String toString() {
			return address.toString() + ":" + port;
		}

		public InetAddress address;
		public int port;
	}

	public Proxy getProxy() throws ZalrotoException {
		return (Proxy) get();
	}

	protected void free(Object object) {
		if (m_log.isDebugEnabled()) {
			m_log.debug("Freeing proxy object");
		}
		((Proxy) object).free();
	}

	/**
	 * Stacks three HeaderProxy layers, so three QData headers are read or written in a row on each
	 * stream.
	 */
	protected Proxy wrapHeaders(Proxy proxy) {
		proxy = new HeaderProxy(proxy);
		proxy = new HeaderProxy(proxy);
		proxy = new HeaderProxy(proxy);
		return proxy;
	}

	public void init(QProperties p) throws ZalrotoException {
		String s = p.getProperty("PRIMARY_SERVER_IP");
		if (s == null)
			throw new ZalrotoException("PRIMARY_SERVER_IP not found");
		try {
			m_server.address = InetAddress.getByName(s);
		} catch (UnknownHostException e) {
			throw new ZalrotoException(
				"unable to resolve server: " + s,
				e);
		}

		s = p.getProperty("PRIMARY_SERVER_PORT");
		if (s == null)
			throw new ZalrotoException("PRIMARY_SERVER_PORT not found");
		// A non-numeric port throws NumberFormatException, not ZalrotoException.
		m_server.port = Integer.parseInt(s);

		// The secondary server is queued only when both SEC_SERVER_IP and SEC_SERVER_PORT are set;
		// an unresolvable host is skipped without error.
		try {
			s = p.getProperty("SEC_SERVER_IP");
			if (s != null) {
				Server server = new Server();
				server.address = InetAddress.getByName(s);
				s = p.getProperty("SEC_SERVER_PORT");
				if (s != null) {
					server.port = Integer.parseInt(s);
					m_servers.push(server);
				}
			}
		} catch (UnknownHostException e) {
		}

		s = p.getProperty("USER_TIMEOUT");
		if (s != null)
			m_timeout = Integer.parseInt(s);

		s = p.getProperty("CONNECTION_POOL_SIZE");
		// Defaults are 3 pooled connections and a minimum of 1.
		int n = (s == null) ? DEF_CONNECTION_POOL_SIZE : Integer.parseInt(s);

		s = p.getProperty("MIN_CONNECTIONS");
		int m = (s == null) ? DEF_MIN_CONNECTIONS : Integer.parseInt(s);

		super.init(n, m);
	}

	protected Server m_server = new Server();
	protected Queue m_servers = new Queue();
	/**
	 * Used when USER_TIMEOUT is absent.
	 */
	protected int m_timeout = 10000;

	private static final int DEF_CONNECTION_POOL_SIZE = 3;
	private static final int DEF_MIN_CONNECTIONS = 1;
}
