/*
 * Runs the clustering programs end to end on the example workspace, whose 13 regions fall into
 * three data shapes, and checks what they write against values recomputed from the lookup matrix.
 * Each test builds a fresh workspace in a temporary folder and builds its indices before
 * clustering. byShape and assertMeans are the shared checks: the first that clusters split the
 * regions exactly by shape, the second that stored cluster means are the means of the members'
 * binned values.
 */
package cluster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import clustering.ClusterGenerator;

import gData.DataMatrix;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import kMeansClustering.KMeansClusterGenerator;
import kMeansClustering.KMeansClusterMembers;
import kMeansClustering.KMeansClustering;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import parameters.ParameterAccessor;

import preProcessing.PreProcessing;

import support.ExampleWorkspace;

public class ClusteringTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static ParameterAccessor accessor(String dir) {
		return new ParameterAccessor(ExampleWorkspace.parameters(dir));
	}

	/* the example's region i has shape i % 3: one shape per cluster, each shape in one */
	private static boolean byShape(List<DataMatrixCluster> clusters) {
		Set<Integer> shapes = new HashSet<Integer>();
		for (DataMatrixCluster c : clusters) {
			Set<Integer> cShapes = new HashSet<Integer>();
			for (int m : c.getMemberPointers()) {
				cShapes.add(m % 3);
			}
			// The check passes only when every cluster holds a single shape, no two clusters share
			// one (addAll returns false for a shape already seen) and all three appear: {0, 3},
			// {1}, {2, 5} passes, {0, 1} fails.
			if (cShapes.size() != 1 || !shapes.addAll(cShapes)) {
				return false;
			}
		}
		return shapes.size() == 3;
	}

	/* each cluster's mean values are the mean of its members' values in m */
	private static void assertMeans(List<DataMatrixCluster> clusters, DataMatrix m) {
		for (DataMatrixCluster c : clusters) {
			for (int s = 0; s < m.getNumSamples(); s++) {
				Vector<Float> values = c.getValues().getDataWindow(s).getValues();
				for (int b = 0; b < values.size(); b++) {
					float sum = 0;
					for (int p : c.getMemberPointers()) {
						sum += m.getDataSlice(p).getDataWindow(s).getValues().get(b);
					}
					// Each bin is compared per sample against the plain average of the members'
					// values in m, within 1e-5.
					assertEquals(sum / c.getMemberPointers().size(), values.get(b), 1e-5);
				}
			}
		}
	}

	@Test
	public void kMeansClustersByShapeAndWritesMembersAndMeans() throws Exception {
		ExampleWorkspace ws = new ExampleWorkspace(tmp.getRoot());
		String dir = ws.analysis(ExampleWorkspace.REF);
		new PreProcessing(dir).buildIndices();
		KMeansClusterGenerator.main(new String[] {dir});

		ParameterAccessor pa = accessor(dir);
		List<DataMatrixCluster> clusters = pa.getClusters();
		// Bins of 300 bases, pad value 0, absolute lengths and no normalisation.
		DataMatrix m = pa.getLookupMatrix().computeDataValues(0, 300, true, "none", null);
		assertTrue(clusters.get(0).getMemberPointers() instanceof Vector);
		assertMeans(clusters, m);
		Set<Integer> members = new HashSet<Integer>();
		for (DataMatrixCluster c : clusters) {
			members.addAll(c.getMemberPointers());
		}
		// Every one of the 13 regions is a member of some cluster.
		assertEquals(13, members.size());

		// from initial clusters each led by one shape (the program draws them at random)
		List<DataMatrixCluster> initial = new Vector<DataMatrixCluster>();
		// Each start cluster is led by one shape, but region 1 and region 2 start among another
		// shape's regions, so k-means must move them to reach pure clusters.
		for (int[] pointers : new int[][] {{0, 3, 6, 9, 1}, {4, 7, 10, 2}, {5, 8, 11}}) {
			DataMatrixCluster c = new DataMatrixCluster();
			for (int p : pointers) {
				c.addMemberPointer(p);
			}
			c.computeMeanSlice(m);
			initial.add(c);
		}
		assertTrue(byShape(new KMeansClustering().cluster(m, initial)));

		// one GFF file per cluster, holding exactly its regions
		KMeansClusterMembers.main(new String[] {dir, new File(ws.dir, "regions.gff").getPath()});
		List<String> regions = Files.readAllLines(new File(ws.dir, "regions.gff").toPath());
		List<String> parsed = new ArrayList<String>();
		for (DataMatrixCluster c : clusters) {
			List<String> expected = new ArrayList<String>();
			for (int p : c.getMemberPointers()) {
				// Line p of regions.gff is region p, so each cluster's file must list its members'
				// lines in member order.
				expected.add(regions.get(p));
			}
			File f = new File(ws.dir, "regions.b300.k3.byCluster.c" + (parsed.size() + 1) + ".gff");
			parsed.add(f.getName());
			assertEquals(expected, Files.readAllLines(f.toPath()));
		}
		// Numbering starts at 1 and stops at the cluster count: no file follows the last cluster.
		assertFalse(new File(ws.dir, "regions.b300.k3.byCluster.c" + (parsed.size() + 1) + ".gff").exists());
	}

	@Test
	public void proclusClustersByShapeAndOtherMethodsWriteNothing() throws Exception {
		ExampleWorkspace ws = new ExampleWorkspace(tmp.getRoot());
		String dir = ws.analysis(ExampleWorkspace.REF);
		new PreProcessing(dir).buildIndices();
		ParameterAccessor pa = accessor(dir);
		ClusterGenerator.main(new String[] {dir, "kmeans"});
		// With the kmeans method, ClusterGenerator leaves the cluster file empty or absent;
		// File.length gives 0 for a missing file.
		assertFalse(new File(pa.getClusterFileName()).length() > 0);

		// PROCLUS draws its medoids at random: one of three runs at least must find the shapes
		boolean found = false;
		// Runs stop at the first one that finds the shapes; each run rewrites the cluster file
		// that is read back here.
		for (int run = 0; run < 3 && !found; run++) {
			ClusterGenerator.main(new String[] {dir, "proclus"});
			found = byShape(new ClusterFileParser().parseMembers(pa.getClusterFileName()));
		}
		assertTrue(found);
	}

	@Test
	public void clonedClustersKeepTheirMembersWithMeansOfTheOtherData() throws Exception {
		ExampleWorkspace ws = new ExampleWorkspace(tmp.getRoot());
		String ref = ws.analysis(ExampleWorkspace.REF);
		String rna = ws.analysis(ExampleWorkspace.RNA);
		new PreProcessing(ref).buildIndices();
		new PreProcessing(rna).buildIndices();
		KMeansClusterGenerator.main(new String[] {ref});

		ParameterAccessor in = accessor(ref);
		ParameterAccessor out = accessor(rna);
		// Cloning between the two accessors keeps the reference's member lists in order but takes
		// the means from the RNA analysis's own data.
		new ClusterClone().cloneCluster(in, out);
		List<DataMatrixCluster> source = in.getClusters();
		List<DataMatrixCluster> clones = new ClusterFileParser().parseMembers(out.getClusterFileName());
		assertEquals(source.size(), clones.size());
		for (int i = 0; i < source.size(); i++) {
			assertEquals(source.get(i).getMemberPointers(), clones.get(i).getMemberPointers());
		}
		DataMatrix rnaValues = out.getLookupMatrix().computeDataValues(0, 300, true, "none", null);
		assertMeans(clones, rnaValues);

		// from the files, onto one index, with the means thresholded
		String thresholded = new File(tmp.getRoot(), "thresholded.clusters").getPath();
		Vector<Float> thresholds = new Vector<Float>();
		thresholds.add(0.2f);
		thresholds.add(0.5f);
		// The file-based clone reads the reference cluster file and the RNA analysis's first
		// index, with bins of 300 and thresholds 0.2 and 0.5.
		new ClusterClone().cloneCluster(in.getClusterFileName(), out.getIndexFiles()[0].getPath(), out.getDataDir(),
				thresholded, 300, null, 0f, thresholds);
		List<DataMatrixCluster> tClones = new ClusterFileParser().parseMembers(thresholded);
		List<DataMatrixCluster> unsorted = new ClusterFileParser().parseMembers(in.getClusterFileName());
		for (int i = 0; i < unsorted.size(); i++) {
			List<Integer> members = unsorted.get(i).getMemberPointers();
			assertEquals(members, tClones.get(i).getMemberPointers());
			Vector<Float> actual = tClones.get(i).getValues().getDataWindow(0).getValues();
			for (int b = 0; b < actual.size(); b++) {
				float sum = 0;
				for (int p : members) {
					sum += rnaValues.getDataSlice(p).getDataWindow(0).getValues().get(b);
				}
				float mean = sum / members.size();
				// Each bin mean is mapped to a level: below 0.2 gives -1, below 0.5 gives 0,
				// otherwise 1, so a mean of 0.3 must come out as 0. Only the first sample window
				// is checked.
				assertEquals(mean < 0.2f ? -1 : (mean < 0.5f ? 0 : 1), actual.get(b), 0);
			}
		}
	}
}
