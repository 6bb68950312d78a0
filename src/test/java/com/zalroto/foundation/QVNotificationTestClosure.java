package com.zalroto.foundation;

import java.util.Properties;

/**
 * Observer that posts a further notification for each one it observes, until
 * it has observed 13 of them.
 */
class QVNotificationTestClosure extends Observer {
	final QVNotificationCenter fCenter;
	final QVNotificationTest fTest;
	QVNotificationTestClosure(QVNotificationTest test, QVNotificationCenter center) throws Exception {
		super(test);
		fTest = test;
		fCenter = center;
	}

	@Override
	public void observe(QVNotification notification) throws Exception {
		super.observe(notification);
		// Posting from inside observe() re-enters the center on the same thread. Stopping at 13
		// bounds that recursion, and "depth" records the next count.
		if (fObservationCount < 13) {
			Properties user = new Properties();
			user.setProperty("depth", String.valueOf(fObservationCount + 1));
			fCenter.postNotification("NoteTest", this, user);
		}
	}
}
