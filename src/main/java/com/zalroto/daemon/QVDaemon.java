package com.zalroto.daemon;

import com.zalroto.foundation.QVLog;
import com.zalroto.foundation.QVNotificationCenter;
import com.zalroto.foundation.QVPacket;
import com.zalroto.foundation.QVPacketConstants;
import com.zalroto.foundation.QVProperties;
import com.zalroto.foundation.QVTask;

import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/**
 * A base class for implementing a simple systems management style daemon
 * program.  The main reason for this class is to put the daemon
 * infrastructure code (command line processing, connecting to the Monitor
 * and starting the service itself, etc.) in one place.
 * <p>
 * A lock file is created while the service runs.  By default it is in the
 * java.io.tmpdir directory, but that can be changed by calling
 * {@link #setLockFile setLockFile}.
 * </p>
 * Notes:
 * <ul>
 * <li> Each command has a short description that appears in help.
 * </li>
 * <li> The order of commands in the map is the order displayed in the
 * help message.
 * </li>
 * <li> The zalroto.monitorPort property controls which port number the
 * Monitor uses.  If it is not set, port 7070 is used.
 * </li>
 * </ul>
 */
public class QVDaemon {

	/**
	* The current version of a Zalroto Daemon. It is sent in the Monitor
	* hello packet and checked by the commands that connect to it.
	*/
	public static final String VERSION = "fjorked";

	/**
	* An abstract base class for implementing the Command interface.
	* All of these are stupid do-nothing methods that do the things
	* that we want them to do in most cases.
	*/
	public abstract static class AbstractCommand implements Command {

		/**
		* A log accessor for this class.
		*/
		protected QVLog.Logger fLog = QVLog.getLogger(QVDaemon.class);

		/**
		 * The status of the execution of this command.  See
		 * {@link #getExitStatus}.
		 */
		protected int fExitStatus = 0;

		/**
		 * By default, return a generic description.
		 * @return a description of this command
		 * @see Command interface.
		 */
		public String getDescription() {
			// Nothing too interesting
			return "TBD";
		}

		/** @see Command */
		public int getExitStatus() {
			return fExitStatus;
		}

		/** @see Command */
		public void initializeFromArgv(String argv[]) {
			// Nothing
		}

		/**
		 * Does nothing.
		 * @return false
		 */
		public boolean isRunnable() {
			// Commands that do not override this are never run by doCommandFromArgv().
			return false;
		}

		/**
		 * Print help for this command using a format like this:
		 *  Command - Description
		 * @param command the command to print
		 * @param out the PrintStream to print to (so we don't always have to
		 * use System.out, but usually do)
		 */
		public void printUsage(String command, PrintStream out) {
			out.println("    " + command + " - " + getDescription());
		}

		/**
		 * Do nothing.
		 */
		public void run() {
		}

		/**
		 * @return the logger
		 */
		protected QVLog.Logger getLogger() {
			return fLog;
		}
	}

	/**
	 * An abstract implementation of the Service interface that takes care
	 * of things that will be the same for all of your Services that extend
	 * QVDaemon.
	 */
	public abstract static class AbstractService implements Service {

		/**
		* The name of the notification that is sent once per minute
		* when time notifications are enabled.
		*/
		public static final String NoteTime = "NoteTime";

		/**
		* A constant used to indicate a particular value has not been set.
		*/
		public static final int NOT_SET = -1;

		/**
		 * Bound by bindMonitorPort() and handed to the Monitor in setUp().
		 */
		private ServerSocket fServerSocket = null;

		/**
		 * NOT_SET until the port property is parsed; after binding it holds the socket's actual
		 * local port.
		 */
		private int fPort = NOT_SET;

		/**
		 * A log accessor for this class. Made protected to
		 * help reduce overall boiler plate in derived classes.
		 */
		protected QVLog.Logger fLog = QVLog.getLogger(QVDaemon.class);

		/**
		 * Non-null exactly while time notifications are enabled.
		 */
		private TimerTask fTimeNotificationTimer = null;

		private Timer fTimer = null;

		/**
		* A constructor that makes sure only an object of a sub-class
		* of this abstract class will be created. Also makes sure this
		* service is registered with the daemon.
		*/
		protected AbstractService() {
			// Registering here means every instantiation replaces the daemon's service, including
			// the one HelpCommand makes just to print usage.
			if (fLog.isDebugEnabled())
			{ fLog.debug("Registering service: " + toString()); }
			QVDaemon.setService(this);
		}

		/**
		 * Return an interesting description.
		 * @return a description of this service
		 * @see QVDaemon.Service interface.
		 */
		public String getDescription()
			{ return "not used"; }

		
		/**
		 * Created on first use and reused afterwards; not synchronized.
		 */
		public Timer getTimer() {
			if (fTimer == null)
				fTimer = new Timer();
			return fTimer;
		}
		
		/**
		 * Bind the Monitor port and write the lock file.
		 * @return true if the port was bound, false if it was not
		 */
		public boolean isRunnable() {
			// Not a pure check: on success the Monitor port is bound and the lock file is written.
			return bindMonitorPort();
		}

