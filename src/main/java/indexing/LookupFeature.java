package indexing;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Vector;

/**
 * A stretch of a data file: [start, end) of a chromosome at a step.
 * With offsets it points at its values in the data file (the bytes from
 * startOffset to endOffset, of which the first binIndex values are skipped);
 * without them it has no data.
 */
public abstract class LookupFeature implements Comparable<LookupFeature> {

	protected String fType;
	protected String fSampleName;
	protected String fChr;
	protected int fStart;
	protected int fEnd;
	protected int fStep;
	protected String fFileName;
	/**
	 * Offsets are Long so that null can mean no data.
	 */
	protected Long fStartOffset;
	protected Long fEndOffset;
	protected int fBinIndex;

	protected LookupFeature(String type, String sample, String chr, int start, int end, int step, String fileName,
			Long startOffset, Long endOffset, int binIndex) {
		fType = type;
		fSampleName = sample;
		fChr = chr;
		fStart = start;
		fEnd = end;
		fStep = step;
		fFileName = fileName;
		fStartOffset = startOffset;
		fEndOffset = endOffset;
		fBinIndex = binIndex;
	}

	public String getType() {
		return fType;
	}

	public String getSampleName() {
		return fSampleName;
	}

	public String getChr() {
		return fChr;
	}

	public int getStart() {
		return fStart;
	}

	public int getEnd() {
		return fEnd;
	}

	public int getStep() {
		return fStep;
	}

	public String getFileName() {
		return fFileName;
	}

	public Long getStartOffset() {
		return fStartOffset;
	}

	public Long getEndOffset() {
		return fEndOffset;
	}

	public int getBinIndex() {
		return fBinIndex;
	}

	public int getValCount() {
		// Any remainder is dropped: 25 bases at step 10 give 2 values.
		return (fEnd - fStart) / fStep;
	}

	/**
	 * reads the feature's values back from the data file
	 * @return one value per step, or null when the feature has no data
	 */
	public List<Float> getValues() {
		if (fStartOffset == null) {
			return null;
		}
		List<Float> values = new Vector<Float>(getValCount());
		try {
			FileInputStream in = new FileInputStream(fFileName);
			// The channel is moved before the reader wraps the stream, so the reader's buffer
			// starts at startOffset.
			in.getChannel().position(fStartOffset);
			// ISO-8859-1 maps each byte to exactly one character, so no byte sequence is rejected
			// or merged.
			BufferedReader r = new BufferedReader(new InputStreamReader(in, "ISO-8859-1"));
			readValues(r, values);
			// Closing the reader also closes the file stream.
			r.close();
		} catch (IOException e) {
			System.err.println(getClass() + " Error:\n" + "Cannot read values from " + fFileName + ": " + e);
			System.exit(1);
		}
		// If the file gives any count other than getValCount, the process exits, so callers always
		// get exactly one value per step.
		if (values.size() != getValCount()) {
			System.err.println(getClass() + " Error:\n" + "Expected " + getValCount() + " values in " + fFileName
					+ " at offset " + fStartOffset + ", found " + values.size());
			System.exit(1);
		}
		return values;
	}

	/* reads the values of the feature from the reader, set at startOffset */
	protected abstract void readValues(BufferedReader r, List<Float> values) throws IOException;

	/* by chromosome name as text, then start */
	public int compareTo(LookupFeature other) {
		// Names compare as text, so "10" sorts before "2".
		int c = fChr.compareTo(other.getChr());
		if (c != 0) {
			return c;
		}
		return Integer.compare(fStart, other.getStart());
	}
}
