package com.zalroto.foundation.plugin;

import com.zalroto.foundation.QVLog;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.spi.LoggerFactory;

/**
 * QVLog4jLoggerPlugin instances plug-in to the Log4j logging framework and
 * provide logging service to clients via the {@link QVLog#setPlugin} method.
 * <p/>
 * If QVLog4jLoggerPlugin is not specified as the {@link QVLog.Plugin}, then {@link QVLog}
 * defaults to using its {@link java.lang.Class#getName classname} as the theLog4j logger name.
 *
 * @see QVLog
 */

public class QVLog4jLoggerPlugin implements LoggerFactory, QVLog.Plugin {

	/**
	 * The single instance, retrievable via a static call to
	 * {@link com.zalroto.foundation.plugin.QVLog4jLoggerPlugin#getInstance getInstance}.
	 */
	private static QVLog4jLoggerPlugin instance = new QVLog4jLoggerPlugin();

	/**
	 * Shared by all instances. It is null until configure runs with an empty root logger, and
	 * getConfiguration returns null before that.
	 */
	private static Properties log4jProperties;

    /**
     * Returns a new instance of the specified Log4j logger
     * @param loggerName the name of the logger to return
     */

	public Logger makeNewLoggerInstance(String loggerName) {
		// Log4j calls this only when no logger with this name exists yet in its repository.
		return new QVLog4jLogger(loggerName);
	}

    /**
     * If the Log4j root logger has no appenders yet, the stock properties file (log4j.properties)
     * is loaded and Log4j configured from it
     */
    public void configure() {
		// Runs only while the root logger has no appenders, so a second call, or setup already
		// done elsewhere, changes nothing.
		if (!Logger.getRootLogger().getAllAppenders().hasMoreElements()) {
			log4jProperties = new Properties();
			// Set before the file is loaded, so an entry with the same key in log4j.properties
			// replaces it.
			log4jProperties.put("com.zalroto.foundation.QVLog.Plugin.class", this.getClass().getName());
			InputStream in;
			try {
				in = new FileInputStream("log4j.properties");
				if (in != null) {
					try {
						log4jProperties.load(in);
					} finally {
						in.close();
					}
				}
			} catch (FileNotFoundException e) {
				System.out.println("file not found");
			} catch (IOException e) {
				System.out.println("log4j.properties not read: " + e);
			}
			// Runs even when the file is missing or unreadable. In that case the properties hold
			// the plugin entry plus whatever was read before the failure.
			PropertyConfigurator.configure(log4jProperties);
		}
	}

    /**
     * Returns the logger configuration used to load Log4j properties
     */
	public Properties getConfiguration() {
		return log4jProperties;
	}

    /**
     * Returns the single <code>QVLog4jLoggerPlugin</code> instance.
     */
	public static QVLog4jLoggerPlugin getInstance() {
		return instance;
	}

    /**
     * Retrieve an instance of a logger of the specified type
     * @param clazz the logger to load
     * @return QVLog.Logger
     *
     * @see QVLog.Logger
     */
	public QVLog.Logger getLogger(Class clazz) {
		// The cast holds only for loggers made by this plugin's factory. A name first created as a
		// plain Log4j Logger is not a QVLog.Logger.
		return (QVLog.Logger) QVLog4jLogger.getLogger(clazz);
	}

    /**
     * Retrieve an instance of a logger of the specified type
     * @param name the logger to load
     * @return QVLog.Logger
     *
     * @see QVLog.Logger
     */
	public QVLog.Logger getLogger(String name) {
		return (QVLog.Logger) QVLog4jLogger.getLogger(name);
	}
}
