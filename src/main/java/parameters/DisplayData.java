package parameters;

import cluster.DataMatrixCluster;

import indexing.LookupDataMatrix;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

/**
 * The analyses that the PatternBrowser shows: a reference analysis, whose
 * clusters and regions are browsed, and the analyses overlaid on it
 * (the same clusters with their values on other data).
 */
public class DisplayData {

	protected ParameterAccessor fRefAccessor;
	protected List<ParameterAccessor> fOverlayAccessors;

	public DisplayData() {
		fOverlayAccessors = new Vector<ParameterAccessor>();
	}

	/**
	 * reads the reference analysis (clusters, index, stats, regions)
	 */
	public void setRefDataAccessor(ParameterAccessor pa) throws IOException {
		// Populated before it is stored, so a read that throws leaves the previous reference in
		// place.
		pa.populate();
		fRefAccessor = pa;
	}

	/**
	 * reads an analysis to overlay on the reference
	 */
	public void addOverlayDataAccessor(ParameterAccessor pa) throws IOException {
		// An analysis whose read throws is not added.
		pa.populate();
		fOverlayAccessors.add(pa);
	}

	public ParameterAccessor getRefDataAccessor() {
		return fRefAccessor;
	}

	/**
	 * @return the reference analysis first, then the overlaid ones in the order added
	 */
	public List<ParameterAccessor> getAllAccessors() {
		List<ParameterAccessor> all = new Vector<ParameterAccessor>(fOverlayAccessors.size() + 1);
		// With no reference set, index 0 is the first overlaid analysis.
		if (fRefAccessor != null) {
			all.add(fRefAccessor);
		}
		all.addAll(fOverlayAccessors);
		return all;
	}

	public List<DataMatrixCluster> getClusters() {
		return fRefAccessor.getClusters();
	}

	public LookupDataMatrix getLookupMatrix() {
		return fRefAccessor.getLookupMatrix();
	}

	/**
	 * @return the number of clusters the reference now has (splitting adds some)
	 */
	public int getKvalue() {
		return fRefAccessor.getClusters().size();
	}

	/**
	 * @return the samples of all analyses shown
	 */
	public int getSampleCount() {
		int n = 0;
		for (ParameterAccessor pa : getAllAccessors()) {
			n += pa.getNumSamples();
		}
		return n;
	}

	/**
	 * replaces cluster cIndex by its sub-clusters, in the reference and in each
	 * overlaid analysis, then rebuilds the reference's name look-ups
	 * @param sub			the reference's sub-clusters (member pointers into its regions)
	 * @param overlaySub	for each overlaid analysis, in order, the same sub-clusters with its values
	 * @param cIndex		the cluster split
	 * @param k				the number of sub-clusters asked for
	 */
	public void addSubClusters(List<DataMatrixCluster> sub, List<List<DataMatrixCluster>> overlaySub, 
							   int cIndex, int k) throws IOException {

		// overlaySub is indexed like fOverlayAccessors, which is the order getAllAccessors gives
		// after the reference.
		fRefAccessor.setClusters(replaceCluster(fRefAccessor.getClusters(), sub, cIndex));

		for (int oIndex = 0; oIndex < fOverlayAccessors.size(); oIndex++) {
			ParameterAccessor pa = fOverlayAccessors.get(oIndex);
			/*
			 * AN OVERLAID ANALYSIS MAY HOLD FEWER CLUSTERS: THEN IT HAS NONE TO SPLIT
			 */
			if (cIndex < pa.getClusters().size() && !overlaySub.get(oIndex).isEmpty()) {
				pa.setClusters(replaceCluster(pa.getClusters(), overlaySub.get(oIndex), cIndex));
			}
		}

		// Rebuilt after the clusters are replaced, so the look-ups follow the new cluster list.
		fRefAccessor.populateRegionLookups();

	}

	/*
	 * A NEW LIST: THE CLUSTERS BEFORE cIndex, THE SUB-CLUSTERS, THE CLUSTERS AFTER cIndex
	 */
	protected List<DataMatrixCluster> replaceCluster(List<DataMatrixCluster> clusters, 
													 List<DataMatrixCluster> sub, int cIndex) {

		// cIndex must be within the list. An empty sub just drops the cluster; e.g. 5 clusters and
		// 3 sub-clusters give 7.
		List<DataMatrixCluster> nClusters = new Vector<DataMatrixCluster>(clusters.size() + sub.size() - 1);
		nClusters.addAll(clusters.subList(0, cIndex));
		nClusters.addAll(sub);
		nClusters.addAll(clusters.subList(cIndex + 1, clusters.size()));
		return nClusters;

	}
}
