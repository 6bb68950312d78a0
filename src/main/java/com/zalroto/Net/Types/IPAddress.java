/*
 * Holds an IPv4 address as four bytes, most significant first, and converts between dotted-quad
 * strings, signed int, unsigned long and the reverse-DNS zone name. The int, long and string
 * constructors fill the byte array. equals and hashCode compare through toInt, and read and write
 * move the raw four bytes on a stream. Static helpers convert single bytes and int or long values
 * without an instance.
 */
package com.zalroto.Net.Types;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

public class IPAddress implements Serializable {

	/**
	 * Null only after the no-arg constructor, where toString and reverseZoneAddress return an
	 * empty string.
	 */
	private byte[] fBytes = null;
	
	/**
	 * Constructor
	 */
	public IPAddress() {
	}
	
	/**
	 * Keeps the caller's array as given, with no length check.
	 */
	public IPAddress(byte[] bytes) {
		fBytes = bytes;
	}
	
	/**
	 * Create from network (binary) form
	 * @param ip
	 */
	public IPAddress(int ip) {
		fBytes = new byte[4];
		for (int i=0; i < 4; ++i)
		{
			// Masking keeps the top octet and the shift moves it down, then ip is shifted left so
			// the next octet is on top; 0xC0A80101 yields 192, 168, 1, 1.
			fBytes[i] = (byte)((ip & 0xff000000) >> 24);
			ip <<= 8;
		}
	}
	
	public IPAddress(long ip) {
		initLong(ip);
	}
	
	/**
	 * Constructor
	 * @param ip as either a dotted quad or a single number
	 * @throws UnknownHostException
	 */
	public IPAddress(String ip) throws UnknownHostException {
	
		String msg = "Bad IP: '"+ ip + "'";
		 StringTokenizer tokenizer = new StringTokenizer(ip, ".");
		
		int numTokens = tokenizer.countTokens();
		 // One token is parsed as a numeric address and four tokens as octets from 0 to 255; any
		 // other count, such as "10.0.1", throws UnknownHostException.
		 if (numTokens == 1)
		 {
		 	// try as a long string (works for int also, since java long is plenty big)
		 	try
		 	{
		 		initLong(Long.parseLong(ip));
		 	}
		 	catch (NumberFormatException ex)
		 	{
		 		throw new UnknownHostException(msg);
		 	}
		 }
		 else if (numTokens == 4)
		 {
			fBytes = new byte[4];
			int i = 0;
			try
			{
				for (i = 0; i < 4; ++i)
				{
					String token = tokenizer.nextToken();
					int val = Integer.parseInt(token);
					if (val < 0 || val > 255)
						throw new UnknownHostException(msg);
					fBytes[i] = (byte)val;
				}
			}
			catch (NumberFormatException ex) {
				throw new UnknownHostException(msg);
			}
		}
		else
			throw new UnknownHostException(msg);
	}

	@Override
	public boolean equals(Object rhs) {
		if (!(rhs instanceof IPAddress))
			return false;
		else
			return toInt() == ((IPAddress) rhs).toInt();
	}

	@Override
	public int hashCode() {
		return toInt();
	}
	
	public byte[] getAddress() {
		return fBytes;
	}
	
	public Object read(InputStream is) throws IOException {
		byte[] tmp = new byte[4];
		// readFully waits for all four bytes and throws EOFException if the stream ends first; the
		// result is a new object, not this one.
		new DataInputStream(is).readFully(tmp);
		IPAddress ip = new IPAddress(tmp);
		return ip;
	}
	
	public void write(OutputStream os) throws IOException {
		os.write(fBytes);
	}
	
	@Override
	public String toString() {
		if (fBytes == null)
			return "";	
		StringBuffer buf = new StringBuffer(15);
		buf.append(getVal(fBytes[0])).append('.');
		buf.append(getVal(fBytes[1])).append('.');
		buf.append(getVal(fBytes[2])).append('.');
		buf.append(getVal(fBytes[3]));	
		return buf.toString();
	}

	/**
	 * Convert to an int (binary form)
	 * @return the int.
	 */
	public int toInt() {
		return toInt(fBytes);
	}

	/**
	 * Converts to a long
	 * @return the long
	 */
	public long toLong() {
		return toLong(fBytes);
	}

	private long toLong(byte[] bytes) {
		long ret = 0;
		for (int i=0; i < 4; ++i) {
			ret *= 256;
			ret += getVal(bytes[i]);
		}
		return ret;
	}
	
	public static String intToString(int ip)
	{
		StringBuffer buf = new StringBuffer(16);
		for (int i=0; i < 4; ++i)
		{
			buf.append(getVal((byte) ((ip & 0xff000000) >> 24))).append('.');
			ip <<= 8;
		}
		// Removes the trailing dot the loop leaves after the last octet.
		buf.deleteCharAt(buf.length()-1);
		return buf.toString();
	}

	public String reverseZoneAddress() {
		
		if (fBytes == null)
			return "";
		StringBuffer buf = new StringBuffer(15);
		for (int i=2; i >= 0; --i)
			buf.append(getVal(fBytes[i])).append('.');
		return buf.append("in-addr.arpa").toString();
	}


	/**
	 * Reads a byte as unsigned, so -64 becomes 192.
	 */
	public static int getVal(byte byt)
	{
		if (byt >= 0)
			return (int) byt;
		else
			return (int) (256 + byt);
	}

	public static int longToInt(long lNi) {
		// Keeps the low 32 bits, so 3232235777 becomes -1062731519.
		return (int) lNi;
	}

	public static long intToLong(int niNum)
	{
		//By default all integer values are considered signed. So in order to get the unsigned values
		// in the same magnitude as that of the long values we should get it by addition to its mod
		// with 2^32
		long unsignedValue=niNum;
		// Adds 2^32 to negatives, so -1 becomes 4294967295.
		if(niNum<0)
			unsignedValue=niNum+4294967296L;
		return unsignedValue;
	}
	
	private void initLong(long ip)
	{
		fBytes = new byte[4];
		for (int i=0; i < 4; ++i)
		{
			// Takes the low octet as a remainder and fills from the last index backward;
			// 3232235777 puts 1, 1, 168, 192 into indexes 3 down to 0.
			fBytes[3-i] = toByte((int) (ip - (ip / 256) * 256));
			ip /= 256;
		}
	}

	/**
	 * Maps 128..255 onto -128..-1, e.g. 192 to -64.
	 */
	private static byte toByte(int b) {
		if (b <= 127)
			return (byte) b;
		else
			return (byte) (b - 256);
	}

	private int toInt(byte[] bytes) {
		int ret = 0;
		for (int i=0; i < 4; ++i) {
			int shiftBy = (3-i)*8;
			int bval = getVal(bytes[i]);
			ret = ret | (bval << shiftBy);
		}
		return ret;
	}
	
	/**
	 * Prints the int and long forms of the first argument and the round trips through the long
	 * constructor and the static converters.
	 */
	public static void main(String[] args)
	{
		try
		{
			IPAddress ip = new IPAddress(args[0]);
			int ipInt = ip.toInt();
			System.out.println("Int Ip = "+ipInt);
			System.out.println("Long Ip = "+ip.toLong());
			IPAddress ip1=new IPAddress(ip.toLong());
			System.out.println("String Ip = "+ip1);
			System.out.println("int Ip from longToInt = "+longToInt(ip.toLong()));
			System.out.println("long Ip from intToLong = "+intToLong(ipInt));
		}
		catch (UnknownHostException ex)
		{
			System.out.println(ex);
		}
		
	}

}
