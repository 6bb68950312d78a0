/*
 * Holds one range of addresses, from startIP to endIP, with the record bytes for that range, and
 * compares ranges by checksum, adjacency, gap and data bytes. writeAsBytes writes the 4-byte start
 * address, then the 4-byte end address, then the data bytes.
 */
package com.zalroto.geopoint.gpf;

import com.zalroto.Net.Types.IPAddress;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.Adler32;
import java.util.zip.Checksum;

/**
 * Representation of an IP block.
 */
public class NetBlock {
    private IPAddress fStartIP;
    private IPAddress fEndIP;
    private byte[] fData;

    /**
     * Keeps the given array itself, while the IPAddress constructors below copy theirs.
     */
    public NetBlock(int startIP, int endIP, byte[] data) {
        fStartIP = new IPAddress(startIP);
        fEndIP = new IPAddress(endIP);
        fData = data;
    }

    public NetBlock(IPAddress startIP, IPAddress endIP, byte[] data) {
        fStartIP = startIP;
        fEndIP = endIP;
        fData = new byte[data.length];
        System.arraycopy(data, 0, fData, 0, data.length);
    }

    /**
     * Copies length bytes starting at offset, so a block can be cut out of a larger buffer.
     */
    public NetBlock(IPAddress startIP, IPAddress endIP, byte[] data, int offset, int length) {
        fStartIP = startIP;
        fEndIP = endIP;
        fData = new byte[length];
        System.arraycopy(data, offset, fData, 0, length);
    }

    public boolean equals(Object o) {
        if (o instanceof NetBlock) {
            NetBlock block = (NetBlock) o;
            return (fStartIP.equals(block.fStartIP) &&
                    fEndIP.equals(block.fEndIP) &&
                    Arrays.equals(fData, block.fData));
        }
        return false;
    }

    /**
     * Recomputed over all of fData on every call, which toString also does.
     */
    public long getAdler32() {
        Checksum checksum = new Adler32();
        checksum.update(fData, 0, fData.length);
        return checksum.getValue();
    }

    public byte[] getData() {
        return fData;
    }

    public IPAddress getEndIP() {
        return fEndIP;
    }

    public IPAddress getStartIP() {
        return fStartIP;
    }

    public void setStartIP(IPAddress ip) {
        fStartIP = ip;
    }

    public void setEndIP(IPAddress ip) {
        fEndIP = ip;
    }

    /**
     * Return a concise string with the start and end ip's
     *
     * @return
     */
    public String shortString() {
        return fStartIP + "," + fEndIP;
    }

    /**
     * Returns a block covering the addresses between this block and the given one,
     * or null if the two blocks are adjacent.
     *
     * @param block
     * @return
     */
    public NetBlock gapTo(NetBlock block) {
        if (isAdjacent(block)) return null;
        // The gap runs from the address after this block's end to the one before the other block's
        // start; for example, an end of 9 and a start of 20 give 10 to 19, with one zero byte as
        // data.
        return new NetBlock(fEndIP.toInt() + 1, block.fStartIP.toInt() - 1, new byte[1]);
    }

    public boolean isAdjacent(NetBlock block) {
        // Uses long values, so adding one to the end address does not wrap as an int would.
        if ((fEndIP.toLong() + 1) == block.fStartIP.toLong())
            return true;
        return false;
    }

    public boolean matches(NetBlock block) {
        // Compares only the first fData.length bytes and ignores the addresses; if the other
        // block's data is shorter, this throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fData.length; i++)
            if (fData[i] != (block.fData[i]))
                return false;
        return true;
    }

    // override
    public String toString() {
        return "NetBlock{" +
                "startIP=" + fStartIP +
                ", endIP=" + fEndIP +
                ", adler32=" + Long.toHexString(getAdler32()) +
                "}";
    }

    public void writeAsBytes(DataOutput dataOut) throws IOException {

        dataOut.write(fStartIP.getAddress(), 0, 4);

        dataOut.write(fEndIP.getAddress(), 0, 4);

        dataOut.write(fData, 0, fData.length);
    }
}
