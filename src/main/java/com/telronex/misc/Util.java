/*
 * Static helpers for a Parafit workflow: writing association results as tab-separated text or as a
 * styled HTML table, reading remote file sizes, extracting and building zip archives, copying
 * files, picking the next numeric session ID from directory entry names, and creating directories.
 * The methods share no state, and each one opens its own streams. Both result writers read rows as
 * String arrays of parasite, host, first p-value and second p-value. The HTML writer also expects
 * a leading row that carries the global probability.
 */
package com.telronex.misc;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import com.telronex.misc.SimpleHTMLWriter.Attribute;

public final class Util {
	
	/**
	 * Rows are written in list order and numbered from 1. A row is marked "+" only when its third
	 * element, parsed as a double, is strictly below the threshold: with a threshold of 0.02, a
	 * value of 0.01 gives "+" and 0.02 gives "-". A row with fewer than four elements, or a
	 * non-numeric third element, throws.
	 */
	public static final void writeParafitResultsAsCSV(ArrayList<String[]> completeInfoOnAssoLinks, String outputFileName, double valueOfSignificance) 
	        throws IOException {
		PrintWriter parafitOutputWriter = new PrintWriter(new BufferedWriter(new FileWriter(outputFileName)));
		Iterator<String[]> iterator;
		String[] entry;
		boolean isSignificant;
		int lineCnt = 1;
		parafitOutputWriter.write("Significant" + "\t" + "No." + "\t" + "Parasite" + "\t" + "Host" + "\t" + "P-value_1" + "\t" + "P-value_2" + "\n");
		iterator = completeInfoOnAssoLinks.iterator(); // ArrayList storing all results
		while (iterator.hasNext()) {
			entry = iterator.next();
			isSignificant = Double.parseDouble(entry[2]) < valueOfSignificance;
			parafitOutputWriter.write((isSignificant ? "+" : "-") + "\t" + lineCnt + "\t" + entry[0] + "\t" + entry[1] + "\t"
					+ entry[2] + "\t" + entry[3] + "\n");
			lineCnt++;
		}
		parafitOutputWriter.close();
	}

