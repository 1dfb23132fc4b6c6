/*
 * Keeps the state of one session and drives its steps. The setters record the chosen files and
 * selections. readInputs reads them into the fields associations, hostMatrix and parasiteMatrix,
 * which writeParafitInputs and runParafit use afterwards, so readInputs must run first. The
 * preprocessing methods read the dump files names.dmp, nodes.dmp and division.dmp from the
 * taxonomy folder and write into the working directory. Runs happen in a fresh session folder,
 * where AxPcoords and AxParafit are started as child processes. evaluateParafitResults maps the
 * numbered links in Hostpara.out back to the matrix labels. All messages go through
 * writeStdOutToCopycatMessageLog.
 */
package com.telronex.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Consumer;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import com.telronex.main.GUI.CopycatGUIMain;
import com.telronex.main.GUI.CustomFileDialog;
import com.telronex.misc.Globals;
import com.telronex.misc.Util;

/**
 * The back end of the window and of the command-line mode: preprocessing of association files
 * against the NCBI taxonomy, the distance matrices, the runs of AxPcoords and AxParafit, and the
 * evaluation of their results.
 */
public class CopyCatMain {

	/**
	 * Taxon IDs of the first seven entries of Globals.systematicDivisions, in that order.
	 */
	private static final List<String> SYSTEMATIC_DIVISION_IDS = Arrays.asList("2157", "2", "2759", "12884", "10239", "28384", "12908");
	/**
	 * Put in the ID column of resolveAssociationFile's rows for a name that has no taxon ID.
	 */
	private static final String NOT_RESOLVED = "-";
	// file names inside a session folder
	static final String HOST_DISTANCES = "host_distances.phy";
	/**
	 * These names are relative to a session folder; getParafitCommands passes them as bare
	 * arguments, and the command-line mode prefixes them with its run folder.
	 */
	static final String PARASITE_DISTANCES = "parasite_distances.phy";
	static final String ASSOCIATION_MATRIX = "association_matrix.txt";
	static final String HOST_COORDINATES = "host_coordinates.txt";
	static final String PARASITE_COORDINATES = "parasite_coordinates.txt";
	static final String PARAFIT_OUTPUT = "Hostpara.out";

	/**
	 * A distance matrix: the labels in matrix order and their distances.
	 */
	static class DistanceMatrix {
		/**
		 * labels[i] names row i and column i of distances; every reader here builds an n-by-n
		 * array for n labels.
		 */
		final String[] labels;
		final double[][] distances;

		DistanceMatrix(String[] labels, double[][] distances) {
			this.labels = labels;
			this.distances = distances;
		}
	}

	/**
	 * Null in command-line mode, where messages go to standard output instead of the window.
	 */
	private final CopycatGUIMain copycatGUI;
	/**
	 * Supplies WORKINGDIRECTORY and TAXONOMYFILEDIRECTORY to every method that reads or writes
	 * files; it comes from loadProperties and can be replaced by setCurrentProperties.
	 */
	private Properties currentProperties;
	private String strAssociationFileInput;
	// The files that the user chose; strHostFileInput and strParasiteFileInput name the distance
	// matrices of the last successful run from then on.
	private String strHostFileChosen;
	private String strParasiteFileChosen;
	private String strHostFileInput;
	private String strParasiteFileInput;
	/**
	 * Selections use readDistanceMatrix's codes: 0 taxa list, 1 Newick tree, any other value a
	 * PHYLIP matrix.
	 */
	private int hostSelection;
	private int paraSelection;
	/**
	 * Set by validateInputFiles or its setter, and used for both sides by startLocalAnalysis and
	 * packAndGoParafitFiles.
	 */
	private boolean useEqualBranchLengths;
	/**
	 * Assigned only by startLocalAnalysis, after a run has succeeded.
	 */
	private String dirOfLastSuccessfulAnalysis;
	private String strResolvedAssociationFile;
	// the inputs as read by the last readInputs()
	private ArrayList<String[]> associations;
	/**
	 * These three fields are cleared at the start of each readInputs and are non-null together
	 * only after a read in which all three inputs succeeded.
	 */
	private DistanceMatrix hostMatrix;
	private DistanceMatrix parasiteMatrix;

	private CopyCatMain(CopycatGUIMain copycatGUI) {
		this.copycatGUI = copycatGUI;
		// loadProperties also creates the two folders that the file names.
		this.currentProperties = ConfigMgr.loadProperties();
	}

	/**
	 * The window hands itself in; the command-line mode hands in null and logs to standard output.
	 */
	public static CopyCatMain initCopyCatMain(CopycatGUIMain copycatGUI) {
		return new CopyCatMain(copycatGUI);
	}

	/**
	 * Writes a default setup file when there is none.
	 */
	public static boolean doesValidSetupFileExist() {
		// The existence test is repeated because saveProperties only prints its IOException, so a
		// failed write shows up here as false.
		if (!new File(ConfigMgr.getSetupFileName()).exists()) {
			System.out.println("No setup file found, writing a default one: " + ConfigMgr.getSetupFileName());
			ConfigMgr.saveProperties(ConfigMgr.getDefaultProperties());
		}
		return new File(ConfigMgr.getSetupFileName()).exists();
	}

	/**
	 * Lists the files of the installation folder whose names start with strProgramName and name
	 * this operating system.
	 */
	public void getAvailableAxProgram(String strProgramName, JComboBox comboBox) {
		ArrayList<String> programs = new ArrayList<String>();
		// Only names containing the operating system's short name are offered. They are sorted so
		// the combo order is stable, and the combo keeps its old model when nothing matches.
		for (String file : new File(Globals.userDirectory).list()) {
			if (file.startsWith(strProgramName) && file.contains(Globals.operatingSystemShort)) {
				programs.add(file);
			}
		}
		Collections.sort(programs);
		if (!programs.isEmpty()) {
			comboBox.setModel(new DefaultComboBoxModel(programs.toArray()));
		}
	}

