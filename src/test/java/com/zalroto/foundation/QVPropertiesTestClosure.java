/*
 * Runs as one test thread that checks per-thread property isolation. It switches itself to
 * thread-local properties and stores its own name under test.name, then waits until goSignal[0]
 * turns true. After that it checks that it reads its own name, an inherited system property and a
 * resource property, and that test.name is gone once it reverts to the shared properties.
 */
package com.zalroto.foundation;

import java.util.Properties;

import junit.framework.Assert;

/**
 * Test thread body checking thread-local properties.
 */
class QVPropertiesTestClosure implements Runnable {
    final boolean[] goSignal;
    final boolean[] failedFlag;
    final QVPropertiesTest test;

    QVPropertiesTestClosure(QVPropertiesTest t, boolean[] go, boolean[] failed) {
        test = t;
        goSignal = go;
        failedFlag = failed;
    }

    public void run() {
        Thread t = Thread.currentThread();
        Properties props = new Properties();
        props.setProperty("test.name", t.getName());
        synchronized (t) {
            // This must come first, or setPropertiesFromProperties would write test.name into the
            // shared properties every non-local thread reads.
            QVProperties.setThreadLocal(true);
            QVProperties.setPropertiesFromProperties(props);
            t.notifyAll();
        }

        try {
            // The array is the monitor and goSignal[0] the flag; the loop re-checks the flag after
            // each wakeup.
            synchronized (goSignal) {
                while (!goSignal[0]) {
                    goSignal.wait();
                }
            }
        } catch (InterruptedException e) {
            Assert.fail();
        }

        try {
            String result = QVProperties.getProperty("test.name");
            Assert.assertEquals(t.getName(), result);
            result = QVProperties.getProperty("user.home");
            Assert.assertEquals(System.getProperty("user.home"), result);

            result = QVProperties.getProperty("zalroto.testProperty");
            Assert.assertEquals("Present", result);

            // The shared properties never received test.name, so with a null default this lookup
            // yields null.
            QVProperties.setThreadLocal(false);
            result = QVProperties.getProperty("test.name", null);
            Assert.assertNull(result);
        } catch (Error e) {
            e.printStackTrace();
            failedFlag[0] = true;
        }
    }
}
