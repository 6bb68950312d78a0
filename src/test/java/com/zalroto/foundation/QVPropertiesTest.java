/*
 * Starts four threads, each running a QVPropertiesTestClosure that shares the go and failed flags,
 * releases them all together, and checks that none set failed.
 */
package com.zalroto.foundation;

import junit.framework.TestCase;

public class QVPropertiesTest extends TestCase {

    public void testThreadLocalPropertiesInSeveralThreads() throws Exception {
        boolean[] go = { false };
        boolean[] failed = { false };
        Thread[] threads = new Thread[4];
        for (int i = 0; i < threads.length; i++) {
            threads[i] = new Thread(new QVPropertiesTestClosure(this, go, failed), "QVPropertiesTest-" + i);
            // Each thread starts while its monitor is held and the test waits on it, so the loop
            // only moves on once that thread object is notified.
            synchronized (threads[i]) {
                threads[i].start();
                threads[i].wait();
            }
        }
        // Setting go and calling notifyAll under its lock releases every waiting closure at once.
        synchronized (go) {
            go[0] = true;
            go.notifyAll();
        }
        for (int i = 0; i < threads.length; i++) {
            threads[i].join();
        }
        assertFalse(failed[0]);
    }
}
