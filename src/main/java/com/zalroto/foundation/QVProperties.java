package com.zalroto.foundation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

/**
A class for setting and getting system-wide textual (String) properties. String
properties are used to provide tunable values to objects and static methods on a
per-JVM or per-thread basis. Properties may be set from several sources
(including properties resources, the commandline and other Properties objects),
with newly set properties overwriting older ones unless stated otherwise.

<h4>Sources</h4> There are many sources of properties. These include: <ol>
<li> properties resources (which reside in the same directory as the classes
they apply to: <tt>[Class name].properties</tt> and <tt>zalroto.properties</tt>)
<li> the legacy configuration file named by the <tt>ZALROTO_PROPS_FILE</tt> system
property
<li> properties on the command line or passed in as a String[], including an
optional properties file specified with the <i>-qvprops=</i> option
<li> a Properties object passed directly into this class
<li> the shared instance of the system properties (System.getProperties()),
used as defaults
</ol>
On first use the properties resources of the calling class (found through a
<code>QVStackTrace</code>) are merged into the shared property stack.

@see QVStackTrace
@see Properties
@see System#getProperties
*/
public final class QVProperties {

    /**
     * -D Defined property flag. Add '-D' followed by
     * <tt>key=value</tt> pairs to the commandline of the form
     * <tt>-Dfoo=bar</tt>.
     */
    public static final String DEFINE_OPTION = "-D";

    /**
     * Parse the specified configuration file in addition to shared properties.
     * Format is -qvprops=[Properties filename] The specified configuration file
     * must be specified in Java Properties format.
     */
    public static final String PROPERTIES_FILE_OPTION = "-qvprops=";

    /**
     * The legacy configuration file, read when the <tt>ZALROTO_PROPS_FILE</tt>
     * system property is not set.
     */
    public static final String USER_CONFIG_FILE = "GeoDirectoryServer.properties";

    //
    // Static QVL shared object and internal class variables/constructors
    //

    private static class TLS {
        public boolean fThreadLocal;
        public Properties fProps;

        public TLS(boolean threadLocal) {
            fThreadLocal = threadLocal;
            // Thread-local mode gets an empty Properties whose defaults are the shared set. Its
            // own writes stay private, while unset keys still read through to shared and then
            // system properties. Otherwise the thread writes to the shared object itself.
            fProps = (fThreadLocal ? new Properties(sharedProps) : sharedProps);
        }
    }

    //
    // Static configuration and shared objects
    // ------------------------------
    //

    private static final Properties sharedProps = new Properties(System.getProperties());
    /**
     * Cleared by setSharedPropsInitialized(false); while false, the next accessor call merges the
     * caller's resources and the legacy file again.
     */
    private static boolean sharedPropsInitialized = false;

    // Collection of URL resources merged into the shared stack
    private static final Vector sharedResourceURLv = new Vector();

    // Per-thread holder of the properties used by the current thread
    private static final ThreadLocal localPropsTLS = new ThreadLocal() {
        @Override
        protected synchronized Object initialValue() {
            // The default is read when a thread first touches its properties; changing it later
            // leaves threads that already have a holder unchanged.
            return new TLS(threadLocalDefault);
        }
    };

    // If true all non-initialized threads will start as thread-local
    private static boolean threadLocalDefault = false;

    /**
     * This method is called at the point of first use or after the shared
     * properties have been reset. It merges the properties resources of the
     * calling class and the legacy configuration file into the shared
     * properties.
     * 
     * @see #setSharedPropsInitialized(boolean)
     */
    private static void ensureSharedPropsInitialized() {
        // Checked again inside the lock so only one thread performs the merge. The merge methods
        // lock sharedProps again, which is reentrant.
        if (!sharedPropsInitialized) {
            synchronized (sharedProps) {
                if (!sharedPropsInitialized) {
                    QVStackTrace st = new QVStackTrace();
                    // QVStackTrace starts at this method's frame, and getClassNames lists each
                    // class once in order of first appearance. Index 0 is therefore QVProperties,
                    // since all its frames collapse into one entry. Index 1 is the first outside
                    // class that reached the public accessor.
                    String baseClass = st.getClassNames()[1];
                    mergeSharedPropertiesFromClass(baseClass);
                    // Resources are merged without overwriting and the legacy file with
                    // overwriting, so this order lets the legacy file win over class resources.
                    // Later argv or Properties merges win over both.
                    loadLegacyZalrotoConfig();
                    // Set last, so a failure in either merge leaves the flag false and the next
                    // call tries again; URLs already recorded are not read twice.
                    sharedPropsInitialized = true;
                }
            }
        }
    }

