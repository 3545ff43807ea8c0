/*
 * Displays clustered analyses as heat maps in a Processing applet that draws only when asked, on
 * redraw(). setAnalyses loads one reference analysis and any overlays into dData, then plotSetup
 * builds the layout in dParam and the selection state in dState. draw() paints a legend, a step
 * chart of cluster sizes and one column per cluster. When a cluster is selected, it also paints a
 * connector, a scrollable strip of that cluster's member regions and the chosen region's
 * coordinate. Mouse handlers turn clicks into dState changes and redraw. The "Split cluster" menu
 * runs kMeansClusteringRun on a separate thread while the applet loops, and
 * registerCompletedClustering merges the result and ends the loop.
 */
package gui;

import cluster.DataMatrixCluster;

import gData.DataSlice;
import gData.DataWindow;

import indexing.LookupDataMatrix;
import indexing.LookupDataSlice;
import indexing.LookupDataWindow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import kMeansClustering.kMeansClusteringRun;

import parameters.DisplayData;
import parameters.DisplayParameters;
import parameters.DisplayState;
import parameters.ParameterAccessor;
import parameters.Parameters;

import processing.core.PApplet;
import processing.core.PFont;

import stats.SampleStats;

/**
 * Applet whose fields are shared by the draw methods and the mouse handlers; dData, dParam and
 * dState are all set up by setAnalyses before most methods can run.
 */
public class PatternBrowserGUI extends PApplet {

	/*
	 * PFONTS
	 */
	protected static PFont font_14;
	/**
	 * The fonts are static, so every instance shares the set last loaded by plotSetup.
	 */
	protected static PFont font_16;
	protected static PFont font_18;
	protected static PFont font_36;
	
	/*
	 * DISPLAY DATA
	 */
	protected DisplayParameters dParam;
	/**
	 * dState holds the selected cluster, the visible feature window, the scroll cursor and the
	 * cluster being split; plotSetup replaces it, which resets every selection.
	 */
	protected DisplayState dState;
	/**
	 * Stays null until analyses are loaded; draw() uses that to paint only the white background.
	 */
	protected DisplayData dData;

	/*
	 * DIMENSIONS OF WHOLE APPLET
	 */
	protected int mWidth;
	/**
	 * Used only by setup() to size the applet; layout afterwards comes from dParam.
	 */
	protected int mHeight;

	/*
	 * DEFINE INTERACTIVE ELEMENT: POPUP MENU
	 */
	protected JPopupMenu menu;
	
	/**
	 * Only stores the requested size, because Processing applies size() in setup().
	 */
	public PatternBrowserGUI(int w, int h) {
		
		this.mWidth = w;
		this.mHeight = h;
		
	}
	
	/**
	 * Because of noLoop(), nothing repaints by itself, so the resize listener and every handler
	 * must call redraw() after changing state.
	 */
	@Override
	public void setup() {
		
		/*
		 * DEFINE INITIAL WINDOW SIZE -> MAKE EVERYTHING IN DRAW() RELATIVE TO WINDOW SIZE
		 */
		this.size(mWidth, mHeight);
		
		/*
		 * PREVENT APPLET FROM RE-DRAWING AFTER EVERY MOUSE-MOVE.
		 * REDRAW ONLY WHEN EXPLICITLY REQUESTED
		 */
		this.noLoop();
		
		addComponentListener(new ComponentListener() { 
		    public void componentResized(ComponentEvent evt) { redraw(); } 
		    public void componentMoved(ComponentEvent evt) { } 
		    public void componentShown(ComponentEvent evt) { } 
		    public void componentHidden(ComponentEvent evt) { } 
		});
		addPopUpMenu();
		
	}
	
	/**
	 * The order matters because later shapes paint over earlier ones: the grey connector goes
	 * under the selection outline and the feature strip.
	 */
	@Override
	public void draw() {
		
		/*
		 * BACKGROUND SETTINGS
		 * START WITH WHITE BACKGROUND
		 */
		background(255);
		smooth();
		noStroke();
		
		if (dData != null) {
			
			// getClusterInProgress() returns -1 once no split is running, so this ends the loop()
			// that the split menu started and returns to on-demand drawing.
			if (dState.getClusterInProgress() == -1) {
				noLoop();
			}
			drawLegend();
			
			drawClusterSizeViewer();
			
			drawClusters();
			
			/*
			 * IS THERE A SELECTED CLUSTER?
			 */
			int cSelection = dState.getClusterSelected();
			if (cSelection != -1) {
				
				drawConnection();
				
				drawClusterSelection();
				
				drawFeatures();
				
				drawScrollBar();
				
			}
		}
		
	}
	
	/**
	 * Merges a finished two-way split into the display. The in-progress index is read again and
	 * again, so it must stay set until removeClusterInProgress runs last.
	 */
	public void registerCompletedClustering(List<DataMatrixCluster> subClusters, 
											List<List<DataMatrixCluster>> oSubClusters) {
		
		try {			
			
			System.out.println("adding subclusters...");
			// The trailing 2 matches the k passed to kMeansClusteringRun in addPopUpMenu.
			dData.addSubClusters(subClusters, oSubClusters, dState.getClusterInProgress(), 2);
			// K changes after a split, so dParam must hear about it before the next draw lays out
			// the columns.
			dParam.updateK(dData.getKvalue());
			// Reloads the member list for the split index from the reference accessor, because the
			// strip shown below now belongs to the new cluster at that index.
			dState.setMemberPointers(dData.getRefDataAccessor().
									 getMemberPointers(dState.getClusterInProgress()));
			dState.removeClusterInProgress(dState.getClusterInProgress());
			redraw();
			
		} catch (IOException ex) {
			
			JOptionPane.showMessageDialog(new JFrame(), ex, "ERROR", JOptionPane.ERROR_MESSAGE);
			
		}
		
	}
	
