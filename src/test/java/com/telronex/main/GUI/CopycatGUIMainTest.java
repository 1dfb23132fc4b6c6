/*
 * Opens the main window on the event thread and inspects it. The first test checks the setup file,
 * the welcome log line and the executables offered in combo boxes. The second swaps the back end
 * for a Mockito mock through reflection and clicks Generate!. Both walk the component tree once
 * after construction to collect combo box items and the Generate! button.
 */
package com.telronex.main.GUI;

import static org.junit.Assert.assertTrue;
import static org.mockito.AdditionalMatchers.aryEq;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.telronex.main.ConfigMgr;
import com.telronex.main.CopyCatMain;

public class CopycatGUIMainTest {

	/**
	 * Filled by collectComponents. JUnit makes a new test instance for each test method, so these
	 * start empty every time.
	 */
	private final ArrayList<Object> comboItems = new ArrayList<Object>();
	private AbstractButton generateButton;

	@Test
	public void startWritesSetupFileLogsWelcomeAndListsExecutables() throws Exception {
		CopycatGUIMain window = openWindow();
		assertTrue(new File(ConfigMgr.getSetupFileName()).exists());
		assertTrue(window.getTxtLogWindow().getText().contains("INFO: The working directory is: " 
				+ ConfigMgr.loadProperties().getProperty("WORKINGDIRECTORY")));
		assertTrue(comboItems.contains("AxPcoords_linux"));
		assertTrue(comboItems.contains("AxParafit_linux"));
		window.dispose();
	}

	@Test
	public void generateRemovesNoTaxaWhileThePromptStands() throws Exception {
		CopycatGUIMain window = openWindow();
		CopyCatMain backend = mock(CopyCatMain.class);
		when(backend.filterAssociationFile(anyBoolean(), anyInt(), any(), any(), any())).thenReturn(true);
		// The field is private, so reflection replaces it, and the click then reaches the mock
		// instead of real filtering.
		Field field = CopycatGUIMain.class.getDeclaredField("thisCopyCatInstance");
		field.setAccessible(true);
		field.set(window, backend);
		// The click runs on the event thread. Filtering may happen later, so verify waits up to
		// 5000 ms for the call.
		SwingUtilities.invokeAndWait(generateButton::doClick);
		// aryEq with an empty array shows that the untouched prompt text becomes no removal words.
		verify(backend, timeout(5000)).filterAssociationFile(anyBoolean(), anyInt(), any(), aryEq(new String[0]), any());
		window.dispose();
	}

	private CopycatGUIMain openWindow() throws Exception {
		// The one-element array lets the anonymous Runnable hand the window back out of
		// invokeAndWait.
		final CopycatGUIMain[] window = new CopycatGUIMain[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				window[0] = new CopycatGUIMain();
			}
		});
		collectComponents(window[0].getContentPane());
		return window[0];
	}

	private void collectComponents(Container container) {
		for (Component component : container.getComponents()) {
			// A combo box's items are read directly, without descending into its child components.
			if (component instanceof JComboBox) {
				for (int i = 0; i < ((JComboBox<?>) component).getItemCount(); i++)
					comboItems.add(((JComboBox<?>) component).getItemAt(i));
			} else if (component instanceof AbstractButton && "Generate!".equals(((AbstractButton) component).getText())) {
				generateButton = (AbstractButton) component;
			} else if (component instanceof Container) {
				collectComponents((Container) component);
			}
		}
	}
}
