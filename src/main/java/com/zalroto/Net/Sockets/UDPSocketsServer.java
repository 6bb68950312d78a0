/*
 * Runs a UDP listener that hands each received datagram to a thread pool as a UDPRequestProcessor.
 * Once the pool's in-progress job count reaches the configured limit, further datagrams are
 * dropped. The constructor fixes the port, the customer-id flag and the limit. The setters supply
 * the dispatcher, common-data provider and print flag; the dispatcher and provider are read as
 * each packet arrives, so set them before run. run loads optional configuration, initialises the
 * processor class, opens the socket and loops forever.
 */
package com.zalroto.Net.Sockets;

import com.zalroto.Util.NoConfigException;
import com.zalroto.Util.QProperties;
import com.zalroto.Util.ZalrotoException;
import com.zalroto.Util.ThreadPool;
import com.zalroto.Util.ThreadPoolImpl;
import com.zalroto.foundation.QVLog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Properties;

/**
 * A Multi-Threaded UDP Server...
 */

public class UDPSocketsServer extends BaseSocketsServer
{
	private static final int PACKET_SIZE = 8192;

	private int				m_port = 0;
	/**
	 * Upper bound on jobs in progress in the pool; a value of 0 drops every packet.
	 */
	private int				m_maxConnections = 0; 
	private ThreadPool		m_requestProcessors = null;
	private boolean			m_printTime = false;  // print request times?
	private QVLog.Logger	m_log = QVLog.getLogger(getClass());
	private Dispatcher		m_dispatcher = null;
	private CommonDataProvider	m_commonDataProvider = null;
	private boolean			m_custIdReqd = false;

	public UDPSocketsServer(int port, boolean custIdReqd, int maxConnections) {
		m_port = port;
		m_custIdReqd = custIdReqd;
		m_maxConnections = maxConnections;
	}

	@Override
	public void setDispatcher(Dispatcher disppar) {
		m_dispatcher = disppar;
	}

	@Override
	public void setCommonDataProvider(CommonDataProvider cdp) {
		m_commonDataProvider = cdp;
	}

	@Override
	public void setPrintTimes(boolean printTime) {
		m_printTime = printTime;
	}

	// serve socket requests
	@Override
	public void run() throws Exception
	{
		// Stays null when no configuration exists, and ThreadPoolImpl is given that null.
		Properties prop = null;

		try {
			prop = new QProperties(null).getProperties();
		}
		catch (NoConfigException ex) {
			// uh -- no problem (just leave the null)
		}

		// A failure here is only logged, and the server still starts listening.
		try { UDPRequestProcessor.init(); }
		catch (ZalrotoException e) {
			m_log.error("Caught exception", e);
		}
		// create thread pool for request processing...
		m_requestProcessors = new ThreadPoolImpl(prop);

		// Listen on the given port for incoming UDP packets
		DatagramSocket socket = new DatagramSocket(m_port);
		// Sets the socket's receive buffer hint to the same 8192 bytes used per packet.
		socket.setReceiveBufferSize(PACKET_SIZE);

		m_log.info("UDP server listening on port: " + m_port);

		// Any Throwable from receiving or queueing ends the inner loop, and this loop re-enters it
		// on the same socket.
		while (true) {
			try {
				while (true) {

					// A fresh buffer per packet, because the packet is handed to another thread
					// and the next receive must not overwrite it; datagrams longer than 8192 bytes
					// are truncated.
					DatagramPacket packet = new DatagramPacket(new byte[PACKET_SIZE], PACKET_SIZE);
					socket.receive(packet);

					if (m_log.isDebugEnabled())
						m_log.debug("Got packet from " + packet.getAddress() + ":" + packet.getPort());

					// With a limit of 10 and 10 jobs in progress, the packet is dropped without
					// any reply.
					if (m_requestProcessors.getStats().jobsInProgress < m_maxConnections) {
						UDPRequestProcessor rp = new UDPRequestProcessor(packet, m_custIdReqd);
						rp.setCommonDataProvider(m_commonDataProvider);
						rp.setDispatcher(m_dispatcher);
						m_requestProcessors.addJob(rp);
					} else {
						m_log.warn("Maximum number of connections exceeded -- closing connection");
					}
				}
			} catch (Throwable ex) {
				// ignore and keep listening
			}
		}
	}

}
