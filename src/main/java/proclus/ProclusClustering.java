package proclus;

import clustering.DataPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.Vector;

/**
 * PROCLUS projected clustering (Aggarwal, Procopiuc, Wolf, Yu, Park:
 * "Fast algorithms for projected clustering", SIGMOD 1999).
 * Finds k medoids, each with its own subset of dimensions, and assigns
 * every point to one medoid or to the outliers.
 */
public class ProclusClustering {

	private static final int A = 30;						// sample size factor
	private static final int B = 3;							// candidate medoid factor
	private static final double MIN_DEVIATION = 0.1;		// bad medoid threshold factor
	private static final int MAX_NON_IMPROVING = 10;		// stop after this many iterations without improvement
	private static final int MAX_ITERATIONS = 100;

	private Vector<DataPoint> fPoints;
	private int fK;
	private int fL;
	private int fN;
	private int fDim;
	private Random fRandom = new Random();
	private List<Integer> fMedoids = new Vector<Integer>();

	/**
	 * @param points	points to cluster, all of the same dimension
	 * @param k	number of clusters
	 * @param l	average number of dimensions per cluster
	 */
	public ProclusClustering(Vector<DataPoint> points, int k, int l) {
		if (points == null || points.size() == 0) {
			System.err.println(getClass() + " Error:\n" + "No points to cluster");
			// Bad input ends the whole program.
			System.exit(1);
		}
		if (k < 1 || k > points.size()) {
			System.err.println(getClass() + " Error:\n" + "Number of clusters k=" + k + " must be between 1 and the number of points (" + points.size() + ")");
			System.exit(1);
		}
		fPoints = points;
		fK = k;
		fN = points.size();
		fDim = points.get(0).getCoordinates().length;
		// clamp l to the dimension count, at least 2 dimensions per cluster if possible
		fL = Math.max(Math.min(l, fDim), Math.min(2, fDim));
	}

	/**
	 * @return k lists of point indices, one per medoid, followed by a last list of outliers
	 */
	public List<List<Integer>> cluster() {
		List<Integer> candidates = initialize();

		// iterative phase
		List<Integer> current = new ArrayList<Integer>(candidates);
		// The first medoids are k random candidates; initialize always gives at least k distinct
		// ones.
		Collections.shuffle(current, fRandom);
		current = new ArrayList<Integer>(current.subList(0, fK));
		List<Integer> best = null;
		List<List<Integer>> bestClusters = null;
		double bestObjective = Double.POSITIVE_INFINITY;
		int nonImproving = 0;
		for (int iter=0; iter<MAX_ITERATIONS && nonImproving<MAX_NON_IMPROVING; iter++) {
			List<List<Integer>> localities = computeLocalities(current);
			boolean[][] dims = findDimensions(current, localities);
			List<List<Integer>> clusters = assignPoints(current, dims);
			double objective = evaluate(clusters, dims);
			// Strictly less: an equal objective counts as not improving.
			if (objective < bestObjective) {
				bestObjective = objective;
				best = new ArrayList<Integer>(current);
				bestClusters = clusters;
				nonImproving = 0;
			} else {
				nonImproving++;
			}
			// replace bad medoids of the best set by random unused candidates
			List<Integer> unused = new ArrayList<Integer>(candidates);
			// Swaps start from the best set, not the last one tried. The first iteration sets best
			// as long as its objective is finite.
			unused.removeAll(best);
			// When there are exactly k candidates there is nothing to swap in, so the loop stops
			// after one iteration.
			if (unused.isEmpty()) {
				break;
			}
			Collections.shuffle(unused, fRandom);
			current = new ArrayList<Integer>(best);
			int smallest = 0;
			for (int i=1; i<fK; i++) {
				if (bestClusters.get(i).size() < bestClusters.get(smallest).size()) {
					smallest = i;
				}
			}
			int u = 0;
			for (int i=0; i<fK && u<unused.size(); i++) {
				// The smallest cluster is always replaced, plus any below 0.1 * n / k; e.g. n 1000
				// and k 5 give 20 points. When unused runs out, the other bad medoids stay.
				if (i == smallest || bestClusters.get(i).size() < (fN / (double) fK) * MIN_DEVIATION) {
					current.set(i, unused.get(u++));
				}
			}
		}

		// refinement phase: dimensions from the clusters, reassign, find outliers
		boolean[][] dims = findDimensions(best, bestClusters);
		List<List<Integer>> clusters = assignPoints(best, dims);
		// Each sphere is the smallest segmental distance to another medoid, in this medoid's
		// dimensions. With k 1 it stays infinite, so there are no outliers.
		double[] spheres = new double[fK];
		for (int i=0; i<fK; i++) {
			spheres[i] = Double.POSITIVE_INFINITY;
			for (int j=0; j<fK; j++) {
				if (j != i) {
					spheres[i] = Math.min(spheres[i], segmentalDistance(coords(best.get(i)), coords(best.get(j)), dims[i]));
				}
			}
		}
		List<List<Integer>> result = new Vector<List<Integer>>(fK + 1);
		for (int i=0; i<=fK; i++) {
			result.add(new Vector<Integer>());
		}
		for (int i=0; i<fK; i++) {
			for (int p : clusters.get(i)) {
				boolean outlier = true;
				for (int j=0; j<fK && outlier; j++) {
					// A point inside any medoid's sphere stays in cluster i; it is not moved to
					// medoid j.
					if (segmentalDistance(coords(p), coords(best.get(j)), dims[j]) <= spheres[j]) {
						outlier = false;
					}
				}
				// Outliers go to the extra list at index fK.
				result.get(outlier ? fK : i).add(p);
			}
		}
		fMedoids = new Vector<Integer>(best);
		return result;
	}

