/*
 * Carries out the menu actions: downloading and unpacking the taxonomy archive, editing and saving
 * the two folder settings, listing the working directory, and showing help, about and exit. A
 * download runs doDownloadTaxonomyFiles, then a SwingWorker whose construct() calls
 * downloadTaxonomyFiles away from the event thread and returns a message string, which finished()
 * shows on the event thread. The directory listing and help views share showText, which puts a
 * read-only text area in a scroll pane inside a message dialog.
 */
package com.telronex.main;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import com.telronex.misc.Globals;
import com.telronex.misc.SwingWorker;
import com.telronex.misc.Util;

/**
 * The menu items' actions.
 */
public class MenuOptionsMgr {

	/**
	 * Downloads and unpacks the archive off the event thread, then tells the user the outcome.
	 */
	public static void doDownloadTaxonomyFiles(final String strURL, final String strTargetFile) {
		// construct() runs on the worker's own thread, so the network copy and unzip do not freeze
		// the window while they run.
		new SwingWorker() {
			public Object construct() {
				// The size is asked for before the copy starts. A value of zero or below is
				// reported as "size unknown" rather than as a number.
				double size = Util.getFileSizeOfURLInMB(strURL);
				// A failure message must start with "Error", because finished() picks the error
				// icon by that prefix.
				if (!downloadTaxonomyFiles(strURL, strTargetFile)) {
					return "Error: The NCBI taxonomy files could not be downloaded from " + strURL + "!";
				}
				return "The NCBI taxonomy files (" + (size > 0 ? size + " MB" : "size unknown") + ") have been downloaded and unpacked into "
				        + new File(strTargetFile).getParent() + "!";
			}

			public void finished() {
				// get() joins the worker thread, but finished() is only queued after construct()
				// has returned, so this join does not wait.
				String message = get().toString();
				JOptionPane.showMessageDialog(null, message, "Download NCBI Taxonomy Files",
				        message.startsWith("Error") ? JOptionPane.ERROR_MESSAGE : JOptionPane.INFORMATION_MESSAGE);
			}
		}.start();
	}

	/**
	 * Saves the archive at strTargetFile, creating its folder, and unpacks it into that folder.
	 */
	public static boolean downloadTaxonomyFiles(String strURL, String strTargetFile) {
		File targetFile = new File(strTargetFile);
		// The folder is created first because Files.copy cannot create missing parent folders and
		// would throw.
		Util.createDirIfNotExists(targetFile.getParent());
		System.out.println("Downloading " + strURL + " to " + strTargetFile + " ...");
		try (InputStream in = new URL(strURL).openStream()) {
			// REPLACE_EXISTING lets a repeated download overwrite an earlier archive; without it
			// Files.copy throws when the file exists.
			Files.copy(in, targetFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		// Unpacks into the archive's own folder and returns the unzip result, so a failed unpack
		// also yields false.
		return Util.unzipFiles(strTargetFile, ConfigMgr.addSeparatorToPath(targetFile.getParent()));
	}

	/**
	 * Edits the two folders of the setup file and saves them.
	 */
	public static void doShowSetupMenu() {
		Properties properties = ConfigMgr.loadProperties();
		// With no loaded setup, the defaults are shown and become the saved settings on OK.
		if (properties == null) {
			properties = ConfigMgr.getDefaultProperties();
		}
		JTextField txtWorkingDirectory = new JTextField(properties.getProperty("WORKINGDIRECTORY"), 40);
		JTextField txtTaxonomyDirectory = new JTextField(properties.getProperty("TAXONOMYFILEDIRECTORY"), 40);
		int answer = JOptionPane.showConfirmDialog(null, 
				new Object[] { "Working directory:", txtWorkingDirectory, "Directory of the NCBI taxonomy files:", txtTaxonomyDirectory },
		        "Setup", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		// Settings are written only on OK; Cancel or closing the dialog leaves the setup file
		// unchanged.
		if (answer == JOptionPane.OK_OPTION) {
			properties.setProperty("WORKINGDIRECTORY", ConfigMgr.addSeparatorToPath(txtWorkingDirectory.getText().trim()));
			properties.setProperty("TAXONOMYFILEDIRECTORY", ConfigMgr.addSeparatorToPath(txtTaxonomyDirectory.getText().trim()));
			ConfigMgr.saveProperties(properties);
		}
	}

	public static void doShowContentOfWorkingDirectory(Properties properties) {
		String strWorkingDirectory = properties.getProperty("WORKINGDIRECTORY");
		// list() returns null when the path is not a readable directory; the view then shows an
		// empty text.
		String[] files = new File(strWorkingDirectory).list();
		StringBuilder content = new StringBuilder();
		if (files != null) {
			// list() gives no guaranteed order, so the names are sorted lexically before display.
			Arrays.sort(files);
			for (String file : files) {
				content.append(file + Globals.newLineChar);
			}
		}
		showText("Contents of " + strWorkingDirectory, content.toString());
	}

	public static void doShowHelpMenu() {
		showText("Help", Globals.getAppURL() + Globals.newLineChar + Globals.newLineChar + Globals.strUsageCmdLineMode);
	}

	public static void doShowAboutMenu() {
		JOptionPane.showMessageDialog(null, Globals.getLongAppName() + "\n" + Globals.getLongVersion() + "\n" + Globals.getAuthors() + "\n"
		        + Globals.getAppURL(), "About " + Globals.getAppName(), JOptionPane.INFORMATION_MESSAGE);
	}

	public static void doPerformExit() {
		System.exit(0);
	}

	private static void showText(String title, String text) {
		JTextArea txtArea = new JTextArea(text, 20, 70);
		txtArea.setEditable(false);
		JOptionPane.showMessageDialog(null, new JScrollPane(txtArea), title, JOptionPane.INFORMATION_MESSAGE);
	}
}
