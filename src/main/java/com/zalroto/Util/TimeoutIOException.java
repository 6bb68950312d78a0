/*
 * IOException subtype that TimeoutInputStream throws once its time limit has passed.
 */
package com.zalroto.Util;

import java.io.IOException;

public class TimeoutIOException extends IOException
{
	static final String id = "@(#) $RCSfile$ everest $Revision: 2 $ $Date: 2003-04-22 16:45:36 -0700 (Tue, 22 Apr 2003) $";
	public TimeoutIOException()
	{
		// Passes an empty message, not null.
		this("");
	}

	public TimeoutIOException(String msg) {super(msg);}
}