		/**
		* Bind the Monitor port.
		* @return true if it is set, false if it is not
		* (always check for 'true', thought)
		*/
		private boolean bindMonitorPort() {
			try {
				// Bind the monitor port
				InetAddress bindAddr = InetAddress.getByName("127.0.0.1");
				// Defaults to 7070. A non-numeric value fails the check without binding anything.
				String portStr = QVProperties.getProperty("zalroto.monitorPort");
				try {
					if (portStr == null)
						fPort = 7070;
					else
						fPort = Integer.parseInt(portStr);
				} catch (NumberFormatException e) {
					fLog.fatal("Bad monitor port value: " + portStr, e);
					return false;
				}
				// Backlog of 2, bound to loopback only, so the Monitor accepts connections from
				// this host only.
				fServerSocket = new ServerSocket(fPort, 2, bindAddr);

				// Set up the lock file info
				FileOutputStream fosLockFile = new FileOutputStream(QVDaemon.getInstance().getLockFile());
				DataOutputStream dosLockFile = new DataOutputStream(fosLockFile);

				// Write a lock-file
				dosLockFile.writeUTF(fServerSocket.getInetAddress().getHostAddress());
				// Re-read from the socket so the logged and written port is the one actually
				// bound.
				fPort = fServerSocket.getLocalPort();
				dosLockFile.writeInt(fPort);
				dosLockFile.close();

				fLog.info("Bound monitor on port: " + fPort);
				return true;
			} catch (IOException ex) {
				fLog.fatal("Unable to bind to Monitor port: " + fPort, ex);
				return false;
			}
		}

		/** @see Service interface */
		public boolean isTimeNotificationEnabled() {
			return fTimeNotificationTimer != null;
		}

		/**
		* This implementation also prints usage for "nodaemon" command.
		* Note to extending classes - don't forget to call super.printUsage().
		* @param command the command to print
		* @param out the PrintStream to print to (so we don't always have to
		* use System.out, but usually do)
		*/
		public void printUsage(String command, PrintStream out) {
			// Only "nodaemon" gets a help line; "daemon" shares the class and prints nothing.
			if (command.equals("nodaemon"))
				out.println("    " + command + " - execute the service in the foreground");
		}

		/**
		* Enable time notifications to occur once per minute.
		* @param bEnable enable or disable the notifications
		* @see QVDaemon.Service interface.
		*/
		public void setTimeNotificationEnabled(boolean bEnable) {
			// Fetch the default notification center
			final QVNotificationCenter center = QVNotificationCenter.defaultCenter();

			// A reference to the anonymous class.
			final AbstractService source = this;

			// Doing nothing when the state already matches keeps a second enable from scheduling a
			// second task and a disable from cancelling a null task.
			if (isTimeNotificationEnabled() != bEnable) {
				if (bEnable == true) {
					// Create an once per minute timer.

					fTimeNotificationTimer = new TimerTask() {

						public void run() {
							HashMap info = new HashMap();
							// The scheduled time, not the current time, so the date falls on the
							// minute boundary even if the task runs late.
							info.put("date", new Date(scheduledExecutionTime()));
							center.queueNotification(NoteTime, source, info);
						}
					};

					long now = System.currentTimeMillis();
					// The first run lands on the next whole minute. Example: now % 60000 = 15000
					// gives a 45000 ms delay, then every 60000 ms. On an exact boundary the delay
					// is 60000, not 0.
					getTimer().scheduleAtFixedRate(fTimeNotificationTimer, 60000L - (now % 60000L), 60000L);
				} else {
					// Disable the current timer.
					fTimeNotificationTimer.cancel();
					fTimeNotificationTimer = null;
				}
			}
		}

		/**
		* Startup has completed, so
		* now you can start up your monitor.
		* NOTE: if you override this, you must call this.
		*/
		public void setUp() {
			// Needs the socket bound by isRunnable(); the Monitor rejects a null socket.
			Monitor.spawn(fServerSocket);
		}

		/**
		 * Teardown has started.
		 */
		public void tearDown() {
			// Works on the Monitor started in setUp(), so it must follow a setUp().
			Monitor.shutdown();
		}
	}

	/**
	* A class for the "help" command.
	*/
	public static final class HelpCommand extends AbstractCommand {
		// Public Constants

		/**
		* The indentation amount for displaying help.
		*/
		public static final String INDENT = "    ";

		/** {@inheritDoc} */
		public String getDescription() {
			return "show this help message";
		}

		/** @see Command */
		public int getExitStatus() {
			// Set to 1 when a usage line fails below or when doCommandFromArgv() falls back here
			// for an invalid command.
			return QVDaemon.helpCommandExitStatus;
		}

