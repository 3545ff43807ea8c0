/*
 * Stand-in for JSC's jsc.datastructures.PairedData (JSC is not on Maven Central):
 * only what KMeansClustering calls. Holds two equally long samples of paired values.
 */
package jsc.datastructures;

public class PairedData {

	protected double[] fX;
	protected double[] fY;

	public PairedData(double[] x, double[] y) {
		if (x.length != y.length) {
			throw new IllegalArgumentException("Paired samples must have the same length: " + x.length + " " + y.length);
		}
		fX = x;
		fY = y;
	}

	public double[] getX() {
		return fX;
	}

	public double[] getY() {
		return fY;
	}
}
