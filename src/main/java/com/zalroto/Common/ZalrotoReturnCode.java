/*
 * Provides one shared instance per library return code, each holding an int code and a name. The
 * static block runs after the instances and maps are created and registers each one in a name map,
 * an instance-to-name map and an array indexed by its code. toString reads the instance-to-name
 * map, and get(int) reads the array.
 */
package com.zalroto.Common;

import java.util.HashMap;
import java.util.Map;

/**
 * Type-safe enumeration
 */
public class ZalrotoReturnCode
{
    /**
     * Both the array slot and the hash value come from this code.
     */
    private int m_code;
    
	// The private integer values start at 0
    private static final int Q_SUCCESS      = 0;
    private static final int Q_NOT_FOUND    = 1;
    private static final int Q_NO_CONFIG_FILE = 2;
    private static final int Q_INVALID_INPUT     = 3;
    private static final int Q_INVALID_LICENSE   = 4;
    private static final int Q_TIMEOUT           = 5;
    private static final int Q_FAILURE           = 6;
    private static final int Q_ERROR_UNKNOWN     = 7;
    private static final int Q_CUSTOMER_ID_REQUIRED	= 8;
    private static final int Q_LICENCE_EXPIRED	= 9;
    private static final int Q_INVALID_CONFIG = 10;
    private static final int Q_POOL_FAILURE = 11;
    private static final int Q_INVALID_RESPONSE = 12;
    private static final int Q_RESPONSE_FAILED = 13;
    private static final int Q_INIT_FAILURE = 14;
    private static final int Q_SERVER_NOT_AVAILABLE = 15;
	/**
	 * Equals the highest code, 15, so the values array has 16 slots and every code from 0 to 15
	 * fits; a new code above 15 means raising this value.
	 */
	private static final int Q_MAX_VALUE = 15;

	// Instances that are to be used by the caller.
    public static ZalrotoReturnCode SUCCESS     = new ZalrotoReturnCode(Q_SUCCESS);
    public static ZalrotoReturnCode NOT_FOUND   = new ZalrotoReturnCode(Q_NOT_FOUND);
    public static ZalrotoReturnCode NO_CONFIG_FILE    = new ZalrotoReturnCode(Q_NO_CONFIG_FILE);
    public static ZalrotoReturnCode INVALID_INPUT    = new ZalrotoReturnCode(Q_INVALID_INPUT);
    public static ZalrotoReturnCode INVALID_LICENSE  = new ZalrotoReturnCode(Q_INVALID_LICENSE);
    public static ZalrotoReturnCode TIMEOUT          = new ZalrotoReturnCode(Q_TIMEOUT);
    public static ZalrotoReturnCode FAILURE          = new ZalrotoReturnCode(Q_FAILURE);
    public static ZalrotoReturnCode ERROR_UNKNOWN    = new ZalrotoReturnCode(Q_ERROR_UNKNOWN);
    public static ZalrotoReturnCode CUSTOMER_ID_REQUIRED= new ZalrotoReturnCode(Q_CUSTOMER_ID_REQUIRED);
    public static ZalrotoReturnCode LICENCE_EXPIRED= new ZalrotoReturnCode(Q_LICENCE_EXPIRED);
    public static ZalrotoReturnCode INVALID_CONFIG= new ZalrotoReturnCode(Q_INVALID_CONFIG);
    public static ZalrotoReturnCode POOL_FAILURE= new ZalrotoReturnCode(Q_POOL_FAILURE);
    public static ZalrotoReturnCode INVALID_RESPONSE= new ZalrotoReturnCode(Q_INVALID_RESPONSE);
    public static ZalrotoReturnCode RESPONSE_FAILED= new ZalrotoReturnCode(Q_RESPONSE_FAILED);
    public static ZalrotoReturnCode INIT_FAILURE= new ZalrotoReturnCode(Q_INIT_FAILURE);
    public static ZalrotoReturnCode SERVER_NOT_AVAILABLE= new ZalrotoReturnCode(Q_SERVER_NOT_AVAILABLE);

    /**
     * Declared after the instances but before the static block; the block needs these to exist
     * when it runs, so moving it above them would fail with a NullPointerException.
     */
    private static ZalrotoReturnCode[] values = new ZalrotoReturnCode[Q_MAX_VALUE + 1];
    private static Map strToInts = new HashMap();
    private static Map strings = new HashMap();

	// Static intializer that fills in the maps above
	static {
		// Each call writes the same code into the constant, the array index and both maps, so a
		// new code must be added here too or toString returns null for it.
		addToMaps(Q_SUCCESS, SUCCESS, "SUCCESS");
		addToMaps(Q_NOT_FOUND, NOT_FOUND, "NOT_FOUND");
		addToMaps(Q_NO_CONFIG_FILE, NO_CONFIG_FILE, "NO_CONFIG_FILE");
		addToMaps(Q_INVALID_INPUT, INVALID_INPUT, "INVALID_INPUT");
		addToMaps(Q_INVALID_LICENSE, INVALID_LICENSE, "INVALID_LICENSE");
		addToMaps(Q_TIMEOUT, TIMEOUT, "TIMEOUT");
		addToMaps(Q_FAILURE, FAILURE, "FAILURE");
		addToMaps(Q_ERROR_UNKNOWN, ERROR_UNKNOWN, "ERROR_UNKNOWN");
		addToMaps(Q_CUSTOMER_ID_REQUIRED, CUSTOMER_ID_REQUIRED, "CUSTOMER_ID_REQUIRED");
		addToMaps(Q_LICENCE_EXPIRED, LICENCE_EXPIRED, "LICENCE_EXPIRED");
		addToMaps(Q_INVALID_CONFIG, INVALID_CONFIG, "INVALID_CONFIG");
		addToMaps(Q_POOL_FAILURE, POOL_FAILURE, "POOL_FAILURE");
		addToMaps(Q_INVALID_RESPONSE, INVALID_RESPONSE, "INVALID_RESPONSE");
		addToMaps(Q_RESPONSE_FAILED, RESPONSE_FAILED, "RESPONSE_FAILED");
		addToMaps(Q_INIT_FAILURE, INIT_FAILURE, "INIT_FAILURE");
		addToMaps(Q_SERVER_NOT_AVAILABLE, SERVER_NOT_AVAILABLE, "SERVER_NOT_AVAILABLE");
	}
	
    /*
     * No public constructors
     */
    protected ZalrotoReturnCode(int int_value) {
        m_code = int_value;
    }
    
    protected static ZalrotoReturnCode get(int index) {
    	// Returns values[index] directly; an index below 0 or above 15 throws
    	// ArrayIndexOutOfBoundsException.
    	return values[index];
    }
    
    /**
     * @return The integral value of this object
     */
    public int intValue() { 
    	return m_code; 
    }
    
    public int hashCode() { 
    	// Each code has one shared instance, so hashing by code gives each registered constant a
    	// distinct hash.
    	return intValue(); 
    }
    
    public String toString() { 
    	// Returns null for an instance that was never passed to addToMaps.
    	return (String) strings.get(this); 
    }

	/**
	 * a utility method used to create static arrays of name-int value pairs in the class initializer above.
	 */
	private static void addToMaps(int index, ZalrotoReturnCode code, String name) {
		strToInts.put(name, code);
		strings.put(code, name);
    	values[index] = code;
	}
}