	/**
	 * @return the k medoid point indices, in the order of the clusters returned by cluster()
	 */
	public List<Integer> getMedoids() {
		return fMedoids;
	}

	/**
	 * Initialization phase: random sample of A*k points, then greedy
	 * selection of B*k well separated candidate medoids.
	 */
	private List<Integer> initialize() {
		List<Integer> all = new ArrayList<Integer>(fN);
		for (int i=0; i<fN; i++) {
			all.add(i);
		}
		Collections.shuffle(all, fRandom);
		// E.g. k 4 samples 120 points and takes 12 candidates. Since k is at most n, the sample
		// holds at least k points.
		List<Integer> sample = all.subList(0, Math.min(fN, A * fK));
		int numCandidates = Math.max(fK, Math.min(sample.size(), B * fK));

		List<Integer> candidates = new ArrayList<Integer>(numCandidates);
		double[] minDist = new double[sample.size()];
		Arrays.fill(minDist, Double.POSITIVE_INFINITY);
		// The first candidate is random. Each next one is the sample point farthest from its
		// nearest candidate.
		int next = fRandom.nextInt(sample.size());
		while (candidates.size() < numCandidates) {
			candidates.add(sample.get(next));
			// -1 marks a chosen point; real distances are never negative, so it is never picked
			// again.
			minDist[next] = -1;
			int farthest = -1;
			for (int s=0; s<sample.size(); s++) {
				if (minDist[s] >= 0) {
					minDist[s] = Math.min(minDist[s], distance(coords(sample.get(s)), coords(sample.get(next))));
					if (farthest < 0 || minDist[s] > minDist[farthest]) {
						farthest = s;
					}
				}
			}
			next = farthest;
		}
		return candidates;
	}

	/**
	 * The locality of each medoid: the points near it, relative to the distance delta
	 * to its nearest other medoid. The paper uses radius delta; we use delta/2, so the
	 * locality only holds points closer to this medoid than to any other one. With
	 * radius delta, neighbouring clusters contaminate the locality and make the
	 * dimensions where two clusters agree look like the best ones.
	 */
	private List<List<Integer>> computeLocalities(List<Integer> medoids) {
		List<List<Integer>> localities = new ArrayList<List<Integer>>(fK);
		for (int i=0; i<fK; i++) {
			double[] m = coords(medoids.get(i));
			double delta = Double.POSITIVE_INFINITY;
			for (int j=0; j<fK; j++) {
				if (j != i) {
					delta = Math.min(delta, distance(m, coords(medoids.get(j))));
				}
			}
			List<Integer> locality = new ArrayList<Integer>();
			for (int p=0; p<fN; p++) {
				// With k 1, delta is infinite and the locality holds every point.
				if (distance(m, coords(p)) <= delta / 2) {
					locality.add(p);
				}
			}
			localities.add(locality);
		}
		return localities;
	}

