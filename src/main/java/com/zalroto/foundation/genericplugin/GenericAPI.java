/*
 * Dispatchable endpoint that is attached to a generic plugin through bind.
 */
package com.zalroto.foundation.genericplugin;

import com.zalroto.Net.Sockets.Dispatchable;

public interface GenericAPI extends Dispatchable {

    public void bind(GenericPlugin plugin) throws GenericPluginException;
}
