package stats;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads the stats of the sample of a stats file that RegionStatsWriter wrote.
 */
public class RegionStatsParser {

	public RegionStatsParser() {
	}

	/* @return the stats, or null when the file does not exist */
	public SampleStats readStats(String path) {
		if (!new File(path).isFile()) {
			System.out.println("No stats file " + path);
			return null;
		}
		SampleStats stats = null;
		try {
			BufferedReader in = new BufferedReader(new FileReader(path));
			String line;
			// Only the first data line is read; "#" lines and blank lines are skipped. A file
			// holding no data line gives null.
			while (stats == null && (line = in.readLine()) != null) {
				if (!line.startsWith("#") && !line.trim().equals("")) {
					String[] f = line.split("\t");
					// Each line must have at least three tab-separated fields: name, mean, sd.
					stats = new SampleStats(f[0], Float.parseFloat(f[1]), Float.parseFloat(f[2]));
				}
			}
			in.close();
		} catch (IOException e) {
			System.err.println(getClass() + " Error:\n" + "Cannot read stats file " + path + ": " + e);
			// A read failure ends the program with status 1 rather than returning null.
			System.exit(1);
		}
		return stats;
	}
}
