package clustering;

/**
 * A point to be clustered: its coordinates are the values of its
 * windows, one window after the other.
 */
public interface DataPoint {

	/**
	 * The values come in window order: all of the first window's values, then the second's, and so
	 * on.
	 */
	public double[] getCoordinates();

}
