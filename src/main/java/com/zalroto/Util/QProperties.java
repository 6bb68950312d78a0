package com.zalroto.Util;

import com.zalroto.foundation.QVProperties;

import java.util.Properties;

//============================================================================+
//		              Property access delegated to QVProperties
//============================================================================+
public class QProperties
{
	/**
	 * 
	 * @param propertyFile ignored; all lookups go through QVProperties
	 * @throws NoConfigException declared for callers, never thrown here
	 */
	public QProperties(String propertyFile) throws NoConfigException
	{
	}
	
	/**
	 * Every instance reads the same shared QVProperties values and holds no state of its own.
	 */
	public String getProperty(String key, String defValue)
	{
		return QVProperties.getProperty(key, defValue);
	}
	
	public String getProperty(String key)
	{
		return QVProperties.getProperty(key);
	}
	
	public Properties getProperties()
	{
		return QVProperties.getProperties();
	}
}
