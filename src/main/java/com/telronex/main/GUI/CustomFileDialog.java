package com.telronex.main.GUI;

import java.util.Properties;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * A modal file chooser opened in the working directory. The dialog type is JFileChooser's (0
 * opens). When called off the event thread, the chooser is shown on it and this thread waits.
 */
public class CustomFileDialog {

	private String selectedFileName;

	public CustomFileDialog(final int dialogType, final Properties properties) {
		Runnable showChooser = new Runnable() {
			public void run() {
				JFileChooser chooser = new JFileChooser(properties.getProperty("WORKINGDIRECTORY"));
				chooser.setDialogType(dialogType);
				if (chooser.showDialog(null, null) == JFileChooser.APPROVE_OPTION) {
					selectedFileName = chooser.getSelectedFile().getAbsolutePath();
				}
			}
		};
		try {
			if (SwingUtilities.isEventDispatchThread())
				showChooser.run();
			else
				SwingUtilities.invokeAndWait(showChooser);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The chosen file's path, or null when the dialog was cancelled.
	 */
	public String getSelectedFileName() {
		return selectedFileName;
	}
}
