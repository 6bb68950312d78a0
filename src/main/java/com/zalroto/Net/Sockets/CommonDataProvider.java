/*
 * Contract for storing and handing back a single CommonData instance.
 */
package com.zalroto.Net.Sockets;

public interface CommonDataProvider {
	static final String id = "@(#) $RCSfile$ everest $Revision: 2 $ $Date: 2003-04-22 16:45:36 -0700 (Tue, 22 Apr 2003) $";
	
	public void setCommonData(CommonData common);

	public CommonData getCommonData();
}