	public static final void writeParafitResultsAsHTML(ArrayList<String[]> completeInfoOnAssoLinks, String outputFileName, double valueOfSignificance, int numberOfPermutations)
			throws IOException {
		String[] entry;
		boolean isSignificant;
		int lineCnt;
		// Element 0 of the first row holds the global probability. That row is then removed from
		// the caller's own list, so the list is one shorter after the call.
		double globalProb = Double.parseDouble(completeInfoOnAssoLinks.get(0)[0]);
		completeInfoOnAssoLinks.remove(0);
		SimpleHTMLWriter htmlWriter = new SimpleHTMLWriter(new BufferedWriter(new FileWriter(outputFileName)));
		htmlWriter.writeOpeningTag("head");
		htmlWriter.writeTagText("title", "AxParafit Results");
		// The page links to an external parafit.css, and the class attributes below are the hooks
		// that stylesheet uses.
		htmlWriter.writeSingleTag("link", new Attribute("rel", "stylesheet"), new Attribute("href", "parafit.css"));
		htmlWriter.writeClosingTag("head");
		Attribute classEnum = new Attribute("class", "enum");
		Attribute classSpecies = new Attribute("class", "Species");
		Attribute classSignificance = new Attribute("class", "IsSignificant");
		Attribute classSignificanceValue = new Attribute("class", "SignificanceValue");
		Attribute classSignOverThreshold = new Attribute("class", "SignOverThreshold");
		Attribute classSignBelowThreshold = new Attribute("class", "SignBelowThreshold");
		Attribute classGlobalSignificance = new Attribute("class", "GlobalSignificance");
		Attribute classThreshold = new Attribute("class", "Threshold");
		Attribute classNumberOfPermutations = new Attribute("class", "NumberOfPermutations");
		htmlWriter.writeOpeningTag("body");
		htmlWriter.writeTagText("p", String.format("Global significance: %.04f", globalProb), classGlobalSignificance);
		htmlWriter.writeTagText("p", String.format("Number of permutations: %d", numberOfPermutations), classNumberOfPermutations);
		htmlWriter.writeOpeningTag("table");
		htmlWriter.writeOpeningTag("thead");
		htmlWriter.writeOpeningTag("tr");
		htmlWriter.writeTagText("th", "Significant");
		htmlWriter.writeTagText("th", "no.");
		htmlWriter.writeTagText("th", "Parasite");
		htmlWriter.writeTagText("th", "Host");
		htmlWriter.writeTagText("th", "P-value");
		htmlWriter.writeClosingTag("tr");
		htmlWriter.writeClosingTag("thead");
		htmlWriter.writeOpeningTag("tbody");
		lineCnt = 1;
		Iterator<String[]> iterator = completeInfoOnAssoLinks.iterator();
		while (iterator.hasNext()) {
			entry = iterator.next();
			isSignificant = Double.parseDouble(entry[2]) < valueOfSignificance;
			// The row's class follows the same strict less-than test as the text writer, so the
			// stylesheet can tell significant rows apart. Only the first p-value is shown;
			// entry[3] is not written.
			htmlWriter.writeOpeningTag("tr", isSignificant ? classSignBelowThreshold : classSignOverThreshold);
			htmlWriter.writeTagText("td", isSignificant ? "+" : "-", classSignificance);
			htmlWriter.writeTagText("td", Integer.toString(lineCnt), classEnum);
			htmlWriter.writeTagText("td", entry[0], classSpecies);
			htmlWriter.writeTagText("td", entry[1], classSpecies);
			htmlWriter.writeTagText("td", entry[2], classSignificanceValue);
			htmlWriter.writeClosingTag("tr");
			lineCnt++;
		}
		htmlWriter.writeClosingTag("tbody");
		htmlWriter.writeClosingTag("table");
		// Formatted to four decimals, so 0.02 is shown as 0.0200.
		htmlWriter.writeTagText("p", String.format("Significance threshold: %.04f", valueOfSignificance), classThreshold);
		htmlWriter.writeClosingTag("body");
		htmlWriter.close();
	}
	
