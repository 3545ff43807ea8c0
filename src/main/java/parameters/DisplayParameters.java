package parameters;

/**
 * The layout of the PatternBrowser display, in pixels, computed from the
 * size of the applet, the number of clusters (k) and of samples shown.
 *
 * From the top: the legends (top left); the cluster size bar; the cluster box,
 * a column per cluster and a row per sample, the sample names on its left;
 * the room for the connection from the selected cluster to its regions;
 * the browser box, a column per region and a row per sample; the scroll bar
 * with an arrow at each end; the coordinates of the region selected.
 */
public class DisplayParameters {

	/*
	 * width AND height ARE THE APPLET'S AS LAID OUT (PROCESSING RESIZES ITS RENDERER TO
	 * THE COMPONENT, NEXT TO THE CONTROL PANEL AND UNDER THE MENU BAR); THE WINDOW IS
	 * SCREEN-SIZED, SO KEEP A LITTLE CLEAR OF THE EDGES (TASK BAR)
	 */
	protected static final float MARGIN_RIGHT = 20;
	protected static final float MARGIN_BOTTOM = 40;

	/*
	 * SAMPLE NAMES (AT MOST 15 CHARACTERS) LEFT OF THE BOXES
	 */
	protected static final float LABEL_OFFSET = 20;
	protected static final float LABEL_WIDTH = 150;
	protected static final float RIGHT_TEXT_WIDTH = 50; // the last cluster's percentage
	/*
	 * THE BOXES START AT X0; HALF A PIXEL IN: THE HIT TESTS INCLUDE THE RIGHT EDGE OF A BOX,
	 * AND A CLICK THERE WOULD OTHERWISE PICK THE COLUMN PAST THE LAST (mousePressed DIVIDES mouseX - x0)
	 */
	protected static final float X0 = LABEL_OFFSET + LABEL_WIDTH + 0.5f;

	protected static final float LEGEND_OFFSET_Y = 25;
	protected static final float LEGEND_BOX_WIDTH = 20;
	protected static final float LEGEND_BOX_HEIGHT = 60;
	protected static final float LEGEND_SEPARATOR = 10;

	protected static final float SIZE_BAR_Y = 150; // "Total n" is written 40 above it
	protected static final float SIZE_BAR_HEIGHT = 40;
	protected static final float SIZE_BAR_GAP = 15;
	/**
	 * 150 + 40 + 15 = 205.
	 */
	protected static final float CLUSTER_BOX_Y = SIZE_BAR_Y + SIZE_BAR_HEIGHT + SIZE_BAR_GAP;

	/*
	 * drawClusterSizeViewer STEPS BY clusterWidth ONLY: NO GAP KEEPS ITS COLUMNS OVER THE CLUSTERS
	 */
	protected static final float CLUSTER_GAP = 0;
	protected static final float MIN_CLUSTER_WIDTH = 40;
	protected static final float MAX_CLUSTER_WIDTH = 160;

	protected static final float MIN_SAMPLE_HEIGHT = 2;
	protected static final float MAX_SAMPLE_HEIGHT = 40;

	protected static final float CONNECTION_HEIGHT = 80; // region names are written just above the browser box
	protected static final float MIN_FEATURE_WIDTH = 110; // room for a 10 letter name

	protected static final float SCROLL_GAP = 15;
	protected static final float SCROLL_BAR_HEIGHT = 12;
	protected static final float SCROLL_BOX_WIDTH = 30;
	protected static final float ARROW_WIDTH = 12;
	protected static final float ARROW_HEIGHT = 16;
	protected static final float COORD_GAP = 50; // below the scroll bar to the coordinates' baseline
	protected static final float COORD_DESCENT = 10;

	protected int fWidth;
	protected int fHeight;
	protected int fK;
	protected int fSampleCount;

	protected float fClusterBoxWidth;
	protected float fClusterBoxHeight;
	protected float fClusterWidth;
	protected float fSampleHeight; // of a sample's row, in the cluster box and in the browser box
	protected int fDisplayClusterCount;

