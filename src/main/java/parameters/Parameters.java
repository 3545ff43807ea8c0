/*
 * Holds the settings for one analysis run. The constructor splits an analysis-directory path into
 * a workspace root (the segments before "analysis") and the run folder name. It then loads
 * properties.txt from that folder and checks each setting, ending the process with status 1 on
 * most missing or conflicting required values. The organism tables are static and must be filled
 * before the "org" setting is checked. Once the constructor has recorded the data files, labels
 * and bin settings, initializeDirectories builds the output folder tree and derives one output
 * path per data file from those values.
 */
package parameters;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Fields prefixed with f belong to one instance and are filled from properties.txt or derived from
 * the path. The three maps are static and shared by every instance.
 */
public class Parameters {
	
	//Species specific
	protected static Map<String,Long> gSizes;
	/**
	 * Keyed by the same organism string as gSizes. Each array is parallel by index to the matching
	 * cNames array, and both hold 26 entries for "hg18".
	 */
	protected static Map<String,int[]> cSizes;
	protected static Map<String,String[]> cNames;
	
	//Parsing name and directory
	private String fWorkSpace;
	private String fAnalysisDir;
	private String fDataDir;
	
	//Relating to the worksheet property file
	private String fOrg;
	private File[] fDataFiles;
	private File fRegionFile;
	private String fRegionLabel;
	private String fDataLabel;

	private String fStatsType;
	//Binned regions
	private Boolean fAbsLength;
	private int fBinSize;
	private int fNumBins;
	float fPadValue;
	//Region parameters
	private int fUpstreamWin;
	private int fDownstreamWin;
	//Normalization parameters
	private String fNormType;
	private int fKvalue;
	// Cluster options
	private File fClusterFile;
	private String fColLabel;
	
	//Recorded data files
	private File[] fIndexFiles;
	private File[] fStatsFiles;
	private File[] fNormStatsFiles;
	private File[] fDensityFiles;

	/**
	 * The order matters. setConstants must fill gSizes before setOrg checks against it, and
	 * parsePath must set fWorkSpace before setProperties builds the data and region paths from it.
	 */
	public Parameters(final String analysisDir){
		setConstants();
		parsePath(analysisDir);
		parseAnalysisDir(analysisDir);
		
		// Example: "/home/u/proj/analysis/run1" gives fWorkSpace "/home/u/proj/" and fAnalysisDir
		// "run1/", so this reads "/home/u/proj/analysis/run1/properties.txt".
		final String propFileName = getPath() + "properties.txt";
		final Properties props = getPropertiesFromFile(propFileName);
		setProperties(props);//initialize properties
		
	}


	/**
	 * Each call replaces the static maps, so every instance sees the tables from the most recent
	 * call.
	 */
	public void setConstants(){
		//Genome sizes
		gSizes = new HashMap<String,Long>();
		gSizes.put("hg18", 3080452622L);
		
		//Chromosomal sizes
		cSizes = new HashMap<String,int[]>();
		cSizes.put("hg18", new int[]
				{247249719, 242951149, 199501827, 191273063, 180857866, 170899992, 
				158821424, 146274826, 140273252, 135374737, 134452384, 132349534,
				114142980, 106368585, 100338915, 88827254, 78774742, 76117153, 
				63811651, 62435964, 46944323, 49691432, 16571, 16571, 154913754, 57772954});
		
		//Chromosomal names
		cNames = new HashMap<String,String[]>();
		cNames.put("hg18", new String[]
		 		{"chr1","chr2","chr3","chr4","chr5","chr6","chr7",
		           "chr8","chr9","chr10","chr11","chr12","chr13","chr14","chr15",
		           "chr16","chr17","chr18","chr19","chr20","chr21","chr22","chrM",
		           "chrMT","chrX","chrY"});
	}
	
	/**
	 * Run this only after construction, because the output names need fDataFiles, fRegionLabel,
	 * the bin settings, fNormType and fStatsType.
	 */
	public void initializeDirectories(){
		initializeWorkDir();
		initializeOutputFiles(fAnalysisDir, "indices", "index");
		initializeOutputFiles(fAnalysisDir, "stats", "stats");
		initializeOutputFiles(fAnalysisDir, "normStats", "normStats");
		initializeOutputFiles(fAnalysisDir, "clusters", "clusters");
	}
	
