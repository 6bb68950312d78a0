/*
 * Defines byte status codes for server responses and maps every code except SUCCESS to its
 * constant name through get.
 */
package com.zalroto.Common;

import java.util.TreeMap;

public class ServerResponse
{
static final String id = "@(#) $RCSfile$ everest $Revision: 2 $ $Date: 2003-04-22 16:45:36 -0700 (Tue, 22 Apr 2003) $";

    public static final byte SUCCESS = (byte) 0;
    public static final byte NOT_INITIALIZED = (byte) 1;
    public static final byte INTERNAL_SERVER_ERROR = (byte) 2;
    public static final byte CUSTOMER_ID_REQUIRED = (byte) 3;
    public static final byte LICENCE_EXPIRED = (byte) 4;
    public static final byte UPDATE_IN_PROGRESS = (byte) 5;
    
    public static String get(byte b)
    {
    	// The byte widens to an Integer key; SUCCESS (0) and any value outside 1 to 5 have no
    	// entry, so get returns null for them.
    	return (String) m_errorMap.get(new Integer(b));
    }
    
    /**
     * Keys are Integer, not Byte, which is why get boxes through new Integer(b).
     */
    private static TreeMap m_errorMap = new TreeMap();
    static {
    	m_errorMap.put(new Integer(NOT_INITIALIZED), new String("NOT_INITIALIZED"));
    	m_errorMap.put(new Integer(INTERNAL_SERVER_ERROR), new String("INTERNAL_SERVER_ERROR"));
    	m_errorMap.put(new Integer(CUSTOMER_ID_REQUIRED), new String("CUSTOMER_ID_REQUIRED"));
    	m_errorMap.put(new Integer(LICENCE_EXPIRED), new String("LICENCE_EXPIRED"));
    	m_errorMap.put(new Integer(UPDATE_IN_PROGRESS), new String("UPDATE_IN_PROGRESS"));
    }
}