		/** @see Command */
		public void initializeFromArgv(String argv[]) {

			// Print usage
			PrintStream out = System.out;
			// All output happens here because isRunnable() is false, so run() is never called.
			out.println("Usage: java [java-options] " + QVDaemon.getInstance().getMainClassName() + " {command} [command-options]");
			out.println("Commands:");

			// fCommandMap is a TreeMap, so commands are listed in alphabetical order.
			for (Iterator iter = QVDaemon.getInstance().fCommandMap.entrySet().iterator(); iter.hasNext();) {
				Map.Entry entry = (Map.Entry) iter.next();
				Class cls = (Class) entry.getValue();

				try {
					// Each command class is instantiated just to print its usage. Each class needs
					// a public no-arg constructor.
					Command command = (Command) cls.newInstance();
					command.printUsage((String) entry.getKey(), out);
				} catch (Exception e) {
					e.printStackTrace(System.out);
					// A failing entry sets exit status 1 but the remaining commands are still
					// listed.
					QVDaemon.helpCommandExitStatus = 1;
				}
			}
		}
	}

	/**
	* A class that implements a small, very simple static thread that listens on a port
	* for a management connection.  It uses Zalroto's light-weight packet to implement a simple
	* handshake between two systems so the client knows what version of the service they are
	* working with and the client can discern between error packets and data packets.
	* Commands are only executed after QVDaemon.Monitor.startAcceptingCommands() is called.
	*/
	public static final class Monitor implements QVPacketConstants, Runnable {

		/**
		 * Used to shut down the Monitor. After shutdown, iff spawn is invoked again,
		 * the Monitor will be restarted.
		 */
		public static void shutdown() {
			// Order matters. fShutdown is set before the socket is closed, so the exception that
			// closing raises in accept() is treated as expected. The join then waits at most
			// TIMEOUT_MILLIS.
			QVLog.Logger log = instance.fLog;
			if (log.isDebugEnabled()) {
				log.debug("Shutting down monitor thread");
			}
			instance.fShutdown = true;
			instance.fAcceptCommands = false;
			try {
				instance.fServerSocket.close();
			} catch (IOException e) {
				log.error("Caught exception", e);
			}
			try {
				instance.fMonitorThread.join(TIMEOUT_MILLIS);
			} catch (InterruptedException e) {
				log.error("Caught exception", e);
			}
			// Cleared so a later spawn() starts fresh. Calling shutdown or the accept toggles
			// after this throws NullPointerException.
			instance = null;
		}

		/**
		 * Used to spawn a Monitor thread.
		 * @param serverSocket the ServerSocket
		 */
		protected static void spawn(ServerSocket serverSocket) {
			// Replaces any previous instance. Commands are refused until startAcceptingCommands()
			// is called.
			instance = new Monitor(serverSocket);
			QVLog.Logger log = instance.fLog;
			if (log.isDebugEnabled()) {
				log.debug("Spawning monitor thread");
			}
			instance.fMonitorThread = new Thread(instance, "QVDaemon");
			instance.fMonitorThread.start();
		}

		/**
		 * Typically called after it is known that the service has
		 * started successfully.
		 */
		public static void startAcceptingCommands() {
			// Requires a spawned Monitor; instance is null before spawn() and after shutdown().
			instance.fAcceptCommands = true;
		}

		/**
		 * Called when the service has taken some action that makes
		 * it not ready.
		 */
		public static void stopAcceptingCommands() {
			instance.fAcceptCommands = false;
		}

		/**
		 * A private constructor. See {@link #spawn spawn}
		 * and {@link #shutdown shutdown}.
		 * @param serverSocket the ServerSocket
		 */
		private Monitor(ServerSocket serverSocket) {
			// Paranoia
			if (serverSocket == null) {
				throw new IllegalArgumentException("serverSocket cannot be null");
			}
			fServerSocket = serverSocket;
		}

		/**
		* Implementation of the Runnable interface.
		*/
		public void run() {

			// Log.
			if (fLog.isDebugEnabled()) {
				fLog.debug("Monitor thread listening: " + fServerSocket);
			}

			// Clients are served one at a time on this thread, so a slow client delays the next;
			// the socket timeout bounds the wait.
			while (!fShutdown) {
				try {
					Socket socket = fServerSocket.accept();
					try {
						// Log.
						if (fLog.isDebugEnabled()) {
							fLog.debug("Monitor client connected: " + socket);
						}

						// Set the socket timeout.
						socket.setSoTimeout(TIMEOUT_MILLIS);
						socket.setTcpNoDelay(true);

						// Send the QVHello packet.
						fHelloPkt.writeTo(socket.getOutputStream());
						doCommandFromSocket(socket);
					} finally {
						socket.close();
					}
				} 
				catch (SocketException e) {
					// Abort or reset messages from clients that drop the connection are logged
					// only at debug level.
					if (!fShutdown) {
						// Windows
						if (e.getMessage().indexOf("Connection aborted by peer") != -1 || e.getMessage().indexOf("Connection reset") != -1
							|| e.getMessage().indexOf("connection abort") != -1) {
							fLog.debug("Caught windows polling exception in Monitor", e);
						} 
						else {
							fLog.error("Caught exception in Monitor", e);
						}
					} 
					else {
						// The server socket was closed by shutdown() while in accept()
						if (fLog.isDebugEnabled ()) { 
							fLog.debug(e);
						}
					} 
				} catch (EOFException e) {
					// The client closed the connection before sending a full packet.
					fLog.debug(e);
				} catch (Throwable e) {
					fLog.error("Caught exception in Monitor", e);
				}
			}
			if (fLog.isDebugEnabled()) {
				fLog.debug("Monitor thread terminating");
			}
			try {
				// Also covers the loop ending without shutdown(); closing an already closed
				// ServerSocket has no effect.
				fServerSocket.close();
			} catch (IOException e) {
				fLog.error("Caught exception in Monitor", e);
			}
		}

