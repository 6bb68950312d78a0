/*
 * Maps class codes 0 to 255 to Dispatchable targets in a fixed-size Vector; get yields null for
 * unregistered or out-of-range codes.
 */
package com.zalroto.Net.Sockets;

import java.util.Vector;

public class ClassFactory {
	static final String id = "@(#) $RCSfile$ everest $Revision: 2 $ $Date: 2003-04-22 16:45:36 -0700 (Tue, 22 Apr 2003) $";

	static final int MIN_CODE = 0;
	static final int MAX_CODE = 256;
	
	public ClassFactory() {
		// Padding to 256 null slots lets set work on any code in range.
		m_classes.setSize(MAX_CODE);
	}
	
	public void register(int code, Dispatchable target) {
		m_classes.set(code, target);
	}
	
	public Dispatchable get(int code) {
		if (code < MIN_CODE || code >= MAX_CODE) return null;
		return (Dispatchable)m_classes.get(code);
	}
	
	Vector m_classes = new Vector(MAX_CODE);
}
