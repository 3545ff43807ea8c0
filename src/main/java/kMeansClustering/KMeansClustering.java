/*
 * Runs k-means over the slices of a data matrix, starting from given clusters whose mean slices
 * are already computed. Each cycle moves every member of the current clusters to the cluster with
 * the nearest mean, using the summed per-sample Euclidean distance. It then drops clusters left
 * empty, recomputes the means and measures the fraction of members that moved. The distance
 * helpers compare a cluster's mean slice with one slice, window by window and bin by bin. Several
 * of them print trace lines only for slices at fixed coordinates.
 */
package kMeansClustering;

import cluster.DataMatrixCluster;

import gData.DataMatrix;
import gData.DataSlice;
import gData.DataWindow;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import jsc.correlation.SpearmanCorrelation;
import jsc.datastructures.PairedData;

public class KMeansClustering {

	/**
	 * cluster samples according to their similarity in the data values
	 * @param dataMatrix
	 * @param iClusters	initial clusters
	 */
	public List<DataMatrixCluster> cluster(DataMatrix dataMatrix, List<DataMatrixCluster> iClusters) {
		// Stays null only if the loop never runs, which cannot happen because reassigned starts at
		// 1 and the first test passes.
		List<DataMatrixCluster> nClusters = null;
		float reassigned = 1;
		int cycles = 0;
		// Stops after 40 cycles or once under 5% of members moved in the last cycle; for example,
		// 3 moves out of 100 members gives 0.03 and ends the loop.
		while (cycles < 40 && !(reassigned < 5/100f)) {
			System.out.println("\ncycle=" + cycles);
			for (int cIndex=0; cIndex<iClusters.size(); cIndex++) {
				System.out.println(cIndex + " cluster has " + iClusters.get(cIndex).getMemberPointers().size() + " members");
			}
			int n = 0;			// number reassigned
			int totalMembers = 0;	// number of clustered members
			// create one new empty cluster per current cluster
			nClusters = new Vector<DataMatrixCluster>(iClusters.size());
			for (int cIndex=0; cIndex<iClusters.size(); cIndex++) {
				nClusters.add(new DataMatrixCluster());
			}
			// assign samples to new clustering
			for (int cIndex=0; cIndex<iClusters.size(); cIndex++) {
				List<Integer> mPointers = iClusters.get(cIndex).getMemberPointers();
				for (int mIndex=0; mIndex<mPointers.size(); mIndex++) { 
					totalMembers++;
					// get slice
					int mPointer = mPointers.get(mIndex);
					DataSlice ds = dataMatrix.getDataSlice(mPointer);
					// find closest cluster
					int i = findClosestCluster(iClusters, ds);
					// assign member to that cluster
					DataMatrixCluster tmp = nClusters.get(i);
					tmp.addMemberPointer(mPointer);
					nClusters.set(i, tmp);
					// A member counts as reassigned only when its nearest cluster index differs
					// from the one it was in.
					if (i != cIndex) {
						n++;
					}
				}
			}
			// remove empty clusters
			for (Iterator<DataMatrixCluster> it = nClusters.iterator(); it.hasNext();) {
				DataMatrixCluster newCluster = it.next();
				if (newCluster.getMemberPointers().size() == 0) {
					it.remove();
					System.out.println("removing empty cluster");
				}
			}
			// compute new mean slice values
			for (int cIndex=0; cIndex<nClusters.size(); cIndex++) {
				DataMatrixCluster tmp = nClusters.get(cIndex);
				tmp.computeMeanSlice(dataMatrix);
				nClusters.set(cIndex, tmp);
				
				for (int sliceIndex=0; sliceIndex<tmp.getMemberPointers().size(); sliceIndex++) {
					int pointer = tmp.getMemberPointers().get(sliceIndex);
					DataSlice ds = dataMatrix.getDataSlice(pointer);
					if (ds.getChr().equals("5") && (ds.getStart() == 179038274 && ds.getEnd() == 179038678)) {
						System.out.println("final clustering: " + ds.getChr() + " " + ds.getStart() + " " + ds.getEnd() + " " + cIndex + " " + pointer);
					}
				}
			}
			// This is the fraction of members whose cluster changed this cycle, counted over every
			// member pointer of the current clusters.
			reassigned = n/(float)totalMembers;
			System.out.println(reassigned + " fraction of cluster members reassigned (" + n + " " + totalMembers + ")");
			
			cycles++;
			// The new clusters, with their fresh means, become the input for the next cycle.
			iClusters = nClusters;
		}
		return nClusters;
	}