		/**
		* Read the command off the wire (the socket) and execute it.
		* @param socket the socket.
		* @throws IOException if the InputStream is closed for the socket
		*/
		protected final void doCommandFromSocket(Socket socket) throws IOException {

			// Read the command from the socket and check for errors.
			QVPacket packet = QVPacket.readFrom(socket.getInputStream());
			// argv[0] selects the command. This happens outside the try below, so a failure here
			// propagates to run().
			String argv[] = packet.decodeStringArray();
			Class cls = (Class) QVDaemon.getInstance().fCommandMap.get(argv[0]);

			// Log.
			if (fLog.isInfoEnabled()) {
				StringBuffer sb = new StringBuffer("Received command:");
				for (int i = 0; i < argv.length; i++)
					{ sb.append(' ').append(argv[i]); }
					fLog.info(sb.toString());
			}
			if (fLog.isDebugEnabled()) {
				fLog.debug("Command class: " + cls);
			}

			// Instantiate the MonitorCommand named by the first argument and run it
			// here in the Monitor; any failure is logged.
			try {
				// Don't do anything if we are not yet accepting commands
				if (cls == null || !MonitorCommand.class.isAssignableFrom(cls)) {
					fLog.error("Invalid command: " + argv[0]);
					QVPacket.valueOf(1, "Invalid command: " + argv[0]).writeTo(socket.getOutputStream());
				}
				else if (fAcceptCommands) {
					// A fresh instance per request. It receives the raw request packet so
					// runInMonitor() can use data beyond argv.
					MonitorCommand command = (MonitorCommand) cls.newInstance();
					command.fRequestPkt = packet;
					command.initializeFromMonitorRequest(argv);

					// Execute the command
					command.runInMonitor(socket);
				}
				else {
					fLog.error("Service is not ready.");
					// The client's run() reports an IllegalArgumentException as "Service is not
					// ready".
					fNotReady.writeTo(socket.getOutputStream());
				}
			} catch (Exception e) {
				// The client gets no reply here; the socket is then closed by run().
				fLog.error("Caught exception", e);
			}
		}

		/**
		 * Sent to every client; clients compare its version with their own VERSION.
		 */
		private QVPacket fHelloPkt = QVPacket.valueOf(VERSION, VT_ACK_HELLO);

		private QVPacket fNotReady = QVPacket.valueOf(QVPacket.NOT_READY, "Service is not ready. Try again later.");

		/**
		* A log accessor for this class.
		*/
		private QVLog.Logger fLog = QVLog.getLogger(QVDaemon.class);

		// The instance of this class
		private static Monitor instance = null;

		private Thread fMonitorThread = null;

		private ServerSocket fServerSocket;

		/**
		 * Volatile because other threads write these flags while the monitor thread reads them.
		 */
		private volatile boolean fShutdown = false;

		private volatile boolean fAcceptCommands = false;
	}

	/**
	* An abstract subclass of AbstractCommand that only supports communication
	* over the Monitor socket.
	*/
	public abstract static class MonitorCommand extends AbstractCommand {

		/**
		* A constant that signifies that a value has not been set.
		*/
		public static final int NOT_SET = -1;

		/**
		 * Client side: built from argv. Monitor side: the packet received.
		 */
		protected QVPacket fRequestPkt = null;

		/** The monitor port */
		protected int fPort;

		/** One socket per instance, please */
		protected Socket fSocket;

		/**
		 * Parse the arguments and create a request packet.
		 * @param argv the command arguments
		 */
		public void initializeFromArgv(String argv[]) {
			// The whole argv, command name included, is sent; the Monitor uses argv[0] to pick the
			// class.
			fRequestPkt = QVPacket.valueOf(argv);
		}

		/**
		* Provide default behavior for initializing a command on
		* the server side of the socket connection.  This method is
		* meant to be overriden if an extending class wants to parse the
		* packet sent in from the client.
		* @param argv the command arguments, decoded from the packet sent from
		* the client.
		*/
		public void initializeFromMonitorRequest(String[] argv) {
			;
		}

		/**
		 * Return true only if the service is running and answers
		 * on the "monitor" port.
		 * @return true only if the service is running and answers
		 * on the "monitor" port
		 */
		public boolean isRunnable() {
			// Exit status is set here so a failed check gives 1 without run() being called.
			boolean runnable = isRunnable(true);
			fExitStatus = runnable ? 0 : 1;
			return runnable;
		}

