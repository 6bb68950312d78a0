/*
 * Gives each IP lookup field a single shared instance, an integer code and a display name, and
 * records which LPT codes each field needs. The static block fills four lookups: by name in
 * strToInts, by instance in strings, by array slot in values, and by name in stringToLPT. It
 * builds every LPT list in one scratch Vector, lptList, and addToMaps stores a copy of it, so
 * clearing or extending lptList later never changes a list already stored. It then adds the "_CF"
 * correlation-function names, which point at existing instances and carry their own LPT lists.
 */
package com.zalroto.Common;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Type-safe enumeration
 */
public class IPInfoField
{
static  final String id = "@(#) $RCSfile$ everest $Revision: 492 $ $Date: 2009-05-04 15:10:38 -0700 (Mon, 04 May 2009) $";

	// The private integer values start at 0
    private static final int Q_IP_TYPE               = 0;
    private static final int Q_IP_ADDRESS            = 1;
    private static final int Q_RETURN_CODE           = 2;
    private static final int Q_COUNTRY               = 3;
    private static final int Q_REGION                = 4;
    private static final int Q_TIMEZONE              = 5;
    private static final int Q_STATE                 = 6;
    private static final int Q_CITY                  = 7;
    private static final int Q_LATITUDE              = 8;
    private static final int Q_LONGITUDE             = 9;
    
    private static final int Q_DMA                   = 10;
    private static final int Q_MSA                   = 11;
    private static final int Q_PMSA                  = 12;
    private static final int Q_METRO_CITY            = 13;

    private static final int Q_CONTINENT             = 14;
    private static final int Q_ZIP                   = 15;
    private static final int Q_CONNECTION            = 16;
    private static final int Q_LINE_SPEED            = 17;
    private static final int Q_SECOND_LEVEL_DOMAIN   = 18;
    private static final int Q_TOP_LEVEL_DOMAIN      = 19;
    private static final int Q_MESSAGE = 20;
    private static final int Q_METRO_STATE = 21;
    private static final int Q_METRO_DISTANCE = 22;
    private static final int Q_IP_ROUTING_METHOD = 23;
    private static final int Q_AOL = 24;
    private static final int Q_ASN = 25;
    private static final int Q_CARRIER = 26;
    private static final int Q_AREA_CODE = 27;
    private static final int Q_IP_ROUTING_TYPE = 28;
    private static final int Q_SUCCESSFUL_METHOD = 29;
    private static final int Q_UNSUCCESSFUL_METHOD = 30;
    private static final int Q_MIDDLEBOX_TYPE = 31;
    /**
     * These five raw codes are public, while the Q_ codes above are private, so callers can read
     * these ints directly.
     */
    public static final int Q_WIRELESS_LATITUDE = 32;
    public static final int Q_WIRELESS_LONGITUDE = 33;
    public static final int Q_WIRELESS_CITY = 34;
	public static final int Q_WIRELESS_STATE = 35;
	public static final int Q_WIRELESS_COUNTRY = 36;
    
	/**
	 * The values array gets Q_MAX_VALUE + 1 = 38 slots, and the static block fills slots 0 through
	 * 36, so a new field needs a code below this bound or this bound must rise.
	 */
	private static final int Q_MAX_VALUE = 37;

	// Instances that are to be used by the caller.
    public static IPInfoField IP_TYPE               = new IPInfoField(Q_IP_TYPE);
    /**
     * Java runs static initializers in text order, so these instances exist before the maps
     * further down are created; the static block can only register them because it comes after
     * both.
     */
    public static IPInfoField RETURN_CODE           = new IPInfoField(Q_RETURN_CODE);
    public static IPInfoField IP_ADDRESS            = new IPInfoField(Q_IP_ADDRESS);
    public static IPInfoField COUNTRY               = new IPInfoField(Q_COUNTRY);
    public static IPInfoField REGION                = new IPInfoField(Q_REGION);
    public static IPInfoField TIMEZONE              = new IPInfoField(Q_TIMEZONE);  
    public static IPInfoField STATE                 = new IPInfoField(Q_STATE);  
    public static IPInfoField CITY                  = new IPInfoField(Q_CITY);  
    public static IPInfoField LATITUDE              = new IPInfoField(Q_LATITUDE);  
    public static IPInfoField LONGITUDE             = new IPInfoField(Q_LONGITUDE);  
    
