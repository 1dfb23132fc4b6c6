/*
 * Builds the main Swing window of the cophylogenetic workflow: a menu bar and, above a read-only
 * log area, three tabs covering preprocessing, AxParafit setup and run, and evaluation of results.
 * Each action button reads its inputs from the widgets and hands them to one shared CopyCatMain
 * backend through a SwingWorker. The worker shows a wait cursor while it runs and appends a
 * success or failure line to the log when it finishes. Several menu items keep their on/off state
 * only in their own label text, which the run handlers test for "active". The backend is created
 * only after every widget exists. The two Step 7 buttons start disabled and are switched on by a
 * successful validation.
 */
package com.telronex.main.GUI;

import com.telronex.main.ConfigMgr;
import com.telronex.main.CopyCatMain;
import com.telronex.main.MenuOptionsMgr;
import com.telronex.misc.Globals;
import com.telronex.misc.SwingWorker;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.text.DefaultCaret;

/**
 * The constructor assembles the window in a fixed order: look and feel, menus through initGUI, the
 * setup-file check, then the nesting scroll pane → split pane → tabs → step panels, and finally
 * the backend that all listeners call.
 */
public class CopycatGUIMain extends javax.swing.JFrame 
{
	private static final long serialVersionUID = -698818168984469879L;
	/**
	 * Used both as the initial text of the taxa-removal field and as the sentinel the Generate
	 * handler compares against, so editing this one constant changes both places together.
	 */
	private static final String BLACKLIST_PROMPT = "Enter host/parasite taxa which shall be removed!";
	
	/**
	 * Holds only the most recently started background job. Every action button assigns a fresh
	 * worker here, and assigning a new one does not stop a worker that is still running.
	 */
	private SwingWorker worker;
	
	private JMenuItem mnuItemHelp;
	private JMenu jMenu_Options;
	private JScrollPane jScrollPane1;
	private JPanel jPanelTab3;
	private JPanel jPanelTab1;
		/**
		 * Created in getJScrollPane2 during construction, not in initGUI. Every finished worker
		 * appends a line to it, and writeStdOutToCopycatMessageLog checks it for null before
		 * appending.
		 */
		private JTextArea txtLogWindow;
	private JTabbedPane jTabbedPane1;
	private JPanel jPanelTab2;
	private JPanel jPanel1;
	private JSplitPane jSplitPane1;
	private JPanel jPanel16;
	private JPanel jPanel15;
	private JPanel jPanel14;
		private JButton btnAssoTableForResolving;
		private JLabel jLabel2;
		private JLabel jLabel1;
		private JButton btnSelectAssoFileForBSD;
		private JButton btnStatistics;
	/**
	 * Its label doubles as a flag. The Start and Pack handlers pass true for global-only analysis
	 * when the label contains "(active)".
	 */
	private JMenuItem mnuItemGlobalSignificanceAnalysis;
	private JMenuItem mnuItemAbout;
	/**
	 * Its label doubles as a flag. The Validate and Start handlers test it with
	 * contains("active"); the base label "Use Equal Branch Lengths" does not contain that word, so
	 * only the toggled label reads as on.
	 */
	private JMenuItem mnuItemUseEqualBranchLengths;
	private JMenu jMenu_Help;
	private JMenuItem mnuItemShowSetup;
	private JSeparator jSeparator4;
	/**
	 * The label is the state: " (active)" appended means strict filtering is on. The Generate
	 * handler reads this label when its worker runs.
	 */
	private JMenuItem mnuItemStrictFiltering;
	private JMenu jMenu_Setup;
	private JMenuItem mnuItemShowContents;
	private JComboBox cboAxParafit;
	private JComboBox cboAxPcoords;
	private JLabel jLabel10;
	private JLabel jLabel9;
	private JPanel jPanel19;
	private JButton btnParafitOutputForEval;
	private JButton btnEvaluateParafitResults;
	private JLabel lblParafitOutputFile;
	private JLabel lblHostDistFile;
	private JLabel lblParasiteDistFile;
	private JScrollPane jScrollPane_IL;
	private JScrollPane jScrollPane2;
	private JButton btnHostSelectParafitEvaluation;
	private JButton btnParaSelectParafitEvaluation;
	private JLabel jLabel5;
	private JPanel jPanelStep7;
		private JButton btnValidate;
		private JButton btnPackAllFiles;
		private JButton btnStartLocalRun;
	private JButton btnParaInputFileForParafitRun;
	private JComboBox cboTypeParaInput;
	private JButton btnHostInputFileForParafitRun;
	private JComboBox cboTypeHostInput;
	private JButton btnAssoFileForParafitRun;
	private JComboBox cboCorrectionMethod;
	private JComboBox cboNumPermutations;
	private JLabel jLabel4;
	private JLabel jLabel3;
	private JTextField txtBlacklistedTaxa;
	private JCheckBox chkViruses;
	private JCheckBox chkVertebrates;
	private JCheckBox chkEnvironmentalSamples;
	private JCheckBox chkSynthetic;
	private JCheckBox chkPhages;
	private JCheckBox chkUnassigned;
	private JCheckBox chkPlants;
	private JCheckBox chkPrimates;
	private JCheckBox chkRodents;
	private JCheckBox chkMammals;
	private JCheckBox chkInvertebrates;
	private JCheckBox chkBacteria;
	/**
	 * Groups "Leave as-is" and "Compress …", so selecting one radio button clears the other.
	 */
	private ButtonGroup buttonGroupRemovalOfTaxa;
	private JComboBox cboCompressionRank;
	private JRadioButton btnRadioDoCompressRank;
	private JRadioButton btnRadioNoCompression;
	private JButton btnGenerateTaxaLists;
	private JPanel jPanel17;
	private JMenu jMenu_View;
	private JMenuItem mnuItemDownload;
	private JSeparator jSeparator2;
	private JPanel jPanel13;
	private JPanel jPanel12;
	private JPanel jPanel11;
	private JPanel jPanel10;
	private JPanel jPanel9;
	private JPanel jPanel8;
	private JPanel jPanel7;
	private JPanel jPanel6;
	private JPanel jPanelStep6;
	private JPanel jPanel4;
	private JPanel jPanel3;
	private JPanel jPanel2;
	private JSeparator jSeparator1;
	private JMenuItem mnuItemExit;
	private JSeparator jSeparator3;
	private JMenuItem mnuItemTransferContent;
	private JMenu jMenu_File;
	private JMenuBar jMenuBar1;
	/**
	 * Set to this in the constructor. The anonymous workers use it to switch the window cursor.
	 */
	private JFrame thisFrame;
	
	/**
	 * Stays null until near the end of the constructor. Listeners can fire only after main has
	 * shown the frame, and by then it has been assigned, unless initCopyCatMain returned null.
	 */
	private CopyCatMain thisCopyCatInstance;
	/**
	 * Assigned in main only after the frame has been made visible and sized, so it is still null
	 * while the constructor runs.
	 */
	private static CopycatGUIMain thisGUIInstance;
	
	/**
	 * Lets other code append to the log. The value is non-null once the constructor has passed its
	 * getJScrollPane2 call.
	 */
	public JTextArea getTxtLogWindow() {
		return txtLogWindow;
	}

	public void setTxtLogWindow(JTextArea txtLogWindow) {
	}

	/**
	 * Creates and shows the window on the event dispatch thread through invokeLater. All
	 * construction, including a possible exit on a missing setup file, happens inside that
	 * runnable.
	 */
	public static void main(String[] args) 
	{
		SwingUtilities.invokeLater(new Runnable() 
		{
			public void run() 
			{
				 CopycatGUIMain inst = new CopycatGUIMain();
								
				// The frame is centred while its size is still the 786x787 set in the constructor.
				// The later setSize to 905x747 keeps the top-left corner in place, so the final
				// window is centred only approximately.
				inst.setLocationRelativeTo(null);
				inst.setVisible(true);
				inst.setPreferredSize(new Dimension(905, 747));
				inst.setMinimumSize(new Dimension(930, 747));
				inst.setLocationByPlatform(false);
				inst.setSize(905, 747);
				
				thisGUIInstance = inst;
			}
		});
	}

