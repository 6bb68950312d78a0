/*
 * Carries one field result: a field identified either by an IPInfoField code or by a free-form
 * name, its geo text as bytes, and an integer confidence. write emits a four-byte field code,
 * where 255 is followed by the name as a length-prefixed string. Next come the length-prefixed geo
 * bytes and a four-byte confidence. read decodes that layout into a new instance.
 */
package com.zalroto.Net.Types;

import com.zalroto.Common.IPInfoField;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NameValueCFTuple implements Serializable
{
  static final String id = "@(#) $RCSfile$ everest $Revision: 492 $ $Date: 2009-05-04 15:10:38 -0700 (Mon, 04 May 2009) $";
  /**
   * CTOR
   * @param nvTuple to copy
   */
  public NameValueCFTuple(NameValueCFTuple nvTuple)
  {
    // Geo text is copied by re-encoding through a String, so the copy does not share the source's
    // byte array.
    m_fieldName = nvTuple.getFieldName();
    m_newFieldName = nvTuple.m_newFieldName;
    String tmpGeo = nvTuple.getGeoInfo();
    if (tmpGeo != null)
      m_geoInfo = tmpGeo.getBytes();
    m_confidence = nvTuple.getConfidence();
  }
  /**
   * Default ctor
   */
  public NameValueCFTuple()
  {
    m_fieldName = null;
    m_geoInfo = null;
    m_confidence = 0;
  }

	public int getConfidence()
	{
		return m_confidence;
	}

	public void setConfidence(int confidence)
	{
		m_confidence = confidence;
	}

	public String getGeoInfo()
	{
    // An unset geo value reads as an empty string.
    if (m_geoInfo != null)
		  return new String(m_geoInfo);
    else
      return new String("");
	}

  public void setGeoInfo(String geoInfo)
  {
    // A null argument leaves the previous value unchanged.
    if (geoInfo != null)
    {
      m_geoInfo = geoInfo.getBytes();
    }
  }

	public void setGeoInfo(byte[] geoInfo)
	{
		m_geoInfo = geoInfo;
	}

  public IPInfoField getFieldName()
  {
    return m_fieldName;
  }

  public void setFieldName(IPInfoField fieldName)
  {
    m_fieldName = fieldName;
  }

  public void setNewFieldName(String newField) {
		m_newFieldName = newField;
  }
  
  public String getNewFieldName()
  {
    if (m_newFieldName == null) {
    	// Falls back to the enum's text when no name was set; with neither set this throws
    	// NullPointerException.
    	return m_fieldName.toString();
    }
    else {
    	return m_newFieldName;
    }
  }

	private static class FieldReader extends IPInfoField {
		FieldReader() { super(0); }
		public static IPInfoField getEnum(int code)
		{
			// Maps a numeric wire code to its IPInfoField value.
			return IPInfoField.get(code);
		}
	}

	// read this object from an input stream
	public Object read(InputStream is) throws IOException
	{
		NameValueCFTuple newNameValueCFTuple = new NameValueCFTuple();
		QInteger fieldInt = (QInteger) (new QInteger()).read(is);
		int rcIndex = fieldInt.intValue();
		// 255 marks a field sent by name
		if (rcIndex == 255)
			newNameValueCFTuple.setNewFieldName(((QString) (new QString()).read(is)).getString());
		else
			newNameValueCFTuple.setFieldName(FieldReader.getEnum(rcIndex));
		// Read as a string while write emits raw QData; both are a four-byte length followed by
		// that many bytes.
		QString geoStr = (QString) (new QString()).read(is);
    newNameValueCFTuple.setGeoInfo(geoStr.getString());
    QInteger conf = (QInteger) (new QInteger()).read(is);
    newNameValueCFTuple.setConfidence(conf.intValue());
		return newNameValueCFTuple;
	}

	// write this object to an output stream
	public void write(OutputStream os) throws IOException
	{
    if (m_newFieldName != null) {
      // 255 marks a field sent by name
      new QInteger(255).write(os);
      new QString(m_newFieldName).write(os);
    }
    else {
      // Needs a field code whenever no name is set.
      new QInteger(m_fieldName.intValue()).write(os);
    }
		// A null geo array is written as length 0 and reads back as an empty string.
		new QData(m_geoInfo).write(os);
		new QInteger(m_confidence).write(os);
	}

  @Override
  public String toString() 
  {
    if (m_newFieldName != null) {
			return m_newFieldName;
		}
		else {
			// Coded fields print field, geo text and confidence joined by colons, while named
			// fields print only the name.
			return (m_fieldName + ":" + getGeoInfo() + ":" + (new Integer(m_confidence)).toString());
		}
  }

	private IPInfoField m_fieldName = null;
	private String m_newFieldName = null;
	private byte[] m_geoInfo;
	private int m_confidence = 0; 
}