    public static IPInfoField DMA                   = new IPInfoField(Q_DMA);  
    public static IPInfoField MSA                   = new IPInfoField(Q_MSA);  
    public static IPInfoField PMSA                  = new IPInfoField(Q_PMSA);  
    public static IPInfoField METRO_CITY            = new IPInfoField(Q_METRO_CITY);  
    public static IPInfoField METRO_STATE			= new IPInfoField(Q_METRO_STATE);
    public static IPInfoField METRO_DISTANCE		= new IPInfoField(Q_METRO_DISTANCE);
    
    public static IPInfoField CONTINENT             = new IPInfoField(Q_CONTINENT);  
    public static IPInfoField CONNECTION            = new IPInfoField(Q_CONNECTION);  
    public static IPInfoField LINE_SPEED            = new IPInfoField(Q_LINE_SPEED);  
    public static IPInfoField SECOND_LEVEL_DOMAIN   = new IPInfoField(Q_SECOND_LEVEL_DOMAIN);
    public static IPInfoField TOP_LEVEL_DOMAIN      = new IPInfoField(Q_TOP_LEVEL_DOMAIN);
    public static IPInfoField MESSAGE				= new IPInfoField(Q_MESSAGE);
    public static IPInfoField ZIP 					= new IPInfoField(Q_ZIP);
    /**
     * This instance is built with code 23, not Q_IP_ROUTING_TYPE (28), and IP_ROUTING_METHOD on
     * the next line is the same object, so intValue() returns 23 under either name.
     */
    public static IPInfoField IP_ROUTING_TYPE = new IPInfoField(Q_IP_ROUTING_METHOD);
    public static IPInfoField IP_ROUTING_METHOD 	= IP_ROUTING_TYPE;
    public static IPInfoField AOL							= new IPInfoField(Q_AOL);
    public static IPInfoField ASN                       = new IPInfoField(Q_ASN);
    public static IPInfoField CARRIER                   = new IPInfoField(Q_CARRIER);
    public static IPInfoField AREA_CODE                 = new IPInfoField(Q_AREA_CODE);
    public static IPInfoField SUCCESSFUL_METHOD         = new IPInfoField(Q_SUCCESSFUL_METHOD);
    public static IPInfoField UNSUCCESSFUL_METHOD       = new IPInfoField(Q_UNSUCCESSFUL_METHOD);
	public static IPInfoField MIDDLEBOX_TYPE            = new IPInfoField(Q_MIDDLEBOX_TYPE);
	public static IPInfoField WIRELESS_LATITUDE			= new IPInfoField(Q_WIRELESS_LATITUDE);
	public static IPInfoField WIRELESS_LONGITUDE		= new IPInfoField(Q_WIRELESS_LONGITUDE);
	public static IPInfoField WIRELESS_CITY				= new IPInfoField(Q_WIRELESS_CITY);
	public static IPInfoField WIRELESS_STATE			= new IPInfoField(Q_WIRELESS_STATE);
	public static IPInfoField WIRELESS_COUNTRY			= new IPInfoField(Q_WIRELESS_COUNTRY);

	/**
	 * Maps each display name, and each "_CF" name, to its instance; the "_CF" names point at
	 * instances that are already registered.
	 */
	private static Map strToInts = new HashMap();         
 	/**
 	 * Reverse of strToInts, from instance to name, read by getStr and toString; the "_CF" names
 	 * are never added here.
 	 */
 	private static Map strings = new HashMap();
	/**
	 * Maps a name to its own Vector of Integer LPT codes; names registered with a null list get no
	 * entry.
	 */
	private static Map stringToLPT = new HashMap();
	private static IPInfoField[] values = new IPInfoField[Q_MAX_VALUE + 1];

	/**
	 * Holds no state between registrations; each group below clears it and adds the codes for the
	 * next field before calling addToMaps.
	 */
	private static Vector lptList = new Vector(); // used to create the static arrays of required LPT lists in the Maps that are built below.