    /**
     * Provide a public check for the GeoDirectoryServer config file.
     * 
     * @return true if a config file exists and is readable, false otherwise
     */
    public static boolean checkConfigFile() {
        // Enforce that logging has been initialized
        QVLog.getLogger(QVProperties.class);

        // Same lookup as loadLegacyZalrotoConfig; a relative name resolves against the working
        // directory.
        String configFileName = System.getProperty("ZALROTO_PROPS_FILE", USER_CONFIG_FILE);
        File configFile = new File(configFileName);

        // Also false for a missing file.
        return configFile.canRead();
    }

    /**
     * Try to load the legacy configuration file named by the
     * <tt>ZALROTO_PROPS_FILE</tt> system property (or the default file name) and
     * merge it into the shared properties, overwriting existing entries.
     */
    private static void loadLegacyZalrotoConfig() {
        QVLog.Logger logger = QVLog.getLogger(QVProperties.class);
        String configFileName = System.getProperty("ZALROTO_PROPS_FILE", USER_CONFIG_FILE);
        File configFile = new File(configFileName);
        if (configFile.canRead()) {
            try {
                Properties props = new Properties();
                logger.info("QVProperties Loading properties from config file: " + configFile.getCanonicalPath());
                InputStream is = new FileInputStream(configFile);
                try {
                    props.putAll(trimBeforeLoad(is));
                } finally {
                    is.close();
                }
                // Merged only after the whole file has loaded, so a read error merges nothing.
                // File values overwrite resource values merged before.
                mergeProperties(sharedProps, props, true);
            } catch (IOException e) {
                logger.error("Caught exception", e);
            }
        } else {
            logger.debug("QVProperties Config file not found: " + configFile.getAbsolutePath());
        }
    }

    /**
     * <b>MUTATES <tt>dst</tt>.</b> Merge properties from <tt>src</tt> into
     * <tt>dst</tt>.
     * 
     * @param dst
     *            The destination Properties object
     * @param src
     *            The source Properties object
     * @param overwrite
     *            True if entries in <tt>dst</tt> should be overwritten if the
     *            same keys exist in <tt>src</tt>, and false if not
     */
    public static void mergeProperties(Properties dst, Properties src, boolean overwrite) {
        // Only src's own entries are copied, not its defaults; src must hold String keys or the
        // cast fails.
        Iterator keyIter = src.keySet().iterator();
        while (keyIter.hasNext()) {
            String key = (String) keyIter.next();
            // The null test goes through dst's defaults too, so without overwrite a key already
            // present in system properties (the defaults of sharedProps) is never copied in.
            if (overwrite || dst.getProperty(key) == null) {
                dst.setProperty(key, src.getProperty(key));
            }
        }
    }

    /**
     * Merge properties of the named class to the shared property stack. Class
     * based properties are merged into a shared stack as follows:
     * <ol>
     * <li> Properties from a java resource in the format:
     * <tt>[Class name].properties</tt> <li> Properties from the java resource
     * <tt>zalroto.properties</tt>
     * </ol>
     * Both resources are looked up relative to the class.
     * 
     * @param baseClass
     *            The base class for which properties should be merged.
     */
    public static void mergeSharedPropertiesFromClass(Class baseClass) {
        mergeSharedPropertiesFromClass(baseClass.getName());
    }

