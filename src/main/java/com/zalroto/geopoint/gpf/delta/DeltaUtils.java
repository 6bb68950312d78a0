/*
 * Offers two file-level operations on GPF streams: counting the differences between two files with
 * one shared Comparator, and applying a patch file to an input file with one shared
 * PatchFileReader. Each helper is created lazily on first use, and every stream opened here is
 * closed in a finally block.
 */
package com.zalroto.geopoint.gpf.delta;

import com.zalroto.geopoint.gpf.io.GPFInputStream;
import com.zalroto.geopoint.gpf.io.GPFOutputStream;
import com.zalroto.geopoint.gpf.io.NullOutputStream;

import java.io.File;
import java.io.IOException;

public class DeltaUtils {
	private static PatchFileReader patchFileReader = null;
	private static Comparator comparator = null;

	public static PatchFileReader getPatchFileReader() {
		if (patchFileReader == null) {
			patchFileReader = new PatchFileReader();
		}
		return patchFileReader;
	}

	public static Comparator getComparator() {
		if (comparator == null) {
			comparator = new Comparator();
		}
		return comparator;
	}

	public static int diffFiles(File fromFile, File toFile) throws IOException {
		GPFInputStream fromIn = new GPFInputStream(fromFile);
		GPFInputStream toIn = new GPFInputStream(toFile);

		try {
			return getComparator().diff(fromIn, toIn);
		} finally {
			fromIn.close();
			toIn.close();
		}
	}

	public static void mergeFileAndPatchToFile(File inFile, File patchFile,
			File outFile) throws IOException {
		GPFInputStream in = new GPFInputStream(inFile);
		GPFInputStream patch = new GPFInputStream(patchFile);
		// A null outFile sends merged output to a NullOutputStream, so the patch is still applied
		// and checked without writing a file.
		GPFOutputStream out = (outFile != null) ? new GPFOutputStream(outFile)
				: new GPFOutputStream(new NullOutputStream());

		PatchFileReader pfr = getPatchFileReader();
		MergeLPTDeltaScribe scribe = new MergeLPTDeltaScribe(in, out);
		pfr.addDeltaListener(scribe);
		try {
			pfr.readFrom(patch);
			scribe.syncInputToEOF();
		} finally {
			pfr.removeDeltaListener(scribe);
			in.close();
			patch.close();
			out.close();
		}
	}
}
