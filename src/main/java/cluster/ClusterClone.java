/*
 * Rebuilds existing clusters over another data matrix. Each input cluster keeps its member
 * pointers and group id, its mean profile is recomputed from the new matrix, and the result is
 * written to a cluster file. One path takes every input from parameter accessors. The other parses
 * a wig matrix and a cluster file by name, bins the values itself and can map each mean window
 * through thresholds. In both paths the member pointers index the new matrix, so its slices must
 * be in the same order as the matrix the clusters were built from.
 */
package cluster;

import gData.DataMatrix;
import gData.DataSlice;
import gData.DataWindow;

import indexing.LookupDataMatrix;
import indexing.LookupDataMatrixFileParser;
import indexing.LookupDataSlice;

import java.util.List;
import java.util.Vector;

import parameters.ParameterAccessor;
import parameters.Parameters;

import stats.SampleStats;

public class ClusterClone {


    /**
     * Only the cluster list comes from iParam; the lookup matrix, normalisation stats, binning
     * settings and output file name all come from oParam.
     */
    public void cloneCluster(ParameterAccessor iParam, ParameterAccessor oParam) {

        
        System.out.println("\nparsing wig matrix file...");
        LookupDataMatrix oLookupDataMatrix = oParam.getLookupMatrix();
        System.out.println("lookup data matrix has "+oLookupDataMatrix.getNumSlices()+" slices");

        
        System.out.println("\nparsing cluster file...");
        List<DataMatrixCluster> clusters = iParam.getClusters();
        System.out.println("input clusters ("+clusters.size()+")");

        // The member total is only printed and plays no part in the cloning.
        int total = 0;
        for(DataMatrixCluster c : clusters) {
            total += c.getMemberPointers().size();
        }
        System.out.println("total member: "+total);
        
        
        System.out.println("\ncomputing data values from lookup data matrix...");
        DataMatrix oDataMatrix = null;
        List<SampleStats> oStats = oParam.getStats();
        // With absolute lengths on, the second argument is a bin size; otherwise it is a bin
        // count. The same flag is passed along so the value is read with the right meaning.
        if(oParam.getAbsLength()) {
            oDataMatrix = oLookupDataMatrix.computeDataValues(oParam.getPadValue(), 
                                                              oParam.getBinSize(), 
                                                              oParam.getAbsLength(),
                                                              oParam.getNormType(), 
                                                              oStats);
        } else {
            oDataMatrix = oLookupDataMatrix.computeDataValues(oParam.getPadValue(), 
                                                              oParam.getNumBins(), 
                                                              oParam.getAbsLength(),
                                                              oParam.getNormType(), 
                                                              oStats);        
        }

        
        System.out.println("\ncloning...");
        // The member pointer list is handed over by reference (setMemberPointers stores it as is),
        // so each clone shares the pointer list of its input cluster.
        List<DataMatrixCluster> cloneClusters = new Vector<DataMatrixCluster>();
        for(DataMatrixCluster c : clusters) { 
            DataMatrixCluster newCluster = new DataMatrixCluster();
            newCluster.setMemberPointers(c.getMemberPointers());
            newCluster.setGid(c.getGid());
            // computeMeanSlice terminates the process if a cluster has no members.
            newCluster.computeMeanSlice(oDataMatrix);
            cloneClusters.add(newCluster);
        }
        

         System.out.println("\nwriting output...");
         ClusterFileWriter writer = new ClusterFileWriter();
         // The writer gets the whole recomputed matrix together with the clones.
         writer.writeClusters(oDataMatrix, cloneClusters, oParam.getClusterFileName());
         System.out.println(oParam.getClusterFileName());
    }


