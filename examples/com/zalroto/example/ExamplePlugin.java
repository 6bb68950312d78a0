package com.zalroto.example;

import com.zalroto.Net.Types.IPAddress;
import com.zalroto.Net.Types.QData;
import com.zalroto.foundation.genericplugin.AbstractGenericPlugin;
import com.zalroto.foundation.genericplugin.GenericPluginConstants;
import com.zalroto.foundation.genericplugin.GenericPluginException;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Function "ip" with argument "ip" answers the address's long form ("long")
 * and reverse zone ("reverseZone"); an unknown function, a missing argument or
 * a bad address answers "errorCode" and "errormsg". Over TCP and UDP the
 * Dispatcher reads each result as a QData (here a serialized String); over
 * HTTP JettyGDSHandler reads each as a String header: the plugin property
 * "resultType" set to String gives the latter.
 */
public class ExamplePlugin extends AbstractGenericPlugin {

	private boolean fStringResults = false;

	public void init(Properties properties) throws GenericPluginException {
		fStringResults = "String".equals(properties.getProperty("resultType"));
	}

	public void execute(String functionName, Map requestData, Map callBackMap) throws GenericPluginException {
		Map answer = new HashMap();
		Object ip = requestData.get("ip");
		if (!"ip".equals(functionName)) {
			answer.put(GenericPluginConstants.ERRORCODE, "1");
			answer.put(GenericPluginConstants.ERRORMSG, "unknown function: " + functionName);
		} else if (ip == null) {
			answer.put(GenericPluginConstants.ERRORCODE, "2");
			answer.put(GenericPluginConstants.ERRORMSG, "missing argument: ip");
		} else {
			try {
				IPAddress address = new IPAddress(ip.toString().trim());
				answer.put("long", String.valueOf(address.toLong()));
				answer.put("reverseZone", address.reverseZoneAddress());
			} catch (UnknownHostException e) {
				answer.put(GenericPluginConstants.ERRORCODE, "3");
				answer.put(GenericPluginConstants.ERRORMSG, e.getMessage());
			}
		}

		for (Iterator it = answer.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			try {
				callBackMap.put(entry.getKey(), fStringResults ? entry.getValue() : new QData(serialize(entry.getValue())));
			} catch (IOException e) {
				throw new GenericPluginException(e);
			}
		}
	}

	public void shutdown() {
		mLog.info("ExamplePlugin shut down");
	}
}
