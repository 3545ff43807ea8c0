/*
 * Serialises a LookupDataMatrix into the line format LookupDataMatrixFileParser reads. Each slice
 * gets a "slice" line and each of its windows a "window" line, or "window null". Each lookup gets
 * a line with its type, sample, chr, start, end, step, base file name, offsets and bin index. A
 * write failure ends the process.
 */
package indexing;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes the index file of a lookup matrix: every slice, its windows and their
 * lookups, one line each; data files by name only.
 */
public class LookupDataMatrixFileWriter {

	public LookupDataMatrixFileWriter() {
	}

	public void writeMatrix(LookupDataMatrix m, String path) {
		try {
			PrintWriter out = new PrintWriter(new FileWriter(path));
			for (int i = 0; i < m.getNumSlices(); i++) {
				LookupDataSlice s = m.getSlice(i);
				out.println("slice\t" + s.getChr() + "\t" + s.getStrand() + "\t" + s.getStart() + "\t" + s.getEnd());
				for (int w = 0; w < s.getNumSamples(); w++) {
					LookupDataWindow lw = s.getWindow(w);
					if (lw == null) {
						// Null windows are still written so that each sample keeps its position
						// when the file is read back.
						out.println("window\tnull");
						continue;
					}
					out.println("window\t" + lw.getChr() + "\t" + lw.getStrand() + "\t" + lw.getStart() + "\t" + lw.getEnd());
					// A window whose lookups are null gets only its window line, and the parser
					// then leaves its lookups null.
					if (lw.getLookups() == null) {
						continue;
					}
					for (LookupFeature l : lw.getLookups()) {
						// Only the base file name is stored, so the index can be read against any
						// data directory; null offsets are written as "-", which the parser reads
						// as no data, while the bin index is always written.
						out.println("lookup\t" + l.getType() + "\t" + l.getSampleName() + "\t" + l.getChr() + "\t"
								+ l.getStart() + "\t" + l.getEnd() + "\t" + l.getStep() + "\t" + new File(l.getFileName()).getName()
								+ "\t" + (l.getStartOffset() == null ? "-" : l.getStartOffset()) + "\t"
								+ (l.getEndOffset() == null ? "-" : l.getEndOffset()) + "\t" + l.getBinIndex());
					}
				}
			}
			out.close();
			// PrintWriter hides write errors, so checkError is consulted after close and a failure
			// is sent to the same exit path.
			if (out.checkError()) {
				throw new IOException("write failed");
			}
		} catch (IOException e) {
			System.err.println(getClass() + " Error:\n" + "Cannot write index file " + path + ": " + e);
			System.exit(1);
		}
	}
}
