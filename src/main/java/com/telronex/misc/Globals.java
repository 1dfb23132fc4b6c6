/*
 * Holds process-wide constants that are fixed once, when the class is loaded: platform values from
 * system properties, application identity and version fields, the taxonomy archive location, the
 * systematic division labels and the command-line usage text. Private constants are exposed
 * through static getters, and getLongVersion combines the numeric version fields with the build
 * and date strings. Because userDirectory is built with ConfigMgr.addSeparatorToPath, loading this
 * class also loads ConfigMgr.
 */
package com.telronex.misc;

import com.telronex.main.ConfigMgr;

public class Globals {

	public final static String sep = System.getProperty("file.separator");
	public final static String newLineChar = System.getProperty("line.separator");
	/**
	 * Upper-cased and trimmed, so later tests can match without caring about case or surrounding
	 * spaces.
	 */
	public final static String operatingSystem = System.getProperty("os.name").toUpperCase().trim();
	public final static String osArch = System.getProperty("os.arch").toUpperCase().trim();
	/**
	 * The name is lower-cased again before the tests. "mac" is checked before "windows", and every
	 * other name, including any non-Linux Unix, falls through to "linux".
	 */
	public final static String operatingSystemShort = operatingSystem.toLowerCase().contains("mac") ? 
	        "mac" : (operatingSystem.toLowerCase().contains("windows") ? "win" : "linux");
	private final static String appName = "CopyCat";
	private final static String longAppName = "CopyCat - The (cop)h(y)logeneti(c) (a)nalysis (t)ool.";
	private final static String appURL = "http://www.copycat.example";
	private final static String authors = "Alex Example, Sam Placeholder, Kim Sample, and Robin Demo";
	private final static int version_major = 2;
	private final static int version_minor = 0;
	private final static int version_revision = 2;
	private final static String version_build = "20120312";
	private final static String version_date = "March 2012";
	private final static String taxonomyDataURL = "ftp://ftp.ncbi.nlm.nih.gov/pub/taxonomy/taxdmp.zip";
	private final static String strTaxonomyArchiveName = "taxdmp.zip";
	/**
	 * Eight labels. The last one is a fallback for identifiers that are absent from the NCBI
	 * taxonomy, not a real division.
	 */
	public final static String[] systematicDivisions = new String[] { "Archae", "Bacteria", "Eukaryota", "Viroids", "Viruses", "Other", "Unclassified",
			"taxonID not found in NCBI taxonomy" };
	/**
	 * Read from user.dir only once, at class load, so a later change to that property is not
	 * picked up here.
	 */
	public final static String userDirectory = ConfigMgr.addSeparatorToPath(System.getProperty("user.dir"));
	/**
	 * Plain text for users. The defaults it states are not tied to any constant in this class.
	 */
	public final static String strUsageCmdLineMode = "usage: java CommandLineWrapper [options] ParasiteTreeFile Nodes|Branches "
	        + "HostTreeFile Nodes|Branches AssociationFile runID html\n\n1. ParasiteTreeFile - This is the name of the PARASITE tree "
	        + "file\n2. Nodes|Branches - These two options denote the distance measure applied for the PARASITE tree -> "
	        + "distance conversion\n3. HostTreeFile - This is the name of the HOST tree file\n4. Nodes|Branches - These two options "
	        + "denote the distance measure applied for the HOST tree -> distance conversion\n5. AssociationFile - This is the name "
	        + "of the ASSOCIATION table file\n6. runID - The 'run-ID' or so-called 'session-ID'. The results of the Parafit run "
	        + "are stored in the /runID/ directory\n" + "7. AxPcoords executable (e.g. AxPcoords_win_gsl_static.exe)" + "\n"
	        + "8. AxParafit executable (e.g. AxParafit_win.exe)" + "\n9. html (optional) - This argument is optional. If set, the "
	        + "Parafit output file, will be also made available as a visually-enhanced html file!\n\nOptions:\n"
	        + "-nperm <int>\tNumber of permutations (default: 99)\n-threshold <double>\tsignificance threshold (default: "
	        + "0.02)\n";

	public static String getStrTaxonomyArchiveName() {
		return strTaxonomyArchiveName;
	}
	
	public static String getTaxonomyDataURL() {
		return taxonomyDataURL;
	}
	
	public static String getAppName() {
		return appName;
	}
	
	public static String getAppURL() {
		return appURL;
	}
	
	public static String getAuthors() {
		return authors;
	}	
	
	public static String getLongAppName() {
		return longAppName;
	}
	
	/**
	 * Minor and revision are zero-padded to two digits, so 2, 0 and 2 render as "Version 2.00.02
	 * (build ...)", followed by the date string.
	 */
	public static String getLongVersion() {
		return String.format("Version %d.%02d.%02d (build %s), %s", version_major, version_minor, version_revision, 
		        getBuild(), version_date);
	}

	public static String getBuild() {
		return version_build;
	}
}
