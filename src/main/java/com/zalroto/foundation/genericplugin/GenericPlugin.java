package com.zalroto.foundation.genericplugin;

import java.util.Map;
import java.util.Properties;

/**
 * PluginManager calls init before the plugin's API is created and bound. It calls shutdown only
 * for plugins that loaded completely.
 */
public interface GenericPlugin
{
   /**
     * Initialize the plugin.
     * 
     * @param properties
     * @throws GenericPluginException
     */
    public void init(Properties properties) throws GenericPluginException;
    
    /**
     * Execute the plugin.
     * 
     * Execution will be synchronous - when this call returns the 
     * plugin will have executed if it can.
     * 
     * This call should not throw an exception unless a complete failure has 
     * occurred.
     * 
     * @param functionName
     * @param requestData
     * @param callBackMap
     */
    public void execute(String functionName, Map requestData, Map callBackMap)
               throws GenericPluginException;
    
    /**
     * Method called to shutdown the plugin
     * 
     * The plugin needs to terminate gracefully.
     */
    public void shutdown();
    
    public String toString();
    
    public void addGenericPluginListener(GenericPluginLookupListener listener);
    
}
