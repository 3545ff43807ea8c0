package indexing;

import annotations.gComponent;

import bedGraph.BedGraphLookupFeature;

import fixedStepWig.FixedStepWigLookupFeature;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

/* Builds lookups of data file features that overlap annotated regions */
public class RegionLookupDataMatrix extends LookupDataMatrix{
	
	public RegionLookupDataMatrix(){
		super();
	}
	
	/* compute the lookupDataWindows */
	public void computeLookupDataMatrix(List<gComponent> annots, LookupFile dataFile){
		List<LookupFile> dataFiles = new Vector<LookupFile>();
		dataFiles.add(dataFile);
		computeLookupDataMatrix(annots, dataFiles);
	}

	/**
	 * Exits the process unless annots is non-empty, dataFiles is non-null and every file has at
	 * least one feature. Regions and each file's features are sorted in place, which the
	 * forward-only sweep in findOverlapsWithRegions depends on; the caller's region list is
	 * reordered.
	 */
	public void computeLookupDataMatrix(List<gComponent> annots, List<LookupFile> dataFiles){
	
		if(annots == null || annots.size() == 0){
			System.err.println(getClass() + " Error: \n" + "Must first populate the annotation vector");
			System.exit(1);
		}
		if(dataFiles == null){
			System.err.println(getClass() + " Error: \n" + "Must first populate the dataFiles vector");
			System.exit(1);
		}
		for (LookupFile f : dataFiles) {
			if(f.getNumFeatures() == 0){
				System.err.println(getClass() + " Error:\n" + "data file " + f.getFileName() +" has no features");
				System.exit(1);
			}
		}
		
		clearValues(annots.size());
		
		Collections.sort(annots);
		
		for (int i=0; i<dataFiles.size() ;i++) {
			LookupFile dataFile = dataFiles.get(i);
			List<LookupFeature> features = dataFile.getFeatures();
			Collections.sort(features);
			dataFile.setFeatures(features);
			findOverlapsWithRegions(annots, dataFile);
		}
	}
	
	/**
	 * Merge-style sweep: sIndex only moves forward across regions, so regions and features must
	 * both be ordered by chromosome name as String.compareTo orders it, then by position. Only the
	 * first overlapping feature is located here; its neighbours are gathered by getRegionLookups.
	 */
	public void findOverlapsWithRegions(List<gComponent> annots, LookupFile sampleWig){
		// iterate through annotations
		int rIndex = 0; // index of the region being tested
		int sIndex = 0; // index of starting sampleWig feature
		int overlaps = 0;
		boolean overlap = false;
		int valAssigned = 0;
		for(int j=0;j<annots.size();j++) {
		
			overlap = false;
			gComponent c = annots.get(j);
			String rChr = c.getSeqName();
			int rStrand = c.getStrand();
			int rStart = c.getStart();
			int rEnd = c.getEnd();
			
			// Regions shorter than the file's step get no slice and do not advance rIndex: with
			// step 50, a region from 100 to 130 is skipped and the next kept region takes its
			// index.
			if(sampleWig.getStep() <= rEnd - rStart) {
				LookupDataSlice slice;
				// While there are fewer slices than regions a new slice is built; otherwise this
				// file's window goes into the slice already stored at rIndex.
				if (fSlices.size() < annots.size()) {
					slice = new LookupDataSlice(rChr, rStrand, rStart, rEnd);
				}
				else
					slice = getSlice(rIndex);
				
				while(sIndex < sampleWig.getFeatures().size()){
					LookupFeature sFeature = sampleWig.getFeature(sIndex);
					String sChr = sFeature.getChr();
					int sStart = sFeature.getStart();
					int sEnd = sFeature.getEnd();				
					
					//region chromosome comes before the feature's
					if(rChr.compareTo(sChr) < 0){
						break;
					}
					//region chromosome comes after the feature's: move to the next feature
					if(rChr.compareTo(sChr) > 0) {
						sIndex++;
						continue;
					}
					//same chromosome
					//region ends before the feature starts
					if(rEnd <= sStart) 
						break;
					
					//feature ends before the region starts: move to the next feature
					if(rStart >= sEnd){
						sIndex++;
						continue;
					}

					//overlap!
					//only allow up to one overlap window
					overlaps++;
					// sIndex is not advanced after a hit, so the following region can match the
					// same feature.
					List<LookupFeature> sLookups = getRegionLookups(sampleWig, sIndex, rChr, rStart, rEnd);
					LookupDataWindow sWigWindow = new LookupDataWindow(rChr, rStrand, rStart, rEnd);
					sWigWindow.setLookups(sLookups);
					slice.addWindow(sWigWindow);
					setSlice(rIndex, slice);
					
					overlap = true;            
					valAssigned++;
					break;
				} // end search for overlap
			
				if(!overlap) {
					recordNoOverlap(slice, rIndex, sampleWig);
					valAssigned++;
				}
				rIndex++;
			} // enough to populate bins
			else{
				System.out.println("sample step smaller than annotated feature " + rChr + " " + rStart + " " + rEnd);
			}
		}
	} // end find overlaps



