package parameters;

import java.util.List;
import java.util.Vector;

/**
 * What the PatternBrowser display currently shows: the cluster selected,
 * the clusters being split, the regions browsed and the region selected.
 * Read by the animation thread and changed from the event thread and the
 * clustering threads, hence synchronized.
 */
public class DisplayState {

	protected int fClusterSelected;
	protected List<Integer> fClustersInProgress;
	protected List<Integer> fMemberPointers;
	protected int fFeatureIndex;
	protected int fFeatureSelected;
	protected String fCurrentCoord;
	protected float fScrollCursorStart;

	public DisplayState() {
		fClusterSelected = -1;
		fClustersInProgress = new Vector<Integer>();
		fMemberPointers = new Vector<Integer>();
		// Called unsynchronized, which is fine while the object is being built.
		resetBrowsing();
	}

	/*
	 * BROWSING RESTARTS AT THE FIRST REGION, WITH NOTHING SELECTED
	 */
	protected void resetBrowsing() {
		fFeatureIndex = 0;
		fFeatureSelected = -1;
		fCurrentCoord = null;
		fScrollCursorStart = 0;
	}

	/////////////////////// cluster selection ///////////////////////

	public synchronized int getClusterSelected() {
		return fClusterSelected;
	}

	/**
	 * selects a cluster (-1: none); the regions of another cluster are
	 * browsed from the first one, with no region selected
	 */
	public synchronized void setClusterSelected(int c) {
		// Reselecting the same cluster also restarts browsing.
		fClusterSelected = c;
		resetBrowsing();
	}

	/////////////////////// clusters being split ///////////////////////

	public synchronized void setClusterInProgress(int c) {
		// A repeated request is ignored; the list keeps the order the splits were asked in.
		if (!fClustersInProgress.contains(c)) {
			fClustersInProgress.add(c);
		}
	}

	/**
	 * @return the cluster whose split was asked first and is not done, or -1
	 */
	public synchronized int getClusterInProgress() {
		if (fClustersInProgress.isEmpty()) {
			return -1;
		}
		return fClustersInProgress.get(0).intValue();
	}

	public synchronized boolean isClusterInProgress(int c) {
		return fClustersInProgress.contains(c);
	}

	public synchronized void removeClusterInProgress(int c) {
		// Integer.valueOf makes this remove(Object), by value; a plain int would remove by
		// position.
		fClustersInProgress.remove(Integer.valueOf(c));
	}

	/////////////////////// regions browsed ///////////////////////

	public synchronized List<Integer> getMemberPointers() {
		// The list itself is returned, so callers share it.
		return fMemberPointers;
	}

	/**
	 * the regions to browse (a cluster's member pointers);
	 * a new list is browsed from its first region, with no region selected
	 */
	public synchronized void setMemberPointers(List<Integer> pointers) {
		// Stored as given, so later changes by the caller show here.
		fMemberPointers = pointers;
		resetBrowsing();
	}

	public synchronized int getFeatureIndex() {
		return fFeatureIndex;
	}

	/**
	 * the index, in the regions browsed, of the first region shown
	 */
	public synchronized void setFeatureIndex(int i) {
		// Negative values become 0; there is no upper bound here.
		fFeatureIndex = Math.max(0, i);
		fCurrentCoord = null; // the selected region may have changed: the next draw sets it
	}

	/////////////////////// region selected ///////////////////////

	public synchronized int getFeatureSelected() {
		return fFeatureSelected;
	}

	/**
	 * the region selected, as its place among the regions shown (-1: none)
	 */
	public synchronized void setFeatureSelected(int i) {
		fFeatureSelected = i;
		fCurrentCoord = null; // the next draw sets the coordinates of the new selection
	}

	public synchronized void clearFeatureSelection() {
		fFeatureSelected = -1;
		fCurrentCoord = null;
	}

	/**
	 * @return the coordinates of the region selected, as drawn, or null
	 */
	public synchronized String getCurrentCoord() {
		return fCurrentCoord;
	}

	public synchronized void setCurrentCoord(String coord) {
		fCurrentCoord = coord;
	}

	/////////////////////// scroll bar ///////////////////////

	/**
	 * @return the x of the scroll bar cursor, or 0 when not yet placed
	 */
	public synchronized float getScrollCursorStart() {
		return fScrollCursorStart;
	}

	public synchronized void setScrollCursorStart(float x) {
		// 0 means not yet placed, as the getter reports.
		fScrollCursorStart = x;
	}
}
