package com.zalroto.example;

import com.zalroto.Common.ServerResponse;
import com.zalroto.Net.Sockets.Proxy;
import com.zalroto.Net.Sockets.TCPProxyPool;
import com.zalroto.Net.Types.NameValuePair;
import com.zalroto.Net.Types.QByte;
import com.zalroto.Net.Types.QString;
import com.zalroto.Net.Types.Sequence;
import com.zalroto.Net.Types.Serializable;
import com.zalroto.Util.QProperties;
import com.zalroto.foundation.QVProperties;
import com.zalroto.foundation.genericplugin.AbstractGenericPlugin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Sends one plugin request through a TCPProxyPool, which connects to
 * PRIMARY_SERVER_IP/PRIMARY_SERVER_PORT (and fails over to SEC_SERVER_IP/
 * SEC_SERVER_PORT), and prints the status byte and each result.
 * <pre>
 * java -cp "target/classes:target/dependency/*" com.zalroto.example.ExampleClient
 *      -qvprops=examples/example.properties PLUGIN FUNCTION [NAME=VALUE ...]
 * </pre>
 */
public class ExampleClient {

	/** The class code of a plugin request. */
	public static final byte PLUGIN_REQUEST = 7;

	/**
	 * Parses the -qvprops and define options from the raw argument list before the positional
	 * words are collected below.
	 */
	public static void main(String[] args) throws Exception {
		QVProperties.setPropertiesFromArgv(args);
		Vector words = new Vector();
		for (int i = 0; i < args.length; i++) {
			// Options already applied as properties are skipped, so words holds only PLUGIN,
			// FUNCTION and the NAME=VALUE pairs.
			if (!args[i].startsWith(QVProperties.DEFINE_OPTION) && !args[i].startsWith(QVProperties.PROPERTIES_FILE_OPTION)) {
				words.add(args[i]);
			}
		}
		if (words.size() < 2) {
			System.out.println("usage: ExampleClient [-qvprops=FILE] PLUGIN FUNCTION [NAME=VALUE ...]");
			System.exit(1);
		}
		// A TreeMap sends the arguments sorted by name. A repeated NAME keeps its last value.
		Map arguments = new TreeMap();
		for (int i = 2; i < words.size(); i++) {
			String word = (String) words.get(i);
			// Splits at the first '=', so a value may itself contain '=' ("a=b=c" gives name "a"
			// and value "b=c"). A word with no '=' is a usage error.
			int eq = word.indexOf('=');
			if (eq < 0) {
				System.out.println("usage: ExampleClient [-qvprops=FILE] PLUGIN FUNCTION [NAME=VALUE ...]");
				System.exit(1);
			}
			arguments.put(word.substring(0, eq), word.substring(eq + 1));
		}

		TCPProxyPool pool = new TCPProxyPool();
		pool.init(new QProperties(null));
		Map results = new TreeMap();
		int status = request(pool, (String) words.get(0), (String) words.get(1), arguments, results);
		System.out.println("status: " + status);
		for (Iterator it = results.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			System.out.println(entry.getKey() + " = " + entry.getValue());
		}
		// The status byte becomes the exit code, so 0 means the results were read.
		System.exit(status);
	}

	/**
	 * Sends a plugin request through a proxy of the pool and reads the answer.
	 * @return the status byte: 0 when the results were read
	 */
	public static int request(TCPProxyPool pool, String plugin, String function, Map arguments, Map results) throws Exception {
		// The proxy is released to the pool only after a complete answer was read. After any
		// failure it is given to cleanup instead, and the exception is rethrown.
		Proxy proxy = pool.getProxy();
		try {
			OutputStream out = proxy.getOutputStream();
			writePluginRequest(out, plugin, function, arguments);
			// Flushed before reading, so the whole request has been sent before waiting on the
			// answer.
			proxy.flush(out);
			int status = readPluginAnswer(proxy.getInputStream(), results);
			pool.release(proxy);
			return status;
		} catch (Exception e) {
			pool.cleanup(proxy);
			throw e;
		}
	}

	/**
	 * Writes the class code of a plugin request, the request code and the
	 * sequence of pluginName, function and arguments (each argument value a
	 * serialized object).
	 */
	public static void writePluginRequest(OutputStream out, String plugin, String function, Map arguments) throws IOException {
		new QByte(PLUGIN_REQUEST).write(out);
		// Request code, always 0 here.
		new QByte((byte) 0).write(out);
		Vector args = new Vector();
		for (Iterator it = arguments.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			// Names go as given, and each value goes as a serialized object, so any Java value may
			// be passed.
			args.add(new NameValuePair((String) entry.getKey(), AbstractGenericPlugin.serialize(entry.getValue())));
		}
		Vector request = new Vector();
		// Each field's value is the wire form of a QString or Sequence, carried as raw bytes
		// inside a NameValuePair.
		request.add(new NameValuePair("pluginName", toBytes(new QString(plugin))));
		request.add(new NameValuePair("function", toBytes(new QString(function))));
		request.add(new NameValuePair("arguments", toBytes(new Sequence(args))));
		new Sequence(request).write(out);
	}

	/**
	 * Reads the status byte and, when it is 0, the results: a sequence of
	 * names and serialized values.
	 */
	public static int readPluginAnswer(InputStream in, Map results) throws IOException, ClassNotFoundException {
		// Read as a signed byte. On any status other than SUCCESS nothing more is read and results
		// stay unchanged.
		int status = ((QByte) new QByte().read(in)).byteValue();
		if (status == ServerResponse.SUCCESS) {
			Sequence reader = new Sequence();
			// A Sequence must be told its element type before it can read one.
			reader.setSerializable(new NameValuePair());
			Vector pairs = ((Sequence) reader.read(in)).getElements();
			for (int i = 0; i < pairs.size(); i++) {
				NameValuePair pair = (NameValuePair) pairs.get(i);
				// Each value is a Java-serialized object, decoded with the classes on this
				// client's class path.
				ObjectInputStream value = new ObjectInputStream(new ByteArrayInputStream(pair.getValue()));
				results.put(pair.getName(), value.readObject());
			}
		}
		return status;
	}

	private static byte[] toBytes(Serializable value) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		value.write(bytes);
		return bytes.toByteArray();
	}
}
