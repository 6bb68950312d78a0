/*
 * Checked exception for plugin loading; the factory and manager wrap reflection and number-parsing
 * failures in it as the cause.
 */
package com.zalroto.foundation.genericplugin;

public class GenericPluginException extends Exception
{
    public GenericPluginException(){}
    public GenericPluginException(String message){ super(message); }
    public GenericPluginException(Throwable cause){ super(cause); }
    public GenericPluginException(String message, Throwable cause){ super(message, cause); }
}
