/*
 * Builds data files from the sample assignment dump with Generator.generateAll and reads them back
 * with GPFInputStream: first a FileHeader, then NetBlock records until the end of the stream. The
 * tests check the header's sizes and counts, the merging of matching adjacent ranges, field bytes
 * inside a block, a reference table file, and that a second, edited dump produces its own values.
 * The last test writes a header and two blocks with GPFOutputStream and expects equal objects
 * back.
 */
package com.zalroto.geopoint.gpf;

import com.zalroto.datafile.AssignmentDump;
import com.zalroto.geopoint.gpf.generator.Generator;
import com.zalroto.geopoint.gpf.io.GPFInputStream;
import com.zalroto.geopoint.gpf.io.GPFOutputStream;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

public class GPFTest extends TestCase {

    static final File SAMPLE = new File("src/test/resources/assignmentdump");

    /**
     * readObject signals the end of the data by throwing EOFException, which the loop treats as
     * normal termination.
     */
    private static List readBlocks(GPFInputStream in) throws Exception {
        List blocks = new ArrayList();
        try {
            while (true) {
                blocks.add(in.readObject());
            }
        } catch (EOFException end) {
        }
        return blocks;
    }

    public void testGeneratorWritesMergedBlocksCountAndRefs() throws Exception {
        File out = Files.createTempDirectory("lpt40").toFile();
        // The 4096 zero bytes already in place must not survive as extra records; the block count
        // asserted below would not be 4 if they were read back.
        Files.write(new File(out, "lpt40.dat").toPath(), new byte[4096]); // an older, longer file
        AssignmentDump dump = new AssignmentDump(SAMPLE);
        new Generator(dump).generateAll(out.getPath());

        GPFInputStream in = new GPFInputStream(new File(out, "lpt40.dat"));
        FileHeader header = (FileHeader) in.readObject();
        List blocks = readBlocks(in);
        // Records are 45 bytes wide and described by 28 field types.
        assertEquals(45, header.getRecSize());
        assertEquals(28, header.getFieldMetadata().getFieldTypes().length);
        assertEquals(4, blocks.size());
        assertEquals(blocks.size(), header.getRecCount());
        NetBlock merged = (NetBlock) blocks.get(0);
        assertEquals("10.0.0.0,10.0.1.255", merged.shortString());
        // the two rows of 10.0.2.0 and 10.0.4.0 match but are not adjacent
        assertEquals("10.0.4.0,10.0.4.255", ((NetBlock) blocks.get(2)).shortString());
        assertEquals("10.0.3.0,10.0.3.255", ((NetBlock) blocks.get(1)).gapTo((NetBlock) blocks.get(2)).shortString());
        byte[] last = ((NetBlock) blocks.get(3)).getData();
        // Byte 38 holds a flag and bytes 43 and 44 a big-endian area code. For 703 the bytes are
        // 0x02 and 0xBF, and (2 << 8) + 191 = 703. The & 0xff keeps 0xBF from being read as the
        // signed -65.
        assertEquals("aol flag", 1, last[38]);
        assertEquals("area code 703", 703, ((last[43] & 0xff) << 8) + (last[44] & 0xff));

        BufferedReader states = new BufferedReader(new FileReader(new File(out, "ref_states.dat")));
        // Reference files are pipe-separated text lines.
        assertEquals("17|1|ca|california", states.readLine());
        states.close();
        assertEquals(11, out.list().length - 2);
        // Lookups go through the dump itself: state id 245 gives texas, and an unknown routing
        // type id 22 gives null.
        assertEquals("texas", dump.getRefForId(AssignmentDump.REF_STATE, 245));
        assertNull(dump.getRefForId(AssignmentDump.REF_IP_ROUTINGTYPE, 22));
    }

    public void testASecondDumpAndGeneratorReadTheirOwnFiles() throws Exception {
        // A first dump and generator run before the edited copy is read, so the values expected
        // later can come only from the copy's files.
        new Generator(new AssignmentDump(SAMPLE)).generateAll(Files.createTempDirectory("lpt40").toString());
        File copy = Files.createTempDirectory("assignmentdump").toFile();
        File[] files = SAMPLE.listFiles();
        for (int i = 0; i < files.length; i++) {
            String text = new String(Files.readAllBytes(files[i].toPath()));
            // Every sample file is copied with area code 703 changed to 704 in the "902|703" pair
            // and california spelled californie.
            text = text.replace("902|703", "902|704").replace("california", "californie");
            Files.write(new File(copy, files[i].getName()).toPath(), text.getBytes());
        }
        File out = Files.createTempDirectory("lpt40").toFile();
        AssignmentDump dump = new AssignmentDump(copy);
        new Generator(dump).generateAll(out.getPath());

        BufferedReader states = new BufferedReader(new FileReader(new File(out, "ref_states.dat")));
        assertEquals("17|1|ca|californie", states.readLine());
        states.close();
        GPFInputStream in = new GPFInputStream(new File(out, "lpt40.dat"));
        // Skips the header so readBlocks starts at the first block.
        in.readObject();
        byte[] last = ((NetBlock) readBlocks(in).get(3)).getData();
        assertEquals("aol flag", 1, last[38]);
        assertEquals("area code 704", 704, ((last[43] & 0xff) << 8) + (last[44] & 0xff));
    }

    public void testWriteReadRoundTrip() throws Exception {
        Map map = new HashMap();
        // RecordSize 2 matches the two data bytes in each block, and NoOfRecords matches the two
        // blocks written.
        map.put("RecordSize", new Integer(2));
        map.put("NoOfRecords", new Integer(2));
        FileHeader header = new FileHeader(map, new String[] { "COUNTRY_CODE" });
        NetBlock first = new NetBlock(0x0a000000, 0x0a0000ff, new byte[] { 0, 17 });
        NetBlock second = new NetBlock(0xc0a80000, 0xc0a8ffff, new byte[] { 0, 33 });

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GPFOutputStream out = new GPFOutputStream(bytes);
        out.writeObject(header);
        out.writeObject(first);
        out.writeObject(second);
        out.close();

        GPFInputStream in = new GPFInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        // Both the header and the blocks are compared with equals after the round trip.
        assertEquals(header, in.readObject());
        List blocks = readBlocks(in);
        assertEquals(2, blocks.size());
        assertEquals(first, blocks.get(0));
        assertEquals(second, blocks.get(1));
    }
}