    /**
     * Exactly one of binSize and binNum must be non-null. The thresholds vector must not be null;
     * an empty one turns thresholding off.
     */
    public void cloneCluster(String iClusterName, 
                             String iWigMatrixName, 
                             String dataDir,
                             String oFileName,
                             Integer binSize,
                             Integer binNum,
                             float padValue,
                             Vector<Float> thresholds) {

        
        System.out.println("\nparsing wig matrix file...");
        LookupDataMatrixFileParser wParser = new LookupDataMatrixFileParser();
        LookupDataMatrix wigMatrix = wParser.readNewMatrix(iWigMatrixName, dataDir);
        System.out.println("input wig matrix has "+wigMatrix.getNumSlices()+" slices");

        
        System.out.println("\nparsing cluster file...");
        ClusterFileParser cParser = new ClusterFileParser();
        List<DataMatrixCluster> clusters = cParser.parseMembers(iClusterName);
        System.out.println("input clusters ("+clusters.size()+")");

        int total = 0;
        for(DataMatrixCluster c : clusters) {
            total += c.getMemberPointers().size();
        }
        System.out.println("total member: "+total);
        

        System.out.println("\ncomputing data values from wig matrix...");
        // Both checks stop the process before any binning, so binValues can rely on exactly one of
        // the two being set.
        if(binSize==null && binNum==null) {
            System.err.println("ClusterClone Error: one of binSize and binNum must be defined");
            System.exit(0);
        } else if(binSize!=null && binNum!=null) {
            System.err.println("ClusterClone Error: both binSize and binNum cannot be defined");
            System.exit(0);
        } 
        DataMatrix dataMatrix = binValues(wigMatrix, binSize, binNum, padValue);

        
        System.out.println("\ncloning...");
        List<DataMatrixCluster> cloneClusters = new Vector<DataMatrixCluster>();
        for(DataMatrixCluster c : clusters) { 
            DataMatrixCluster newCluster = new DataMatrixCluster();
            newCluster.setMemberPointers(c.getMemberPointers());
            newCluster.setGid(c.getGid());
            newCluster.computeMeanSlice(dataMatrix);
            DataSlice newClusterValues = newCluster.getValues();
            // When thresholds are given, every sample window of the mean slice is replaced by that
            // window's own threshold mapping. The pointers and group id are unaffected.
            if(thresholds.size()>0) {
                for(int sIndex=0; sIndex<newClusterValues.getNumSamples(); sIndex++) {
                    DataWindow dw = newClusterValues.getDataWindow(sIndex);
                    newClusterValues.setDataWindow(sIndex, dw.computeDataValues(thresholds));
                }
            }
            cloneClusters.add(newCluster);
        }
         
        
        System.out.println("\nwriting output...");
        ClusterFileWriter writer = new ClusterFileWriter();
        writer.writeClusters(dataMatrix, cloneClusters, oFileName);
    }

    /**
     * The result is -1 plus the number of leading thresholds that v is not below. The loop stops
     * at the first threshold greater than v. With thresholds [0.5, 2.0]: v=0.1 gives -1, v=1.0
     * gives 0 and v=3.0 runs off the end with 1. An empty list gives -1. Neither v nor any
     * threshold may be null, because they are unboxed.
     */
    public Float thresholdValue(Float v, Vector<Float> thresholds) {
        Float tValue = null;
        float baseValue = -1;
        boolean added = false;
        for(Float t: thresholds) {
            if(v < t) {
                tValue = baseValue;
                added = true;
                break;
            }
            baseValue += 1;
        }
        if(!added) {
            tValue = baseValue;
        }
        return tValue;         
    }



    /**
     * Each lookup slice is first expanded to raw values using padValue and then binned. Slices
     * whose binning returns null are left out, so the result can hold fewer slices than wigMatrix,
     * and every later slice moves to a lower index.
     */
    public DataMatrix binValues(LookupDataMatrix wigMatrix, Integer binSize, Integer binNum, float padValue) {

        DataMatrix bDataMatrix = new DataMatrix();
      
        for(int i=0; i<wigMatrix.getNumSlices(); i++) {
            LookupDataSlice wigSlice = wigMatrix.getSlice(i);
            DataSlice dataSlice = wigSlice.computeDataValues(padValue);
            DataSlice bDataSlice = null;
            // binSize is tested first; the caller's checks make sure binNum is set whenever
            // binSize is null. The boolean tells computeDataValues which of the two the integer
            // means.
            if(binSize!=null) {
                bDataSlice = dataSlice.computeDataValues(binSize, true);
            } else { // binNum!= null
                bDataSlice = dataSlice.computeDataValues(binNum,false);
            }
            if(bDataSlice!=null) {
                bDataMatrix.addDataSlice(bDataSlice);
            }
        }
        return bDataMatrix;
    }
    
    
    /**
     * Builds parameter sets for two analysis directories under the current user's documents and
     * initialises their directories. It then clones the first directory's clusters onto the second
     * directory's matrix.
     */
    static public void main(String[] args) {

        String user = System.getProperty("user.name");        
        String path = "/Users/"+user+"/Documents/BCGSC/localData/PatternBrowser/hES_H1";

        String file = "hg18_CtBP2peaks_b300_k3";

        Parameters iParam = new Parameters(path+"/analysis/"+file+"/");
        iParam.initializeDirectories();
        ParameterAccessor iParamAccess = new ParameterAccessor(iParam);

         String file2 = "hg18_CtBP2peaks_b300_k3_RNA";

         Parameters oParam = new Parameters(path+"/analysis/"+file2+"/");
         oParam.initializeDirectories();
         ParameterAccessor oParamAccess = new ParameterAccessor(oParam);

         
         ClusterClone c = new ClusterClone();
         c.cloneCluster(iParamAccess,oParamAccess);


        System.out.println("\ndone!");
    }
    
    
    
}
