package parameters;

import annotations.GFFParser;
import annotations.gComponent;

import cluster.ClusterFileParser;
import cluster.DataMatrixCluster;

import indexing.LookupDataMatrix;
import indexing.LookupDataMatrixFileParser;
import indexing.LookupFeature;
import indexing.LookupFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import stats.RegionStatsParser;
import stats.SampleStats;

import wig.WigFileParser;

/**
 * class to access all the clusters, parameters, samples in an analysis, 
 * using the Lookup format and associated files to populate data.
 */
public class ParameterAccessor {
	
	protected Parameters fParam;
	
	protected LookupDataMatrix 									fLookupMatrix;
	protected List<DataMatrixCluster> 							fClusters;
	protected List<gComponent>									fRegions;
	protected Vector<SampleStats> 								fStats;
	protected Vector<SampleStats> 								fNormStats;
	
	protected Map<String,Map<String,Map<String,List<String>>>> 	nameHash; // nested prefix map for name autofill
	
	protected Map<String,Integer> 								name2Cluster;
	protected Map<String,Integer> 								name2ClusterIndex;
	
	
	/**
	 * constructor for a heatmap analysis accessor;
	 * fields are filled lazily or by calling populate()
	 * @param param
	 */
	public ParameterAccessor(Parameters param) {
		fParam = param;
	}
	
	/**
	 * Order matters: the name lookups read both the clusters and the regions, so those are loaded
	 * before populateRegionLookups().
	 */
	public void populate() throws IOException {
		populateLookupMatrix();
		populateClusters();
		populateStats();
		populateNormStats();
		populateRegions();
		populateRegionLookups();
	}
	
	public String getPath() {
		return fParam.getPath();
	}
	
	public String getDataDir() {
		return fParam.getDataDir();
	}
	
	/**
	 * _index files for individual samples
	 * @return
	 */
	public File[] getIndexFiles() {
		return fParam.getIndexFiles();
	}
	
	public File[] getStatsFiles() {
		return fParam.getStatsFiles();
	}
	
	public File[] getNormStatsFiles() {
		return fParam.getNormStatsFiles();
	}
	
	public String getClusterFileName() {
		return fParam.getClusterFile().getAbsolutePath();
	}
	
	/**
	 * returns the main file lookup matrix
	 */
	public LookupDataMatrix getLookupMatrix() {
		if (fLookupMatrix == null) {
			populateLookupMatrix();
		}
		return fLookupMatrix;
	}
	
	/**
	 * returns a list of all clusters
	 * @return
	 */
	public List<DataMatrixCluster> getClusters() {
		if (fClusters == null) {
			populateClusters();
		}
		return fClusters;
	}
	
	/**
	 * Force the analysis to use the clusters in the given list only.
	 * @param clusters
	 */
	public void setClusters(List<DataMatrixCluster> clusters) {
		// The name-to-cluster lookups are not rebuilt here. Call populateRegionLookups() again so
		// the indexes match the new list.
		fClusters = clusters;
	}
	
	/**
	 * returns the member indexes of the given cluster
	 * @param i
	 * @return
	 */
	public List<Integer> getMemberPointers(int i) {
		if (fClusters == null) {
			populateClusters();
		}
		DataMatrixCluster cluster = fClusters.get(i);
		return cluster.getMemberPointers();
	}
	
	/**
	 * returns a list of all stats objects
	 * @return
	 */
	public List<SampleStats> getStats() {
		if (fStats == null) {
			populateStats();
		}
		return fStats;
	}
	
	/**
	 * returns a list of all norm stats objects
	 * @return
	 */
	public List<SampleStats> getNormStats() {
		if (fNormStats == null) {
			populateNormStats();
		}
		return fNormStats;
	}
	
	
	/**
	 * returns a list of all regions
	 * @return
	 */
	public List<gComponent> getRegions() {
		if (fRegions == null) {
			populateRegions();
		}
		return fRegions;
	}
	
	public String getColLabel() {
		return fParam.getColLabel();
	}
	
