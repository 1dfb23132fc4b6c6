/*
 * Turns command-line arguments into one unattended run of the CopyCatMain back end and returns a
 * process exit status. The options "-nperm" and "-threshold" may appear anywhere and consume the
 * next argument. The remaining eight or nine positional arguments are: parasite tree, its measure,
 * host tree, its measure, association file, run folder name, the two executables, and an optional
 * "html". The back end then reads the inputs, runs Parafit and evaluates the results, in that
 * order, each step only after the previous one succeeded.
 */
package com.telronex.main;

import java.util.ArrayList;

import com.telronex.misc.Globals;
import com.telronex.misc.Util;

/**
 * The command-line mode that Globals.strUsageCmdLineMode describes: a run on two trees and an
 * association file in the folder runID, evaluated into a CSV file and, with "html", a page.
 */
public class CommandLineWrapper {

	public static void main(String[] args) {
		System.exit(run(args));
	}

	/**
	 * Gives the exit status: 0 after a successful run and evaluation.
	 */
	static int run(String[] args) {
		// Defaults that apply when "-nperm" or "-threshold" is absent.
		String strNumPermutations = "99";
		double valueOfSignificance = 0.02;
		ArrayList<String> arguments = new ArrayList<String>();
		try {
			for (int i = 0; i < args.length; i++) {
				// A flag given as the last argument makes args[++i] throw, and a non-numeric value
				// makes the parse throw; both are caught below and yield status 2. Parsing and
				// reprinting normalises the count, so "0099" becomes "99".
				if (args[i].equals("-nperm"))
					strNumPermutations = Integer.toString(Integer.parseInt(args[++i]));
				else if (args[i].equals("-threshold"))
					valueOfSignificance = Double.parseDouble(args[++i]);
				else
					arguments.add(args[i]);
			}
		} catch (RuntimeException e) {
			return printUsage("Error: " + e);
		}
		// The size is checked first, and || short-circuits, so get(1), get(3) and get(8) are
		// reached only when they exist.
		if (arguments.size() < 8 || arguments.size() > 9 || (arguments.size() == 9 && !arguments.get(8).equals("html"))
				|| !isDistanceMeasure(arguments.get(1)) || !isDistanceMeasure(arguments.get(3)))
			return printUsage("Error: wrong or missing arguments!");
		CopyCatMain copyCat = CopyCatMain.initCopyCatMain(null);
		copyCat.setStrParasiteFileInput(arguments.get(0));
		// Selection 1 makes readDistanceMatrix parse each side as a Newick tree.
		copyCat.setParaSelection(1);
		copyCat.setStrHostFileInput(arguments.get(2));
		copyCat.setHostSelection(1);
		copyCat.setStrAssociationFileInput(arguments.get(4));
		String strRunDir = Globals.userDirectory + arguments.get(5) + Globals.sep;
		Util.createDirIfNotExists(strRunDir);
		// The host flag comes first in readInputs, so argument 3 governs the host side and
		// argument 1 the parasite side. "Nodes" means every edge counts 1. The correction is fixed
		// to "3" and the global test is off.
		if (!copyCat.readInputs(arguments.get(3).equals("Nodes"), arguments.get(1).equals("Nodes"))
				|| !copyCat.runParafit(strRunDir, arguments.get(6), arguments.get(7), "3", strNumPermutations, false)
				|| !copyCat.evaluateParafitResults(strRunDir + CopyCatMain.PARASITE_DISTANCES, strRunDir + CopyCatMain.HOST_DISTANCES,
						strRunDir + CopyCatMain.PARAFIT_OUTPUT, valueOfSignificance, arguments.size() == 9)) {
			System.out.println("Error: The run in " + strRunDir + " failed!");
			return 1;
		}
		return 0;
	}

	private static boolean isDistanceMeasure(String strArgument) {
		return strArgument.equals("Nodes") || strArgument.equals("Branches");
	}

	private static int printUsage(String strError) {
		System.out.println(strError + Globals.newLineChar + Globals.strUsageCmdLineMode);
		// Usage errors give 2, while a failed run gives 1, so callers can tell the two apart.
		return 2;
	}
}
