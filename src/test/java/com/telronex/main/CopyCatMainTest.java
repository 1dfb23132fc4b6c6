/*
 * Tests the back end's jobs against a temporary working directory: name resolution, division
 * statistics, broken-stick ranking, filtering, distance building, validation, local runs, packing
 * and result evaluation. Before each test a fresh CopyCatMain gets the temporary folder as its
 * working directory and the user directory as its taxonomy folder. Output files therefore land in
 * the temporary folder, and the tests read them back line by line.
 */
package com.telronex.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.telronex.misc.Globals;

/**
 * The jobs of the three tabs, started in stubs/: its .dmp files are the taxonomy, its
 * executables the stand-ins.
 */
public class CopyCatMainTest {

	/**
	 * These divisions are passed when a test should not remove anything because of its division.
	 */
	private static final ArrayList<String> DEFAULT_DIVISIONS = new ArrayList<String>(Arrays.asList("Synthetic", "Unassigned", 
			"Environmental samples"));
	/**
	 * These are the words of the removal field's prompt text. The GUI test checks that this prompt
	 * removes no taxa.
	 */
	private static final String[] DEFAULT_REMOVAL = "Enter host/parasite taxa which shall be removed!".split(" ");

	@Rule
	public TemporaryFolder temporaryFolder = new TemporaryFolder();

	private CopyCatMain copyCat;
	private String workingDir;

	@Before
	public void setUp() {
		// The trailing separator lets the helpers append file names directly.
		workingDir = temporaryFolder.getRoot() + Globals.sep;
		Properties properties = new Properties();
		properties.setProperty("WORKINGDIRECTORY", workingDir);
		properties.setProperty("TAXONOMYFILEDIRECTORY", Globals.userDirectory);
		copyCat = CopyCatMain.initCopyCatMain(null);
		copyCat.setCurrentProperties(properties);
	}

	/**
	 * Returns the full path, so the result can go straight into a back-end call.
	 */
	private String write(String name, String... lines) throws IOException {
		Files.write(Paths.get(workingDir + name), Arrays.asList(lines));
		return workingDir + name;
	}

	private List<String> read(String name) throws IOException {
		return Files.readAllLines(Paths.get(workingDir + name));
	}

	@Test
	public void resolvesNamesSynonymsAndUnderscoresAndKeepsUnresolvedNames() throws Exception {
		// Each row keeps the original names beside their IDs. An unresolved name gets "-" as its
		// ID and keeps its name in the _resolved file.
		ArrayList<String[]> rows = copyCat.resolveAssociationFile(write("names.txt", "Homo_sapiens\tBacillus coli", 
				"Mus norvegicus\tPlasmodium vivaks"));
		assertArrayEquals(new String[] { "Homo_sapiens", "9606", "Bacillus coli", "562" }, rows.get(0));
		assertArrayEquals(new String[] { "Mus norvegicus", "10116", "Plasmodium vivaks", "-" }, rows.get(1));
		assertEquals(Arrays.asList("9606\t562", "10116\tPlasmodium vivaks"), read("names_resolved.txt"));
		assertEquals(workingDir + "names_resolved.txt", copyCat.getStrResolvedAssociationFile());

		// The temporary folder holds no taxonomy files, so resolving against it returns null.
		copyCat.getCurrentProperties().setProperty("TAXONOMYFILEDIRECTORY", workingDir);
		assertNull(copyCat.resolveAssociationFile(workingDir + "names.txt"));
	}

	@Test
	public void countsDistinctTaxaPerSystematicDivision() throws Exception {
		assertTrue(copyCat.computeStatisticOnSystematicDivisions(Globals.userDirectory + "example_associations_ids.txt"));
		List<String> table = read("example_associations_ids_divisions.txt");
		assertEquals(Arrays.asList("Archae\t0\t1", "Bacteria\t1\t3", "Eukaryota\t9\t6", "Viroids\t0\t1", "Viruses\t0\t4", "Other\t0\t0",
				"Unclassified\t0\t0", "taxonID not found in NCBI taxonomy\t0\t1"), table.subList(1, table.size()));
		// A missing input file makes the statistic return false instead of throwing.
		assertFalse(copyCat.computeStatisticOnSystematicDivisions(workingDir + "missing.txt"));
	}

