/*
 * Holds one cluster: indices into a data matrix, a group id and a representative slice.
 * computeMeanSlice builds that slice as the bin-by-bin mean of the member slices, with window
 * shapes taken from the first member. clone copies the pointers into a new list and clones the
 * values. compareTo puts larger clusters first.
 */
package cluster;

import gData.DataMatrix;
import gData.DataSlice;
import gData.DataWindow;

import java.util.List;
import java.util.Vector;

/**
 * An object that stores the window pointers to a cluster of data windows
 * and a derived prototypical window.
 *
 */
public class DataMatrixCluster implements Comparable<DataMatrixCluster>, Cloneable {

    /* <p>Window pointers of the members of the cluster.</p>
     *
     */
    private List<Integer> fMemberPointers;
    /**
     * Stays null until computeMeanSlice or setValues runs; clone calls fValues.clone(), so cloning
     * needs it set.
     */
    private DataSlice fValues;
    private int fGid;

    public DataMatrixCluster() {
        fMemberPointers = new Vector<Integer>();
    }

    /**
     * n is only the initial capacity; the list starts empty.
     */
    public DataMatrixCluster(int n) {
        fMemberPointers = new Vector<Integer>(n);
    }    
    
    public List<Integer> getMemberPointers() {
        return fMemberPointers;
    }

    /**
     * The caller's list is stored without copying, so later changes by either side are seen by
     * both.
     */
    public void setMemberPointers(List<Integer> memberPointers) {
        fMemberPointers = memberPointers;
    }


    public int getGid() {
        return fGid;
    }

    public void setGid(int gid) {
        fGid = gid;
    }

    public DataSlice getValues() {
        return fValues;
    }

    public void setValues(DataSlice values) {
        fValues = values;
    }

    public void addMemberPointer(int i) {
        fMemberPointers.add(i);
    }


    //dataMatrix is the input matrix of data
    public void computeMeanSlice(DataMatrix dataMatrix) {
        
        // An empty cluster ends the process with status 1, since there is nothing to average and
        // the final division would be by zero.
        if(fMemberPointers.size()==0) {
            System.err.println("DataMatrixCluster:computeMeanSlice() Error\nNo pointers, so cannot compute mean values");
            System.exit(1);
        }
        // One accumulator window is created for each sample of the first member, using that
        // member's bin size and bin count. Every member is therefore expected to have the same
        // sample and bin layout.
        DataSlice meanSlice = new DataSlice(null,0,0,0);
        DataSlice ds = dataMatrix.getDataSlice(fMemberPointers.get(0));
        
        for(int sIndex=0; sIndex<ds.getNumSamples(); sIndex++) {
            
            //mean_dw is a mean dataWindow for the sample index in ds
            DataWindow mDw = ds.getDataWindow(sIndex);
            System.out.println(mDw.getBinSize()+" "+mDw.getBinNum());
            
            meanSlice.addDataWindow(new DataWindow(null,null,null, 0,0, mDw.getBinSize(), mDw.getBinNum()));
        }

        System.out.println("cluster has "+fMemberPointers.size()+" members");
        // Sum pass: each member's bin values are added into the matching accumulator window. The
        // inner loop runs over the accumulator's length, so any extra bins in a member are
        // ignored.
        for(int i=0; i<fMemberPointers.size(); i++) {
            
            int mIndex = fMemberPointers.get(i);
            ds = dataMatrix.getDataSlice(mIndex);            
            for(int sIndex=0; sIndex<ds.getNumSamples(); sIndex++) {
                
                //mean_dw is a mean dataWindow for the sample index in ds                
                DataWindow mean_dw = meanSlice.getDataWindow(sIndex);                
                DataWindow dw = ds.getDataWindow(sIndex);
                 
                List<Float> meanValues = mean_dw.getValues();
                List<Float> dataValues = dw.getValues();
                
                for(int vIndex=0; vIndex<meanValues.size(); vIndex++) {
                    Float v = null;
                    // If reading a bin fails with an index error, the window's location is logged
                    // and that bin keeps its running sum.
                    try{
                        v = meanValues.get(vIndex) + dataValues.get(vIndex);
                    }
                    catch (ArrayIndexOutOfBoundsException e) {
                    System.out.println("array index out of range error: "+dataValues.size()+" "+vIndex+" "+dw.getChr()+" "+dw.getStart()+" "+dw.getEnd());
                    continue;
                    }
                    meanValues.set(vIndex, v);                 
                }
                mean_dw.setValues(meanValues);
                meanSlice.setDataWindow(sIndex, mean_dw);
            }
        }
        
        // Divide pass: every summed bin is divided by the member count. For example, 3 members
        // with bin sums 6 and 9 give means 2 and 3.
        for(int sIndex=0; sIndex<meanSlice.getNumSamples(); sIndex++) {
            
                //mean_dw is a mean dataWindow for the sample index in ds    
                DataWindow mean_dw = meanSlice.getDataWindow(sIndex);
                List<Float> meanValues = mean_dw.getValues();
                for(int vIndex=0; vIndex<meanValues.size(); vIndex++) {
                    Float v = meanValues.get(vIndex);         
                    meanValues.set(vIndex, v / fMemberPointers.size());
                }
                mean_dw.setValues(meanValues);
                meanSlice.setDataWindow(sIndex, mean_dw);
        }
        fValues = meanSlice;
    }

    /**
     * Descending by member count. Sizes 5 against 3 return -1, so the 5-member cluster sorts
     * first. Equal sizes return 0 whatever the group ids.
     */
    public int compareTo(DataMatrixCluster other) {
        if(fMemberPointers.size() == other.getMemberPointers().size()) {
            return 0;
        }
        else if(fMemberPointers.size() > other.getMemberPointers().size()) {
            return -1;
        }
        else {
            return 1;
        }
    }

    /**
     * Pointers are copied one by one into a fresh list, so the clone does not share the list the
     * way setMemberPointers does. The values are cloned through DataSlice.clone.
     */
    @Override
    public DataMatrixCluster clone() {
        DataMatrixCluster newCluster = new DataMatrixCluster();
        for(int i=0; i<fMemberPointers.size(); i++) {
            int pIndex = fMemberPointers.get(i);
            newCluster.addMemberPointer(pIndex);
        }
        newCluster.setGid(fGid);
        newCluster.setValues(fValues.clone());
        return newCluster;
    }
}
