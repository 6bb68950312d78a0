/*
 * Holds the string keys read from configuration to load and register generic plugins, plus further
 * key names.
 */
package com.zalroto.foundation.genericplugin;

/**
 * Contains constants related to the Generic plugin 
 */
public class GenericPluginConstants {
    public static String    GENERICPLUGINNAMES  = "zalroto.gds.genericplugin.names";
    public static String 	GENERICPLUGINCLASS  = "pluginClass";
    public static String    GENERICAPICLASS     = "genericAPIClass";
    /**
     * Its value must parse as an int; PluginManager registers the plugin's API with the dispatcher
     * under that number.
     */
    public static String    CLASSCODE           = "classCode"; 
    public static final String SUCCESSCODE = "successCode";
    public static final String ERRORCODE = "errorCode";
    public static final String ERRORMSG = "errormsg";
    public static final String QIPINFORESPONSE = "qIPInfoResponse";
    public static final String RESPONSEDATA = "responseData";
}