	protected float fBrowserBoxOffset_y;
	protected float fBrowserBoxWidth;
	protected float fBrowserBoxHeight;
	protected float fFeatureWidth;
	protected int fDisplayFeatureCount;

	protected float fScrollBar_y;
	protected float fScrollBoxWidth;

	protected float fCoordText_y;

	public DisplayParameters(int width, int height, int k, int sampleCount) {
		// A size that cannot be laid out ends the whole program.
		if (width <= 0 || height <= 0 || k < 0 || sampleCount < 0) {
			System.err.println(getClass() + ": cannot lay out " + k + " clusters of " + 
							   sampleCount + " samples in " + width + " x " + height);
			System.exit(1);
		}
		fWidth = width;
		fHeight = height;
		fK = k;
		fSampleCount = sampleCount;
		computeLayout();
	}

	/**
	 * the number of clusters changed (a cluster was split)
	 */
	public void updateK(int k) {
		// A negative count is taken as 0.
		fK = Math.max(0, k);
		computeLayout();
	}

	/**
	 * the number of samples changed (an analysis was overlaid)
	 */
	public void updateSampleCount(int sampleCount) {
		fSampleCount = Math.max(0, sampleCount);
		computeLayout();
	}

	protected void computeLayout() {

		/*
		 * HORIZONTAL: SAMPLE NAMES, THEN THE BOXES, ALL STARTING AT X0, WIDTH w
		 */
		float w = Math.max(MIN_FEATURE_WIDTH, fWidth - MARGIN_RIGHT - RIGHT_TEXT_WIDTH - X0);

		/*
		 * VERTICAL: ROOM FOR THE SAMPLE ROWS OF BOTH BOXES
		 */
		float rows = (fHeight - MARGIN_BOTTOM) - CLUSTER_BOX_Y - CONNECTION_HEIGHT - 
					 (SCROLL_GAP + SCROLL_BAR_HEIGHT + COORD_GAP + COORD_DESCENT);
		// With no samples both boxes are 0 high, whatever the row height.
		fSampleHeight = MAX_SAMPLE_HEIGHT;
		if (fSampleCount > 0) {
			fSampleHeight = (float) Math.floor(rows / (2 * fSampleCount));
			fSampleHeight = Math.max(MIN_SAMPLE_HEIGHT, Math.min(MAX_SAMPLE_HEIGHT, fSampleHeight));
		}

		/*
		 * CLUSTER BOX: A COLUMN PER CLUSTER SHOWN, A ROW PER SAMPLE
		 */
		if (fK > 0) {
			// E.g. w 759.5 and k 5 give 151. With k 30 it is 25, clamped to 40, and then only
			// floor(759.5 / 40) = 18 columns fit.
			fClusterWidth = (float) Math.floor((w - (fK - 1) * CLUSTER_GAP) / fK);
		} else {
			fClusterWidth = MAX_CLUSTER_WIDTH;
		}
		fClusterWidth = Math.max(MIN_CLUSTER_WIDTH, Math.min(MAX_CLUSTER_WIDTH, fClusterWidth));
		int fit = (int) Math.floor((w + CLUSTER_GAP) / (fClusterWidth + CLUSTER_GAP));
		// Never more columns than clusters, nor more than fit in w.
		fDisplayClusterCount = Math.max(0, Math.min(fK, fit));
		if (fDisplayClusterCount > 0) {
			fClusterBoxWidth = fDisplayClusterCount * fClusterWidth + (fDisplayClusterCount - 1) * CLUSTER_GAP;
		} else {
			fClusterBoxWidth = 0;
		}
		fClusterBoxHeight = fSampleCount * fSampleHeight;

		/*
		 * BROWSER BOX BELOW THE CONNECTION: AS MANY REGIONS AS FIT, A ROW PER SAMPLE
		 */
		fDisplayFeatureCount = Math.max(1, (int) Math.floor(w / MIN_FEATURE_WIDTH));
		fFeatureWidth = (float) Math.floor(w / fDisplayFeatureCount);
		fBrowserBoxOffset_y = CLUSTER_BOX_Y + fClusterBoxHeight + CONNECTION_HEIGHT;
		fBrowserBoxWidth = fDisplayFeatureCount * fFeatureWidth;
		fBrowserBoxHeight = fSampleCount * fSampleHeight;

		/*
		 * SCROLL BAR UNDER THE BROWSER BOX, AN ARROW AT EACH END
		 * (A CLICK ON THE LEFT ARROW COUNTS UP TO arrowWidth ON EACH SIDE OF leftArrow_x:
		 * KEEP THAT OFF THE BAR)
		 */
		fScrollBar_y = fBrowserBoxOffset_y + fBrowserBoxHeight + SCROLL_GAP;
		// The scroll box is at most a quarter of the bar.
		fScrollBoxWidth = Math.min(SCROLL_BOX_WIDTH, fBrowserBoxWidth / 4);

		/*
		 * COORDINATES OF THE REGION SELECTED
		 */
		fCoordText_y = fScrollBar_y + SCROLL_BAR_HEIGHT + COORD_GAP;

	}

