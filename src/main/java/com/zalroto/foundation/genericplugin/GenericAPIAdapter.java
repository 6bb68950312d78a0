/*
 * Default GenericAPI whose bind stores the plugin and announces it through the default
 * notification center; both invoke methods do nothing, so a subclass supplies request handling.
 */
package com.zalroto.foundation.genericplugin;

import com.zalroto.foundation.QVLog;
import com.zalroto.foundation.QVNotificationCenter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class GenericAPIAdapter implements GenericAPI {

	protected QVLog.Logger mLog = QVLog.getLogger(GenericAPI.class);
	protected String custId;
	protected GenericPlugin plugin;
	
	public void invoke(String functionName, String requestData , Map reqHeader, Map respHeader) throws Exception{
		
	}
    
	public void bind(GenericPlugin plugn) throws GenericPluginException { 
		plugin = plugn;
		QVNotificationCenter nc = QVNotificationCenter.defaultCenter();
		HashMap uinfo = new HashMap();
		uinfo.put("plugin", plugin);
		// Posts NoteNewGenericPlugin with this adapter as sender and the plugin under key
		// "plugin"; PluginManager records the plugin by name only after this returns.
		nc.postNotification(PluginManager.NoteNewGenericPlugin, this, uinfo);
		
	};
	/*
	 *(non-Javadoc)
	 * @see com.zalroto.Net.Sockets.Dispatchable#Invoke(int, java.io.InputStream, java.io.OutputStream)
	 */

	public void Invoke(int requestId, InputStream input, OutputStream output)
			throws IOException {
	}
}