    /**
     * Merge properties of the class with the given name to the shared property
     * stack. Inner class names are reduced to their outermost class.
     * 
     * @param baseClassName
     *            The fully qualified name of the base class
     * @throws IllegalStateException
     *             if the class cannot be found
     */
    public static void mergeSharedPropertiesFromClass(String baseClassName) {
        QVLog.Logger logger = QVLog.getLogger(QVProperties.class);

        // Remove inner class information
        int pos = baseClassName.indexOf('$');
        // pos > 0 keeps a name that starts with '$'; "a.Outer$Inner" becomes "a.Outer".
        if (pos > 0) {
            baseClassName = baseClassName.substring(0, pos);
        }

        try {
            Class baseClass = Class.forName(baseClassName);

            int index = baseClassName.lastIndexOf('.');
            // A class in the default package has no dot, so only zalroto.properties is looked up
            // for it.
            if (index > 0) {
                // For example "com.zalroto.foundation.QVProperties" gives
                // "QVProperties.properties", which getResource resolves in the class's package
                // directory.
                String rsrc = baseClassName.substring(index + 1) + ".properties";
                URL rsrcURL = baseClass.getResource(rsrc);
                if (logger.isDebugEnabled()) {
                    logger.debug("QVProperties looking for " + rsrc + (rsrcURL != null ? " found at " + rsrcURL : " (not found)"));
                }
                if (rsrcURL != null) {
                    // Merged before zalroto.properties and neither overwrites, so the
                    // class-specific resource wins on shared keys.
                    mergeSharedPropertiesFromURL(rsrcURL);
                }
            }

            String qvprop = "zalroto.properties";
            URL qvpropURL = baseClass.getResource(qvprop);
            if (logger.isDebugEnabled()) {
                logger.debug("QVProperties looking for " + qvprop + (qvpropURL != null ? " found at " + qvpropURL : " (not found)"));
            }
            if (qvpropURL != null) {
                mergeSharedPropertiesFromURL(qvpropURL);
            }
        } catch (ClassNotFoundException e) {
            logger.fatal("QVProperties initialization failed (called from a non-public class?)", e);
            // Propagates out of getProperty and out of every accessor that triggers first-use
            // initialization.
            throw new IllegalStateException("QVProperties initialization failed (see QVLog output for details)");
        }
    }

    /**
     * Merge properties provided at the resource level into the shared property
     * stack, without overwriting existing entries. Each URL is merged at most
     * once.
     * 
     * @param resourceURL
     *            An {@link URL} referencing a properties resource
     */
    public static void mergeSharedPropertiesFromURL(URL resourceURL) {
        synchronized (sharedProps) {
            if (!sharedResourceURLv.contains(resourceURL)) {
                QVLog.Logger logger = QVLog.getLogger(QVProperties.class);

                // Add before trying because we don't want to retry
                sharedResourceURLv.add(resourceURL);

                if (logger.isDebugEnabled()) {
                    logger.debug("Merging properties from " + resourceURL.toString());
                }
                try {
                    InputStream is = resourceURL.openStream();
                    try {
                        Properties props = new Properties();
                        props.putAll(trimBeforeLoad(is));
                        // Without overwrite, values already in the shared set or in system
                        // properties win over the resource.
                        mergeProperties(sharedProps, props, false);
                    } finally {
                        is.close();
                    }
                } catch (IOException e) {
                    // A failed read is only logged; the URL stays recorded, so it is not retried
                    // until setSharedPropsInitialized(false).
                    logger.warn("Caught exception", e);
                }
            }
        }
    }

    /**
     * Allows the parsing of properties from the argv stream (in the same way
     * that the Java virtual machine does). All args that begin with the
     * {@link #DEFINE_OPTION define option} -D are added to the returned
     * {@link Properties} object; a -D option without a value is set to
     * "true". Also parse an optional properties file. Use the command line
     * option <b><tt>-qvprops=filename</tt> </b> to specify a configuration
     * file. A <tt>-Dfile</tt> option without a filename exits the JVM.
     * 
     * @param argv
     *            A <tt>String</tt> array of arguments (usually passed into
     *            <tt>main()</tt>).
     * @return The properties parsed from argv.
     */
    public static Properties parsePropertiesFromArgv(String[] argv) {
        QVLog.Logger logger = QVLog.getLogger(QVProperties.class);
        Properties newProps = new Properties();
        for (int i = 0; i < argv.length; i++) {
            String arg = argv[i];
            if (arg.startsWith(DEFINE_OPTION)) {
                int keyValueSeparatorIndex = arg.indexOf('=');
                // Any '=' after the "-D" prefix is at index 2 or more. The first '=' splits, so
                // "-Da=b=c" sets a to "b=c" and "-D=x" sets the empty key.
                if (keyValueSeparatorIndex > 0) {
                    String value = arg.substring(keyValueSeparatorIndex + 1);
                    String key = arg.substring(DEFINE_OPTION.length(), keyValueSeparatorIndex);
                    newProps.setProperty(key, value);
                } else {
                    // "-Dverbose" sets verbose to "true".
                    String property = arg.substring(DEFINE_OPTION.length());
                    // Matched case-insensitively, so "-DFILE" also ends the process with status
                    // -1. "-Dfile=x" takes the branch above and is an ordinary property.
                    if (property.equalsIgnoreCase("file")) {
                        logger.fatal("Filename required with file option: " + DEFINE_OPTION + "file=" + "filename");
                        System.out.println("QVProperties initialization failed (see quovaserver.log for details)");
                        System.exit(-1);
                    } else {
                        newProps.setProperty(property, "true");
                    }
                }
            }

            // Arguments are applied in order, so a later -D or -qvprops= entry overrides an
            // earlier one with the same key.
            if (arg.startsWith(PROPERTIES_FILE_OPTION)) {
                String filename = arg.substring(PROPERTIES_FILE_OPTION.length());
                // A bare "-qvprops=" is ignored without a message.
                if (filename.length() > 0) {
                    try {
                        FileInputStream fis = new FileInputStream(filename);
                        Properties configProps;
                        try {
                            configProps = trimBeforeLoad(fis);
                        } finally {
                            fis.close();
                        }
                        // Applied only after the whole file has loaded, so an unreadable file
                        // contributes nothing and parsing continues.
                        newProps.putAll(configProps);
                        logger.info("Loaded properties from " + arg);
                    } catch (IOException e) {
                        logger.error("Exception while loading properties from file: " + filename, e);
                    }
                }
            }
        }
        return newProps;
    }

