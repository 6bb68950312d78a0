/*
 * Loads the plugins named in configuration, wires each one to a dispatchable API, and later shuts
 * them down. For each name the factory builds the plugin, init gets its properties, the factory
 * builds its API, the API is registered with the dispatcher under the configured class code, and
 * bind attaches the plugin. Two maps keyed by plugin name record class codes and plugin instances;
 * getClassCode and shutDownPlugins read them, so they see only plugins whose load reached those
 * steps. The single instance is created lazily and keeps the first dispatcher passed in.
 */
package com.zalroto.foundation.genericplugin;

import com.zalroto.Net.Sockets.Dispatcher;
import com.zalroto.foundation.QVLog;
import com.zalroto.foundation.QVProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class PluginManager
{
    private static PluginManager instance= null;
    
    private QVLog.Logger mLog = QVLog.getLogger(PluginManager.class);
    private Dispatcher dispatcher;
    /**
     * Plugin name to Integer class code, filled only after dispatcher registration returns.
     */
    private Map m_pluginClasscodeMap = new HashMap();
    /**
     * Plugin name to plugin, filled only after bind returns, so a plugin that fails at any earlier
     * step is absent here.
     */
    private Map m_pluginNamePluginMap = new HashMap();

    public static final String NoteNewGenericPlugin = "NoteNewGenericPlugin";
    public static final String NoteUseGenericPlugin = "NoteUseGenericPlugin";
    
    private PluginManager(Dispatcher dispatcher){
    	this.dispatcher = dispatcher;
	}
    
    /**
     * Later calls ignore their argument and return the first instance, even if a different
     * dispatcher is passed.
     */
    public static synchronized PluginManager getInstance(Dispatcher dispatcher){
    	if(instance==null){
    		instance= new PluginManager(dispatcher);
    	}
    	return instance;
    }
    
    public void instantiatePlugins() throws GenericPluginException
    {      
        Set plugins = QVProperties.getNamePrefixedPropertiesMap(GenericPluginConstants.GENERICPLUGINNAMES).entrySet();
        
        //
        // Load each configured plugin into the system
        //
        List FailedPlugins = new ArrayList();
        // A failure in one plugin is logged and the loop goes on, so the remaining plugins still
        // load before the method throws.
        for (Iterator iter = plugins.iterator(); iter.hasNext();)
        {
            Map.Entry gaTypeEntry = (Map.Entry) iter.next();
            mLog.debug("Instantiating Plugin: " + gaTypeEntry.getKey());
            try
            {
                Properties pluginProperties = (Properties) gaTypeEntry.getValue();
                instantiatePlugin( (String) gaTypeEntry.getKey(), pluginProperties);
            }
            catch (GenericPluginException pe)
            {
                mLog.error("Error instantiating plugin : " + gaTypeEntry.getKey(), pe);
                FailedPlugins.add(gaTypeEntry.getKey());
            }
        }
        
        // Any failure makes the whole call throw, although the plugins that did load stay
        // registered and recorded.
        if(FailedPlugins.size() > 0){
            mLog.warn("Some plugin(s) failed to load : " + FailedPlugins);
            // Something failed to load so let's give up
            throw new GenericPluginException("Some plugin(s) failed to load : " + FailedPlugins);
        }
    }
    
    /**
     * Instantiate a plugin based on the properties set for it.  
     * 
     * @param String Name of the plugin .
     * @param Properties properties of the plugin .
     * @return void 
     */
    public void instantiatePlugin(String gaType, Properties pluginProperties) throws GenericPluginException
    {
        mLog.debug("creating Plugin: " + gaType);
        GenericPlugin plugin = PluginFactory.instantiate(gaType, pluginProperties);
        mLog.debug("init(): " + gaType);
        // init runs before the API exists; if it throws, nothing is registered with the dispatcher
        // for this name.
        plugin.init(pluginProperties);
        
        // The API is registered with the dispatcher inside this call, before bind gives it the
        // plugin.
        GenericAPI api = createAPI( gaType, pluginProperties);
        mLog.debug("bind GenericAPI: " + gaType);
        api.bind(plugin);
        
        m_pluginNamePluginMap.put(gaType, plugin);
    }
 
	 private GenericAPI createAPI(String gaType, Properties pluginProperties) throws GenericPluginException
	    {
	        GenericAPI genericAPI;
	        try
	        {
	            genericAPI = PluginFactory.createAPI(gaType, pluginProperties);
	            // A missing classCode property makes parseInt receive null and throw
	            // NumberFormatException, which is wrapped; for example classCode=42 registers the
	            // API under 42.
	            int classCode = Integer.parseInt(pluginProperties.getProperty(GenericPluginConstants.CLASSCODE));
	            dispatcher.register(classCode, genericAPI);
	    	    // Stored only after register returns without throwing, so getClassCode never
	    	    // reports a code that failed to register.
	    	    m_pluginClasscodeMap.put(gaType, new Integer(classCode) );
	            String gaAPI = pluginProperties.getProperty(GenericPluginConstants.GENERICAPICLASS);
	            mLog.info("registered GenericPlugin: [" +  gaType + 
	                             "] bound to Generic API : ["+ gaAPI + "]" + ": ClassCode: ["
	                             +classCode + "]");
	        }
	        catch(java.lang.NumberFormatException e)
	        {
	            mLog.error("[PluginManager] NumberFormatException: ", e);
	            throw new GenericPluginException(e);
	        }
	        
	        return genericAPI;
	}
	 
	/**
	 * Returns -1 for a name with no recorded code, such as a plugin whose class-code parse failed.
	 */
	public int getClassCode(String gaName){
		if ( m_pluginClasscodeMap!=null && m_pluginClasscodeMap.containsKey(gaName) ) {
			return ((Integer)m_pluginClasscodeMap.get(gaName)).intValue();
	    }else{
		    mLog.warn("Plugin not registered : " + gaName);
	    }
	    return -1;
	}
	
	public void shutDownPlugins() throws GenericPluginException
    {      
        // Walks the configured names again rather than the loaded map, so a plugin loaded by
        // calling instantiatePlugin directly under an unconfigured name is not shut down, and a
        // configured name that never loaded is skipped.
        Set plugins = QVProperties.getNamePrefixedPropertiesMap(GenericPluginConstants.GENERICPLUGINNAMES).entrySet();
        
        //
        // Shut down each configured plugin that was loaded
        //
        for (Iterator iter = plugins.iterator(); iter.hasNext();)
        {
            Map.Entry gaTypeEntry = (Map.Entry) iter.next();
            GenericPlugin plugin = getPlugin((String)gaTypeEntry.getKey());
            if(plugin != null){
            	mLog.info("shutting down Plugin: " + gaTypeEntry.getKey());
            	plugin.shutdown();
            }
        }
    }
	
	/**
	 * Returns null for a name never recorded, which shutDownPlugins uses to skip that name.
	 */
	private GenericPlugin getPlugin(String gaName){
		 GenericPlugin plugin=null;
		 if(m_pluginNamePluginMap.containsKey(gaName)){
			 plugin = (GenericPlugin)m_pluginNamePluginMap.get(gaName);
		 }
	    return plugin;
	}
}