	@Test
	public void ranksTaxaBesideBrokenStickExpectationsThatSumToOne() throws Exception {
		// The duplicate h1/p2 row counts once, leaving 5 distinct links. h1 has 3 partners, 3/5 =
		// 0.6, and the rank-1 expectation of 3 hosts is (1 + 1/2 + 1/3)/3.
		assertTrue(copyCat.computeBrokenStickDistribution(write("a.txt", "h1\tp1", "h1\tp2", "h1\tp2", "h1\tp3", "h2\tp1", "h3\tp1")));
		List<String> table = read("a_brokenstick.txt");
		assertEquals("1\th1\t3\t0.6\t" + (1 + 1 / 2.0 + 1 / 3.0) / 3, table.get(1));
		assertTrue(table.get(4).startsWith("Parasites"));
		// The last column is cut off before comparing, because it is a computed floating-point
		// value.
		assertEquals("1\tp1\t3\t0.6", table.get(5).substring(0, table.get(5).lastIndexOf('\t')));
		double sum = 0;
		for (String row : table.subList(5, table.size()))
			sum += Double.parseDouble(row.split("\t")[4]);
		// The parasites' broken-stick expectations, column 4, must add to 1 within rounding.
		assertEquals(1.0, sum, 1e-12);
	}

	@Test
	public void filtersByDivisionRemovalWordCompressionAndStrictness() throws Exception {
		String ids = Globals.userDirectory + "example_associations_ids.txt";
		// Arguments: not strict, compression 0, division "Primates" removed, prompt words as
		// removal, rank "genus". Without strictness, the ID 987654321 that is absent from the
		// taxonomy is still kept.
		assertTrue(copyCat.filterAssociationFile(ids, false, 0, new ArrayList<String>(Arrays.asList("Primates")), DEFAULT_REMOVAL, "genus"));
		List<String> filtered = read("example_associations_ids_filtered.txt");
		assertEquals(10, filtered.size());
		assertFalse(filtered.toString().contains("9606"));
		assertTrue(filtered.contains("10116\t987654321"));
		assertEquals(Arrays.asList("10090", "9031", "10116", "9913", "9612", "562", "4113"), read("example_associations_ids_hosts.txt"));

		// Compression 2 adds the rank to the output name. Links that coincide after collapsing
		// appear once, and the two IDs given as removal words are dropped.
		assertTrue(copyCat.filterAssociationFile(ids, false, 2, DEFAULT_DIVISIONS, "9612  4113".split(" "), "genus"));
		filtered = read("example_associations_ids_filtered_genus.txt");
		assertEquals(Collections.frequency(filtered, "9605\t5820"), 1);
		assertTrue(filtered.containsAll(Arrays.asList("9596\t5820", "561\t10710", "10114\t987654321")));
		assertFalse(filtered.toString().contains("9612") || filtered.toString().contains("4113"));

		// With strictness on, 987654321 and 10710 no longer appear. The parasite list also carries
		// the _family suffix.
		assertTrue(copyCat.filterAssociationFile(ids, true, 1, DEFAULT_DIVISIONS, DEFAULT_REMOVAL, "family"));
		filtered = read("example_associations_ids_filtered_family.txt");
		assertEquals(10, filtered.size());
		assertTrue(filtered.contains("9604\t1639119"));
		assertFalse(filtered.toString().contains("987654321") || filtered.toString().contains("10710"));
		assertEquals(Arrays.asList("1639119", "72293", "11632", "5809", "543", "2159", "11308"), read("example_associations_ids_parasites_family.txt"));

		// A file whose only row lies in the removed division makes filtering return false.
		assertFalse(copyCat.filterAssociationFile(write("bacteria.txt", "562\t10710"), false, 0, new ArrayList<String>(Arrays.asList("Bacteria")), 
				DEFAULT_REMOVAL, "genus"));
	}

