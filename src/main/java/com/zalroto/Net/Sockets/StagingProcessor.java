/*
 * StreamProcessor subclass that keeps a Sequence configured for QByte elements.
 */
package com.zalroto.Net.Sockets;

import com.zalroto.Net.Types.QByte;
import com.zalroto.Net.Types.Sequence;

import java.io.InputStream;
import java.io.OutputStream;

public class StagingProcessor extends StreamProcessor
{

	static final String id = "@(#) $RCSfile$ everest $Revision: 72 $ $Date: 2003-12-05 11:51:35 -0800 (Fri, 05 Dec 2003) $";

	public StagingProcessor(InputStream _in, OutputStream _out, boolean trace)
	{

		super(_in, _out, trace);
		// The field initializer has already run once super returns, so the Sequence exists here.
		m_commonSequence.setSerializable(new QByte());
	}

	private Sequence m_commonSequence = new Sequence();

}