	/**
	 * Splitting "/home/u/proj/analysis/run1" on "/" gives "", "home", "u", "proj", "analysis",
	 * "run1". The leading empty part adds the first "/", so an absolute path keeps its root and
	 * fWorkSpace becomes "/home/u/proj/". Without an "analysis" segment, the whole path plus "/"
	 * is kept.
	 */
	public void parsePath(final String analysisDir){
		fWorkSpace = "";
		for(String s : analysisDir.split("/")){
			if (s.equals("analysis"))
				break;
			fWorkSpace += s + "/";
		}
		// Wrapping the path in slashes matches "analysis" only as a whole segment, including at
		// the start or end. For example, "analysis" alone becomes "/analysis/". When there is no
		// match, the dialog is shown and the method still returns.
		if (!("/" + analysisDir + "/").contains("/analysis/"))
			JOptionPane.showMessageDialog(new JFrame(),
			    new IOException(),
			    "No 'analysis' directory found",
			    JOptionPane.ERROR_MESSAGE); 
	}
	
	/**
	 * Java's split drops trailing empty strings, so "a/analysis/run1/" still yields "run1".
	 */
	public void parseAnalysisDir(final String analysisDir){
		String[] parts = analysisDir.split("/");
		fAnalysisDir = parts[parts.length - 1] + "/";
	}

	public String getWorkDir(){
		return fWorkSpace;
	}
	
	public String getDataDir() {
		return fDataDir;
	}
	
	public void setDataDir(String d) {
		fDataDir = d;
	}
	
	/**
	 * Returns the shared array held in the static map, so any change to it affects every caller.
	 */
	public String[] getChrNames(){
		return cNames.get(fOrg);
	}
	
	public int[] getChrSizes(){
		return cSizes.get(fOrg);
	}
	
	/**
	 * setOrg guarantees fOrg is a key of gSizes, so unboxing the Long here has a value.
	 */
	public long getGenomeSize(){
		return gSizes.get(fOrg);
	}
	
	/**
	 * Re-derives the workspace and run folder without reloading properties.txt.
	 */
	public void setPath(final String analysisDir){
		parsePath(analysisDir);
		parseAnalysisDir(analysisDir);
	}
	
	public String getPath(){
		return (fWorkSpace + "analysis/" + fAnalysisDir);
	}
	
	public File[] getDataFiles(){
		return fDataFiles;
	}
	
	public File getRegionFile(){
		return fRegionFile;
	}
	
	public File getClusterFile(){
		return fClusterFile;
	}
	
	public File[] getIndexFiles(){
		return this.fIndexFiles;
	}
	
	public void setIndexFiles(final File[] indexFiles){
		this.fIndexFiles = indexFiles;
	}
	
	public File[] getDensityFiles(){
		return this.fDensityFiles;
	}
	
	public File[] getStatsFiles(){
		return fStatsFiles;
	}
	
	public void setStatsFiles(final File[] statsFiles){
		fStatsFiles = statsFiles;
	}
	
	public File[] getNormStatsFiles(){
		return fNormStatsFiles;
	}
	
	public void setNormStatsFiles(final File[] normStatsFiles){
		fNormStatsFiles = normStatsFiles;
	}
	
	public String getOrg(){
		return fOrg;
	}
	
	public String getRegionLabel(){
		return fRegionLabel;
	}
	
	public String getDataLabel(){
		return fDataLabel;
	}
	
	public String getColLabel(){
		return fColLabel;
	}
	
	public int getUpstreamWin(){
		return fUpstreamWin;
	}
	
	public int getDownstreamWin(){
		return fDownstreamWin;
	}
	
	public String getNormType(){
		return fNormType;
	}
	
	public Boolean getAbsLength(){
		return fAbsLength;
	}
	
	public int getBinSize() {
		return fBinSize;
	}

	public int getNumBins() {
		return fNumBins;
	}
	
	public float getPadValue() {
		return fPadValue;
	}
	
	public int getKvalue(){
		return fKvalue;
	}
	
	public String getStatsType(){
		return fStatsType;
	}

    
    /*
     * *****************************************************************************************
     * 
     *     Property setter functions and their respective private subfunctions.
     * 
     * *****************************************************************************************
     *
     */

