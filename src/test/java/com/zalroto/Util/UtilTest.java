/*
 * Tests small utilities one by one, using files in a temporary directory. It covers Base64 round
 * trip and refusal, string join, file comparison, the license decoder's answer to a file that is
 * no license, QDebug error output through log4j, and the close of TimeoutInputStream.
 */
package com.zalroto.Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.file.Files;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;

import junit.framework.TestCase;

public class UtilTest extends TestCase {

    private File fDir;

    /**
     * Each test gets a fresh temporary directory for the files it writes.
     */
    protected void setUp() throws IOException {
        fDir = Files.createTempDirectory("zalroto-util").toFile();
    }

    private File write(String name, byte[] data) throws IOException {
        File f = new File(fDir, name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
        return f;
    }

    public void testBase64RoundTripAndBadInput() throws Exception {
        byte[] data = { 0, 1, 2, (byte) 0xfb, (byte) 0xff, 'z' };
        String text = Base64.encode(data);
        // The last three bytes 0xfb, 0xff, 'z' split into the 6-bit values 62, 63, 61, 58, that is
        // '+', '/', '9', '6', so both symbols that differ between Base64 alphabets are checked.
        assertEquals("AAEC+/96", text);
        assertTrue(java.util.Arrays.equals(data, Base64.decode(text)));
        try {
            Base64.decode("not base64!");
            fail();
        } catch (IllegalBase64Exception expected) {
        }
    }

    public void testJoinOfNoStringsIsEmpty() {
        assertEquals("a|b", StringUtil.join(new String[] { "a", "b" }, "|"));
        // Joining no strings gives the empty string, not the separator.
        assertEquals("", StringUtil.join(new String[0], "|"));
    }

    public void testFileCompare() throws Exception {
        byte[] big = new byte[3000];
        // The files differ only in their last byte, so diff must read to the end; it returns true
        // when contents match, and a shorter file sharing the first 2999 bytes compares false.
        big[2999] = 1;
        File a = write("a", big);
        File same = write("same", big);
        big[2999] = 2;
        File other = write("other", big);
        File shorter = write("shorter", new byte[2999]);

        FileCompare compare = new FileCompare();
        assertTrue(compare.diff(a.getPath(), same.getPath()));
        assertFalse(compare.diff(a.getPath(), other.getPath()));
        assertFalse(compare.diff(a.getPath(), shorter.getPath()));
    }

    public void testDecodeLicenseRefusesAFileThatIsNoLicense() throws Exception {
        File notLicense = write("notalicense.txt", "this is not a licence\n".getBytes());
        File dds = new File(fDir, "dds.txt");
        File customer = new File(fDir, "customer.txt");

        // A file that is no license makes doWork return 1 and write UNKNOWN to both output files;
        // given only the input path it also returns 1.
        int rc = DecodeLicenseMain.doWork(new String[] { notLicense.getPath(), dds.getPath(), customer.getPath() });

        assertEquals(1, rc);
        assertEquals("UNKNOWN", new String(Files.readAllBytes(dds.toPath())));
        assertEquals("UNKNOWN", new String(Files.readAllBytes(customer.toPath())));
        assertEquals(1, DecodeLicenseMain.doWork(new String[] { notLicense.getPath() }));
    }

    public void testQDebugErrorsShowWhenOnlyErrorsAreLogged() {
        // With the logger at ERROR, errln output must still appear, in SimpleLayout's "LEVEL -
        // message" form.
        QDebug.setErr(true);
        Logger logger = Logger.getLogger(QDebug.class);
        logger.setLevel(Level.ERROR);
        StringWriter written = new StringWriter();
        logger.addAppender(new WriterAppender(new SimpleLayout(), written));
        QDebug.errln("disk full");
        assertEquals("ERROR - disk full", written.toString().trim());
    }

    public void testTimeoutInputStreamClosesTheStreamItWraps() throws IOException {
        final boolean[] closed = { false };
        // The wrapper has a zero timeout; closing it must close the wrapped stream.
        new TimeoutInputStream(new ByteArrayInputStream(new byte[0]) {
            public void close() {
                closed[0] = true;
            }
        }, 0).close();
        assertTrue(closed[0]);
    }
}