	@Test
	public void buildsDistancesFromTaxaListsTreesAndMatrices() throws Exception {
		String hosts = write("hosts.txt", "9606", "9598", "10090");
		// Selection 0 reads a list of taxa IDs and builds their distances.
		assertArrayEquals(new double[] { 0, 4, 8 }, copyCat.readDistanceMatrix(hosts, 0, false).distances[0], 0);
		String tree = write("tree.nwk", "((A:1,B:2):3,(C,D:4.5)E:1);");
		// Selection 1 reads Newick; C has no length, so it counts as 1. A to C is 1+3+1+1 = 6 and
		// A to D is 1+3+1+4.5 = 9.5.
		CopyCatMain.DistanceMatrix branches = copyCat.readDistanceMatrix(tree, 1, false);
		assertArrayEquals(new String[] { "A", "B", "C", "D" }, branches.labels);
		assertArrayEquals(new double[] { 0, 3, 6, 9.5 }, branches.distances[0], 0);
		// With the flag set, edges are counted instead of lengths: A to B is 2 and A to C is 4.
		assertArrayEquals(new double[] { 0, 2, 4, 4 }, copyCat.readDistanceMatrix(tree, 1, true).distances[0], 0);
		// Selection 2 reads a Phylip matrix as it is.
		String matrix = write("m.phy", "2", "X 0 1.5", "Y 1.5 0");
		assertEquals(1.5, copyCat.readDistanceMatrix(matrix, 2, false).distances[1][0], 0);
	}

	@Test
	public void validationLogsEachFault() throws Exception {
		// Nothing is set yet, so validation fails.
		assertFalse(copyCat.validateInputFiles(false));
		copyCat.setStrHostFileInput(write("hosts.txt", "9606", "987654321"));
		copyCat.setStrParasiteFileInput(write("p.phy", "3", "5833 0 1 1", "5855 1 0 1"));
		copyCat.setParaSelection(2);
		copyCat.setStrAssociationFileInput(write("a.txt", "9606\t5833"));
		// The parasite matrix declares 3 taxa but has 2 rows, so validation fails.
		assertFalse(copyCat.validateInputFiles(false));
		copyCat.setStrHostFileInput(write("hosts.txt", "9598"));
		copyCat.setStrParasiteFileInput(write("p.phy", "2", "5833 0 1", "5855 1 0"));
		assertFalse(copyCat.validateInputFiles(false));
		copyCat.setStrHostFileInput(write("hosts.txt", "9598", "9606"));
		// Only now do hosts, parasites and associations agree, and validation passes.
		assertTrue(copyCat.validateInputFiles(false));
	}

	private void chooseExampleTrees() {
		copyCat.setStrHostFileInput(Globals.userDirectory + "example_host_tree.nwk");
		copyCat.setHostSelection(1);
		copyCat.setStrParasiteFileInput(Globals.userDirectory + "example_parasite_tree.nwk");
		copyCat.setParaSelection(1);
		copyCat.setStrAssociationFileInput(Globals.userDirectory + "example_tree_associations.txt");
	}