	/* even when there is no overlap, want to put in a lookup 
	 * in order to know the positions of regions
	 */
	public void recordNoOverlap(LookupDataSlice slice, int rIndex, LookupFile dataFile){
		// The lookup spans the whole region without file offsets. The type must be fixedStep or
		// bedGraph, and afterwards the slice must hold exactly getNumSamples samples, or the
		// process exits.
		LookupDataWindow w = new LookupDataWindow( slice.getChr(), slice.getStrand(), slice.getStart(), slice.getEnd());
		if(dataFile.getType().equals("fixedStep")){			
			LookupFeature lookup = new FixedStepWigLookupFeature(dataFile.getSampleName(), 
					slice.getChr(), slice.getStart(),slice.getEnd(), dataFile.getStep(), dataFile.getFileName());
			w.addLookup(lookup);
		}
		else if(dataFile.getType().equals("bedGraph")){
			LookupFeature lookup = new BedGraphLookupFeature(dataFile.getSampleName(), 
					slice.getChr(), slice.getStart(),slice.getEnd(), dataFile.getFileName());
			w.addLookup(lookup);
		}
		else{
			System.err.println("Error RegionLookupDataMatrix:getOverlap(): cannot handle wig type " + dataFile.getType());
			System.exit(1);
		}
		
		slice.addWindow(w);
		setSlice(rIndex,slice); 
		
		if(slice.getSampleNames().size() != getNumSamples()){
			System.err.println("RegionLookupDataMatrix recordNoOverlap() error:\nsamples: " + slice.getSampleNames().size() + " expected: " + getNumSamples());
			System.exit(1);
		}
	}
	

	// returns the associated feature values of the samples with the
	// overlapping region
	public List<LookupFeature> getRegionLookups(LookupFile wig, int fIndex, String rChr, int rStart, int rEnd) {
		// Upstream neighbours are searched only when a feature precedes fIndex, downstream only
		// when one follows it. Returns null rather than an empty list when nothing was found.
		List<LookupFeature> lookups = new Vector<LookupFeature>();
		//
		// handle the upstream case
		//
		if(fIndex > 0) {
			List<LookupFeature> uLookups = upstreamOverlap(wig, fIndex, rChr, rStart, rEnd);
			if(uLookups != null)
				lookups.addAll(uLookups);
		}
		
		//
		// handle the centered overlap case
		//
		LookupFeature lookup = getOverlap(wig, fIndex, rChr, rStart, rEnd);
		if(lookup != null)
			lookups.add(lookup);
		
		//
		// handle the downstream overlap case
		//
		if(fIndex < wig.getNumFeatures() - 1){
			List<LookupFeature> dLookups = downstreamOverlap(wig, fIndex, rChr, rStart, rEnd);
			if(dLookups != null)
				lookups.addAll(dLookups);
		}
		
		//
		// sort the lookups, or return null when there are none
		//
		if(lookups.size() > 0){
			Collections.sort(lookups);
		} else {
			lookups = null;
		}
		return lookups;
	}
	
