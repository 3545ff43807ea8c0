/*
 * Turns an analysis directory's lookup matrix into one binned, normalised slice per row, clusters
 * those slices with PROCLUS and writes the clusters to the directory's cluster file. main runs
 * getValues, generateClusters and writeClusters in that order. The same slice objects serve both
 * as clustering points and as matrix rows, so cluster member indices are positions in the point
 * list.
 */
package clustering;

import cluster.ClusterFileWriter;
import cluster.DataMatrixCluster;

import gData.DataMatrix;
import gData.DataSlice;

import indexing.LookupDataMatrix;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import parameters.ParameterAccessor;
import parameters.Parameters;

import proclus.ProclusClustering;

import stats.SampleStats;

/**
 * Computes data slices for an analysis directory, clusters them and
 * writes the clusters to the analysis cluster file.
 */
public class ClusterGenerator {

    /**
     * Set once in the constructor; the directories are initialised before the accessor wraps the
     * parameters.
     */
    private Parameters fParam;
    private ParameterAccessor fParamAccess; 

    public ClusterGenerator(String analysisDir) {
        
        fParam = new Parameters(analysisDir);
        fParam.initializeDirectories();
        
        fParamAccess = new ParameterAccessor(fParam);
        
    }

    //returns a Vector containing the values for the data points to be clustered
    private Vector<DataPoint> getValues() {
        
        // The lookup matrix and sample stats are read through the accessor, and the rest of the
        // settings come straight from the parameters.
        LookupDataMatrix lMatrix = fParamAccess.getLookupMatrix();
        System.out.println(lMatrix.getSampleNames()+" "+lMatrix.getNumSamples()+" "+lMatrix.getNumSlices());
        List<SampleStats> stats = fParamAccess.getStats();
        // The argument is only the initial capacity; the vector starts empty.
        Vector<DataPoint> P = new Vector<DataPoint>(lMatrix.getNumSlices());

        for(int i=0; i<lMatrix.getNumSlices(); i++) {

            DataSlice p;
            // With absolute lengths on, the third argument is the bin size; otherwise it is the
            // number of bins. No z-score thresholds are applied.
            if(fParam.getAbsLength()) {
                p = lMatrix.computeDataSliceValues(i, 
                                     fParam.getPadValue(), 
                                     fParam.getBinSize(), 
                                     fParam.getAbsLength(),
                                     fParam.getNormType(), 
                                     stats,
                                     null); //zscoreThresholds
             
            } else {
                p = lMatrix.computeDataSliceValues(i, 
                                     fParam.getPadValue(), 
                                     fParam.getNumBins(), 
                                     fParam.getAbsLength(),
                                     fParam.getNormType(), 
                                     stats,                         
                                     null); //zscoreThresholds
            }
            // Null slices are skipped, so positions in P can run behind the lookup matrix's slice
            // indices. Cluster pointers refer to positions in P, not to lookup rows.
            if(p == null) {
                System.out.println("skipping null data point");
            }
            else {
                P.add(p);
            }

        }
        return P;
    }

    /* @param dMatrix is the matrix of data windows
     * @param P is the list of vectors for clustering
     * @param cMethod is the cluster method name; only 'proclus' produces clusters
     */
    public List<DataMatrixCluster> generateClusters(DataMatrix dMatrix, Vector<DataPoint> P, String cMethod) {

        // The capacity is k, but the list can end up shorter because empty clusters are skipped.
        List<DataMatrixCluster> clusters = 
            new ArrayList<DataMatrixCluster>(fParam.getKvalue());

        
        if(cMethod.equals("proclus")) {

            ProclusClustering clustering = 
                new ProclusClustering(P, fParam.getKvalue(), 8);
            List<List<Integer>> C = clustering.cluster();
            List<Integer> medoids = clustering.getMedoids();
        
            for(int i=0; i<C.size(); i++) {
                DataMatrixCluster cluster = new DataMatrixCluster();
                List<Integer> Ci = C.get(i);
                // An empty cluster is skipped, but the later ones still take i+1 as their gid, so
                // gids can have gaps. If cluster 2 of 4 is empty, the gids are 1, 3 and 4.
                if(Ci.size()==0) {
                    continue;
                }
                cluster.setMemberPointers(Ci);
                cluster.setGid(i+1);
                // The last cluster gets the mean of its members; every other cluster uses its
                // medoid's slice as its representative. Medoid indices address dMatrix, so its
                // order must match P.
                if(i == C.size()-1) {
                    cluster.computeMeanSlice(dMatrix);
                } else { //not the last cluster
                    cluster.setValues(dMatrix.getDataSlice(medoids.get(i)));
                }
                clusters.add(cluster);
            }
        }
        return clusters;
    }

    public void writeClusters(DataMatrix dMatrix, List<DataMatrixCluster> clusters) {
        ClusterFileWriter writer = new ClusterFileWriter();
        // The output path is the analysis directory's configured cluster file.
        writer.writeClusters(dMatrix, clusters, fParam.getClusterFile().getAbsolutePath());

        System.out.println("\ndone!");
    }
    

    
    /**
     * Expects exactly two arguments, the analysis directory and the method name. Anything else
     * prints usage and exits with status 1.
     */
    public static void main(String[] args) {

        String analysisDir = "";
        String cMethod = "";
        
        String eMessage = "KMeansClusterGenerator Error:\n"+
            "Need to provide:\n"+
            "(1) a properties file, and\n"+
            "(2) a cluster method name ('kmeans', 'proclus')\n";

        if(args.length == 2) {
            analysisDir = args[0];
            cMethod = args[1];
            if(!cMethod.equals("kmeans") && !cMethod.equals("proclus")) {
                System.err.println(eMessage);
                System.exit(1);
            }
        } else {    
            System.err.println(eMessage);
            System.exit(1);
        }

        ClusterGenerator g = new ClusterGenerator(analysisDir);

        System.out.println("\ngetting values...");
        Vector<DataPoint> P = g.getValues();

        DataMatrix dMatrix = new DataMatrix();
        //add all the data slices to a data matrix
        for(int i=0; i<P.size(); i++) {
            dMatrix.addDataSlice((DataSlice) P.get(i));
        }

        System.out.println("\ngenerating clusters...");
        List<DataMatrixCluster> clusters = g.generateClusters(dMatrix, P, cMethod);

        System.out.println("\nwriting out clusters...");
        g.writeClusters(dMatrix, clusters);
    }
}