	@Test
	public void runsTheStandInsInNewSessionFolders() throws Exception {
		chooseExampleTrees();
		assertTrue(copyCat.validateInputFiles(true));
		// Each successful run creates the next ID_n folder and points the host input at the matrix
		// it generated there.
		assertTrue(copyCat.startLocalAnalysis("AxPcoords_linux", "AxParafit_linux", "2 (Cailliez)", "99", false));
		String sessionDir = copyCat.getDirOfLastSuccessfulAnalysis();
		assertEquals(workingDir + "ID_1" + Globals.sep, sessionDir);
		assertEquals(sessionDir + "host_distances.phy", copyCat.getStrHostFileInput());
		assertEquals("4.0", CopyCatMain.readPhylipMatrix(copyCat.getStrHostFileInput()).distances[0][2] + "");
		List<String> output = Files.readAllLines(Paths.get(sessionDir + "Hostpara.out"));
		assertEquals(9, output.size());
		assertTrue(output.get(2).startsWith("1 1 "));

		assertTrue(copyCat.startLocalAnalysis("AxPcoords_linux", "AxParafit_linux", "3 (no correction)", "99", true));
		assertEquals(2, Files.readAllLines(Paths.get(workingDir + "ID_2" + Globals.sep + "Hostpara.out")).size());
		// "None Available" in place of an executable makes the run fail.
		assertFalse(copyCat.startLocalAnalysis("None Available", "AxParafit_linux", "3 (no correction)", "99", false));
	}

	@Test
	public void packsMatricesExecutablesAndScript() throws Exception {
		chooseExampleTrees();
		// The zip must list the two matrices, the association matrix, both executables and the
		// script, in that order. "1 (Lingoes)" reaches the script as 1.
		assertTrue(copyCat.packAndGoParafitFiles("AxPcoords_linux", "AxParafit_linux", "1 (Lingoes)", "999", true));
		ArrayList<String> entries = new ArrayList<String>();
		try (ZipFile archive = new ZipFile(workingDir + "ID_1" + Globals.sep + "AxParafitFiles.zip")) {
			archive.stream().forEach(entry -> entries.add(entry.getName()));
		}
		assertEquals(Arrays.asList("host_distances.phy", "parasite_distances.phy", "association_matrix.txt", "AxPcoords_linux", "AxParafit_linux",
				"runAxParafit.sh"), entries);
		assertTrue(read("ID_1/runAxParafit.sh").contains(
				"./AxParafit_linux host_coordinates.txt parasite_coordinates.txt association_matrix.txt 999 1 Hostpara.out"));
		assertFalse(copyCat.packAndGoParafitFiles("AxPcoords_linux", "None Available", "1 (Lingoes)", "999", true));
	}

	@Test
	public void evaluationNamesLinksByPositionAndFailsOnBadInput() throws Exception {
		String hosts = write("h.phy", "2", "H1 0 1", "H2 1 0");
		String parasites = write("p.phy", "3", "P1 0 1 1", "P2 1 0 1", "P3 1 1 0");
		String output = write("Hostpara.out", "permutations 99", "global 12.5 0.01", "1 3 2.0 0.01 0.1 0.03", "2 1 1.0 0.5 0.05 0.6");
		// In "1 3 ...", 1 picks the first host and 3 the third parasite. The 4th and 6th numbers
		// are printed, and 0.01 is marked "+" while 0.5 is "-".
		assertTrue(copyCat.evaluateParafitResults(parasites, hosts, output));
		assertEquals(Arrays.asList("+\t1\tP3\tH1\t0.01\t0.03", "-\t2\tP1\tH2\t0.5\t0.6"), read("ParafitResults.csv").subList(1, 3));
		assertTrue(String.join("", read("ParafitResults.html")).contains("Global significance: 0.0100"));

		write("Hostpara.out", "permutations 99", "global 12.5 0.01");
		// With no association lines, only the csv's first line is written.
		assertTrue(copyCat.evaluateParafitResults(parasites, hosts, output));
		assertEquals(1, read("ParafitResults.csv").size());

		write("Hostpara.out", "permutations 99", "global 12.5 0.01", "3 1 2.0 0.01 0.1 0.03");
		// Host index 3 exceeds the two hosts, so evaluation fails, as it does for the unreadable
		// path on the next line.
		assertFalse(copyCat.evaluateParafitResults(parasites, hosts, output));
		assertFalse(copyCat.evaluateParafitResults("...", hosts, output));
	}
}
