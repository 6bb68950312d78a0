package com.zalroto.foundation;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Coordinates notifications of names and associated objects.
 * A simple variation of the Observer design pattern allows different clients to
 * be notified to changes in the state of the other clients. For example, client
 * A wants to be notified whenever client B changes its name. In which case
 *
 * <pre>
 * QVNotificationCenter.defaultCenter().addObserver(clientA, &quot;ChangedName&quot;, clientB);
 * </pre>
 *
 * Observers normally register to be notified of some name sent by an object,
 * but can also register to be notified of a name sent by any object, or any
 * name sent by an object. Use
 * <code>null</code> to indicate a wildcard for the sender, or for names.
 * <p>
 * Use one of the
 * <code>QVNotificationCenter.postNotification(...)</code> methods to send
 * a notification to its registered observers. Use one of the
 * <code>QVNotificationCenter.queueNotification(...)</code> methods to
 * queue up a notification to its registered observers. A queued notification is
 * then sent via
 * <code>postQueuedNotification(...)</code>.
 * <p>
 * Note: queued notification are always sent from one queue to a notification
 * center and then removed from that queue.
 * </p>
 * <p>
 * Clients that do not wish to use
 * the default notification center should maintain their own instance.
 * </p>
 *
 * @see #addObserver
 * @see #postNotification
 * @see #postQueuedNotification
 * @see #queueNotification
 */
public final class QVNotificationCenter {

    /**
     * Map key pairing a name with a weakly held sender; the name stays strongly reachable. Once
     * the sender is collected, the key is enqueued and dropped from the map at the next prune.
     */
    private static final class Keypair extends WeakReference {
        private final int fHashCode;
        private final Object fName;

        /**
         * The queue-less form builds throwaway keys for lookups in postNotification.
         */
        public Keypair(Object name, Object object) {
            super(object);
            // The hash is fixed at construction, so a cleared key still lands in its bucket and
            // can be removed. Both arguments must be non-null; callers pass Null for a wildcard.
            fHashCode = name.hashCode() + object.hashCode();
            fName = name;
        }

        public Keypair(Object name, Object object, ReferenceQueue queue) {
            super(object, queue);
            fHashCode = name.hashCode() + object.hashCode();
            fName = name;
        }

        public boolean equals(Object object) {
            // A cleared keypair must still match itself so it can be pruned.
            if (object == this) {
                return true;
            }
            if (object instanceof Keypair) {
                Keypair keypair = (Keypair) object;
                // Names match by identity or equals; the Null sentinel matches only itself.
                if (fName == keypair.fName || fName.equals(keypair.fName)) {
                    Object referent = get();
                    // Senders match by identity, not equals, and a cleared key matches nothing but
                    // itself.
                    if (referent != null && referent == keypair.get()) {
                        return true;
                    }
                }
            }
            return false;
        }

        public int hashCode() {
            return fHashCode;
        }
    }

    /**
     * Wildcard marker for a name or sender. Because a static field holds it, it never clears, so
     * wildcard-sender keys are never pruned.
     */
    private static final Object Null = new Object();

    /**
     * Created lazily under the class lock in defaultCenter().
     */
    static QVNotificationCenter defaultCenter = null;

    public static synchronized QVNotificationCenter defaultCenter() {
        if (defaultCenter == null) {
            defaultCenter = new QVNotificationCenter();
        }
        return defaultCenter;
    }

    /**
     * Maps each Keypair to a LinkedList of weak references to observers, guarded by this center's
     * lock.
     */
    private Hashtable fKeypairObserverListMap = new Hashtable();
    private ReferenceQueue fKeypairQueue = new ReferenceQueue();
    private ReferenceQueue fObserverQueue = new ReferenceQueue();
    private ReferenceQueue fOmniscientObserverQueue = new ReferenceQueue();
    private Vector fOmniscientObservers = new Vector();

    /**
     * Guarded by its own monitor, which is also what postQueuedNotification waits on.
     */
    private LinkedList fQueuedNotifications = new LinkedList();

