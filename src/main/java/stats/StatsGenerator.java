package stats;

import indexing.LookupDataWindow;
import indexing.RegionLookupDataMatrix;

import java.util.List;
import java.util.Vector;

import gData.DataWindow;

import parameters.Parameters;

/**
 * Computes each sample's stats over the binned values of all its windows,
 * and the same stats over those values normalised with the analysis' normType.
 */
public class StatsGenerator {

	protected Parameters fParam;
	protected List<SampleStats> fStats;
	protected List<SampleStats> fNormStats;

	public StatsGenerator(Parameters param) {
		fParam = param;
	}

	public List<SampleStats> getStats() {
		return fStats;
	}

	public List<SampleStats> getNormStats() {
		return fNormStats;
	}

	public void computeStats(RegionLookupDataMatrix m) {
		fStats = new Vector<SampleStats>();
		fNormStats = new Vector<SampleStats>();
		// With absLength the window is cut into bins of binSize bases; otherwise into numBins
		// bins.
		int binSizeOrNum = fParam.getAbsLength() ? fParam.getBinSize() : fParam.getNumBins();
		for (int sIndex = 0; sIndex < m.getNumSamples(); sIndex++) {
			String name = m.getSampleNames().get(sIndex);
			// the sample's binned values over all slices, read once
			List<DataWindow> windows = new Vector<DataWindow>(m.getNumSlices());
			for (int i = 0; i < m.getNumSlices(); i++) {
				LookupDataWindow lw = m.getSlice(i).getWindow(sIndex);
				// A slice where the sample has no window adds no values to its stats. Values are
				// read with "none", so the first stats are over raw values.
				DataWindow w = (lw == null) ? null
						: lw.computeDataValues(fParam.getPadValue(), binSizeOrNum, fParam.getAbsLength(), "none", null);
				if (w != null) {
					windows.add(w);
				}
			}
			SampleStats stats = computeSampleStats(windows, name);
			fStats.add(stats);
			// Raw stats must be stored before this step because normalisation uses them. The
			// windows are then normalised in place; with zscore, the second stats come out as mean
			// 0 and sd 1.
			for (DataWindow w : windows) {
				w.normalise(fParam.getNormType(), stats);
			}
			fNormStats.add(computeSampleStats(windows, name));
		}
	}

	/* mean and (population) standard deviation of the values of the windows */
	protected SampleStats computeSampleStats(List<DataWindow> windows, String name) {
		double sum = 0;
		double sumSq = 0;
		long n = 0;
		for (DataWindow w : windows) {
			for (Float v : w.getValues()) {
				sum += v;
				sumSq += v * v;
				n++;
			}
		}
		// An empty sample exits here rather than dividing by zero.
		if (n == 0) {
			System.err.println(getClass() + " Error:\n" + "No values to compute the stats of sample " + name);
			System.exit(1);
		}
		double mean = sum / n;
		// One-pass variance, E[v²] - mean². Rounding can leave it slightly below 0, so it is
		// clamped before sqrt. For values 1 and 3: 10/2 - 2*2 = 1, so sd is 1.
		double sd = Math.sqrt(Math.max(0, sumSq / n - mean * mean));
		return new SampleStats(name, (float) mean, (float) sd);
	}
}
