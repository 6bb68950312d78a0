package com.zalroto.example;

import com.zalroto.Net.Sockets.BaseSocketsServer;
import com.zalroto.Net.Sockets.CommonData;
import com.zalroto.Net.Sockets.CommonDataProvider;
import com.zalroto.Net.Sockets.HTTPServerFactory;
import com.zalroto.Net.Sockets.TCPSocketsServer;
import com.zalroto.Net.Sockets.UDPSocketsServer;
import com.zalroto.daemon.QVConnector;
import com.zalroto.foundation.QVLog;

import java.util.Properties;

/**
 * A connector that serves the daemon's Dispatcher with one socket server of
 * the type named by its property "type": tcp, udp or http. The tcp and udp
 * servers take "port" and "maxConnections"; the http server takes "configFile";
 * all take "socketTimeout" (ms).
 */
public class ExampleConnector implements QVConnector, CommonDataProvider {

	private String fName;
	private Properties fProps;
	private final ThreadLocal fCommonData = new ThreadLocal();
	private QVLog.Logger fLog = QVLog.getLogger(getClass());

	public void configure(String connectorName, Properties props) {
		fName = connectorName;
		fProps = props;
	}

	public void spawn() {
		new Thread(this, "connector-" + fName).start();
	}

	/**
	 * The socket servers of this library have no stop of their own: they end
	 * with the daemon's process.
	 */
	public void shutdown() {
		fLog.info("Connector " + fName + " ends with the daemon");
	}

	public void run() {
		try {
			BaseSocketsServer server = createServer();
			server.setDispatcher(ExampleDaemon.getDispatcher());
			server.setCommonDataProvider(this);
			server.setSocketTimeout(Integer.parseInt(fProps.getProperty("socketTimeout", "0")));
			server.run();
		} catch (Exception e) {
			fLog.error("Connector " + fName + " failed", e);
		}
	}

	private BaseSocketsServer createServer() throws Exception {
		String type = fProps.getProperty("type");
		if ("http".equals(type)) {
			return HTTPServerFactory.createHTTPServer(fProps);
		}
		int port = Integer.parseInt(fProps.getProperty("port"));
		int maxConnections = Integer.parseInt(fProps.getProperty("maxConnections", "200"));
		if ("tcp".equals(type)) {
			return new TCPSocketsServer(port, fProps, false, maxConnections);
		}
		if ("udp".equals(type)) {
			return new UDPSocketsServer(port, false, maxConnections);
		}
		throw new IllegalArgumentException("unknown connector type: " + type);
	}

	public void setCommonData(CommonData common) {
		fCommonData.set(common);
	}

	public CommonData getCommonData() {
		return (CommonData) fCommonData.get();
	}
}
