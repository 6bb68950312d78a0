package com.zalroto.foundation;

/**
 * Extracts notification. A client interested in being notified of notifications
 * implements this interface to extract, analyze, and inform the client of a
 * notification using the thread delivering the notification.
 *
 */
public interface QVNotificationObserver {

    /**
     * Observes the notification.
     *
     * @param note extracted envelope with notification
     * @exception Exception thrown if an error is encountered. Caught and
     *            logged by the notification center
     */
    public void observe(QVNotification note) throws Exception;

}
