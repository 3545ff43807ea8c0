/*
 * A bedGraph lookup feature, whose single data line holds one value for its whole span, so reading
 * repeats that value once per base.
 */
package bedGraph;

import indexing.LookupFeature;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.List;

/**
 * A stretch of one bedGraph line: its value at every base.
 */
public class BedGraphLookupFeature extends LookupFeature {

	/**
	 * This constructor leaves both offsets null, so getValues returns null and the feature counts
	 * as having no data.
	 */
	public BedGraphLookupFeature(String sample, String chr, int start, int end, String fileName) {
		super("bedGraph", sample, chr, start, end, 1, fileName, null, null, 0);
	}

	public BedGraphLookupFeature(String sample, String chr, int start, int end, String fileName,
			long startOffset, long endOffset, int binIndex) {
		super("bedGraph", sample, chr, start, end, 1, fileName, Long.valueOf(startOffset), Long.valueOf(endOffset), binIndex);
	}

	protected void readValues(BufferedReader r, List<Float> values) throws IOException {
		// Only the one line at startOffset is read, and field 3 is its value; for example, "chr1
		// 100 104 2.5" yields four copies of 2.5, since (104 - 100) / 1 = 4.
		String[] f = r.readLine().trim().split("\\s+");
		Float v = Float.parseFloat(f[3]);
		for (int i = 0; i < getValCount(); i++) {
			values.add(v);
		}
	}
}