	/**
	 * Builds the right-click menu; mousePressed and mouseReleased show it over the cluster area.
	 */
	public void addPopUpMenu() {
		
		menu = new JPopupMenu();
		JMenuItem item = new JMenuItem("Split cluster");
		item.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
							
				// The split acts on whichever cluster is selected at click time; that is set by
				// the same right-click's mousePressed before the menu opens.
				int cIndex = dState.getClusterSelected();

				// This is marked before the thread starts, so the first looping frame already
				// shows the cluster as a grey placeholder.
				dState.setClusterInProgress(cIndex);
				
				loop(); // draw until the split is registered: a redraw() asked for during a draw is lost
				
				System.out.println("running subclustering...");
				kMeansClusteringRun r = new kMeansClusteringRun(PatternBrowserGUI.this, dData, cIndex, 2);
				Thread cThread  = new Thread(r);
				cThread.start();
				
			}
			
		});
		menu.add(item);
		
		// PApplet already listens to its own mouse events: adding it again would handle every click twice
		
	}
	
	/**
	 * Loads the analyses (the first is the reference) and sets up the display. analyses must hold
	 * at least one entry, because dataSetup reads analyses[0].
	 */
	public void setAnalyses(File[] analyses) {
		
		/* 
		 * MAIN DATA STRUCTURES
		 */
		dataSetup(analyses);
		// dataSetup catches IOException itself, so a failed reference read shows up here as a
		// missing accessor; resetting dData keeps draw() on the blank background.
		if (dData.getRefDataAccessor() == null) { // the reference analysis could not be read
			dData = null;
			return;
		}
		
		/*
		 * DEFINE PLOT FONTS AND DATA
		 */
		plotSetup();
		
		redraw();
		
	}
	
	/*
	 * INITIALIZE DATA FROM ANALYSIS DIRECTORIES
	 */
	void dataSetup(File[] analyses) {
		
		// Replaces any data loaded before, so calling setAnalyses again starts from scratch.
		dData = new DisplayData();
		
		try {
			/*
			 * FIRST ANALYSIS IS REFERENCE FOR CLUSTERING
			 */
			String rDir = analyses[0].getAbsolutePath();
			Parameters rParam = new Parameters(rDir);
			rParam.initializeDirectories();
			// The reference accessor supplies cluster membership, the region label, the organism
			// and the name lookup used elsewhere in this class.
			dData.setRefDataAccessor(new ParameterAccessor(rParam));
			
			/*
			 * OTHER ANALYSES ARE OVERLAID
			 */
			for (int i = 1; i < analyses.length; i++) {
				String oDir = analyses[i].getAbsolutePath();
				Parameters oParam = new Parameters(oDir);
				oParam.initializeDirectories();
				dData.addOverlayDataAccessor(new ParameterAccessor(oParam));
			}

		} catch (IOException ex) {
			
			JOptionPane.showMessageDialog(new JFrame(), ex, "ERROR", JOptionPane.ERROR_MESSAGE);
			
		}
		
	}
	
	/**
	 * Adds one more analysis to an already loaded display; it relies on plotSetup having created
	 * dParam.
	 */
	void overlayData(File f) {
		
		try {
			
			String oDir = f.getAbsolutePath();
			Parameters oParam = new Parameters(oDir);
			oParam.initializeDirectories();
			dData.addOverlayDataAccessor(new ParameterAccessor(oParam));

			/*
			 * REDEFINE DATA SAMPLE COUNT IN DISPLAY PARAMETERS
			 * -> NUMBER OF SAMPLES GETS UPDATED
			 */
			dParam.updateSampleCount(dData.getSampleCount());
			
			redraw();
			
		} catch (IOException ex) {
			
			JOptionPane.showMessageDialog(new JFrame(), ex, "ERROR", JOptionPane.ERROR_MESSAGE);
			
		}
		
	}
	
	/*
	 * DEFINE PLOT FONTS AND DISPLAY PARAMETERS / STATES
	 */
	void plotSetup() {
		
		/*
		 * DEFINE POINT SIZES
		 */
		font_14 = loadFont("data/ArialMT-14.vlw");
		// Fonts load from the sketch's data directory; loadFont reads Processing's .vlw format.
		font_16 = loadFont("data/ArialMT-16.vlw");
		font_18 = loadFont("data/ArialMT-18.vlw");
		font_36 = loadFont("data/ArialMT-36.vlw");

		/*
		 * INITIALIZE DISPLAY PARAMETERS -> USED TO DRAW EVERYTHING RELATIVE TO WINDOW SIZE
		 */
		dParam = new DisplayParameters(width, height, dData.getKvalue(), dData.getSampleCount());
		
		/*
		 * INITIALIZE DISPLAY STATES -> USED TO INDICATE WHICH CLUSTER/FEATURE IS SELECTED
		 * OR IF A CLUSTER IS CURRENTLY IN PROGRESS
		 */
		dState = new DisplayState();
		
	}
	
	/**
	 * Draws the region label, then one vertical colour bar for each accessor, up to three. Each
	 * bar starts one legend separator right of the previous bar's right edge.
	 */
	protected void drawLegend() {
		
		/*
		 * DRAW LEGEND
		 * -> DRAW EACH LEGEND INCLUDING NAME TRACK
		 * -> MAXIMUM 3 LEGENDS
		 */
		int maxNumLegends = 3;
		// The label and tick text use font_18 and grey 50.
		textFont(font_18);
		
		String rLabel = dData.getRefDataAccessor().getRegionLabel();
		fill(50);
		text(rLabel, dParam.getLegendOffset_x(), dParam.getSizeBar_y());
		
		List<ParameterAccessor> accessors = dData.getAllAccessors();
		int pIndex = 0;
		float prev_x = dParam.getLegendOffset_x();
		
		while ((pIndex < accessors.size()) && (pIndex < maxNumLegends)) {
			
			ParameterAccessor pa = accessors.get(pIndex);
			String colLabel = pa.getColLabel();
			
			/*
			 * DEFINE POSITIONS OF LEGENDS
			 */
			float yOffset = dParam.getLegendOffset_y();
			float ySize = dParam.getLegendColourBoxHeight();
			float xOffset = prev_x + dParam.getLegendSeparator();
			float xSize = dParam.getLegendColourBoxWidth();
			
			/*
			 * PLOT COLOUR BOX
			 */
        	Integer steps = 50;
        	
        	// Each bar is 50 thin strips. Strip j is coloured at (j+1)/50, so the top strip is
        	// 0.02 and the bottom one 1.0. That matches the 0.0-at-top and 1.0-at-bottom ticks.
        	float step = ySize / steps;
        	
        	stroke(0);
        	strokeWeight(1);
        	for (Integer j = 0; j < steps; j++) {
        		
        		float frac = (j + 1.0f) / steps;
        		int col = convertCol(colLabel, frac);
        		stroke(col);
        		fill(col);
        		rect(xOffset, yOffset, xSize, step);
        		
        		yOffset += step;
        		
        	}
        	
        	// The outline is drawn after the strips so its edge stays visible over them.
        	stroke(50);
        	noFill();
        	
			/*
	         * PLOTTING BOX OUTLINED
			 */
        	yOffset = dParam.getLegendOffset_y();
        	rect(xOffset, yOffset, xSize, ySize);
        	
        	fill(50);
        	
            /*
             * THREE TICKS TO AXIS: 0, 0.5, 1.0
             */
        	if ((pIndex == accessors.size() - 1) || (pIndex == maxNumLegends - 1)) {
	    		text("0.0", xOffset + xSize + 10, yOffset);
	    		text("0.5", xOffset + xSize + 10, yOffset + ySize / 2);
	    		text("1.0", xOffset + xSize + 10, yOffset + ySize);
        	}
        	
        	// For example, with a legend offset of 10, a separator of 20 and a width of 15, bar 0
        	// covers 30 to 45 and bar 1 starts at 65.
        	prev_x = xOffset + xSize;
            pIndex++;
			
		}
		
	}
	
	/**
	 * Draws a step chart with one horizontal segment per displayed cluster. Each segment's height
	 * scales with its member count, and vertical lines join neighbouring steps.
	 */
	void drawClusterSizeViewer() {

		List<DataMatrixCluster> dClusters = dData.getClusters();
		
		/*
		 * DETERMINE CLUSTER SIZE BAR FOR NUMBER OF REGIONS IN EACH CLUSTER
		 */
		
		int totalSlices = 0;
		// The total counts every cluster, but min and max below count only the displayed ones, so
		// percentages are shares of all regions.
		for (int cIndex = 0; cIndex < dClusters.size(); cIndex++) {

			DataMatrixCluster c = dClusters.get(cIndex);
			totalSlices += c.getMemberPointers().size();
			
		}
		
		int maxCount = 0;
		int minCount = -1;
		
		for (int cIndex = 0; cIndex < dClusters.size(); cIndex++) {
			
			DataMatrixCluster c = dClusters.get(cIndex);
			if (cIndex < dParam.getDisplayClusterCount()) {
				
				int n = c.getMemberPointers().size();
				if (n > maxCount) {
					maxCount = n;
				}
				// The -1 sentinel lets the first displayed cluster seed minCount.
				if (minCount == -1) {
					minCount = n;
				} else if (n < minCount) {
					minCount = n;
				}
				
			}
			
		}
		
		strokeWeight(2);
		stroke(100);
		fill(75);
		
		/*
		 * DEFINE LINE X,Y SIZES
		 * AND KEEP TRACK OF PREVIOUS Y VALUE FOR SLOPED LINE
		 */
		float max = 1;
		float xStart = dParam.getSizeBar_x();
		float xEnd = dParam.getSizeBar_x() + dParam.getClusterWidth();
		float y = dParam.getSizeBar_y();
		float prev_y = y;
		
		// This text uses whatever font was set last, which in draw() is font_18 from drawLegend.
		text("Total n = " + totalSlices, dParam.getLabelOffset(), y - 40);
		
		for (int cIndex = 0; cIndex < dClusters.size(); cIndex++) {
			
			DataMatrixCluster c = dClusters.get(cIndex);
			
			if (cIndex < dParam.getDisplayClusterCount()) {
			
				int n = c.getMemberPointers().size();
				float percent = (n * 1.0f) / totalSlices;
				
				Float p = percent * 100;
				
				// frac puts a count between the smallest (0) and largest (1) displayed sizes. For
				// example, with min 10, max 50 and n 30, frac is 0.5, so the step sits halfway
				// down the bar height. If all sizes are equal, frac is 1 and every step sits at
				// the top.
				float frac = maxCount == minCount ? 100.0f : (n - minCount) * 100.0f / (maxCount - minCount);
				frac = frac / 100;
				
				// The first step is drawn at sizeBar_y with no scaling, and its percentage is
				// printed to its left.
				if (cIndex == 0) {
					
					text(p.intValue() + "%", xStart - 35, y + 5);
					
				} else {
	
					// A larger frac means a smaller offset below sizeBar_y, so bigger clusters sit
					// higher; the vertical line joins this level to the previous step's level.
					float temp = (1.0f - frac) * dParam.getSizeBarHeight();
					y = dParam.getSizeBar_y() + temp;
					line(xStart, y, xStart, prev_y);
					
				}
				
				float w = textWidth(Integer.toString(n));
				text(n, xStart + dParam.getClusterWidth() / 2 - w / 2, y - 5);
				
				line(xStart, y, xEnd, y);
				
				// Only the last displayed step prints its percentage on the right; a share that
				// truncates to 0 is shown as "<1%".
				if (cIndex == PApplet.min(dClusters.size(), dParam.getDisplayClusterCount()) - 1) {
					
					if (p.intValue() == 0) {
						
						text("<1%", xEnd + 5, y + 5);
						
					} else {
						
						text(p.intValue() + "%", xEnd + 5, y + 5);
						
					}
					
				} else {
				
					// Every step except the last moves one cluster width to the right and
					// remembers its height for the next connector.
					xStart = xStart + dParam.getClusterWidth();
					xEnd = xEnd + dParam.getClusterWidth();
					prev_y = y;
					
				}
			}
		}
		
	}
	
	/**
	 * Paints each displayed cluster as a column of coloured bins, with rows stacked by accessor,
	 * then its outline, then the sample names on the left.
	 */
	void drawClusters() {
		
		/*
		 * DRAW CLUSTER BOUNDING BOX: FOR CLUSTERS
		 */
		strokeWeight(1);
		stroke(50);
		// The fill is fully transparent (alpha 0), so only the outer box's stroke shows.
		fill(0.0f, 0.0f, 0.0f, 0.0f);
		rect(dParam.getClusterBoxOffset_x(), 
			 dParam.getClusterBoxOffset_y(), 
			 dParam.getClusterBoxWidth(), 
			 dParam.getClusterBoxHeight());
		
		/*
		 * FIRST DRAW THE SLICES
		 * FOR EACH REGION CLUSTER... PLOT EACH INDIVIUDAL REGION
		 * THEN DRAW EACH CLUSTER BOUNDING BOX SEPARATELY
		 */
		for (int cIndex = 0; cIndex < dParam.getDisplayClusterCount(); cIndex++) {

			// Checked once per cluster, so every accessor's rows for that cluster switch to the
			// placeholder together.
			boolean inProgress = dState.isClusterInProgress(cIndex);
			
			/*
			 * OFFSET PLOT HEIGHT WHEN PLOTTING MULTIPLE DATA MATRICES
			 * THIS vs. OVERLAY
			 */
			float yOffset = 0.0f;
			// yOffset stacks the accessors vertically: each accessor's rows start below all the
			// sample rows drawn before it.
			List<ParameterAccessor> accessors = dData.getAllAccessors();
			for (int pIndex = 0; pIndex < accessors.size(); pIndex++) {
				
				ParameterAccessor pa = accessors.get(pIndex);
				String colLabel = pa.getColLabel();
				List<DataMatrixCluster> clusters = pa.getClusters();
				
				/*
				 * ACCESSORS MAY SHOW DIFFERENT NUMBER OF CLUSTERS
				 * -> THEN SKIP PLOTTING FEATURES IF NOT STILL AVAILABLE
				 */
				if (cIndex < clusters.size()) {
					
					DataMatrixCluster c = clusters.get(cIndex);
					DataSlice ds = c.getValues();
					
					// A cluster being split is drawn as a grey block instead of its values.
					if (!inProgress) {
					
						// Each sample is one row, and each value in that row's window is one bin
						// across the column.
						for (int sIndex = 0; sIndex < ds.getNumSamples(); sIndex++) { // sample height
							
							DataWindow dw = ds.getDataWindow(sIndex);

							Vector<Float> nValues = dw.getValues(); // feature values
							for (int nIndex = 0; nIndex < nValues.size(); nIndex++) { // feature width
	
								Float value = nValues.get(nIndex);
								
								/*
								 * CONVERT TO COLOUR FOR PLOTTING
								 * CHANGE COLOUR IF IN PROGRESS OF CONDUCTING K-MEANS CLUSTERING
								 */
								int col = convertCol(colLabel, value, inProgress);
								
								// strokeWeight(1.3) with the stroke in the fill colour closes the
								// hairline gaps between neighbouring bins.
								strokeWeight(1.3f);
								fill(col);
								stroke(col);

								/*
								 * DIVIDE CLUSTER BOX INTO EQUALLY SIZED BINS
								 */
								int binCount = cIndex * nValues.size() + nIndex;
								// binCount times the bin width equals cIndex times the cluster
								// width plus nIndex bins. For example, with width 60 and 6 values
								// the bins are 10 wide, so cluster 2, value 3 gives bin 15 at
								// offset + 150 + 2 gaps.
								float clusterBinWidth = dParam.getClusterWidth() / nValues.size();
								float x1 = dParam.getClusterBoxOffset_x() +
										   binCount * clusterBinWidth + 
										   cIndex * dParam.getClusterBoxOffset();
								float x2 = clusterBinWidth;
								float y1 = yOffset + dParam.getClusterBoxOffset_y() + 
										   sIndex * dParam.getClusterSampleHeight();
								float y2 = dParam.getClusterSampleHeight();
								
								rect(x1, y1, x2, y2);
								
							}
							
						}
					
					} else {
						
						/*
						 * WHILE K-MEANS CLUSTERING: DRAW SELECTED CLUSTER AS BLANK
						 */
						float x1 = dParam.getClusterBoxOffset_x() + 
								   cIndex * dParam.getClusterWidth() + 
								   cIndex * dParam.getClusterBoxOffset();
						// The grey block covers the whole box height and is painted once per
						// accessor at the same spot.
						float x2 = dParam.getClusterWidth();
						float y1 = dParam.getClusterBoxOffset_y();
						float y2 = dParam.getClusterBoxHeight();
						
						fill(200);
						noStroke();
						
						rect(x1, y1, x2, y2);
						
					}
					
					// The offset still moves past this accessor's rows while the block is drawn,
					// so the sample labels below line up either way.
					yOffset += ds.getNumSamples() * dParam.getClusterSampleHeight();
					
				}

			}

			/*
			 * NOW: DRAW CLUSTER BOX!
			 */
			strokeWeight(2);
			// Each cluster's outline is drawn after its bins so the border sits on top.
			stroke(50);
			noFill();
			rect(dParam.getClusterBoxOffset_x() + cIndex * dParam.getClusterBoxOffset() + 
												  cIndex * dParam.getClusterWidth(), 
				 dParam.getClusterBoxOffset_y(), 
				 dParam.getClusterWidth(), 
				 dParam.getClusterBoxHeight());
			
		}
		
		// The labels reuse the same per-accessor stacking as the bins, so each name lines up with
		// its row.
		float yOffset = 0.0f;
		List<ParameterAccessor> accessors = dData.getAllAccessors();
		for (int pIndex = 0; pIndex < accessors.size(); pIndex++) {
			
			ParameterAccessor pa = accessors.get(pIndex);
			// The cast is unchecked; getSampleNames must return a Vector of String.
			Vector<String> sampleNames = (Vector) pa.getSampleNames();
			
			for (int k = 0; k < sampleNames.size(); k++) {
	        
				String sampleName = sampleNames.get(k);
				
		        textFont(font_18);
		        fill(50);
		        
		        /*
		         * DRAW SAMPLE NAME ON LEFT
		         */
		        String name = sampleName;
		        // Names longer than 15 characters are cut to their first 15.
		        if (name.length() > 15) {
		        	name = sampleName.substring(0, 15);
		        }
		        // The baseline sits at the middle of the row plus 7 pixels.
		        text(name, dParam.getLabelOffset(), 
		        			yOffset + dParam.getClusterBoxOffset_y() + 
		        			k * dParam.getClusterSampleHeight() + 
		        			0.5f * dParam.getClusterSampleHeight() + 7);
				
			}
			
			yOffset += sampleNames.size() * dParam.getClusterSampleHeight();
			
		}

		
	}
	
	/**
	 * Draws a 5-pixel outline over the selected cluster, using the same x formula as the cluster
	 * boxes in drawClusters.
	 */
	protected void drawClusterSelection() {
		
		int cSelection = dState.getClusterSelected();
		
		if (cSelection != -1) {
			
			/*
			 * DRAW BOLD BOX AROUND CLUSTER SELECTED
			 */
			strokeWeight(5);
			stroke(50);
			noFill();
			rect(dParam.getClusterBoxOffset_x() + 
				 cSelection * (dParam.getClusterWidth() + dParam.getClusterBoxOffset()), 
				 dParam.getClusterBoxOffset_y(), 
				 dParam.getClusterWidth(), 
				 dParam.getClusterBoxHeight());
			
		}
		
	}
	
	/*
	 * CONVERT 0-1 VALUES TO COLOUR TO PLOT SLICES OF POINTS
	 */
	protected int convertCol(String colLabel, float value) {
		
		// Values from the legend are never drawn in the faded in-progress colours.
		return convertCol(colLabel, value, false);
		
	}

	/**
	 * Maps a value from 0 to 1 to an ARGB colour by blending linearly between two colour stops, c1
	 * and c2. The top byte is alpha: AA makes colours of a cluster being split partly transparent,
	 * and FF makes them opaque.
	 */
	protected int convertCol(String colLabel, float value, boolean inProgress) {

		int c1 = 0xAAFFFFFF;
		int c2 = 0xFFFFFFD9;
		
		if (colLabel.equals("blue")) {
			
			// Blue is a two-part ramp. The value is rescaled within its half, so 0.25 becomes 0.5
			// between c1 and the middle stop, and 0.75 becomes 0.5 between the middle and the last
			// stop.
			if (value <= 0.5f) {
				value = value / 0.5f;
				if (inProgress) {
					c2 = 0xAA1D91C0;
				} else {
					c2 = 0xFF1D91C0;
				}
			} else {
				value = (value - 0.5f) / 0.5f;
				if (inProgress) {
					c1 = 0xAA1D91C0;
					c2 = 0xAA081D58;
				} else {
					c1 = 0xFF1D91C0;
					c2 = 0xFF081D58;
				}
			}
		} else if (colLabel.equals("orange")) {
			// Orange is a single ramp from the default c1 over the full range.
			if (inProgress) { 
				c2 = 0xAAD95F0E;
			} else {
				c2 = 0xFFD95F0E;
			}
		} else {
			// Any other label ends the whole JVM, so each accessor's colour label must be "blue"
			// or "orange".
			System.err.println("Error: Unknown colour mode: '" + colLabel + "'");
			System.exit(0);
		}
		
		return lerpColor(c1, c2, value);
		
	}
	
	/**
	 * Fills a grey four-sided shape from the selected cluster's bottom edge to the top edge of the
	 * visible features, linking the column to its strip.
	 */
	void drawConnection() {
		
		/*
		 * DRAW QUADRILATERAL FROM CLUSTER SELECTED -> FEATURE INDICES SELECTED
		 */
		int cSelection = dState.getClusterSelected();
		
		List<Integer> pointers = dState.getMemberPointers();
		
		/*
		 * INDICES OF QUADRILATERAL
		 */
		float q_x1 = dParam.getClusterBoxOffset_x() + 
					 cSelection * (dParam.getClusterWidth() + dParam.getClusterBoxOffset());
		// The top two corners are the bottom-left and bottom-right of the selected cluster box.
		float q_y1 = dParam.getClusterBoxOffset_y() + dParam.getClusterBoxHeight();
		
		float q_x2 = q_x1 + dParam.getClusterWidth();
		float q_y2 = q_y1;
		
		/*
		 * IF EXCEEDS DISPLAY FEATURE COUNT -> THEN FEATURE INDEX IS ONLY UP TO THAT COUNT
		 */
		int featureCount = 0;
		// This takes the smaller of the member count and the display slot count. For example, with
		// 3 members, 20 slots and a feature width of 40, the right corner lands at browser x +
		// 120.
		if (pointers.size() > dParam.getDisplayFeatureCount()) {
			/*
			 * LARGER -> RESTRICT TO DISPLAY FEATURE COUNT
			 */
			featureCount = dParam.getDisplayFeatureCount(); 
		} else {
			/*
			 * SMALLER -> USE ALL!
			 */
			featureCount = pointers.size(); 
		}
		float q_x3 = dParam.getBrowserBoxOffset_x() + 
					 featureCount * dParam.getFeatureWidth();
		float q_y3 = dParam.getBrowserBoxOffset_y();
		
		float q_x4 = dParam.getBrowserBoxOffset_x();
		float q_y4 = q_y3;
		
		// This is drawn before the strip and outlines, so they paint over it.
		noStroke();
		fill(220);
		quad(q_x1, q_y1, q_x2, q_y2, q_x3, q_y3, q_x4, q_y4);
		
	}
	
	/**
	 * Draws the scroll track, the cursor and two arrows; nothing is drawn when fewer members exist
	 * than display slots.
	 */
	void drawScrollBar() {
		
		/*
		 * DRAWS THE SCROLL BAR
		 */
		
		List<Integer> pointers = dState.getMemberPointers();
		if (pointers.size() < dParam.getDisplayFeatureCount()) {
			return;
		}
		
		float cursorStart = dState.getScrollCursorStart();
		// A start of 0 is treated as "not set yet", so the cursor first appears at the left end of
		// the track.
		if (cursorStart == 0) {
			cursorStart = dParam.getScrollBar_x();
			dState.setScrollCursorStart(cursorStart);
		}
		
		/*
		 * DRAW LIGHT GREY BOX -> SMALL CURSOR SMALL BOX
		 */
		noStroke();
		// The light track is drawn first, then the dark cursor on top at the stored position.
		fill(220);
		rect(dParam.getScrollBar_x(), dParam.getScrollBar_y(), 
			 dParam.getScrollBarWidth(), dParam.getScrollBarHeight());
		
		noStroke();
		fill(50);
		rect(cursorStart, dParam.getScrollBar_y(), 
			 dParam.getScrollBoxWidth(), dParam.getScrollBarHeight());

		/*
		 * DRAW LEFT/RIGHT ARROWS AT EACH END
		 */
		noStroke();
		fill(50);
		// The left arrow points left, with its tip one arrow width left of getLeftArrow_x.
		triangle(dParam.getLeftArrow_x(), dParam.getLeftArrow_y(),
				 dParam.getLeftArrow_x() - dParam.getArrowWidth(), 
				 dParam.getLeftArrow_y() + dParam.getArrowHeight() / 2,
				 dParam.getLeftArrow_x(), 
				 dParam.getLeftArrow_y() + dParam.getArrowHeight());
		
		// The right arrow mirrors the left one, with its tip one arrow width right of
		// getRightArrow_x.
		triangle(dParam.getRightArrow_x(), dParam.getRightArrow_y(),
				 dParam.getRightArrow_x() + dParam.getArrowWidth(), 
				 dParam.getRightArrow_y() + dParam.getArrowHeight() / 2,
				 dParam.getRightArrow_x(),
				 dParam.getRightArrow_y() + dParam.getArrowHeight());
		
	}
	
	/**
	 * Draws the visible window of the selected cluster's members. Slot dFeatureIndex (0 up to the
	 * display count) shows member featureIndex + slot, with each accessor's samples stacked as
	 * rows.
	 */
	void drawFeatures() {

		strokeWeight(1);
		
		/*
		 * DRAW EACH FEATURE AS WINDOW
		 */
		int dFeatureIndex = 0;
		// This is the first member shown, set by the scroll bar, the arrows or selectRegion.
		int gFeatureIndex = dState.getFeatureIndex(); // used to find genomic index to draw
		int cSelection = dState.getClusterSelected();
		
		// The loop always runs for every slot, so outlines are drawn even where no member is left.
		for (int fIndex = gFeatureIndex; 
			 fIndex < gFeatureIndex + dParam.getDisplayFeatureCount(); 
			 fIndex++) {
		
			/*
			 * OFFSET PLOT HEIGHT WHEN PLOTTING MULTIPLE DATA MATRICES
			 * THIS vs. OVERLAY
			 */
			float yOffset = 0.0f;
			// Rows are stacked by accessor, as in drawClusters, so both views line up row for row.
			List<ParameterAccessor> accessors = dData.getAllAccessors();
			for (int pIndex = 0; pIndex < accessors.size(); pIndex++) {

				ParameterAccessor pa = accessors.get(pIndex);
				String colLabel = pa.getColLabel();

				// A null stats list is allowed; sStats then stays null for computeDataValues.
				List<SampleStats> stats = pa.getStats();
				List<SampleStats> nStats = pa.getNormStats();
				List<DataMatrixCluster> clusters = pa.getClusters();
				
				/*
				 * ACCESSORS MAY SHOW DIFFERENT NUMBER OF CLUSTERS, AS IN drawClusters()
				 */
				if (cSelection >= clusters.size()) {
					// An accessor without the selected cluster adds no rows for this slot.
					continue;
				}
				DataMatrixCluster cluster = clusters.get(cSelection);
				// The pointers index into this accessor's own lookup matrix and regions, so each
				// overlay uses its own membership.
				Vector<Integer> pointers = (Vector<Integer>) cluster.getMemberPointers();
				
				if (fIndex < pointers.size()) {
			
					// For example, with featureIndex 40, slot 3 shows member 43 of the cluster.
					Integer pointer = pointers.get(fIndex);
					
					/*
					 * GET THE POINTER FROM DATA INDEXED IN THE GENOME WINDOW INDEX
					 */
					LookupDataMatrix wMatrix = pa.getLookupMatrix();
					// This is the region's per-sample windows, whose values are computed below.
					LookupDataSlice wSlice = wMatrix.getSlice(pointer);
	
					
					/*
					 * IF THERE IS A "NAME" ATTRIBUTE IN THE SLIDING GENOMIC WINDOW: PRINT WINDOW NAME
					 * PRINT NAME ONLY ON THE FIRST OVERLAID TRACK
					 */
					if (pIndex == 0 && 
						pa.getRegions().get(pointer).
						getAttributes().containsKey("name")) {
						
						// Names are lowercased and cut to 10 characters, then centred over the
						// slot using a fraction of the browser box width.
						String fullName = ((String) pa.getRegions().get(pointer).
	  														  getAttributes().get("name")).
	  														  toLowerCase();
						String name = fullName.substring(0, Math.min(10, fullName.length()));
						
						textFont(font_18);
						fill(50);
						
						float frac = 
							(dFeatureIndex * 1.0f) / dParam.getDisplayFeatureCount();
						float x = dParam.getBrowserBoxOffset_x()
								  + frac * dParam.getBrowserBoxWidth()
								  + dParam.getFeatureWidth() / 2 - textWidth(name) / 2;
						float y = dParam.getBrowserBoxOffset_y() - 5;
						
						text(name, x, y);
						
					}
					
					/*
					 * FOR EACH SAMPLE PLOT EACH REGION
					 */
					float x1 = 0;
					float x2 = 0;
					float y1 = 0;
					float y2 = 0;
					
					// Each sample of this accessor becomes one row of bins.
					for (int sIndex = 0; sIndex < wSlice.getNumSamples(); sIndex++) {
						
						LookupDataWindow wWindow = wSlice.getWindow(sIndex);
						
						SampleStats sStats = null;
						if (stats != null) {
							sStats = stats.get(sIndex);
						}
						
						DataWindow window;
						
						/*
						 * DETERMINE WHETHER BINS FIXED LENGTH OR FIXED NUMBER FOR EACH WINDOW
						 */
						boolean isAbsLen = pa.getAbsLength();
						
						// getAbsLength chooses the bin layout: a fixed bin size when true, or a
						// fixed number of bins per window when false.
						if (isAbsLen) {
							window = wWindow.computeDataValues(pa.getPadValue(), pa.getBinSize(), isAbsLen, pa.getNormType(), sStats);
						} else {
							window = wWindow.computeDataValues(pa.getPadValue(), pa.getNumBins(), isAbsLen, pa.getNormType(), sStats);
						}
	
						// Missing normalisation stats end the JVM, so every accessor must provide
						// getNormStats.
						if (nStats == null) {
							System.err.println("No stats found for normalization: alternative not yet implemented");
							System.exit(0);
						}
	
						/*
						 * PLOT EACH DATA VALUE AS A SQUARE TILED TO THE WINDOW SIZE
						 * EXPAND THE SQUARE TO THE SIZE OF THE DATA MATRIX COLUMN
						 */
						Vector<Float> values = window.getValues();
						int binCount = values.size();
						// Each window's bins share the slot width equally, so slots stay the same
						// width even when windows have different bin counts.
						float binWidth = dParam.getFeatureWidth()/ binCount;
						
						for (int nIndex = 0; nIndex < values.size(); nIndex++) {
				
							Float value = values.get(nIndex);
							
							int col = convertCol(colLabel, value);
							stroke(col);
							fill(col);
							
							// This is the bin's position across the whole strip. For example, with
							// 10 bins, slot 2's bin 4 is bin 24, which starts at 24 bin widths
							// from the browser edge.
							int bin = dFeatureIndex * binCount + nIndex;
							
							x1 = dParam.getBrowserBoxOffset_x() + bin * binWidth;
							x2 = binWidth;
							y1 = yOffset + dParam.getBrowserBoxOffset_y() + 
												 sIndex * dParam.getBrowserSampleHeight();
							y2 = dParam.getBrowserSampleHeight();
							
							rect(x1, y1, x2, y2);
							
						}
						
					}
					
					// This moves the next accessor's rows below this one's samples.
					yOffset += wSlice.getNumSamples() * dParam.getBrowserSampleHeight();
				
				} else {
					
					// No member is left in this slot for this accessor, so the remaining accessors
					// are skipped too.
					break;
					
				}
				
			}

			/*
			 * CAN DRAW FEATURE BOUNDING BOX HERE
			 */
			stroke(50);
			// The slot outline is drawn after its bins so it sits on top.
			noFill();
			rect(dParam.getBrowserBoxOffset_x() + dFeatureIndex * dParam.getFeatureWidth(), 
				 dParam.getBrowserBoxOffset_y(), 
				 dParam.getFeatureWidth(), 
				 dParam.getBrowserBoxHeight());
			
			dFeatureIndex++;
			
		}
		
		/*
		 * NOW DRAW FEATURE SELECTED
		 */
		int fSelection = dState.getFeatureSelected();
		// fSelection is a slot index 0 up to the display count, not a member index; featureIndex
		// has to be added.
		if (fSelection != -1) {
					
			// The selection uses the membership and lookup matrix from dData, not from any overlay
			// accessor.
			List<DataMatrixCluster> clusters = dData.getClusters();
			DataMatrixCluster cluster = clusters.get(cSelection);
			Vector<Integer> pointers = (Vector<Integer>) cluster.getMemberPointers();

			LookupDataMatrix wMatrix = dData.getLookupMatrix();
			
			// Selecting an empty slot past the last member draws nothing.
			if (fSelection + gFeatureIndex < pointers.size()) {
			
				strokeWeight(3);
				stroke(50);
				noFill();
				// The highlight covers the total sample count of all loaded analyses in browser
				// rows.
				rect(dParam.getBrowserBoxOffset_x() + 
					 fSelection * dParam.getFeatureWidth(), 
					 dParam.getBrowserBoxOffset_y(), 
					 dParam.getFeatureWidth(), 
					 dParam.getBrowserSampleHeight() * dData.getSampleCount());
	
				/*
				 * DRAW CHROMOSOME COORDINATES AT BOTTOM
				 */
				Integer pointer = pointers.get(fSelection + gFeatureIndex);
	
				// The text has the form "chr<chr> : <start> - <end>" and is centred horizontally
				// under the browser.
				LookupDataSlice ws = wMatrix.getSlice(pointer);
				String coord = "chr" + ws.getChr() + 
						       " : " + ws.getStart() + 
						       " - " + ws.getEnd();
				
				textFont(font_36);
				fill(100);
				// Stored so overCoord can hit-test the text and mouseClicked can build the browser
				// query from it; in this class it only resets when plotSetup builds a new
				// DisplayState.
				dState.setCurrentCoord(coord);
				text(coord, width / 2 - textWidth(coord) / 2, dParam.getCoordText_y());
				
			}
			
		}
		
	}
	
	/**
	 * Selecting a cluster also loads its member list from the reference accessor, which the
	 * connector, scroll bar and arrows all read.
	 */
	protected void recordClusterSelection(int cSelection) {
		
		/*
		 * RECORD CLUSTER SELECTED AND UPDATE FEATURES TO BROWSE
		 */
		dState.setClusterSelected(cSelection);
		// getMemberPointers is given the cluster index, so cSelection must be a valid cluster
		// number.
		List<Integer> pointers = dData.getRefDataAccessor().getMemberPointers(cSelection);
		dState.setMemberPointers(pointers);
		
	}
	
	/**
	 * Hit-tests the whole cluster box with edges included; the gaps between columns count as
	 * inside.
	 */
	public boolean overCluster(MouseEvent e) {
		
		/*
		 * COORDINATES IN TERMS OF WINDOW SIZE
		 */
		mouseX = e.getX();
		// Each hit test copies the event position into mouseX and mouseY, which the callers then
		// read.
		mouseY = e.getY();
		if (mouseX >= dParam.getClusterBoxOffset_x() && 
			mouseX <= dParam.getClusterBoxOffset_x() + dParam.getClusterBoxWidth() && 
			mouseY >= dParam.getClusterBoxOffset_y() && 
			mouseY <= dParam.getClusterBoxOffset_y() + dParam.getClusterBoxHeight()) {
			
			return true;
			
		}
		
		return false;
		
	}
	
	public boolean overScrollBar(MouseEvent e) {
		
		/*
		 * COORDINATES IN TERMS OF WINDOW SIZE
		 */
		mouseX = e.getX();
		mouseY = e.getY();
		// The scroll bar's hit area reaches 5 pixels above and below the track to make it easier
		// to grab.
		if (mouseX >= dParam.getScrollBar_x() && 
			mouseX <= dParam.getScrollBar_x() + dParam.getScrollBarWidth() && 
			mouseY >= dParam.getScrollBar_y() - 5 && 
			mouseY <= dParam.getScrollBar_y() + dParam.getScrollBarHeight() + 5) {
			
			return true;
			
		}
		
		return false;
		
	}
	
	public boolean overFeature(MouseEvent e) {
		
		/*
		 * COORDINATES IN TERMS OF WINDOW SIZE
		 */
		mouseX = e.getX();
		mouseY = e.getY();
		// Covers the full browser box, including slots that hold no member.
		if (mouseX >= dParam.getBrowserBoxOffset_x() && 
			mouseX <= dParam.getBrowserBoxOffset_x() + dParam.getBrowserBoxWidth() && 
			mouseY >= dParam.getBrowserBoxOffset_y() && 
			mouseY <= dParam.getBrowserBoxOffset_y() + dParam.getBrowserBoxHeight()) {
			
			return true;
			
		}
		
		return false;
		
	}
	
	/**
	 * The coordinate text's box reaches from 50 pixels above its baseline to 10 below.
	 */
	public boolean overCoord(MouseEvent e) {

		/*
		 * COORDINATES IN TERMS OF WINDOW SIZE
		 */
		mouseX = e.getX();
		mouseY = e.getY();
		// textWidth measures with the current font; after a draw that showed the coordinate, that
		// is font_36, which the text was drawn in.
		if ((dState.getCurrentCoord() != null) &&
			(mouseX < (width / 2) + (textWidth(dState.getCurrentCoord()) / 2)) && 
			(mouseX > (width / 2) - (textWidth(dState.getCurrentCoord()) / 2)) && 
			(mouseY < dParam.getCoordText_y() + 10) && 
			(mouseY > dParam.getCoordText_y() - 50)) {
			
			return true;
			
		}
		
		return false;
		
	}
	
	public boolean overRightArrow(MouseEvent e) {

		/*
		 * COORDINATES IN TERMS OF WINDOW SIZE
		 */
		mouseX = e.getX();
		mouseY = e.getY();
		// Covers the right arrow's width to the right of its base line; both edges are excluded.
		if (mouseX > dParam.getRightArrow_x() && 
			mouseX < dParam.getRightArrow_x() + dParam.getArrowWidth() && 
			mouseY > dParam.getRightArrow_y() && 
			mouseY < dParam.getRightArrow_y() + dParam.getArrowHeight()) {
			
			return true;
			
		}
		
		return false;
		
	}
	
	public boolean overLeftArrow(MouseEvent e) {

		/*
		 * COORDINATES IN TERMS OF WINDOW SIZE
		 */
		mouseX = e.getX();
		mouseY = e.getY();
		// Covers one arrow width each side of getLeftArrow_x, so it reaches past the tip.
		if (mouseX > dParam.getLeftArrow_x() - dParam.getArrowWidth() && 
			mouseX < dParam.getLeftArrow_x() + dParam.getArrowWidth() && 
			mouseY > dParam.getLeftArrow_y() && 
			mouseY < dParam.getLeftArrow_y() + dParam.getArrowHeight()) {
			
			return true;
			
		}
		
		return false;
		
	}
	
	/**
	 * True left of getLeftArrow_x, right of the right arrow's tip, above the cluster boxes or
	 * below the coordinate baseline; mouseClicked clears the selection in that case.
	 */
	public boolean outsideDisplay(MouseEvent e) {

		/*
		 * COORDINATES IN TERMS OF WINDOW SIZE
		 */
		mouseX = e.getX();
		mouseY = e.getY();
		if ((mouseX < dParam.getLeftArrow_x()) || 
			(mouseX > dParam.getRightArrow_x() + dParam.getArrowWidth()) ||
			(mouseY < dParam.getClusterBoxOffset_y()) ||
			(mouseY > dParam.getCoordText_y())) {

			return true;
			
		}
		
		return false;
	}
	
	/**
	 * Centres the cursor on the mouse, holds it inside the track, then turns its position into the
	 * first member shown.
	 */
	public void registerUpdatedScrollCursor(MouseEvent e) {
		
		/*
		 * UPDATE SCROLL BAR CURSOR AND RECALCULATE FEATURE INDEX
		 */
		mouseX = e.getX();
		mouseY = e.getY();

		// The cursor is centred on the mouse.
		float cursorStart = mouseX - dParam.getScrollBoxWidth() / 2;
		
		// Near either end the cursor snaps fully to that end, so the percentage below reaches
		// exactly 0 or 1.
		if (cursorStart < dParam.getScrollBar_x() + dParam.getScrollBoxWidth() / 2) {
			cursorStart = dParam.getScrollBar_x();
		} else if (cursorStart > dParam.getScrollBar_x() + dParam.getScrollBarWidth() - dParam.getScrollBoxWidth() * 1.5) {
			cursorStart = dParam.getScrollBar_x() + dParam.getScrollBarWidth() - dParam.getScrollBoxWidth();
		}
		
		// Saved so drawScrollBar paints the cursor where it was dragged.
		dState.setScrollCursorStart(cursorStart);
		
		// This is the cursor's offset as a share of its travel. For example, with a track at 100
		// that is 500 wide, a cursor 20 wide and the mouse at 360, start is 350, and 250 / 480
		// gives about 0.52.
		float positionPercent = 
			(cursorStart - dParam.getScrollBar_x()) /
			(dParam.getScrollBarWidth() - dParam.getScrollBoxWidth());
		
		/*
		 * REPOSITION GENOMIC INDEX LOWER TO ALLOW FOR scrollBarWidth
		 */
		List<Integer> pointers = dState.getMemberPointers();
		// The last start index keeps a full window of slots in range; with 120 members and 20
		// slots, n is 100.
		int n = pointers.size() - dParam.getDisplayFeatureCount();
		
		// Continuing the example, floor(0.52 × 100) is 52, so members 52 to 71 are shown; at the
		// right end, index 100 shows the last 20.
		int fIndex = PApplet.floor(positionPercent * n);

		/*
		 * UPDATE FEATURE INDEX BASED ON SCROLL BAR POSITION
		 */
		dState.setFeatureIndex(fIndex);
		
	}
	/*
	 * BELOW FUNCTIONS FOR MOUSE ACTIONS
	 */
	
	/*
	 * USED for SINGLE CLICKS
	 */
	
	@Override
	public void mousePressed(MouseEvent e) {
		
		// Pressing selects a cluster or feature, or moves the scroll cursor, in that order of
		// priority.
		mouseX = e.getX();
		mouseY = e.getY();
		
		if (overCluster(e)) {
			
			// Each column plus the gap after it is one step. For example, with an offset of 100, a
			// width of 50 and a gap of 10, x = 230 gives 130 / 60, which is about 2.17, so cluster
			// 2.
			Float i = PApplet.floor(mouseX - dParam.getClusterBoxOffset_x()) / (dParam.getClusterWidth() + dParam.getClusterBoxOffset());
			int cSelection = i.intValue();
			
			recordClusterSelection(cSelection);
			
			// A feature slot from the previous cluster would point at the wrong member.
			dState.clearFeatureSelection(); // feature selection is now -1
			
			redraw();
			// isPopupTrigger fires on press on some platforms and on release on others, so both
			// handlers check it.
			if (e.isPopupTrigger()) {
				menu.show(e.getComponent(), e.getX(), e.getY());
			}
			
		} else if (overFeature(e)) {
			
			// The slot index is x offset / featureWidth, with no gaps between slots.
			Float i = PApplet.floor(mouseX - dParam.getBrowserBoxOffset_x()) / dParam.getFeatureWidth();
			
			dState.setFeatureSelected(i.intValue());
			
			redraw();
			
		} else if (overScrollBar(e)) {
			
			registerUpdatedScrollCursor(e);

			redraw();
			
		}
		
	}
	
	@Override
	public void mouseReleased(MouseEvent e) {
		
		// This shows the menu on platforms whose popup trigger is the release.
		if (overCluster(e) && e.isPopupTrigger()) {
			System.out.println("is popup trigger");
			menu.show(e.getComponent(), e.getX(), e.getY());
		}
		
	}
	
	@Override
	public void mouseDragged(MouseEvent e){
		
		mouseX = e.getX();
		mouseY = e.getY();
		
		// Dragging moves the cursor only while the pointer stays over the track.
		if (overScrollBar(e)) {
			
			registerUpdatedScrollCursor(e);
	
			redraw();
			
		}
		
	}
	
	/**
	 * mouseClicked runs after press and release, so a click over a cluster or slot has already
	 * been handled in mousePressed before these tests.
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		
		/*
		 * OPEN COORDINATE, MOVE FEATURE INDEX WITH ARROWS OR CLEAR CLUSTER SELECTION
		 */
		if (overCoord(e)) {
			
			/*
			 * OPEN URL OF CURRENT GENOMIC COORDINATE
			 */
			String org = dData.getRefDataAccessor().getOrg();
			// A missing org or an organism other than "hg" or "mm" ends the JVM.
			String orgName = "";
			if (org == null) {
				System.err.println("No \"org\" field defined in the properties file");
				System.exit(0);
			}
			
			if (org.startsWith("hg")) {
				/*
				 * HUMAN
				 */
				orgName = "Human";
			} else if (org.startsWith("mm")) {
				/*
				 * MOUSE
				 */
				orgName = "Mouse";
			} else {
				System.err.println("Unknown reference organism: \"" + org + "\"");
				System.exit(0);
			}

			/*
			 * for BROWSING
			 */
			String url = "http://genome.ucsc.edu/cgi-bin/hgTracks?";
			// Spaces are removed, so "chr1 : 100 - 200" becomes "chr1:100-200" in the query.
			url = url + "org=" + orgName + "&db=" + org + "&position=" + 
						dState.getCurrentCoord().replace(" ", "");
			// link() opens the URL in the system browser.
			link(url);
			
			redraw();
			
		} else if (overRightArrow(e)) {
			
			int i = dState.getFeatureIndex();
			
			// The right arrow stops only at the last member, which is past the scroll bar's
			// maximum of members minus slots; drawFeatures then leaves the empty slots blank.
			// Arrows do not move the scroll cursor.
			if (i != dState.getMemberPointers().size() - 1) {
				
				dState.setFeatureIndex(i + 1);
				
			}
			
			redraw();
			
		} else if (overLeftArrow(e)) {
			
			int i = dState.getFeatureIndex();
			
			// The left arrow stops at index 0.
			if (i != 0) {
				
				dState.setFeatureIndex(i - 1);
				
			}
			
			redraw();
			
		} else if (outsideDisplay(e)) {
			
			// Only the cluster selection is cleared; draw then skips the connector, strip and
			// scroll bar.
			dState.setClusterSelected(-1);

			redraw();
		
		}
		
	}
	
	/*
	 * BROWSE FOR ANALYSES TO OPEN
	 */
	public File[] selectFiles() {

	    // Returns null when the dialog is cancelled.
	    File[] toOpen = null;
	    JFileChooser chooser = new JFileChooser();
	    chooser.setMultiSelectionEnabled(true);
	    chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
	    
	    JFrame frame = new JFrame();
	    Integer returnVal = chooser.showOpenDialog(frame);
	    // Multi-selection lets the user pick the reference and its overlays in one step; the order
	    // returned decides which one is the reference.
	    if (returnVal == JFileChooser.APPROVE_OPTION) {
	    	toOpen = chooser.getSelectedFiles();
	    }
	    
    	return toOpen;
    	
	}

	public List<String> getPossibleNames(String query) {
		
		ParameterAccessor pa = dData.getRefDataAccessor();
		// Returns null when no reference is loaded; dData itself must already exist.
		if (pa == null) {
			return null;
		}
		return pa.getPossibleNames(query);
		
	}
	
	/**
	 * Jumps to a region by name by selecting its cluster and putting the region in the first slot.
	 */
	public void selectRegion(String name) {
		
		System.out.println("selecting region with name " + name);
		
		ParameterAccessor pa = dData.getRefDataAccessor();
		
		// A value of -1 from either lookup means not found, and the current view is kept.
		int cluster = pa.getClusterIndex(name);
		int index = pa.getIndexInCluster(name);

		System.out.println("cluster: " + cluster + " index: " + index);
		
		if ((cluster != -1) && (index != -1)) {
			
			dState.setClusterSelected(cluster);
			// The member list comes from the reference accessor, matching recordClusterSelection.
			dState.setMemberPointers(pa.getClusters().get(cluster).getMemberPointers());
			// The region becomes the first member shown; the scroll cursor is not moved to match.
			dState.setFeatureIndex(index);
			// Slot 0 now holds the region, so it is highlighted and its coordinate is shown.
			dState.setFeatureSelected(0);
			
		}
		
		// Redraws even when the name was not found.
		redraw();
		
	}
	
}