	// Static intializer that fills in the maps above
	static {
		lptList.clear();
		// These three pass null, so getLPTList returns null for "IPType", "ReturnCode" and
		// "IPAddress".
		addToMaps(Q_IP_TYPE,         IP_TYPE, "IPType", null);
		addToMaps(Q_RETURN_CODE,         RETURN_CODE, "ReturnCode", null);
		addToMaps(Q_IP_ADDRESS,         IP_ADDRESS, "IPAddress", null);
		lptList.add(new Integer(LPTTypeConstants.COUNTRY_CODE));
		// lptList is not cleared between Country, State and City, so each list extends the one
		// before: Country stores [COUNTRY_CODE], State stores [COUNTRY_CODE, STATE_CODE], and City
		// stores all three.
		addToMaps(Q_COUNTRY,         COUNTRY, "Country", lptList);
		
		lptList.add(new Integer(LPTTypeConstants.STATE_CODE));           // add state to country call
		addToMaps(Q_STATE,         STATE, "State", lptList);   
		
		lptList.add(new Integer(LPTTypeConstants.CITY_CODE));           // add city to state call
		addToMaps(Q_CITY,          CITY, "City", lptList);

		// Clears the list so Region does not inherit the country, state and city codes added
		// above.
		lptList.clear();
		lptList.add(new Integer(LPTTypeConstants.REGION_CODE));         
		addToMaps(Q_REGION,          REGION, "Region", lptList);
		
		lptList.clear();
		lptList.add(new Integer(LPTTypeConstants.COUNTRY_CODE));    
		lptList.add(new Integer(LPTTypeConstants.STATE_CODE));              // state is now required for this function
		lptList.add(new Integer(LPTTypeConstants.CITY_CODE));               // city is now required for this function
		addToMaps(Q_TIMEZONE,        TIMEZONE, "TimeZone", lptList);
		
		lptList.add(new Integer(LPTTypeConstants.CITY_CODE));
		addToMaps(Q_LATITUDE,        LATITUDE, "Latitude", lptList);
		// Latitude and Longitude are registered from the same lptList contents, and each gets its
		// own copy.
		addToMaps(Q_LONGITUDE,       LONGITUDE, "Longitude", lptList);
		
		lptList.clear();
		lptList.add(new Integer(LPTTypeConstants.DMA));           
		addToMaps(Q_DMA,         DMA, "DMA", lptList);
		
		lptList.clear();
		lptList.add(new Integer(LPTTypeConstants.MSA));           
		addToMaps(Q_MSA,          MSA, "MSA", lptList);
		
		lptList.clear();
		lptList.add(new Integer(LPTTypeConstants.PMSA));           
		addToMaps(Q_PMSA,          PMSA, "PMSA", lptList);
		
		lptList.clear();
		lptList.add(new Integer(LPTTypeConstants.COUNTRY_CODE));           // add country to city call
		lptList.add(new Integer(LPTTypeConstants.STATE_CODE));             // state is now required for this function
		lptList.add(new Integer(LPTTypeConstants.CITY_CODE));
		addToMaps(Q_METRO_CITY,          METRO_CITY, "MetroCity", lptList);  
		
		// MetroState and MetroDistance reuse MetroCity's list unchanged: [COUNTRY_CODE,
		// STATE_CODE, CITY_CODE].
		addToMaps(Q_METRO_STATE,          METRO_STATE, "MetroState", lptList);
		addToMaps(Q_METRO_DISTANCE,          METRO_DISTANCE, "MetroDistance", lptList);

		
		lptList.clear();
		lptList.add(new Integer(LPTTypeConstants.CONTINENT_CODE));
		addToMaps(Q_CONTINENT,          CONTINENT, "Continent", lptList);
	
		lptList.clear();
		lptList.add(new Integer(LPTTypeConstants.ZIP_CODE));           
		addToMaps(Q_ZIP,          ZIP, "Zip", lptList);
		// Add connection speed and line speed in these.
		
		lptList.clear();
		lptList.add(new Integer(LPTTypeConstants.CONNECTION_CODE));           
		addToMaps(Q_CONNECTION,          CONNECTION, "Connection", lptList);
		// LineSpeed shares Connection's list, which holds only CONNECTION_CODE.
		addToMaps(Q_LINE_SPEED,          LINE_SPEED, "LineSpeed", lptList);
		
		lptList.clear();
		lptList.add(new Integer(LPTTypeConstants.SLD_CODE));           
		addToMaps(Q_SECOND_LEVEL_DOMAIN,          SECOND_LEVEL_DOMAIN, "SecondLevelDomain", lptList);
		
		lptList.clear();
		lptList.add(new Integer(LPTTypeConstants.TLD_CODE));           
		addToMaps(Q_TOP_LEVEL_DOMAIN,          TOP_LEVEL_DOMAIN, "TopLevelDomain", lptList);
		
		lptList.clear();
		lptList.add(new Integer(LPTTypeConstants.MESSAGE_CODE));           
		addToMaps(Q_MESSAGE,              MESSAGE, "Message", lptList);
		
		lptList.clear();
		lptList.add(new Integer(LPTTypeConstants.MESSAGE_CODE));
		lptList.add(new Integer(LPTTypeConstants.IPROUTINGTYPE_CODE));
		// Both names register the same object; strToInts then resolves both names to it, but
		// strings keeps only the later name, "IPRoutingType", and values[23] and values[28] hold
		// the same instance.
		addToMaps(Q_IP_ROUTING_METHOD, IP_ROUTING_METHOD, "IPRoutingMethod", lptList); 
		addToMaps(Q_IP_ROUTING_TYPE, IP_ROUTING_TYPE, "IPRoutingType", lptList);

		lptList.clear();
		lptList.add(new Integer(LPTTypeConstants.AOLFLAG_CODE));
		addToMaps(Q_AOL,                       AOL, "AOL", lptList);
		
		lptList.clear();
		lptList.add(new Integer(LPTTypeConstants.ASN_CODE));
		addToMaps(Q_ASN,                       ASN, "ASN", lptList);
		
		lptList.clear();
		lptList.add(new Integer(LPTTypeConstants.ASN_CODE));
		// Carrier is registered with ASN_CODE, the same single code as ASN.
		addToMaps(Q_CARRIER,                       CARRIER, "Carrier", lptList);
		
		lptList.clear();
		lptList.add(new Integer(LPTTypeConstants.AREA_CODE));
		addToMaps(Q_AREA_CODE,                       AREA_CODE, "AreaCode", lptList);
		
		lptList.clear();
		lptList.add(new Integer(LPTTypeConstants.SUCCESSFULMETHOD));
		// The name includes "(s)", so get(String) and getLPTList match only that exact spelling.
		addToMaps(Q_SUCCESSFUL_METHOD, SUCCESSFUL_METHOD, "SuccessfulMethod(s)", lptList); 
		
		lptList.clear();
		lptList.add(new Integer(LPTTypeConstants.UNSUCCESSFULMETHOD));
		addToMaps(Q_UNSUCCESSFUL_METHOD, UNSUCCESSFUL_METHOD, "UnsuccessfulMethod(s)", lptList);
		
		lptList.clear();
		lptList.add(new Integer(LPTTypeConstants.MIDDLEBOX_TYPE));
		addToMaps(Q_MIDDLEBOX_TYPE, MIDDLEBOX_TYPE, "MiddleBoxType", lptList); 
		
		lptList.clear();
		lptList.add(new Integer(LPTTypeConstants.WIRELESS_LATITUDE));
		addToMaps(Q_WIRELESS_LATITUDE, WIRELESS_LATITUDE, "WlsLat", lptList); 
		lptList.clear();
		lptList.add(new Integer(LPTTypeConstants.WIRELESS_LONGITUDE));
		addToMaps(Q_WIRELESS_LONGITUDE, WIRELESS_LONGITUDE, "WlsLon", lptList);
		
		lptList.clear();
		lptList.add(new Integer(LPTTypeConstants.WIRELESS_CITY));
		addToMaps(Q_WIRELESS_CITY, WIRELESS_CITY, "WlsCity", lptList);
		
		lptList.clear();
		lptList.add(new Integer(LPTTypeConstants.WIRELESS_STATE));
		addToMaps(Q_WIRELESS_STATE, WIRELESS_STATE, "WlsState", lptList);
		
		lptList.clear();
		lptList.add(new Integer(LPTTypeConstants.WIRELESS_COUNTRY));
		addToMaps(Q_WIRELESS_COUNTRY, WIRELESS_COUNTRY, "WlsCountry", lptList);
		
		///////////////////// store all known correlation function codes

		lptList.clear();
		// These entries bypass addToMaps and write stringToLPT and strToInts directly, so values
		// and strings stay unchanged: get("Country_CF") returns COUNTRY, while COUNTRY.toString()
		// still gives "Country".
		lptList.add(new Integer(LPTTypeConstants.COUNTRY_CF));
		stringToLPT.put("Country_CF", new Vector(lptList));
		strToInts.put("Country_CF", COUNTRY);
		
		lptList.clear();
		lptList.add(new Integer(LPTTypeConstants.STATE_CF));
		stringToLPT.put("State_CF", new Vector(lptList));
		strToInts.put("State_CF", STATE);
		
		lptList.clear();
		lptList.add(new Integer(LPTTypeConstants.DMA_CF));
		stringToLPT.put("DMA_CF", new Vector(lptList));
		strToInts.put("DMA_CF", DMA);
		
		lptList.clear();
		lptList.add(new Integer(LPTTypeConstants.CONTINENT_CF));
		stringToLPT.put("Continent_CF", new Vector(lptList));
		strToInts.put("Continent_CF", CONTINENT);
		
		lptList.clear();
		lptList.add(new Integer(LPTTypeConstants.CITY_CF));
		stringToLPT.put("City_CF", new Vector(lptList));
		strToInts.put("City_CF", CITY);
		
		lptList.clear();
		lptList.add(new Integer(LPTTypeConstants.MSA_CF));
		stringToLPT.put("MSA_CF", new Vector(lptList));
		strToInts.put("MSA_CF", MSA);
		
		lptList.clear();
		lptList.add(new Integer(LPTTypeConstants.PMSA_CF));
		stringToLPT.put("PMSA_CF", new Vector(lptList));
		strToInts.put("PMSA_CF", PMSA);
		
		lptList.clear();
		lptList.add(new Integer(LPTTypeConstants.REGION_CF));
		stringToLPT.put("Region_CF", new Vector(lptList));
		strToInts.put("Region_CF", REGION);
		
		lptList.clear();
		lptList.add(new Integer(LPTTypeConstants.ZIP_CF));
		stringToLPT.put("Zip_CF", new Vector(lptList));
		strToInts.put("Zip_CF", ZIP);
		
		lptList.clear();
		lptList.add(new Integer(LPTTypeConstants.STATE_CF));
		lptList.add(new Integer(LPTTypeConstants.DMA_CF));
		// MetroCity_CF is the only correlation entry with two codes, [STATE_CF, DMA_CF]; each
		// entry stores a new Vector, so the next clear() does not empty it.
		stringToLPT.put("MetroCity_CF", new Vector(lptList));
		strToInts.put("MetroCity_CF", METRO_CITY);
		
		lptList.clear();
		lptList.add(new Integer(LPTTypeConstants.IPROUTINGTYPE_CF));
		stringToLPT.put("IPRoutingMethod_CF", new Vector(lptList));
		strToInts.put("IPRoutingMethod_CF", IP_ROUTING_METHOD);
		///////////////////// end codes
	}
	