	/**
	 * Runs the look-and-feel switch first so that every widget created afterwards picks it up.
	 * initGUI then builds the menus. If the setup-file check fails, the process ends here. Only
	 * after the widget tree is complete is the backend created, so initCopyCatMain receives a
	 * frame whose log area already exists.
	 */
	public CopycatGUIMain() 
	{
		super();
		
		try
		{
			// A failure to apply the system look and feel only prints the stack trace, and the
			// default look and feel stays in use.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		initGUI();
		
		// This runs after the menus exist but before any tab is built. Without a valid setup file
		// the user sees an error dialog and the JVM exits with status 0 before the backend is ever
		// created.
		if(!CopyCatMain.doesValidSetupFileExist())
		{
			JOptionPane.showMessageDialog(
					null,
					"Error: Copycat was not able to create a default configuration file!" +
					"\nPlease, check read/write access of the installation folder!", 
					"File not found!", 
					JOptionPane.ERROR_MESSAGE);
			
			System.exit(0);
		}
		else
		{
			System.out.println("Found a valid setup file!");
		}
		
		thisFrame = this;
		{
			// Provisional size; main replaces it with 905x747 once the frame is shown.
			this.setSize(786, 787);
			{
				jScrollPane1 = new JScrollPane();
				// The JFrame content pane uses BorderLayout, so CENTER gives the scroll pane all
				// of the window below the menu bar.
				getContentPane().add(jScrollPane1,BorderLayout.CENTER);
				jScrollPane1.setPreferredSize(new java.awt.Dimension(784, 718));
				jScrollPane1.setSize(738, 644);
				{
					jSplitPane1 = new JSplitPane();
					jScrollPane1.setViewportView(jSplitPane1);
					// In a vertical split, the TOP constraint used further down puts the tabs
					// above and RIGHT puts the log panel below. The divider starts 600 pixels from
					// the top, leaving the rest for the log.
					jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);
					jSplitPane1.setDividerLocation(600);
					jSplitPane1.setPreferredSize(new java.awt.Dimension(734, 578));
					{
						jPanel1 = new JPanel();
						GridLayout jPanel1Layout = new GridLayout(1, 1);
						jPanel1Layout.setHgap(5);
						jPanel1Layout.setVgap(5);
						jPanel1Layout.setColumns(1);
						jPanel1.setLayout(jPanel1Layout);
						// For a vertical split, RIGHT sets the component shown below the divider.
						jSplitPane1.add(jPanel1, JSplitPane.RIGHT);
						jPanel1.setPreferredSize(new java.awt.Dimension(732, 66));
						// Called for its side effect: it creates txtLogWindow and its scroll pane
						// and adds them to jPanel1. The return value is ignored.
						getJScrollPane2();
					}
					{
						jTabbedPane1 = new JTabbedPane();
						// TOP sets the split pane's first component, which in a vertical split is
						// shown above the divider.
						jSplitPane1.add(jTabbedPane1, JSplitPane.TOP);
						jTabbedPane1.setPreferredSize(new java.awt.Dimension(732, 594));
						jTabbedPane1.setSize(732, 477);
						{
							jPanelTab1 = new JPanel();
							jTabbedPane1.addTab("1. Preprocessing of Input Data", null, jPanelTab1, null);
							{
								GridBagLayout jPanelTab1Layout = new GridBagLayout();
								// The three step panels sit in rows 0 to 2. All rows carry equal
								// weight, so any extra height is shared evenly between them.
								jPanelTab1Layout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1};
								jPanelTab1Layout.rowHeights = new int[] {7, 7, 7, 7};
								jPanelTab1Layout.columnWeights = new double[] {0.1};
								jPanelTab1Layout.columnWidths = new int[] {7};
								jPanelTab1.setLayout(jPanelTab1Layout);
								jPanelTab1.setPreferredSize(new java.awt.Dimension(742, 574));
								{
									jPanel4 = new JPanel();
									FlowLayout jPanel4Layout = new FlowLayout();
									jPanel4Layout.setAlignment(FlowLayout.LEFT);
									jPanel4.setLayout(jPanel4Layout);
									// The arguments are gridx 0, gridy 0, one cell wide and one
									// cell high, zero weights, anchored north-west and filling
									// both directions, with no insets or padding. The later panels
									// repeat this pattern and change only gridy.
									jPanelTab1.add(jPanel4, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
									jPanel4.setBorder(BorderFactory.createTitledBorder("Step 1: Resolve Association File (optional)"));
									jPanel4.setPreferredSize(new java.awt.Dimension(727, 63));
									jPanel4.setSize(711, 50);
									{
										btnAssoTableForResolving = new JButton();
										jPanel4.add(btnAssoTableForResolving);
										btnAssoTableForResolving.setText("Select Association File ...");
										btnAssoTableForResolving.addActionListener(new ActionListener() {
											public void actionPerformed(ActionEvent evt) 
											{
																								
												// construct performs the backend call and returns
												// its result, and finished reads that result back
												// through get(). Here a null list is the only
												// failure signal; any non-null list, even an empty
												// one, counts as success and opens the results
												// dialog.
												worker = new SwingWorker()
											    {
											      public Object construct()
											      {
											    	// The wait cursor is set as the work begins and
											    	// reset to the default cursor in finished, whatever
											    	// the outcome.
											    	thisFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
											    	  
											        return thisCopyCatInstance.doResolveAssociationFile();
											      }

											      public void finished() 
											      { 
											    	// Unchecked cast of the construct result; a null
											    	// result passes the cast and selects the failure
											    	// branch below.
											    	ArrayList<String[]> retVal = (ArrayList<String[]>)get();  
											              					    	
											        // reset cursor
											    	thisFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
											    	
											    	if(retVal != null)
											    	{
											    		txtLogWindow.append(Globals.newLineChar + "Resolving step finished successfully!");
											    		
											    		// show results dialog
											    		ResolvedAssociationFileDialog.initDialog(thisCopyCatInstance, retVal);
											    	}
											    	else
											    	{
											    		txtLogWindow.append(Globals.newLineChar + "Resolving step failed!");
											    	}
											  	  }
											    };

											    worker.start();
											}
										});
									}
								}
								{
									jPanel3 = new JPanel();
									// Five columns and three rows. max(p;5dlu) takes the larger of
									// the component's preferred size and 5 dialog units. Empty
									// columns 1, 2 and 4 therefore stay 5dlu wide, the labels sit
									// in the fixed 145dlu column 3 and the buttons in the 104dlu
									// column 5.
									FormLayout jPanel3Layout = new FormLayout(
										"max(p;5dlu), max(p;5dlu), 145dlu, max(p;5dlu), 104dlu", 
										"max(p;5dlu), max(p;5dlu), max(p;5dlu)");
									jPanel3.setLayout(jPanel3Layout);
									jPanelTab1.add(jPanel3, new GridBagConstraints(
										0, 
										1, 
										1, 
										1, 
										0.0, 
										0.0, 
										GridBagConstraints.NORTHWEST, 
										GridBagConstraints.BOTH, 
										new Insets(0, 0, 0, 0), 
										0, 
										0));
									jPanel3.setBorder(BorderFactory.createTitledBorder("Step 2: Statistics (optional)"));
									jPanel3.setPreferredSize(new java.awt.Dimension(727, 90));
									jPanel3.setSize(711, 40);
									{
										btnStatistics = new JButton();
										// "5, 1, 1, 1" places the button at column 5, row 1,
										// spanning one column and one row. Row 2 stays empty as a
										// spacer between the two buttons.
										jPanel3.add(btnStatistics, new CellConstraints("5, 1, 1, 1, default, default"));
										btnStatistics.setText("Select Association File ...");
										
										btnStatistics.addActionListener(new ActionListener() {
											public void actionPerformed(ActionEvent evt) 
											{
												worker = new SwingWorker()
											    {
											      public Object construct()
											      {
											    	thisFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
											    	  
											        return thisCopyCatInstance.computeStatisticOnSystematicDivisions();
											      }

											      public void finished() 
											      { 
											    	// The result is parsed through its text:
											    	// Boolean.TRUE gives "true" and therefore true,
											    	// while any other text, such as "false" or "0",
											    	// gives false.
											    	Boolean retVal = new Boolean(get().toString());  
											              					    	
											        // reset cursor
											    	thisFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
											    	
											    	if(retVal)
											    	{
											    		txtLogWindow.append(Globals.newLineChar + "Distribution computed successfully!");
											    	}
											    	else
											    	{
											    		txtLogWindow.append(Globals.newLineChar + "Computation of distribution failed!");
											    	}
											  	  }
											    };

											    worker.start();
											}
										});
									}
									{
										btnSelectAssoFileForBSD = new JButton();
										jPanel3.add(btnSelectAssoFileForBSD, new CellConstraints("5, 3, 1, 1, default, default"));
										btnSelectAssoFileForBSD.setText("Select Association File ...");
										btnSelectAssoFileForBSD.addActionListener(new ActionListener() {
											public void actionPerformed(ActionEvent evt) 
											{
												worker = new SwingWorker()
											    {
											      public Object construct()
											      {
											    	thisFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
											    	  
											        // The same worker pattern as the statistics button,
											        // calling the broken-stick computation instead.
											        return thisCopyCatInstance.computeBrokenStickDistribution();
											      }

											      public void finished() 
											      { 
											    	Boolean retVal = new Boolean(get().toString());  
											              					    	
											        // reset cursor
											    	thisFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
											    	
											    	if(retVal)
											    	{
											    		txtLogWindow.append(Globals.newLineChar + "BSD step finished successfully!");
											    	}
											    	else
											    	{
											    		txtLogWindow.append(Globals.newLineChar + "BSD step failed!");
											    	}
											  	  }
											    };

											    worker.start();
											}
										});
									}
									{
										jLabel1 = new JLabel();
										jPanel3.add(jLabel1, new CellConstraints("3, 1, 1, 1, default, default"));
										jLabel1.setText("Compute Distribution of Host/Parasite Taxa:");
									}
									{
										jLabel2 = new JLabel();
										jPanel3.add(jLabel2, new CellConstraints("3, 3, 1, 1, default, default"));
										jLabel2.setText("Show Broken-Stick Distribution:");
									}
								}
								{
									jPanel2 = new JPanel();
									jPanelTab1.add(jPanel2, new GridBagConstraints(
										0, 
										2, 
										1, 
										1, 
										0.0, 
										0.0, 
										GridBagConstraints.NORTHWEST, 
										GridBagConstraints.BOTH, 
										new Insets(0, 0, 0, 0), 
										0, 
										0));
									BoxLayout jPanel2Layout = new BoxLayout(jPanel2, javax.swing.BoxLayout.Y_AXIS);
									jPanel2.setLayout(jPanel2Layout);
									// A titled border wrapped around an empty titled border, so
									// the step title is drawn on an outer frame.
									jPanel2.setBorder(
										BorderFactory.createTitledBorder(
										BorderFactory.createTitledBorder(null, "", TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION), 
										"Step 3: Filter Parasite/Host Associations - Creating Parasite/Host Taxa Lists", 
										TitledBorder.LEADING, 
										TitledBorder.DEFAULT_POSITION));
									jPanel2.setPreferredSize(new java.awt.Dimension(727, 399));
									{
										jPanel16 = new JPanel();
										// Twelve columns and four rows. The checkboxes use the
										// even columns 2 to 12 in rows 1 and 3, which gives six
										// columns of two boxes each, with narrow spacer columns
										// and rows in between.
										FormLayout jPanel16Layout = new FormLayout(
											"max(p;5dlu), max(p;5dlu), max(p;5dlu), max(p;5dlu), max(p;10px), max(p;10px), max(p;10px), max(p;10px), max(p;10px), max(p;10px), max(p;10px), max(p;10px)", 
											"max(p;5dlu), max(p;5dlu), max(p;5dlu), max(p;5dlu)");
										jPanel16.setLayout(jPanel16Layout);
										jPanel2.add(jPanel16);
										jPanel16.setBorder(
											BorderFactory.createTitledBorder(
												null, 
												"Exclusion of Certain Systematic Divisions - by NCBI Definition (optional)", 
												TitledBorder.LEADING, 
												TitledBorder.DEFAULT_POSITION));
										jPanel16.setPreferredSize(new java.awt.Dimension(754, 80));
										jPanel16.setSize(691, 60);
										// The order of these add calls, not their grid positions,
										// is the order getComponents returns. That order in turn
										// fixes the order of the division names sent by the
										// Generate handler.
										jPanel16.add(getChkBacteria(), new CellConstraints("2, 1, 1, 1, default, default"));
										jPanel16.add(getChkInvertebrates(), new CellConstraints("4, 1, 1, 1, default, default"));
										jPanel16.add(getChkMammals(), new CellConstraints("6, 1, 1, 1, default, default"));
										jPanel16.add(getChkRodents(), new CellConstraints("6, 3, 1, 1, default, default"));
										jPanel16.add(getChkPrimates(), new CellConstraints("4, 3, 1, 1, default, default"));
										jPanel16.add(getChkPlants(), new CellConstraints("2, 3, 1, 1, default, default"));
										jPanel16.add(getChkUnassigned(), new CellConstraints("10, 3, 1, 1, default, default"));
										jPanel16.add(getChkPhages(), new CellConstraints("8, 1, 1, 1, default, default"));
										jPanel16.add(getChkSynthetic(), new CellConstraints("8, 3, 1, 1, default, default"));
										jPanel16.add(getChkEnvironmentalSamples(), new CellConstraints("12, 3, 1, 1, default, default"));
										jPanel16.add(getChkVertebrates(), new CellConstraints("10, 1, 1, 1, default, default"));
										jPanel16.add(getChkViruses(), new CellConstraints("12, 1, 1, 1, default, default"));

									}
									{
										jPanel14 = new JPanel();
										jPanel2.add(jPanel14);
										// The radio buttons go in columns 3 and 5 and the rank
										// combo in the 54dlu column 7. Row 2 is unused.
										FormLayout jPanel14Layout = new FormLayout(
											"max(p;5dlu), max(p;5dlu), 68dlu, max(p;5dlu), 164dlu, max(p;10px), 54dlu, 29dlu, max(p;10px)", 
											"max(p;5dlu), max(p;5dlu)");
										jPanel14.setLayout(jPanel14Layout);
										jPanel14.setPreferredSize(new java.awt.Dimension(707, 51));
										jPanel14.setBorder(BorderFactory.createTitledBorder("Associations: Level of Detail (optional)"));
										jPanel14.setSize(691, 40);
										{
											btnRadioNoCompression = new JRadioButton();
											jPanel14.add(btnRadioNoCompression, new CellConstraints("3, 1, 1, 1, default, default"));
											btnRadioNoCompression.setText("Leave as-is");
											
											getButtonGroupRemovalOfTaxa().add(btnRadioNoCompression);
											// No compression is the default, so the compression
											// level sent is 0 until the user picks the other radio
											// button.
											btnRadioNoCompression.setSelected(true);
										}
										{
											btnRadioDoCompressRank = new JRadioButton();
											jPanel14.add(btnRadioDoCompressRank, new CellConstraints("5, 1, 1, 1, default, default"));
											btnRadioDoCompressRank.setText("Compress Associations to the Following Rank:");
											
											getButtonGroupRemovalOfTaxa().add(btnRadioDoCompressRank);
										}
										{
											// Only these two ranks exist. The Generate handler
											// maps "genus" to level 2 and every other item, here
											// only "family", to level 1.
											ComboBoxModel cboCompressionRankModel = 
													new DefaultComboBoxModel(
															new String[] { "genus", "family"});
											cboCompressionRank = new JComboBox();
											jPanel14.add(cboCompressionRank, new CellConstraints("7, 1, 1, 1, default, default"));
											cboCompressionRank.setModel(cboCompressionRankModel);
										}
									}
									{
										jPanel15 = new JPanel();
										FlowLayout jPanel15Layout = new FlowLayout();
										jPanel15Layout.setAlignment(FlowLayout.LEFT);
										jPanel15.setLayout(jPanel15Layout);
										jPanel2.add(jPanel15);
										jPanel15.setBorder(BorderFactory.createTitledBorder("Removal of Specific Taxa (optional)"));
										jPanel15.setPreferredSize(new java.awt.Dimension(754, 82));
										jPanel15.setSize(691, 40);
										jPanel15.setOpaque(false);
										{
											// The lazy getter creates the field with the prompt
											// text as its content.
											jPanel15.add(getTxtBlacklistedTaxa());
										}
									}
									{
										jPanel17 = new JPanel();
										FlowLayout jPanel17Layout = new FlowLayout();
										jPanel17Layout.setAlignment(FlowLayout.LEFT);
										jPanel17.setLayout(jPanel17Layout);
										jPanel2.add(jPanel17);
										jPanel17.setBorder(BorderFactory.createTitledBorder("Generation of Both Host and Parasite Taxa Lists"));
										jPanel17.setPreferredSize(new java.awt.Dimension(754, 76));
										jPanel17.setSize(691, 40);
										{
											btnGenerateTaxaLists = new JButton();
											jPanel17.add(btnGenerateTaxaLists);
											btnGenerateTaxaLists.setText("Generate!");
											btnGenerateTaxaLists.addActionListener(new ActionListener() {
												public void actionPerformed(ActionEvent evt) 
												{
													// Division names are collected at click time, before
													// the worker starts, so ticking boxes afterwards
													// does not change the running job. The strict flag,
													// the radio buttons, the combo and the text field,
													// by contrast, are read later inside construct.
													ArrayList<String> selectedDivisions = new ArrayList<String>();
													
													for(int i = 0; i < jPanel16.getComponents().length; i++)
													{
														// Every child of jPanel16 is cast to JCheckBox.
														// Adding any other kind of component to that panel
														// would make this cast throw.
														JCheckBox chkBox = (JCheckBox)jPanel16.getComponents()[i];
														
														if(chkBox.isSelected())
														{
															// The label text is sent exactly as shown. With the
															// defaults the list is ["Unassigned", "Synthetic",
															// "Environmental samples"], in add order and with
															// the space in the last name kept.
															selectedDivisions.add(chkBox.getText());
														}
													}
													
													worker = new SwingWorker()
												    {
												      public Object construct()
												      {
												    	thisFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
												    	
												       // The strict flag depends only on the menu text
												       // carrying "(active)". Compression level is 0 for
												       // "Leave as-is", 2 for "genus" and 1 for "family".
												       // For example, choosing compress plus "family" sends
												       // 1. The taxa field is split on single spaces, so "a
												       // b" yields {"a", "", "b"}; the untouched prompt yields
												       // no taxa. The rank name is passed even when no
												       // compression is chosen.
												       return thisCopyCatInstance.filterAssociationFile(
												    		mnuItemStrictFiltering.getText().contains("(active)"),
												    		(btnRadioNoCompression.isSelected() ? 0 : (cboCompressionRank.getSelectedItem().toString().equals("genus") ? 2 : 1)), /* compression level */
												    		selectedDivisions,
												    		txtBlacklistedTaxa.getText().equals(BLACKLIST_PROMPT) ? new String[0] : txtBlacklistedTaxa.getText().split(" "),
												    		cboCompressionRank.getSelectedItem().toString());
												      }

												      public void finished() 
												      { 
												    	// The same text-to-Boolean parse as the other
												    	// workers: only the text "true", in any letter case,
												    	// counts as success.
												    	Boolean retVal = new Boolean(get().toString());  
												              					    	
												        // reset cursor
												    	thisFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
												    	
												    	if(retVal)
												    	{
												    		txtLogWindow.append(Globals.newLineChar + "Association list has been filtered successfully!");
												    	}
												    	else
												    	{
												    		txtLogWindow.append(Globals.newLineChar + "Error: Association list has not been filtered!");
												    	}
												  	  }
												    };

												    worker.start();
												}
											});
										}
									}
								}
							}
						}
						{
							jPanelTab2 = new JPanel();
							// Step panels 1 to 5 each span all four grid columns in rows 0 to 4.
							// Steps 6 and 7 share row 5.
							jTabbedPane1.addTab("2. Configuration and Execution of AxParafit", null, jPanelTab2, null);
							{
								GridBagLayout jPanelTab2Layout = new GridBagLayout();
								// Six rows and four columns, all with equal weight, so spare space
								// is spread evenly.
								jPanelTab2Layout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1, 0.1, 0.1};
								jPanelTab2Layout.rowHeights = new int[] {7, 7, 7, 7, 7, 7};
								jPanelTab2Layout.columnWeights = new double[] {0.1, 0.1, 0.1, 0.1};
								jPanelTab2Layout.columnWidths = new int[] {7, 7, 7, 7};
								jPanelTab2.setLayout(jPanelTab2Layout);
								jPanelTab2.setPreferredSize(new java.awt.Dimension(727, 566));
								{
									jPanel8 = new JPanel();
									// Row 2 is a fixed 3dlu gap between the permutation row and
									// the correction-method row. Labels sit in the 152dlu column 2
									// and combos in the 86dlu column 4.
									FormLayout jPanel8Layout = new FormLayout(
										"max(p;5dlu), 152dlu, max(p;5dlu), 86dlu", 
										"max(p;5dlu), 3dlu, max(p;5dlu)");
									jPanel8.setLayout(jPanel8Layout);
									
									// The executable chooser takes row 0 across all four columns,
									// above the parameter panel in row 1.
									jPanelTab2.add(getJPanel19(), new GridBagConstraints(
										0, 
										0, 
										4, 
										1, 
										0.0, 
										0.0, 
										GridBagConstraints.NORTHWEST, 
										GridBagConstraints.BOTH, 
										new Insets(0, 0, 0, 0), 
										0, 
										0));
									
									jPanelTab2.add(jPanel8, new GridBagConstraints(
										0, 
										1, 
										4, 
										1, 
										0.0, 
										0.0, 
										GridBagConstraints.NORTHWEST, 
										GridBagConstraints.BOTH, 
										new Insets(0, 0, 0, 0), 
										0, 
										0));
									jPanel8.setBorder(BorderFactory.createTitledBorder("Step 2: Specify Parameters for AxParafit/AxPcoords"));
									jPanel8.setPreferredSize(new java.awt.Dimension(728, 83));
									{
										jPanel8.add(getJLabel3(), new CellConstraints("2, 1, 1, 1, default, default"));
										
										
									}
									{
										jPanel8.add(getJLabel4(), new CellConstraints("2, 3, 1, 1, default, default"));
										
									}
									{
										
										jPanel8.add(getCboNumPermutations(), new CellConstraints("4, 1, 1, 1, default, default"));
									}
									{
										jPanel8.add(getCboCorrectionMethod(), new CellConstraints("4, 3, 1, 1, default, default"));
									}
								}
								{
									jPanel9 = new JPanel();
									FormLayout jPanel9Layout = new FormLayout(
										"max(p;5dlu), max(p;5dlu), max(p;5dlu), max(p;5dlu)", 
										"max(p;5dlu), max(p;5dlu), max(p;5dlu), max(p;5dlu)");
									jPanel9.setLayout(jPanel9Layout);
									jPanelTab2.add(jPanel9, new GridBagConstraints(
										0, 
										2, 
										4, 
										1, 
										0.0, 
										0.0, 
										GridBagConstraints.NORTHWEST, 
										GridBagConstraints.BOTH, 
										new Insets(0, 0, 0, 0), 
										0, 
										0));
									jPanel9.setBorder(BorderFactory.createTitledBorder("Step 3: Specification of Association File"));
									jPanel9.setPreferredSize(new java.awt.Dimension(728, 63));
									{
										// Column 3 of the four max(p;5dlu) columns, in row 2. The
										// other cells stay empty, so the button is inset from the
										// border.
										jPanel9.add(getBtnAssoFileForParafitRun(), new CellConstraints("3, 2, 1, 1, default, default"));
									}
								}
								{
									jPanel7 = new JPanel();
									FormLayout jPanel7Layout = new FormLayout(
										"max(p;5dlu), 167dlu, 21dlu, max(p;5dlu)", 
										"max(p;5dlu), max(p;5dlu)");
									jPanel7.setLayout(jPanel7Layout);
									jPanelTab2.add(jPanel7, new GridBagConstraints(
										0, 
										3, 
										4, 
										1, 
										0.0, 
										0.0, 
										GridBagConstraints.NORTHWEST, 
										GridBagConstraints.BOTH, 
										new Insets(0, 0, 0, 0), 
										0, 
										0));
									jPanel7.setBorder(BorderFactory.createTitledBorder("Step 4: Generation of Host Distance Matrix"));
									jPanel7.setPreferredSize(new java.awt.Dimension(728, 68));
									{
										
										// The combo's selected index is sent to the backend as the
										// host input type when a file is picked and again when the
										// run starts.
										jPanel7.add(getCboTypeHostInput(), new CellConstraints("2, 2, 1, 1, default, default"));
									}
									{
										
										jPanel7.add(getBtnHostInputFileForParafitRun(), new CellConstraints("4, 2, 1, 1, default, default"));
										
									}
								}
								{
									jPanel6 = new JPanel();
									FormLayout jPanel6Layout = new FormLayout(
										"max(p;5dlu), 167dlu, 21dlu, max(p;5dlu)", 
										"max(p;5dlu), max(p;5dlu), max(p;5dlu), max(p;5dlu)");
									jPanel6.setLayout(jPanel6Layout);
									jPanelTab2.add(jPanel6, new GridBagConstraints(
										0, 
										4, 
										4, 
										1, 
										0.0, 
										0.0, 
										GridBagConstraints.NORTHWEST, 
										GridBagConstraints.BOTH, 
										new Insets(0, 0, 0, 0), 
										0, 
										0));
									jPanel6.setBorder(BorderFactory.createTitledBorder("Step 5: Generation of Parasite Distance Matrix"));
									jPanel6.setPreferredSize(new java.awt.Dimension(728, 65));
									{
										
										jPanel6.add(getCboTypeParaInput(), new CellConstraints("2, 2, 1, 1, default, default"));
									}
									{
										
										jPanel6.add(getBtnParaInputFileForParafitRun(), new CellConstraints("4, 2, 1, 1, default, default"));
										
									}
								}
								{
									jPanelStep6 = new JPanel();
									FormLayout jPanelStep6Layout = new FormLayout(
											"max(p;5dlu), 60dlu, 88dlu, max(p;5dlu)", 
											"max(p;5dlu), max(p;5dlu)");
									jPanelStep6.setLayout(jPanelStep6Layout);
									// Step 6 occupies column 0 only, and Step 7 starts at column 1
									// with a width of 8, so the two panels appear side by side in
									// the last row.
									jPanelTab2.add(jPanelStep6, new GridBagConstraints(
										0, 
										5, 
										1, 
										1, 
										0.0, 
										0.0, 
										GridBagConstraints.NORTHWEST, 
										GridBagConstraints.BOTH, 
										new Insets(0, 0, 0, 0), 
										0, 
										0));
									jPanelTab2.add(getJPanelStep7(), new GridBagConstraints(
										1, 
										5, 
										8, 
										1, 
										0.0, 
										0.0, 
										GridBagConstraints.NORTHWEST, 
										GridBagConstraints.BOTH, 
										new Insets(0, 0, 0, 0), 
										0, 
										0));
									jPanelStep6.setBorder(BorderFactory.createTitledBorder("Step 6: Input Data Validation"));
									jPanelStep6.setPreferredSize(new java.awt.Dimension(728, 69));
									{
										// Column 2 (60dlu), row 2. Row 1 and column 1 are small
										// spacer cells.
										jPanelStep6.add(getBtnValidate(), new CellConstraints("2, 2, 1, 1, default, default"));
										
									}
								}
							}
						}
						{
							jPanelTab3 = new JPanel();
							// The layout is installed before the tab is added, and the four
							// evaluation steps fill rows 0 to 3.
							GridBagLayout jPanelTab3Layout = new GridBagLayout();
							jPanelTab3Layout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1};
							jPanelTab3Layout.rowHeights = new int[] {7, 7, 7, 7};
							jPanelTab3Layout.columnWeights = new double[] {0.1};
							jPanelTab3Layout.columnWidths = new int[] {7};
							jPanelTab3.setLayout(jPanelTab3Layout);
							jTabbedPane1.addTab("3. Evaluation of AxParafit Results", null, jPanelTab3, null);
							jPanelTab3.setPreferredSize(new java.awt.Dimension(742, 574));
							{
								jPanel10 = new JPanel();
								FlowLayout jPanel10Layout = new FlowLayout();
								jPanel10Layout.setAlignment(FlowLayout.LEFT);
								jPanel10.setLayout(jPanel10Layout);
								jPanelTab3.add(jPanel10, new GridBagConstraints(
									0, 
									0, 
									1, 
									1, 
									0.0, 
									0.0, 
									GridBagConstraints.NORTHWEST, 
									GridBagConstraints.BOTH, 
									new Insets(0, 0, 0, 0), 
									0, 
									0));
								jPanel10.setBorder(BorderFactory.createTitledBorder("Step 1: Select the Parasite Distance File Used in the Parafit Run"));
								jPanel10.setPreferredSize(new java.awt.Dimension(727, 60));
								{
									// The label beside the button shows the chosen path. The
									// Evaluate handler later reads the path from this label's
									// text, not from a separate field.
									jPanel10.add(getBtnParaSelectParafitEvaluation());
								}
								{
									jPanel10.add(getLblParasiteDistFile());
								}
							}
							{
								jPanel11 = new JPanel();
								FlowLayout jPanel11Layout = new FlowLayout();
								jPanel11Layout.setAlignment(FlowLayout.LEFT);
								jPanel11.setLayout(jPanel11Layout);
								jPanelTab3.add(jPanel11, new GridBagConstraints(
									0, 
									1, 
									1, 
									1, 
									0.0, 
									0.0, 
									GridBagConstraints.NORTHWEST, 
									GridBagConstraints.BOTH, 
									new Insets(0, 0, 0, 0), 
									0, 
									0));
								jPanel11.setBorder(BorderFactory.createTitledBorder("Step 2: Select the Host Distance File Used in the Parafit Run"));
								jPanel11.setPreferredSize(new java.awt.Dimension(727, 51));
								{
									jPanel11.add(getBtnHostSelectParafitEvaluation());
								}
								{
									jPanel11.add(getLblHostDistFile());
								}
							}
							{
								jPanel12 = new JPanel();
								FlowLayout jPanel12Layout = new FlowLayout();
								jPanel12Layout.setAlignment(FlowLayout.LEFT);
								jPanel12.setLayout(jPanel12Layout);
								jPanelTab3.add(jPanel12, new GridBagConstraints(
									0, 
									2, 
									1, 
									1, 
									0.0, 
									0.0, 
									GridBagConstraints.NORTHWEST, 
									GridBagConstraints.BOTH, 
									new Insets(0, 0, 0, 0), 
									0, 
									0));
								jPanel12.setBorder(BorderFactory.createTitledBorder("Step 3: Select the File Containing the Parafit Results (i.e., 'HostPara.out')"));
								jPanel12.setPreferredSize(new java.awt.Dimension(727, 76));
								{
									 jPanel12.add(getBtnParafitOutputForEval());
								}
								{
									 jPanel12.add(getLblParafitOutputFile());
								}
							}
							{
								jPanel13 = new JPanel();
								FlowLayout jPanel13Layout = new FlowLayout();
								jPanel13Layout.setAlignment(FlowLayout.LEFT);
								jPanel13.setLayout(jPanel13Layout);
								jPanelTab3.add(jPanel13, new GridBagConstraints(
									0, 
									3, 
									1, 
									1, 
									0.0, 
									0.0, 
									GridBagConstraints.NORTHWEST, 
									GridBagConstraints.BOTH, 
									new Insets(0, 0, 0, 0), 
									0, 
									0));
								jPanel13.setBorder(BorderFactory.createTitledBorder("Step 4: View on the Final Results"));
								jPanel13.setPreferredSize(new java.awt.Dimension(727, 60));
								{
									jPanel13.add(getBtnEvaluateParafitResults());
								}
							}
						}
					}
				}
			}
			
