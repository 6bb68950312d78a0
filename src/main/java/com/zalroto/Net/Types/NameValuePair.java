package com.zalroto.Net.Types;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A name value pair in a name value pair result set
 */
public class NameValuePair implements Serializable 
{
	static final String id = "@(#) $RCSfile$ $Revision: 42 $ $Date: 2003-07-18 13:58:40 -0700 (Fri, 18 Jul 2003) $";

    /**
     * Constructor
     */
    public NameValuePair() {}
    
    /**
     * Constructor
     * @param name
     * @param value
     */    
    public NameValuePair(String name, byte[] value) { 
	// The value array is kept as given, not copied.
	m_name = name;
	m_value = value;
    }
      //read the next field
		public Object read(InputStream is) throws IOException
    {
			NameValuePair instance = new NameValuePair();
			// Wire order: name as QString, then value as QData.
			instance.setName(((QString) (new QString()).read(is)).getString());
			// A value written as null reads back as a zero-length array.
			instance.setValue(((QData) (new QData()).read(is)).value());
			return instance;		
		}
    //write the field
		public void write(OutputStream os) throws IOException
    {
      // A null name fails here; the default "" writes as length 0.
      new QString(m_name).write(os);
      new QData(m_value).write(os);
		}

		public void setName(String name)
		{
			m_name = name;
		}
		
		public void setValue(byte[] bytes)
		{
			m_value = bytes;
		}
		
		public String getName()
		{
			return m_name;
		}
		
		public byte[] getValue()
		{
			return m_value;
		}
    
	private String m_name = ""; // name
	private byte[] m_value = null;  // value as a byte array
}
