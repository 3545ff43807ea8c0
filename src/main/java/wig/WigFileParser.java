/*
 * Turns a fixedStep wig file into a LookupFile with one feature per block: chromosome, start, end,
 * step and the byte offsets of the block's value lines. Lines are read once; a header line closes
 * the block before it and opens the next one, and value lines are only counted. The last block is
 * closed at end of file. A variableStep line or a value before any header ends the program.
 */
package wig;

import fixedStepWig.FixedStepWigLookupFeature;

import indexing.LookupFile;

import java.io.IOException;

/**
 * Parses a fixedStep wig file: each "fixedStep chrom= start= step= [span=]"
 * line opens a block, one feature, whose value lines follow.
 */
public class WigFileParser {

	protected String fPath;

	public WigFileParser(String path) {
		fPath = path;
	}

	public LookupFile parseFile() {
		LookupFile file = new LookupFile(fPath, "fixedStep");
		try {
			LookupFile.LineReader r = new LookupFile.LineReader(fPath);
			String chr = null;
			int start = 0;
			int step = 0;
			long startOffset = 0;
			int count = 0;
			long lineOffset = r.getOffset();
			String line;
			while ((line = r.readLine()) != null) {
				if (line.startsWith("fixedStep") || line.startsWith("variableStep")) {
					// lineOffset is still the offset before this header line, so the closed block
					// ends where its values end; its end is start plus count steps, e.g. start
					// 10000, step 50 and 60 values give 13000.
					if (chr != null) {
						file.addFeature(new FixedStepWigLookupFeature(file.getSampleName(), chr, start, start + count * step,
								step, fPath, startOffset, lineOffset, 0));
					}
					if (line.startsWith("variableStep")) {
						System.err.println(getClass() + " Error:\n" + "Only fixedStep wig files can be parsed: " + fPath);
						System.exit(1);
					}
					// A header without step= gets step 1; only chrom, start and step are read, and
					// a "chr" prefix is dropped from the chromosome.
					step = 1;
					for (String field : line.trim().split("\\s+")) {
						String[] kv = field.split("=");
						if (kv[0].equals("chrom")) {
							chr = kv[1].startsWith("chr") ? kv[1].substring(3) : kv[1];
						} else if (kv[0].equals("start")) {
							start = Integer.parseInt(kv[1]);
						} else if (kv[0].equals("step")) {
							step = Integer.parseInt(kv[1]);
						}
					}
					startOffset = r.getOffset();
					count = 0;
				} else if (!line.startsWith("track") && !line.startsWith("browser") && !line.trim().equals("")) {
					if (chr == null) {
						System.err.println(getClass() + " Error:\n" + "Value before any fixedStep line in " + fPath);
						System.exit(1);
					}
					count++;
				}
				lineOffset = r.getOffset();
			}
			if (chr != null) {
				file.addFeature(new FixedStepWigLookupFeature(file.getSampleName(), chr, start, start + count * step,
						step, fPath, startOffset, lineOffset, 0));
			}
			r.close();
		} catch (IOException e) {
			System.err.println(getClass() + " Error:\n" + "Cannot read wig file " + fPath + ": " + e);
			System.exit(1);
		}
		return file;
	}
}