    /**
     * Registers an observer for a notification.
     *
     * @param observer
     *            some client
     * @param name
     *            identifies the notification to observe, or
     *            <code>null</code> to represent any notification
     * @param object
     *            identifies the sender of the notification to observe, or
     *            <code>null</code> for any sender
     */
    public synchronized void addObserver(QVNotificationObserver observer, String name,
            Object object) {

        final Keypair keypair =
                new Keypair(name != null ? name : Null,
                        object != null ? object : Null, fKeypairQueue);
        LinkedList l = (LinkedList) fKeypairObserverListMap.get(keypair);
        if (l == null) {
            fKeypairObserverListMap.put(keypair, l = new LinkedList());
        }
        // Held weakly, so the caller must keep the observer reachable. Registering the same
        // observer twice under one key delivers each notification to it twice.
        l.add(new WeakReference(observer, fObserverQueue));

        observer = null;
        // Stale keys and observers are pruned only on registration, not while posting.
        pruneKeypairObserverListMap();
    }

    /**
     * Registers an observer for all notifications, no matter what the sender of
     * the notification might be.
     *
     * @param observer
     *            an all-knowing client
     */
    public synchronized void addOmniscientObserver(QVNotificationObserver observer) {
        // Also held weakly; duplicate registrations are kept.
        fOmniscientObservers
            .add(new WeakReference(observer, fOmniscientObserverQueue));
        pruneOmniscientObservers();
    }

    /**
     * Sends a notification immediately to all its observers. The send calls are
     * made on the sending thread.
     *
     * @param note
     *            the notification to post
     */
    public void postNotification(QVNotification note) {
        // Snapshot of every matching observer, taken so dispatch runs outside the lock and
        // observers may register, remove or post again from within observe().
        final LinkedList list = new LinkedList(fOmniscientObservers);
        // Must be non-null, since Keypair hashes it for the lookups below.
        final String name = note.getName();
        final Object object = note.getObject();

        // Without a sender, only omniscient observers and those registered for the name from any
        // sender are reached.
        if (object != null) {

            // Add in observers registered for the sender.

            LinkedList l =
                    (LinkedList) fKeypairObserverListMap
                        .get(new Keypair(name, object));
            if (l != null) {
                // Copied under the lock because addObserver and pruning change these lists under
                // the same lock.
                synchronized (this) { list.addAll(l); }
            }

            // Add in observers registered for any name from the sender.

            l =
                    (LinkedList) fKeypairObserverListMap.get(new Keypair(Null,
                        object));
            if (l != null) {
                synchronized (this) { list.addAll(l); }
            }
        }

        // Add in observers registered for the name from any sender.
        LinkedList l =
                (LinkedList) fKeypairObserverListMap.get(new Keypair(name,
                    Null));
        if (l != null) {
            synchronized (this) { list.addAll(l); }
        }

        // Send the notification to all the observers.

        for (Iterator it = list.iterator(); it.hasNext();) {
            // An observer listed under several matching keys, or also as omniscient, receives the
            // note once per entry. The order is omniscient, name and sender, any name from the
            // sender, then the name from any sender.
            Reference ref = (Reference) it.next();
            QVNotificationObserver observer =
                    (QVNotificationObserver) ref.get();
            // Collected observers are skipped; their references are removed at a later
            // registration.
            if (observer != null) {
                try {
                    // An exception is logged and the remaining observers still run; an Error is
                    // not caught and ends the dispatch.
                    observer.observe(note);
                }
                catch (Exception cause) {
                    QVLog.getLogger(getClass()).error("Caught exception", cause);
                }
            }
        }
    }

    /**
     * Sends a notification with the given name and object to its observers.
     *
     * @param name
     *            the notification name
     * @param object
     *            the sender of the notification
     *
     * @see #postNotification(QVNotification)
     */
    public void postNotification(String name, Object object) {
        postNotification(new QVNotification(name, object));
    }

    /**
     * Sends a notification with the given name and object to its observers.
     *
     * @param name
     *            the notification name
     * @param object
     *            the sender of the notification
     * @param userObject
     *            extra info
     *
     * @see #postNotification(QVNotification)
     */
    public void postNotification(String name, Object object, Object userObject) {
        postNotification(new QVNotification(name, object, userObject));
    }