    static Properties getMutableProperties() {
        // The holder is fetched before initialization, but both refer to the same sharedProps
        // object, so the order does not matter. The live object is returned, not a copy.
        TLS local = (TLS) localPropsTLS.get();
        ensureSharedPropsInitialized();

        return local.fProps;
    }

    // ------------------------------
    // public properties accessors
    // ------------------------------

    /**
     * Find a list of property items prefixed by the method/connector name. The
     * names are read as a list from the property <i>basePropertyName</i>. The
     * prefix is the <i>basePropertyName</i> without the last element of the
     * dotted property name, or the whole <i>basePropertyName</i> if it has no
     * dot.
     * 
     * @param basePropertyName
     *            The dotted (fully qualified) property name base to lookup
     * @return A map from each name to its properties, without the prefix
     */
    public static Map getNamePrefixedPropertiesMap(String basePropertyName) {
        String methodFilterDesc = getProperty(basePropertyName, "");
        List methodFilterList = QVConvertString.toList(methodFilterDesc, ", ");

        // Sorted by name; a name listed twice yields one entry.
        TreeMap namePrefixedProps = new TreeMap();
        String prefix;

        // Example: "zalroto.connector.names" = "DDClient" gives prefix "zalroto.connector.". That
        // maps "DDClient" to the entries under "zalroto.connector.DDClient." with that prefix
        // removed, such as "port".
        int baseDot = basePropertyName.lastIndexOf('.');
        // A name with no dot, or only a leading one, uses the whole name plus a dot as the prefix.
        if (baseDot > 0) {
            prefix = basePropertyName.substring(0, baseDot + 1);
        } else {
            prefix = basePropertyName + ".";
        }

        for (Iterator iter = methodFilterList.iterator(); iter.hasNext();) {
            String methodName = (String) iter.next();
            Properties subProps = getPrefixedProperties(prefix + methodName + ".", false);
            namePrefixedProps.put(methodName, subProps);
        }
        return namePrefixedProps;
    }

    /**
     * Access to a map of related properties referenced by a similar dot-prefix.
     * 
     * @param prefix
     *            The dotted (fully qualified) property name base to lookup
     * @param fullNameIncluded
     *            If false, provide property names without the prefix and
     *            associated dot
     * @return The properties whose names start with the prefix
     */
    public static Properties getPrefixedProperties(String prefix, boolean fullNameIncluded) {
        Properties props = getMutableProperties();
        Properties prefixedProps = new Properties();

        // "a.b" and "a.b." select the same entries; without the dot, "a.b" would also match
        // "a.bc".
        if (!prefix.endsWith(".")) {
            prefix = prefix + ".";
        }

        int prefixSize = prefix.length();

        // propertyNames walks the defaults chain too, so thread-local, shared and system entries
        // are all seen; getProperty below returns the nearest value.
        for (Enumeration propNameEnum = props.propertyNames(); propNameEnum.hasMoreElements();) {
            String propName = (String) propNameEnum.nextElement();
            if (propName.startsWith(prefix)) {
                String outName;
                if (fullNameIncluded) {
                    outName = propName;
                } else {
                    outName = propName.substring(prefixSize);
                }
                // Drops an entry whose name is exactly the prefix, which would otherwise map to
                // the empty key.
                if (outName.length() > 0) {
                    prefixedProps.setProperty(outName, props.getProperty(propName));
                }
            }
        }
        return prefixedProps;
    }

