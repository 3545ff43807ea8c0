/*
 * Writes each cluster as a "cluster" line with its gid and a "members" line with its tab-separated
 * pointers. A cluster with mean values also gets one "values" line per sample window. Sample names
 * are taken from the matrix by window index, so a cluster's windows must follow the matrix's
 * sample order.
 */
package cluster;

import gData.DataMatrix;
import gData.DataSlice;
import gData.DataWindow;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

/**
 * Writes a cluster file: for each cluster its gid, its member pointers (slice
 * indices of the data matrix) and its mean values, one line per sample.
 */
public class ClusterFileWriter {

	public ClusterFileWriter() {
	}

	public void writeClusters(DataMatrix m, List<DataMatrixCluster> clusters, String path) {
		try {
			PrintWriter out = new PrintWriter(new FileWriter(path));
			List<String> sampleNames = m.getSampleNames();
			for (DataMatrixCluster c : clusters) {
				// One print ends the cluster line and begins the members line, so a cluster with
				// no pointers writes a bare "members" line.
				out.print("cluster\t" + c.getGid() + "\nmembers");
				for (Integer p : c.getMemberPointers()) {
					out.print("\t" + p);
				}
				out.println();
				DataSlice values = c.getValues();
				// A cluster whose values are null gets no values lines at all.
				for (int sIndex = 0; values != null && sIndex < values.getNumSamples(); sIndex++) {
					DataWindow w = values.getDataWindow(sIndex);
					out.print("values\t" + sampleNames.get(sIndex) + "\t" + w.getBinSize() + "\t" + w.getBinNum());
					for (Float v : w.getValues()) {
						out.print("\t" + v);
					}
					out.println();
				}
			}
			out.close();
			// PrintWriter does not throw on I/O errors; checkError after close reports them, and
			// they are rethrown so they reach the same exit path.
			if (out.checkError()) {
				throw new IOException("write failed");
			}
		} catch (IOException e) {
			System.err.println(getClass() + " Error:\n" + "Cannot write cluster file " + path + ": " + e);
			System.exit(1);
		}
	}
}
