/*
 * Holds one mutable customer id string; the no-argument constructor starts it empty rather than
 * null.
 */
package com.zalroto.Net.Sockets;

public class CommonData {
	static final String id = "@(#) $RCSfile$ everest $Revision: 2 $ $Date: 2003-04-22 16:45:36 -0700 (Tue, 22 Apr 2003) $";

	public CommonData() {
		m_customerId = "";
	}
	
	public CommonData(String customerId) {
		m_customerId = customerId;
	}
	
	public String getCustomerId() {
		return m_customerId;
	}
	
	public void setCustomerId(String customerId) {
		m_customerId = customerId;
	}
	
	private String m_customerId;
}