		/**
		* The main logic/method that implements isRunnable().  It takes a boolean argument
		* that indicates if we are checking to make sure that the service *IS* running,
		* or we are trying to ensure that it is *NOT* running.
		* @param mustBeRunning true if the calling method is wanting to make sure
		* that a current Monitor exists, false if it is there is no Monitor.
		* @return boolean true/false.
		*/
		public boolean isRunnable(boolean mustBeRunning) {
			// Connect and check...
			try {
				// A refused connection means nothing is listening: success only when the service
				// must not be running. Any other I/O failure is always false.
				getCommandMonitorSocket();
			} catch (ConnectException e) {
				printNotStartedMessage(e);
				return !mustBeRunning;
			} catch (IOException e) {
				printNotStartedMessage(e);
				return false;
			}

			try {
				QVPacket packet = readAndCheckQVHelloPacket(fSocket.getInputStream());
				// Without a hello packet the port is held by something else.
				if (packet == null) {
					printCannotRunMessage(null);
					return false;
				} else {
					printStartedMessage();
					return mustBeRunning;
				}
			} catch (IOException e) {
				printCannotRunMessage(e);
				return false;
			} finally {
				// We want to leave the socket open is mustBeRunning is true
				// so the run() method can use it.
				if (!mustBeRunning)
					{ closeCommandMonitorSocket(); }
			}
		}

		/**
		* Log and print a message.
		* @param msg the message to log/print
		*/
		protected void logAndPrintFatal(String msg) {
			logAndPrint(msg, true);
		}

		/**
		* Log and print a message.
		* @param msg the message to log/print
		*/
		protected void logAndPrintError(String msg) {
			logAndPrint(msg, false);
		}

		/**
		 * Log a message and print it to the standard output stream.
		 * If the fatal flag is true the message is logged
		 * at FATAL level; otherwise at ERROR level.
		 * @param msg the message to log/print
		 * @param fatal true to log as FATAL; false to log as ERROR
		 */
		protected void logAndPrint(String msg, boolean fatal) {
			// Log the message
			if (fatal)
				getLogger().fatal(msg);
			else
				getLogger().error(msg);

			// Print the message
			System.out.println(msg);
		}

		/**
		 * fPort is the value set by getCommandMonitorSocket().
		 */
		protected void printCannotRunMessage(IOException logThis) {
			logAndPrintError("Cannot run the command because another");
			logAndPrintError("service is bound to the Monitor port: " + fPort);
			logAndPrintError("In order to run the command you will need ");
			logAndPrintError("to either change the Monitor port or move ");
			logAndPrintError("the other service to a different port.");
			if (logThis != null && getLogger().isDebugEnabled())
				{ getLogger().debug("Caught in MonitorCommand.isRunnable().", logThis); }
		}

		/**
		* Called when the service is found running; does nothing by default.
		*/
		protected void printStartedMessage() {
			;
		}

		/**
		* Log and print a message saying the service has NOT been started.
		* @param logThis the exception, if any, that caused this method
		* to be called.
		*/
		protected void printNotStartedMessage(IOException logThis) {
			logAndPrintError("Service is not running.");
			if (logThis != null && getLogger().isDebugEnabled())
				{ getLogger().debug("Caught in MonitorCommand.isRunnable().", logThis); }
		}

		public void run() {
			try {
				// Reuses the socket left open by isRunnable(true), whose hello has already been
				// consumed, so the next packet read is the response. On a fresh socket the first
				// packet would be the hello.
				InputStream in = getCommandMonitorSocket().getInputStream();
				OutputStream out = fSocket.getOutputStream();
				fRequestPkt.writeTo(out);
				QVPacket responsePkt = QVPacket.readFrom(in);
				Object o[] = responsePkt.decodeStatusMessage();
				// The response is a status and a message; the status becomes the exit status.
				int status = ((Integer) o[0]).intValue();
				String msg = (String) o[1];

				// Set the exit status and print any message
				fExitStatus = status;

				// Adds a newline only when missing, e.g. "Service is stopping" ends with one.
				if (msg.length() > 0) {
					System.out.print(msg);

					if (!msg.endsWith("\n"))
						{ System.out.println(); }
				}
			} catch (ConnectException e) {
				logAndPrintError("Cannot connect to service: " + e.getMessage());
				fExitStatus = 1;
			} catch (IOException e) {
				logAndPrintError("Cannot connect to service: " + e.getMessage());
				fExitStatus = 1;
			}
			catch (IllegalArgumentException e) {
				logAndPrintError("Service is not ready. Try again later.");
				fExitStatus = 1;

				getLogger().debug("Caught in Monitor.run()", e);
			} finally {
				// fSocket stays non-null after closing, so this instance cannot connect again.
				closeCommandMonitorSocket();
			}
		}

		/**
		* Execute the command in the Monitor.  By passing the Socket
		* in here we gain the ability to pass information back to the
		* client in a straight-forward way.
		* @param socket the Socket to the command-issuing client
		* @throws IOException if server socket resets (lost connection)
		*/
		public abstract void runInMonitor(Socket socket) throws IOException;