	/**
	 * This method will perform the math necessary to create a LookupFeature object around the
	 * overlap between an annotated region and a data file.
	 * 
	 * @param fChr
	 *            the chromosome of the data file
	 * @param fStart
	 *            the start position of the data file
	 * @param fEnd
	 *            the end position of the data file
	 * @param fStep
	 *            the step size of the data file
	 * @param rChr
	 *            the chromosome of the annotated region
	 * @param rStart
	 *            the start position of the annotated region
	 * @param rEnd
	 *            the end position of the annotated region
	 * @return The starting index, the number of bins and the corrected start position of the region after correcting offsets for non-overlapping bins. <br />The order of output is [(int) index, (int) numBins, (int) start]
	 */
	public int[] computeLookupIndices(String fChr, int fStart, int fEnd, int fStep, String rChr, int rStart, int rEnd) {
		// Keeps only whole bins inside the region; partial bins at either edge are dropped, and
		// fStep must be positive. Example: feature 100 to 400, step 25, region 130 to 310 gives
		// index ceil(30/25)=2, start 150, count (310-150)/25=6, so [2, 6, 150] covering 150 to
		// 300.
		int[] indices = new int[3];
		if (!(fChr.equals(rChr))) {
			System.err
					.println("Expect centered overlap to have same chr as feature");
			System.err.println(fChr + " " + rChr);
			System.exit(1);
		}
		int absCount = fEnd - fStart;

		int lStart = fStart;
		int lEnd = fEnd;

		int absDiff = 0;
		if (fStart < rStart) {
			absDiff = rStart - fStart;
			absCount = absCount - absDiff;
			lStart = rStart;
		}
		if (fEnd > rEnd) {
			absDiff = fEnd - rEnd;
			absCount = absCount -  absDiff;
			lEnd = rEnd;
		}
		int vIndex = (int) Math.ceil(((double) (lStart - fStart)	/ fStep));
		int vCount = 0;
		int bStart = fStart  + vIndex * fStep;
		  
		// Integer division truncates, so a bin reaching past lEnd is not counted; an overlap
		// narrower than one aligned bin gives a count of 0.
		vCount = (lEnd - bStart) / fStep; // the offset before computing first
											// index handles rounding errors
		if (bStart < rStart) {
			System.err.println("RegionLookupDataMatrix computeLookupIndices() error:\nDid not expect bin start to be < region start: " + bStart + " " + rStart);
			System.exit(1);
		}
		int bEnd = bStart + vCount * fStep;
		if (bEnd > rEnd) {
			System.err
					.println("RegionLookupDataMatrix computeLookupIndices() error:\nDid not expect bin end to be > region end: " + bEnd + " " + rEnd);
			System.exit(1);
		}
		
		indices[0] = vIndex;
		indices[1] = vCount;		
		indices[2] = bStart;
		
		return indices;	
	}
	
	
	public LookupFeature getOverlap(LookupFile wig, int fIndex, String rChr, int rStart, int rEnd) {
			
		// Returns a non-null lookup whenever it returns. With at least one bin the lookup carries
		// the feature's file offsets and bin index; with none it spans zero length at bStart and
		// has no offsets.
		LookupFeature f = wig.getFeature(fIndex);
		String fChr = f.getChr();
		int fStart = f.getStart();
		int fEnd = f.getEnd();
		int fStep = f.getStep();
	
		int[] indices = computeLookupIndices(fChr, fStart, fEnd, fStep, rChr, rStart, rEnd);
		int binIndex = indices[0];
		int binCount = indices[1];
		int bStart = indices[2];

		LookupFeature lookup = null;
		if(binCount > 0){
		
			if(f.getType().equals("fixedStep")){
				lookup = new FixedStepWigLookupFeature(wig.getSampleName(),
					fChr, bStart, bStart + (binCount * fStep), fStep, wig.getFileName(), f.getStartOffset(), f.getEndOffset(),binIndex);
			} 
			else if(f.getType().equals("bedGraph")){
				// bedGraph lookups end at bStart plus the bin count, not scaled by the step.
				lookup = new BedGraphLookupFeature(wig.getSampleName(),
						fChr, bStart, bStart + (binCount), wig.getFileName(), f.getStartOffset().longValue(), f.getEndOffset().longValue(),binIndex);
			}
			else{
				System.err.println("Error RegionLookupDataMatrix:getOverlap(): cannot handle wig type " + f.getType());
				System.exit(1);
			}
			
			
		}
		else{
			if(f.getType().equals("fixedStep")){
				lookup = new FixedStepWigLookupFeature(wig.getSampleName(), 
					fChr, bStart, bStart + (binCount * fStep), fStep, wig.getFileName());
				}
			else if(f.getType().equals("bedGraph")){
					lookup = new BedGraphLookupFeature(wig.getSampleName(), 
							fChr, bStart, bStart + (binCount), wig.getFileName());
			}
			else{
				System.err.println("Error RegionLookupDataMatrix:getOverlap(): cannot handle wig type " + f.getType());
				System.exit(1);
			}
			
		}
		
		return lookup;
	}

	// fIndex indicates the feature before which upstream overlaps are
	// being searched
	// rStart is the start of the region
	public List<LookupFeature> upstreamOverlap(LookupFile wig, int fIndex,
			String rChr, int rStart, int rEnd) {

		List<LookupFeature> lookups = null;
		boolean overlap = true;
		
		// move back one and check for overlaps
		fIndex--;
		// Walks backward until the chromosome changes or a feature ends at or before rStart.
		while (overlap && fIndex > -1) {
			LookupFeature f = wig.getFeature(fIndex);
			String fChr = f.getChr();
			
			// the feature and annotation must be on the same chromosome
			if (rChr.equals(fChr)) {
				int fEnd = f.getEnd();
				// An earlier feature overlaps when it ends after rStart; one that also reaches
				// past rEnd is treated as impossible and ends the process.
				if (fEnd > rStart) {
					if(rEnd < fEnd){
						System.err.println("upstreamOverlap: Unexpected case: " + rChr + " " + fEnd + " " + rEnd);
						System.exit(1);
					}
					// the index for the overlap will be the interval from rStart to fEnd
					// in bin size of step
					LookupFeature lookup = getOverlap(wig, fIndex, rChr,
							rStart, rEnd);
					if (lookup != null) {
						if (lookups == null)
							lookups = new Vector<LookupFeature>();
						lookups.add(lookup);
					} else
						overlap = false;
				} else
					overlap = false;
			} else
				// after falling off the chromosome, break
				overlap = false;
			fIndex--;
		}
		return lookups;
	}

