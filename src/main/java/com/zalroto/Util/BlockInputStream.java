package com.zalroto.Util;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 *  A filter that forces full read of a block of data.
 **/
public class BlockInputStream extends FilterInputStream
{
    /** CVS version identifier */
    static final String id = 
    "@(#) $RCSfile$ everest $Revision: 2 $ $Date: 2003-04-22 16:45:36 -0700 (Tue, 22 Apr 2003) $";

    /**
     *  Constructor
     * @param in The InputStream
     */
    public BlockInputStream(InputStream in)
    {
        super(in);
    }

    
    /**
     *  read to array
     *  
     * @param b The array
     * @return Number of bytes read
     * @throw IOException
     * @throw EOFException
     * */
    public int read(byte[] b) throws IOException
    {
        return(read(b, 0, b.length));
    }
    
    /**
     *  read to array
     *  
     * @param b The array
     * @param off The offset
     * @param len The length
     * @return Number of bytes read
     * @throw IOException
     * @throw EOFException
     */
    public int read(byte[] b, int off, int len) throws IOException
    {
        int sofar = 0;
        // Loops because one underlying read may return fewer bytes than asked for. Reaching end of
        // stream before len bytes is an error, not a short count.
        while(len > sofar)
        {
            int n = super.read(b, off + sofar , len - sofar);
            if(n == -1)
            {
                throw new EOFException();
            }
            sofar += n;
        }
        // The result is always len. A len of zero returns 0 without reading.
        return(len);
    }
}
