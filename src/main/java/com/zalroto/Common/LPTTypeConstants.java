package com.zalroto.Common;

/**
 * Interface declaring integer constants for each LPT/correlation Function code.
 * Please add new LPTs to the end of block marked "Per the spec".
 */
public interface LPTTypeConstants
{
	/**
	 * Interface fields are implicitly public static final compile-time constants, so classes using
	 * them inline the numbers. Changing a value requires recompiling those classes.
	 */
	final int MIN_VALUE = 0;
	
	// -----------------------
	// Per the spec:  Begin
	// -----------------------
	final int VALID               = 0; // The VALID "LPT" has code of zero.
	final int CONTINENT_CODE      = 1;
	final int REGION_CODE         = 2;
	final int COUNTRY_CODE        = 3;
	final int STATE_CODE          = 4;
	final int CITY_CODE           = 5;
	final int DMA                 = 6;
	final int MSA                 = 7;
	final int PMSA                = 8;
	final int LONGITUDE           = 9;
	final int LATITUDE            = 10;
	final int CITY_CF         = 11; // Correlation Functions begin with 11
	final int STATE_CF        = 12;
	final int COUNTRY_CF      = 13;
	final int REGION_CF       = 14;
	final int CONTINENT_CF    = 15;
	final int MSA_CF          = 16;
	final int DMA_CF          = 17;
	final int PMSA_CF         = 18;
	final int COORDINATE_CF   = 19;
	final int ZIP_CODE            = 20;
	/**
	 * Correlation codes after 19 are spread among the plain codes (21, 27, 34) rather than kept in
	 * one block.
	 */
	final int ZIP_CF              = 21;
	final int CONNECTION_CODE         = 22;
	final int MESSAGE_CODE = 23;
	final int SLD_CODE = 24;
	final int TLD_CODE = 25;
	
	// In the spec the equivalent prefix is "IRT".
	public final int IPROUTINGTYPE_CODE = 26;
	public final int IPROUTINGTYPE_CF = 27;
	
	final int AOLFLAG_CODE        = 28;
	final int ASN_CODE            = 29;
	final int AREA_CODE           = 30;

	final int SUCCESSFULMETHOD          = 31;
	final int UNSUCCESSFULMETHOD        = 32;
	final int MIDDLEBOX_TYPE			= 33;
	final int MIDDLEBOX_TYPE_CF			= 34;
	final int	WIRELESS_LATITUDE =	35;
	final int	WIRELESS_LONGITUDE = 36;
	final int	WIRELESS_CITY=37;
	final int	WIRELESS_STATE=38;
	final int WIRELESS_COUNTRY=39;

	// -----------------------
	// Per the spec:  End
	// -----------------------
	
	final int MAX_VALUE = 40; // equal to the last item + 1
}