	/**
	 * Find the cluster mean slice that this slice is closest to according to
	 * the distance function.
	 * @param iClusters
	 * @param ds
	 * @return
	 */
	private int findClosestCluster(List<DataMatrixCluster> iClusters, DataSlice ds) {
		// -1 marks that no distance has been seen yet; ties keep the lower index because only a
		// strictly smaller distance replaces the current best.
		double minDis = -1;
		int closestCluster = -1;
		for (int cIndex=0; cIndex<iClusters.size(); cIndex++) {
			DataSlice cluster = iClusters.get(cIndex).getValues();
			double dis = computeSampleDistance(cluster, ds);
			if (ds.getChr().equals("5") && (ds.getStart() == 179038274 && ds.getEnd() == 179038678)) {
				System.out.println("Distance: " + dis + " for:\n" + 
							"cluster: " + cIndex + "\n" +
							"sample: " + ds.getChr() + " " + ds.getStart() + " " + ds.getEnd() + "\n");
			}
			if (minDis == -1) {
				closestCluster = cIndex;
				minDis = dis;
			}
			else if (dis < minDis) {
				closestCluster = cIndex;
				minDis = dis;
			}
		}
		// Only an empty cluster list leaves the index at -1, and that ends the process.
		if (closestCluster == -1) {
			System.err.println("Clustering(kMeans):findClosestCluster() Error\nClosest cluster not found");
			System.exit(1);
		}
		return closestCluster;
	}

	/**
	 * Compute the Spearman correlation value between two data slices.
	 * @param mValues	mean slice value
	 * @param ds
	 * @return
	 */
	private double computeSpearmanCorr(DataSlice mValues, DataSlice ds) {
		// Flattens each sample's bins into one array per slice, sample by sample, and returns the
		// Spearman rank correlation of the two arrays. The array length and offsets assume every
		// window has as many bins as the mean slice's first window. With 2 samples of 3 bins,
		// sample 1 fills positions 3 to 5.
		int numElements = mValues.getNumSamples() * mValues.getDataWindow(0).getValues().size();
		double meanValues[] = new double[numElements];
		double sampleValues[] = new double[numElements];
		for (int sIndex=0; sIndex<mValues.getNumSamples(); sIndex++) {
			DataWindow mean_dw = mValues.getDataWindow(sIndex);
			List<Float> meanBinValues = mean_dw.getValues();
			DataWindow dw = ds.getDataWindow(sIndex);
			List<Float> sampleBinValues = dw.getValues();
			// each sample fills its own block of the value arrays
			int offset = sIndex * sampleBinValues.size();
			for (int cIndex=0; cIndex<sampleBinValues.size(); cIndex++) {
				meanValues[offset + cIndex] = meanBinValues.get(cIndex);
				sampleValues[offset + cIndex] = sampleBinValues.get(cIndex);
			}
		}
		PairedData data = new PairedData(meanValues, sampleValues);
		SpearmanCorrelation c = new SpearmanCorrelation(data);
		return c.getTestStatistic();
	}

	/**
	 * Compute the Euclidean distance between two data slices.
	 * @param mValues	mean slice value
	 * @param ds
	 * @return
	 */
	private double computeDistance(DataSlice mValues, DataSlice ds) {
		// Squares each bin difference across all samples and takes one square root at the end, so
		// two bins with differences 3 and 4 give 5.
		if (mValues.getNumSamples() != ds.getNumSamples()) {
			System.err.println("Clustering(kMeans):computeDistance() Error\nCluster mean values has different number of samples than cluster member");
			System.exit(1);
		}
		double dis = 0;
		for (int sIndex=0; sIndex<mValues.getNumSamples(); sIndex++) {
			DataWindow mean_dw = mValues.getDataWindow(sIndex);
			List<Float> meanBinValues = mean_dw.getValues();
			DataWindow dw = ds.getDataWindow(sIndex);
			List<Float> binValues = dw.getValues();
			if (meanBinValues.size() != binValues.size()) {
				System.err.println("Clustering(kMeans):computeDistance() Error\nCluster mean values for sample " + sIndex + " has different number of bins than cluster member");
				System.exit(1);
			}
			if (ds.getChr().equals("5") && (ds.getStart() == 179038274 && ds.getEnd() == 179038678)) {
				System.out.println("\nsample index: " + sIndex);
				System.out.println("cluster: " + meanBinValues);
				System.out.println("sample: " + binValues);
			}
			double rowDis = 0;
			for (int bIndex=0; bIndex<meanBinValues.size(); bIndex++) {
				double v1 = meanBinValues.get(bIndex);
				double v2 = binValues.get(bIndex);
				double thisDis = Math.pow((v1-v2), 2);
				if (ds.getStart() == 179038274 && ds.getEnd() == 179038678) {
					System.out.println("comparing: " + v1 + " " + v2 + " " + thisDis);
				}
				dis += thisDis;
				rowDis += thisDis;
			}
			if (ds.getStart() == 179038274 && ds.getEnd() == 179038678) {
				System.out.println("row dist: " + rowDis);
			}
		}
		dis = Math.sqrt(dis);
		return dis;
	}

