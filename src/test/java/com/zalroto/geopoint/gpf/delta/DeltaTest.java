/*
 * Writes small GPF files of 10.x blocks, diffs an old file against a new one through DeltaUtils
 * with summary, report and patch-writing listeners on the comparator, merges the patch into the
 * old file, and checks with FileCompare that the result matches the new file. The listeners'
 * printout is caught by pointing System.out at a buffer. The second test also expects that a patch
 * applied to the wrong base file throws QVError and does not spoil a later merge into the right
 * one.
 */
package com.zalroto.geopoint.gpf.delta;

import com.zalroto.Util.FileCompare;
import com.zalroto.foundation.QVError;
import com.zalroto.geopoint.gpf.FileHeader;
import com.zalroto.geopoint.gpf.NetBlock;
import com.zalroto.geopoint.gpf.io.GPFOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

public class DeltaTest extends TestCase {

    private static final int NET10 = 0x0a000000;

    private File fDir;

    /** What diffFiles returned in diffPatchAndMerge. */
    private int fEventCount;

    protected void setUp() throws Exception {
        // Each test gets a fresh directory, so the fixed names patch.gpf and merged.gpf never meet
        // files from another test.
        fDir = Files.createTempDirectory("delta").toFile();
    }

    /**
     * Writes a header whose NoOfRecords equals the number of blocks, then the blocks in the order
     * given.
     */
    private File gpf(String name, NetBlock[] blocks) throws Exception {
        Map map = new HashMap();
        map.put("RecordSize", new Integer(2));
        map.put("NoOfRecords", new Integer(blocks.length));
        File file = new File(fDir, name);
        GPFOutputStream out = new GPFOutputStream(file);
        out.writeObject(new FileHeader(map, new String[] { "COUNTRY_CODE" }));
        for (int i = 0; i < blocks.length; i++) {
            out.writeObject(blocks[i]);
        }
        out.close();
        return file;
    }

    private static NetBlock block(int first, int last, int country) {
        return new NetBlock(NET10 + first, NET10 + last, new byte[] { 0, (byte) country });
    }

    /**
     * Diffs the files into a patch with the summary and report listeners,
     * merges the patch into the old file, checks that this rebuilds the new
     * file, and returns what the listeners printed.
     */
    private String diffPatchAndMerge(File from, File to) throws Exception {
        File patch = new File(fDir, "patch.gpf");
        File merged = new File(fDir, "merged.gpf");
        SummaryOption summary = new SummaryOption();
        ReportOption report = new ReportOption();
        FileOutputStream patchOut = new FileOutputStream(patch);
        PatchFileScribe scribe = new PatchFileScribe(patchOut);
        // Listeners are attached to the comparator from DeltaUtils.getComparator, and the expected
        // output shows that diffFiles reports its events to them.
        Comparator comparator = DeltaUtils.getComparator();
        comparator.addDeltaListener(summary);
        comparator.addDeltaListener(report);
        comparator.addDeltaListener(scribe);
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // Autoflush makes everything printed reach the buffer before it is read.
        System.setOut(new PrintStream(printed, true));
        try {
            fEventCount = DeltaUtils.diffFiles(from, to);
            summary.printSummary(System.out);
            report.printReport(System.out);
        } finally {
            System.setOut(stdout);
            comparator.removeDeltaListener(summary);
            comparator.removeDeltaListener(report);
            comparator.removeDeltaListener(scribe);
            patchOut.close();
        }

        // This runs after patchOut is closed, so the patch file is complete.
        DeltaUtils.mergeFileAndPatchToFile(from, patch, merged);
        assertTrue(new FileCompare().diff(to.getPath(), merged.getPath()));
        return printed.toString();
    }

    public void testPatchWithEqualHeadersRebuildsTheNewFile() throws Exception {
        File from = gpf("from.gpf", new NetBlock[] { block(0, 255, 17), block(256, 511, 17), block(512, 767, 17) });
        File to = gpf("to.gpf", new NetBlock[] { block(0, 255, 17), block(256, 511, 33), block(512, 767, 17) });

        String printed = diffPatchAndMerge(from, to);

        // Only the middle block's country changes (17 to 33) over the same range, which counts as
        // one replacement with no adds or deletes; the report adds nothing to the printout.
        assertEquals("summary: 0 added, 0 deleted, 1 replaced", printed.trim());
    }

    public void testPatchWithNewHeaderRebuildsTheNewFileAndReportsLostCoverage() throws Exception {
        File from = gpf("from.gpf", new NetBlock[] { block(0, 255, 17), block(256, 511, 17), block(512, 767, 17) });
        File to = gpf("to.gpf", new NetBlock[] { block(0, 255, 17), block(512, 1023, 17), block(1280, 1535, 33) });

        String[] lines = diffPatchAndMerge(from, to).split("\\r?\\n");

        assertEquals("summary: 2 added, 2 deleted, 0 replaced", lines[0]);
        assertEquals("Warning -- Lost coverage in 10.* networks: 256 IP(s)...", lines[1]);
        assertEquals("\t10.0.1.0 - 10.0.1.255", lines[2]);
        assertEquals(3, lines.length);
        // diffFiles returned 4, one per added or deleted block.
        assertEquals(4, fEventCount);

        // a patch merged into the wrong file fails, and leaves the next merge alone
        File patch = new File(fDir, "patch.gpf");
        try {
            // The patch was made against from, so merging it into to must fail with QVError.
            DeltaUtils.mergeFileAndPatchToFile(to, patch, new File(fDir, "wrong.gpf"));
            fail("the patch was merged into the new file");
        } catch (QVError expected) {
        }
        File merged = new File(fDir, "merged-again.gpf");
        DeltaUtils.mergeFileAndPatchToFile(from, patch, merged);
        assertTrue(new FileCompare().diff(to.getPath(), merged.getPath()));
    }
}
