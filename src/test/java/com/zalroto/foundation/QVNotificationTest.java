/*
 * Tests QVNotificationCenter: observers registered by name, by sender or for everything, immediate
 * and queued posting, an observer that posts again from inside its callback, and observers added
 * and removed while another thread posts. Each helper observer is built with the test itself, and
 * the assertions read its counters fObservationCount, fObjectCount and fInfoCount. The expected
 * counts show fObjectCount rising only for posts from fSender, and fInfoCount only for posts that
 * carry info.
 */
package com.zalroto.foundation;

import java.util.Properties;

import junit.framework.TestCase;

public class QVNotificationTest extends TestCase {

    /**
     * Shared by all tests and raised only inside the synchronized nextObserverNumber, so every
     * caller gets a distinct number; because it starts at 0, the first number handed out is 1.
     */
    private static int observerNumber = 0;

    /** The sender whose notifications the observers count. */
    private final Object fSender = new Object();

    /** The next observer number. */
    static synchronized int nextObserverNumber() {
        return ++observerNumber;
    }

    /** The test's sender object. */
    static Object senderOf(QVNotificationTest test) {
        return test.fSender;
    }

    public void testObserversByNameBySenderAndOmniscient() {
        QVNotificationCenter center = new QVNotificationCenter();
        Observer byName = new Observer(this);
        Observer bySender = new Observer(this);
        Observer omniscient = new Observer(this);
        // A null sender registers for this name from any sender, and the null name on the next
        // line registers for any name from fSender.
        center.addObserver(byName, "NoteTest", null);
        center.addObserver(bySender, null, fSender);
        center.addOmniscientObserver(omniscient);

        Properties info = new Properties();
        info.setProperty("key", "value");
        // The first post comes from fSender with no info and the second from a stranger with info,
        // so byName sees both posts, bySender sees only the first and omniscient sees both.
        center.postNotification("NoteTest", fSender);
        center.postNotification("NoteTest", new Object(), info);

        assertEquals(2, byName.fObservationCount);
        assertEquals(1, byName.fObjectCount);
        assertEquals(1, byName.fInfoCount);
        assertEquals(1, bySender.fObservationCount);
        assertEquals(1, bySender.fObjectCount);
        assertEquals(2, omniscient.fObservationCount);

        center.removeObserver(byName);
        center.removeObserver(omniscient);
        // Only bySender is still registered, so its count goes from 1 to 2 and the removed
        // observers stay at 2.
        center.postNotification("NoteTest", fSender);
        assertEquals(2, byName.fObservationCount);
        assertEquals(2, omniscient.fObservationCount);
        assertEquals(2, bySender.fObservationCount);
    }

    public void testQueuedNotificationIsSentByPostQueuedNotification() throws Exception {
        QVNotificationCenter center = new QVNotificationCenter();
        Observer observer = new Observer(this);
        center.addObserver(observer, "NoteTest", fSender);

        // Queueing alone delivers nothing; the observer is only reached by postQueuedNotification.
        center.queueNotification("NoteTest", fSender);
        assertEquals(0, observer.fObservationCount);
        // True means a queued notification was delivered; the call on the following lines returns
        // false because the queue is already empty.
        assertTrue(center.postQueuedNotification(1000));
        assertEquals(1, observer.fObjectCount);
        assertFalse(center.postQueuedNotification(10));
        assertEquals(1, observer.fObservationCount);
    }

    public void testObserverRepostsUntilThirteenDeep() throws Exception {
        QVNotificationCenter center = new QVNotificationCenter();
        QVNotificationTestClosure closure = new QVNotificationTestClosure(this, center);
        center.addObserver(closure, "NoteTest", null);

        // One post ends in 13 deliveries, because the closure posts again from inside its
        // callback. Only the first delivery comes from fSender (fObjectCount 1), and the 12
        // reposts carry info (fInfoCount 12).
        center.postNotification("NoteTest", fSender);

        assertEquals(13, closure.fObservationCount);
        assertEquals(1, closure.fObjectCount);
        assertEquals(12, closure.fInfoCount);
    }

    public void testObserversComeAndGoWhileAnotherThreadPosts() throws Exception {
        final QVNotificationCenter center = new QVNotificationCenter();
        // The poster thread cannot throw into the test thread, so it stores any Throwable here for
        // the assertion after it ends.
        final Throwable[] failure = { null };
        Thread poster = new Thread() {
            public void run() {
                try {
                    for (int i = 0; i < 20000; i++) {
                        center.postNotification("NoteTest", fSender);
                    }
                } catch (Throwable t) {
                    failure[0] = t;
                }
            }
        };
        Observer staying = new Observer(this);
        center.addObserver(staying, "NoteTest", null);
        poster.start();
        // While the poster runs, this thread keeps adding and removing observers. The steady
        // observer must still see all 20000 posts, and nothing may be thrown on either side.
        while (poster.isAlive()) {
            Observer passing = new Observer(this);
            center.addObserver(passing, "NoteTest", null);
            center.removeObserver(passing);
        }
        assertNull(failure[0]);
        assertEquals(20000, staying.fObservationCount);
    }
}
