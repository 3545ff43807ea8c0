/*
 * Parses the tab-separated index format. A "slice" line starts a region, a "window" line adds one
 * sample's window to the latest slice ("window null" adds a null), and a "lookup" line adds a
 * feature to the latest window. Each line kind relies on the one before it. addToMatrix reads a
 * second index and adds its windows as further samples of an existing matrix. Unknown lines, read
 * errors, mismatched region counts and unknown lookup types end the process.
 */
package indexing;

import bedGraph.BedGraphLookupFeature;

import fixedStepWig.FixedStepWigLookupFeature;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads the index files that LookupDataMatrixFileWriter writes;
 * data file names resolve against the data directory.
 */
public class LookupDataMatrixFileParser {

	public LookupDataMatrixFileParser() {
	}

	public LookupDataMatrix readNewMatrix(String indexPath, String dataDir) {
		LookupDataMatrix m = new LookupDataMatrix();
		try {
			BufferedReader in = new BufferedReader(new FileReader(indexPath));
			LookupDataSlice slice = null;
			LookupDataWindow window = null;
			String line;
			while ((line = in.readLine()) != null) {
				String[] f = line.split("\t");
				if (f[0].equals("slice")) {
					// The fields after the tag are chr, strand, start and end, in the order
					// LookupDataMatrixFileWriter writes them.
					slice = new LookupDataSlice(f[1], Integer.parseInt(f[2]), Integer.parseInt(f[3]), Integer.parseInt(f[4]));
					m.addSlice(slice);
				} else if (f[0].equals("window")) {
					// For a null window the variable becomes null too; the writer never writes
					// lookup lines after "window null".
					window = f[1].equals("null") ? null
							: new LookupDataWindow(f[1], Integer.parseInt(f[2]), Integer.parseInt(f[3]), Integer.parseInt(f[4]));
					slice.addWindow(window);
				} else if (f[0].equals("lookup")) {
					window.addLookup(parseLookup(f, dataDir));
				} else if (!line.equals("")) {
					System.err.println(getClass() + " Error:\n" + "Unexpected line in index file " + indexPath + ": " + line);
					System.exit(1);
				}
			}
			in.close();
		} catch (IOException e) {
			System.err.println(getClass() + " Error:\n" + "Cannot read index file " + indexPath + ": " + e);
			System.exit(1);
		}
		return m;
	}

	/* each slice of m gains the window of the same slice in the index file */
	public LookupDataMatrix addToMatrix(String indexPath, String dataDir, LookupDataMatrix m) {
		LookupDataMatrix add = readNewMatrix(indexPath, dataDir);
		// Regions are matched by position, so the counts must be equal; for example, a matrix of
		// 500 slices and an index of 499 ends the process.
		if (add.getNumSlices() != m.getNumSlices()) {
			System.err.println(getClass() + " Error:\n" + "Index file " + indexPath + " has " + add.getNumSlices()
					+ " regions, expected " + m.getNumSlices());
			System.exit(1);
		}
		for (int i = 0; i < m.getNumSlices(); i++) {
			// The added windows go after the slice's existing ones, so the new sample's index
			// equals the old sample count; they are added as they are, without copying.
			for (int w = 0; w < add.getSlice(i).getNumSamples(); w++) {
				m.getSlice(i).addWindow(add.getSlice(i).getWindow(w));
			}
		}
		return m;
	}

	protected LookupFeature parseLookup(String[] f, String dataDir) {
		// The index stores only a base name, which is resolved against dataDir; for example,
		// "s1.wig" with "data" gives "data/s1.wig" on Unix.
		String fileName = new File(dataDir, f[7]).getPath();
		int start = Integer.parseInt(f[4]);
		int end = Integer.parseInt(f[5]);
		// A "-" in the start-offset field marks a feature without data; its getValues returns
		// null, and LookupDataWindow keeps the pad value for those positions.
		boolean hasData = !f[8].equals("-");
		if (f[1].equals("fixedStep")) {
			int step = Integer.parseInt(f[6]);
			if (!hasData) {
				return new FixedStepWigLookupFeature(f[2], f[3], start, end, step, fileName);
			}
			// Fields 8 to 10 are the start offset, the end offset and the bin index.
			return new FixedStepWigLookupFeature(f[2], f[3], start, end, step, fileName,
					Long.valueOf(f[8]), Long.valueOf(f[9]), Integer.parseInt(f[10]));
		} else if (f[1].equals("bedGraph")) {
			if (!hasData) {
				return new BedGraphLookupFeature(f[2], f[3], start, end, fileName);
			}
			return new BedGraphLookupFeature(f[2], f[3], start, end, fileName,
					Long.parseLong(f[8]), Long.parseLong(f[9]), Integer.parseInt(f[10]));
		}
		System.err.println(getClass() + " Error:\n" + "Unknown lookup type " + f[1]);
		System.exit(1);
		// System.exit does not return, but the method still needs a return statement here.
		return null;
	}
}
