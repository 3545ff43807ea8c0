package indexing;

import gData.DataWindow;

import java.util.List;
import java.util.Vector;

import stats.SampleStats;

/**
 * The lookups of one sample's data that overlap one region.
 */
public class LookupDataWindow {

	protected String fChr;
	protected int fStrand;
	protected int fStart;
	protected int fEnd;
	/**
	 * This stays null until lookups are set or added; null means no data.
	 */
	protected List<LookupFeature> fLookups;

	public LookupDataWindow(String chr, int strand, int start, int end) {
		fChr = chr;
		fStrand = strand;
		fStart = start;
		fEnd = end;
	}

	public String getChr() {
		return fChr;
	}

	public int getStrand() {
		return fStrand;
	}

	public int getStart() {
		return fStart;
	}

	public int getEnd() {
		return fEnd;
	}

	public List<LookupFeature> getLookups() {
		return fLookups;
	}

	/* null: no data */
	public void setLookups(List<LookupFeature> lookups) {
		fLookups = lookups;
	}

	public void addLookup(LookupFeature lookup) {
		if (fLookups == null) {
			fLookups = new Vector<LookupFeature>();
		}
		fLookups.add(lookup);
	}

	public String getSampleName() {
		// The name comes from the first lookup. Without lookups it is null.
		return (fLookups == null || fLookups.size() == 0) ? null : fLookups.get(0).getSampleName();
	}

	/* the values at the data's step over [start, end), padValue where no lookup has data */
	public DataWindow computeDataValues(float padValue) {
		// The step comes from the first lookup, so all lookups are taken to share it. Without
		// lookups the step is 1.
		int step = (fLookups == null || fLookups.size() == 0) ? 1 : fLookups.get(0).getStep();
		// Any remainder is dropped: 105 bases at step 10 give 10 values.
		int n = (fEnd - fStart) / step;
		Vector<Float> values = new Vector<Float>(n);
		for (int i = 0; i < n; i++) {
			// padValue stays at every step that no lookup covers.
			values.add(padValue);
		}
		if (fLookups != null) {
			for (LookupFeature l : fLookups) {
				List<Float> lValues = l.getValues();
				if (lValues == null) {
					continue;
				}
				for (int j = 0; j < lValues.size(); j++) {
					// Each lookup value goes to its step in the window. For example, window start
					// 1000 with lookup start 980 at step 10: j = 0 gives -2 and is skipped, and j
					// = 2 gives 0. A later lookup overwrites an earlier one at the same step.
					int i = (l.getStart() + j * step - fStart) / step;
					if (i >= 0 && i < n) {
						values.set(i, lValues.get(j));
					}
				}
			}
		}
		return new DataWindow(getSampleName(), fChr, values, fStart, fEnd, step, n);
	}

	/**
	 * the binned values (bins of binSizeOrNum bases when absLength, else binSizeOrNum bins),
	 * normalised by normType ("none", or "zscore" with the sample's stats)
	 * @return the window, or null when it cannot be binned
	 */
	public DataWindow computeDataValues(float padValue, int binSizeOrNum, boolean absLength, String normType, SampleStats stats) {
		// Binning comes before normalising, so z-scores apply to bin means, and padded values
		// count in those means.
		DataWindow w = computeDataValues(padValue).computeDataValues(binSizeOrNum, absLength);
		return (w == null) ? null : w.normalise(normType, stats);
	}
}