    private Properties getPropertiesFromFile(final String fileName) {
    	/**


    * 	Input a property file and returns the contents as a Java Properties object.
    * @param fileName: Filename of a Java properties file
    * @return: A Properties object containing the information of that properties file
    */
    	
        Properties props = new Properties();
        // A missing file ends the process. Any other IOException is only printed, and the
        // Properties object is returned with whatever it loaded.
        try {
        	FileInputStream in = new FileInputStream( fileName );
        	props.load( in );
        	in.close();
        } catch (FileNotFoundException e){
        	System.err.println("FileNotFoundException Error: No such properties file: " + fileName);
        	System.exit(1);
        } catch (IOException e){
        	System.err.println("IOException Error: No such properties file: " + fileName);
        	e.printStackTrace();
        }

        return props;
    }
	
	
    private void setProperties(Properties props){
    	/**

    	*   Passes the data contained in the Properties object to the private properties
    	* functions.
    	*/
    	
    	setOrg(props);
    	// setBinProperties runs before setRegionProperties because the latter reads the fAbsLength
    	// it sets. setDataFiles uses fWorkSpace from parsePath.
    	setDataLabel(props);
    	setColLabel(props);
    	setDataFiles(props);
    	setRegionLabel(props);
    	setRegionsFile(props);
    	setNormType(props);
    	setBinProperties(props);
    	setStatsType(props);
    	setRegionProperties(props);
    	setPadValue(props);
    	setK(props);
    }
    
    private void setOrg(Properties props){
    	fOrg = props.getProperty("org");
    	// A missing "org" property gives null, which HashMap.containsKey reports as absent, so the
    	// exception message ends in "null".
    	if (!gSizes.containsKey(fOrg)){
    		throw new IllegalArgumentException("Unknown organism type: " + fOrg );	
    	}
    }
    
    private void setColLabel(Properties props){
    	fColLabel = props.getProperty("colLabel");
    	//Not required
    }
    
    public void setKvalue(int k){
    	fKvalue = k;
    }
    
    private void setRegionLabel(Properties props){
    	fRegionLabel = props.getProperty("regionLabel");
    	
    	if (fRegionLabel == null){
    		System.err.println("PreProcessing setRegionLabel() error:\nNo \"regionLabel\" property found");
    		System.exit(1);
    	}
    }
    
    private void setDataLabel(Properties props){
    	fDataLabel = props.getProperty("dataLabel");
    	
    	if (fDataLabel == null){
    		System.err.println("PreProcessing setDataLabel() error:\nNo \"dataLabel\" property found");
    		System.exit(1);
    	}
    }
    
    private void setRegionsFile(Properties props){
    	File f = null;
    	try{
    		// The "regions" path is taken relative to the workspace root and must name an existing
    		// regular file.
    		f = new File(fWorkSpace + props.getProperty("regions"));
    		if (f.isFile())
    			fRegionFile = f;
    		else{
    			System.err.println(getClass() + ":\n" + "Expect a file for propKey regions");
    			System.exit(1);
    		}
    	} catch (NullPointerException e) {
  			System.err.println(getClass() + ":\n" + "No \"regions\" property found");
  			System.exit(1);
  		}
    }
    
    private void setDataFiles(Properties props){
    	fDataFiles = null;
    	try {
    		// "dataDir" is resolved against the workspace root, and a trailing "/" is added so
    		// that file names can be appended directly.
    		fDataDir = fWorkSpace + props.getProperty("dataDir");
    		if (!fDataDir.endsWith("/"))
    			fDataDir += "/";
    		File file = new File(fDataDir);
    		if (!file.isDirectory())
    		{
    			System.err.println("No such data directory: " + fDataDir);
    			System.exit(1);
    		}
    		// Names are comma-separated and not trimmed, so "a.bed, b.bed" yields "a.bed" and "
    		// b.bed". Without "dataFiles", every entry of the directory is used, subdirectories
    		// included.
    		String fns_string = props.getProperty("dataFiles");
    		if (fns_string != null) {
    			String[] fns = fns_string.split(",");
    			fDataFiles = new File[fns.length];
    			for (int i = 0; i < fns.length; i++)
    				fDataFiles[i] = new File(fDataDir + fns[i]);
    		}
    		else {
    			fDataFiles = file.listFiles();
    		}

    	} catch (NullPointerException e) {
  			System.err.println(getClass() + ":\n" + "No \"data\" property found");
  			System.exit(1);
  		}
    	// File.listFiles returns null when the directory cannot be read.
    	if (fDataFiles == null){
  			System.err.println(getClass() + ":\n" + 
  					"\"data\" property is neither a file nor a directory\n");
  			System.exit(1);
  		}
    	
    }
    
