package com.zalroto.foundation.genericplugin;

import com.zalroto.foundation.QVLog;

import java.util.Properties;

/**
 * This factory class is used for instantiation of Generic Plugins as 
 * well as the GenericAPI for a generic plugin. 
 *
 */
public class PluginFactory
{
    private static QVLog.Logger mLog =  QVLog.getLogger(PluginFactory.class);
    
    /**
     * Creates a custom generic plugin using the specified properties.
     * 
     * @param   String Name of the GenericPlugin
     * @param   Properties Plugin specific Properties
     * @return  A GenericPlugin instance 
     * @throws  GenericPluginException
     */
    public static GenericPlugin instantiate(String gaType, Properties properties) throws GenericPluginException
    {
        GenericPlugin plugin = null;
        try
        {
            String className = properties.getProperty(GenericPluginConstants.GENERICPLUGINCLASS);
           
            // The class needs a public no-argument constructor. A missing pluginClass property
            // gives a NullPointerException, and a class that is not a GenericPlugin gives a
            // ClassCastException. Neither is wrapped in GenericPluginException.
            plugin = (GenericPlugin) Class.forName(className).newInstance();
            mLog.debug("created Generic Plugin :" +  className);
        }
        catch(ClassNotFoundException e)
        {
            mLog.error("[PluginFactory] ClassNotFoundException: " +  e.getMessage());
            throw new GenericPluginException(e);
        }
        catch(InstantiationException e)
        {
            mLog.error("[PluginFactory] InstantiationException: " + e.getMessage());
            throw new GenericPluginException(e);
        }
        catch(IllegalAccessException e)
        {
            mLog.error("[PluginFactory] IllegalAccessException: " + e.getMessage());
            throw new GenericPluginException(e);
        }
        return plugin;
    }
    
    /**
     * Creates a Generic API using the specified properties.
     * 
     * @param   String Name of the GAClass
     * @param   Properties Plugin specific Properties
     * @return  A GenericAPI instance
     * @throws  GenericPluginException
     */
    public static GenericAPI createAPI(String gaType, Properties pluginProperties) throws GenericPluginException
    {
    	GenericAPI api = null;
        try
        {
        	String className = pluginProperties.getProperty(GenericPluginConstants.GENERICAPICLASS);
            // Same requirements as instantiate, but the class name comes from the genericAPIClass
            // property and must implement GenericAPI.
            api = (GenericAPI) Class.forName(className).newInstance();
            mLog.debug("created Generic API :" + className);
        }
        catch(ClassNotFoundException e)
        {
            mLog.error("[PluginFactory] ClassNotFoundException: " + e.getMessage());
            throw new GenericPluginException(e);
        }
        catch(InstantiationException e)
        {
            mLog.error("[PluginFactory] InstantiationException: " + e.getMessage());
            throw new GenericPluginException(e);
        }
        catch(IllegalAccessException e)
        {
            mLog.error("[PluginFactory] IllegalAccessException: " + e.getMessage());
            throw new GenericPluginException(e);
        }
        
        return api;
    }
}