	public void writeStdOutToCopycatMessageLog(String strLogMessage) {
		// The window log when a window was handed in, otherwise standard output.
		if (copycatGUI != null)
			copycatGUI.writeStdOutToCopycatMessageLog(strLogMessage);
		else
			System.out.println(strLogMessage);
	}

	/*******************************************************************************************************************************
	 * Tab 1: preprocessing of association files
	 ******************************************************************************************************************************/
	public ArrayList<String[]> doResolveAssociationFile() {
		String strFile = askForFile("association file");
		return strFile == null ? null : resolveAssociationFile(strFile);
	}

	/**
	 * Replaces each name by its NCBI taxon ID and writes the resolved file into the working
	 * directory. Gives a row per association: host name, host ID, parasite name, parasite ID.
	 */
	public ArrayList<String[]> resolveAssociationFile(String strFile) {
		try {
			final HashMap<String, String> taxonIDs = new HashMap<String, String>();
			// readDmpFile gives field 0 as the taxon ID, field 1 as the name text and field 3 as
			// the name class. For one text, the last scientific name read wins, and another class
			// only fills a gap. Example: a synonym of 10, then the scientific name of 20, then a
			// synonym of 30 leaves 20.
			readDmpFile("names.dmp", new Consumer<String[]>() {
				public void accept(String[] fields) {
					// a scientific name wins over other taxa's names of the same text
					if (fields[3].equals("scientific name") || !taxonIDs.containsKey(fields[1]))
						taxonIDs.put(fields[1], fields[0]);
				}
			});
			ArrayList<String[]> rows = new ArrayList<String[]>();
			ArrayList<String[]> resolvedAssociations = new ArrayList<String[]>();
			int numResolved = 0;
			for (String[] association : readAssociationFile(strFile)) {
				String[] row = new String[4];
				String[] resolved = new String[2];
				for (int i = 0; i < 2; i++) {
					// Underscores become spaces only for the lookup, so "Homo_sapiens" finds "Homo
					// sapiens", while the row keeps the text as written.
					String taxonID = taxonIDs.get(association[i].replace('_', ' '));
					// This counts names, not rows. Each association has two names, so the log
					// reports 2·rows − numResolved unresolved; for example, 3 rows with 5 resolved
					// leave 1.
					numResolved += taxonID == null ? 0 : 1;
					row[2 * i] = association[i];
					row[2 * i + 1] = taxonID == null ? NOT_RESOLVED : taxonID;
					// An unresolved name stays as its text, so each line of the resolved file is
					// still a pair.
					resolved[i] = taxonID == null ? association[i] : taxonID;
				}
				rows.add(row);
				resolvedAssociations.add(resolved);
			}
			// Kept for getStrResolvedAssociationFile.
			strResolvedAssociationFile = outputFileName(strFile, "_resolved");
			writeAssociationFile(strResolvedAssociationFile, resolvedAssociations);
			writeStdOutToCopycatMessageLog(numResolved + " names have been resolved, " + (2 * rows.size() - numResolved) 
					+ " have not been resolved. Resolved association file: " + strResolvedAssociationFile);
			return rows;
		} catch (Exception e) {
			writeStdOutToCopycatMessageLog("Error: " + e);
			return null;
		}
	}

	public Boolean computeStatisticOnSystematicDivisions() {
		String strFile = askForFile("association file");
		return strFile != null && computeStatisticOnSystematicDivisions(strFile);
	}

	/**
	 * Counts the distinct hosts and parasites in each of Globals.systematicDivisions.
	 */
	public boolean computeStatisticOnSystematicDivisions(String strFile) {
		try {
			HashMap<String, String[]> nodes = loadNodes();
			ArrayList<String[]> associations = readAssociationFile(strFile);
			// One row per division, with column 0 for hosts and column 1 for parasites. Index i of
			// SYSTEMATIC_DIVISION_IDS matches systematicDivisions[i], and the last division takes
			// every taxon that has no listed ancestor.
			int[][] counts = new int[Globals.systematicDivisions.length][2];
			for (int side = 0; side < 2; side++) {
				for (String taxonID : getDistinctTaxa(associations, side)) {
					// A taxon missing from the taxonomy has an empty lineage, so it keeps this
					// default.
					int division = Globals.systematicDivisions.length - 1;
					// Lineages run from the taxon upward, so the nearest listed ancestor wins, and
					// the taxon itself counts when it is listed.
					for (String ancestor : getLineage(nodes, taxonID)) {
						if (SYSTEMATIC_DIVISION_IDS.contains(ancestor)) {
							division = SYSTEMATIC_DIVISION_IDS.indexOf(ancestor);
							break;
						}
					}
					// getDistinctTaxa counts a taxon that occurs in several associations only once
					// per side.
					counts[division][side]++;
				}
			}
			ArrayList<String> table = new ArrayList<String>();
			table.add("Systematic division\tHosts\tParasites");
			for (int i = 0; i < counts.length; i++) {
				table.add(Globals.systematicDivisions[i] + "\t" + counts[i][0] + "\t" + counts[i][1]);
			}
			writeTable(outputFileName(strFile, "_divisions"), table);
			return true;
		} catch (Exception e) {
			writeStdOutToCopycatMessageLog("Error: " + e);
			return false;
		}
	}

	public Boolean computeBrokenStickDistribution() {
		String strFile = askForFile("association file");
		return strFile != null && computeBrokenStickDistribution(strFile);
	}

