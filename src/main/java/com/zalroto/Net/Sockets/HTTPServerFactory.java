/*
 * Builds the embedded HTTP server chosen by the embeddedServer property, passing the same
 * properties to its constructor.
 */
package com.zalroto.Net.Sockets;

import com.zalroto.foundation.QVLog;

import java.util.Properties;

public class HTTPServerFactory {

    private static QVLog.Logger m_Log=QVLog.getLogger(HTTPServerFactory.class);

    public static BaseSocketsServer createHTTPServer( Properties aProp) 
        throws Exception
    {
        BaseSocketsServer aServer=null;
        // A missing property defaults to Jetty; any other value is logged and thrown, so null is
        // never returned.
        String serverType = aProp.getProperty("embeddedServer", "Jetty");

        if ("Jetty".equals(serverType)) 
            aServer=new JettyHTTPServer(aProp);
        else {
            m_Log.error("Invalid Embedded HTTP Server Type");
            throw new Exception("Invalid Embedded HTTP Server Type");
        }
        
        return aServer;
    }

}
