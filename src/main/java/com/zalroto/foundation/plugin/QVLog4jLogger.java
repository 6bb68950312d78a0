/*
 * Hands out Log4j loggers through QVLog4jLoggerPlugin's factory, so a logger that these methods
 * create first is a QVLog4jLogger that also serves as a QVLog.Logger. The class-based overloads
 * use the class's fully qualified name as the logger name.
 */
package com.zalroto.foundation.plugin;

import com.zalroto.foundation.QVLog;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Custom extension of a Log4j logger - simply override or add functionality
 */

public class QVLog4jLogger extends Logger implements QVLog.Logger {

    /**
     * Protected, so instances are made within this package, as the plugin's makeNewLoggerInstance
     * does.
     */
    protected QVLog4jLogger(String name) {
        super(name);
    }

    public static Category getInstance(Class clazz) {
        return Logger.getLogger(clazz.getName(), QVLog4jLoggerPlugin.getInstance());
    }

    public static Category getInstance(String name) {
        return Logger.getLogger(name, QVLog4jLoggerPlugin.getInstance());
    }

    public static Logger getLogger(Class clazz) {
        return Logger.getLogger(clazz.getName(), QVLog4jLoggerPlugin.getInstance());
    }

    public static Logger getLogger(String name) {
        return Logger.getLogger(name, QVLog4jLoggerPlugin.getInstance());
    }
}