	/**
	 * Pick k*l dimensions with the smallest Z scores, at least 2 per medoid.
	 * @param sets	for each medoid, the points used to compute its average distances
	 * @return for each medoid, which dimensions it uses
	 */
	private boolean[][] findDimensions(List<Integer> medoids, List<List<Integer>> sets) {
		final double[][] z = new double[fK][fDim];
		for (int i=0; i<fK; i++) {
			double[] m = coords(medoids.get(i));
			double[] x = new double[fDim];
			for (int p : sets.get(i)) {
				double[] c = coords(p);
				for (int j=0; j<fDim; j++) {
					x[j] += Math.abs(c[j] - m[j]);
				}
			}
			double y = 0;
			for (int j=0; j<fDim; j++) {
				// An empty set leaves every average at 0, not a division by 0.
				x[j] /= Math.max(1, sets.get(i).size());
				y += x[j];
			}
			y /= fDim;
			double sigma = 0;
			for (int j=0; j<fDim; j++) {
				sigma += (x[j] - y) * (x[j] - y);
			}
			// Spread over the fDim averages, divided by fDim - 1. When it is 0 all Z scores are 0
			// and the shuffle alone picks the dimensions.
			sigma = Math.sqrt(sigma / Math.max(1, fDim - 1));
			for (int j=0; j<fDim; j++) {
				z[i][j] = sigma > 0 ? (x[j] - y) / sigma : 0;
			}
		}

		boolean[][] dims = new boolean[fK][fDim];
		// Two dimensions are fixed per medoid and the rest taken from the pool; e.g. k 3 and l 4:
		// 6 fixed, then the 6 smallest Z scores left in the pool.
		int perMedoid = Math.min(2, fDim);
		List<int[]> rest = new ArrayList<int[]>();
		for (int i=0; i<fK; i++) {
			final int row = i;
			List<Integer> order = new ArrayList<Integer>(fDim);
			for (int j=0; j<fDim; j++) {
				order.add(j);
			}
			// Collections.sort is stable, so the shuffle before it breaks ties at random.
			Collections.shuffle(order, fRandom);	// random order among equal Z scores
			Collections.sort(order, new Comparator<Integer>() {
				public int compare(Integer a, Integer b) {
					return Double.compare(z[row][a], z[row][b]);
				}
			});
			for (int j=0; j<fDim; j++) {
				if (j < perMedoid) {
					dims[i][order.get(j)] = true;
				} else {
					rest.add(new int[] {i, order.get(j)});
				}
			}
		}
		Collections.shuffle(rest, fRandom);
		Collections.sort(rest, new Comparator<int[]>() {
			public int compare(int[] a, int[] b) {
				return Double.compare(z[a[0]][a[1]], z[b[0]][b[1]]);
			}
		});
		int remaining = fK * fL - fK * perMedoid;
		for (int r=0; r<remaining && r<rest.size(); r++) {
			dims[rest.get(r)[0]][rest.get(r)[1]] = true;
		}
		return dims;
	}

	/**
	 * Assign each point to the medoid with the smallest segmental distance.
	 */
	private List<List<Integer>> assignPoints(List<Integer> medoids, boolean[][] dims) {
		List<List<Integer>> clusters = new ArrayList<List<Integer>>(fK);
		for (int i=0; i<fK; i++) {
			clusters.add(new ArrayList<Integer>());
		}
		for (int p=0; p<fN; p++) {
			double[] c = coords(p);
			int closest = 0;
			double minDist = Double.POSITIVE_INFINITY;
			for (int i=0; i<fK; i++) {
				double d = segmentalDistance(c, coords(medoids.get(i)), dims[i]);
				// Strictly less: on equal distances the lower medoid index wins.
				if (d < minDist) {
					minDist = d;
					closest = i;
				}
			}
			clusters.get(closest).add(p);
		}
		return clusters;
	}

	/**
	 * Weighted average over the clusters of the mean segmental distance to the cluster centroid.
	 */
	private double evaluate(List<List<Integer>> clusters, boolean[][] dims) {
		double total = 0;
		for (int i=0; i<fK; i++) {
			List<Integer> cluster = clusters.get(i);
			if (cluster.isEmpty()) {
				continue;
			}
			double[] centroid = new double[fDim];
			for (int p : cluster) {
				double[] c = coords(p);
				for (int j=0; j<fDim; j++) {
					centroid[j] += c[j] / cluster.size();
				}
			}
			double sum = 0;
			for (int p : cluster) {
				sum += segmentalDistance(coords(p), centroid, dims[i]);
			}
			total += sum;	// = size * mean distance
		}
		// Empty clusters add nothing. Every point is in some cluster, so this is the mean per
		// point.
		return total / fN;
	}

	/** Mean absolute difference over the selected dimensions. */
	private double segmentalDistance(double[] a, double[] b, boolean[] dims) {
		double sum = 0;
		int count = 0;
		for (int j=0; j<fDim; j++) {
			if (dims[j]) {
				sum += Math.abs(a[j] - b[j]);
				count++;
			}
		}
		// With no dimension selected the distance is 0.
		return count > 0 ? sum / count : 0;
	}

	/** Euclidean distance over all dimensions. */
	private double distance(double[] a, double[] b) {
		double sum = 0;
		for (int j=0; j<fDim; j++) {
			sum += (a[j] - b[j]) * (a[j] - b[j]);
		}
		return Math.sqrt(sum);
	}

	private double[] coords(int p) {
		return fPoints.get(p).getCoordinates();
	}

}