	/**
	 * Compute the sum over samples of the per-sample Euclidean distances
	 * between two data slices. Missing sample windows count as all zeros.
	 * @param mValues	mean slice value
	 * @param ds
	 * @return
	 */
	private double computeSampleDistance(DataSlice mValues, DataSlice ds) {
		if (mValues.getNumSamples() != ds.getNumSamples()) {
			System.err.println("Clustering(kMeans):computeDistance() Error\nCluster mean values has different number of samples than cluster member:" + mValues.getNumSamples() + " " + ds.getNumSamples());
			System.exit(1);
		}
		// dis accumulates the overall Euclidean distance only for the trace output; the value
		// returned is sampleDis.
		double dis = 0;
		double sampleDis = 0;
		for (int sIndex=0; sIndex<mValues.getNumSamples(); sIndex++) {
			DataWindow mean_dw = mValues.getDataWindow(sIndex);
			List<Float> meanBinValues = mean_dw.getValues();
			DataWindow dw = ds.getDataWindow(sIndex);
			List<Float> binValues;
			// A slice with no window for this sample is compared against a zero vector of the same
			// length as the mean window.
			if (dw == null) {
				int n = meanBinValues.size();
				binValues = new Vector<Float>(n);
				for (int i=0; i<n; i++) {
					binValues.add(0f);
				}
			}
			else {
				binValues = dw.getValues();
			}
			if (meanBinValues.size() != binValues.size()) {
				System.err.println("Clustering(kMeans):computeDistance() Error\nCluster mean values for sample " + sIndex + " has different number of bins than cluster member: " + meanBinValues.size() + " " + binValues.size() );
				System.exit(1);
			}
			double rowDis = 0;
			for (int bIndex=0; bIndex<meanBinValues.size(); bIndex++) {
				double v1 = meanBinValues.get(bIndex);
				double v2 = binValues.get(bIndex);
				double thisDis = Math.pow((v1-v2), 2);
				if (ds.getStart() == 23620848 && ds.getEnd() == 23626849) {
					System.out.println("comparing: " + v1 + " " + v2 + " " + thisDis);
				}
				dis += thisDis;
				rowDis += thisDis;
			}
			if (ds.getStart() == 23620848 && ds.getEnd() == 23626849) {
				System.out.println("row dist: " + rowDis);
			}
			// Each sample adds the root of its own squared differences. Differences 3 and 4 in
			// sample 0 and 6 and 8 in sample 1 give 5 + 10 = 15, whereas one Euclidean distance
			// over all bins would be about 11.2.
			sampleDis += Math.sqrt(rowDis);
		}
		dis = Math.sqrt(dis);
		if (ds.getStart() == 23620848 && ds.getEnd() == 23626849) {
			System.out.println("eucl dist: " + dis);
			System.out.println("sample dist: " + sampleDis);
		}
		return sampleDis;
	}

	/**
	 * Compute the square root of the Manhattan distance between two data slices.
	 * @param mValues	mean slice value
	 * @param ds
	 * @return
	 */
	private double computeManhattanDistance(DataSlice mValues, DataSlice ds) {
		// Sums absolute bin differences over all samples and returns the square root, so
		// differences 3 and 4 sum to 7 and give about 2.65.
		if (mValues.getNumSamples() != ds.getNumSamples()) {
			System.err.println("Clustering(kMeans):computeDistance() Error\nCluster mean values has different number of samples than cluster member");
			System.exit(1);
		}
		double dis = 0;
		for (int sIndex=0; sIndex<mValues.getNumSamples(); sIndex++) {
			DataWindow mean_dw = mValues.getDataWindow(sIndex);
			List<Float> meanBinValues = mean_dw.getValues();
			DataWindow dw = ds.getDataWindow(sIndex);
			List<Float> binValues = dw.getValues();
			if (meanBinValues.size() != binValues.size()) {
				System.err.println("Clustering(kMeans):computeDistance() Error\nCluster mean values for sample " + sIndex + " has different number of bins than cluster member");
				System.exit(1);
			}
			for (int bIndex=0; bIndex<meanBinValues.size(); bIndex++) {
				double v1 = meanBinValues.get(bIndex);
				double v2 = binValues.get(bIndex);
				double thisDis = Math.abs((v1-v2));
				dis += thisDis;
			}
		}
		dis = Math.sqrt(dis);
		return dis;
	}
}
