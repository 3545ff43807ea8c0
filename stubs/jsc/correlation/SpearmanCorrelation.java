/*
 * Stand-in for JSC's jsc.correlation.SpearmanCorrelation (JSC is not on Maven Central):
 * only what KMeansClustering calls. The work is handed on to commons-math3's
 * SpearmansCorrelation.
 */
package jsc.correlation;

import jsc.datastructures.PairedData;

import org.apache.commons.math3.stat.correlation.SpearmansCorrelation;

public class SpearmanCorrelation {

	protected double fR;

	public SpearmanCorrelation(PairedData data) {
		fR = new SpearmansCorrelation().correlation(data.getX(), data.getY());
	}

	/* Spearman's rank correlation coefficient of the pairs */
	public double getTestStatistic() {
		return fR;
	}
}
