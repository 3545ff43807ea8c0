/*
 * A lookup feature for a fixedStep wig block, where each line after the header holds one value; it
 * reads its values line by line from its start offset.
 */
package fixedStepWig;

import indexing.LookupFeature;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.List;

/**
 * A stretch of a fixedStep wig block: one value line per step.
 */
public class FixedStepWigLookupFeature extends LookupFeature {

	public FixedStepWigLookupFeature(String sample, String chr, int start, int end, int step, String fileName) {
		super("fixedStep", sample, chr, start, end, step, fileName, null, null, 0);
	}

	public FixedStepWigLookupFeature(String sample, String chr, int start, int end, int step, String fileName,
			Long startOffset, Long endOffset, int binIndex) {
		super("fixedStep", sample, chr, start, end, step, fileName, startOffset, endOffset, binIndex);
	}

	protected void readValues(BufferedReader r, List<Float> values) throws IOException {
		int skip = fBinIndex;
		String line;
		while (values.size() < getValCount() && (line = r.readLine()) != null) {
			// Reading stops at the next block header, so a block shorter than expected leaves too
			// few values and getValues ends the process with a count error.
			if (line.startsWith("fixedStep")) {
				break;
			}
			if (skip > 0) {
				skip--;
				continue;
			}
			values.add(Float.parseFloat(line.trim()));
		}
	}
}