	/**
	 * Ranks the hosts by their number of distinct parasites and the parasites by their number of
	 * distinct hosts; gives each rank's observed share beside the broken-stick expectation.
	 */
	public boolean computeBrokenStickDistribution(String strFile) {
		try {
			ArrayList<String[]> associations = readAssociationFile(strFile);
			ArrayList<String> table = new ArrayList<String>();
			for (int side = 0; side < 2; side++) {
				// Insertion order is kept, and Collections.sort is stable, so taxa with equal
				// partner counts stay in the order they first appeared. A set of partners makes
				// repeated pairs count once.
				final HashMap<String, HashSet<String>> partners = new LinkedHashMap<String, HashSet<String>>();
				for (String[] association : associations) {
					partners.computeIfAbsent(association[side], k -> new HashSet<String>()).add(association[1 - side]);
				}
				ArrayList<String> taxa = new ArrayList<String>(partners.keySet());
				// The sort is descending by partner count; rank 1 is the taxon with the most
				// partners.
				Collections.sort(taxa, (a, b) -> partners.get(b).size() - partners.get(a).size());
				int n = taxa.size();
				double sum = 0;
				// sum is the number of distinct pairs, so the observed shares add up to 1.
				for (String taxon : taxa) {
					sum += partners.get(taxon).size();
				}
				table.add((side == 0 ? "Hosts" : "Parasites") + ": rank\ttaxon\tpartners\tobserved share\tbroken-stick expectation");
				// The expectation for rank i of n is (1/n)·Σ_{k=i..n} 1/k. For n = 3: rank 1 gives
				// (1+1/2+1/3)/3 ≈ 0.611, rank 2 gives (1/2+1/3)/3 ≈ 0.278, rank 3 gives (1/3)/3 ≈
				// 0.111, and the three sum to 1.
				for (int i = 1; i <= n; i++) {
					double expectation = 0;
					for (int k = i; k <= n; k++) {
						expectation += 1.0 / k;
					}
					int count = partners.get(taxa.get(i - 1)).size();
					// sum is a double, so count / sum is not integer division.
					table.add(i + "\t" + taxa.get(i - 1) + "\t" + count + "\t" + count / sum + "\t" + expectation / n);
				}
			}
			// A single file holds the host block followed by the parasite block, each with its own
			// header line.
			writeTable(outputFileName(strFile, "_brokenstick"), table);
			return true;
		} catch (Exception e) {
			writeStdOutToCopycatMessageLog("Error: " + e);
			return false;
		}
	}

	public Boolean filterAssociationFile(boolean doStrictFiltering, int compressionLevel, ArrayList<String> selectedDivisions, 
			String[] blacklistedTaxa, String rankName) {
		String strFile = askForFile("association file");
		return strFile != null && filterAssociationFile(strFile, doStrictFiltering, compressionLevel, selectedDivisions, blacklistedTaxa, rankName);
	}

	/**
	 * Drops the associations with a partner in a selected NCBI division or among the blacklisted
	 * taxa, compresses the taxa to rankName unless compressionLevel is 0, and writes the filtered
	 * association file and the host and parasite taxa lists. Strict filtering also drops the
	 * associations with a partner that the taxonomy lacks or, when compressing, that has no
	 * ancestor of the rank.
	 */
	public boolean filterAssociationFile(String strFile, boolean doStrictFiltering, int compressionLevel, ArrayList<String> selectedDivisions,
			String[] blacklistedTaxa, String rankName) {
		try {
			HashMap<String, String[]> nodes = loadNodes();
			// division.dmp maps a division ID (field 0) to its name (field 2). selectedDivisions
			// holds names, so each node's division ID is translated through this map.
			final HashMap<String, String> divisionNames = new HashMap<String, String>();
			readDmpFile("division.dmp", new Consumer<String[]>() {
				public void accept(String[] fields) {
					divisionNames.put(fields[0], fields[2]);
				}
			});
			List<String> blacklist = Arrays.asList(blacklistedTaxa);
			// The pairs are stored as "host\tparasite" strings, so a repeated pair is detected
			// while the order of first appearance is kept.
			LinkedHashSet<String> filteredAssociations = new LinkedHashSet<String>();
			LinkedHashMap<String, Integer> dropped = new LinkedHashMap<String, Integer>();
			ArrayList<String[]> associations = readAssociationFile(strFile);
			for (String[] association : associations) {
				// A copy, so that compressing a side leaves the read association unchanged.
				String[] taxa = association.clone();
				String rule = null;
				// The host is checked before the parasite, and checking stops at the first rule
				// that fires, so each dropped association is counted under one rule only.
				for (int i = 0; i < 2 && rule == null; i++) {
					String[] node = nodes.get(taxa[i]);
					// Without strict filtering, a taxon the taxonomy lacks passes unchanged unless
					// it is blacklisted.
					if (node == null && doStrictFiltering)
						rule = "taxon not in the NCBI taxonomy";
					else if (node != null && selectedDivisions.contains(divisionNames.get(node[2])))
						rule = "selected NCBI division";
					else if (blacklist.contains(taxa[i]))
						rule = "removed taxon";
					else if (compressionLevel > 0 && node != null) {
						// getAncestorOfRank tests the taxon itself first, so a taxon already at
						// rankName is kept as it is.
						String ancestor = getAncestorOfRank(nodes, taxa[i], rankName);
						if (ancestor != null)
							taxa[i] = ancestor;
						else if (doStrictFiltering)
							rule = "no ancestor of rank " + rankName;
					}
				}
				// add returns false for a pair that is already present. For example, two species
				// of one genus with the same parasite both compress to the same pair, so the
				// second is dropped. Exact duplicate lines are dropped here even without
				// compression.
				if (rule == null && !filteredAssociations.add(taxa[0] + "\t" + taxa[1]))
					rule = "repeated after compression";
				if (rule != null)
					dropped.put(rule, dropped.getOrDefault(rule, 0) + 1);
			}
			// Counts are logged per rule, in the order the rules first fired.
			for (Map.Entry<String, Integer> entry : dropped.entrySet()) {
				writeStdOutToCopycatMessageLog(entry.getValue() + " association(s) dropped: " + entry.getKey());
			}
			if (filteredAssociations.isEmpty()) {
				writeStdOutToCopycatMessageLog("Error: No association is left after filtering!");
				return false;
			}
			ArrayList<String[]> filtered = new ArrayList<String[]>();
			for (String association : filteredAssociations) {
				// Splitting on the tab restores both sides, because readAssociationFile splits on
				// tabs and so its fields never contain one.
				filtered.add(association.split("\t"));
			}
			// For example, compressing "assoc.txt" to rank "genus" writes
			// "assoc_filtered_genus.txt", "assoc_hosts_genus.txt" and "assoc_parasites_genus.txt".
			String suffix = compressionLevel > 0 ? "_" + rankName : "";
			String strFiltered = outputFileName(strFile, "_filtered" + suffix);
			String strHosts = outputFileName(strFile, "_hosts" + suffix);
			String strParasites = outputFileName(strFile, "_parasites" + suffix);
			writeAssociationFile(strFiltered, filtered);
			// Each taxa list has one ID per line, in order of first appearance.
			Files.write(Paths.get(strHosts), getDistinctTaxa(filtered, 0));
			Files.write(Paths.get(strParasites), getDistinctTaxa(filtered, 1));
			writeStdOutToCopycatMessageLog(filtered.size() + " of " + associations.size() + " associations kept: " + strFiltered 
					+ ", taxa lists: " + strHosts + ", " + strParasites);
			return true;
		} catch (Exception e) {
			writeStdOutToCopycatMessageLog("Error: " + e);
			return false;
		}
	}

