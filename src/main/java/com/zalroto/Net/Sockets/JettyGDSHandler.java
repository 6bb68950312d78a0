/*
 * Jetty request handler that turns an HTTP request into a plugin call through the Dispatcher. It
 * requires the plugin, function, sessid, custid and pubip headers, passes every request header on
 * as the argument map, and returns the plugin's results both as response headers and as the
 * printed map in the body. The Dispatcher must be set before requests arrive.
 */
package com.zalroto.Net.Sockets;

import com.zalroto.foundation.QVLog;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mortbay.jetty.HttpConnection;
import org.mortbay.jetty.Request;
import org.mortbay.jetty.handler.AbstractHandler;

/**
 *GDS Jetty HTTP Handler
 */
public class JettyGDSHandler extends AbstractHandler {
    
    private Dispatcher mDispatcher = null;
    private QVLog.Logger mLog=QVLog.getLogger(this.getClass());
    
    public void setDispatcher(Dispatcher aDispatcher) {
        mDispatcher = aDispatcher;
    }
    
    public void handle(String target, HttpServletRequest request,
            HttpServletResponse response, int dispatch) throws IOException,
            ServletException 
    {
        // setHandled needs Jetty's own Request, so a wrapped request is resolved to the one on the
        // current connection.
        Request aJettyRequest=null;
        if (request instanceof Request) 
            aJettyRequest=(Request)request;
        else {
            HttpConnection aConnection=HttpConnection.getCurrentConnection();
            aJettyRequest=aConnection.getRequest();
        }
        
        // Marks the request handled so Jetty passes it to no further handler, including on the
        // early return below.
        aJettyRequest.setHandled(true);
        
        mLog.info("Request received " + request);
        
        // extract the required headers and validate
        String pluginName = request.getHeader( HttpConstants.PLUGINNAME );
        String function = request.getHeader( HttpConstants.FUNCTIONNAME );
        String sessId = request.getHeader( HttpConstants.SESSIONID );
        String custId = request.getHeader( HttpConstants.CUSTOMERID );
        String pubIp = request.getHeader( HttpConstants.CLIENTPUBLICIP );
        
        // Any missing header ends the request with status 200, gds-result set to 3 and an errormsg
        // header, and no plugin call.
        if( pluginName == null || function == null || sessId == null ||  
        		custId == null || pubIp == null) {
    		response.setContentType("text/html");
    		response.setHeader( HttpConstants.GDSRESULT, HttpConstants.ERROR_RESULT_TYPE );
    		response.setHeader( "errormsg", "Invalid mandatory Headers ");
    		response.setStatus(HttpServletResponse.SC_OK);
    		return;
        }
        
        // All headers, including the five checked ones, become the plugin's arguments; a header
        // sent twice keeps only the value getHeader returns.
        Map headersMap = new HashMap();
        Enumeration names = request.getHeaderNames();
        while( names.hasMoreElements() ) {
            String headerName = (String) names.nextElement();
            headersMap.put( headerName, request.getHeader(headerName));
        }
        
        HashMap map = new HashMap();	// send to plugin
       
        // Here we invoke the plugin dispatcher and invoke the plugin
        // Send the headers as Map to the Dispatcher
        try {
            // Ids and names are trimmed for the call, but headersMap keeps the untrimmed values;
            // if setDispatcher was never called this throws and the request ends with 400.
            mDispatcher.invoke(custId.trim(), pluginName.trim(), function.trim(), headersMap, map);

            // Set the content type as text/html
            response.setContentType("text/html");
            response.setStatus(HttpServletResponse.SC_OK);
            // Populate the headers
            populateResponseHeader(response, map);
            mLog.info("Response: " + response);
            // The body is HashMap.toString of the results, e.g. {gds-result=0}.
            response.getWriter().println(map);
        } catch (Exception e ) {
            mLog.error("Error invoking plugin " + pluginName, e);
            response.setContentType("text/html");
            // Any failure, including a plugin error wrapped by the Dispatcher, gives status 400
            // with no body.
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        }
    }
        
    private void populateResponseHeader(HttpServletResponse response, Map headersMap)
    {
    	if (mLog.isDebugEnabled()) {
    		mLog.debug("pupulating headers: ");    		
    	}
        Set hs = headersMap.entrySet();
        Iterator it = hs.iterator();
        while(it.hasNext()) {
            Map.Entry mapEntry = (Map.Entry) it.next();
            String name = (String)mapEntry.getKey();
            // Keys and values are cast to String, so any other type throws ClassCastException into
            // handle's catch; setHeader replaces a header of the same name.
            String value = (String)mapEntry.getValue();
        	if (mLog.isDebugEnabled()) {
        		mLog.debug("name: " + name);
        		mLog.debug("value: " + value);
        	}

            response.setHeader(name, value);
        }
    }
}
