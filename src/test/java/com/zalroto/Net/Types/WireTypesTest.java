/*
 * Checks the library's wire types by writing each to bytes and reading them back into a fresh
 * reader object. The types covered are scalars, raw data, strings, sequences of name/value pairs,
 * IP info records and IP addresses. It also checks that short input ends in an exception rather
 * than a partial value, and that IPAddress parses, prints and compares its dotted, decimal and
 * integer forms alike.
 */
package com.zalroto.Net.Types;

import com.zalroto.Common.IPInfoField;
import com.zalroto.Common.ZalrotoReturnCode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;

import junit.framework.TestCase;

public class WireTypesTest extends TestCase {

    /**
     * Writes value into a byte array and returns what reader's read decodes from those bytes;
     * reader is an empty instance of the expected type.
     */
    private static Object overTheWire(Serializable value, Serializable reader) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        value.write(out);
        return reader.read(new ByteArrayInputStream(out.toByteArray()));
    }

    public void testScalarsAndSequenceOfPairsRoundTrip() throws Exception {
        // Negative byte, short and int values and a long above 32 bits check that sign and width
        // survive the trip.
        assertEquals(new QByte((byte) -7), overTheWire(new QByte((byte) -7), new QByte()));
        assertEquals(new QShort((short) -300), overTheWire(new QShort((short) -300), new QShort()));
        assertEquals(new QInteger(-70000), overTheWire(new QInteger(-70000), new QInteger()));
        assertEquals(new QLong(1L << 40), overTheWire(new QLong(1L << 40), new QLong()));
        assertEquals(new QString("ville"), overTheWire(new QString("ville"), new QString()));
        assertEquals("abc", new String(((QData) overTheWire(new QData("abc".getBytes()), new QData())).value()));

        Vector pairs = new Vector();
        pairs.add(new NameValuePair("country", "fr".getBytes()));
        pairs.add(new NameValuePair("city", "paris".getBytes()));
        // The reader gets a NameValuePair as its element prototype before reading; order is kept,
        // so element 1 read is the second pair written.
        Sequence reader = new Sequence();
        reader.setSerializable(new NameValuePair());
        Vector read = ((Sequence) overTheWire(new Sequence(pairs), reader)).getElements();
        assertEquals(2, read.size());
        NameValuePair city = (NameValuePair) read.get(1);
        assertEquals("city", city.getName());
        assertEquals("paris", new String(city.getValue()));
    }

    public void testIPInfoRoundTrip() throws Exception {
        NameValueCFTuple tuple = new NameValueCFTuple();
        tuple.setFieldName(IPInfoField.CITY);
        tuple.setGeoInfo("paris");
        tuple.setConfidence(80);
        // The second tuple names its field as free text rather than with an IPInfoField constant.
        NameValueCFTuple named = new NameValueCFTuple();
        named.setNewFieldName("timezone");
        named.setGeoInfo("-5");
        Vector tuples = new Vector();
        tuples.add(tuple);
        tuples.add(named);
        QIPInfo info = new QIPInfo();
        info.setRetCode(ZalrotoReturnCode.SUCCESS);
        info.setNameValuePairs(new Sequence(tuples));

        QIPInfo read = (QIPInfo) overTheWire(info, new QIPInfo());
        // assertSame shows the return code and field name come back as the same constant
        // instances, and getArray exposes the very tuple objects of the sequence.
        assertSame(info.getRetCode(), read.getRetCode());
        NameValueCFTuple readTuple = (NameValueCFTuple) read.getNameValuePairs().getElements().get(0);
        assertSame(IPInfoField.CITY, readTuple.getFieldName());
        assertEquals("paris", readTuple.getGeoInfo());
        assertEquals(80, readTuple.getConfidence());
        assertSame(readTuple, read.getArray()[0]);
        NameValueCFTuple readNamed = (NameValueCFTuple) read.getNameValuePairs().getElements().get(1);
        assertEquals("timezone", readNamed.getNewFieldName());
        assertEquals("-5", readNamed.getGeoInfo());
    }

    public void testTruncatedInputIsRefused() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new QData("abcdef".getBytes()).write(out);
        // Drops the last two bytes of the written QData, so its read must fail with an
        // IOException.
        byte[] truncated = new byte[out.size() - 2];
        System.arraycopy(out.toByteArray(), 0, truncated, 0, truncated.length);
        try {
            new QData().read(new ByteArrayInputStream(truncated));
            fail();
        } catch (IOException expected) {
        }
        try {
            // The same short bytes read as a QString must end in EOFException, as must a QByte
            // read from an empty stream.
            new QString().read(new ByteArrayInputStream(out.toByteArray(), 0, out.size() - 2));
            fail();
        } catch (EOFException expected) {
        }
        try {
            new QByte().read(new ByteArrayInputStream(new byte[0]));
            fail();
        } catch (EOFException expected) {
        }
        try {
            // Two bytes are half of an address, which the halves case below shows is read as four
            // bytes.
            new IPAddress().read(new ByteArrayInputStream(new byte[] { 10, 1 }));
            fail();
        } catch (EOFException expected) {
        }
    }

    public void testIPAddressForms() throws Exception {
        IPAddress ip = new IPAddress("10.1.2.3");
        assertEquals(167838211, ip.toInt());
        assertEquals(167838211L, ip.toLong());
        assertEquals("2.1.10.in-addr.arpa", ip.reverseZoneAddress());

        // A decimal string is taken as the address's number: 4294967295 has all 32 bits set, so
        // toInt gives -1 and intToLong restores the unsigned value.
        IPAddress high = new IPAddress("4294967295");
        assertEquals("255.255.255.255", high.toString());
        assertEquals(-1, high.toInt());
        assertEquals(4294967295L, IPAddress.intToLong(high.toInt()));
        assertEquals("255.255.255.255", IPAddress.intToString(-1));
        assertEquals(ip, new IPAddress(ip.toInt()));
        // Equal addresses must also hash alike, or the HashSet would not find the one rebuilt from
        // the int form.
        assertTrue(new HashSet(Arrays.asList(new IPAddress[] { ip })).contains(new IPAddress(ip.toInt())));
        // an address that arrives two bytes at a time
        InputStream halves = new SequenceInputStream(new ByteArrayInputStream(new byte[] { 10, 1 }),
                new ByteArrayInputStream(new byte[] { 2, 3 }));
        // SequenceInputStream hands over only the first two bytes on one read, so read must keep
        // reading until it has all four.
        assertEquals(ip, new IPAddress().read(halves));

        // An octet above 255, only three octets, and a non-numeric name are each refused with
        // UnknownHostException.
        String[] bad = { "10.1.2.256", "10.1.2", "ten" };
        for (int i = 0; i < bad.length; i++) {
            try {
                new IPAddress(bad[i]);
                fail(bad[i]);
            } catch (UnknownHostException expected) {
            }
        }
    }
}