    /**
     * Sends immediately the oldest queued notification if one is currently
     * available, or waits for one to arrive, in which case this call returns
     * sooner. This notification is dispatched only if something came available
     * before the wait time expired. The caller should be prepared for handling
     * an
     * <code>InterruptedException</code> or cancel the wait by
     * <code>interrupt(...)ing</code> (but not
     * <code>stop(...)ing</code>) the calling thread.
     *
     * @param waitms
     *            amount of time to wait if no notification is currently queued
     *            up in milliseconds
     * @return
     *         <code>true</code> if a notification was sent,
     *         <code>false</code> otherwise.
     * @exception InterruptedException
     *                waiting thread was interrupted while waiting
     */
    public boolean postQueuedNotification(long waitms)
        throws InterruptedException {

        QVNotification note = null;
        synchronized (fQueuedNotifications) {
            // Waits at most once, so a spurious wake-up or a note taken first by another caller
            // returns false early. A waitms of 0 waits until notified; a negative value makes
            // wait() throw IllegalArgumentException.
            if (fQueuedNotifications.isEmpty()) {
                fQueuedNotifications.wait(waitms);
            }
            if (!fQueuedNotifications.isEmpty()) {
                note = (QVNotification) fQueuedNotifications.removeFirst();
            }
        }
        if (note != null) {
            // Dispatched after the queue lock is released, so observers can queue further notes
            // without blocking.
            postNotification(note);
            return true;
        }
        return false;
    }

    private void pruneKeypairObserverListMap() {
        Reference ref;
        while ((ref = fKeypairQueue.poll()) != null) {
            // Works because a cleared Keypair still equals itself and keeps its hash.
            fKeypairObserverListMap.remove(ref);
        }
        while ((ref = fObserverQueue.poll()) != null) {
            // A cleared observer reference is removed from every list; lists left empty stay in
            // the map.
            for (Iterator it = fKeypairObserverListMap.values().iterator(); it
                .hasNext();) {
                ((LinkedList) it.next()).remove(ref);
            }
        }
    }

    private void pruneOmniscientObservers() {
        Reference ref;
        while ((ref = fOmniscientObserverQueue.poll()) != null) {
            fOmniscientObservers.remove(ref);
        }
    }

    /**
     * Enqueues a notification for its observers. The notification is then
     * sent to all its observers on the thread that runs
     * <code>postQueuedNotification(...)</code>.
     *
     * @param note
     *            the notification to queue
     *
     * @see #postQueuedNotification(long)
     */
    public void queueNotification(QVNotification note) {
        synchronized (fQueuedNotifications) {
            fQueuedNotifications.add(note);
            // One note wakes at most one waiting poller.
            fQueuedNotifications.notify();
        }
    }

    /**
     * Enqueues a notification with the given name and object for its observers.
     * The notification is then sent to all its observers on the thread that
     * runs
     * <code>postQueuedNotification(...)</code>.
     *
     * @param name
     *            the notification name
     * @param object
     *            the sender of the notification
     *
     * @see #postQueuedNotification(long)
     */
    public void queueNotification(String name, Object object) {
        queueNotification(new QVNotification(name, object));
    }

    /**
     * Enqueues a notification with the given name and object for its observers.
     * The notification is then sent to all its observers on the thread that
     * runs
     * <code>postQueuedNotification(...)</code>.
     *
     * @param name
     *            the notification name
     * @param object
     *            the sender of the notification
     * @param userObject
     *            extra info
     *
     * @see #postQueuedNotification(long)
     */
    public void queueNotification(String name, Object object, Object userObject) {
        queueNotification(new QVNotification(name, object, userObject));
    }

    /**
     * Removes the given observer from the list of observers to be notified.
     *
     * @param observer
     *
     * @see #removeOmniscientObserver
     */
    public synchronized void removeObserver(QVNotificationObserver observer) {

        // First assume the observer is an omniscient observer and remove it.

        removeOmniscientObserver(observer);

        Iterator omap = fKeypairObserverListMap.values().iterator();
        while (omap.hasNext()) {
            Iterator l = ((LinkedList) omap.next()).iterator();
            while (l.hasNext()) {
                Object referent = ((Reference) l.next()).get();
                // Matches by identity and drops cleared references on the way; emptied lists stay
                // in the map.
                if (referent == observer || referent == null) {
                    l.remove();
                }
            }
        }
    }

    /**
     * Removes the given omniscient observer. Beware, this observer may still
     * have registered a notification with one or more non-omniscient keypairs.
     *
     * @param observer
     *
     * @see #removeObserver
     */
    public synchronized void removeOmniscientObserver(QVNotificationObserver observer) {
        for (Iterator it = fOmniscientObservers.iterator(); it.hasNext();) {
            Object referent = ((Reference) it.next()).get();
            // Same identity rule; cleared references found on the way are dropped too.
            if (referent == observer || referent == null) {
                it.remove();
            }
        }
    }
}