	public float getPadValue() {
		return fParam.getPadValue();
	}
	
	public String getOrg() {
		return fParam.getOrg();
	}
	public String getRegionLabel() {
		return fParam.getRegionLabel();
	}
	public boolean getAbsLength() {
		return fParam.getAbsLength();
	}
	public int getBinSize() {
		return fParam.getBinSize();
	}
	public int getNumBins() {
		return fParam.getNumBins();
	}
	public String getNormType() {
		return fParam.getNormType();
	}
	public int getKvalue() {
		return fParam.getKvalue();
	}
	
	/**
	 * returns the number of samples in the analysis.
	 */
	public int getNumSamples() {
		if (fLookupMatrix == null) {
			populateLookupMatrix();
		}
		return fLookupMatrix.getNumSamples();
	}
	
	public List<String> getSampleNames() {
		if (fLookupMatrix == null) {
			populateLookupMatrix();
		}
		return fLookupMatrix.getSampleNames();
	}
	
	///////////////////////Get information about the clusters///////////////////////////////////
	
	/**
	 * returns the number of clusters in the analysis.
	 */
	public int getNumClusters() {
		// This is not lazy: the clusters must already be loaded through populate() or
		// getClusters().
		return fClusters.size();
	}
	/**
	 * returns the number of stat files in the heat map
	 * @return
	 */
	public int getNumStats() {
		// Not lazy, and fStats stays null when there are no stats files.
		return fStats.size();
	}
	/**
	 * returns the number of norm stat files in the heat map
	 * @return
	 */
	public int getNumNormStats() {
		return fNormStats.size();
	}
	/**
	 * returns the index of the cluster that contains the given feature by name
	 * the lookup hash is only filled when populateRegionLookups() is called
	 */
	public int getClusterIndex(String name) {
		if (name2Cluster != null && name2Cluster.containsKey(name)) {
			return name2Cluster.get(name).intValue();
		}
		// Returns -1 when the name is unknown or populateRegionLookups() has not run.
		return -1;
	}
	/**
	 * returns the index in the cluster of the feature by name
	 * the lookup hash is only filled when populateRegionLookups() is called
	 */
	public int getIndexInCluster(String name) {
		if (name2ClusterIndex != null && name2ClusterIndex.containsKey(name)) {
			return name2ClusterIndex.get(name).intValue();
		}
		return -1;
	}
	/////////////////////// populate fields ////////////////////////////////////////////////////////////
	
	private void populateLookupMatrix() {
		File[] indexFiles = fParam.getIndexFiles();
		LookupDataMatrixFileParser parser = new LookupDataMatrixFileParser();
		try {
			// The first index file creates the matrix and every later file is added to it, so at
			// least one index file is required. Any read failure ends the process.
			fLookupMatrix = parser.readNewMatrix(indexFiles[0].getCanonicalPath(), getDataDir());
		} catch (IOException e) {
			System.err.println(getClass() + " Error:\n" + "Cannot read index file " + indexFiles[0] + ": " + e);
			System.exit(1);
		}	
		for (int i = 1; i < indexFiles.length; i++) {
			try {
				fLookupMatrix = parser.addToMatrix(indexFiles[i].getCanonicalPath(), getDataDir(), fLookupMatrix);
			} catch (IOException e) {
				System.err.println(getClass() + " Error:\n" + "Cannot read index file " + indexFiles[i] + ": " + e);
				System.exit(1);
			}
		}
	}
	
	private void populateClusters() {
		ClusterFileParser cParser = new ClusterFileParser();
		List<DataMatrixCluster> clusters = cParser.parseMembers(fParam.getClusterFile().getAbsolutePath());
		// Sorting fixes the cluster indexes used by getMemberPointers() and the name lookups.
		Collections.sort(clusters);
		fClusters = clusters;
	}
	private void populateStats() {
		File[] statsFiles = fParam.getStatsFiles();
		if (statsFiles != null) {
			fStats = new Vector<SampleStats>(statsFiles.length);
			RegionStatsParser sParser = new RegionStatsParser();
			for (File sFile : statsFiles) {
				fStats.add(sParser.readStats(sFile.getAbsolutePath()));
			}
		} else {
			// A null result stays null, so each getStats() call re-reads the parameters.
			fStats = null;
		}
	}

