package com.zalroto.geopoint.gpf.delta;

import com.zalroto.geopoint.gpf.FileHeader;
import com.zalroto.geopoint.gpf.NetBlock;
import com.zalroto.geopoint.gpf.io.GPFInputStream;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Class used to read a patch file and fire events for each contained record.
 */
public class PatchFileReader extends DeltaEventSource {
    /**
     * Read all DeltaEvents from the specified input stream and fire events.
     *
     * @param in
     * @throws IOException
     */
    public void readFrom(InputStream in) throws IOException {
        // Wraps the stream in a new GPFInputStream on every call, and closes nothing.
        readFrom(new GPFInputStream(in));
    }

    /**
     * Read all DeltaEvents from the specified GPFInputStream and fire events.
     *
     * @param in
     * @throws IOException
     */
    public void readFrom(GPFInputStream in) throws IOException {
        while (readOneFrom(in)) ;
    }

    /**
     * Read a single DeltaEvent from the specified GPFInputStream and fire it.
     *
     * @return true if a DeltaEvent was read from the GPFInputStream.
     * @throws IOException
     */
    public boolean readOneFrom(GPFInputStream in) throws IOException {
        // kind is null for an unrecognized ID and falls through to the final else.
        DeltaEvent.Kind kind;
        int index;
        // Each record is a UTF kind ID, an int index, then one serialized object. EOF before the
        // object ends the patch cleanly; EOF inside it propagates.
        try {
            // Read the next kind ID (string) from the stream
            kind = DeltaEvent.Kind.valueOf(in.readUTF());
            // Read the next index from the stream
            index = in.readInt();
        } catch (EOFException ex) {
            // no more DeltaEvents to read
            return false;
        }

        // Read the appropriate object based on the kind of the event
        if (kind == DeltaEvent.ADD_NETBLOCK) {
            // add NetBlock
            NetBlock netBlock = (NetBlock) in.readObject();
            fireAddNetBlock(index, netBlock);
        } else if (kind == DeltaEvent.DEL_NETBLOCK) {
            // delete NetBlock
            NetBlock netBlock = (NetBlock) in.readObject();
            fireDeleteNetBlock(index, netBlock);
        } else if (kind == DeltaEvent.REP_NETBLOCK) {
            // replace NetBlock
            NetBlock netBlock = (NetBlock) in.readObject();
            fireReplaceNetBlock(index, netBlock);
        } else if (kind == DeltaEvent.REP_FILEHEADER) {
            // replace FileHeader
            FileHeader fileHeader = (FileHeader) in.readObject();
            fireReplaceFileHeader(index, fileHeader);
        } else {
            // unknown kind (ERROR)
            throw new NullPointerException("null DeltaEvent.Kind");
        }
        // Returning true makes readFrom keep reading until a record start hits EOF.
        return true;
    }
}
