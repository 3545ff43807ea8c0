/*
 * Builds the example workspace's indices and stats with PreProcessing and checks them against
 * values read straight from the example's wig and bedGraph data. meanSd and
 * ExampleWorkspace.binMeans recompute by hand the binned means and stats to compare with, and
 * toArray turns the program's value lists into arrays for assertArrayEquals. Each test works in a
 * fresh temporary folder, and each analysis variant gets its own folder through the extra
 * arguments of ws.analysis.
 */
package preProcessing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import annotations.GFFParser;
import annotations.gComponent;

import gData.DataMatrix;
import gData.DataSlice;

import indexing.LookupDataMatrix;
import indexing.LookupDataMatrixFileParser;
import indexing.LookupDataSlice;
import indexing.LookupFeature;
import indexing.LookupFile;
import indexing.RegionLookupDataMatrix;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import parameters.ParameterAccessor;
import parameters.Parameters;

import stats.GlobalStatsGenerator;
import stats.RegionStatsParser;
import stats.SampleStats;

import support.ExampleWorkspace;

import wig.WigFileParser;

public class PreProcessingTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static float[] toArray(List<Float> values) {
		float[] a = new float[values.size()];
		for (int i = 0; i < a.length; i++) {
			a[i] = values.get(i);
		}
		return a;
	}

	/* mean and population sd of the bin means of every region */
	private static float[] meanSd(ExampleWorkspace ws, String file, List<gComponent> regions, int step, int n) throws Exception {
		// The sums run over every bin of every region, n values of the given step per bin, pad 0,
		// and give the population sd: values 1 and 3 give mean 2 and sd 1.
		Map<String,Float> values = ws.values(file);
		double sum = 0, sumSq = 0;
		int count = 0;
		for (gComponent r : regions) {
			for (float v : ExampleWorkspace.binMeans(values, r.getSeqName(), r.getStart(), r.getEnd(), step, n, 0)) {
				sum += v;
				sumSq += v * v;
				count++;
			}
		}
		double mean = sum / count;
		return new float[] {(float) mean, (float) Math.sqrt(sumSq / count - mean * mean)};
	}

	@Test
	public void indexHoldsTheLookupsThatReadBackEachRegionsData() throws Exception {
		ExampleWorkspace ws = new ExampleWorkspace(tmp.getRoot());
		String dir = ws.analysis(ExampleWorkspace.REF);
		new PreProcessing(dir).buildIndices();

		Parameters p = ExampleWorkspace.parameters(dir);
		File[] indexFiles = p.getIndexFiles();
		assertTrue(indexFiles[0].isFile() && indexFiles[1].isFile());
		LookupDataMatrixFileParser parser = new LookupDataMatrixFileParser();
		// The first index holds the first sample's lookups, and the second index is added to the
		// same matrix, giving two windows per slice.
		LookupDataMatrix m = parser.readNewMatrix(indexFiles[0].getPath(), p.getDataDir());
		m = parser.addToMatrix(indexFiles[1].getPath(), p.getDataDir(), m);

		List<gComponent> regions = new ParameterAccessor(p).getRegions();
		assertEquals(13, m.getNumSlices());
		assertEquals(Arrays.asList("H3K4me3", "H3K27ac"), m.getSampleNames());
		Map<String,Float> a = ws.values("H3K4me3.wig");
		Map<String,Float> b = ws.values("H3K27ac.wig");
		for (int i = 0; i < m.getNumSlices(); i++) {
			LookupDataSlice s = m.getSlice(i);
			// slice i is region i of the sorted regions file
			assertEquals(regions.get(i).getSeqName() + regions.get(i).getStart(), s.getChr() + s.getStart());
			for (int w = 0; w < 2; w++) {
				int covered = 0;
				for (LookupFeature l : s.getWindow(w).getLookups()) {
					List<Float> values = l.getValues();
					for (int j = 0; j < values.size(); j++) {
						// Value j of a lookup lies at the lookup's start plus j steps, keyed as
						// chr:position in the workspace's value map.
						assertEquals((w == 0 ? a : b).get(s.getChr() + ":" + (l.getStart() + j * l.getStep())), values.get(j));
					}
					assertTrue(l.getStart() >= s.getStart() && l.getEnd() <= s.getEnd());
					covered += values.size() * l.getStep();
				}
				// Values times step add up to the region's length, e.g. 60 values of step 50 for a
				// 3000-base region, so the lookups cover the whole region.
				assertEquals(s.getEnd() - s.getStart(), covered);
			}
		}
	}

	@Test
	public void bedGraphRegionsWithoutDataTakeThePadValue() throws Exception {
		ExampleWorkspace ws = new ExampleWorkspace(tmp.getRoot());
		// The RNA analysis gets its own folder, rna, and pad value 2.5.
		String dir = ws.analysis(ExampleWorkspace.RNA, "rna", "padValue", "2.5");
		new PreProcessing(dir).buildIndices();
		Parameters p = ExampleWorkspace.parameters(dir);
		LookupDataMatrix m = new LookupDataMatrixFileParser().readNewMatrix(p.getIndexFiles()[0].getPath(), p.getDataDir());
		// the first region of chr1 has no bedGraph data, the second has
		assertNull(m.getSlice(0).getWindow(0).getLookups().get(0).getValues());
		DataMatrix d = m.computeDataValues(p.getPadValue(), 300, true, "none", null);
		// A 3000-base region in bins of 300 gives 10 bins, all at the pad value.
		float[] pad = new float[10];
		Arrays.fill(pad, 2.5f);
		assertArrayEquals(pad, toArray(d.getDataSlice(0).getDataWindow(0).getValues()), 0);
		// The second region's bins average its step-1 values, 300 per bin, with pad 2.5 passed to
		// binMeans as well.
		float[] expected = ExampleWorkspace.binMeans(ws.values("RNA.bedgraph"), "1", 20000, 23000, 1, 300, 2.5f);
		assertArrayEquals(expected, toArray(d.getDataSlice(1).getDataWindow(0).getValues()), 1e-4f);
	}

	@Test
	public void overlapsOfOneValueOrOnTheOtherStrandKeepTheirData() throws Exception {
		ExampleWorkspace ws = new ExampleWorkspace(tmp.getRoot());
		LookupFile wig = new WigFileParser(new File(ws.dir, "data/H3K4me3.wig").getPath()).parseFile();
		// chr1's first block ends at 13500 in steps of 50: the region holds its last value only
		RegionLookupDataMatrix m = new RegionLookupDataMatrix();
		// A region starting at 13450 meets the block only at its last value, which must still come
		// back as a one-value lookup.
		m.computeLookupDataMatrix(new Vector<gComponent>(Arrays.asList(new gComponent("1", "t", "peak", 13450, 13700, 1))), wig);
		assertEquals(Arrays.asList(ws.values("H3K4me3.wig").get("1:13450")), m.getSlice(0).getWindow(0).getLookups().get(0).getValues());

		// a window per strand: a region's data in the slot of its own strand, the other one empty
		Vector<gComponent> regions = new GFFParser().readFile(new File(ws.dir, "regions.gff").getPath());
		m = new RegionLookupDataMatrix();
		// Strand-corrected overlaps give each slice two windows: slot 0 for strand 1 and slot 1
		// otherwise.
		m.findStrandCorrectedOverlapsWithRegions(regions, wig, 1, 0, "H3K4me3");
		for (int i = 0; i < regions.size(); i++) {
			int slot = regions.get(i).getStrand() == 1 ? 0 : 1;
			assertEquals(2, m.getSlice(i).getNumSamples());
			assertNotNull(m.getSlice(i).getWindow(slot).getLookups());
			assertNull(m.getSlice(i).getWindow(1 - slot));
		}
	}

	@Test
	public void statsAndValuesMatchTheDataBinnedAndNormalisedByHand() throws Exception {
		ExampleWorkspace ws = new ExampleWorkspace(tmp.getRoot());
		// bins of 300 bases: 6 values of step 50
		String dir = ws.analysis(ExampleWorkspace.REF);
		new PreProcessing(dir).buildIndices();
		Parameters p = ExampleWorkspace.parameters(dir);
		List<gComponent> regions = new ParameterAccessor(p).getRegions();
		SampleStats s = new RegionStatsParser().readStats(p.getStatsFiles()[0].getPath());
		assertArrayEquals(meanSd(ws, "H3K4me3.wig", regions, 50, 6), new float[] {s.getMean(), s.getSd()}, 1e-4f);
		// readStats gives null when the file is absent or has no data line; this analysis must
		// yield no normalised stats.
		assertNull(new RegionStatsParser().readStats(p.getNormStatsFiles()[0].getPath()));

		// 4 equal bins of 15 values each, normalised to z-scores
		dir = ws.analysis(ExampleWorkspace.REF, "nb4", "binSize", null, "numBins", "4", "normType", "zscore");
		new PreProcessing(dir).buildIndices();
		p = ExampleWorkspace.parameters(dir);
		ParameterAccessor pa = new ParameterAccessor(p);
		s = pa.getStats().get(0);
		assertArrayEquals(meanSd(ws, "H3K4me3.wig", regions, 50, 15), new float[] {s.getMean(), s.getSd()}, 1e-4f);
		SampleStats norm = pa.getNormStats().get(0);
		// Values normalised as z-scores by the sample's own stats must have mean 0 and sd 1.
		assertArrayEquals(new float[] {0, 1}, new float[] {norm.getMean(), norm.getSd()}, 1e-4f);

		DataSlice d = pa.getLookupMatrix().computeDataValues(0, 4, false, "zscore", pa.getStats()).getDataSlice(0);
		float[] bins = ExampleWorkspace.binMeans(ws.values("H3K4me3.wig"), "1", 10000, 13000, 50, 15, 0);
		for (int i = 0; i < bins.length; i++) {
			// Each hand-binned mean becomes a z-score: the value minus the mean, over the sd.
			bins[i] = (bins[i] - s.getMean()) / s.getSd();
		}
		assertArrayEquals(bins, toArray(d.getDataWindow(0).getValues()), 1e-4f);
		// 30 values of H3K27ac in 4 bins: 7, 8, 7 and 8 values
		List<Float> b = pa.getLookupMatrix().computeDataValues(0, 4, false, "none", null).getDataSlice(0).getDataWindow(1).getValues();
		// With n = 1, each of the 30 values is its own bin.
		float[] raw = ExampleWorkspace.binMeans(ws.values("H3K27ac.wig"), "1", 10000, 13000, 100, 1, 0);
		assertEquals((raw[7] + raw[8] + raw[9] + raw[10] + raw[11] + raw[12] + raw[13] + raw[14]) / 8, b.get(1), 1e-5);
	}

	@Test
	public void globalStatsAreTakenOverRandomRegionsOfTheSameLengths() throws Exception {
		ExampleWorkspace ws = new ExampleWorkspace(tmp.getRoot());
		// the example's data lies in the first 60 kb of three chromosomes: random regions over hg18 take the pad value
		String dir = ws.analysis(ExampleWorkspace.REF, "global", "statsType", "global", "padValue", "2");
		Parameters p = ExampleWorkspace.parameters(dir);
		// One random background region per analysis region, each of the same length, here 3000
		// bases.
		List<gComponent> bkgd = new GlobalStatsGenerator(p).randomlySample();
		assertEquals(13, bkgd.size());
		List<String> chrs = Arrays.asList(p.getChrNames());
		for (gComponent c : bkgd) {
			assertEquals(3000, c.getEnd() - c.getStart());
			// Background regions drop the chr prefix, so it is added back to find the chromosome's
			// size.
			int chr = chrs.indexOf("chr" + c.getSeqName());
			assertTrue(chr >= 0 && c.getStart() >= 0 && c.getEnd() <= p.getChrSizes()[chr]);
		}
		new PreProcessing(dir).buildIndices();
		SampleStats s = new RegionStatsParser().readStats(p.getStatsFiles()[0].getPath());
		// Every background bin takes pad 2, so the mean is 2 and the sd 0.
		assertArrayEquals(new float[] {2, 0}, new float[] {s.getMean(), s.getSd()}, 1e-4f);
	}

	@Test
	public void regionsComeFromGffOrWigPeaksWidenedByTheWindows() throws Exception {
		ExampleWorkspace ws = new ExampleWorkspace(tmp.getRoot());
		String dir = ws.analysis(ExampleWorkspace.REF, "win", "upstreamWin", "100", "downstreamWin", "200");
		List<gComponent> regions = new ParameterAccessor(new Parameters(dir)).getRegions();
		// geneA spans 10000 to 13000; 100 upstream and 200 downstream widen it to 9900 to 13200.
		assertEquals("1 9900 13200 geneA", regions.get(0).getSeqName() + " " + regions.get(0).getStart() + " "
				+ regions.get(0).getEnd() + " " + regions.get(0).getAttributes().get("name"));
		new PreProcessing(dir).buildIndices();
		Parameters p = ExampleWorkspace.parameters(dir);
		// The index is built over the widened regions.
		assertEquals(9900, new ParameterAccessor(p).getLookupMatrix().getSlice(0).getStart());

		// the blocks of a wig of peaks: each 500 bases wider than its region on each side
		dir = ws.analysis(ExampleWorkspace.REF, "peaks", "regions", "data/H3K4me3.wig");
		regions = new ParameterAccessor(new Parameters(dir)).getRegions();
		assertEquals(13, regions.size());
		// Region 5 comes from a block on chromosome 10 from 10000 to 13000, widened by 500 on each
		// side to 9500 to 13500.
		assertEquals("10 9500 13500", regions.get(5).getSeqName() + " " + regions.get(5).getStart() + " " + regions.get(5).getEnd());
	}
}