	/*******************************************************************************************************************************
	 * Tab 2: validation and analysis
	 ******************************************************************************************************************************/
	public Boolean validateInputFiles(boolean useEqualBranchLengths) {
		// Stored so that later runs read both sides the same way; the command-line mode can set
		// the two sides apart instead.
		this.useEqualBranchLengths = useEqualBranchLengths;
		return readInputs(useEqualBranchLengths, useEqualBranchLengths);
	}

	/**
	 * Runs AxPcoords on both distance matrices and then AxParafit in a new session folder.
	 */
	public Boolean startLocalAnalysis(String strAxPcoords, String strAxParafit, String strCorrectionMethod, String strNumPermutations,
			boolean doPerformGlobalAnalysis) {
		// The inputs are read again so that a run always uses the current choices, even after an
		// earlier validation.
		if (!readInputs(useEqualBranchLengths, useEqualBranchLengths))
			return false;
		String strSessionDir = createSessionDir();
		if (!runParafit(strSessionDir, strAxPcoords, strAxParafit, strCorrectionMethod, strNumPermutations, doPerformGlobalAnalysis))
			return false;
		// From here on, the getters point at the matrices written into the session folder. The
		// Chosen fields are unchanged, so the next readInputs still reads the user's files.
		dirOfLastSuccessfulAnalysis = strSessionDir;
		strHostFileInput = strSessionDir + HOST_DISTANCES;
		strParasiteFileInput = strSessionDir + PARASITE_DISTANCES;
		return true;
	}

	/**
	 * Prepares the files of a run in a new session folder and packs them, with both executables
	 * and a script that runs them as the local run would, into a ZIP archive.
	 */
	public Boolean packAndGoParafitFiles(String strAxPcoords, String strAxParafit, String strCorrectionMethod, String strNumPermutations,
			boolean doPerformGlobalAnalysis) {
		if (!readInputs(useEqualBranchLengths, useEqualBranchLengths))
			return false;
		String strSessionDir = createSessionDir();
		if (!writeParafitInputs(strSessionDir))
			return false;
		// The script name and the "./" prefix both depend on this test.
		boolean isWindows = Globals.operatingSystemShort.equals("win");
		ArrayList<String> script = new ArrayList<String>();
		if (!isWindows) {
			// The script moves into its own folder and makes the executables runnable, because the
			// archive is unpacked and run elsewhere.
			script.add("cd \"$(dirname \"$0\")\"");
			script.add("chmod +x " + strAxPcoords + " " + strAxParafit);
		}
		for (String[] command : getParafitCommands(strAxPcoords, strAxParafit, strCorrectionMethod, strNumPermutations, doPerformGlobalAnalysis)) {
			// The commands keep bare names relative to the session folder, so the script runs in
			// the unpacked folder.
			script.add((isWindows ? "" : "./") + String.join(" ", command));
		}
		String strScript = strSessionDir + (isWindows ? "runAxParafit.bat" : "runAxParafit.sh");
		String strArchive = strSessionDir + "AxParafitFiles.zip";
		try {
			Files.write(Paths.get(strScript), script);
		} catch (IOException e) {
			writeStdOutToCopycatMessageLog("Error: " + e);
			return false;
		}
		if (!Util.createArchive(new String[] { strArchive, strSessionDir + HOST_DISTANCES, strSessionDir + PARASITE_DISTANCES, 
				strSessionDir + ASSOCIATION_MATRIX, Globals.userDirectory + strAxPcoords, Globals.userDirectory + strAxParafit, strScript })) {
			writeStdOutToCopycatMessageLog("Error: The archive " + strArchive + " could not be created!");
			return false;
		}
		writeStdOutToCopycatMessageLog("Archive for the remote analysis: " + strArchive);
		return true;
	}

	/**
	 * Reads the association file and the host and parasite inputs as their selections say, and
	 * checks that every host and parasite is among the labels of its matrix. Each fault goes to the
	 * log.
	 */
	boolean readInputs(boolean hostEqualBranchLengths, boolean parasiteEqualBranchLengths) {
		// Cleared first so that no input from an earlier call survives a failed read.
		associations = null;
		hostMatrix = null;
		parasiteMatrix = null;
		// All three reads are attempted even after a failure, so that one call logs every
		// unreadable input.
		try {
			associations = readAssociationFile(strAssociationFileInput);
		} catch (Exception e) {
			logUnreadableInput("association file", strAssociationFileInput, e);
		}
		try {
			hostMatrix = readDistanceMatrix(strHostFileChosen, hostSelection, hostEqualBranchLengths);
		} catch (Exception e) {
			logUnreadableInput("host input", strHostFileChosen, e);
		}
		try {
			parasiteMatrix = readDistanceMatrix(strParasiteFileChosen, paraSelection, parasiteEqualBranchLengths);
		} catch (Exception e) {
			logUnreadableInput("parasite input", strParasiteFileChosen, e);
		}
		if (associations == null || hostMatrix == null || parasiteMatrix == null)
			return false;
		boolean isValid = true;
		// Every association is checked and each missing name is logged, not only the first.
		for (String[] association : associations) {
			if (!Arrays.asList(hostMatrix.labels).contains(association[0])) {
				writeStdOutToCopycatMessageLog("Error: The host " + association[0] + " is not in the host input!");
				isValid = false;
			}
			if (!Arrays.asList(parasiteMatrix.labels).contains(association[1])) {
				writeStdOutToCopycatMessageLog("Error: The parasite " + association[1] + " is not in the parasite input!");
				isValid = false;
			}
		}
		return isValid;
	}