		/**
		 * Return a connected socket.  Connects if needed, returns same
		 * socket if already connected.
		 * @return a connected (if needed) socket.
		 * @throws IOException if connect fails
		 * @throws IOException if read fails
		 */
		protected final Socket connectToCommandMonitor() throws IOException {
			Socket socket = getCommandMonitorSocket();
			readAndCheckQVHelloPacket(socket.getInputStream());
			return socket;
		}

		/**
		* A simple way to ensure that only one connection is created per instance.
		* @return the single connection to the Monitor.
		* @throws IOException is a problem connecting to the Monitor occurs
		* @throws ConnectException if the connection is refused
		*/
		protected Socket getCommandMonitorSocket() throws IOException {
			// See if the socket has already been created.
			if (fSocket != null)
				{ return fSocket; }

			// Fetch the port.
			String portStr = QVProperties.getProperty("zalroto.monitorPort");
			try {
				if (portStr == null)
					fPort = 7070;
				else
					fPort = Integer.parseInt(portStr);
			} catch (NumberFormatException e) {
				logAndPrintFatal("Bad monitor port value: " + portStr);
				// A bad port value ends the whole JVM with status 1 rather than throwing.
				System.exit(1);
			}

			// Loopback, matching the address the Monitor binds.
			fSocket = new Socket("127.0.0.1", fPort);
			fSocket.setTcpNoDelay(true);
			fSocket.setSoTimeout(TIMEOUT_MILLIS);

			return fSocket;
		}

		/**
		* Close the socket connection to the command monitor of
		* the running daemon.
		*/
		protected void closeCommandMonitorSocket() {
			try {
				if (fSocket != null)
					{ fSocket.close(); }
			} catch (IOException e) {
				getLogger().error("Caught while closing the socket.", e);
			}
		}

		/**
		 * Read the QVHello from the InputStream and check its version,
		 * printing a warning if it differs from this command's version.
		 * @param in the InputStream to read
		 * @return the QVPacket read (useful for subclasses)
		 * @throws IOException if there is a problem reading
		 * @throws IOException if there is a protocol problem
		 */
		protected QVPacket readAndCheckQVHelloPacket(InputStream in) throws IOException {
			QVPacket pkt = QVPacket.readFrom(in);
			String version = pkt.decodeString();
			// A version mismatch only warns; the packet is returned either way.
			if (!version.equals(QVDaemon.VERSION))
				{ System.out.println("Warning: Server version (" + version + ") differs from command version (" + QVDaemon.VERSION + ")"); }
			return pkt;
		}
	}

	/**
	* A class for the "start" command.
	*/
	public static class StartCommand extends MonitorCommand {

		protected QVTask fTask;

		/**
		 * Indicate failure by default. See {@link #run}.
		 */
		public StartCommand() {
			// Stays 1 unless isRunnable() and run() succeed.
			fExitStatus = 1;
		}

		/** {@inheritDoc} */
		public String getDescription() {
			return "start the service";
		}

		/** @see Command */
		public int getExitStatus() {
			return fExitStatus;
		}

		/** @see Command */
		public void initializeFromArgv(String argv[]) {
			// Fill in the fTask
			fTask = new QVTask();
			QVDaemon instance = QVDaemon.getInstance();
			// Rewrites the caller's array so the spawned process runs the "daemon" command with
			// the remaining arguments.
			argv[0] = "daemon";
			fTask.setArgv(argv);
			fTask.setClassName(instance.getMainClassName());
			fTask.setJavaOptions(instance.getJavaOptions());
		}

		/**
		 * Check if the service is there.  If so, complain, otherwise ready for
		 * start().
		 * @return boolean true / false
		 */
		public boolean isRunnable() {
			// isRunnable(false) succeeds only when the connection is refused, i.e. no service is
			// listening; the probe socket is then closed.
			boolean runnable = isRunnable(false);
			fExitStatus = runnable ? 0 : 1;
			return runnable;
		}

		/** @see QVDaemon.MonitorCommand */
		public void runInMonitor(Socket socket) throws IOException {
			// The run() method is executed locally in this case.
		}

		/**
		 * Spawn the task into the background and set the exit status.
		 */
		public void run() {
			// Runs locally; no packet is sent to a Monitor. A null result from start() means
			// failure.
			fExitStatus = (fTask.start() != null) ? 0 : 1;
		}

		/**
		* Overriding from MonitorCommand.
		*/
		protected void printStartedMessage() {
			logAndPrintError("The service is already started.");
			if (QVDaemon.getInstance().fCommandMap.containsKey("restart"))
				{ logAndPrintError("Use the 'restart' command to restart the service instead"); }
		}

		/**
		* Overriding from MonitorCommand.
		*/
		protected void printNotStartedMessage(IOException logThis) {
			// Prints nothing in every case, since for "start" a missing service is the expected
			// state.
			if (logThis != null) {
				// Check for socket/connection related errors and return
				if (!(logThis instanceof ConnectException))
					{ return; }
			}
		}
	}

	/**
	* A class for the "stop" command.
	*/
	public static class StopCommand extends MonitorCommand {

