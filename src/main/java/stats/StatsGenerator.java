package stats;

import indexing.LookupDataSlice;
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
		for (int sIndex = 0; sIndex < m.getNumSamples(); sIndex++) {
			String name = m.getSampleNames().get(sIndex);
			SampleStats stats = computeSampleStats(m, sIndex, name, "none", null);
			fStats.add(stats);
			fNormStats.add(computeSampleStats(m, sIndex, name, fParam.getNormType(), stats));
		}
	}

	/* mean and (population) standard deviation of the sample's binned values over all slices */
	protected SampleStats computeSampleStats(RegionLookupDataMatrix m, int sIndex, String name, String normType, SampleStats stats) {
		int binSizeOrNum = fParam.getAbsLength() ? fParam.getBinSize() : fParam.getNumBins();
		double sum = 0;
		double sumSq = 0;
		long n = 0;
		for (int i = 0; i < m.getNumSlices(); i++) {
			LookupDataSlice s = m.getSlice(i);
			LookupDataWindow lw = s.getWindow(sIndex);
			DataWindow w = (lw == null) ? null
					: lw.computeDataValues(fParam.getPadValue(), binSizeOrNum, fParam.getAbsLength(), normType, stats);
			if (w == null) {
				continue;
			}
			for (Float v : w.getValues()) {
				sum += v;
				sumSq += v * v;
				n++;
			}
		}
		if (n == 0) {
			System.err.println(getClass() + " Error:\n" + "No values to compute the stats of sample " + name);
			System.exit(1);
		}
		double mean = sum / n;
		double sd = Math.sqrt(Math.max(0, sumSq / n - mean * mean));
		return new SampleStats(name, (float) mean, (float) sd);
	}
}
