/*
 * A name and value string pair that reads and writes itself as two consecutive QString values,
 * name first, and prints as "name = value". read fills this instance's fields from the stream and
 * also returns a new NVPair holding the same strings.
 */
package com.zalroto.Util;

import com.zalroto.Net.Types.QString;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/** 
 *A class to simulate a (name value) pair.
 */
public class NVPair
{
	/** CVS version identifier */
  static final String id= "@(#) $RCSfile$ everest $Revision: 2 $ $Date: 2003-04-22 16:45:36 -0700 (Tue, 22 Apr 2003) $";

	String m_name;
	String m_value;
	
	/**
	 *  No-arg constructor
	 */
	public NVPair()
	{
	}

	/**
	 *  default const
	 */
	public NVPair(String name, String val)
	{
		m_name = name;
		m_value = val;
	}
	
	/**
	 *  Reads name, value
	 */
	public NVPair read(InputStream in) throws IOException
	{
		// The name is read before the value, matching the order used by write.
		m_name = ((QString)(new QString().read(in))).toString();
		m_value = ((QString)(new QString().read(in))).toString();
		return new NVPair(m_name,m_value);
	}
	
	/**
	 *  Writes name, value
	 */
	public void write(OutputStream out) throws IOException
	{
		new QString(m_name).write(out);
		new QString(m_value).write(out);
	}

	/**
	 *  Print
	 */
	public void print(PrintStream out) throws IOException
	{
		// A null stream prints nothing, and a null name or value leaves a gap; for example, a null
		// value prints "key = ".
		if (out == null) return;
		
	  if (m_name != null) out.print(m_name);
	  out.print(" = ");
	  if (m_value != null) out.print(m_value);
	}
}