	private void logUnreadableInput(String strWhat, String strFile, Exception e) {
		writeStdOutToCopycatMessageLog("Error: The " + strWhat + " could not be read (" + (strFile == null ? "no file chosen" : strFile) 
				+ "): " + e);
	}

	private String createSessionDir() {
		String strWorkingDir = currentProperties.getProperty("WORKINGDIRECTORY");
		// The session ID comes from Util for this working directory, giving folders of the form
		// "ID_<id>".
		String strSessionDir = strWorkingDir + "ID_" + Util.getSessionID(strWorkingDir) + Globals.sep;
		Util.createDirIfNotExists(strSessionDir);
		writeStdOutToCopycatMessageLog("Session folder: " + strSessionDir);
		return strSessionDir;
	}

	/**
	 * Writes the inputs of the last readInputs() into strSessionDir and runs the executables of the
	 * installation folder there; true when Hostpara.out was written.
	 */
	boolean runParafit(String strSessionDir, String strAxPcoords, String strAxParafit, String strCorrectionMethod, String strNumPermutations,
			boolean doPerformGlobalAnalysis) {
		if (!writeParafitInputs(strSessionDir))
			return false;
		for (String[] command : getParafitCommands(strAxPcoords, strAxParafit, strCorrectionMethod, strNumPermutations, doPerformGlobalAnalysis)) {
			// Executables are taken from the installation folder. getParafitCommands builds new
			// arrays on every call, so this prefix never reaches the script of
			// packAndGoParafitFiles.
			command[0] = Globals.userDirectory + command[0];
			writeStdOutToCopycatMessageLog("Running: " + String.join(" ", command));
			try {
				// The process runs inside the session folder so that its relative file names
				// resolve there. Error output is merged into standard output, so this single
				// reader drains both streams before waitFor.
				Process process = new ProcessBuilder(command).directory(new File(strSessionDir)).redirectErrorStream(true).start();
				BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
				for (String line = reader.readLine(); line != null; line = reader.readLine()) {
					writeStdOutToCopycatMessageLog(line);
				}
				// A non-zero exit stops the run, so AxParafit is never started after a failed
				// AxPcoords.
				if (process.waitFor() != 0) {
					writeStdOutToCopycatMessageLog("Error: " + command[0] + " ended with exit value " + process.exitValue() + "!");
					return false;
				}
			} catch (Exception e) {
				writeStdOutToCopycatMessageLog("Error: " + command[0] + " could not be run: " + e);
				return false;
			}
		}
		// Exit codes of 0 are not enough; the run counts only when Hostpara.out exists.
		if (!new File(strSessionDir + PARAFIT_OUTPUT).exists()) {
			writeStdOutToCopycatMessageLog("Error: " + PARAFIT_OUTPUT + " has not been written!");
			return false;
		}
		return true;
	}

	/**
	 * The command lines of a run, file names relative to the session folder; the correction is the
	 * number that leads its text.
	 */
	private static String[][] getParafitCommands(String strAxPcoords, String strAxParafit, String strCorrectionMethod, 
			String strNumPermutations, boolean doPerformGlobalAnalysis) {
		// Only the leading token is passed on, so " 1 rest of label" becomes "1", and the
		// command-line mode's "3" stays "3".
		String correction = strCorrectionMethod.trim().split(" ")[0];
		// AxPcoords takes distances, correction and coordinates output. AxParafit takes host
		// coordinates, parasite coordinates, the association matrix, the permutation count, "1" or
		// "0" for the global test, and its output file.
		return new String[][] { { strAxPcoords, HOST_DISTANCES, correction, HOST_COORDINATES },
				{ strAxPcoords, PARASITE_DISTANCES, correction, PARASITE_COORDINATES },
				{ strAxParafit, HOST_COORDINATES, PARASITE_COORDINATES, ASSOCIATION_MATRIX, strNumPermutations, 
					doPerformGlobalAnalysis ? "1" : "0", PARAFIT_OUTPUT } };
	}

	/**
	 * Writes both distance matrices and the association matrix: a 0/1 row per host in host-matrix
	 * order, a column per parasite in parasite-matrix order.
	 */
	private boolean writeParafitInputs(String strSessionDir) {
		List<String> hosts = Arrays.asList(hostMatrix.labels);
		List<String> parasites = Arrays.asList(parasiteMatrix.labels);
		int[][] associationMatrix = new int[hosts.size()][parasites.size()];
		for (String[] association : associations) {
			// readInputs has checked that every name is among the labels, so both indexes are at
			// least 0; a repeated pair just sets the 1 again. Example: hosts [h1, h2], parasites
			// [p1] and the pair h2 p1 give the lines "2 1", "0", "1".
			associationMatrix[hosts.indexOf(association[0])][parasites.indexOf(association[1])] = 1;
		}
		ArrayList<String> lines = new ArrayList<String>();
		lines.add(hosts.size() + " " + parasites.size());
		for (int[] row : associationMatrix) {
			StringBuilder line = new StringBuilder();
			for (int value : row) {
				line.append(value + " ");
			}
			lines.add(line.toString().trim());
		}
		try {
			writeDistanceMatrix(strSessionDir + HOST_DISTANCES, hostMatrix);
			writeDistanceMatrix(strSessionDir + PARASITE_DISTANCES, parasiteMatrix);
			Files.write(Paths.get(strSessionDir + ASSOCIATION_MATRIX), lines);
			return true;
		} catch (IOException e) {
			writeStdOutToCopycatMessageLog("Error: " + e);
			return false;
		}
	}