	// fIndex indicates the feature after which downstream overlaps are
	// being searched
	// rEnd is the end of the region
	public List<LookupFeature> downstreamOverlap(LookupFile wig, int fIndex,
			String rChr, int rStart, int rEnd) {
					
		List<LookupFeature> lookups = null;
		boolean overlap = true;

		// move up one and check for overlaps
		fIndex++;
		// Walks forward until the chromosome changes or a feature starts at or after rEnd.
		while (overlap && fIndex < wig.getNumFeatures()) {
			LookupFeature f = wig.getFeature(fIndex);
			String fChr = f.getChr();
			
			// the feature and annotation must be on the same chromosome
			if (rChr.equals(fChr)) {
				int fStart = f.getStart();
				if (fStart < rEnd) {
					if(fStart < rStart){
						System.err.println("downstreamOverlap: Unexpected case: " + rChr + " " + fStart + " " + rStart);
						System.exit(1);
					}
					// the index for the overlap will be the interval from fStart to rEnd
					// in bin size of step
					LookupFeature lookup = getOverlap(wig, fIndex, rChr,
							rStart, rEnd);
					if (lookup != null) {
						if (lookups == null)
							lookups = new Vector<LookupFeature>();
						lookups.add(lookup);
					} else
						overlap = false;
				} else
					overlap = false;
			} else
				// after falling off the chromosome, break
				overlap = false;
			fIndex++;
		}
		return lookups;
	}

	public void findStrandCorrectedOverlapsWithRegions(Vector<gComponent> annots, LookupFile sampleWig, Integer strand, int sIndex, String sName){
		// Strand-aware variant: for sample sIndex each region gets two windows, the same-strand
		// slot first and the other-strand slot second, with exactly one non-null on an overlap.
		// Features are rescanned from the start for every region, and short regions are not
		// skipped.
		int rIndex = 0;
		int overlaps = 0;
		boolean overlap = false;
		int valAssigned = 0;
		for(int j=0;j<annots.size();j++) {
		
			overlap = false;
			gComponent c = annots.get(j);
			String rChr = c.getSeqName();
			int rStrand = c.getStrand();
			int rStart = c.getStart();
			
			int rEnd = c.getEnd();
			
			if(fSlices.size() < annots.size()) {
				LookupDataSlice ws = new LookupDataSlice(rChr, rStrand, rStart, rEnd);
				addSlice(ws);
			}

			for(int i=0;i<sampleWig.getFeatures().size();i++) {
				LookupFeature sFeature = sampleWig.getFeature(i);
				String fChr = sFeature.getChr();
				int fStart = sFeature.getStart();
				int fEnd = sFeature.getEnd();	
			
				//region chromosome comes before the feature's
				if(rChr.compareTo(fChr) < 0)
					break;

				//region chromosome comes after the feature's: move to the next feature
				if(rChr.compareTo(fChr) > 0)
					continue;
				
				//same chromosome
				//check that the region does not end before the feature starts
				if(!(rEnd > fStart)) 
					break;
				
				//
				// check that the feature does not end before the region starts
				if(!(rStart < fEnd))
					continue;

				overlaps++;
				LookupDataWindow sameStrandWin = null;
				
				List<LookupFeature> sLookups = getRegionLookups(sampleWig, i, rChr, rStart, rEnd);

				System.out.println("findStrand - rEnd is " + rEnd);
				LookupDataWindow sWigWindow = new LookupDataWindow(rChr, rStrand, rStart, rEnd);
				sWigWindow.setLookups(sLookups);

				// strand is unboxed for this comparison, so it must not be null.
				if(rStrand == strand) {
					sameStrandWin = sWigWindow;
				}
				LookupDataSlice slice = getSlice(rIndex);
				
                                if (sIndex >= slice.getSampleNames().size()) {//guarantee that there aren't multiple entries for a single one
					slice.addWindow(sameStrandWin);
					// The window fills the other-strand slot only when the strands differ;
					// otherwise that slot stays null.
					slice.addWindow(sameStrandWin == null ? sWigWindow : null);//place for other strand
				}
				setSlice(rIndex,slice);
				
				overlap = true;            
				valAssigned++;
				break;
			}
			if(!overlap) { 
				LookupDataSlice slice = getSlice(rIndex);
				//if the slice already holds this sample, don't add anything, otherwise add null values to both
                                if (sIndex >= slice.getSampleNames().size()) {
					slice.addWindow(null);//empty window
					slice.addWindow(null);//place for other strand
					setSlice(rIndex,slice); 

				}

				valAssigned++;
			}
			rIndex++;
		}
	}

}
