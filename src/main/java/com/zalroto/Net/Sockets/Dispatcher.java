/*
 * Routes plugin calls to Dispatchable targets looked up by integer class code in the shared
 * ClassFactory. A plugin name is first turned into a class code through the PluginManager
 * singleton; the target's invoke then runs with the customer id, function name, argument map and a
 * results map it fills. The map-based invoke rethrows failures. The stream-based invoke decodes
 * its request from the input and replies with a QByte status and a result sequence, logging plugin
 * failures instead of throwing them. The numeric Invoke skips name lookup and hands the raw
 * streams to the target.
 */
package com.zalroto.Net.Sockets;

import com.zalroto.Common.ServerResponse;
import com.zalroto.Net.Types.NameValuePair;
import com.zalroto.Net.Types.QByte;
import com.zalroto.Net.Types.QData;
import com.zalroto.Net.Types.QString;
import com.zalroto.Net.Types.Sequence;
import com.zalroto.foundation.QVLog;
import com.zalroto.foundation.genericplugin.GenericPluginException;
import com.zalroto.foundation.genericplugin.PluginManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
* A dispatcher is called by a socket server when one of its endpoints is
* to be invoked.
*/
public class Dispatcher {
	static final String id = "@(#) $RCSfile$ everest $Revision: 492 $ $Date: 2009-05-04 15:10:38 -0700 (Mon, 04 May 2009) $";

	private QVLog.Logger m_log = QVLog.getLogger(getClass());
	
	private ClassFactory m_factory;
	
	public Dispatcher(ClassFactory factory) {
		m_factory = factory;
	}
	
	/**
	 * Throws for an unknown plugin name and for a code with no registered target, and wraps any
	 * plugin exception with the plugin name while keeping it as the cause.
	 */
	public void invoke(String customerId, String pluginName, String function, Map arguments, Map results) throws Exception {
		int id = PluginManager.getInstance(this).getClassCode(pluginName);
		
		// Only -1 is treated as unknown here; any other unusable code, such as 300, falls through
		// to the factory, whose get returns null because 300 is not below 256, and ends in the
		// Invalid API exception.
		if (id == -1) {
			throw new GenericPluginException("Invalid Plugin ClassCode :" + id + "for plugin: " + pluginName);
		}
			
		Dispatchable target = m_factory.get(id);
		if (target != null) {
			try {
				target.invoke(customerId, function, arguments, results);
			} catch (Exception e) {
				m_log.error("Error executing plugin : " + pluginName + "with classCode :" + id + ": " + e.getMessage());
				throw new Exception("Error executing plugin : " + pluginName, e);
			}
		} else {
		    m_log.error("Invalid API  for the ClassCode : " + id + "for plugin :" + pluginName);
		    throw new Exception("Invalid API  for the ClassCode : "+id + "for plugin :" + pluginName);
		}
	}
	
