/*
 * Keeps a set of DeltaListener objects. For each kind of change it builds one DeltaEvent, carrying
 * the source, index and object, and passes it to every registered listener. Subclasses use the
 * protected constructor to name themselves as the source, while other code can pass any object.
 */
package com.zalroto.geopoint.gpf.delta;

import com.zalroto.geopoint.gpf.FileHeader;
import com.zalroto.geopoint.gpf.NetBlock;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class DeltaEventSource {
    /**
     * A HashSet, so adding the same listener twice registers it only once, and the order of
     * notification is unspecified.
     */
    private Set fListeners;
    private final Object fSource;

    protected DeltaEventSource() {
        fListeners = new HashSet();
        fSource = this;
    }

    public DeltaEventSource(Object source) {
        fListeners = new HashSet();
        fSource = source;
    }

    public void addDeltaListener(DeltaListener listener) {
        fListeners.add(listener);
    }

    public void fireAddNetBlock(int index, NetBlock netBlock) {
        DeltaEvent e = new DeltaEvent(fSource, DeltaEvent.ADD_NETBLOCK, index, netBlock);
        // Listeners are called in turn on the caller's thread, and an exception from one stops
        // delivery to the rest.
        for (Iterator i = fListeners.iterator(); i.hasNext(); )
            ((DeltaListener) i.next()).addNetBlock(e);
    }

    public void fireDeleteNetBlock(int index, NetBlock netBlock) {
        DeltaEvent e = new DeltaEvent(fSource, DeltaEvent.DEL_NETBLOCK, index, netBlock);
        for (Iterator i = fListeners.iterator(); i.hasNext(); )
            ((DeltaListener) i.next()).deleteNetBlock(e);
    }

    public void fireReplaceFileHeader(int index, FileHeader fileHeader) {
        DeltaEvent e = new DeltaEvent(fSource, DeltaEvent.REP_FILEHEADER, index, fileHeader);
        for (Iterator i = fListeners.iterator(); i.hasNext(); )
            ((DeltaListener) i.next()).replaceFileHeader(e);
    }

    public void fireReplaceNetBlock(int index, NetBlock netBlock) {
        DeltaEvent e = new DeltaEvent(fSource, DeltaEvent.REP_NETBLOCK, index, netBlock);
        for (Iterator i = fListeners.iterator(); i.hasNext(); )
            ((DeltaListener) i.next()).replaceNetBlock(e);
    }

    public void removeDeltaListener(DeltaListener listener) {
        fListeners.remove(listener);
    }
}
