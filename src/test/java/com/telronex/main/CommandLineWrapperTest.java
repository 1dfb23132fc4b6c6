package com.telronex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;

import com.telronex.misc.Globals;

public class CommandLineWrapperTest {

	/**
	 * This is resolved against the user directory, so the run folder is ../target/cli-run beside
	 * it.
	 */
	private static final String RUN_ID = "../target/cli-run";

	@Test
	public void runsTreesThroughStandInsAndWritesResults() throws Exception {
		String runDir = Globals.userDirectory + RUN_ID + Globals.sep;
		// Options come before the positional arguments, and the trailing "html" asks for an html
		// report as well as the csv.
		assertEquals(0, CommandLineWrapper.run(new String[] { "-nperm", "999", "example_parasite_tree.nwk", "Branches", "example_host_tree.nwk", 
				"Nodes", "-threshold", "0.5", "example_tree_associations.txt", RUN_ID, "AxPcoords_linux", "AxParafit_linux", "html" }));
		// The first line of Hostpara.out echoes the permutation count passed through -nperm.
		assertEquals("permutations 999", Files.readAllLines(Paths.get(runDir + "Hostpara.out")).get(0));
		assertEquals("15.0", CopyCatMain.readPhylipMatrix(runDir + "parasite_distances.phy").distances[0][2] + "");
		assertEquals("4.0", CopyCatMain.readPhylipMatrix(runDir + "host_distances.phy").distances[0][2] + "");
		List<String> results = Files.readAllLines(Paths.get(runDir + "ParafitResults.csv"));
		// The csv has eight lines, and index 1 holds the first association.
		assertEquals(8, results.size());
		assertTrue(results.get(1).matches("\\+\t1\tPlasmodium_falciparum\tHomo_sapiens\t.*"));
		assertTrue(String.join("", Files.readAllLines(Paths.get(runDir + "ParafitResults.html"))).contains("Significance threshold: 0.5000"));

		// The html file is removed so the check at the end can show that the second run, which has
		// no "html" argument, writes none.
		new File(runDir + "ParafitResults.html").delete();
		assertEquals(0, CommandLineWrapper.run(new String[] { "example_parasite_tree.nwk", "Nodes", "example_host_tree.nwk", "Nodes", 
				"example_tree_associations.txt", RUN_ID, "AxPcoords_linux", "AxParafit_linux" }));
		// Without -nperm the run uses 99 permutations.
		assertEquals("permutations 99", Files.readAllLines(Paths.get(runDir + "Hostpara.out")).get(0));
		assertFalse(new File(runDir + "ParafitResults.html").exists());
	}

	@Test
	public void wrongArgumentsAndFailedRunsEndWithNonZeroStatus() {
		String[] tail = { "example_tree_associations.txt", RUN_ID, "AxPcoords_linux", "AxParafit_linux" };
		// Four arguments are too few, so the run ends with status 2, the argument error.
		assertEquals(2, CommandLineWrapper.run(new String[] { "example_parasite_tree.nwk", "Nodes", "example_host_tree.nwk", "Nodes" }));
		assertEquals(2, CommandLineWrapper.run(new String[] { "-nperm" }));
		// "Edges" is not an accepted tree-reading mode, so this also gives status 2.
		assertEquals(2, CommandLineWrapper.run(new String[] { "example_parasite_tree.nwk", "Edges", "example_host_tree.nwk", "Nodes", tail[0], tail[1], 
				tail[2], tail[3] }));
		// Well-formed arguments whose run fails give status 1, not 2.
		assertEquals(1, CommandLineWrapper.run(new String[] { "example_host_tree.nwk", "Nodes", "example_host_tree.nwk", "Nodes", tail[0], tail[1], 
				tail[2], tail[3] }));
	}
}
