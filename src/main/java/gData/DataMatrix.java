package gData;

import java.util.List;
import java.util.Vector;

/**
 * The data slices of all regions, in the order of the regions.
 */
public class DataMatrix {

	protected List<DataSlice> fSlices = new Vector<DataSlice>();

	public DataMatrix() {
	}

	public void addDataSlice(DataSlice s) {
		fSlices.add(s);
	}

	public DataSlice getDataSlice(int i) {
		return fSlices.get(i);
	}

	public int getNumSlices() {
		return fSlices.size();
	}

	/**
	 * Sample names come from the first slice only, so every slice is taken to hold the same
	 * samples in the same order. An empty matrix gives an empty list.
	 */
	public Vector<String> getSampleNames() {
		if (fSlices.size() == 0) {
			return new Vector<String>();
		}
		return fSlices.get(0).getSampleNames();
	}

	public int getNumSamples() {
		return getSampleNames().size();
	}
}