			// init our main backend module
			thisCopyCatInstance = CopyCatMain.initCopyCatMain(this);
			
			// If the backend could not be created, loading properties and executables is skipped,
			// and so are the welcome lines below.
			if(thisCopyCatInstance != null)
			{
				// A null property set sends the user to the setup menu first. The properties are
				// then reloaded through ConfigMgr, so the working-directory line below reads the
				// freshly saved values.
				if(thisCopyCatInstance.getCurrentProperties() == null)
				{
					MenuOptionsMgr.doShowSetupMenu();
										
					thisCopyCatInstance.setCurrentProperties(ConfigMgr.loadProperties());
				}
			
				// try to load available Ax-Implementations 
				thisCopyCatInstance.getAvailableAxProgram("AxParafit", cboAxParafit);
				thisCopyCatInstance.getAvailableAxProgram("AxPcoords", cboAxPcoords);
			}
			
			if(txtLogWindow != null && thisCopyCatInstance != null)
			{
				txtLogWindow.append("Welcome to CopyCat - The cophylogenetic analysis tool!" + Globals.newLineChar);
				txtLogWindow.append("INFO: The operating system is " + Globals.operatingSystem + " (" + Globals.osArch + ")" + Globals.newLineChar);
				// Reads the WORKINGDIRECTORY key from the current properties, which at this point
				// are either the loaded ones or those saved just above.
				txtLogWindow.append("INFO: The working directory is: " + thisCopyCatInstance.getCurrentProperties().getProperty("WORKINGDIRECTORY") + Globals.newLineChar);
			}
		}
	}
	
	
	/*******************************************************************************************************************************
	 * Initializes the GUI
	 ******************************************************************************************************************************/
	private void initGUI()
	{
		// Any exception while building the menus is printed and swallowed, and the constructor
		// carries on to the setup check and the tabs.
		try {
			this.setPreferredSize(new java.awt.Dimension(786, 787));
			this.setTitle("Copycat");
			// The minimum size set here is later overridden by the 930x747 minimum applied in
			// main.
			this.setMinimumSize(new java.awt.Dimension(746, 347));
			{
				jMenuBar1 = new JMenuBar();
				setJMenuBar(jMenuBar1);
				{
					jMenu_File = new JMenu();
					jMenuBar1.add(jMenu_File);
					jMenu_File.setText("File");
					{
						jSeparator2 = new JSeparator();
						jMenu_File.add(jSeparator2);
					}
					{
						mnuItemDownload = new JMenuItem();
						jMenu_File.add(mnuItemDownload);
						mnuItemDownload.setText("Download NCBI Taxonomy Files");
						mnuItemDownload.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent evt) {
								
								// The target is formed by plain concatenation of the
								// TAXONOMYFILEDIRECTORY property and the archive name. No
								// separator is inserted, so the path is only well-formed if the
								// property ends with one.
								MenuOptionsMgr.doDownloadTaxonomyFiles(
									Globals.getTaxonomyDataURL(), 
									thisCopyCatInstance.getCurrentProperties().getProperty("TAXONOMYFILEDIRECTORY") + Globals.getStrTaxonomyArchiveName());
							}
						});
					}
					{
						jSeparator3 = new JSeparator();
						jMenu_File.add(jSeparator3);
					}
					{
						mnuItemExit = new JMenuItem();
						jMenu_File.add(mnuItemExit);
						mnuItemExit.setText("Exit");
						mnuItemExit.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent evt) {
								MenuOptionsMgr.doPerformExit();
					
							}
						});
					}
				}
				{
					jMenu_View = new JMenu();
					jMenuBar1.add(jMenu_View);
					jMenu_View.setText("View");
					{
						mnuItemShowContents = new JMenuItem();
						jMenu_View.add(mnuItemShowContents);
						mnuItemShowContents.setText("Show Contents Of Working Directory");									
						mnuItemShowContents.addActionListener(new ActionListener() {
							
							public void actionPerformed(ActionEvent evt) {
								// The properties are fetched at click time, so any change saved
								// through the Setup menu is picked up.
								MenuOptionsMgr.doShowContentOfWorkingDirectory(thisCopyCatInstance.getCurrentProperties());
							}
						});
					}
				}
				{
					jMenu_Options = new JMenu();
					jMenuBar1.add(jMenu_Options);
					jMenu_Options.setText("Options");
					{
						jSeparator1 = new JSeparator();
						jMenu_Options.add(jSeparator1);
					}
					{
						mnuItemStrictFiltering = new JMenuItem();
						jMenu_Options.add(mnuItemStrictFiltering);
						mnuItemStrictFiltering.setText("Toggle Strict Filtering of Association Table");
						mnuItemStrictFiltering.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent evt) {
								
								// Toggles by rewriting the label: "Toggle Strict Filtering of
								// Association Table" becomes "… (active)", and a second click
								// strips the suffix again. No other state is stored.
								if(mnuItemStrictFiltering.getText().contains(" (active)"))
								{
									mnuItemStrictFiltering.setText(mnuItemStrictFiltering.getText().replace(" (active)", ""));
								}
								else
								{
									mnuItemStrictFiltering.setText(mnuItemStrictFiltering.getText() + " (active)");
								}
							}
						});
					}
					{
						jSeparator4 = new JSeparator();
						jMenu_Options.add(jSeparator4);
					}
					{
						mnuItemUseEqualBranchLengths = new JMenuItem();
						jMenu_Options.add(mnuItemUseEqualBranchLengths);
						mnuItemUseEqualBranchLengths.setText("Use Equal Branch Lengths");
						mnuItemUseEqualBranchLengths.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent evt) 
							{
								// The same label toggle: "Use Equal Branch Lengths" ↔ "Use Equal
								// Branch Lengths (active)". Validation reads the flag when its
								// worker runs; the Start handler reads it on click.
								if(mnuItemUseEqualBranchLengths.getText().contains(" (active)"))
								{
									mnuItemUseEqualBranchLengths.setText(mnuItemUseEqualBranchLengths.getText().replace(" (active)", ""));
								}
								else
								{
									mnuItemUseEqualBranchLengths.setText(mnuItemUseEqualBranchLengths.getText() + " (active)");
								}
							}
						});
					}
					{
						mnuItemGlobalSignificanceAnalysis = new JMenuItem();
						jMenu_Options.add(mnuItemGlobalSignificanceAnalysis);
						mnuItemGlobalSignificanceAnalysis.setText("Do Only Perform Analysis of Global Significance");
						mnuItemGlobalSignificanceAnalysis.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent evt) 
							{
								// The same label toggle for global-only analysis. It is read when
								// the Start or Pack worker runs.
								if(mnuItemGlobalSignificanceAnalysis.getText().contains(" (active)"))
								{
									mnuItemGlobalSignificanceAnalysis.setText(mnuItemGlobalSignificanceAnalysis.getText().replace(" (active)", ""));
								}
								else
								{
									mnuItemGlobalSignificanceAnalysis.setText(mnuItemGlobalSignificanceAnalysis.getText() + " (active)");
								}
							}
						});
					}
				}
				{
					jMenu_Setup = new JMenu();
					jMenuBar1.add(jMenu_Setup);
					jMenu_Setup.setText("Setup");
					{
						mnuItemShowSetup = new JMenuItem();
						jMenu_Setup.add(mnuItemShowSetup);
						mnuItemShowSetup.setText("Show Setup Menu");
						mnuItemShowSetup.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent evt) {
								// After the setup dialog the properties are reloaded into the
								// backend, so later file dialogs and handlers see the new values.
								MenuOptionsMgr.doShowSetupMenu();
								
								thisCopyCatInstance.setCurrentProperties(ConfigMgr.loadProperties());
							}
						});
					}
				}
				{
					jMenu_Help = new JMenu();
					jMenuBar1.add(jMenu_Help);
					jMenu_Help.setText("Help");
					{
						mnuItemHelp = new JMenuItem();
						jMenu_Help.add(mnuItemHelp);
						mnuItemHelp.setText("Help");									
						mnuItemHelp.addActionListener(new ActionListener() {
							
							public void actionPerformed(ActionEvent evt) {
								MenuOptionsMgr.doShowHelpMenu();
							}
						});
					}
					{
						mnuItemAbout = new JMenuItem();
						jMenu_Help.add(mnuItemAbout);
						mnuItemAbout.setText("About");									
						mnuItemAbout.addActionListener(new ActionListener() {
							
							public void actionPerformed(ActionEvent evt) {
								MenuOptionsMgr.doShowAboutMenu();
							}
						});
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*******************************************************************************************************************************
	 * J O P T I O N S -- getters
	 ******************************************************************************************************************************/
	private ButtonGroup getButtonGroupRemovalOfTaxa() {
		// Each get* method below builds its widget on the first call and returns the same instance
		// afterwards. The constructor places each returned widget in its panel.
		if(buttonGroupRemovalOfTaxa == null) {
			buttonGroupRemovalOfTaxa = new ButtonGroup();
		}
		return buttonGroupRemovalOfTaxa;
	}
	
	private JCheckBox getChkBacteria() {
		if(chkBacteria == null) {
			chkBacteria = new JCheckBox();
			chkBacteria.setText("Bacteria");
		}
		return chkBacteria;
	}
	
	private JCheckBox getChkInvertebrates() {
		if(chkInvertebrates == null) {
			chkInvertebrates = new JCheckBox();
			chkInvertebrates.setText("Invertebrates");
		}
		return chkInvertebrates;
	}
	
	private JCheckBox getChkMammals() {
		if(chkMammals == null) {
			chkMammals = new JCheckBox();
			chkMammals.setText("Mammals");
		}
		return chkMammals;
	}
	
	private JCheckBox getChkRodents() {
		if(chkRodents == null) {
			chkRodents = new JCheckBox();
			chkRodents.setText("Rodents");
		}
		return chkRodents;
	}
	
	private JCheckBox getChkPrimates() {
		if(chkPrimates == null) {
			chkPrimates = new JCheckBox();
			chkPrimates.setText("Primates");
		}
		return chkPrimates;
	}
	
	private JCheckBox getChkPlants() {
		if(chkPlants == null) {
			chkPlants = new JCheckBox();
			chkPlants.setText("Plants");
		}
		return chkPlants;
	}
	
	private JCheckBox getChkUnassigned() {
		if(chkUnassigned == null) {
			chkUnassigned = new JCheckBox();
			chkUnassigned.setText("Unassigned");
			// Preselected, together with Synthetic and Environmental samples, so these three
			// divisions are excluded unless the user clears them.
			chkUnassigned.setSelected(true);
		}
		return chkUnassigned;
	}
	
	private JCheckBox getChkPhages() {
		if(chkPhages == null) {
			chkPhages = new JCheckBox();
			chkPhages.setText("Phages");
		}
		return chkPhages;
	}
	
	private JCheckBox getChkSynthetic() {
		if(chkSynthetic == null) {
			chkSynthetic = new JCheckBox();
			chkSynthetic.setText("Synthetic");
			chkSynthetic.setSelected(true);
		}
		return chkSynthetic;
	}
	
	private JCheckBox getChkEnvironmentalSamples() {
		if(chkEnvironmentalSamples == null) {
			chkEnvironmentalSamples = new JCheckBox();
			chkEnvironmentalSamples.setText("Environmental samples");
			chkEnvironmentalSamples.setSelected(true);
		}
		return chkEnvironmentalSamples;
	}
	
	private JCheckBox getChkVertebrates() {
		if(chkVertebrates == null) {
			chkVertebrates = new JCheckBox();
			chkVertebrates.setText("Vertebrates");
		}
		return chkVertebrates;
	}
	
	private JCheckBox getChkViruses() {
		if(chkViruses == null) {
			chkViruses = new JCheckBox();
			chkViruses.setText("Viruses");
		}
		return chkViruses;
	}
	
	private JTextField getTxtBlacklistedTaxa() {
		if(txtBlacklistedTaxa == null) {
			txtBlacklistedTaxa = new JTextField();
			// This prompt is real field content; while it stands unchanged, no taxa are removed.
			txtBlacklistedTaxa.setText(BLACKLIST_PROMPT);
			// A fixed width of 553 pixels keeps the field wide inside its left-aligned FlowLayout
			// panel.
			txtBlacklistedTaxa.setPreferredSize(new java.awt.Dimension(553, 28));
		}
		return txtBlacklistedTaxa;
	}
		
	private JLabel getJLabel3() {
		if(jLabel3 == null) {
			jLabel3 = new JLabel();
			jLabel3.setText("Number of Permutations Used in AxParafit:");
		}
		return jLabel3;
	}
	
	private JLabel getJLabel4() {
		if(jLabel4 == null) {
			jLabel4 = new JLabel();
			jLabel4.setText("Correction Method Used in AxPcoords:");
		}
		return jLabel4;
	}
	
	private JComboBox getCboNumPermutations() {
		if(cboNumPermutations == null) {
			ComboBoxModel cboNumPermutationsModel = 
			        new DefaultComboBoxModel(
			                new String[] { "99", "999", "9999", "99999", "999999" });
			cboNumPermutations = new JComboBox();
			cboNumPermutations.setModel(cboNumPermutationsModel);
		}
		return cboNumPermutations;
	}
	
	private JComboBox getCboCorrectionMethod() {
		if(cboCorrectionMethod == null) {
			ComboBoxModel cboCorrectionMethodModel = 
			        new DefaultComboBoxModel(
			                new String[] { "3 (no correction)", "1 (Lingoes)", "2 (Cailliez)" });
			cboCorrectionMethod = new JComboBox();
			cboCorrectionMethod.setModel(cboCorrectionMethodModel);
		}
		return cboCorrectionMethod;
	}
	
	private JButton getBtnAssoFileForParafitRun() {
		if(btnAssoFileForParafitRun == null) {
			btnAssoFileForParafitRun = new JButton();
			btnAssoFileForParafitRun.setText("Select Association File ...");
			btnAssoFileForParafitRun.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) 
				{
					// show dialog for selecting the corresponding association file
					CustomFileDialog dlgCurrent = 
							new CustomFileDialog(0, thisCopyCatInstance.getCurrentProperties());
					
					// A null file name is the no-selection case. The backend and the panel title
					// are left unchanged, and only a console message is printed.
					if(dlgCurrent.getSelectedFileName() != null)
						{
							// store the selected filename
							thisCopyCatInstance.setStrAssociationFileInput(dlgCurrent.getSelectedFileName());
							
							// set the name of the selected association file and add it to the UI
							jPanel9.setBorder(
									BorderFactory.createTitledBorder("Step 3: Specification of Association File" + " (" 
											+ dlgCurrent.getSelectedFileName() + ")"));
						}
					else
					{
						System.out.println("Association file has not been selected!");
					}
				}
			});
		}
		return btnAssoFileForParafitRun;
	}
	
	private JComboBox getCboTypeHostInput() {
		if(cboTypeHostInput == null) {
			ComboBoxModel cboTypeHostInputModel = 
			        new DefaultComboBoxModel(
			                new String[] { "Create Distance Matrix From Host Taxa List", "Create Distance Matrix From Host Tree", "Use Already Existing Distance Matrix" });
			cboTypeHostInput = new JComboBox();
			cboTypeHostInput.setModel(cboTypeHostInputModel);
		}
		return cboTypeHostInput;
	}
	
	private JButton getBtnHostInputFileForParafitRun() {
		if(btnHostInputFileForParafitRun == null) {
			btnHostInputFileForParafitRun = new JButton();
			btnHostInputFileForParafitRun.setText("Select Input File ...");
			btnHostInputFileForParafitRun.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) 
				{
					// show dialog for selecting the corresponding file
					CustomFileDialog dlgCurrent = 
							new CustomFileDialog(0, thisCopyCatInstance.getCurrentProperties());
					
					if(dlgCurrent.getSelectedFileName() != null)
					{
						// store the selected filename and input type
						thisCopyCatInstance.setStrHostFileInput(dlgCurrent.getSelectedFileName());					
						// Stores the list position of the chosen input type, for example 2 for
						// "Use Already Existing Distance Matrix". The combo should therefore be
						// set before the file is picked, although Start re-reads it.
						thisCopyCatInstance.setHostSelection(cboTypeHostInput.getSelectedIndex());
													
						// add the name of the selected host file to the UI 
						jPanel7.setBorder(BorderFactory.createTitledBorder("Step 4: Generation of Host Distance Matrix" + " (" 
									+ dlgCurrent.getSelectedFileName() + ")"));
					}
					else
					{
						System.out.println("Host file has not been selected!");
					}
				}
			});
		}
		return btnHostInputFileForParafitRun;
	}
	
	private JComboBox getCboTypeParaInput() {
		if(cboTypeParaInput == null) {
			ComboBoxModel cboTypeParaInputModel = 
			        new DefaultComboBoxModel(
			                new String[] { "Create Distance Matrix From Parasite Taxa List", "Create Distance Matrix From Parasite Tree", "Use Already Existing Distance Matrix" });
			cboTypeParaInput = new JComboBox();
			cboTypeParaInput.setModel(cboTypeParaInputModel);
		}
		return cboTypeParaInput;
	}
	
	private JButton getBtnParaInputFileForParafitRun() {
		if(btnParaInputFileForParafitRun == null) {
			btnParaInputFileForParafitRun = new JButton();
			btnParaInputFileForParafitRun.setText("Select Input File ...");
			btnParaInputFileForParafitRun.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) 
				{
					// show dialog for selecting the corresponding file	
					CustomFileDialog dlgCurrent = new CustomFileDialog(0, thisCopyCatInstance.getCurrentProperties());
					
					if(dlgCurrent.getSelectedFileName() != null)
					{
						// store the selected filename and input type
						thisCopyCatInstance.setStrParasiteFileInput(dlgCurrent.getSelectedFileName());
						// The same index mapping as for the host: 0 taxa list, 1 tree, 2 existing
						// matrix.
						thisCopyCatInstance.setParaSelection(cboTypeParaInput.getSelectedIndex());
					
						// add the name of the selected file to the UI 
						jPanel6.setBorder(BorderFactory.createTitledBorder("Step 5: Generation of Parasite Distance Matrix" + " (" 
								+ dlgCurrent.getSelectedFileName() + ")"));
					}
					else
					{
						System.out.println("Parasite file has not been selected!");
					}
				}
			});
		}
		return btnParaInputFileForParafitRun;
	}
	
	private JButton getBtnStartLocalRun() {
		if(btnStartLocalRun == null) {
			btnStartLocalRun = new JButton();
			btnStartLocalRun.setText("Start Local Analysis!");
			// Disabled until a successful validation enables it.
			btnStartLocalRun.setEnabled(false);
			
			btnStartLocalRun.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) 
				{					
					// The input types are re-read at start time, so changing a combo after picking
					// the file still takes effect.
					thisCopyCatInstance.setHostSelection(cboTypeHostInput.getSelectedIndex());
					thisCopyCatInstance.setParaSelection(cboTypeParaInput.getSelectedIndex());
					thisCopyCatInstance.setUseEqualBranchLengths(mnuItemUseEqualBranchLengths.getText().contains("active"));
					
					worker = new SwingWorker()
				    {
				      public Object construct()
				      {
				    	thisFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
				    	
				    	// Read inside construct, so the flag reflects the label when the worker
				    	// runs, not when the button was clicked.
				    	boolean doPerformGlobalAnalysis = mnuItemGlobalSignificanceAnalysis.getText().contains("(active)");
				    	
				        // Argument order: AxPcoords executable, AxParafit executable, correction
				        // text, permutation text, global flag. The Pack handler passes the same
				        // five values in the same order.
				        return thisCopyCatInstance.startLocalAnalysis(
				        		cboAxPcoords.getSelectedItem().toString(), 
				        		cboAxParafit.getSelectedItem().toString(),
				        		cboCorrectionMethod.getSelectedItem().toString(), 
				        		cboNumPermutations.getSelectedItem().toString(),
				        		doPerformGlobalAnalysis);
				      }

				      public void finished() 
				      { 
				    	  // The same text-to-Boolean parse as the other workers: only the text
				    	  // "true" counts as success.
				    	  Boolean retVal = new Boolean(get().toString());
				              					    	
				        // reset cursor
				    	thisFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				    	
				    	if(retVal)
				    	{
				    		txtLogWindow.append(Globals.newLineChar + "The local analysis finished successfully");
				    		
				    		// After a successful run, the evaluation labels are filled in so Tab 3
				    		// can be used without picking files by hand.
				    		btnStartLocalRun.setEnabled(true);
				    		
				    		// update the evaluation tab with valid files
				    		lblParasiteDistFile.setText(thisCopyCatInstance.getStrParasiteFileInput());
				    		lblParasiteDistFile.setToolTipText(thisCopyCatInstance.getStrParasiteFileInput());
				    		
				    		lblHostDistFile.setText(thisCopyCatInstance.getStrHostFileInput());
				    		lblHostDistFile.setToolTipText(thisCopyCatInstance.getStrHostFileInput());
				    		
				    		// The output path is the last analysis directory followed directly by
				    		// "Hostpara.out", with no separator added between them.
				    		lblParafitOutputFile.setText(thisCopyCatInstance.getDirOfLastSuccessfulAnalysis() + "Hostpara.out");
				    		lblParafitOutputFile.setToolTipText(thisCopyCatInstance.getDirOfLastSuccessfulAnalysis() + "Hostpara.out");
				    		
				    	}
				    	else
				    	{
				    		txtLogWindow.append(Globals.newLineChar + "Error: Local Anyalysis failed!");
				    		
				    		// A failed run disables Start, so the user has to validate again
				    		// before the next attempt.
				    		btnStartLocalRun.setEnabled(false);
				    	}
				  	  }
				    };

				    worker.start();
				}
			});
		}
		return btnStartLocalRun;
	}
	
	private JButton getBtnPackAllFiles() {
		if(btnPackAllFiles == null) {
			btnPackAllFiles = new JButton();
			btnPackAllFiles.setText("Pack All Required Files for Remote Analysis");
			// Disabled until validation succeeds. It is enabled and disabled together with Start.
			btnPackAllFiles.setEnabled(false);
			
			
			btnPackAllFiles.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) 
				{
					worker = new SwingWorker()
				    {
				      public Object construct()
				      {
				    	thisFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
				    	
				    	boolean doPerformGlobalAnalysis = mnuItemGlobalSignificanceAnalysis.getText().contains("(active)");
				    	
				        // Builds the archive for a remote run from the same five inputs that a
				        // local run uses.
				        return thisCopyCatInstance.packAndGoParafitFiles(
				        		cboAxPcoords.getSelectedItem().toString(), 
				        		cboAxParafit.getSelectedItem().toString(),
				        		cboCorrectionMethod.getSelectedItem().toString(), 
				        		cboNumPermutations.getSelectedItem().toString(),
				        		doPerformGlobalAnalysis);
				      }

				      public void finished() 
				      { 
				    	  Boolean retVal = new Boolean(get().toString());
				    	  
				        // reset cursor
				    	thisFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				    	
				    	if(retVal)
				    	{
				    		txtLogWindow.append(Globals.newLineChar + "The ZIP-archive has been created!");
				    	}
				    	else
				    	{
				    		txtLogWindow.append(Globals.newLineChar + "Error: ZIP file could not be created!");
				    	}
				  	  }
				    };

				    worker.start();
				}
			});
			
		}
		return btnPackAllFiles;
	}
	
	private JButton getBtnValidate() {
		if(btnValidate == null) {
			btnValidate = new JButton();
			btnValidate.setText("Validate!");
			
			btnValidate.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) 
				{									
					// Logged on the event thread before the worker exists. A second message
					// follows from inside construct.
					thisCopyCatInstance.writeStdOutToCopycatMessageLog("(1) Entering file validation mode ...");
					
					worker = new SwingWorker()
				    {
				      public Object construct()
				      {
				    	 thisFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
				    	
				    	 // Read when the worker runs. contains("active") matches only the toggled
				    	 // label.
				    	 boolean useEqualBranchLengths = mnuItemUseEqualBranchLengths.getText().contains("active");
				    	 				  
				    	 thisCopyCatInstance.writeStdOutToCopycatMessageLog("(2) Entering file validation mode ...");
				    	 
				    	 // The validation result decides whether either Step 7 action becomes
				    	 // available.
				    	 return thisCopyCatInstance.validateInputFiles(useEqualBranchLengths);
				      }

				      public void finished() 
				      { 
				    	Boolean retVal = new Boolean(get().toString());   
				    	
				        // reset cursor
				    	thisFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				    	
				    	if(retVal)
				    	{
				    		txtLogWindow.append(Globals.newLineChar + "All files have been validated successfully!");
				    	
				    		// Success enables both analysis paths: the local run and packing for a
				    		// remote run.
				    		btnStartLocalRun.setEnabled(true);
				    		
				    		btnPackAllFiles.setEnabled(true);
				    	}
				    	else
				    	{
				    		txtLogWindow.append(Globals.newLineChar + "Error: files are not valid!");
				    		
				    		// Failure disables both buttons again, even if an earlier validation
				    		// had enabled them.
				    		btnStartLocalRun.setEnabled(false);
				    		
				    		btnPackAllFiles.setEnabled(false);
				    	}
				  	  }
				    };

				    worker.start();
				    
				    // Logged right after start() is called. How it orders against the message from
				    // inside construct is not fixed by this method.
				    thisCopyCatInstance.writeStdOutToCopycatMessageLog("Validation - Thread Worker started  ...");				
				}
			});
		}
		return btnValidate;
	}
	
	private JPanel getJPanelStep7() {
		if(jPanelStep7 == null) {
			jPanelStep7 = new JPanel();
			// Row 1 is an 8dlu spacer. Start sits in column 2, Pack in column 4, and the centred
			// "OR" label fills the 20dlu column 3 between them.
			FormLayout jPanelStep7Layout = new FormLayout(
				"max(p;5dlu), max(p;5dlu), 20dlu, max(p;5dlu)", 
				"8dlu, max(p;5dlu)");
			jPanelStep7.setLayout(jPanelStep7Layout);
			jPanelStep7.setBorder(BorderFactory.createTitledBorder(null, "Step 7: Analysis!", TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION));
			jPanelStep7.setSize(456, 79);
			jPanelStep7.setPreferredSize(new java.awt.Dimension(456, 79));
			jPanelStep7.add(getBtnStartLocalRun(), new CellConstraints("2, 2, 1, 1, default, default"));
			jPanelStep7.add(getBtnPackAllFiles(), new CellConstraints("4, 2, 1, 1, default, default"));
			jPanelStep7.add(getJLabel5(), new CellConstraints("3, 2, 1, 1, default, default"));
		}
		return jPanelStep7;
	}
	
	private JLabel getJLabel5() {
		if(jLabel5 == null) {
			jLabel5 = new JLabel();
			jLabel5.setText("OR");
			jLabel5.setHorizontalAlignment(SwingConstants.CENTER);
		}
		return jLabel5;
	}
	
	private JButton getBtnParaSelectParafitEvaluation() {
		if(btnParaSelectParafitEvaluation == null) {
			btnParaSelectParafitEvaluation = new JButton();
			btnParaSelectParafitEvaluation.setText("Select File ...");
			btnParaSelectParafitEvaluation.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) 
				{
					// show dialog for selecting the corresponding file
					CustomFileDialog dlgCurrent = 
							new CustomFileDialog(0, thisCopyCatInstance.getCurrentProperties());
					
					if(dlgCurrent.getSelectedFileName() != null)
					{
						// set the name of the selected file to the UI
						lblParasiteDistFile.setText(dlgCurrent.getSelectedFileName());
						lblParasiteDistFile.setToolTipText(dlgCurrent.getSelectedFileName());
					}
					else
					{
						System.out.println("Parasite distance matrix has not been selected!");
					}
					
				}
			});
		}
		return btnParaSelectParafitEvaluation;
	}
	
	private JButton getBtnHostSelectParafitEvaluation() {
		if(btnHostSelectParafitEvaluation == null) {
			btnHostSelectParafitEvaluation = new JButton();
			btnHostSelectParafitEvaluation.setText("Select File ...");
			btnHostSelectParafitEvaluation.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) 
				{
					// show dialog for selecting the corresponding file
					CustomFileDialog dlgCurrent = 
							new CustomFileDialog(0, thisCopyCatInstance.getCurrentProperties());
					
					if(dlgCurrent.getSelectedFileName() != null)
					{
						// set the name of the selected file to the UI
						lblHostDistFile.setText(dlgCurrent.getSelectedFileName());
						lblHostDistFile.setToolTipText(dlgCurrent.getSelectedFileName());
					}
					else
					{
						System.out.println("Host distance matrix has not been selected!");
					}
				}
			});
		}
		return btnHostSelectParafitEvaluation;
	}
	
	private JLabel getLblParasiteDistFile() {
		if(lblParasiteDistFile == null) {
			lblParasiteDistFile = new JLabel();
			// "..." is the placeholder. If no file is chosen and no run has finished, the Evaluate
			// handler passes "..." on unchanged as the file path.
			lblParasiteDistFile.setText("...");
		}
		return lblParasiteDistFile;
	}
	
	private JLabel getLblHostDistFile() {
		if(lblHostDistFile == null) {
			lblHostDistFile = new JLabel();
			lblHostDistFile.setText("...");
		}
		return lblHostDistFile;
	}
	
	private JLabel getLblParafitOutputFile() {
		if(lblParafitOutputFile == null) {
			lblParafitOutputFile = new JLabel();
			lblParafitOutputFile.setText("...");
		}
		return lblParafitOutputFile;
	}
	
	private JButton getBtnEvaluateParafitResults() {
		if(btnEvaluateParafitResults == null) {
			btnEvaluateParafitResults = new JButton();
			btnEvaluateParafitResults.setText("Evaluate Parafit Results");
			btnEvaluateParafitResults.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) 
				{										
					worker = new SwingWorker()
				    {
				      public Object construct()
				      {
				    	thisFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
				    	  
				        // The three paths come straight from the label texts, filled either by the
				        // Select buttons or by a successful local run.
				        return thisCopyCatInstance.evaluateParafitResults(
				        		lblParasiteDistFile.getText(),
				        		lblHostDistFile.getText(),
				        		lblParafitOutputFile.getText());
				      }

				      public void finished() 
				      { 
				    	Boolean retVal = new Boolean(get().toString());  
				              					    	
				        // reset cursor
				    	thisFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				    	
				    	if(retVal)
				    	{
				    		txtLogWindow.append(Globals.newLineChar + "Evaluation of Parafit results finished successfully!");
				    	}
				    	else
				    	{
				    		txtLogWindow.append(Globals.newLineChar + "Error: Evaluation of Parafit results failed!");
				    	}
				  	  }
				    };

				    worker.start();
				}
			});
		}
		return btnEvaluateParafitResults;
	}
	
	private JButton getBtnParafitOutputForEval() {
		if(btnParafitOutputForEval == null) {
			btnParafitOutputForEval = new JButton();
			btnParafitOutputForEval.setText("Select File ...");
			btnParafitOutputForEval.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) 
				{
					// show dialog for selecting the corresponding file
					CustomFileDialog dlgCurrent = 
							new CustomFileDialog(0, thisCopyCatInstance.getCurrentProperties());
					
					if(dlgCurrent.getSelectedFileName() != null)
					{
						// set the name of the selected file to the UI
						lblParafitOutputFile.setText(dlgCurrent.getSelectedFileName());
						lblParafitOutputFile.setToolTipText(dlgCurrent.getSelectedFileName());
					}
					else
					{
						System.out.println("AxParafit result file has not been selected!");
					}
				}
			});
		}
		return btnParafitOutputForEval;
	}
	
	private JPanel getJPanel19() {
		if(jPanel19 == null) {
			jPanel19 = new JPanel();
			FormLayout jPanel19Layout = new FormLayout(
				"max(p;5dlu), 82dlu, max(p;5dlu), 154dlu", 
				"max(p;5dlu), 15dlu, max(p;5dlu), 16dlu");
			jPanel19.setLayout(jPanel19Layout);
			jPanel19.setBorder(BorderFactory.createTitledBorder("Step 1: Choose Your AxParafit/AxPcoords Executable"));
			jPanel19.add(getJLabel9(), new CellConstraints("2, 2, 1, 1, default, default"));
			jPanel19.add(getJLabel10(), new CellConstraints("2, 4, 1, 1, default, default"));
			// AxPcoords comes first in row 2 and AxParafit in row 4, matching the labels in column
			// 2.
			jPanel19.add(getCboAxPcoords(), new CellConstraints("4, 2, 1, 1, default, default"));
			jPanel19.add(getCboAxParafit(), new CellConstraints("4, 4, 1, 1, default, default"));
		}
		return jPanel19;
	}
	
	private JLabel getJLabel9() {
		if(jLabel9 == null) {
			jLabel9 = new JLabel();
			jLabel9.setText("AxPcoords Executable");
		}
		return jLabel9;
	}
	
	private JLabel getJLabel10() {
		if(jLabel10 == null) {
			jLabel10 = new JLabel();
			jLabel10.setText("AxParafit Executable");
		}
		return jLabel10;
	}
	
	private JComboBox getCboAxPcoords() {
		if(cboAxPcoords == null) {
			ComboBoxModel cboAxPcoordsModel = 
			        new DefaultComboBoxModel(
			                new String[] { "None Available" });
			cboAxPcoords = new JComboBox();
			cboAxPcoords.setModel(cboAxPcoordsModel);
		}
		return cboAxPcoords;
	}
	
	private JComboBox getCboAxParafit() {
		if(cboAxParafit == null) {
			ComboBoxModel cboAxParafitModel = 
			        new DefaultComboBoxModel(
			                new String[] { "None Available" });
			cboAxParafit = new JComboBox();
			cboAxParafit.setModel(cboAxParafitModel);
		}
		return cboAxParafit;
	}
	
	private JScrollPane getJScrollPane2() {
		if(jScrollPane2 == null) {
			// Four rows by twenty columns. The setColumns and setRows calls repeat the sizes given
			// to the constructor.
			txtLogWindow = new JTextArea(4, 20);
			txtLogWindow.setColumns(20);
			txtLogWindow.setRows(4);
			// setDefaultLocale is a static JComponent method, so this sets the default locale for
			// components created afterwards, not only for the log area.
			txtLogWindow.setDefaultLocale(new Locale("en"));
			txtLogWindow.setEditable(false);
			
			DefaultCaret caret = (DefaultCaret)txtLogWindow.getCaret();
			// ALWAYS_UPDATE moves the caret on every document change, even for appends made off
			// the event thread, so the log view follows the newest line.
			caret.setUpdatePolicy (DefaultCaret.ALWAYS_UPDATE );
			
			// Must run after txtLogWindow exists, because getJScrollPane_IL wraps that text area.
			// The scroll pane is added to the bottom panel of the split.
			jPanel1.add(getJScrollPane_IL(), null);
		}
		return jScrollPane2;
	}
	
	private JScrollPane getJScrollPane_IL() {
		if(jScrollPane_IL == null) {
			jScrollPane_IL = new JScrollPane(txtLogWindow);
			// Both scroll bars are always shown, so long log lines scroll sideways instead of
			// wrapping.
			jScrollPane_IL.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
			jScrollPane_IL.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
			// By this point the field is assigned, so these nested calls return the same pane
			// without building a new one.
			getJScrollPane_IL().getVerticalScrollBar().setVisible(true);
			getJScrollPane_IL().getVerticalScrollBar().setAutoscrolls(true);
		}
		return jScrollPane_IL;
	}
	
	/*******************************************************************************************************************************
	 *  O T H E R   S U P P O R T   M E T H O D S 
	 ******************************************************************************************************************************/
	/**
	 * Writes a given message to the standard output and also appends this
	 * message to the integrated message log of Copycat GUI.
	 * 
	 * @param strLogMessage - the message which should be written to std. output and 
	 *                        appended to the integrated GUI message control.
	 */
	public void writeStdOutToCopycatMessageLog(String strLogMessage)
	{
		// The message always goes to standard output, even before the log area exists.
		System.out.println(strLogMessage);
		
		if(txtLogWindow != null)
		{
			// A newline is appended after each message, so consecutive calls produce separate
			// lines in the log.
			txtLogWindow.append(strLogMessage + Globals.newLineChar);
		}
	}
}
