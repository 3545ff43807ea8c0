/*
 * Scans a bedGraph file once and turns each data line into a BedGraphLookupFeature, collected in a
 * LookupFile. Each feature records the byte range of its own line, so its value can be read again
 * later from those offsets instead of being kept in memory.
 */
package bedGraph;

import indexing.LookupFile;

import java.io.IOException;

/**
 * Parses a bedGraph file: "chrom start end value" lines, one feature each, step 1.
 */
public class BedGraphParser {

	protected String fPath;

	public BedGraphParser(String path) {
		fPath = path;
	}

	public LookupFile parseFile() {
		LookupFile file = new LookupFile(fPath, "bedGraph");
		try {
			LookupFile.LineReader r = new LookupFile.LineReader(fPath);
			// offset holds the byte position where the current line starts, and r.getOffset()
			// after readLine gives where it ends.
			long offset = r.getOffset();
			String line;
			while ((line = r.readLine()) != null) {
				if (!line.startsWith("track") && !line.startsWith("browser") && !line.startsWith("#") && !line.trim().equals("")) {
					String[] f = line.trim().split("\\s+");
					if (f.length < 4) {
						System.err.println(getClass() + " Error:\n" + "Expected chrom start end value: " + line);
						System.exit(1);
					}
					String chr = f[0].startsWith("chr") ? f[0].substring(3) : f[0];
					// The bin index is 0 because the line holds a single value to use directly.
					file.addFeature(new BedGraphLookupFeature(file.getSampleName(), chr, Integer.parseInt(f[1]),
							Integer.parseInt(f[2]), fPath, offset, r.getOffset(), 0));
				}
				// The offset advances after every line, skipped ones included, so the next
				// feature's start offset is exact.
				offset = r.getOffset();
			}
			r.close();
		} catch (IOException e) {
			System.err.println(getClass() + " Error:\n" + "Cannot read bedGraph file " + fPath + ": " + e);
			System.exit(1);
		}
		return file;
	}
}
