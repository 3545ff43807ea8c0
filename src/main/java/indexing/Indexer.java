/*
 * Turns a data file and a list of annotated regions into a region lookup matrix and can write that
 * matrix to disk. A caller constructs it, calls buildIndex to parse the file and compute the
 * matrix, and only then calls getIndexMatrix or writeIndex, since the matrix is null before that.
 */
package indexing;

import annotations.gComponent;

import bedGraph.BedGraphParser;

import java.io.File;
import java.util.List;

import wig.WigFileParser;

public class Indexer {
	protected File fDataFile;
	protected List<gComponent> fRegions;
	protected int fUpstreamWin;
	protected int fDownstreamWin;
	protected RegionLookupDataMatrix fRegionMatrix;
	
	public Indexer(File dataFile, List<gComponent> regions, int upstreamWin, int downstreamWin){
		Init(dataFile, regions, upstreamWin, downstreamWin);
	}
	/**
	 * Same as the four-argument form with both windows set to zero.
	 */
	public Indexer(File dataFile, List<gComponent> regions){
		Init(dataFile, regions,0,0);
	}
	protected void Init(File dataFile, List<gComponent> regions, int upstreamWin, int downstreamWin){
		fDataFile = dataFile;
		fRegions = regions;
		fUpstreamWin = upstreamWin;
		fDownstreamWin = downstreamWin;
		
	}
	
	public RegionLookupDataMatrix getIndexMatrix(){
		return fRegionMatrix;
	}
	public void buildIndex(){				
		LookupFile data = parseDataFile();
		System.out.println("\nComputing indices...");
		fRegionMatrix = new RegionLookupDataMatrix();
		fRegionMatrix.computeLookupDataMatrix(fRegions, data);
	}
	
	/* Parse the data file, choosing the parser by file extension */
	protected LookupFile parseDataFile(){
		System.out.print("Parsing data file...");
		LookupFile dataFile=null;
		
		System.out.println(fDataFile);
		
		// The extension is the text after the last dot, so "sample.chr1.bedGraph" gives
		// "bedGraph"; a name without a dot is used whole. Matching ignores case.
		String parts[] = fDataFile.getName().split("\\.");
		String ext = parts[parts.length - 1];
		
		if(ext.equalsIgnoreCase("wig")){	
			WigFileParser p = new WigFileParser(fDataFile.getAbsolutePath());
			dataFile = p.parseFile();
		}
		else if(ext.equalsIgnoreCase("bedgraph")){
			BedGraphParser p = new BedGraphParser(fDataFile.getAbsolutePath());
			dataFile = p.parseFile();
		}
		else {
			System.err.println("Indexer Error:\nCannot parse data file: " + fDataFile + "Unknown file extension: " + ext + "\n");
			// An unrecognized extension ends the whole process with status 1 instead of returning
			// null.
			System.exit(1);
		}
		return dataFile;
	}
	
	public void writeIndex(File indexFile) {
		System.out.println("\nWriting indices to a file...");
		LookupDataMatrixFileWriter writer = new LookupDataMatrixFileWriter();
		String outName = indexFile.getAbsolutePath();
		writer.writeMatrix(fRegionMatrix, outName);		
	}
	
}
