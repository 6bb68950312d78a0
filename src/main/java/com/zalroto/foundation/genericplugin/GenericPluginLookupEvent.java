/*
 * Event carrying a plugin name, function name and info map from a plugin to its lookup listeners;
 * getSource returns the sender.
 */
package com.zalroto.foundation.genericplugin;

import java.util.EventObject;
import java.util.Map;

public class GenericPluginLookupEvent extends EventObject
{
  private String pluginName;
  private String functionName;
  private Map info;
  
  public GenericPluginLookupEvent(Object sender, String pluginName, String functionName, Map info)
  {
    super(sender);
    this.pluginName = pluginName;
    this.functionName = functionName;
    this.info = info;
  }

  public String getFunctionName()
  {
    return functionName;
  }

  public Map getInfo()
  {
    return info;
  }

  public String getPluginName()
  {
    return pluginName;
  }
  
}
