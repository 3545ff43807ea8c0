/*
 * Reads a tab-separated GFF file line by line into a list of gComponent regions. It skips blank,
 * comment, track and browser lines. A line with fewer than seven fields, or a read failure, ends
 * the process.
 */
package annotations;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

/**
 * Reads the regions of a tab-separated GFF file:
 * seqname, source, feature, start, end, score, strand, frame, attributes (key=value;...).
 */
public class GFFParser {

	public GFFParser() {
	}

	public Vector<gComponent> readFile(String path) {
		Vector<gComponent> regions = new Vector<gComponent>();
		try {
			BufferedReader in = new BufferedReader(new FileReader(path));
			String line;
			while ((line = in.readLine()) != null) {
				if (line.trim().equals("") || line.startsWith("#") || line.startsWith("track") || line.startsWith("browser")) {
					continue;
				}
				String[] f = line.split("\t");
				if (f.length < 7) {
					System.err.println(getClass() + " Error:\n" + "Expected at least 7 tab-separated fields: " + line);
					System.exit(1);
				}
				// The leading "chr" is stripped, so "chr2" is stored as "2"; gComponent.toString
				// puts it back when the line is written.
				String seqName = f[0].startsWith("chr") ? f[0].substring(3) : f[0];
				// "+" maps to 1 and "-" to -1; anything else, such as "." or "?", maps to 0.
				int strand = f[6].equals("+") ? 1 : (f[6].equals("-") ? -1 : 0);
				gComponent c = new gComponent(seqName, f[1], f[2], Integer.parseInt(f[3]), Integer.parseInt(f[4]), strand);
				if (f.length > 8) {
					for (String pair : f[8].split(";")) {
						// The pair is split only at its first "=", so "Name=a=b" gives key Name
						// and value "a=b"; a pair with no "=" is dropped.
						String[] kv = pair.trim().split("=", 2);
						if (kv.length == 2) {
							c.getAttributes().put(kv[0], kv[1]);
						}
					}
				}
				regions.add(c);
			}
			in.close();
		} catch (IOException e) {
			System.err.println(getClass() + " Error:\n" + "Cannot read GFF file " + path + ": " + e);
			System.exit(1);
		}
		return regions;
	}
}
