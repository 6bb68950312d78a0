package com.zalroto.Util;

/**
 * Base64 encoding and decoding of byte arrays (the standard alphabet, with padding).
 */
public class Base64
{
	public static String encode(byte[] data)
	{
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	/**
	 * @throws IllegalBase64Exception if the text is not Base64
	 */
	public static byte[] decode(String s) throws IllegalBase64Exception
	{
		try
		{
			return java.util.Base64.getDecoder().decode(s);
		}
		catch (IllegalArgumentException e)
		{
			throw new IllegalBase64Exception(e.getMessage());
		}
	}
}