	/**
	 * getContentLength returns -1 when the length is unknown, and that -1 is returned unchanged.
	 * Otherwise the byte count is divided by 1048576 and rounded to two decimals: 1,500,000 bytes
	 * gives 1.4305, then 143.05, rounds to 143, and returns 1.43. If an exception occurs before
	 * the length is read, 0 is returned.
	 */
	public static double getFileSizeOfURLInMB(String strURL) {
		double size = 0;
		try {
			URL url = new URL(strURL);
			URLConnection conn = url.openConnection();
			size = conn.getContentLength();
			if (size < 0) {
				System.out.println("Could not determine file size.");
			} else {
				size = size / (1024 * 1024);
				size =  Math.round(size * 100) / 100.0d;
				System.out.println(strURL + "\n" + "Size: " + size + " MB");
			}
			conn.getInputStream().close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}
	
	/**
	 * Returns the raw content length as a double: -1 when the server gives none, and 0 when an
	 * exception occurs before the length is read.
	 */
	public static double getFileSizeOfURLInByte(String strURL) {
		double size = 0;
		try {
			URL url = new URL(strURL);
			URLConnection conn = url.openConnection();
			size = conn.getContentLength();
			conn.getInputStream().close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}
	
	/**
	 * Each entry path is joined to targetDir by plain string concatenation, so targetDir needs a
	 * trailing separator. Returns true only after every entry has been extracted. On any exception
	 * it returns false, and files already written stay on disk.
	 */
	public static boolean unzipFiles(String fileToExtract, String targetDir) {
		int BUFFER = 2048;
		try (ZipFile zipfile = new ZipFile(fileToExtract)) {
			BufferedOutputStream dest = null;
			BufferedInputStream is = null;

			String baseDir = new File(targetDir).getCanonicalPath();
			Enumeration<? extends ZipEntry> e = zipfile.entries();
			while (e.hasMoreElements()) {
				ZipEntry entry = e.nextElement();
				System.out.println("Extracting: " + entry + " to " + targetDir);
				File outFile = new File(targetDir + entry.getName());
				String outPath = outFile.getCanonicalPath();
				// An entry whose canonical path falls outside the canonical target directory
				// aborts the extraction. Adding the separator before the prefix test stops a
				// sibling directory such as "/data/out2" from matching the base "/data/out".
				if (!outPath.startsWith(baseDir.endsWith(File.separator) ? baseDir : baseDir + File.separator)) {
					throw new IOException("Zip entry " + entry.getName() + " lies outside of " + targetDir);
				}
				if (entry.isDirectory()) {
					outFile.mkdirs();
					continue;
				}
				// A file entry can come before the entry for its directory, or have none at all,
				// so the parent directories are created here.
				outFile.getParentFile().mkdirs();
				is = new BufferedInputStream(zipfile.getInputStream(entry));
				int count;
				byte[] data = new byte[BUFFER];
				dest = new BufferedOutputStream(new FileOutputStream(outFile), BUFFER);
				while ((count = is.read(data, 0, BUFFER)) != -1) {
					dest.write(data, 0, count);
				}
				dest.flush();
				dest.close();
				is.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * args[0] is the archive path. The remaining files are stored flat under their base names, so
	 * two inputs with the same name in different folders give a duplicate entry. ZipOutputStream
	 * then throws, the archive is closed and false is returned.
	 */
	public static boolean createArchive(String[] args) {
		PrintWriter stdout = new PrintWriter(System.out, true);
		int read = 0;
		ZipEntry entry;
		FileInputStream in;
		byte[] data = new byte[1024];
		try {
			int i = 0;
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[i++]));
			out.setMethod(ZipOutputStream.DEFLATED);
			System.out.println("Creating archive with file(s)...");
			for (; i < args.length; i++) {
				try {
					stdout.println(args[i]);
					entry = new ZipEntry(new File(args[i]).getName());
					in = new FileInputStream(args[i]);
					out.putNextEntry(entry);
					while ((read = in.read(data, 0, data.length)) != -1)
						out.write(data, 0, read);
					out.closeEntry();
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
					out.close();
					return false;
				}
			}
			out.close();
			return true;
		} catch (IOException ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Never overwrites: if dest exists, it throws before any channel is opened. The source is
	 * memory-mapped read-only and written to dest with one write call.
	 */
	public static void copy(File source, File dest) throws IOException {
		FileChannel in = null, out = null;
		if (dest.exists())
		    throw new IOException("File [" + source.getName() + "] already exists in directory [" + dest.getAbsolutePath() + "]! " + "Cannot copy!");
		try {
			System.out.println("Copying file " + source.getName() + " to " + dest.getAbsolutePath() + "...");
			in = new FileInputStream(source).getChannel();
			out = new FileOutputStream(dest).getChannel();
			long size = in.size();
			// The whole source is mapped read-only. Opening dest creates it.
			MappedByteBuffer buf = in.map(FileChannel.MapMode.READ_ONLY, 0, size);
			out.write(buf);
		} finally {
			// Both channels are closed even when mapping or writing throws. The null checks cover
			// a failure while opening either stream.
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
		}
	}
	
	/**
	 * For each name in the directory that contains "ID_", the text after the first "ID_" is parsed
	 * as an int, and names whose tail does not parse are ignored. Example: "ID_3", "ID_12" and
	 * "run_ID_7.txt" give the maximum 12, so 13 is returned. With no matching names, 1 is
	 * returned.
	 */
	public static int getSessionID(String strDirectory) {
		int maximum = 0;
		String num;
		File wdirFolder = new File(strDirectory);
		String[] allFiles = wdirFolder.list();
		for (String file : allFiles) {
			if (file.contains("ID_")) {
				num = file.substring(file.indexOf("ID_") + 3, file.length());
				try {
					int ID = Integer.parseInt(num);
					maximum = Math.max(maximum, ID);
				} catch (NumberFormatException e) {
				}
			}
		}
		return maximum + 1;

	}
	
	/**
	 * mkdirs also creates any missing parent directories, and its result is ignored.
	 */
	public static void createDirIfNotExists(String file) {
		if (!new File(file).exists())
			new File(file).mkdirs();
	}
}
