package com.zalroto.geopoint.gpf.delta;

import com.zalroto.foundation.QVError;
import com.zalroto.geopoint.gpf.io.GPFOutputStream;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Utility class for writing DeltaEvents to an output stream.
 */
public class PatchFileScribe implements DeltaListener {
    private GPFOutputStream fStream = null;

    /**
     * Wraps the given stream, which this class never closes.
     */
    public PatchFileScribe(OutputStream out) {
        fStream = new GPFOutputStream(out);
    }

    //
    // <DeltaListener>
    //

    public void addNetBlock(DeltaEvent e) {
        writeEvent(e);
    }

    public void deleteNetBlock(DeltaEvent e) {
        writeEvent(e);
    }

    public void replaceFileHeader(DeltaEvent e) {
        writeEvent(e);
    }

    public void replaceNetBlock(DeltaEvent e) {
        writeEvent(e);
    }

    //
    // </DeltaListener>
    //

    private void writeEvent(DeltaEvent e) throws QVError {
        // Fields go out in the order readOneFrom reads them. IO failures become QVError because
        // listener methods cannot throw IOException.
        try {
            // write the DeltaEvent Kind ID
            fStream.writeUTF(e.getKind().toString());
            // write the event's object index
            fStream.writeInt(e.getIndex());
            // write the event's object
            fStream.writeObject(e.getObject());
            // flush to ensure all objects are written
            fStream.flush();
        } catch (IOException ex) {
            // QVError is unchecked RuntimeException
            throw new QVError(ex);
        }
    }
}
