package com.zalroto.geopoint.gpf.delta;

import com.zalroto.foundation.QVError;
import com.zalroto.geopoint.gpf.NetBlock;
import com.zalroto.geopoint.gpf.io.GPFInputStream;
import com.zalroto.geopoint.gpf.io.GPFOutputStream;

import java.io.EOFException;
import java.io.IOException;

/**
 * DeltaScribe which applies DeltaEvents to a GPF file and streams each
 * DeltaEvent as it is applied to an output stream.
 */
public class MergeLPTDeltaScribe implements DeltaListener {
    // the index of the objects read from the input stream
    private int fInputIndex = 0;

    /**
     * Event indexes are input-file positions, and input is read only forward. Events must arrive
     * in non-decreasing index order, and each object before an event's index is copied through
     * unchanged.
     */
    private GPFInputStream fInputStream = null;
    private GPFOutputStream fOutputStream = null;

    public MergeLPTDeltaScribe(GPFInputStream in, GPFOutputStream out) {
        fInputStream = in;
        fOutputStream = out;
    }

    // < DeltaListener

    public void addNetBlock(DeltaEvent e) {
        // Nothing is consumed from the input, so the new block is written ahead of the input
        // object at this index.
        syncInputToEventIndex(e.getIndex());
        // insert the event object
        writeEventObject(e);
    }

    public void deleteNetBlock(DeltaEvent e) {
        // The input must still hold a block at this index. It is consumed and nothing is written,
        // so it is dropped from the output.
        syncInputToEventIndex(e.getIndex());
        // read the objects from the input file
        NetBlock oldNetBlock = (NetBlock) readInputObject();
        // the net block to delete, as given by the event
        NetBlock netBlock = (NetBlock) e.getObject();
        // Only the data checksum is checked; the addresses of the deleted block are not compared.
        if (oldNetBlock.getAdler32() != netBlock.getAdler32()) {
            throw new QVError("checksum verification error at index " + fInputIndex);
        }
    }

    // > DeltaListener

    /**
     * Read the next object from the input stream.
     *
     * @return the next object in the input stream, or null when the end of file is reached
     */
    private Object readInputObject() {
        Object obj = null;
        try {
            // fInputIndex counts objects read, so it equals the index of the next unread object.
            // After the header it is 1.
            obj = fInputStream.readObject();
            // keep track of the index of objects read
            ++fInputIndex;
        } catch (EOFException ex) {
            // we have reached EOF
            obj = null;
        } catch (IOException ex) {
            // QVError is unchecked RuntimeException
            throw new QVError(ex);
        }
        return obj;
    }

    // < DeltaListener

    public void replaceFileHeader(DeltaEvent e) {
        // At index 0 the input header is consumed and the patch header written in its place.
        syncInputToEventIndex(e.getIndex());
        // skip the FileHeader in the input file
        readInputObject();
        // replace event object
        writeEventObject(e);
    }

    public void replaceNetBlock(DeltaEvent e) {
        syncInputToEventIndex(e.getIndex());
        // skip the NetBlock in the input file
        readInputObject();
        // replace the event object
        writeEventObject(e);
    }

    // > DeltaListener

    /**
     * Writes all remaining objects from the input stream to the output stream,
     * starting at the current input stream index up to the end of the
     * data stream.
     */
    public void syncInputToEOF() {
        Object o;
        while ((o = readInputObject()) != null) {
            try {
                fOutputStream.writeObject(o);
            } catch (IOException ex) {
                throw new QVError(ex);
            }
        }
    }

    /**
     * Copies each input object before eventIndex to the output and does nothing once the input is
     * at or past it.
     */
    private void syncInputToEventIndex(int eventIndex) {
        // sync the input to the current event's index
        while (fInputIndex < eventIndex) {
            // read the next object from the input stream
            Object obj = readInputObject();

            // insert the old object into the output stream
            try {
                fOutputStream.writeObject(obj);
            } catch (Exception e) {
                throw new QVError(e);
            }
        }

    }

    private void writeEventObject(DeltaEvent e) throws QVError {
        try {
            fOutputStream.writeObject(e.getObject());
            // flush to ensure all objects are written to the output stream
            fOutputStream.flush();
        } catch (IOException ex) {
            // QVError is unchecked RuntimeException
            throw new QVError(ex);
        }
    }
}
