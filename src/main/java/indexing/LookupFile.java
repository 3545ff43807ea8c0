package indexing;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Vector;

/**
 * The features of one data file, each pointing at its values in the file.
 */
public class LookupFile {

	protected String fFileName;
	protected String fType;
	protected int fStep;
	protected List<LookupFeature> fFeatures = new Vector<LookupFeature>();

	public LookupFile(String fileName, String type) {
		fFileName = fileName;
		fType = type;
	}

	/* the path the values are read from */
	public String getFileName() {
		return fFileName;
	}

	/* the file name less its extension */
	public String getSampleName() {
		String name = new File(fFileName).getName();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	public String getType() {
		return fType;
	}

	/* the step of the first feature (1 for bedGraph) */
	public int getStep() {
		return fStep;
	}

	public List<LookupFeature> getFeatures() {
		return fFeatures;
	}

	public void setFeatures(List<LookupFeature> features) {
		fFeatures = features;
	}

	public void addFeature(LookupFeature f) {
		// The step is taken only from the first feature added; later features never change it, and
		// setFeatures leaves it as it was.
		if (fFeatures.size() == 0) {
			fStep = f.getStep();
		}
		fFeatures.add(f);
	}

	public LookupFeature getFeature(int i) {
		return fFeatures.get(i);
	}

	public int getNumFeatures() {
		return fFeatures.size();
	}

	/**
	 * Reads a file line by line and knows the byte offset of each line.
	 */
	public static class LineReader {
		protected InputStream fIn;
		protected long fOffset = 0;

		public LineReader(String path) throws IOException {
			fIn = new BufferedInputStream(new FileInputStream(path), 1 << 16);
		}

		/* the byte offset of the line that readLine() returns next */
		public long getOffset() {
			return fOffset;
		}

		public String readLine() throws IOException {
			StringBuilder line = new StringBuilder();
			int b = fIn.read();
			// End of file gives null, but a last line with no '\n' after it is still returned.
			if (b == -1) {
				return null;
			}
			// Every byte read counts toward the offset, the dropped '\r' too, so offsets stay byte
			// positions in the file. Each byte becomes one char, so only single-byte text reads as
			// written.
			while (b != -1 && b != '\n') {
				fOffset++;
				if (b != '\r') {
					line.append((char) b);
				}
				b = fIn.read();
			}
			// The '\n' moves the offset past it but is not part of the line.
			if (b == '\n') {
				fOffset++;
			}
			return line.toString();
		}

		public void close() throws IOException {
			fIn.close();
		}
	}
}