	/**
	 * Selection 0: taxa list, distances in the NCBI taxonomy; 1: Newick tree; 2: distance matrix.
	 */
	DistanceMatrix readDistanceMatrix(String strFile, int selection, boolean equalBranchLengths) throws IOException {
		// Any selection other than 0 or 1, including values above 2, is read as PHYLIP.
		if (selection == 0)
			return readTaxaList(strFile);
		if (selection == 1)
			return readTree(strFile, equalBranchLengths);
		return readPhylipMatrix(strFile);
	}

	/**
	 * The distance of two taxa is the number of edges between them through their lowest common
	 * ancestor.
	 */
	private DistanceMatrix readTaxaList(String strFile) throws IOException {
		HashMap<String, String[]> nodes = loadNodes();
		// Taxa are separated by any whitespace, and duplicates are removed while the first order
		// is kept.
		String[] taxa = new LinkedHashSet<String>(Arrays.asList(new String(Files.readAllBytes(Paths.get(strFile))).trim().split("\\s+")))
				.toArray(new String[0]);
		ArrayList<ArrayList<String>> lineages = new ArrayList<ArrayList<String>>();
		for (String taxon : taxa) {
			if (!nodes.containsKey(taxon))
				throw new IOException("The taxon " + taxon + " is not in the NCBI taxonomy!");
			lineages.add(getLineage(nodes, taxon));
		}
		double[][] distances = new double[taxa.length][taxa.length];
		for (int i = 0; i < taxa.length; i++) {
			for (int j = 0; j < taxa.length; j++) {
				// a counts the edges from taxon i up to the current ancestor. Scanning upward, the
				// first ancestor that is also in j's lineage is the lowest common one, so a + b is
				// the edge count. Example: lineages [s1, g, f] and [s2, g, f] meet at g with a = 1
				// and b = 1, giving 2; a taxon compared with itself gives 0.
				for (int a = 0; a < lineages.get(i).size(); a++) {
					int b = lineages.get(j).indexOf(lineages.get(i).get(a));
					if (b >= 0) {
						distances[i][j] = a + b;
						break;
					}
				}
			}
		}
		return new DistanceMatrix(taxa, distances);
	}

	/**
	 * The distance of two leaves is the sum of the branch lengths on their path, or its number of
	 * edges with equal branch lengths. A branch without a length counts 1.
	 */
	private static DistanceMatrix readTree(String strFile, boolean equalBranchLengths) throws IOException {
		String tree = new String(Files.readAllBytes(Paths.get(strFile))).trim();
		// Parallel lists indexed by node number: node 0 is the root, whose parent is −1. Every
		// node starts with length 1 and the name "".
		ArrayList<Integer> parents = new ArrayList<Integer>(Arrays.asList(-1));
		ArrayList<Double> lengths = new ArrayList<Double>(Arrays.asList(1.0));
		ArrayList<String> names = new ArrayList<String>(Arrays.asList(""));
		HashSet<Integer> innerNodes = new HashSet<Integer>();
		int current = 0;
		for (int i = 0; i < tree.length() && tree.charAt(i) != ';'; i++) {
			char c = tree.charAt(i);
			if (c == '(' || c == ',') {
				// "(" opens a first child of the current node, and "," opens a sibling under the
				// current node's parent. A parent below 0 means a comma at root level.
				int parent = c == '(' ? current : parents.get(current);
				if (parent < 0)
					throw new IOException("The tree in " + strFile + " is not in Newick format!");
				// A node becomes inner once it has a child; all other nodes are leaves.
				innerNodes.add(parent);
				parents.add(parent);
				lengths.add(1.0);
				names.add("");
				current = parents.size() - 1;
			} else if (c == ')') {
				// After ")" the current node is the parent again, so a name or length that follows
				// belongs to that inner node.
				current = parents.get(current);
				if (current < 0)
					throw new IOException("The tree in " + strFile + " is not in Newick format!");
			} else if (!Character.isWhitespace(c)) {
				// A token runs up to the next character among "(),:;". After ":" it is the current
				// node's length, otherwise its name. Setting i = end − 1 lets the loop's i++ land
				// on the delimiter.
				int start = c == ':' ? i + 1 : i;
				int end = start;
				while (end < tree.length() && "(),:;".indexOf(tree.charAt(end)) < 0)
					end++;
				if (c == ':')
					lengths.set(current, Double.parseDouble(tree.substring(start, end).trim()));
				else
					names.set(current, tree.substring(start, end).trim());
				i = end - 1;
			}
		}
		// Balanced parentheses return to the root.
		if (current != 0)
			throw new IOException("The tree in " + strFile + " is not in Newick format!");
		ArrayList<Integer> leaves = new ArrayList<Integer>();
		for (int node = 0; node < parents.size(); node++) {
			if (!innerNodes.contains(node))
				leaves.add(node);
		}
		String[] labels = new String[leaves.size()];
		double[][] distances = new double[leaves.size()][leaves.size()];
		for (int a = 0; a < leaves.size(); a++) {
			labels[a] = names.get(leaves.get(a));
			// pathToRoot maps each node on leaf a's path to its distance from a. The length is
			// added after each put, so the root's own length never counts. For "(A:1,B:2)C;" the
			// map from A is {A: 0, root: 1}.
			HashMap<Integer, Double> pathToRoot = new HashMap<Integer, Double>();
			double distance = 0;
			for (int node = leaves.get(a); node >= 0; node = parents.get(node)) {
				pathToRoot.put(node, distance);
				distance += equalBranchLengths ? 1 : lengths.get(node);
			}
			for (int b = 0; b < leaves.size(); b++) {
				int node = leaves.get(b);
				// Climbing from leaf b stops at the first node on a's path, which is their lowest
				// common ancestor. For B, the length 2 is added and the climb reaches the root, so
				// A–B = 1 + 2 = 3.
				for (distance = 0; !pathToRoot.containsKey(node); node = parents.get(node)) {
					distance += equalBranchLengths ? 1 : lengths.get(node);
				}
				distances[a][b] = pathToRoot.get(node) + distance;
			}
		}
		return new DistanceMatrix(labels, distances);
	}

