package com.telronex.main.GUI;

import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import com.telronex.main.CopyCatMain;

/**
 * Shows the outcome of resolving an association file: a row per association with the names and
 * the NCBI taxon IDs found for them.
 */
public class ResolvedAssociationFileDialog {

	public static void initDialog(CopyCatMain copyCatInstance, ArrayList<String[]> resolvedAssociations) {
		JDialog dialog = new JDialog();
		dialog.setTitle("Resolved Association File: " + copyCatInstance.getStrResolvedAssociationFile());
		dialog.getContentPane().add(new JScrollPane(new JTable(resolvedAssociations.toArray(new String[0][]), 
				new String[] { "Host", "Host Taxon ID", "Parasite", "Parasite Taxon ID" })));
		dialog.setSize(760, 400);
		dialog.setLocationRelativeTo(null);
		dialog.setVisible(true);
	}
}
