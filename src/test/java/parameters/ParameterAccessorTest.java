/*
 * Checks that the region-name look-up passes over a region with no name attribute and still holds
 * the names of the regions after it.
 */
package parameters;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import support.ExampleWorkspace;

public class ParameterAccessorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void namesAfterARegionWithoutOneAreStillFound() throws Exception {
		ExampleWorkspace ws = new ExampleWorkspace(tmp.getRoot());
		File gff = new File(ws.dir, "regions.gff");
		List<String> lines = Files.readAllLines(gff.toPath());
		// The first GFF line loses its name attribute, which becomes "."; geneB is then the only
		// name left under "gen".
		lines.set(0, lines.get(0).replace("name=geneA", "."));
		Files.write(gff.toPath(), lines);

		ParameterAccessor pa = new ParameterAccessor(ExampleWorkspace.parameters(ws.analysis(ExampleWorkspace.REF)));
		pa.getRegions();
		pa.buildNameHash();
		assertEquals("[geneb]", pa.getPossibleNames("gen").toString());
		assertEquals("[xena, xenb, xenc]", pa.getPossibleNames("x").toString());
	}
}
