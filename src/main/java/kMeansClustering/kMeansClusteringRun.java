package kMeansClustering;

import cluster.DataMatrixCluster;

import gData.DataMatrix;

import gui.PatternBrowserGUI;

import indexing.LookupDataMatrix;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

import parameters.DisplayData;
import parameters.ParameterAccessor;

/**
 * Splits one cluster of the reference analysis into k by k-means clustering
 * of its members' values, gives each overlaid analysis the same sub-clusters
 * with their mean values on its own data, then hands them to the GUI.
 * Run on its own thread.
 */
public class kMeansClusteringRun implements Runnable {

	protected PatternBrowserGUI fGui;
	protected DisplayData fData;
	protected int fIndex;
	protected int fK;

	public kMeansClusteringRun(PatternBrowserGUI gui, DisplayData data, int cIndex, int k) {
		fGui = gui;
		fData = data;
		fIndex = cIndex;
		fK = k;
	}

	public void run() {
		List<ParameterAccessor> accessors = fData.getAllAccessors();
		List<Integer> members = fData.getClusters().get(fIndex).getMemberPointers();

		// slice j of the members' matrix is region members.get(j)
		KMeansClusterGenerator generator = new KMeansClusterGenerator();
		// Only the reference (accessor 0, which getAllAccessors puts first) is clustered; the
		// overlaid analyses reuse its split.
		generator.generateClusters(computeMemberValues(accessors.get(0), members), fK);
		List<DataMatrixCluster> localClusters = generator.getClusters();
		// Sorted before the sub-clusters are built, so index i here pairs with subClusters.get(i)
		// in the overlay loop below.
		Collections.sort(localClusters);

		List<DataMatrixCluster> subClusters = new Vector<DataMatrixCluster>(localClusters.size());
		// New gids go above the largest gid in use; e.g. a largest of 7 and three sub-clusters
		// give 8, 9 and 10.
		int gid = 0;
		for (DataMatrixCluster c : fData.getClusters()) {
			gid = Math.max(gid, c.getGid());
		}
		for (DataMatrixCluster lc : localClusters) {
			DataMatrixCluster sc = new DataMatrixCluster();
			for (Integer p : lc.getMemberPointers()) {
				// The k-means members are slice positions in the members' matrix, so they are
				// mapped back to region pointers.
				sc.addMemberPointer(members.get(p));
			}
			sc.setValues(lc.getValues());
			sc.setGid(++gid);
			subClusters.add(sc);
		}

		// the same members for each overlaid analysis, with their means on its own values
		List<List<DataMatrixCluster>> oSubClusters = new Vector<List<DataMatrixCluster>>();
		for (int pIndex = 1; pIndex < accessors.size(); pIndex++) {
			DataMatrix oMatrix = computeMemberValues(accessors.get(pIndex), members);
			List<DataMatrixCluster> oSub = new Vector<DataMatrixCluster>(localClusters.size());
			for (int i = 0; i < localClusters.size(); i++) {
				DataMatrixCluster local = new DataMatrixCluster();
				// The positions into oMatrix are kept here only to compute the means; oc gets the
				// region pointers.
				local.setMemberPointers(localClusters.get(i).getMemberPointers());
				local.computeMeanSlice(oMatrix);
				DataMatrixCluster oc = new DataMatrixCluster();
				oc.setMemberPointers(new Vector<Integer>(subClusters.get(i).getMemberPointers()));
				oc.setValues(local.getValues());
				oc.setGid(subClusters.get(i).getGid());
				oSub.add(oc);
			}
			oSubClusters.add(oSub);
		}

		fGui.registerCompletedClustering(subClusters, oSubClusters);
	}

	/* the values of the regions, as the analysis of pa computes them */
	protected DataMatrix computeMemberValues(ParameterAccessor pa, List<Integer> pointers) {
		LookupDataMatrix lMatrix = pa.getLookupMatrix();
		int binSizeOrNum = pa.getAbsLength() ? pa.getBinSize() : pa.getNumBins();
		DataMatrix matrix = new DataMatrix();
		for (Integer pointer : pointers) {
			matrix.addDataSlice(lMatrix.computeDataSliceValues(pointer, pa.getPadValue(), binSizeOrNum,
					pa.getAbsLength(), pa.getNormType(), pa.getStats(), null));
		}
		return matrix;
	}
}
