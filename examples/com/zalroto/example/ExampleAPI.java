package com.zalroto.example;

import com.zalroto.foundation.genericplugin.GenericAPIAdapter;

import java.util.Map;

/**
 * The GenericAPI that the Dispatcher calls for the example plugin: it hands
 * each request to the plugin it is bound to.
 */
public class ExampleAPI extends GenericAPIAdapter {

	public void invoke(String customerId, String function, Map arguments, Map results) throws Exception {
		plugin.execute(function, arguments, results);
	}
}
