package com.zalroto.foundation;

import java.io.PrintStream;
import java.util.Properties;

/**
 * Central logging facility that supports enhancements via plugins. The default
 * logger sends warnings, errors and fatal entries to standard error
 * <code>System.err</code> and discards debug and info entries. A plugin may
 * replace the default plugin, but must abide by a strict contract, and is only
 * responsible for creating and managing <code>Logger</code> objects.
 * <p>
 * Plugin contract requires the following:
 * <ul>
 * <li>the plugin is loaded by the default classloader (or parent thereof) of
 * the calling code</li>
 * <li>plugins do not rely upon the QVLog framework to log errors resulting
 * from plugin management</li>
 * <li>plugins implement the <code>QVLog.Plugin</code> interface</li>
 * <li>plugins implement the <code>QVLog.Logger</code> interface</li>
 * <li>plugins implement a no-argument constructor</li>
 * </ul>
 * </p>
 *
 * @see QVLog.Logger
 * @see QVLog.Plugin
 */
public final class QVLog {

    /**
     * A very simple logger that discards debug and info entries and logs
     * warnings, errors and fatal entries to <b>java.lang.System.err</b>.
     */
    public static class DefaultLogger implements Logger, Plugin {

        /**
         * One instance serves as both plugin and logger. Every getLogger call returns it, so all
         * names share one stream.
         */
        public static final String ERROR_PREFIX = "QVLog [ERROR] - ";
        public static final String FATAL_PREFIX = "QVLog [FATAL] - ";
        public static final String WARN_PREFIX = "QVLog [WARN] - ";

        /**
         * Holds the System.err of construction time; a later System.setErr does not redirect this
         * logger.
         */
        private PrintStream fPrintStream = System.err;

        private void log(String prefix, Object message) {
            fPrintStream.print(prefix);
            fPrintStream.println(message);
            // Flushes after every entry so output is not held back.
            fPrintStream.flush();
        }

        private void log(String prefix, Object message, Throwable cause) {
            fPrintStream.print(prefix);
            fPrintStream.println(message);
            // The trace follows the message line; cause must not be null.
            cause.printStackTrace(fPrintStream);
            fPrintStream.flush();
        }

        public void configure() {
        }

        /*
         * (non-Javadoc)
         *
         * @see com.zalroto.foundation.QVLog.Plugin#getConfiguration()
         */
        public Properties getConfiguration() {
            // A new Properties object per call, naming the installed plugin class.
            Properties ps = new Properties();
            ps.put("com.zalroto.foundation.QVLog.Plugin.class", this.getClass()
                    .getName());
            return ps;
        }

        public void debug(Object message) {
        }

        public void debug(Object message, Throwable cause) {
        }

        public void error(Object message) {
            log(ERROR_PREFIX, message);
        }

        public void error(Object message, Throwable cause) {
            log(ERROR_PREFIX, message, cause);
        }

        public void fatal(Object message) {
            log(FATAL_PREFIX, message);
        }

        public void fatal(Object message, Throwable cause) {
            log(FATAL_PREFIX, message, cause);
        }

        public void info(Object message) {
        }

        public void info(Object message, Throwable cause) {
        }

        public void warn(Object message) {
            log(WARN_PREFIX, message);
        }

        public void warn(Object message, Throwable cause) {
            log(WARN_PREFIX, message, cause);
        }

        public boolean isDebugEnabled() {
            return false;
        }

        public boolean isInfoEnabled() {
            return false;
        }

        /*
         * (non-Javadoc)
         *
         * @see com.zalroto.foundation.QVLog.Plugin#getLogger(java.lang.Class)
         */
        public Logger getLogger(Class c) {
            return this;
        }

        /*
         * (non-Javadoc)
         *
         * @see com.zalroto.foundation.QVLog.Plugin#getLogger(java.lang.String)
         */
        public Logger getLogger(String name) {
            return this;
        }

        /**
         * Provides access to the <b>java.lang.PrintStream</b>
         * to which messages are directed.
         */
        public PrintStream getPrintStream() {
            return fPrintStream;
        }

