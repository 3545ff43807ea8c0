/*
 * Writes a list of sample stats as tab-separated text: a "#" header line, then one sample, mean
 * and sd line per entry in list order, the layout RegionStatsParser reads back.
 */
package stats;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

/**
 * Writes stats files: one "sample mean sd" line per sample.
 */
public class RegionStatsWriter {

	protected List<SampleStats> fStats;

	public RegionStatsWriter(List<SampleStats> stats) {
		fStats = stats;
	}

	public void writeStats(String path) {
		try {
			PrintWriter out = new PrintWriter(new FileWriter(path));
			out.println("#sample\tmean\tsd");
			for (SampleStats s : fStats) {
				out.println(s.getSampleName() + "\t" + s.getMean() + "\t" + s.getSd());
			}
			out.close();
			// PrintWriter hides its write errors, so checkError after close is what sends a failed
			// write to the exit below.
			if (out.checkError()) {
				throw new IOException("write failed");
			}
		} catch (IOException e) {
			System.err.println(getClass() + " Error:\n" + "Cannot write stats file " + path + ": " + e);
			System.exit(1);
		}
	}
}
