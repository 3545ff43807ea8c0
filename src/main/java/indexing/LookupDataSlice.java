package indexing;

import gData.DataSlice;

import java.util.List;
import java.util.Vector;

/**
 * The lookup windows of all samples over one region.
 */
public class LookupDataSlice {

	protected String fChr;
	protected int fStrand;
	protected int fStart;
	protected int fEnd;
	/**
	 * A window's index is its sample's index, and that index is the same in every slice.
	 */
	protected List<LookupDataWindow> fWindows = new Vector<LookupDataWindow>();

	public LookupDataSlice(String chr, int strand, int start, int end) {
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

	/* null is allowed: a sample without a window */
	public void addWindow(LookupDataWindow w) {
		fWindows.add(w);
	}

	public LookupDataWindow getWindow(int i) {
		return fWindows.get(i);
	}

	public int getNumSamples() {
		return fWindows.size();
	}

	/* one name per window */
	public Vector<String> getSampleNames() {
		// A null window, or a window without lookups, gives a null name at that window's index.
		Vector<String> names = new Vector<String>(fWindows.size());
		for (LookupDataWindow w : fWindows) {
			names.add(w == null ? null : w.getSampleName());
		}
		return names;
	}

	/* the unbinned values of every window */
	public DataSlice computeDataValues(float padValue) {
		DataSlice s = new DataSlice(fChr, fStrand, fStart, fEnd);
		for (LookupDataWindow w : fWindows) {
			s.addDataWindow(w == null ? null : w.computeDataValues(padValue));
		}
		return s;
	}
}
