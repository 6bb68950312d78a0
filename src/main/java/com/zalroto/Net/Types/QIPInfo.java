/*
 * Holds a reply made of a return code and a Sequence of NameValueCFTuple results. It is written as
 * a four-byte code followed by the sequence. read ignores this instance's fields and returns a new
 * one.
 */
package com.zalroto.Net.Types;

import com.zalroto.Common.ZalrotoReturnCode;
import com.zalroto.foundation.QVLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class QIPInfo implements Serializable {

	private ZalrotoReturnCode m_retCode;
	private Sequence m_nameValuePairs;
	private QVLog.Logger m_log = QVLog.getLogger(getClass());

	/**
	 * Constructor
	 */
	public QIPInfo()
	{
	}
	public ZalrotoReturnCode getRetCode() {
		return m_retCode;
	}

	public void setRetCode(ZalrotoReturnCode returnCode) {
		m_retCode = returnCode;
	}

	public Sequence getNameValuePairs() {
		return m_nameValuePairs;
	}

	public NameValueCFTuple[] getArray() {
		// Needs the pairs to be set; the sequence's elements are copied into a new typed array.
		return (NameValueCFTuple[])m_nameValuePairs.getElements().toArray(new NameValueCFTuple[0]);
	}

	public void setNameValuePairs(Sequence nameValuePairs) {
		m_nameValuePairs = nameValuePairs;
	}

	private static class ReturnCodeReader extends ZalrotoReturnCode {
		ReturnCodeReader() { super(0); }
		/**
		 * Maps the numeric wire code to its ZalrotoReturnCode value.
		 */
		public static ZalrotoReturnCode getEnum(int code) {
			return ZalrotoReturnCode.get(code);
		}
	}

	// read this object from an input stream
	public Object read(InputStream is) throws IOException {
		QIPInfo retVal = new QIPInfo();
		QInteger rcInt = (QInteger) (new QInteger()).read(is);
		int rc = rcInt.intValue();
		ZalrotoReturnCode rcObj = ReturnCodeReader.getEnum(rc);
		retVal.setRetCode(rcObj);

		if (m_log.isDebugEnabled())
			m_log.debug("Return code: "+retVal.getRetCode());

		Sequence seq = new Sequence();
		// Sets a NameValueCFTuple as the element type before the sequence is read.
		seq.setSerializable(new NameValueCFTuple());
		// read returns a new Sequence, which replaces the one holding the element type.
		seq = (Sequence) seq.read(is);
		retVal.setNameValuePairs(seq);

		if (m_log.isDebugEnabled())
			m_log.debug("Pairs: "+retVal.getNameValuePairs());

		return retVal;
	}

	// write this object to an output stream
	public void write(OutputStream os) throws IOException {
		// Both the return code and the pairs must be set before write.
		new QInteger(m_retCode.intValue()).write(os);
		m_nameValuePairs.write(os);
	}

	@Override
	public String toString() {
		return new StringBuilder("Return Code: ").append(m_retCode).append("\n")
			.append("Pairs: ").append(m_nameValuePairs).toString();
	}
}