	/**
	 * A square PHYLIP matrix: the number of taxa, then per taxon its label and its distances.
	 */
	static DistanceMatrix readPhylipMatrix(String strFile) throws IOException {
		String[] tokens = new String(Files.readAllBytes(Paths.get(strFile))).trim().split("\\s+");
		// A file for n taxa must have 1 + n·(n + 1) tokens; for example, n = 2 needs 7. Labels
		// therefore can't contain whitespace.
		int n = Integer.parseInt(tokens[0]);
		if (tokens.length != 1 + n * (n + 1))
			throw new IOException(strFile + " is not a square distance matrix of " + n + " taxa!");
		String[] labels = new String[n];
		double[][] distances = new double[n][n];
		for (int i = 0; i < n; i++) {
			labels[i] = tokens[1 + i * (n + 1)];
			for (int j = 0; j < n; j++) {
				distances[i][j] = Double.parseDouble(tokens[2 + i * (n + 1) + j]);
			}
		}
		return new DistanceMatrix(labels, distances);
	}

	private static void writeDistanceMatrix(String strFile, DistanceMatrix matrix) throws IOException {
		ArrayList<String> lines = new ArrayList<String>();
		// Written in the layout that readPhylipMatrix reads back, which evaluateParafitResults
		// relies on.
		lines.add(Integer.toString(matrix.labels.length));
		for (int i = 0; i < matrix.labels.length; i++) {
			StringBuilder line = new StringBuilder(matrix.labels[i]);
			for (double distance : matrix.distances[i]) {
				line.append(" " + distance);
			}
			lines.add(line.toString());
		}
		Files.write(Paths.get(strFile), lines);
	}