		/** {@inheritDoc} */
		public String getDescription() {
			return "stop the service";
		}

		/**
		 * Invoke the MonitorCommand run(), then sleep until the
		 * lock file has been removed. Handle errors at each step.
		 */
		public void run() {
			// Waits for the daemon's finally block to delete the lock file, polling every 333 ms
			// with no upper bound.
			super.run();
			if (fExitStatus == 0) {
				while (QVDaemon.getInstance().getLockFile().exists()) {
					try {
						Thread.sleep(333);
					} catch (InterruptedException e) {
						logAndPrintError(e.toString());
						fExitStatus = 1;
						return;
					}
				}
			}
		}

		/** @see QVDaemon.MonitorCommand */
		public void runInMonitor(Socket socket) throws IOException {
			// stop() runs on the monitor thread before the reply is sent; its return value is
			// ignored.
			QVDaemon.getService().stop();
			QVPacket.valueOf(0, "Service is stopping").writeTo(socket.getOutputStream());
		}
	}

	/**
	 * doCommandFromArgv() drives the lifecycle: public no-arg constructor, initializeFromArgv,
	 * isRunnable, run only if runnable, then getExitStatus.
	 */
	public interface Command extends Runnable {

		/**
		* Return the description of the receiver.
		* @return a string describing the receiver.
		*/
		public String getDescription();

		/**
		* The exit status for the receiver.
		*/
		public int getExitStatus();

		/**
		* Initialize the command, possibly from an array of command args.
		* @param argv the command arguments.
		*/
		public void initializeFromArgv(String argv[]);

		/**
		* Called to determine if the receiver is able to run, like, is
		* some required service back online if start was called?  Does the
		* correct static method/main exist for us to execute?
		* @return true only if the command is able to execute (run()).
		*/
		public boolean isRunnable();

		/**
		* Print help for this command using a format like this:
		*  Command - Description
		* @param command the command to print
		* @param out the PrintStream to print to (so we don't always have to
		* use System.out, but usually do)
		*/
		public void printUsage(String command, PrintStream out);
	}

	// The return from the doCommandFromArgv for the HelpCommand.
	private static int helpCommandExitStatus = 0;

	// The instance of this class
	private static QVDaemon instance = null;

	// The service
	private static Service service = null;

	/**
	 * A timeout period, in milliseconds, that is used for the
	 * Monitor sockets.
	 */
	public static final int TIMEOUT_MILLIS = 6000;

	/**
	 * @return the QVDaemon instance
	 * @throws IllegalStateException if no instance has been created
	 */
	public static QVDaemon getInstance()
		throws IllegalStateException {
		// getInstance() is only valid if there was an instance
		if (instance == null) {
			throw new IllegalStateException("No QVDaemon instance has been created");
		}
		return instance;
	}

	public static Service getService()
		throws IllegalStateException {
		// getService() is only valid if there is currently an instance of a service
		if (service == null) {
			throw new IllegalStateException("No QVDaemon service registered");
		}
		return service;
	}

	/** @see #getService */
	public static void setService(Service service)
		{ QVDaemon.service = service; }

	/**
	 * Values are Class objects instantiated per use. Sorted by key, which fixes the help order.
	 */
	protected TreeMap fCommandMap = new TreeMap();

	// The lock file used to ensure the daemon is only started once.
	protected File fLockFile = null;

	/**
	 * The log for this class
	 */
	protected QVLog.Logger fLog = QVLog.getLogger(getClass());

	// The main class based on our service
	private Class fMainClass = null;

	//Path to lockfile
	private String fLockFilePath = null;

	/**
	 * "daemon" and "nodaemon" map to the same service class and are handled identically by
	 * doCommandFromArgv().
	 */
	protected QVDaemon(Class serviceClass) {
		// This constructor should configure the commandMap with the
		// Service version
		fCommandMap.put("daemon", serviceClass);
		fCommandMap.put("help", HelpCommand.class);
		fCommandMap.put("nodaemon", serviceClass);
		fCommandMap.put("start", StartCommand.class);
		fCommandMap.put("stop", StopCommand.class);

		instance = this;
		fMainClass = getClass();

		QVProperties.logServerEnvironment(fLog, false);
	}

	/**
	 * Create a new QVDaemon with no commands for the given service.
	 */
	public QVDaemon(Service service) {
		// Registers no commands, so fCommandMap stays empty for this instance.
		instance = this;
		fMainClass = service.getClass();
		setService(service);
	}

