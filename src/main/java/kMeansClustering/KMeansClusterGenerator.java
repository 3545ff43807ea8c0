/*
 * Builds a data matrix from the analysis parameters, splits its slices at random into k starting
 * clusters, refines them with KMeansClustering, and writes the result to the configured cluster
 * file. The steps share state through fields. setAnalysisDir must run first to create the
 * parameters. populateMatrix fills dMatrix, generateClusters reads dMatrix and sets clusters, and
 * writeClusterOutput reads both. main runs the steps in that order.
 */
package kMeansClustering;

import cluster.ClusterFileWriter;
import cluster.DataMatrixCluster;

import gData.DataMatrix;

import indexing.LookupDataMatrix;

import java.util.List;
import java.util.Random;
import java.util.Vector;

import parameters.ParameterAccessor;
import parameters.Parameters;

import stats.SampleStats;

public class KMeansClusterGenerator {

	protected Parameters fParam;
	protected ParameterAccessor fParamAccess;
	protected DataMatrix dMatrix;
	protected List<DataMatrixCluster> clusters;

	public KMeansClusterGenerator() {
	}

	/**
	 * Calls setAnalysisDir right away, so an instance made this way is ready for populateMatrix;
	 * the no-argument constructor leaves every field null.
	 */
	public KMeansClusterGenerator(String analysisDir) {
		setAnalysisDir(analysisDir);
	}

	protected List<DataMatrixCluster> getClusters() {
		return clusters;
	}

	/**
	 * The accessor wraps the new Parameters object, so both fields refer to the same settings;
	 * directories are initialized only after both exist.
	 */
	protected void setAnalysisDir(String analysisDir) {
		fParam = new Parameters(analysisDir);
		fParamAccess = new ParameterAccessor(fParam);
		fParam.initializeDirectories();
	}

	public void populateMatrix() {
		LookupDataMatrix lMatrix = fParamAccess.getLookupMatrix();
		System.out.println(lMatrix.getSampleNames() + " " + lMatrix.getNumSamples() + " " + lMatrix.getNumSlices());
		System.out.println("\npopulating DataMatrix...");
		dMatrix = populateDataMatrix(lMatrix);
		System.out.println(dMatrix.getSampleNames() + " " + dMatrix.getNumSamples() + " " + dMatrix.getNumSlices()); 
	}

	private DataMatrix populateDataMatrix(LookupDataMatrix lMatrix) {
		List<SampleStats> stats = fParamAccess.getStats();
		System.out.println("retrieving DataMatrix...");
		// With absolute lengths the matrix is binned by bin size, otherwise by a fixed number of
		// bins; pad value, normalization type and per-sample stats are passed either way.
		if (fParam.getAbsLength()) {
			return lMatrix.computeDataValues(fParam.getPadValue(), fParam.getBinSize(), fParam.getAbsLength(), fParam.getNormType(), stats);
		}
		return lMatrix.computeDataValues(fParam.getPadValue(), fParam.getNumBins(), fParam.getAbsLength(), fParam.getNormType(), stats);
	}

	public void generateClusters() {
		generateClusters(dMatrix, fParam.getKvalue());
	}
	
	public void generateClusters(DataMatrix dMatrix, int k) {
		System.out.println("\ncreating intial (random) clusters...");
		List<DataMatrixCluster> iClusters = createInitialClusters(dMatrix, k);
		System.out.println("\nclustering...");
		KMeansClustering clustering = new KMeansClustering();
		clusters = clustering.cluster(dMatrix, iClusters);
	}

	public List<DataMatrixCluster> createInitialClusters(DataMatrix dataMatrix, int k) {
		List<DataMatrixCluster> iClusters = new Vector<DataMatrixCluster>(k);
		Random ranNumGen = new Random();
		int totalMembers = dataMatrix.getNumSlices();
		Vector<Integer> memberIndices = new Vector<Integer>(totalMembers);
		for (int index=0; index<totalMembers; index++) {
			memberIndices.add(index);
		}
		System.out.println(memberIndices.size() + " member indices");
		// Each cluster gets totalMembers/k random slices, and the first remainder clusters get one
		// extra: 10 slices with k=3 give 3 per cluster and remainder 1, so cluster 0 gets 4 and
		// clusters 1 and 2 get 3.
		int clusterMembers = totalMembers/k;
		int remainder = totalMembers - clusterMembers*k;
		System.out.println("remainder: " + remainder);
		for (int i=0; i<k; i++) {
			System.out.println("\nInside cluster " + i);
			DataMatrixCluster c = new DataMatrixCluster(clusterMembers);
			for (int mCount=0; mCount<clusterMembers; mCount++) {
				int ranNum = ranNumGen.nextInt(memberIndices.size());
				int ranIndex = memberIndices.get(ranNum);
				// Removing the drawn index means each slice lands in exactly one initial cluster.
				memberIndices.remove(ranNum);
				c.addMemberPointer(ranIndex);
			}
			if (remainder != 0) {
				int ranNum = ranNumGen.nextInt(memberIndices.size());
				int ranIndex = memberIndices.get(ranNum);
				memberIndices.remove(ranNum);
				c.addMemberPointer(ranIndex);
				remainder--;
				System.out.println("adding one more: " + remainder);
			}
			// The mean is computed here because KMeansClustering compares slices against each
			// cluster's mean slice from its first cycle.
			c.computeMeanSlice(dataMatrix);
			iClusters.add(c);
		}
		return iClusters;
	}

	public void writeClusterOutput() {
		System.out.println("\nwriting cluster output...");
		ClusterFileWriter writer = new ClusterFileWriter();
		writer.writeClusters(dMatrix, clusters, fParam.getClusterFile().getAbsolutePath());
	}

	public static void main(String[] args) {
		String analysisDir = "";
		if (args.length == 1) {
			analysisDir = args[0];
		}
		else {
			System.err.println("KMeansClusterGenerator Error:\nNeed to provide a single properties file and optional path to the workspace\n");
			System.exit(1);
		}
		KMeansClusterGenerator g = new KMeansClusterGenerator();
		g.setAnalysisDir(analysisDir);
		g.populateMatrix();
		g.generateClusters();
		g.writeClusterOutput();
		System.out.println("\ndone!");
	}
}
