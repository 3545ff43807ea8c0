/*
 * Drives the pattern browser in a real window. Before each test the example's reference analysis
 * is indexed and clustered by k-means, its clusters are cloned onto the RNA analysis, and the
 * browser opens the reference with the RNA overlaid. Tests call the browser's mouse handlers and
 * the search box directly, then read its state objects and drawn pixels; these are checked only
 * after a whole frame has been drawn, so every action ends in drawn(). The fields g, pb and link
 * carry the window, the browser and the last link it was asked to open.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import cluster.ClusterClone;
import cluster.DataMatrixCluster;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import kMeansClustering.KMeansClusterGenerator;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import parameters.ParameterAccessor;

import preProcessing.PreProcessing;

import support.ExampleWorkspace;

/* the window as GUI puts it together, on the example analysed and overlaid with the clusters cloned onto its RNA data */
public class PatternBrowserGUITest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private GUI g;
	private PatternBrowserGUI pb;
	private String link;

	@Before
	public void open() throws Exception {
		ExampleWorkspace ws = new ExampleWorkspace(tmp.getRoot());
		String ref = ws.analysis(ExampleWorkspace.REF);
		String rna = ws.analysis(ExampleWorkspace.RNA);
		new PreProcessing(ref).buildIndices();
		new PreProcessing(rna).buildIndices();
		KMeansClusterGenerator.main(new String[] {ref});
		new ClusterClone().cloneCluster(accessor(ref), accessor(rna));

		// The GUI subclass builds the browser itself so the test keeps hold of it, and overrides
		// link so that a URL is stored in link rather than opened.
		g = new GUI() {
			protected void addPatternBrowser() {
				pb = new PatternBrowserGUI(maxWidth, maxHeight) {
					public void link(String url) {
						link = url;
					}
				};
				// Here pb is the GUI's own field, which hides the test's field; this line copies
				// it into the test's field.
				PatternBrowserGUITest.this.pb = pb;
				pb.init();
				rootFrame.getContentPane().add(pb, BorderLayout.CENTER);
			}
		};
		// The frame is built and shown on the event dispatch thread, and invokeAndWait returns
		// only once that is done, so the browser exists before the waits below.
		SwingUtilities.invokeAndWait(() -> {
			g.rootFrame = new JFrame("PatternBrowser");
			g.rootFrame.setLayout(new BorderLayout());
			g.maxWidth = 1200;
			g.maxHeight = 800;
			g.rootFrame.setPreferredSize(new java.awt.Dimension(g.maxWidth, g.maxHeight));
			g.addComponents();
			g.rootFrame.pack();
			g.rootFrame.setVisible(true);
		});
		// Waits for the browser's first frame before loading the analyses into it.
		waitFor(() -> pb.frameCount > 0);
		drawn();
		pb.setAnalyses(new File[] {new File(ref)});
		pb.overlayData(new File(rna));
		drawn();
	}

	@After
	public void close() throws Exception {
		// the animation thread must end before the workspace is deleted
		pb.dispose();
		// The animation thread is found by its name among all live threads and given up to 10
		// seconds to end.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("Animation Thread")) {
				t.join(10000);
			}
		}
		SwingUtilities.invokeAndWait(() -> g.rootFrame.dispose());
	}

	private static ParameterAccessor accessor(String dir) {
		return new ParameterAccessor(ExampleWorkspace.parameters(dir));
	}

	private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		// Polls every 50 ms, at most 200 times (about 10 seconds), then asserts, so a condition
		// that is never met fails the test instead of hanging it.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}

	/* waits for a whole draw after this call */
	private void drawn() throws InterruptedException {
		// A frame already under way when this is called may have read the old state, so two
		// redraws are awaited; the second starts after the call.
		for (int i = 0; i < 2; i++) {
			int frame = pb.frameCount;
			pb.redraw();
			waitFor(() -> pb.frameCount > frame);
		}
	}

	private MouseEvent mouse(int id, float x, float y, boolean popup) {
		// Button 1 with a click count of 1. The popup flag marks a popup trigger, which the split
		// test uses to open the menu. Coordinates are truncated to whole pixels.
		return new MouseEvent(pb, id, System.currentTimeMillis(), 0, (int) x, (int) y, 1, popup, MouseEvent.BUTTON1);
	}

	private void click(float x, float y) throws InterruptedException {
		pb.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, x, y, false));
		pb.mouseReleased(mouse(MouseEvent.MOUSE_RELEASED, x, y, false));
		pb.mouseClicked(mouse(MouseEvent.MOUSE_CLICKED, x, y, false));
		drawn();
	}

	private float clusterX(int c) {
		// Horizontal centre of cluster c's box: the left offset plus c and a half times the box
		// width with its gap; offset 10, width 40, gap 10 and c = 1 give 85.
		return pb.dParam.getClusterBoxOffset_x() + (c + 0.5f) * (pb.dParam.getClusterWidth() + pb.dParam.getClusterBoxOffset());
	}

	private float clusterY() {
		return pb.dParam.getClusterBoxOffset_y() + pb.dParam.getClusterBoxHeight() / 2;
	}

	@Test
	public void openOverlayBrowseAndLinkToUcsc() throws Exception {
		// the reference's 2 samples and the overlay's RNA, in blue and orange over the heat map
		assertEquals(3, pb.dData.getSampleCount());
		assertEquals(2, pb.dData.getAllAccessors().size());
		// One pixel below the top of the first cluster box falls in the reference's band; 2.5
		// sample heights down falls in the third sample's band, the overlaid RNA.
		int refColour = pb.get((int) clusterX(0), (int) (pb.dParam.getClusterBoxOffset_y() + 1));
		int rnaColour = pb.get((int) clusterX(0), (int) (pb.dParam.getClusterBoxOffset_y() + 2.5f * pb.dParam.getClusterSampleHeight()));
		assertTrue(pb.blue(refColour) > pb.red(refColour) && pb.red(rnaColour) > pb.blue(rnaColour));

		click(clusterX(1), clusterY());
		assertEquals(1, pb.dState.getClusterSelected());
		assertEquals(pb.dData.getClusters().get(1).getMemberPointers(), pb.dState.getMemberPointers());

		// a region: framed, its coordinate shown, and a click on it opens the UCSC browser there
		float featureY = pb.dParam.getBrowserBoxOffset_y() + 5;
		// 1.5 feature widths from the browser's left edge is the middle of the second region,
		// index 1, of the selected cluster.
		click(pb.dParam.getBrowserBoxOffset_x() + 1.5f * pb.dParam.getFeatureWidth(), featureY);
		assertEquals(1, pb.dState.getFeatureSelected());
		int region = pb.dState.getMemberPointers().get(1);
		String chr = pb.dData.getRefDataAccessor().getRegions().get(region).getSeqName();
		int start = pb.dData.getRefDataAccessor().getRegions().get(region).getStart();
		// Regions are 3000 bases long, and the shown coordinate puts "chr" before the region's
		// sequence name.
		assertEquals("chr" + chr + " : " + start + " - " + (start + 3000), pb.dState.getCurrentCoord());
		// A click just above the coordinate text, at mid-width, asks the browser to open the
		// region in the UCSC genome browser for human hg18.
		click(pb.width / 2, pb.dParam.getCoordText_y() - 10);
		assertEquals("http://genome.ucsc.edu/cgi-bin/hgTracks?org=Human&db=hg18&position=chr" + chr + ":" + start + "-" + (start + 3000), link);

		// the arrows move through the regions, a click outside clears the selection
		click(pb.dParam.getRightArrow_x() + 2, pb.dParam.getRightArrow_y() + pb.dParam.getArrowHeight() / 2);
		assertEquals(1, pb.dState.getFeatureIndex());
		click(pb.dParam.getLeftArrow_x() - 2, pb.dParam.getLeftArrow_y() + pb.dParam.getArrowHeight() / 2);
		assertEquals(0, pb.dState.getFeatureIndex());
		click(2, pb.height - 2);
		assertEquals(-1, pb.dState.getClusterSelected());

		// an overlaid analysis with fewer clusters: the reference's regions of a cluster it lacks are still drawn
		ParameterAccessor rna = pb.dData.getAllAccessors().get(1);
		// The overlaid accessor keeps only its first cluster, so cluster 1 exists only in the
		// reference; selecting it must still draw the reference's regions in blue.
		rna.setClusters(rna.getClusters().subList(0, 1));
		click(clusterX(1), clusterY());
		assertEquals(1, pb.dState.getClusterSelected());
		int regionColour = pb.get((int) (pb.dParam.getBrowserBoxOffset_x() + pb.dParam.getFeatureWidth() / 2), (int) featureY);
		assertTrue(pb.blue(regionColour) > pb.red(regionColour));
	}

	private void type(char c) throws Exception {
		// The key event is dispatched to the search box on the event thread, and invokeAndWait
		// returns after it has been handled.
		SwingUtilities.invokeAndWait(() -> g.panel.getSearchBox().dispatchEvent(new KeyEvent(g.panel.getSearchBox(),
				KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c)));
	}

	private String options() {
		String names = "";
		for (int i = 0; i < g.panel.getSearchOptionsMenu().getComponentCount(); i++) {
			names += ((JMenuItem) g.panel.getSearchOptionsMenu().getComponent(i)).getText() + " ";
		}
		return names.trim();
	}

	@Test
	public void searchListsNamesAndSelectsTheRegionsCluster() throws Exception {
		type('x');
		assertEquals("xena xenb xenc", options());
		type('e');
		type('n');
		assertEquals("xena xenb xenc", options());
		SwingUtilities.invokeAndWait(() -> ((JMenuItem) g.panel.getSearchOptionsMenu().getComponent(1)).doClick());
		assertEquals("xenb", g.panel.getQuery());
		type('\n');
		ParameterAccessor pa = pb.dData.getRefDataAccessor();
		int cluster = pb.dState.getClusterSelected();
		List<Integer> members = pa.getClusters().get(cluster).getMemberPointers();
		// Name look-ups are lowercase, while the region's name attribute keeps its case.
		assertEquals("xenB", pa.getRegions().get(members.get(pb.dState.getFeatureIndex())).getAttributes().get("name"));
		// "gen" finds no "xen" region
		assertEquals("[genea, geneb]", pa.getPossibleNames("gen").toString());
	}

	@Test
	public void splitReplacesTheClusterInEveryAnalysis() throws Exception {
		List<DataMatrixCluster> before = pb.dData.getClusters();
		DataMatrixCluster split = before.get(0);
		// A popup press on cluster 0 opens the cluster menu, and its first item splits that
		// cluster.
		pb.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, clusterX(0), clusterY(), true));
		assertTrue(pb.menu.isVisible());
		SwingUtilities.invokeAndWait(() -> ((JMenuItem) pb.menu.getComponent(0)).doClick());
		// The split ends asynchronously, so the test waits until no cluster is marked in progress.
		waitFor(() -> pb.dState.getClusterInProgress() == -1);
		drawn();

		// Every analysis, the overlay included, gains one cluster. The first two clusters together
		// hold as many members as the split cluster had, and the first holds only members of it.
		for (ParameterAccessor pa : pb.dData.getAllAccessors()) {
			List<DataMatrixCluster> after = pa.getClusters();
			assertEquals(before.size() + 1, after.size());
			assertEquals(split.getMemberPointers().size(), after.get(0).getMemberPointers().size() + after.get(1).getMemberPointers().size());
			assertTrue(split.getMemberPointers().containsAll(after.get(0).getMemberPointers()));
		}
		assertEquals(before.size() + 1, pb.dParam.getDisplayClusterCount());
		// the name look-ups follow the regions into their sub-clusters
		ParameterAccessor pa = pb.dData.getRefDataAccessor();
		String name = ((String) pa.getRegions().get(pa.getClusters().get(1).getMemberPointers().get(0)).getAttributes().get("name")).toLowerCase();
		// A region now in cluster 1 is found there by its lowercased name, so the name look-ups
		// follow the split.
		assertEquals(1, pa.getClusterIndex(name));
		assertNotEquals(-1, pa.getIndexInCluster(name));
	}
}