    /**
     * Get a copy of the merged set of properties for this object.
     * 
     * @return A copy of this class's properties object.
     */
    public static Properties getProperties() {
        Properties internalProps = getMutableProperties();
        return copyProperties(internalProps);
    }

    private static Properties copyProperties(Properties props) {
        // The copy holds the source's own entries and uses the source as its defaults. Writes to
        // the copy never reach the source, but keys the source only inherits keep tracking later
        // shared or system changes.
        Properties defCopy = new Properties(props);
        defCopy.putAll(props);

        return defCopy;
    }

    /**
     * Finds the property with the specified key value in this property list. The
     * method returns <i>defaultValue</i> if the property is not found.
     * 
     * @param propName
     *            the property key.
     * @param defaultValue
     *            the default <i>declared</i> value.
     * @return the value in this property list with the specified key value.
     */
    public static String getProperty(String propName, String defaultValue) {
        // defaultValue is used only when no level of the chain, system properties included, has
        // the key.
        return getMutableProperties().getProperty(propName, defaultValue);
    }

    /**
     * Finds the property with the specified key value in this property list. The
     * method returns <code>null</code> if the property is not found. If it is
     * not found at first, the properties resources of the calling class are
     * merged in and the lookup is repeated.
     * 
     * @param propName
     *            the property key.
     * @return the value in this property list with the specified key value.
     */
    public static String getProperty(String propName) {
        String propVal;
        Properties props = getMutableProperties();
        propVal = props.getProperty(propName);

        if (propVal == null) {
            // On a miss, the calling class (index 1, as in ensureSharedPropsInitialized) gets its
            // resources merged into the shared set, and thread-local sets see them through their
            // defaults. Each URL is read once, so repeated misses cost only the stack capture and
            // class lookup.
            QVStackTrace st = new QVStackTrace();
            String currentClassName = st.getClassNames()[1];
            QVProperties.mergeSharedPropertiesFromClass(currentClassName);
            propVal = props.getProperty(propName);
            if (propVal == null) {
                QVLog.getLogger(QVProperties.class).debug("Class " + currentClassName + " accessing null property " + propName);
            }
        }
        return propVal;
    }

    /**
     * Will parse these properties and store them in this object's properties.
     * Delegates most of its functionality to {@link #parsePropertiesFromArgv}.
     * 
     * @param argv
     *            A <tt>String</tt> array of arguments
     * @see #parsePropertiesFromArgv
     */
    public static void setPropertiesFromArgv(String[] argv) {
        synchronized (sharedProps) {
            // The lock is held while parsing, which may read a file or exit the process; the lock
            // taken again by initialization is reentrant.
            Properties props = parsePropertiesFromArgv(argv);

            // Merge from argv, and overwrite already set props
            mergeProperties(getMutableProperties(), props, true);
        }
    }

    /**
     * Sets a list of properties by merging them into the current
     * {@link Properties}. Allows properties who have been preparsed into a
     * Properties object to be merged with this Data Provider's properties.
     * 
     * @param existingProps
     *            An existing {@link Properties} object to be merged with this
     *            one.
     * @see #setPropertiesFromArgv(String[])
     */
    public static void setPropertiesFromProperties(Properties existingProps) {
        // In thread-local mode the entries go only to this thread's own Properties; otherwise
        // every thread that is not thread-local sees them.
        synchronized (sharedProps) {
            // Merge props and overwrite existing entries.
            mergeProperties(getMutableProperties(), existingProps, true);
        }
    }

    /**
     * A property set can have pertinent information set on a thread local
     * basis. If this is true, the properties reside in their own instance of a
     * Properties object, but inherits those of the shared object. Changes in
     * the shared object will be reflected here (but not vice-versa).
     * 
     * @return true if these properties are thread local.
     * @see #setThreadLocal
     */
    public static boolean isThreadLocal() {
        // The first call on a thread creates its holder with the current default.
        TLS tls = ((TLS) localPropsTLS.get());
        return tls.fThreadLocal;
    }

    /**
     * A property set can have pertinent information set on a thread local
     * basis. If this is true, the properties reside in their own instance of a
     * Properties object, but inherits those of the shared object. Changes in
     * the shared object will be reflected here (but not vice-versa). The shared
     * properties object itself cannot be thread local for obvious reasons.
     * 
     * @param local
     *            true if thread-local
     * @see #isThreadLocal
     * @see #setThreadLocalDefault
     */
    public static void setThreadLocal(boolean local) {
        TLS tls = ((TLS) localPropsTLS.get());
        // Switching on always starts from an empty set, and switching off discards the thread's
        // own entries. The holder belongs to the current thread, so no lock is taken.
        if (tls.fThreadLocal != local) {
            tls.fThreadLocal = local;
            if (tls.fThreadLocal) {
                tls.fProps = new Properties(sharedProps);
            } else {
                tls.fProps = sharedProps;
            }
        }
    }

