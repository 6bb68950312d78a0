/*
 * Embedded Jetty server: the constructor builds a Server from an XML config file and installs a
 * JettyGDSHandler, setDispatcher hands the Dispatcher to that handler, and run starts the server
 * and blocks until it stops.
 */
package com.zalroto.Net.Sockets;

import com.zalroto.foundation.QVLog;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Properties;

import org.mortbay.jetty.Connector;
import org.mortbay.jetty.Server;
import org.mortbay.xml.XmlConfiguration;

/**
 * JettyHTTPServer: an embedded Jetty HTTP Server implementation
 */
public class JettyHTTPServer extends BaseSocketsServer {

    private Server m_server;
    
    private JettyGDSHandler m_gdsHandler;
    
    private QVLog.Logger m_Log=QVLog.getLogger(this.getClass());

    public JettyHTTPServer( Properties aProp)  throws Exception
    {
        String configFile=aProp.getProperty("configFile","jetty.xml");
        
        if ( m_Log.isDebugEnabled() )
            m_Log.debug("Jetty Config File is : "+configFile );
        
        // The path comes from configFile, defaulting to jetty.xml, with surrounding spaces
        // trimmed; a missing file throws here.
        FileInputStream fis = new FileInputStream(configFile.trim());
        
        // Set before any Jetty object is built in this constructor, so it is in place when Jetty's
        // logging is first used here.
        System.setProperty( "org.mortbay.log.class", "com.zalroto.Util.JettyLog");
        
        XmlConfiguration xc;
        try {
            xc= new XmlConfiguration(fis);
        } finally {
            // The file is closed once the XmlConfiguration has been built from it, before
            // configure runs.
            fis.close();
        }
        
        m_server = new Server();

        if (m_Log.isDebugEnabled() )
            m_Log.debug("created embedded Jetty HTTP Server");

        xc.configure(m_server);
        
        m_gdsHandler= new JettyGDSHandler();

        // Installed after configure, so it replaces any handler the XML set.
        m_server.setHandler(m_gdsHandler);

        if ( m_Log.isDebugEnabled() )
            m_Log.debug("added the GDSJetty Handler");
        
    }
    
    /* 
     * In this server this method starts the Jetty
     */
    public void run() throws Exception
    {
        m_server.start();
        
        Connector cs[]=m_server.getConnectors();
        
        ArrayList al=new ArrayList(cs.length);
        
        for ( int i=0; i<cs.length;i++)
        {
            Connector c=cs[i];
            al.add(new Integer(c.getPort()));
        }
        
        m_Log.info("HTTP Server listening on port :" + al);
        
        // join blocks the calling thread until the server stops.
        m_server.join();
        
    }
    
    public void setCommonDataProvider(CommonDataProvider cdp)
    {
     // Do nothing here   
    }
    
    public void setDispatcher(Dispatcher dispatcher)
    {
     m_gdsHandler.setDispatcher( dispatcher );   
    }
    
    public void setPrintTimes(boolean print)
    {
     // Do nothing here   
    }

}
