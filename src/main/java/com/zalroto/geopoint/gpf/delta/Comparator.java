package com.zalroto.geopoint.gpf.delta;

import com.zalroto.geopoint.gpf.FileHeader;
import com.zalroto.geopoint.gpf.NetBlock;
import com.zalroto.geopoint.gpf.io.GPFInputStream;

import java.io.EOFException;
import java.io.IOException;

/**
 * GPF File compare utility which generates events that capture
 * differences in the files.
 */
public class Comparator extends DeltaEventSource {
    // sentinel returned by readBlock once a stream reaches its end
    private static final NetBlock eofBlock = new NetBlock(-1, -1, null);

    /**
     * Compares two GPF files, dispatches the appropriate delta events, and
     * returns the number of events fired.
     *
     * @param fromIn
     * @param toIn
     * @return
     * @throws IOException
     */
    public int diff(GPFInputStream fromIn, GPFInputStream toIn)
            throws IOException {
        int index;
        int eventCount = diffFileHeaders(fromIn, toIn);
        // read the first block
        NetBlock oldNetBlock = readBlock(fromIn);
        // Index 0 is the file header, so the first block is at 1. The index counts old-file
        // positions and advances only when an old block is consumed.
        index = 1;

        NetBlock newNetBlock = readBlock(toIn);

        // readBlock returns the same sentinel object every time, so identity marks the end of each
        // stream.
        while ((oldNetBlock != eofBlock) || (newNetBlock != eofBlock)) {
            long startIP = newNetBlock.getStartIP().toLong();
            // get all old ip blocks that start before the new ip block starts
            while (oldNetBlock.getStartIP().toLong() < startIP) {
                // An old block that starts before the current new block has no counterpart and is
                // deleted.
                fireDeleteNetBlock(index, oldNetBlock);
                ++eventCount;

                oldNetBlock = readBlock(fromIn);
                ++index;
            }

            // With the same start, equal blocks emit nothing. The same end gives a replace. A
            // different end gives a delete then an add at one index, counted as two events.
            if (oldNetBlock.getStartIP().toLong() == startIP) {
                if (!oldNetBlock.equals(newNetBlock)) {
                    if (oldNetBlock.getEndIP().toLong() ==
                            newNetBlock.getEndIP().toLong()) {
                        fireReplaceNetBlock(index, newNetBlock);
                    } else {
                        fireDeleteNetBlock(index, oldNetBlock);
                        fireAddNetBlock(index, newNetBlock);
                        ++eventCount;
                    }
                    ++eventCount;
                }
                oldNetBlock = readBlock(fromIn);
                ++index;
                newNetBlock = readBlock(toIn);
                continue;
            }

            // we have oldNetBlock > newNetBlock, so we prepend block
            fireAddNetBlock(index, newNetBlock);
            ++eventCount;
            newNetBlock = readBlock(toIn);
        }

        return eventCount;
    }

    /**
     * The replace event is fired either way, but the count is 1 only when the headers differ.
     */
    public int diffFileHeaders(GPFInputStream fromIn, GPFInputStream toIn)
            throws IOException {
        int eventCount;
        FileHeader oldFH = (FileHeader) fromIn.readObject();
        FileHeader newFH = (FileHeader) toIn.readObject();
        // the first object in the file is always sent: a patch starts with the
        // header that gives its record size
        fireReplaceFileHeader(0, newFH);
        if (!oldFH.equals(newFH)) {
            eventCount = 1;
        } else {
            eventCount = 0;
        }
        return eventCount;
    }

    /**
     * Only EOFException maps to the sentinel; other IO errors propagate.
     */
    private NetBlock readBlock(GPFInputStream input) throws IOException {
        NetBlock block;
        try {
            block = (NetBlock) input.readObject();
        } catch (EOFException ex) {
            block = eofBlock;
        }
        return block;
    }
}