	/*******************************************************************************************************************************
	 * Tab 3: evaluation
	 ******************************************************************************************************************************/
	public Boolean evaluateParafitResults(String strParasiteDistFile, String strHostDistFile, String strParafitOutputFile) {
		// The window's variant fixes the threshold at 0.02 and always writes HTML.
		if (!evaluateParafitResults(strParasiteDistFile, strHostDistFile, strParafitOutputFile, 0.02, true))
			return false;
		if (copycatGUI != null) {
			final File resultPage = new File(getResultFileName(strParafitOutputFile) + ".html");
			// The result window is built on the event dispatch thread.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					try {
						JFrame frame = new JFrame("Step 4: View on the Final Results");
						JEditorPane pagePane = new JEditorPane(resultPage.toURI().toURL());
						pagePane.setEditable(false);
						frame.getContentPane().add(new JScrollPane(pagePane));
						frame.setSize(700, 500);
						frame.setLocationRelativeTo(null);
						frame.setVisible(true);
					} catch (IOException e) {
						writeStdOutToCopycatMessageLog("Error: " + e);
					}
				}
			});
		}
		return true;
	}

	/**
	 * Names each link of the Parafit output through the labels of the two matrices and writes the
	 * CSV results, and with writeHTML the HTML page too, next to the Parafit output.
	 */
	boolean evaluateParafitResults(String strParasiteDistFile, String strHostDistFile, String strParafitOutputFile, double valueOfSignificance,
			boolean writeHTML) {
		try {
			// The Parafit output numbers hosts and parasites by their 1-based position in the
			// matrix files, so the labels must come from the matrices of the same run.
			String[] parasites = readPhylipMatrix(strParasiteDistFile).labels;
			String[] hosts = readPhylipMatrix(strHostDistFile).labels;
			List<String> lines = Files.readAllLines(Paths.get(strParafitOutputFile));
			// The permutation count is the second token of the first line. The third token of the
			// second line becomes a one-field first row of results.
			int numberOfPermutations = Integer.parseInt(lines.get(0).trim().split("\\s+")[1]);
			ArrayList<String[]> results = new ArrayList<String[]>();
			results.add(new String[] { lines.get(1).trim().split("\\s+")[2] });
			for (String line : lines.subList(2, lines.size())) {
				String[] fields = line.trim().split("\\s+");
				// Only six-field lines are taken as links. Field 0 is the host number and field 1
				// the parasite number; each row holds parasite, host, field 3 and field 5.
				if (fields.length == 6)
					results.add(new String[] { parasites[Integer.parseInt(fields[1]) - 1], hosts[Integer.parseInt(fields[0]) - 1], fields[3], fields[5] });
			}
			String strResultFile = getResultFileName(strParafitOutputFile);
			if (writeHTML) {
				Util.writeParafitResultsAsHTML(results, strResultFile + ".html", valueOfSignificance, numberOfPermutations);
				writeStdOutToCopycatMessageLog("HTML results: " + strResultFile + ".html");
			} else {
				// Without HTML, the one-field row is removed before the CSV is written; with HTML,
				// the CSV receives it as well.
				results.remove(0);
			}
			Util.writeParafitResultsAsCSV(results, strResultFile + ".csv", valueOfSignificance);
			writeStdOutToCopycatMessageLog("CSV results: " + strResultFile + ".csv");
			return true;
		} catch (Exception e) {
			writeStdOutToCopycatMessageLog("Error: The Parafit results could not be evaluated: " + e);
			return false;
		}
	}

	private static String getResultFileName(String strParafitOutputFile) {
		// Both result files sit next to the Parafit output, named ParafitResults with the
		// extension .csv or .html.
		return new File(strParafitOutputFile).getAbsoluteFile().getParent() + Globals.sep + "ParafitResults";
	}

	/*******************************************************************************************************************************
	 * Files and the NCBI taxonomy
	 ******************************************************************************************************************************/
	private String askForFile(String strWhat) {
		// The dialog gets the current properties. A null result is logged and returned, and every
		// caller stops on it.
		String strFile = new CustomFileDialog(0, currentProperties).getSelectedFileName();
		if (strFile == null)
			writeStdOutToCopycatMessageLog("Error: No " + strWhat + " has been selected!");
		return strFile;
	}

	/**
	 * A line per association, host and parasite separated by a tab, or by white space where the
	 * line has no tab.
	 */
	static ArrayList<String[]> readAssociationFile(String strFile) throws IOException {
		ArrayList<String[]> associations = new ArrayList<String[]>();
		for (String line : Files.readAllLines(Paths.get(strFile))) {
			if (line.trim().isEmpty())
				continue;
			// With a tab, the split is on the tab and its surrounding spaces, so names may contain
			// spaces, as in "Homo sapiens\tX". Otherwise any whitespace separates the two names.
			String[] fields = line.trim().split(line.contains("\t") ? "\\s*\t\\s*" : "\\s+");
			// A line must give exactly two names; anything else aborts the whole read.
			if (fields.length != 2)
				throw new IOException("The line '" + line + "' of " + strFile + " is no host-parasite association!");
			associations.add(fields);
		}
		return associations;
	}

	private static void writeAssociationFile(String strFile, ArrayList<String[]> associations) throws IOException {
		ArrayList<String> lines = new ArrayList<String>();
		for (String[] association : associations) {
			lines.add(association[0] + "\t" + association[1]);
		}
		Files.write(Paths.get(strFile), lines);
	}

	private static LinkedHashSet<String> getDistinctTaxa(ArrayList<String[]> associations, int side) {
		LinkedHashSet<String> taxa = new LinkedHashSet<String>();
		for (String[] association : associations) {
			taxa.add(association[side]);
		}
		return taxa;
	}

	/**
	 * The working directory's file named after the input file plus the suffix.
	 */
	private String outputFileName(String strInputFile, String suffix) {
		String name = new File(strInputFile).getName();
		if (name.contains("."))
			name = name.substring(0, name.lastIndexOf('.'));
		return currentProperties.getProperty("WORKINGDIRECTORY") + name + suffix + ".txt";
	}

	private void writeTable(String strFile, ArrayList<String> table) throws IOException {
		Files.write(Paths.get(strFile), table);
		// The table is also echoed to the log line by line.
		for (String line : table) {
			writeStdOutToCopycatMessageLog(line);
		}
		writeStdOutToCopycatMessageLog("Table written: " + strFile);
	}

	/**
	 * Hands the fields of each line of a file of the taxonomy folder to the consumer.
	 */
	private void readDmpFile(String strName, Consumer<String[]> consumer) throws IOException {
		try (BufferedReader reader = new BufferedReader(new FileReader(currentProperties.getProperty("TAXONOMYFILEDIRECTORY") + strName))) {
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				// The trailing "\t|" is removed, then the line is split on "\t|\t" with limit −1
				// so that empty fields survive. For example, "1\t|\troot\t|\t\t|\tscientific
				// name\t|" becomes ["1", "root", "", "scientific name"].
				consumer.accept(line.replaceFirst("\t\\|$", "").split("\t\\|\t", -1));
			}
		}
	}

	/**
	 * nodes.dmp as taxon ID to { parent ID, rank, division ID }.
	 */
	private HashMap<String, String[]> loadNodes() throws IOException {
		final HashMap<String, String[]> nodes = new HashMap<String, String[]>();
		readDmpFile("nodes.dmp", new Consumer<String[]>() {
			public void accept(String[] fields) {
				// Fields 1, 2 and 4 are kept as parent ID, rank and division ID.
				nodes.put(fields[0], new String[] { fields[1], fields[2], fields[4] });
			}
		});
		return nodes;
	}

	/**
	 * The taxon and its ancestors up to the root; empty for a taxon the taxonomy lacks.
	 */
	private static ArrayList<String> getLineage(HashMap<String, String[]> nodes, String taxonID) {
		ArrayList<String> lineage = new ArrayList<String>();
		// The walk stops at an ID the taxonomy lacks, or at one that is already in the lineage. A
		// root that is its own parent therefore ends the loop.
		while (nodes.containsKey(taxonID) && !lineage.contains(taxonID)) {
			lineage.add(taxonID);
			taxonID = nodes.get(taxonID)[0];
		}
		return lineage;
	}

	private static String getAncestorOfRank(HashMap<String, String[]> nodes, String taxonID, String rankName) {
		for (String ancestor : getLineage(nodes, taxonID)) {
			// The lineage is searched upward, so the nearest ancestor of that rank is returned,
			// and the taxon itself is tested first.
			if (nodes.get(ancestor)[1].equals(rankName))
				return ancestor;
		}
		return null;
	}

	/*******************************************************************************************************************************
	 * Getters and setters
	 ******************************************************************************************************************************/
	public Properties getCurrentProperties() {
		return currentProperties;
	}

	public void setCurrentProperties(Properties currentProperties) {
		// Later folder lookups and session folders follow the replaced properties.
		this.currentProperties = currentProperties;
	}

	public void setStrAssociationFileInput(String strAssociationFileInput) {
		this.strAssociationFileInput = strAssociationFileInput;
	}

	public String getStrHostFileInput() {
		return strHostFileInput;
	}

	public void setStrHostFileInput(String strHostFileInput) {
		this.strHostFileInput = strHostFileInput;
		// Both names are set to the chosen file; startLocalAnalysis later changes only
		// strHostFileInput.
		this.strHostFileChosen = strHostFileInput;
	}

	public String getStrParasiteFileInput() {
		return strParasiteFileInput;
	}

	public void setStrParasiteFileInput(String strParasiteFileInput) {
		this.strParasiteFileInput = strParasiteFileInput;
		// As for the host: the Chosen field is what readInputs reads.
		this.strParasiteFileChosen = strParasiteFileInput;
	}

	public void setHostSelection(int hostSelection) {
		// Uses readDistanceMatrix's codes, as paraSelection does.
		this.hostSelection = hostSelection;
	}

	public void setParaSelection(int paraSelection) {
		this.paraSelection = paraSelection;
	}

	public void setUseEqualBranchLengths(boolean useEqualBranchLengths) {
		this.useEqualBranchLengths = useEqualBranchLengths;
	}

	/**
	 * The session folder of the last successful run, with its separator.
	 */
	public String getDirOfLastSuccessfulAnalysis() {
		return dirOfLastSuccessfulAnalysis;
	}

	public String getStrResolvedAssociationFile() {
		// Null until resolveAssociationFile has written a file.
		return strResolvedAssociationFile;
	}
}
