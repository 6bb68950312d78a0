package com.zalroto.foundation;

import java.util.Collections;

import junit.framework.Assert;

class Observer implements QVNotificationObserver {

    /** Number of notifications observed. */
    public int fObservationCount = 0;
    public int fObjectCount = 0;
    public int fInfoCount = 0;
    /**
     * A unique tag per observer, taken from a counter shared by all tests.
     */
    public final String fTag = "Observer-" + QVNotificationTest.nextObserverNumber();

    /** Test case that owns this observer. */
    private final QVNotificationTest fOwner;

    public Observer(QVNotificationTest owner) {
        fOwner = owner;
    }

    public void observe(QVNotification note) throws Exception {
        ++fObservationCount;
        Assert.assertEquals("NoteTest", note.getName());
        // Counts notifications sent by the owning test's sender object.
        if (note.getObject() == QVNotificationTest.senderOf(fOwner)) {
            // Compared by identity, so only the owner's own sender object counts.
            ++fObjectCount;
        }
        // Counts as having user info unless it is the very Collections.EMPTY_MAP instance.
        if (note.getUserInfo() != Collections.EMPTY_MAP) {
            ++fInfoCount;
        }
    }
}