    /**
     * If this flag is true, then any thread accessing this object for the first
     * time will be thread-local by default. The default for this flag is false.
     * 
     * @param tld
     *            true if default thread-local
     */
    public static void setThreadLocalDefault(boolean tld) {
        // Applies only to threads that have not yet used this class.
        threadLocalDefault = tld;
    }

    /**
     * Initializes the shared properties, or clears them together with the list
     * of merged resources so that they are loaded again on next use.
     * 
     * @param inited
     *            true if properties should be initialized
     */
    static void setSharedPropsInitialized(boolean inited) {
        synchronized (sharedProps) {
            if (sharedPropsInitialized != inited) {
                if (inited) {
                    // The class found by the stack trace is then the caller of this method.
                    ensureSharedPropsInitialized();
                } else {
                    sharedPropsInitialized = false;
                    // Removes only the shared set's own entries, including values merged from argv
                    // or Properties. System properties stay as defaults, and thread-local sets
                    // keep their own entries.
                    sharedProps.clear();
                    // Cleared so each resource is read again on the next initialization.
                    sharedResourceURLv.clear();
                }
            }
        }
    }

    /**
     * Loads properties from the stream with keys and values trimmed.
     * 
     * @param propStream
     * @return Properties
     * @throws IOException
     */
    private static Properties trimBeforeLoad(InputStream propStream) throws IOException {
        Properties tempProps = new Properties();
        // The InputStream form of load reads ISO 8859-1 and keeps trailing blanks of values.
        tempProps.load(propStream);

        Properties trimmedProps = new Properties();
        for (Iterator iter = tempProps.keySet().iterator(); iter.hasNext();) {
            String key = (String) iter.next();
            String trimmedKey = key.trim();
            // Trimming removes them, e.g. "port = 8080  " yields "8080". Keys that become equal
            // after trimming keep one value, whichever the hash order visits last.
            trimmedProps.setProperty(trimmedKey, tempProps.getProperty(key).trim());
        }
        return trimmedProps;
    }

    /**
     * Log all known current properties. When initially called, this prints out
     * more verbose messages about the system to the console. Subsequent calls
     * execute it quietly in the quovaserver.log files.
     * 
     * @param logger
     *            A Logger to be used for output.
     * @param firstTime
     *            Is this the first time the method has been called?
     */
    public static void logServerEnvironment(QVLog.Logger logger, boolean firstTime) {
        logSystemEnvironment(logger, firstTime);
        logServerZalrotoEnvironment(logger, firstTime);
        logQvLogEnvironment(logger, firstTime);
    }

    /**
     * Log all known current properties. When initially called, this prints out
     * more verbose messages about the system to the console. Subsequent calls
     * execute it quietly in the quovaserver.log files.
     * 
     * @param logger
     *            A Logger to be used for output.
     * @param firstTime
     *            Is this the first time the method has been called?
     * @param parms
     */
    public static void logApiEnvironment(QVLog.Logger logger, boolean firstTime, Properties parms) {
        logSystemEnvironment(logger, firstTime);
        logApiZalrotoEnvironment(logger, firstTime, parms);
    }

    /**
     * Internal checker for debug properties
     * 
     * @param name
     * @param value
     * @param logger
     * @return boolean - true if the value is defined
     */
    private static boolean checkUnknown(String name, String value, QVLog.Logger logger) {
        boolean defined = true;
        logger.info(name + " = " + value);
        // A value literally set to "unknown", in any case, is also reported as undefined, since
        // that string is the fallback.
        if (value.equalsIgnoreCase("unknown")) {
            logger.error(name + " is undefined");
            defined = false;
        }
        return defined;
    }