	public float getLabelOffset() {
		return LABEL_OFFSET;
	}

	public float getLegendOffset_x() {
		return LABEL_OFFSET;
	}

	public float getLegendOffset_y() {
		return LEGEND_OFFSET_Y;
	}

	public float getLegendColourBoxWidth() {
		return LEGEND_BOX_WIDTH;
	}

	public float getLegendColourBoxHeight() {
		return LEGEND_BOX_HEIGHT;
	}

	public float getLegendSeparator() {
		return LEGEND_SEPARATOR;
	}

	public float getSizeBar_x() {
		return X0;
	}

	public float getSizeBar_y() {
		return SIZE_BAR_Y;
	}

	public float getSizeBarHeight() {
		return SIZE_BAR_HEIGHT;
	}

	public float getClusterBoxOffset_x() {
		return X0;
	}

	public float getClusterBoxOffset_y() {
		return CLUSTER_BOX_Y;
	}

	public float getClusterBoxWidth() {
		return fClusterBoxWidth;
	}

	public float getClusterBoxHeight() {
		return fClusterBoxHeight;
	}

	/**
	 * the gap between two cluster columns
	 */
	public float getClusterBoxOffset() {
		return CLUSTER_GAP;
	}

	public float getClusterWidth() {
		return fClusterWidth;
	}

	public float getClusterSampleHeight() {
		return fSampleHeight;
	}

	public int getDisplayClusterCount() {
		return fDisplayClusterCount;
	}

	public float getBrowserBoxOffset_x() {
		return X0;
	}

	public float getBrowserBoxOffset_y() {
		return fBrowserBoxOffset_y;
	}

	public float getBrowserBoxWidth() {
		return fBrowserBoxWidth;
	}

	public float getBrowserBoxHeight() {
		return fBrowserBoxHeight;
	}

	public float getBrowserSampleHeight() {
		return fSampleHeight;
	}

	public float getFeatureWidth() {
		return fFeatureWidth;
	}

	public int getDisplayFeatureCount() {
		return fDisplayFeatureCount;
	}

	public float getScrollBar_x() {
		return X0;
	}

	public float getScrollBar_y() {
		return fScrollBar_y;
	}

	public float getScrollBarWidth() {
		return fBrowserBoxWidth;
	}

	public float getScrollBarHeight() {
		return SCROLL_BAR_HEIGHT;
	}

	public float getScrollBoxWidth() {
		return fScrollBoxWidth;
	}

	public float getLeftArrow_x() {
		// The left arrow ends at the bar's left edge, X0.
		return X0 - ARROW_WIDTH;
	}

	public float getLeftArrow_y() {
		// Centred on the bar: y + 6 - 8.
		return fScrollBar_y + SCROLL_BAR_HEIGHT / 2 - ARROW_HEIGHT / 2;
	}

	public float getRightArrow_x() {
		return X0 + fBrowserBoxWidth + ARROW_WIDTH;
	}

	public float getRightArrow_y() {
		return getLeftArrow_y();
	}

	public float getArrowWidth() {
		return ARROW_WIDTH;
	}

	public float getArrowHeight() {
		return ARROW_HEIGHT;
	}

	public float getCoordText_y() {
		return fCoordText_y;
	}
}
