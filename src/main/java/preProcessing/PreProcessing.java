/*
 * Drives preprocessing: it reads settings from an analysis directory, then for each data file
 * builds a region lookup index, writes it, computes sample statistics and writes them out.
 * Parameters supplies the file arrays and settings, Indexer yields a RegionLookupDataMatrix, and a
 * StatsGenerator turns that matrix into SampleStats that RegionStatsWriter saves. The constructor
 * must run before buildIndices.
 */
package preProcessing;

import annotations.gComponent;

import indexing.Indexer;
import indexing.RegionLookupDataMatrix;

import java.io.File;
import java.util.List;
import java.util.Vector;

import parameters.ParameterAccessor;
import parameters.Parameters;

import stats.GlobalStatsGenerator;
import stats.RegionStatsWriter;
import stats.SampleStats;
import stats.StatsGenerator;

public class PreProcessing{

	protected Parameters fParam;
	protected ParameterAccessor fParamAccess;
	
	/**
	 * Filled by buildIndices in data-file order, so entry j belongs to data file j.
	 */
	protected List<SampleStats> fStats=new Vector<SampleStats>(); //actual stats
	protected List<SampleStats> fNormStats=new Vector<SampleStats>(); //normalized stats
	
	public PreProcessing(String analysisDir){
		fParam=new Parameters(analysisDir);
		fParam.initializeDirectories();
		fParamAccess=new ParameterAccessor(fParam);
	}
	
	public List<SampleStats> getStats(){return fStats;}
	public List<SampleStats> getNormStats(){return fNormStats;}
	
	public void buildIndices(){
		File[] dataFiles=fParam.getDataFiles();
		File[] indexFiles=fParam.getIndexFiles();
		List<gComponent> regions=fParamAccess.getRegions();
		List<gComponent> bkgdRegions=null;
		StatsGenerator g=null;
	
		// Background regions are sampled once, before the loop, so every sample's global stats use
		// the same background set.
		if(fParam.getStatsType().equals("global")){
			g = new GlobalStatsGenerator(fParam);
			bkgdRegions = ((GlobalStatsGenerator)g).randomlySample();	
			System.out.println("selected "+bkgdRegions.size()+" bkgd regions");
		}else{
			g=new StatsGenerator(fParam);
		}
		

		//write down all the appropriate index and stats files
		for(int j=0; j<dataFiles.length; j++){
			File df=dataFiles[j];
			Indexer indexer=new Indexer(df,regions, fParam.getUpstreamWin(), fParam.getDownstreamWin());
			System.out.println("building lookup index for sample "+j);
			indexer.buildIndex();
			indexer.writeIndex(indexFiles[j]);
			
			RegionLookupDataMatrix rMatrix=indexer.getIndexMatrix();
			System.out.println("computing stats...");	

			if(fParam.getStatsType().equals("regional")){
				System.out.println("calculating region stats...");
				g.computeStats(rMatrix); //build stats based on actual neighboring window of each region
			}else if (fParam.getStatsType().equals("global")){
				System.out.println("calculating global stats...");
				// This background index feeds the stats only and is never written to disk, unlike
				// the region index above.
				Indexer bkgdIndexer=new Indexer(df,bkgdRegions, fParam.getUpstreamWin(),fParam.getDownstreamWin());
				bkgdIndexer.buildIndex();
				RegionLookupDataMatrix bkgdMatrix=bkgdIndexer.getIndexMatrix();
				g.computeStats(bkgdMatrix);	
			}
			
			List<SampleStats> regionStats=g.getStats();
			List<SampleStats> normStats=g.getNormStats();	
			System.out.println("writing out stats files...");
			

			File statsFile=fParam.getStatsFiles()[j];
			File normStatsFile=null;
			// The normalized file is written only when the norm type is not none, yet normalized
			// stats are still collected below.
			if(!fParam.getNormType().equals("none")){
				normStatsFile = fParam.getNormStatsFiles()[j];
			}
			
			RegionStatsWriter sWriter=new RegionStatsWriter(regionStats);
			sWriter.writeStats(statsFile.getAbsolutePath());
			if(normStatsFile!=null){
				sWriter=new RegionStatsWriter(normStats);
				sWriter.writeStats(normStatsFile.getAbsolutePath());
			}
			
			// Only the first entry of each list is kept, so both lists must be non-empty after
			// computeStats.
			fStats.add(regionStats.get(0));
			fNormStats.add(normStats.get(0));
		}
	}
	
	/**
	 * @param args
	 * a single argument: the analysis directory, which must contain a properties file
	 */
	public static void main(String[] args) {		
		//handle args
		String analysisDir="";
		// Any other argument count prints an error and exits with status 1.
		if(args.length==1){
			analysisDir=args[0];
		}else{
			System.err.println("PreProcessing Error:\nNeed to provide an analysis directory containing a single properties file and optional path to the workspace\n");
			System.exit(1);
		}
			
		PreProcessing p=new PreProcessing(analysisDir);	
		p.buildIndices();
		System.out.println("\ndone!");
	}

}
