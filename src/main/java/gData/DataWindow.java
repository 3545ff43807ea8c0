package gData;

import cluster.ClusterClone;

import java.util.List;
import java.util.Vector;

import stats.SampleStats;

/**
 * The values of one sample over one region: either one value per data step
 * (binSize is the step) or one value per bin.
 */
public class DataWindow {

	protected String fSampleName;
	protected String fChr;
	protected Vector<Float> fValues;
	protected int fStart;
	protected int fEnd;
	protected int fBinSize;
	protected int fBinNum;

	/* without values, the window holds binNum zeros */
	public DataWindow(String sampleName, String chr, List<Float> values, int start, int end, int binSize, int binNum) {
		fSampleName = sampleName;
		fChr = chr;
		fStart = start;
		fEnd = end;
		fBinSize = binSize;
		fBinNum = binNum;
		// The list has room for binNum values. Given values are copied in, so later changes to the
		// caller's list do not reach this window.
		fValues = new Vector<Float>(binNum);
		if (values != null) {
			fValues.addAll(values);
		} else {
			for (int i = 0; i < binNum; i++) {
				fValues.add(0f);
			}
		}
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

	public int getBinSize() {
		return fBinSize;
	}

	public int getBinNum() {
		return fBinNum;
	}

	public Vector<Float> getValues() {
		return fValues;
	}

	public void setValues(List<Float> values) {
		fValues = new Vector<Float>(values);
	}

	/**
	 * bins the values: absLength, bins of binSizeOrNum bases (each fBinSize
	 * bases a value), else binSizeOrNum equal bins; each bin is the mean of its values.
	 * @return the binned window, or null when there are too few values for one bin each
	 */
	public DataWindow computeDataValues(int binSizeOrNum, boolean absLength) {
		int n = fValues.size();
		// perBin is how many values make up one bin of binSizeOrNum bases. For example, a bin of
		// 50 at step 10 gives 5. It is at least 1, and a step of 0 counts as 1.
		int perBin = Math.max(1, binSizeOrNum / Math.max(1, fBinSize));
		// With absLength, trailing values that do not fill a whole bin are dropped. For example,
		// 23 values with perBin 5 give 4 bins, and the last 3 values go unused.
		int binNum = absLength ? n / perBin : binSizeOrNum;
		// Returning null here means no bin is ever empty, so the division below never divides by
		// zero.
		if (binNum < 1 || n < binNum) {
			return null;
		}
		Vector<Float> binned = new Vector<Float>(binNum);
		for (int b = 0; b < binNum; b++) {
			// Products are taken as long so that b * n cannot overflow int. Equal bins differ by
			// at most one value: 10 values in 3 bins take [0,3), [3,6) and [6,10).
			int from = absLength ? b * perBin : (int) ((long) b * n / binNum);
			int to = absLength ? from + perBin : (int) ((long) (b + 1) * n / binNum);
			float sum = 0;
			for (int i = from; i < to; i++) {
				sum += fValues.get(i);
			}
			binned.add(sum / (to - from));
		}
		// For equal bins, the bin size is the region length divided by the bin count, rounded
		// down. For example, 1000 bases in 3 bins gives 333.
		int binSize = absLength ? binSizeOrNum : (fEnd - fStart) / binNum;
		return new DataWindow(fSampleName, fChr, binned, fStart, fEnd, binSize, binNum);
	}

	/**
	 * normalises the values in place: normType "none" leaves them as they are,
	 * "zscore" makes them (value - mean) / sd with the sample's stats
	 * @return this window
	 */
	public DataWindow normalise(String normType, SampleStats stats) {
		// Normalising changes this window's own values and does not work on a copy.
		if (normType.equals("none")) {
			return this;
		}
		// Any other normType, or "zscore" without stats, makes the process exit.
		if (!normType.equals("zscore") || stats == null) {
			System.err.println(getClass() + " Error:\n" + "Cannot normalise with normType " + normType
					+ (stats == null ? " without stats" : ": expected none or zscore"));
			System.exit(1);
		}
		for (int i = 0; i < fValues.size(); i++) {
			// An sd of 0 gives infinite or NaN values.
			fValues.set(i, (fValues.get(i) - stats.getMean()) / stats.getSd());
		}
		return this;
	}

	/* a copy whose values are mapped onto the thresholds' levels */
	public DataWindow computeDataValues(Vector<Float> thresholds) {
		ClusterClone c = new ClusterClone();
		Vector<Float> tValues = new Vector<Float>(fValues.size());
		for (Float v : fValues) {
			tValues.add(c.thresholdValue(v, thresholds));
		}
		// The bin size and bin number stay as they were; only the values change, and this window
		// itself is left unchanged.
		return new DataWindow(fSampleName, fChr, tValues, fStart, fEnd, fBinSize, fBinNum);
	}

	@Override
	public DataWindow clone() {
		// The constructor copies the value list, so normalising the clone leaves this window's
		// values unchanged.
		return new DataWindow(fSampleName, fChr, fValues, fStart, fEnd, fBinSize, fBinNum);
	}
}
