/*
 * Rebuilds clusters from the line format ClusterFileWriter writes. A "cluster" line starts a new
 * cluster. "members" lines add slice pointers to the most recently started cluster, and "values"
 * lines add one DataWindow per sample to its mean slice, so both must follow a cluster line. Blank
 * lines are ignored, and any other line ends the process.
 */
package cluster;

import gData.DataSlice;
import gData.DataWindow;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

/**
 * Reads the clusters of a cluster file that ClusterFileWriter wrote.
 */
public class ClusterFileParser {

	public ClusterFileParser() {
	}

	public List<DataMatrixCluster> parseMembers(String path) {
		List<DataMatrixCluster> clusters = new Vector<DataMatrixCluster>();
		try {
			BufferedReader in = new BufferedReader(new FileReader(path));
			DataMatrixCluster c = null;
			String line;
			while ((line = in.readLine()) != null) {
				String[] f = line.split("\t");
				if (f[0].equals("cluster")) {
					c = new DataMatrixCluster();
					c.setGid(Integer.parseInt(f[1]));
					clusters.add(c);
				} else if (f[0].equals("members")) {
					for (int i = 1; i < f.length; i++) {
						c.addMemberPointer(Integer.parseInt(f[i]));
					}
				} else if (f[0].equals("values")) {
					// Values start at field 4, after the tag, sample name, bin size and bin count;
					// for example, "values S1 50 3 0.1 0.2 0.3" gives three values with binSize 50
					// and binNum 3.
					Vector<Float> values = new Vector<Float>(f.length - 4);
					for (int i = 4; i < f.length; i++) {
						values.add(Float.parseFloat(f[i]));
					}
					if (c.getValues() == null) {
						// The mean slice is created on the first values line of a cluster and has
						// no chromosome or bounds, because the file stores none.
						c.setValues(new DataSlice(null, 0, 0, 0));
					}
					// The window gets a null chr and zero start and end, since only the sample
					// name, bin size and bin count are written.
					c.getValues().addDataWindow(new DataWindow(f[1], null, values, 0, 0,
							Integer.parseInt(f[2]), Integer.parseInt(f[3])));
				} else if (!line.equals("")) {
					System.err.println(getClass() + " Error:\n" + "Unexpected line in cluster file " + path + ": " + line);
					System.exit(1);
				}
			}
			in.close();
		} catch (IOException e) {
			System.err.println(getClass() + " Error:\n" + "Cannot read cluster file " + path + ": " + e);
			System.exit(1);
		}
		return clusters;
	}
}
