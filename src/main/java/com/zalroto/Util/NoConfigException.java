package com.zalroto.Util;

/**  The Exception thrown when there is a problem loading the config files.
 */

public class NoConfigException extends ZalrotoException
{
    /** CVS version identifier */
    static final String id = 
       "@(#) $RCSfile$ everest $Revision: 2 $ $Date: 2003-04-22 16:45:36 -0700 (Tue, 22 Apr 2003) $";

	/**
	 * Constructor
	 * 
	 * @param msg
	 */
	public NoConfigException(String msg)
	{
		super(msg);
	}
	

	/**
	 * Constructor
	 */
	public NoConfigException()
	{
		// Default message for callers that have no detail to add.
		super("some config file exception");
	}
}
