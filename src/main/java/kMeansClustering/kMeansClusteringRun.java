package kMeansClustering;

import cluster.DataMatrixCluster;

import gData.DataMatrix;
import gData.DataSlice;

import gui.PatternBrowserGUI;

import indexing.LookupDataMatrix;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
		if (gui == null || data == null || data.getRefDataAccessor() == null) {
			System.err.println(getClass() + ": no analysis to split a cluster of");
			System.exit(1);
		}
		if (cIndex < 0 || cIndex >= data.getClusters().size() || k < 2) {
			System.err.println(getClass() + ": cannot split cluster " + cIndex + " of " + 
							   data.getClusters().size() + " into " + k);
			System.exit(1);
		}
		fGui = gui;
		fData = data;
		fIndex = cIndex;
		fK = k;
	}

	public void run() {

		List<DataMatrixCluster> subClusters = null;
		List<List<DataMatrixCluster>> oSubClusters = null;
		try {

			ParameterAccessor ref = fData.getRefDataAccessor();
			DataMatrixCluster cluster = ref.getClusters().get(fIndex);
			List<Integer> members = cluster.getMemberPointers();

			/*
			 * THE MEMBERS' VALUES, AS THE ANALYSIS COMPUTES THEM;
			 * SLICE j OF THE SMALL MATRIX IS REGION local2Global[j]
			 */
			DataMatrix mMatrix = new DataMatrix();
			List<Integer> local2Global = new Vector<Integer>(members.size());
			computeMemberValues(ref, members, mMatrix, local2Global, null);

			if (mMatrix.getNumSlices() < fK) {
				System.err.println(getClass() + ": cluster " + fIndex + " has " + mMatrix.getNumSlices() + 
								   " regions with values: too few to split into " + fK);
			} else {

				KMeansClusterGenerator generator = new KMeansClusterGenerator();
				generator.generateClusters(mMatrix, fK);
				List<DataMatrixCluster> localClusters = generator.getClusters();

				/*
				 * LARGEST FIRST, AS THE CLUSTER FILES ARE SORTED;
				 * MEMBER POINTERS BACK TO THE ANALYSIS' REGIONS
				 */
				Collections.sort(localClusters);
				int gid = maxGid(ref.getClusters()) + 1;
				subClusters = new Vector<DataMatrixCluster>(localClusters.size());
				for (DataMatrixCluster lc : localClusters) {
					Vector<Integer> pointers = new Vector<Integer>(lc.getMemberPointers().size());
					for (Integer p : lc.getMemberPointers()) {
						pointers.add(local2Global.get(p.intValue()));
					}
					DataMatrixCluster sc = new DataMatrixCluster();
					sc.setMemberPointers(pointers);
					sc.setValues(lc.getValues());
					sc.setGid(gid++);
					subClusters.add(sc);
				}
				if (local2Global.size() < members.size()) {
					System.err.println(getClass() + ": " + (members.size() - local2Global.size()) + 
									   " regions of cluster " + fIndex + " have no values and are left out of its sub-clusters");
				}

				/*
				 * THE SAME MEMBERS FOR EACH OVERLAID ANALYSIS, WITH THEIR MEANS ON ITS OWN VALUES
				 */
				oSubClusters = new Vector<List<DataMatrixCluster>>();
				List<ParameterAccessor> accessors = fData.getAllAccessors();
				for (int pIndex = 1; pIndex < accessors.size(); pIndex++) {
					oSubClusters.add(overlaySubClusters(accessors.get(pIndex), members, subClusters));
				}

			}

		} catch (RuntimeException ex) {
			System.err.println(getClass() + ": splitting cluster " + fIndex + " failed");
			ex.printStackTrace();
			subClusters = null;
		}

		if (subClusters == null) {
			/*
			 * NOT SPLIT: EACH ANALYSIS KEEPS ITS CLUSTER, WHICH IS NO LONGER IN PROGRESS
			 */
			subClusters = new Vector<DataMatrixCluster>(1);
			subClusters.add(fData.getClusters().get(fIndex));
			oSubClusters = new Vector<List<DataMatrixCluster>>();
			List<ParameterAccessor> accessors = fData.getAllAccessors();
			for (int pIndex = 1; pIndex < accessors.size(); pIndex++) {
				List<DataMatrixCluster> same = new Vector<DataMatrixCluster>(1);
				List<DataMatrixCluster> oClusters = accessors.get(pIndex).getClusters();
				if (fIndex < oClusters.size()) {
					same.add(oClusters.get(fIndex));
				}
				oSubClusters.add(same);
			}
		}

		fGui.registerCompletedClustering(subClusters, oSubClusters);

	}

	/**
	 * adds to matrix the values of each region of pointers, as the analysis of pa
	 * computes them (its pad value, bins, normalisation and stats), skipping the
	 * regions whose values cannot be computed
	 * @param local2Global		gets the region of each slice added
	 * @param global2Local		when not null, gets the slice of each region added
	 */
	protected void computeMemberValues(ParameterAccessor pa, List<Integer> pointers, DataMatrix matrix, 
									   List<Integer> local2Global, Map<Integer,Integer> global2Local) {

		LookupDataMatrix lMatrix = pa.getLookupMatrix();
		int binSizeOrNum = pa.getAbsLength() ? pa.getBinSize() : pa.getNumBins();

		for (Integer pointer : pointers) {
			DataSlice ds = lMatrix.computeDataSliceValues(pointer.intValue(), pa.getPadValue(), binSizeOrNum, 
														   pa.getAbsLength(), pa.getNormType(), pa.getStats(), null);
			if (ds == null) {
				continue;
			}
			if (global2Local != null) {
				global2Local.put(pointer, matrix.getNumSlices());
			}
			local2Global.add(pointer);
			matrix.addDataSlice(ds);
		}

	}

	/**
	 * the sub-clusters of the reference, with their mean slices on the data of pa
	 */
	protected List<DataMatrixCluster> overlaySubClusters(ParameterAccessor pa, List<Integer> members, 
														 List<DataMatrixCluster> subClusters) {

		List<DataMatrixCluster> oSub = new Vector<DataMatrixCluster>(subClusters.size());

		/*
		 * AN OVERLAID ANALYSIS MAY HOLD FEWER CLUSTERS: THEN IT HAS NONE TO SPLIT
		 */
		List<DataMatrixCluster> oClusters = pa.getClusters();
		if (fIndex >= oClusters.size()) {
			return oSub;
		}
		DataMatrixCluster oCluster = oClusters.get(fIndex);

		DataMatrix oMatrix = new DataMatrix();
		Map<Integer,Integer> global2Local = new HashMap<Integer,Integer>(2 * members.size());
		computeMemberValues(pa, members, oMatrix, new Vector<Integer>(members.size()), global2Local);

		for (DataMatrixCluster sc : subClusters) {

			/*
			 * THE SAME MEMBERS (ANALYSIS' REGIONS); THEIR MEAN FROM THE LOCAL SLICES
			 */
			DataMatrixCluster local = new DataMatrixCluster();
			for (Integer p : sc.getMemberPointers()) {
				Integer l = global2Local.get(p);
				if (l != null) {
					local.addMemberPointer(l.intValue());
				}
			}

			DataMatrixCluster oc = new DataMatrixCluster();
			oc.setMemberPointers(new Vector<Integer>(sc.getMemberPointers()));
			oc.setGid(sc.getGid());
			if (local.getMemberPointers().size() > 0) {
				local.computeMeanSlice(oMatrix);
				oc.setValues(local.getValues());
			} else {
				System.err.println(getClass() + ": no values for a sub-cluster in " + pa.getPath() + 
								   ": it shows the values of the cluster split");
				oc.setValues(oCluster.getValues());
			}
			oSub.add(oc);

		}

		return oSub;

	}

	protected int maxGid(List<DataMatrixCluster> clusters) {
		int max = 0;
		for (DataMatrixCluster c : clusters) {
			max = Math.max(max, c.getGid());
		}
		return max;
	}
}
