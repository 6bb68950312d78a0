package com.zalroto.Net.Sockets;

/**
 * This is to keep all constants and keys used for plugin/function 
 * set in Http Headers
 */
public class HttpConstants {
    /**
     * Request header names. plugin, function, sessid, custid and pubip must all be present. The
     * gds-result values below are strings; the handler itself sets only ERROR_RESULT_TYPE.
     */
    public final static String PLUGINNAME= "plugin";
    public final static String FUNCTIONNAME="function";
    public final static String SESSIONID = "sessid";
    public final static String CUSTOMERID = "custid";
    public final static String GDSRESULT="gds-result";
    public final static String GDSAPPLETNAME="gds-applet";
    public final static String GDSJSCRIPTTNAME="gds-jscript";
    public final static String GDSNAVSCRIPTTNAME="gds-navscript";
    public final static String GDSBLANKNAME="gds-blank";
    
    // client ip address
    public final static String CLIENTPUBLICIP="pubip";
    
    // Values used for result type
    public final static String FINISHED_RESULT_TYPE="0";
    public final static String SERVE_FILE_RESULT_TYPE="1";
    public final static String COMEBACK_AGAIN_RESULT_TYPE="2";
    public final static String ERROR_RESULT_TYPE="3";
    

}