        /**
         * Sets the <b>java.lang.PrintStream</b> to which messages
         * are directed.
         */
        public void setPrintStream(PrintStream stream) {
            // The stream must not be null by the time a warning, error or fatal entry is logged.
            fPrintStream = stream;
        }
    }

    public static interface Logger {
        public void debug(Object message);

        public void debug(Object message, Throwable cause);

        public void error(Object message);

        public void error(Object message, Throwable cause);

        public void fatal(Object message);

        public void fatal(Object message, Throwable cause);

        public void info(Object message);

        public void info(Object message, Throwable cause);

        public void warn(Object message);

        public void warn(Object message, Throwable cause);

        public boolean isDebugEnabled();

        public boolean isInfoEnabled();
    }

    public static interface Plugin {

        public void configure();

        public Properties getConfiguration();

        public Logger getLogger(Class c);

        public Logger getLogger(String name);
    }

    private static Plugin plugin = new DefaultLogger();

    /**
     * Set by every getLogger call, including QVLog's own, and cleared only when usePlugin(null)
     * restores the default.
     */
    private static boolean inUse = false;

    private QVLog() {
    }

    /**
     * Returns the logger the current plugin associates with
     * <code>c</code>.
     */
    public static Logger getLogger(Class c) {
        // The debug entry goes through the logger the plugin gives for QVLog itself.
        Logger logger = plugin.getLogger(QVLog.class);
        if (logger.isDebugEnabled()) {
            logger.debug("Retrieving logger " + c.getName());
        }
        inUse = true;
        return plugin.getLogger(c);
    }

    /**
     * Returns the logger the current plugin associates with
     * <code>name</code>.
     */
    public static Logger getLogger(String name) {
        Logger logger = plugin.getLogger(QVLog.class);
        if (logger.isDebugEnabled()) {
            logger.debug("Retrieving logger " + name);
        }
        inUse = true;
        return plugin.getLogger(name);
    }

    /**
     * Returns the configuration of the currently installed plugin.
     * Should be unmodifiable by the caller, else undefined results will occur.
     *
     * @return properties describing a plugin's configuration
     */
    public static Properties getConfiguration() {
        return plugin.getConfiguration();
    }

    /**
     * Checks if
     * <code>QVLog.getLogger(...)</code> has been used by any client.
     * This is useful when a plugin is replaced and the implications affect
     * some client's loggers that were prior retrieved from another plugin.
     *
     * @return
     *         <code>true</code> if
     *         <code>getLogger(...)</code> was called since the default plugin
     *         was last restored, else
     *         <code>false</code>
     */
    public static boolean isInUse() {
        return inUse;
    }

    /**
     * Loads a plugin to be used for subsequent logging.
     * A <code>null</code> class name restores the default plugin.
     *
     * Caution: calls
     * <code>configure()</code> before using the new plugin.
     *
     * @param className points to plugin
     */
    public static void usePlugin(String className) {
        if (className != null) {
            try {
                // Resolved through the class loader that loaded QVLog.
                Class pc = Class.forName(className);

                // Ignore attempts to reconfigure the same plugin.
                if (plugin.getClass() == pc)
                    return;

                // Needs a public no-argument constructor. A class that is not a Plugin fails the
                // cast, and the current plugin stays. The new plugin is assigned before
                // configure(), so if configure() throws, it remains installed unconfigured.
                plugin = (Plugin) pc.newInstance();
                plugin.configure();
            }
            catch (Exception e) {
                // Reported through whichever plugin is current. Since this call sets inUse, a
                // failed install is always followed by the warning below.
                QVLog.getLogger(QVLog.class).error("QVLog plugin installation failed",
                        e);
            }
        }
        else {
            plugin = new DefaultLogger();
            // Only this path clears inUse, so restoring the default never warns.
            inUse = false;
        }

        if (isInUse()) {
            // The warning is written through the newly installed plugin.
            QVLog.getLogger(QVLog.class).warn("QVLog plugin changed with logger(s) "
                    + "already in use");
        }

    }
}
