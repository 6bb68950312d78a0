/*
 * Base class for plugins that keeps registered lookup listeners and broadcasts a lookup event to
 * each of them, plus a helper that turns an object into bytes with Java object serialization.
 */
package com.zalroto.foundation.genericplugin;

import com.zalroto.foundation.QVLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public abstract class AbstractGenericPlugin implements GenericPlugin  {
	  protected Vector mListeners = new Vector();
	  protected QVLog.Logger mLog = QVLog.getLogger(this.getClass());

	  public void addGenericPluginListener(GenericPluginLookupListener listener)
	  {
	    mListeners.add(listener);
	  }
	    
	  /**
	   * Copies info into a new HashMap, casting every key and value to String, so a non-String
	   * entry throws ClassCastException before any listener runs, and a null info throws
	   * NullPointerException. The one event object then goes to each listener in the order they
	   * were added, on the caller's thread.
	   */
	  public synchronized void firePluginEvent(String pluginName, String functionName, Map info)
	  {
	    java.util.Map InfoCopy = new HashMap();
	    for (java.util.Iterator iter = info.entrySet().iterator(); iter.hasNext();)
	    {
	      java.util.Map.Entry pairs = (java.util.Map.Entry)iter.next();
	      InfoCopy.put((String)pairs.getKey(), (String) pairs.getValue());
	    }

	    GenericPluginLookupEvent event = new GenericPluginLookupEvent(this, pluginName, functionName, InfoCopy);
	    for( java.util.Iterator iter = mListeners.iterator(); iter.hasNext(); )
	      ((GenericPluginLookupListener)iter.next()).pluginLookup(event);
	  }
	  
	  /**
	   * Returns a byte array of the specified object.
	   *
	   * @param obj Object to be serialized.
	   * @return byte[] Serialized byte array
	   * @throws IOException
	   */
	  public static byte[] serialize(Object obj) throws java.io.IOException {
	      ByteArrayOutputStream out = new ByteArrayOutputStream();
	      ObjectOutputStream os = new ObjectOutputStream(out);
	      os.writeObject(obj);
	      return out.toByteArray();
	  }
}
