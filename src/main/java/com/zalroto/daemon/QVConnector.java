package com.zalroto.daemon;

import java.util.Properties;

/**
 * Interface for a generic connector object that connects, communicates with, 
 * and disconnects from an external entity.  QVConnector objects may optionally 
 * process the data that they either read from or write to the external 
 * entity.  This interface just specifies the protocol that all connector 
 * objects must respond to; the actual work is accomplished by the object 
 * when it is run inside the Thread that will be spawned for it.
 * Must be run as a thread - do NOT call run directly.
 */
public interface QVConnector extends Runnable {

	/**
	 * Configures the receiving QVConnector object and puts it into the state 
	 * needed for it to run in a Thread.  The second argument encapsulates all 
	 * of the configuration information that the QVConnector subclass needs 
	 * in order to do its job.
	 * 
	 * @param connectorName instance name for this connector
	 * @param props the Properties object containing all of the information 
	 * needed for the QVConnector object to do its work.
	 */
	public void configure(String connectorName, Properties props);

	/**
	 * Can be used to temporarily stop a running connector and cause
	 * it to exit after its current iteration until spawn is called again.
	 */
    public void shutdown();

	/**
	 * Starts the connector running in its own thread.
	 */
    public void spawn();

}