	// Reads the plugin name, function name and serialized arguments as a
	// sequence of NameValuePairs, invokes the plugin and writes a status
	// byte followed by the results back to the stream.
	public void invoke(String customerId, InputStream in, OutputStream out) throws Exception {
    	// Stays empty if no pluginName pair arrives, and that empty name is then looked up.
    	String xPluginClass = new String();
        
        int id = 0;
        
        String xFunction = null;
        Map xHash = new HashMap(); 
        
        Sequence s = new Sequence();
		s.setSerializable(new NameValuePair());
		// The outer sequence is read with NameValuePair as its element type; each value is itself
		// an encoded QString or sequence.
		Sequence v = (Sequence) s.read(in);
        
		int len = v.getElements().size();
		if(m_log.isDebugEnabled()) {
			m_log.debug("number of pluginData elements: " + len);
		}
		// Names other than pluginName, function and arguments are ignored; a repeated pluginName
		// or function keeps the last one, and repeated arguments pairs merge into the same map
		// with later keys winning.
		for(int i = 0; i < len; i ++)
        {
            NameValuePair nameValue = (NameValuePair)v.getElements().get(i); 
            if(m_log.isDebugEnabled()) {
            	m_log.debug("Key = " + nameValue.getName());
            }
			if(("pluginName").equals(nameValue.getName())) {
				ByteArrayInputStream bs = new ByteArrayInputStream(nameValue.getValue());
				QString tmp = (QString) new QString().read(bs);
				xPluginClass = tmp.getString();
				if(m_log.isDebugEnabled()) {
					m_log.debug("PluginClass = " + xPluginClass);
				}
			}
			
			if( ("function").equals(nameValue.getName()) ) {
				ByteArrayInputStream bs = new ByteArrayInputStream(nameValue.getValue());
				QString tmp = (QString)new QString().read(bs);
				xFunction = tmp.getString();
				if(m_log.isDebugEnabled()) {
					m_log.debug("function = " + xFunction);
				}
			}
			
			if(("arguments").equals(nameValue.getName())) {
				ByteArrayInputStream bs = new ByteArrayInputStream(nameValue.getValue());
				Sequence s1 = new Sequence();
				s1.setSerializable(new NameValuePair());
				Sequence v1 = (Sequence) s1.read(bs);
        
				int len1 = v1.getElements().size();
				if(m_log.isDebugEnabled()) {
					m_log.debug("Number of elements: " + len1);
				}
				for(int j = 0; j < len1; j ++) {
		            NameValuePair nameValue1 = (NameValuePair)v1.getElements().get(j);
		           	String key = nameValue1.getName();
		           	// Each argument value is Java-serialized bytes, rebuilt under the class filter
		           	// in deserialize.
		           	Object value = deserialize(nameValue1.getValue());
		           	if(m_log.isDebugEnabled()) {
		           		m_log.debug("Key = " + key);
		           		m_log.debug("Value = " + value);
		           	}
		           	xHash.put(key, value);
				}
				if(m_log.isDebugEnabled()) {
					m_log.debug("Arguments = " + xHash);
				}
			}
		} // end for loop
			
    	id = PluginManager.getInstance(this).getClassCode(xPluginClass);
		
		// Class codes of zero or below, or a missing function pair, take this branch and xHash is
		// discarded.
		if ((id <= 0 ) || (xFunction == null)) {
			String errorMessage = "Invalid Plugin ClassCode :[" + id + "] for plugin: [" + xPluginClass + "]";
			m_log.error(errorMessage);
			// The status byte written is SUCCESS even here; the failure travels in the following
			// sequence as errorCode -1 plus errormsg, both Java-serialized.
			new QByte(ServerResponse.SUCCESS).write(out);
			Vector vRes =  new Vector();

			vRes.add(new NameValuePair("errorCode", serialize(new Integer(-1))));
			vRes.add(new NameValuePair("errormsg", serialize(errorMessage)));
			Sequence sRes = new Sequence(vRes);
			sRes.setSerializable(new NameValuePair());   
			sRes.write( out );
		} else {
		
			Map results = new HashMap(); 	
			Dispatchable target = m_factory.get(id);
			if (target != null) {
				try {
					target.invoke(customerId, xFunction, xHash, results);
					// The status byte goes out only after the plugin returns, so a plugin
					// exception leaves nothing written before the INTERNAL_SERVER_ERROR byte in
					// the catch.
					new QByte(ServerResponse.SUCCESS).write(out);
	
					Vector vRes =  new Vector();
			        Set keys = results.entrySet();
			        String key = null;
			        QData entity = null;
			        Iterator it = keys.iterator();
	    			while(it.hasNext()) {
				        Map.Entry mapEntry = (Map.Entry)it.next();
				        key =  (String)mapEntry.getKey();
				        // Every result value must be a QData whose value() bytes become the pair's
				        // value, and every key must be a String.
				        entity = (QData)mapEntry.getValue();
				
				        vRes.add(new NameValuePair(key, entity.value()));
	    			}
	    			Sequence sRes = new Sequence(vRes);
	    			sRes.setSerializable(new NameValuePair());   
	    			sRes.write( out );
	    			
	    		} catch (Exception e) {
	    			m_log.error("Error executing plugin : " + xPluginClass + "with classCode :" + id + " :" +e.getMessage());
	
	    			// Plugin and encoding exceptions are logged and turned into a lone status byte
	    			// with no result sequence, so they are not rethrown.
	    			new QByte(ServerResponse.INTERNAL_SERVER_ERROR).write(out);
	    		}
			} else {
	    		m_log.error("Invalid API  for the ClassCode : " + id + "for plugin :" + xPluginClass);
	    		new QByte(ServerResponse.INTERNAL_SERVER_ERROR).write(out);
			}
		}
	}	
	
	/**
	 * The target reads its own arguments from in and writes its own reply to out; only a missing
	 * target is answered here, with a single error byte.
	 */
	public void Invoke(int classId, int functionId, InputStream in, OutputStream out) throws IOException {
		Dispatchable target = m_factory.get(classId);
		if (target != null) {
			target.Invoke(functionId, in, out);
		} else {
			m_log.error("Invalid API  for the ClassCode : " + classId);
			new QByte(ServerResponse.INTERNAL_SERVER_ERROR).write(out);
		}
	}
	
	/**
	 * Writes straight into the shared factory, so every Dispatcher built on the same ClassFactory
	 * sees the registration.
	 */
	public void register(int classCode, Dispatchable target) {
		m_factory.register(classCode, target);
	}
	
	/**
	 * Given a byte array representing a serializable object, builds the object
	 * and returns it. Only classes of java.lang and java.util (and arrays of
	 * them or of primitives) are accepted.
	 * @param anObject the serialized object
	 * @return the deserialized object
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	private static Object deserialize(byte[] anObject) throws IOException, 
		ClassNotFoundException 
	{
        ByteArrayInputStream bs = new ByteArrayInputStream(anObject);
        // Anonymous subclass overrides resolveClass so each class descriptor in the stream is
        // checked before it is loaded.
        ObjectInputStream o = new ObjectInputStream(bs) {
        	protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        		String name = desc.getName().replaceFirst("^\\[+L?", "");
        		// A one-character result is a primitive array element code and passes; anything
        		// longer must sit in java.lang or java.util, else InvalidClassException aborts the
        		// read.
        		if (name.length() > 1 && !name.startsWith("java.lang.") && !name.startsWith("java.util."))
        			throw new InvalidClassException(desc.getName(), "not accepted as a plugin argument");
        		return super.resolveClass(desc);
        	}
        };
        return o.readObject();
	}
	
	/**
	 * Converts a Serializable reply Object into a byte array.
	 * @param anObject the object to serialize
	 * @return the serialized bytes
	 * @throws IOException
	 */

	private static byte[] serialize(Object anObject) throws IOException {
		ByteArrayOutputStream objOut = new ByteArrayOutputStream();
		
		ObjectOutputStream out = new ObjectOutputStream(objOut);
		out.writeObject(anObject);
		return objOut.toByteArray();
	}
	
}
