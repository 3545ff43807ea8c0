package indexing;

import gData.DataMatrix;
import gData.DataSlice;
import gData.DataWindow;

import java.util.List;
import java.util.Vector;

import stats.SampleStats;

/**
 * The lookup slices of all regions, in the order of the regions.
 */
public class LookupDataMatrix {

	protected List<LookupDataSlice> fSlices = new Vector<LookupDataSlice>();

	public LookupDataMatrix() {
	}

	/* empties the slices */
	public void clearValues(int n) {
		// n is only the starting capacity, and the matrix is empty afterwards. setSlice with i
		// equal to the slice count then appends.
		fSlices = new Vector<LookupDataSlice>(n);
	}

	public void addSlice(LookupDataSlice s) {
		fSlices.add(s);
	}

	/* replaces slice i, or appends it when i is the slice count */
	public void setSlice(int i, LookupDataSlice s) {
		// Only i equal to the current size appends. A larger i throws, as Vector.set does.
		if (i == fSlices.size()) {
			fSlices.add(s);
		} else {
			fSlices.set(i, s);
		}
	}

	public LookupDataSlice getSlice(int i) {
		return fSlices.get(i);
	}

	public int getNumSlices() {
		return fSlices.size();
	}

	public int getNumSamples() {
		// The sample count and names come from the first slice only. An empty matrix gives 0 and
		// an empty list.
		return fSlices.size() == 0 ? 0 : fSlices.get(0).getNumSamples();
	}

	public Vector<String> getSampleNames() {
		return fSlices.size() == 0 ? new Vector<String>() : fSlices.get(0).getSampleNames();
	}

	/**
	 * the binned, normalised values of slice i, each window with its sample's stats,
	 * thresholded when thresholds are given
	 * @return the slice, or null when a window is missing or cannot be binned
	 */
	public DataSlice computeDataSliceValues(int i, float padValue, int binSizeOrNum, boolean absLength, String normType,
			List<SampleStats> stats, Vector<Float> zscoreThresholds) {
		LookupDataSlice ls = fSlices.get(i);
		DataSlice s = new DataSlice(ls.getChr(), ls.getStrand(), ls.getStart(), ls.getEnd());
		for (int sIndex = 0; sIndex < ls.getNumSamples(); sIndex++) {
			LookupDataWindow lw = ls.getWindow(sIndex);
			// One missing window makes the whole slice null.
			if (lw == null) {
				return null;
			}
			// stats is indexed by sample, in window order. With null stats, only normType "none"
			// passes.
			SampleStats sStats = (stats == null) ? null : stats.get(sIndex);
			DataWindow w = lw.computeDataValues(padValue, binSizeOrNum, absLength, normType, sStats);
			if (w == null) {
				return null;
			}
			if (zscoreThresholds != null) {
				// Thresholds are applied after normalising, so with "zscore" they are in z-score
				// units.
				w = w.computeDataValues(zscoreThresholds);
			}
			s.addDataWindow(w);
		}
		return s;
	}

	public DataMatrix computeDataValues(float padValue, int binSizeOrNum, boolean absLength, String normType,
			List<SampleStats> stats) {
		DataMatrix m = new DataMatrix();
		for (int i = 0; i < fSlices.size(); i++) {
			// A slice that cannot be computed is added as null. Matrix index therefore stays equal
			// to region index.
			m.addDataSlice(computeDataSliceValues(i, padValue, binSizeOrNum, absLength, normType, stats, null));
		}
		return m;
	}
}