    /**
     * Log all known current Zalroto.* properties. When initially called, this
     * prints out more verbose messages about the system to the console (where
     * the input mode reflects that). Subsequent calls execute it quietly in the
     * quovaserver.log files.
     * 
     * @param logger
     *            A Logger to be used for output.
     * @param firstTime
     *            Is this the first time the method has been called?
     */
    public static void logServerZalrotoEnvironment(QVLog.Logger logger, boolean firstTime) {
        if (firstTime) {
            logger.info("---- logServerZalrotoEnvironment() ----");
            // Lookups go through the copy's defaults, so system properties count as defined.
            Properties props = QVProperties.getProperties();

            checkUnknown("zalroto.home", props.getProperty("zalroto.home", "unknown"), logger);
            checkUnknown("zalroto.licenseFile", props.getProperty("zalroto.licenseFile", "unknown"), logger);
            checkUnknown("zalroto.dataDirectory", props.getProperty("zalroto.dataDirectory", "unknown"), logger);
            checkUnknown("zalroto.acctDirectory", props.getProperty("zalroto.acctDirectory", "unknown"), logger);
            checkUnknown("zalroto.acctSpoolDirectory", props.getProperty("zalroto.acctSpoolDirectory", "unknown"), logger);
            checkUnknown("zalroto.acctLedgerSoftLimit", props.getProperty("zalroto.acctLedgerSoftLimit", "unknown"), logger);
            checkUnknown("zalroto.connector.names", props.getProperty("zalroto.connector.names", "unknown"), logger);
            checkUnknown("zalroto.connector.DDClient.maxConnections", props.getProperty("zalroto.connector.DDClient.maxConnections", "unknown"), logger);
            checkUnknown("zalroto.connector.DDClient.port", props.getProperty("zalroto.connector.DDClient.port", "unknown"), logger);
            checkUnknown("zalroto.connector.DDClient.socketTimeout", props.getProperty("zalroto.connector.DDClient.socketTimeout", "unknown"), logger);
            checkUnknown("zalroto.task.dataUpdate.executionTime", props.getProperty("zalroto.task.dataUpdate.executionTime", "unknown"), logger);
            checkUnknown("zalroto.task.dataUpdate.executionInterval", props.getProperty("zalroto.task.dataUpdate.executionInterval", "unknown"), logger);
            checkUnknown("zalroto.task.ledgerXfer.executionTime", props.getProperty("zalroto.task.ledgerXfer.executionTime", "unknown"), logger);
            checkUnknown("zalroto.task.ledgerXfer.executionInterval", props.getProperty("zalroto.task.ledgerXfer.executionInterval", "unknown"), logger);

            logger.info("http.proxySet = " + props.getProperty("http.proxySet", "unknown"));
            logger.info("http.proxyHost = " + props.getProperty("http.proxyHost", "unknown"));
            logger.info("http.proxyPort = " + props.getProperty("http.proxyPort", "unknown"));
            logger.info("http.usessl = " + props.getProperty("http.usessl", "unknown"));

            logger.info("javaVMOptions = " + props.getProperty("javaVMOptions", "unknown"));
            logger.info("");
        } else {
            logger.debug("---- logServerZalrotoEnvironment() ----");
            Properties props = QVProperties.getProperties();
            // The copy's own entries are those of the current thread's set only; inherited shared
            // or system entries are not listed here.
            logDebugSortedMap(logger, props);
            logger.debug("");
        }
    }

    /**
     * Log all known current properties QVLog singleton. When initially called,
     * this prints out more verbose messages about the system to the console.
     * Subsequent calls execute it quietly in the quovaserver.log files, use of
     * the input mode will change this.
     * 
     * @param logger
     *            A Logger to be used for output.
     * @param firstTime
     *            Is this the first time the method has been called?
     */
    public static void logQvLogEnvironment(QVLog.Logger logger, boolean firstTime) {
        if (firstTime) {
            logger.info("---- logQvLogEnvironment() ----");
        } else {
            logger.debug("---- logQvLogEnvironment() ----");
        }
        Properties props = QVLog.getConfiguration();
        if (props == null) {
            logger.warn("QVLog.getConfiguration() returned null. Skipping logging of log config.");
            return;
        }

        String propName = "log4j.appender.qvlog.file";
        Object testProp = props.get(propName);
        // On the first call a non-empty file setting is logged alone; otherwise every
        // configuration entry is listed.
        if (firstTime && (testProp != null) && !testProp.equals("")) {
            logger.info(propName + " = " + testProp);
        } else {
            for (Iterator iter = props.keySet().iterator(); iter.hasNext();) {
                Object key = iter.next();
                if (firstTime) {
                    logger.info(key + " = " + props.get(key));
                } else {
                    logger.debug(key + " = " + props.get(key));
                }
            }
        }
        if (firstTime) {
            logger.info("");
        } else {
            logger.debug("");
        }
    }

