package stats;

import annotations.gComponent;

import java.util.List;
import java.util.Random;
import java.util.Vector;

import parameters.ParameterAccessor;
import parameters.Parameters;

/**
 * Stats over background regions placed at random over the genome of the analysis' org.
 */
public class GlobalStatsGenerator extends StatsGenerator {

	protected Random fRandom = new Random();

	public GlobalStatsGenerator(Parameters param) {
		super(param);
	}

	/* one background region for each region of the analysis, as long as it */
	public List<gComponent> randomlySample() {
		List<gComponent> regions = new ParameterAccessor(fParam).getRegions();
		String[] names = fParam.getChrNames();
		int[] sizes = fParam.getChrSizes();
		List<gComponent> bkgd = new Vector<gComponent>(regions.size());
		for (gComponent region : regions) {
			int length = region.getEnd() - region.getStart();
			gComponent b = null;
			while (b == null) {
				// pos is a uniform offset into the chromosomes laid end to end. The loop subtracts
				// each size until pos falls inside chromosome c; for example, with sizes {100,
				// 50}, pos 120 becomes offset 20 of the second chromosome.
				long pos = (long) (fRandom.nextDouble() * fParam.getGenomeSize());
				for (int c = 0; c < sizes.length; c++) {
					if (pos < sizes[c]) {
						// A region that would run past the chromosome's end is dropped and the
						// while loop draws again, so every background region lies within one
						// chromosome.
						if (pos + length <= sizes[c]) {
							// The "chr" prefix is dropped, as it is for wig chromosome names.
							String chr = names[c].startsWith("chr") ? names[c].substring(3) : names[c];
							b = new gComponent(chr, "random", "background", (int) pos, (int) pos + length, 0);
						}
						break;
					}
					pos -= sizes[c];
				}
			}
			bkgd.add(b);
		}
		return bkgd;
	}
}