	/**
	 * Use command line arguments (argv) to determine what to do.  The command
	 * is a Command class designed to deal with the command, be it "start",
	 * "daemon" or "help".  If the command is invalid (or missing), the help
	 * command is used instead.
	 * @param argv the argument vector from the main() method in the
	 * calling class.
	 * @return the desired exit status value
	 */
	protected final int doCommandFromArgv(String argv[]) {
		Command command = null;
		Class cls = null;

		// Get the class of the command
		if ((argv.length < 1) || argv[0].equals("?")) {
			// No command so show help
			cls = (Class) fCommandMap.get("help");
		} else {
			// There is a command, which might be bogus.
			cls = (Class) fCommandMap.get(argv[0]);

			// Invalid or missing command so show help
			if (cls == null) {
				System.out.println("Invalid command: " + argv[0]);
				cls = (Class) fCommandMap.get("help");
				// An unknown command prints help and exits with 1.
				helpCommandExitStatus = 1;
			}
		}

		// Initialize the command.  This can take a while because it attempts to
		// connect to the Monitor port (over a socket).
		try {
			command = (Command) cls.newInstance();
			command.initializeFromArgv(argv);
			// For services this binds the Monitor port and writes the lock file.
			if (command.isRunnable()) {
				// start had better be something that starts a daemon
				// and returns... or java hangs and we don't get control
				// back to the other statements. :-(
				if (command instanceof Service) {
					try {
						// Order: lock file, setUp() spawns the Monitor, run() blocks until the
						// service ends, tearDown(). An exception skips tearDown(), but the lock
						// file is still deleted.
						createLockFile();

						Service service = (Service) command;
						service.setUp();
						service.run();
						service.tearDown();
					} finally {
						// StopCommand waits for this deletion.
						deleteLockFile();
					}
				} else {
					command.run();
				}
			}

			return command.getExitStatus();
		} catch (Throwable t) {
			// Any failure, including a missing no-arg constructor, yields exit status 1.
			QVLog.getLogger(QVDaemon.class).fatal("Caught fatal exception ", t);
			t.printStackTrace(System.out);
			return 1;
		}
	}

	/**
	 * Subclasses may override this to supply java options used
	 * when the "start" command launches the daemon.
	 * @return list of java options for launching your daemon class.
	 */
	public String[] getJavaOptions() {
		return new String[0];
	}

	/**
	 * Returns the lockFile object that will be used to ensure only
	 * one instance of this class is running on this host.
	 * @return the File representing the lock file
	 */
	public File getLockFile() {
		// Default is tmpdir plus the main class name, e.g. "/tmp" + "/" + "com.example.MyDaemon"
		// gives "/tmp/com.example.MyDaemon".
		if (fLockFile == null) {
			String tmpDir = System.getProperty("java.io.tmpdir");
			String fileName = tmpDir + File.separator + getMainClassName();
			fLockFile = new File(fileName);
		}
		return fLockFile;
	}

	/**
	 * Set the fLockFile field
	 * @param lockFile the File for this object
	 * @throws IllegalStateException if the lock file is already set
	 */
	public void setLockFile(File lockFile) throws IllegalStateException {
		// Must be called before the first getLockFile(), which fills in the default path.
		if (fLockFile != null) {
			throw new IllegalStateException("Lock file already set");
		}
		fLockFile = lockFile;
	}

	/**
	 * Create a new lock file to prevent other instances of this class from running.
	 * @return boolean true / false
	 */
	private boolean createLockFile() {
		try {
			// createNewFile checks and creates atomically, returning false if the file already
			// exists.
			if (!fLockFile.createNewFile()) {
				return false;
			}
			fLockFilePath = getLockFile().getCanonicalPath();
			if (fLog.isDebugEnabled()) {
				fLog.debug("Created lock file: " + fLockFilePath);
			}
			return true;
		} catch (IOException e) {
			// Keeps the plain path so the release message can still name it.
			fLockFilePath = fLockFile.getPath();
			fLog.debug("Failed to aquire lock file at: " + fLockFilePath + " with error: ", e);
		}
		return false;
	}

	/**
	 * Delete the lock file used to prevent other instances from running.
	 */
	private void deleteLockFile() {
		// Remove the lock file.
		if ((fLockFile != null) && fLockFile.delete()) {
			if (fLog.isDebugEnabled()) {
				fLog.debug("Released lock file: " + fLockFilePath);
			}
		} else {
			// Also logged when no lock file was ever set.
			fLog.debug("Failed to release lock file: " + fLockFilePath);
		}
	}

	/**
	 * Check to see if the lock file exists.
	 * @return true if, permissions allow, the lock file exists.
	 */
	protected final boolean isDirtyStart()
		{ return getLockFile().exists(); }

	/**
	 * Return the name of the system's default class (the
	 * one called by the JVM).
	 * @return the name of the system's default class (the
	 * one called by the JVM).
	 */
	public String getMainClassName()
		{ return fMainClass.getName(); }

	/**
	 * A marker interface that contains a few methods
	 * of general use.
	 */
	public static interface Service extends Command {

		/**
		 * Provide the Timer for systems that need one.
		 * Internally, if there is no timer, one is created
		 * and cached for future use.
		 * @return the Timer.
		 */
		Timer getTimer();

		/**
		 * Prepare the service to run.
		 */
		public void setUp();

		/**
		 * Stop the service.
		 * @return 0 on success, anything else on failure.
		 */
		int stop();

		/**
		 * Take down the connections and general resources set up by
		 * setUp(). AbstractService implements this to ensure that
		 * the Monitor is shut down.
		 */
		public void tearDown();
	}
}
