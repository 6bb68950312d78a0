/*
 * Sends QVPacket values through writeTo and readFrom using in-memory streams, and checks that they
 * decode to equal objects. The cases are a packet nesting properties, a string array, an
 * integer-and-string pair and a string; a string past 32 KB; and a string tagged with an array
 * value type, which must be refused. overTheWire is the round trip all of them share.
 */
package com.zalroto.foundation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Properties;

import junit.framework.TestCase;

public class QVPacketTest extends TestCase {

    private static QVPacket overTheWire(QVPacket packet) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        packet.writeTo(out);
        // Reads back the exact bytes just written, so any field that writeTo leaves out or sizes
        // wrongly shows up in the comparisons.
        return QVPacket.readFrom(new ByteArrayInputStream(out.toByteArray()));
    }

    public void testPacketsSurviveTheWire() throws Exception {
        Properties props = new Properties();
        props.setProperty("host", "127.0.0.1");
        props.setProperty("alias", "host");
        props.setProperty("port", "127.0.0.1");
        QVPacket packet = QVPacket.valueOf(new QVPacket[] {
            QVPacket.valueOf(props),
            QVPacket.valueOf(new String[] { "a", "\u00e9t\u00e9" }),
            QVPacket.valueOf(7, "seven"),
            QVPacket.valueOf("hello") });
        // The user value must survive the trip alongside the contents, as must the total length
        // checked below.
        packet.setUser(42);

        QVPacket read = overTheWire(packet);
        assertEquals(42, read.getUser());
        assertEquals(packet.getLength(), read.getLength());
        // A packet built from a QVPacket[] decodes to a QVPacket[], whose parts decode one by one
        // in their original order.
        QVPacket[] parts = (QVPacket[]) read.toObject();
        assertEquals(props, parts[0].toObject());
        // Non-ASCII characters must come back unchanged.
        assertTrue(Arrays.equals(new String[] { "a", "\u00e9t\u00e9" }, (String[]) parts[1].toObject()));
        // valueOf(7, "seven") decodes to an Object[] holding an Integer and a String.
        assertTrue(Arrays.equals(new Object[] { new Integer(7), "seven" }, (Object[]) parts[2].toObject()));
        assertEquals("hello", parts[3].toObject());
    }

    public void testPacketOfMoreThan32KBSurvivesTheWire() throws Exception {
        // 40000 characters is more than 32 KB (32768).
        char[] text = new char[40000];
        Arrays.fill(text, 'x');
        assertEquals(new String(text), overTheWire(QVPacket.valueOf(new String(text))).toObject());
    }

    public void testUnknownTypeIsRefused() throws Exception {
        try {
            // The text does not fit the VT_INT_ARRAY tag, and toObject refuses it.
            QVPacket.valueOf("x", QVPacketConstants.VT_INT_ARRAY).toObject();
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