    /**
     * Log all known current Zalroto.* properties. When initially called, this
     * prints out more verbose messages about the system to the console (where
     * the input mode reflects that). Subsequent calls execute it quietly in the
     * quovaserver.log files.
     * 
     * @param logger
     *            A Logger to be used for output.
     * @param firstCall
     *            Is this the first time the method has been called?
     * @param parms
     */
    public static void logApiZalrotoEnvironment(QVLog.Logger logger, boolean firstCall, Properties parms) {

        if (firstCall) {
            logger.info("---- logApiZalrotoEnvironment() ----");
            // A missing key is logged as "null".
            logger.info("PRIMARY_SERVER_IP = " + parms.getProperty("PRIMARY_SERVER_IP"));
            logger.info("PRIMARY_SERVER_PORT = " + parms.getProperty("PRIMARY_SERVER_PORT"));
            logger.info("NETWORK_PROTOCOL = " + parms.getProperty("NETWORK_PROTOCOL"));
            logger.info("SEC_SERVER_IP = " + parms.getProperty("SEC_SERVER_IP"));
            logger.info("SEC_SERVER_PORT = " + parms.getProperty("SEC_SERVER_PORT"));
            logger.info("CONNECTION_POOL_SIZE = " + parms.getProperty("CONNECTION_POOL_SIZE"));
            logger.info("MAX_TIMEOUTS = " + parms.getProperty("MAX_TIMEOUTS"));
            logger.info("USER_TIMEOUT = " + parms.getProperty("USER_TIMEOUT"));
            logger.info("MAX_RETRY = " + parms.getProperty("MAX_RETRY"));
            // MAX_WAIT_BLOCKING property is optional
            try {
                // parseInt throws NumberFormatException for a missing (null) value as well as for
                // non-numeric text, so both are skipped. Zero or negative values are not logged.
                int nMaxWaitBlockingTimeoutValue = Integer.parseInt(parms.getProperty("MAX_WAIT_BLOCKING"));
                if (nMaxWaitBlockingTimeoutValue > 0) {
                    logger.info("MAX_WAIT_BLOCKING = " + nMaxWaitBlockingTimeoutValue);
                }
            } catch (NumberFormatException nfe) {
                // It is not set so ignore it
            }
            logger.info("");
        } else {
            logger.debug("---- logApiZalrotoEnvironment() ----");
            // This branch dumps QVProperties, not parms.
            Properties props = QVProperties.getProperties();
            logDebugSortedMap(logger, props);
            logger.debug("");
        }

    }

    /**
     * Log the most important system properties.
     * 
     * @param logger
     *            The logger
     */
    public static void logSystemEnvironment(QVLog.Logger logger, boolean firstTime) {
        if (firstTime) {
            logger.info("---- logSystemEnvironment() ----");
            logger.info("javaVMName = " + System.getProperty("java.vm.name", "unknown"));
            logger.info("javaVMVersion = " + System.getProperty("java.vm.version", "unknown"));
            logger.info("java.home = " + System.getProperty("java.home", "unknown"));
            logger.info("java.class.path = " + System.getProperty("java.class.path", "unknown"));
            logger.info("osArch = " + System.getProperty("os.arch", "unknown"));
            logger.info("osName = " + System.getProperty("os.name", "unknown"));
            logger.info("osVersion = " + System.getProperty("os.version", "unknown"));
            logger.info("user.dir = " + System.getProperty("user.dir", "unknown"));
            logger.info("user.home = " + System.getProperty("user.home", "unknown"));
            logger.info("user.name = " + System.getProperty("user.name", "unknown"));
            logger.info("user.timezone = " + System.getProperty("user.timezone", "unknown"));
            logger.info("");
        } else {
            logger.debug("---- logSystemEnvironment() ----");
            Properties props = System.getProperties();
            logDebugSortedMap(logger, props);
            logger.debug("");
        }
    }

    /**
     * Dump a map into a log file in sorted order by key
     * 
     * @param logger
     * @param refMap
     */
    private static void logDebugSortedMap(QVLog.Logger logger, Map refMap) {
        // TreeMap orders keys naturally, so every key must be comparable with the others. Only the
        // map's own entries are listed, not Properties defaults.
        SortedMap orderedMap = new TreeMap();
        orderedMap.putAll(refMap);
        for (Iterator iter = orderedMap.keySet().iterator(); iter.hasNext();) {
            Object key = iter.next();
            logger.debug(key + " = " + orderedMap.get(key));
        }
    }
}