    private void setStatsType(Properties props){
    	fStatsType = props.getProperty("statsType");
    	if (fStatsType == null) {
    		fStatsType = "regional";
    	}
    }
    
    /**
     * Exactly one of numBins and binSize must be above 0, and a zero or negative value counts as
     * unset. For example, numBins=10 gives relative bins (fAbsLength false), and binSize=50 gives
     * fixed-width bins (true). A non-numeric value throws NumberFormatException.
     */
    private void setBinProperties(Properties props){
    	if (props.getProperty("numBins") != null)
    		fNumBins = Integer.parseInt(props.getProperty("numBins"));
    	else {
    		fNumBins = 0;
    	}
    	if (props.getProperty("binSize") != null)
    		fBinSize = Integer.parseInt(props.getProperty("binSize"));
    	else {
    		fBinSize = 0;
    	}
		
    	if ((fNumBins < 1) && (fBinSize < 1)){
    		System.err.println("PreProcessing buildIndices() error:\nEither " + 
    		"\"numBins\" or \"binSize\" property must be set and have a value > 0");
    		System.exit(1);
    	}
    	
    	if ((fNumBins > 0) && (fBinSize > 0)){
    		System.err.println("PreProcessing buildIndices() error:\nOnly one of " + 
    		"\"numBins\" or \"binSize\" properties can be set with a value > 0");
    		System.exit(1);
    	}
    	
    	fAbsLength = true;
    	if (fNumBins > 0){
    		fAbsLength = false;
    	}
    	
    }
    
    private void setNormType(Properties props){
    	fNormType = props.getProperty("normType");
		if (fNormType == null)
			fNormType = "none";
    }

    private void setRegionProperties(Properties props){
    	if (props.getProperty("upstreamWin") != null)
    		fUpstreamWin = Integer.parseInt(props.getProperty("upstreamWin"));
    		
    	if (props.getProperty("downstreamWin") != null)
    		fDownstreamWin = Integer.parseInt(props.getProperty("downstreamWin"));

    	if (fAbsLength == null)
    		setBinProperties(props);
    	
    	// Upstream and downstream windows are allowed only with fixed bin widths. Windows left
    	// unset stay 0 and pass this check.
    	if ((fAbsLength == false) && ((fUpstreamWin > 0) || (fDownstreamWin > 0))){
    		System.err.println("PreProcessing buildIndices() error:\nCannot use " + 
    		"upstream and downstream window properties with relative bin sizes " + 
    		"(i.e. numBins is set)");
    		System.exit(1);
    	}
    	
    }
    
    /**
     * Defaults to 0 when the property is absent.
     */
    private void setPadValue(Properties props){
    	String padValue = props.getProperty("padValue");
    	if (padValue != null)
    		fPadValue = Float.parseFloat(padValue);
    	else
    		fPadValue = 0;
    		
    }
    
    /**
     * fKvalue stays 0 unless "k" is given here or set later through setKvalue. It appears in the
     * cluster file name.
     */
    private void setK(Properties props){
    	String k = props.getProperty("k");
    	if (k != null)
    		fKvalue = Integer.parseInt(k);
    	//Not required
    }
    
    /*
     * *****************************************************************************************
     * 
     *     Functions building worksheet directories
     * 
     * *****************************************************************************************
     * 
     */
    
    private void initializeWorkDir(){
    	// File.mkdir creates only the last path level, so the parent of the workspace must already
    	// exist.
    	File work_dir = new File(fWorkSpace);
    	if (!work_dir.isDirectory())
    		work_dir.mkdir(); // creates a new execution path
    }

