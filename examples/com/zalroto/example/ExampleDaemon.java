package com.zalroto.example;

import com.zalroto.Net.Sockets.ClassFactory;
import com.zalroto.Net.Sockets.Dispatcher;
import com.zalroto.daemon.QVConnectorFactory;
import com.zalroto.daemon.QVDaemon;
import com.zalroto.foundation.QVLog;
import com.zalroto.foundation.QVProperties;
import com.zalroto.foundation.genericplugin.GenericPluginException;
import com.zalroto.foundation.genericplugin.PluginManager;

/**
 * The example's daemon: does the server program's part for the library. Its
 * service loads the plugins named in zalroto.gds.genericplugin.names into one
 * Dispatcher and spawns the connectors named in zalroto.connector.names.
 * <pre>
 * java -cp "target/classes:target/dependency/*" com.zalroto.example.ExampleDaemon
 *      {help|start|stop|nodaemon} -qvprops=examples/example.properties
 * </pre>
 */
public class ExampleDaemon extends QVDaemon {

	private static Dispatcher dispatcher = null;

	/**
	 * @return the Dispatcher that the service hands to its connectors
	 */
	public static Dispatcher getDispatcher() {
		return dispatcher;
	}

	public ExampleDaemon() {
		super(ExampleService.class);
	}

	public static void main(String[] args) {
		QVLog.usePlugin("com.zalroto.foundation.plugin.QVLog4jLoggerPlugin");
		QVProperties.setPropertiesFromArgv(args);
		System.exit(new ExampleDaemon().doCommandFromArgv(args));
	}

	/**
	 * The service run by the daemon and nodaemon commands.
	 */
	public static class ExampleService extends QVDaemon.AbstractService {

		private boolean fStopped = false;

		public int getExitStatus() {
			return 0;
		}

		public void initializeFromArgv(String[] argv) {
		}

		public void setUp() {
			super.setUp();
			dispatcher = new Dispatcher(new ClassFactory());
			try {
				PluginManager.getInstance(dispatcher).instantiatePlugins();
			} catch (GenericPluginException e) {
				throw new IllegalStateException("plugins failed to load", e);
			}
			QVConnectorFactory.spawnConnectors(QVProperties.getNamePrefixedPropertiesMap("zalroto.connector.names"));
			Monitor.startAcceptingCommands();
			fLog.info("Example service started");
		}

		/**
		 * Serves until the stop command arrives.
		 */
		public synchronized void run() {
			while (!fStopped) {
				try {
					wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}

		public synchronized int stop() {
			fStopped = true;
			notifyAll();
			return 0;
		}

		public void tearDown() {
			QVConnectorFactory.shutdownConnectors();
			try {
				PluginManager.getInstance(dispatcher).shutDownPlugins();
			} catch (GenericPluginException e) {
				fLog.error("Caught exception", e);
			}
			super.tearDown();
		}
	}
}
