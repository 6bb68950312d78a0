/*
 * Callback that receives each lookup event a plugin fires.
 */
package com.zalroto.foundation.genericplugin;

import java.util.EventListener;

public interface GenericPluginLookupListener  extends EventListener
{
  public void pluginLookup(GenericPluginLookupEvent event);
}