    /**
     * Creates analysis/, then analysis/<run>/, then the named subfolder, one level at a time,
     * because each mkdir call needs its parent to exist.
     */
    private void initializeOutputFiles(String analysisDir, String dir, String fileExt){
    	
    	File newDir = new File(fWorkSpace + "analysis/");
    	if (!newDir.isDirectory())
    		newDir.mkdir();
    	newDir = new File(newDir.getAbsolutePath() 
    			+ "/" 
    			+ analysisDir
    			+ "/");
    	if (!newDir.isDirectory())
    		newDir.mkdir();
    	newDir = new File(newDir.getAbsolutePath() 
    			+ "/" 
    			+ dir  
    			+ "/");
    	if (!newDir.isDirectory())
    		newDir.mkdir();
    	
    	
        // The output name drops the data file's last extension and appends the region label and
        // fileExt. For example, "s1.reads.bed" with region "genes" and ext "index" gives
        // "s1.reads.genes.index". A name with no dot gives only "genes.index".
        File[] oFiles = new File[fDataFiles.length];
        for (int i = 0; i < fDataFiles.length; i++){
        	String fn = ""; // output file name
        	String[] parts = fDataFiles[i].getName().split("\\.");
        	for (int j = 0; j < parts.length - 1; j++)
        		fn += parts[j] + ".";
        	
        	fn += fRegionLabel + "." + fileExt;
        	oFiles[i] = new File(fWorkSpace + 
        								"analysis/" + 
        								analysisDir  + "/" +
        								dir + "/" +
        								fn);
        }

        
        /*
         * ============================================================================
         * 
         * Assigning proper name extensions
         * 
         * ============================================================================
         * 
         */
        
        String types = ".norm-" + fNormType + ".stats-" + fStatsType;
        // The types suffix with the default settings is ".norm-none.stats-regional". Index files
        // get no bin or type suffix.
        if (dir.equals("indices")){
        	fIndexFiles = oFiles;
        } else if (dir.equals("stats") || dir.equals("normStats") || dir.equals("normalization")) {
        	for (int i = 0; i < fDataFiles.length; i++){
        		if (fNumBins > 0){
	        		// Example: "s1.reads.genes.stats" with numBins 10 becomes
	        		// "s1.reads.genes.nb10.norm-none.stats-regional.stats". The absolute path is
	        		// used for the result.
	        		String fn = oFiles[i].getAbsolutePath().replaceAll("\\." + fileExt + "$", "");
	            	fn += ".nb" + fNumBins + types;
	        		fn += "." + fileExt;
	        		oFiles[i] = new File(fn);
        		} else if (fBinSize > 0){
	        		String fn = oFiles[i].getAbsolutePath().replaceAll("\\." + fileExt + "$", "");
	            	fn += ".b" + fBinSize + types;
	        		fn += "." + fileExt;
	        		oFiles[i] = new File(fn);
        		} else {
	        		System.err.println("Parameters initializeOutputFiles() error:\n" +
	        							"At least one of \"numBins\" or " +
	        							"\"binSize\" parameters must be > 0");
	        		System.exit(1);
	        	}
        	}
    		if (dir.equals("stats")){
    			this.fStatsFiles = oFiles;
    		} else if (dir.equals("normStats")) {
    			this.fNormStatsFiles = oFiles;
    		} else if (dir.equals("normalization")) {
    			fDensityFiles = oFiles;
    		}
        	    	
        } else if (dir.equals("clusters")) {
        	// One cluster file serves all data files. Example: region "genes", dataLabel "d",
        	// binSize 50 and k 5 give "genes.d.b50.5.norm-none.stats-regional.clusters" under
        	// analysis/<run>/clusters/.
        	String fn = fWorkSpace + 
					"analysis/" + 
					analysisDir  + "/" +
					dir + "/" +
					fRegionLabel + "." + fDataLabel;
        	if (fNumBins > 0){
        		fn += ".nb" + fNumBins;
        	} else if (fBinSize > 0){
        		fn += ".b" + fBinSize;
        	} else {
        		System.err.println(getClass() + ":\n" + "At least one of \"numBins\" or " +
					"\"binSize\" parameters must be > 0");
        		System.exit(1);
        	}
        	fn += "." + fKvalue + types + ".clusters";
        	fClusterFile = new File(fn);
        } else {
        	// Any subfolder name not handled above ends the process.
        	System.err.println("Parameters initializeOutputFiles() error:\nUnexpected output directory type: " + dir);
        	System.exit(1);
        }
        	
    }



}
