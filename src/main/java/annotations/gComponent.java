package annotations;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An annotated genomic region: one line of a GFF file.
 * The sequence name is held without a leading "chr".
 */
public class gComponent implements Comparable<gComponent> {

	protected String fSeqName;
	protected String fSource;
	protected String fFeature;
	protected int fStart;
	protected int fEnd;
	protected int fStrand;
	/**
	 * The LinkedHashMap keeps attributes in the order they were put, so toString writes them back
	 * in the order they were read.
	 */
	protected Map<String,Object> fAttributes = new LinkedHashMap<String,Object>();

	public gComponent(String seqName, String source, String feature, int start, int end, int strand) {
		fSeqName = seqName;
		fSource = source;
		fFeature = feature;
		fStart = start;
		fEnd = end;
		fStrand = strand;
	}

	public String getSeqName() {
		return fSeqName;
	}

	public int getStart() {
		return fStart;
	}

	public void setStart(int start) {
		fStart = start;
	}

	public int getEnd() {
		return fEnd;
	}

	public void setEnd(int end) {
		fEnd = end;
	}

	public int getStrand() {
		return fStrand;
	}

	public Map<String,Object> getAttributes() {
		return fAttributes;
	}

	/* by chromosome name as text, then start */
	public int compareTo(gComponent other) {
		// Names compare as text, so "10" sorts before "2".
		int c = fSeqName.compareTo(other.getSeqName());
		if (c != 0) {
			return c;
		}
		return Integer.compare(fStart, other.getStart());
	}

	/* the GFF line of the region */
	@Override
	public String toString() {
		// A strand of 0, or any value other than 1 or -1, is written as ".".
		String strand = fStrand == 1 ? "+" : (fStrand == -1 ? "-" : ".");
		String attributes = "";
		for (Map.Entry<String,Object> a : fAttributes.entrySet()) {
			attributes += (attributes.equals("") ? "" : ";") + a.getKey() + "=" + a.getValue();
		}
		// "chr" is added back to the name. Score and frame are always written as ".", whatever the
		// source line held.
		return "chr" + fSeqName + "\t" + fSource + "\t" + fFeature + "\t" + fStart + "\t" + fEnd
				+ "\t.\t" + strand + "\t.\t" + attributes;
	}
}