	private void populateNormStats() {
		File[] normStatsFiles = fParam.getNormStatsFiles();
		if (normStatsFiles != null) {
			fNormStats = new Vector<SampleStats>(normStatsFiles.length);
			RegionStatsParser sParser = new RegionStatsParser();
			for (File sFile : normStatsFiles) {
				fNormStats.add(sParser.readStats(sFile.getAbsolutePath()));
			}
		} else {
			fNormStats = null;
		}
		
	}	
	
	private void populateRegions() {
		System.out.print("Parsing regions file...");
		File regionFile = fParam.getRegionFile();
		String[] parts = regionFile.getName().split("\\.");
		// The extension is the text after the last dot. A name without a dot is taken whole as the
		// extension.
		String ext = parts[parts.length-1];
		if (ext.equalsIgnoreCase("gff")) {
			GFFParser parser = new GFFParser();
			System.out.println("parsing gff file: "+ regionFile.getAbsolutePath());
			fRegions = parser.readFile(regionFile.getAbsolutePath());
			System.out.println("regions: "+ fRegions.size());
		} else if (ext.equalsIgnoreCase("wig")) {
			System.out.println("here");
			WigFileParser p = new WigFileParser(regionFile.getAbsolutePath());
			LookupFile f = p.parseFile();
			fRegions = new Vector<gComponent>(f.getNumFeatures());
			System.out.println("ref wig has "+f.getNumFeatures()+" features");
			for (LookupFeature feature : f.getFeatures()) {
				// The span is the value count times the step. For example, 60 values with step 10
				// give 600 and are kept, ending at start+600. 40 values give 400, which is below
				// 500, so that feature is dropped.
				int size = feature.getValCount()*feature.getStep();
				if (size<500) {
					continue;
				}
				fRegions.add(new gComponent(feature.getChr(), "wig", "peak", feature.getStart(), feature.getStart()+size, 0));
			}
			System.out.println("after size filter "+fRegions.size());
		} else {
			System.err.println("Indexer Error:\n" +
					"Cannot parse regions file: "+regionFile+
					"Unknown file extension: "+ext+"\n");
			System.exit(1);
		}
		// upstream / downstream windows
		if (fParam.getUpstreamWin() > 0 || fParam.getDownstreamWin() > 0) {
			for (int i = 0; i < fRegions.size(); i++) {
				gComponent region = fRegions.get(i);
				// The windows widen each region in place: start moves back by the upstream window
				// and end moves forward by the downstream window.
				region.setStart((region.getStart() - fParam.getUpstreamWin()));
				region.setEnd((region.getEnd() + fParam.getDownstreamWin()));
				fRegions.set(i, region);
			}
			
		}
	}
	/**
	 * build hashes of all region names;
	 * build lookups for 1st, 2nd and 3rd character look-ups
	 * Must be called when the array of clustered regions is populated
	 * in order to allow name-based autofill.
	 * @throws IOException
	 */
	protected void populateRegionLookups() throws IOException {
		buildNameLookups();
		buildNameHash();
	}
	protected void buildNameHash() {
		nameHash = new HashMap<String,Map<String,Map<String,List<String>>>>(26);
		for (gComponent region : fRegions) {
			if (!region.getAttributes().containsKey("name")) {
				continue;
			}
			String name = ((String)region.getAttributes().get("name")).toLowerCase();
			// split("") yields one string per character. The leading space takes index 0, so
			// letters start at index 1. The two trailing spaces give even a one-letter name three
			// keys: "a" becomes c1 "a", c2 "a " and c3 "a  ".
			String[] letters = (" " + name + "  ").split(""); // letters from index 1, as before Java 8; padded so that a name of one or two letters has three
			String c1 = " "; // char 1
			String c2 = " "; // char 1 & 2
			String c3 = " "; // char 1 & 2 & 3
			// Only the first three letters are used. The full lower-cased name is stored under its
			// three-letter key, and the loop stops at index 4.
			for (int i = 1; i < letters.length; i++) {
				if (i == 1) {
					c1 = letters[i];
					if (!nameHash.containsKey(c1)) {
						nameHash.put(c1, new HashMap<String,Map<String,List<String>>>(26));
					}
				} else if (i == 2) {
					c2 = c1+letters[i];
					if (!nameHash.get(c1).containsKey(c2)) {
						nameHash.get(c1).put(c2, new HashMap<String,List<String>>(26));
					}
				} else if (i == 3) {
					c3 = c2+letters[i];
					if (!nameHash.get(c1).get(c2).containsKey(c3)) {
						nameHash.get(c1).get(c2).put(c3, new ArrayList<String>());
					}
					nameHash.get(c1).get(c2).get(c3).add(name);
				} else if (i == 4){
					break;
				}
			}
		}
	}
	public List<String> getPossibleNames(String query) {
		List<String> p = new ArrayList<String>();
		query = query.toLowerCase();
		// An empty query leaves only the leading space, so the length is 1. A query of n letters
		// has length n+1.
		String[] letters = (" " + query).split(""); // letters from index 1, as before Java 8
		String c1 = "";
		String c2 = "";
		String c3 = "";
		if (letters.length > 1) {
			c1 = letters[1];
			if (nameHash != null && nameHash.containsKey(c1)) {
				// A one-letter query returns every name under that first letter.
				if (letters.length == 2) {
					for (String key2 : nameHash.get(c1).keySet()) {
						for (String key3 : nameHash.get(c1).get(key2).keySet()) {
							p.addAll(nameHash.get(c1).get(key2).get(key3));
						}
					}
				}
				if (letters.length > 2) {
					c2 = c1+letters[2];
					if (nameHash != null && nameHash.get(c1).containsKey(c2)) {
						if (letters.length == 3) {
							for (String key3 : nameHash.get(c1).get(c2).keySet()) {
								p.addAll(nameHash.get(c1).get(c2).get(key3));
							}
						}
					} else {
						// An unmatched prefix returns null, while an empty query returns a
						// one-item list. Callers must handle both.
						return null; // cannot find a match
					}
				}
				// From three letters on, only the first three are matched and later letters are
				// ignored. The stored list itself is returned, and it is sorted in place below.
				if (letters.length > 3) {
					c3 = c2+letters[3];
					if (nameHash != null && nameHash.get(c1).get(c2).containsKey(c3)) {
						p = nameHash.get(c1).get(c2).get(c3);
					} else {
						return null; // cannot find a match
					}
				}
			} else {
				return null; // cannot find a match
			}
		} else {
			p.add("No name found");
			return p;
		}
		Collections.sort(p); // sort alphabetically
		return p;
			
	}
	
	protected void buildNameLookups() throws IOException {
		List<gComponent> regions = getRegions();
		name2Cluster = new HashMap<String,Integer>(regions.size());
		name2ClusterIndex = new HashMap<String,Integer>(regions.size());
		// Member pointers are indexes into fRegions. The cluster index i follows the sorted order
		// set in populateClusters(). If the same name appears more than once, the last member seen
		// overwrites the earlier cluster and position.
		for (int i = 0; i < fClusters.size(); i++) {
			DataMatrixCluster c = fClusters.get(i);
			List<Integer> members = c.getMemberPointers();
			for (int j = 0; j < members.size(); j++) {
				int index = members.get(j);
				if (fRegions.get(index).getAttributes().containsKey("name")) {
					// Names are lower-cased here and in buildNameHash(), so lookups ignore case.
					String name = ((String)fRegions.get(index).getAttributes().get("name")).toLowerCase();
					name2Cluster.put(name, Integer.valueOf(i));
					name2ClusterIndex.put(name, Integer.valueOf(j));
				}
			}
		}
		
	}
	
}
