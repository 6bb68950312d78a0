package com.zalroto.geopoint.gpf.delta;

import java.util.EventListener;

/**
 * Listener for DeltaEvents
 */
public interface DeltaListener extends EventListener {
    /**
     * Notification of a new IP Address block.
     */
    public void addNetBlock(DeltaEvent e);

    /**
     * Notification of a deleted IP Address block.
     */
    public void deleteNetBlock(DeltaEvent e);

    /**
     * Notification of the file header changing or the first object in the file.
     */
    public void replaceFileHeader(DeltaEvent e);

    /**
     * Notification of an IP Address block being replaced.
     */
    public void replaceNetBlock(DeltaEvent e);
}