    /**
     * @return the enumerated value associated with a string
     */
    public static IPInfoField get(String name) {
		// HashMap String keys match exactly and case-sensitively; an unknown name returns null.
		return (IPInfoField) strToInts.get(name);
    }
    
    /**
     * @return String associated with an enumerated value
     */
    public static String getStr(IPInfoField type) {
		// Returns null for any instance that addToMaps never registered.
		return (String) strings.get(type);
    }

	
	/**
	 * @return The LPT list given the string name of the field.
	 */
	public static Vector getLPTList(String fieldName) {
		// Returns the stored Vector itself, so all callers share one list per name; returns null
		// for an unknown name and for the three fields registered with no list.
		return (Vector) stringToLPT.get(fieldName);
	}
    
	/**
	 * Constructor, performed only during class initialization
	 */
    protected IPInfoField(int value) {
        // Only stores the code; the name, array slot and LPT list are attached later by addToMaps.
        m_fieldVal = value;
    }

	/**
	 * @return Convert the integer value to a class instance.
	 * @param index the index of the enumerated value to return.
	 */
	protected static IPInfoField get(int index) {
		// Slot 37 holds null; a negative index or one above 37 throws
		// ArrayIndexOutOfBoundsException.
		return values[index];
	}
    
	/**
	 * @return The integral value of this object
	 */
    public int intValue() { 
		return m_fieldVal; 
	}
	
	public int hashCode() { 
		// The hash is the integer code, so the aliased routing instance hashes to 23.
		return intValue(); 
	}
	
	public String toString() { 
		// Resolved through the strings map, so IP_ROUTING_METHOD prints "IPRoutingType", the name
		// registered last for that instance.
		return (String) getStr(this); 
	}
    
    private int m_fieldVal;

	/**
	 * a utility method used to create static arrays of name-int value pairs in the class intializer above.
	 */
	private static void addToMaps(int index, IPInfoField field, String name, Vector lpts) {
		// A repeated name or instance overwrites the earlier entry, so the order of calls in the
		// static block decides which entry remains.
		strToInts.put(name, field);
		strings.put(field, name);
		// Stores a copy because the caller passes the shared lptList, which the static block keeps
		// clearing and refilling.
		if (lpts != null) stringToLPT.put(name, new Vector(lpts));
    	values[index] = field;
	}

}
