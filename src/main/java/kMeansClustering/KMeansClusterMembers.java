/*
 * Reads previously written clusters through the parameter accessor and writes a separate GFF file
 * for each one. Each file holds the regions from an input GFF file whose positions match that
 * cluster's member pointers. The bin size, or failing that the bin count, is built into the output
 * names together with k.
 */
package kMeansClustering;

import annotations.GFFParser;
import annotations.gComponent;

import cluster.DataMatrixCluster;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.List;
import java.util.Vector;

import parameters.ParameterAccessor;
import parameters.Parameters;

public class KMeansClusterMembers {

	private static Charset charset = Charset.forName("ISO-8859-15");
	private static CharsetEncoder encoder = charset.newEncoder();
	private Parameters fParam;
	private ParameterAccessor fParamAccess;

	public KMeansClusterMembers(String analysisDir) {
		fParam = new Parameters(analysisDir);
		fParam.initializeDirectories();
		fParamAccess = new ParameterAccessor(fParam);
	}

	/**
	 * Output names drop every .gff from the input name and add the bin setting, k and a 1-based
	 * cluster number: regions.gff with n=50 and k=4 gives regions.b50.k4.byCluster.c1.gff for the
	 * first cluster.
	 */
	public void writeIds(List<DataMatrixCluster> clusters, String idFileName, int n, int k) {
		String oFn = idFileName.replace(".gff", "") + ".b" + n + ".k" + k + ".byCluster";
		GFFParser parser = new GFFParser();
		Vector<gComponent> regions = parser.readFile(idFileName);
		int cId = 0;
		for (int cIndex=0; cIndex<clusters.size(); cIndex++) {
			try {
				cId++;
				FileOutputStream fos = new FileOutputStream(new File(oFn + ".c" + cId + ".gff"));
				FileChannel oFc = fos.getChannel();
				List<Integer> pointers = clusters.get(cIndex).getMemberPointers();
				// Each member pointer is used as a position in the parsed region list, so regions
				// are written in the order the cluster holds them.
				for (int p: pointers) {
					oFc.write(encoder.encode(CharBuffer.wrap(regions.get(p).toString() + "\n")));
				}
				oFc.close();
			} catch (FileNotFoundException e) {
				System.err.println("ClusterWriter:writeTree Error\n" + e);
				System.exit(1);
			} catch (IOException e) {
				System.err.println("ClusterWriter:writeTree Error\n" + e);
				System.exit(1);
			}
		}
	}

	public static void main(String[] args) {
		String analysisDir = "";
		String regionsFile = "";
		if (args.length == 2) {
			analysisDir = args[0];
			regionsFile = args[1];
		}
		else {
			System.err.println("KMeansClusterMembers Error:\nNeed to provide a single properties file, a path to the workspace, and a regions file\n");
			System.exit(1);
		}
		KMeansClusterMembers m = new KMeansClusterMembers(analysisDir);
		System.out.println("reading cluster files...");
		List<DataMatrixCluster> clusters = m.fParamAccess.getClusters();
		System.out.println("generating cluster region files...");
		// A nonzero bin size takes precedence; if both bin size and bin count are zero, no files
		// are written.
		if (m.fParam.getBinSize() != 0) {
			m.writeIds(clusters, regionsFile, m.fParam.getBinSize(), m.fParam.getKvalue());
		}
		else if (m.fParam.getNumBins() != 0) {
			m.writeIds(clusters, regionsFile, m.fParam.getNumBins(), m.fParam.getKvalue());
		}
	}
}
