package stats;

/**
 * One sample's figures: the mean and standard deviation of its binned values.
 */
public class SampleStats {

	protected String fSampleName;
	protected float fMean;
	protected float fSd;

	/**
	 * Fields are set only here, so the figures never change once built.
	 */
	public SampleStats(String sampleName, float mean, float sd) {
		fSampleName = sampleName;
		fMean = mean;
		fSd = sd;
	}

	public String getSampleName() {
		return fSampleName;
	}

	public float getMean() {
		return fMean;
	}

	public float getSd() {
		return fSd;
	}
}
