package com.zalroto.daemon;

import com.zalroto.foundation.QVLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * A factory class for creating and caching {@link QVConnector}s, indexed
 * by their names.  Use {@link #getInstance} to obtain the single instance.
 */
public class QVConnectorFactory {

	/**
	 * A default connector class name for cases when none is specified in the 
	 * configuration.
	 */
	public static String defaultConnectorClassName = "Unspecified";

	/**
	 * Created lazily on first getInstance(); the synchronized accessor keeps two threads from each
	 * creating one.
	 */
	private static QVConnectorFactory instance = null;

	/**
	 * Return the single instance of this class, creating it if necessary.
	 * @return the single instance of this class
	 */
	public synchronized static QVConnectorFactory getInstance() {
		if (instance == null)
			instance = new QVConnectorFactory();
		
		return instance;
	}

	
	/**
	 * Goes through a sorted copy of the cache, so connectors shut down in name order. Only
	 * connectors already created by getConnector() are reached.
	 */
	public static void shutdownConnectors() {
		QVConnectorFactory factory = getInstance();
		QVLog.Logger log = factory.fLog;
		for (Iterator entries = factory.getConnectorMap().entrySet().iterator(); entries.hasNext();) {
			Map.Entry entry = (Map.Entry) entries.next();
			QVConnector connector = (QVConnector)entry.getValue();
			log.info("Shutting down connector: " + entry.getKey());
			connector.shutdown();
		}
	}

	
	/**
	 * Keys must be Strings and values Properties, or the casts throw. A name already cached is
	 * spawned again with its cached connector, and its new properties are ignored. A connector
	 * that cannot be created is skipped.
	 */
	public static void spawnConnectors(Map connectorProperties) {
		QVConnectorFactory factory = getInstance();
		QVLog.Logger log = factory.fLog;
		for (Iterator entries = connectorProperties.entrySet().iterator(); entries.hasNext();) {
			Map.Entry entry = (Map.Entry) entries.next();
			Properties props = (Properties)entry.getValue();
			String connectorName = (String)entry.getKey();
			log.info("Spawning connector: " + connectorName);
			QVConnector connector = factory.getConnector(connectorName, props);
			if (connector != null)
				connector.spawn();
		}
	}

	
	/**
	 * A log accessor for this class.
	 */
	private QVLog.Logger fLog = QVLog.getLogger(getClass());

	/**
	 * A map for the individual connector instances, indexed by their names.
	 */
	private Map fNameConnectorMap = new HashMap();

	/**
	 * Return the connector with the given name, creating it from the
	 * properties object passed in if it does not exist yet.
	 * @return the QVConnector object, or null if it cannot
	 * be created.
	 */
	public synchronized QVConnector getConnector(String connectorName, Properties connectorProperties) {
		QVConnector connector = (QVConnector)fNameConnectorMap.get(connectorName);
		if (connector == null) {
			try {
				// With no "class" property, defaultConnectorClassName is loaded. If that fails,
				// the exception is logged below and null is returned.
				String connectorClass = connectorProperties.getProperty("class", defaultConnectorClassName);
				Class clazz = Class.forName(connectorClass);
				connector = (QVConnector)clazz.newInstance();
				connector.configure(connectorName, connectorProperties);
				// Cached only after configure() succeeds, so a failed attempt leaves no entry and
				// the next call tries again.
				fNameConnectorMap.put(connectorName, connector);
			} catch (Exception e) {
				fLog.error("Error instantiating connector: " + connectorName, e);
				connector = null;
			}
		}
		return connector;
	}
	
	/**
	 * Return the map of all QVConnector instances that we know about, indexed
	 * by their names.  Each connector that was instantiated will appear in this
	 * Map.
	 * @return the Map of QVConnector instances.
	 */
	public synchronized Map getConnectorMap() {
		// A copy sorted by name; changing it does not touch the cache.
		return new TreeMap(fNameConnectorMap);
	}

}
