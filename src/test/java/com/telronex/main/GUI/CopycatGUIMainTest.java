package com.telronex.main.GUI;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.telronex.main.ConfigMgr;

public class CopycatGUIMainTest {

	private final ArrayList<Object> comboItems = new ArrayList<Object>();

	@Test
	public void startWritesSetupFileLogsWelcomeAndListsExecutables() throws Exception {
		final CopycatGUIMain[] window = new CopycatGUIMain[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				window[0] = new CopycatGUIMain();
			}
		});
		assertTrue(new File(ConfigMgr.getSetupFileName()).exists());
		assertTrue(window[0].getTxtLogWindow().getText().contains("INFO: The working directory is: " 
				+ ConfigMgr.loadProperties().getProperty("WORKINGDIRECTORY")));
		collectComboItems(window[0].getContentPane());
		assertTrue(comboItems.contains("AxPcoords_linux"));
		assertTrue(comboItems.contains("AxParafit_linux"));
		window[0].dispose();
	}

	private void collectComboItems(Container container) {
		for (Component component : container.getComponents()) {
			if (component instanceof JComboBox) {
				for (int i = 0; i < ((JComboBox<?>) component).getItemCount(); i++)
					comboItems.add(((JComboBox<?>) component).getItemAt(i));
			} else if (component instanceof Container) {
				collectComboItems((Container) component);
			}
		}
	}
}
