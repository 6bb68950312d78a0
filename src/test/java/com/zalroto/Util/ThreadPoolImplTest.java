/*
 * Checks that ThreadPoolImpl starts no more than maxThreads workers and queues the extra job. It
 * also checks that idle workers end after the idle time, counting worker starts and ends through
 * the notifications the pool posts.
 */
package com.zalroto.Util;

import com.zalroto.foundation.QVNotification;
import com.zalroto.foundation.QVNotificationCenter;
import com.zalroto.foundation.QVNotificationObserver;

import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import junit.framework.TestCase;

public class ThreadPoolImplTest extends TestCase {

    private int fAdded = 0;
    private int fRemoved = 0;

    public void testJobsQueueBeyondMaxThreadsAndIdleThreadsEnd() throws Exception {
        Properties props = new Properties();
        props.setProperty("threadpool.maxThreads", "2");
        props.setProperty("threadpool.maxIdleTime", "200");
        ThreadPoolImpl pool = new ThreadPoolImpl(props);
        // Notifications arrive on worker threads, so the counts are changed and read under the
        // test's monitor.
        QVNotificationObserver counter = new QVNotificationObserver() {
            public void observe(QVNotification note) {
                synchronized (ThreadPoolImplTest.this) {
                    if (note.getName().equals(ThreadPool.NotePoolThreadAdded)) {
                        fAdded++;
                    } else {
                        fRemoved++;
                    }
                }
            }
        };
        // Observes every notification name posted with this pool as its object.
        QVNotificationCenter.defaultCenter().addObserver(counter, null, pool);

        final CountDownLatch release = new CountDownLatch(1);
        final CountDownLatch done = new CountDownLatch(3);
        // Each job blocks until release opens; the first two jobs each start a thread because no
        // worker is idle, and the third finds two threads already, so it waits in the queue.
        for (int i = 0; i < 3; i++) {
            pool.addJob(new Runnable() {
                public void run() {
                    try {
                        release.await();
                    } catch (InterruptedException e) {
                    }
                    done.countDown();
                }
            });
        }
        Thread.sleep(200);
        // Two jobs run and none has finished. After release, all three finish and the two workers,
        // idle for 200 ms, end within the 5 s wait, giving two added and two removed notes.
        assertEquals(2, pool.getStats().jobsInProgress);
        assertEquals(3, done.getCount());

        release.countDown();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end && fRemoved < 2) {
            Thread.sleep(50);
        }
        assertEquals(0, pool.getStats().jobsInProgress);
        synchronized (this) {
            assertEquals(2, fAdded);
            assertEquals(2, fRemoved);
        }
    }
}
