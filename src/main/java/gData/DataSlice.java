/*
 * Holds one region's windows, one per sample in a fixed order, and acts as a clustering point by
 * joining every window's values into a single coordinate array. Binning and cloning build new
 * slices window by window and keep the chromosome, strand and bounds. Null windows are carried
 * through by getSampleNames and clone but make binning return null.
 */
package gData;

import clustering.DataPoint;

import java.util.List;
import java.util.Vector;

/**
 * The data windows of all samples over one region.
 */
public class DataSlice implements DataPoint, Cloneable {

	protected String fChr;
	protected int fStrand;
	protected int fStart;
	protected int fEnd;
	/**
	 * The list index is the sample index, and entries may be null.
	 */
	protected List<DataWindow> fWindows = new Vector<DataWindow>();

	public DataSlice(String chr, int strand, int start, int end) {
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

	public void addDataWindow(DataWindow w) {
		fWindows.add(w);
	}

	public DataWindow getDataWindow(int i) {
		return fWindows.get(i);
	}

	public void setDataWindow(int i, DataWindow w) {
		fWindows.set(i, w);
	}

	public int getNumSamples() {
		return fWindows.size();
	}

	public Vector<String> getSampleNames() {
		Vector<String> names = new Vector<String>(fWindows.size());
		for (DataWindow w : fWindows) {
			// A null window yields a null name, so each name still sits at its sample's index.
			names.add(w == null ? null : w.getSampleName());
		}
		return names;
	}

	/* the values of every window, one after the other */
	public double[] getCoordinates() {
		// Window order fixes coordinate order; for example, two windows of three values give six
		// coordinates, with the second sample at positions 3 to 5.
		List<Float> values = new Vector<Float>();
		for (DataWindow w : fWindows) {
			values.addAll(w.getValues());
		}
		double[] coords = new double[values.size()];
		for (int i = 0; i < coords.length; i++) {
			coords[i] = values.get(i);
		}
		return coords;
	}

	/**
	 * bins every window
	 * @return the binned slice, or null when a window cannot be binned
	 */
	public DataSlice computeDataValues(int binSizeOrNum, boolean absLength) {
		DataSlice binned = new DataSlice(fChr, fStrand, fStart, fEnd);
		for (DataWindow w : fWindows) {
			// A null window, or one with too few values to bin, makes the whole result null, so
			// callers never receive a partly binned slice.
			DataWindow bw = (w == null) ? null : w.computeDataValues(binSizeOrNum, absLength);
			if (bw == null) {
				return null;
			}
			binned.addDataWindow(bw);
		}
		return binned;
	}

	@Override
	public DataSlice clone() {
		DataSlice s = new DataSlice(fChr, fStrand, fStart, fEnd);
		for (DataWindow w : fWindows) {
			// Each window is cloned through the DataWindow constructor, which copies the values
			// into a new Vector, so the copy's values can change without touching the original.
			s.addDataWindow(w == null ? null : w.clone());
		}
		return s;
	}
}
