package support;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;

import parameters.Parameters;

/**
 * A copy of the example workspace, with analyses whose properties can be changed,
 * and the example's data read back independently of the parsers.
 */
public class ExampleWorkspace {

	public static final String REF = "hg18_CtBP2peaks_b300_k3";
	public static final String RNA = "hg18_CtBP2peaks_b300_k3_RNA";

	public final File dir;

	public ExampleWorkspace(File parent) throws IOException {
		dir = new File(parent, "ws");
		// Read relative to the working directory, so tests must run from the project root.
		Path from = new File("example").toPath();
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path p : (Iterable<Path>) paths::iterator) {
				Path to = dir.toPath().resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(to);
				} else if (p.getParent().endsWith("data") || p.endsWith("regions.gff") || p.toString().endsWith("properties.txt")) {
					// Only files directly in a data directory, regions.gff files and
					// properties.txt files are copied; all directories are still created.
					Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	/* the analysis directory of a copy of analysis "from" named "name", with properties changed as given (key, value, ...) */
	public String analysis(String from, String name, String... changes) throws IOException {
		Properties props = new Properties();
		try (FileInputStream in = new FileInputStream(new File(dir, "analysis/" + from + "/properties.txt"))) {
			props.load(in);
		}
		// Changes come as key, value pairs; a null value removes the key.
		for (int i = 0; i < changes.length; i += 2) {
			if (changes[i + 1] == null) {
				props.remove(changes[i]);
			} else {
				props.setProperty(changes[i], changes[i + 1]);
			}
		}
		File a = new File(dir, "analysis/" + name);
		a.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(a, "properties.txt"))) {
			props.store(out, null);
		}
		return a.getAbsolutePath();
	}

	public String analysis(String name) {
		return new File(dir, "analysis/" + name).getAbsolutePath();
	}

	/* the parameters of an analysis, with its output file names */
	public static Parameters parameters(String dir) {
		Parameters p = new Parameters(dir);
		p.initializeDirectories();
		return p;
	}

	/* the values of a data file by "chr:position" (chr without "chr"), one per step (wig) or base (bedGraph) */
	public Map<String,Float> values(String dataFile) throws IOException {
		Map<String,Float> values = new HashMap<String,Float>();
		List<String> lines = Files.readAllLines(new File(dir, "data/" + dataFile).toPath());
		String chr = null;
		int pos = 0;
		int step = 0;
		for (String line : lines) {
			// "fixedStep chrom=chr1 start=100 step=10" splits into fixedStep, chrom, chr1, start,
			// 100, step, 10.
			String[] f = line.split("[\\s=]+");
			if (line.startsWith("track")) {
				continue;
			} else if (line.startsWith("fixedStep")) {
				chr = f[2].substring(3);
				pos = Integer.parseInt(f[4]);
				step = Integer.parseInt(f[6]);
			} else if (f.length == 4) {
				for (int p = Integer.parseInt(f[1]); p < Integer.parseInt(f[2]); p++) {
					values.put(f[0].substring(3) + ":" + p, Float.parseFloat(f[3]));
				}
			} else {
				values.put(chr + ":" + pos, Float.parseFloat(line));
				pos += step;
			}
		}
		return values;
	}

	/* the bin means of chr:[start, end) at step, in bins of n values, where absent values are pad */
	public static float[] binMeans(Map<String,Float> values, String chr, int start, int end, int step, int n, float pad) {
		// A partial last bin is dropped: 0 to 1000 at step 10 in bins of 3 gives 33 bins.
		float[] means = new float[(end - start) / step / n];
		for (int b = 0; b < means.length; b++) {
			for (int i = 0; i < n; i++) {
				Float v = values.get(chr + ":" + (start + (b * n + i) * step));
				// Dividing each value by n counts padded positions in the mean.
				means[b] += (v == null ? pad : v) / n;
			}
		}
		return means;
	}
}
