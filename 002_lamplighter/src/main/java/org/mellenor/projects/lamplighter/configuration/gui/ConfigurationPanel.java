/*
 * Keeps a list of configuration file paths, opens each one as a parsed form in its own tab, saves
 * it back, and runs a configuration checker over it. The list model dlm is written to
 * launchList.dat by saveNames after each add, new or remove, and loadNames reads it back during
 * construction, so the list carries over between runs. Selecting a path opens a tab titled with
 * that path unless one already has that title; the title is the key that selection, removal and
 * saving use to find a file's tab. The Check button rebuilds the selected tab's text from its scan
 * and passes it by reflection to a checker class loaded at run time. findError maps each reported
 * line number back to a section and entry, and highlightError marks the matching label. Okay and
 * Cancel set or clear selFile, which getSelectedConfigFile returns to the caller.
 */
package org.mellenor.projects.lamplighter.configuration.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

import org.mellenor.projects.lamplighter.configuration.scan.ConfigurationFileScan;
import org.mellenor.projects.lamplighter.configuration.scan.ConfigurationHandler;
import org.mellenor.projects.lamplighter.launcher.FirstTimeLauncher;

/**
 * Main panel for the configuration file viewer
 *
 */
public class ConfigurationPanel extends javax.swing.JPanel {
	
	/**
	 * Backing model for jList1, holding the listed paths in display order; saveNames writes it out
	 * in this same order.
	 */
	DefaultListModel dlm = new DefaultListModel();
	/**
	 * Tabs sit along the bottom, one per open file; each tab's title is the file path and its
	 * component is a JScrollPane whose view is a ConfigurationFilePanel, and the save, check and
	 * close code all cast on that shape.
	 */
	JTabbedPane tb = new JTabbedPane(JTabbedPane.BOTTOM);
	
	/** Creates new form ConfigurationPanel */
    public ConfigurationPanel(String initialFile) {
    	// Runs the no-argument constructor first, so the widgets exist and the saved list is
    	// loaded before the initial file is looked up in it.
    	this();
    	
    	// The duplicate test below compares strings exactly, so a relative and an absolute
    	// spelling of one file would count as two entries; converting to the absolute path keeps
    	// them matching.
    	String initFile = new File(initialFile).getAbsolutePath();
    	System.out.println("InitFile: " + initFile);
    	// Only a path not yet listed is appended and persisted; an already listed path keeps its
    	// place in the list.
    	if (! dlm.contains(initFile)) {
    		dlm.addElement(initFile);
    		saveNames();
    	}
    	
    	// Opens the tab directly without selecting the list entry; a later click on that entry
    	// finds this tab by its title and reuses it instead of parsing again.
    	displayConfig(initFile);
    }
    
    /**
     * Used alone, shows the persisted list with no tab open and nothing selected.
     */
    public ConfigurationPanel() {
        System.out.println("Initialising Config Editor");
        initComponents();
        loadNames();
    }

    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {
        // Top toolbar of file buttons in NORTH, a split pane of path list and tabs in CENTER, and
        // a status label with Okay and Cancel in SOUTH.
        setLayout(new java.awt.BorderLayout());

        tb.setFont(new java.awt.Font("Dialog", Font.PLAIN, 10));

        jPanel2 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jButton1 = new javax.swing.JButton();
        jButton2 = new javax.swing.JButton();
        jSplitPane1 = new javax.swing.JSplitPane();
        jScrollPane1 = new javax.swing.JScrollPane();
        // The list is created on dlm, so adding to or removing from the model updates the display
        // with no further calls.
        jList1 = new javax.swing.JList(dlm);
        jList1.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
        jPanel1 = new javax.swing.JPanel();
        jScrollPane2 = new javax.swing.JScrollPane();
        jEditorPane1 = new javax.swing.JEditorPane();
        jPanel4 = new javax.swing.JPanel();
        checkButton = new javax.swing.JButton();
        saveButton = new javax.swing.JButton();
        jPanel3 = new javax.swing.JPanel();
        addButton = new JButton();
        newButton = new javax.swing.JButton();
        removeButton = new javax.swing.JButton();

        jPanel2.setLayout(new java.awt.GridBagLayout());

        jPanel2.setBorder(new javax.swing.border.EtchedBorder());
        // The status label takes all spare width, which pushes Okay and Cancel to the right edge
        // of the bottom bar.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        jPanel2.add(jLabel1, gridBagConstraints);

        jButton1.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
        jButton1.setMnemonic('O');
        jButton1.setText("Okay");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(12, 6, 12, 0);
        jPanel2.add(jButton1, gridBagConstraints);

        jButton2.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
        jButton2.setText("Cancel");
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(12, 6, 12, 12);
        jPanel2.add(jButton2, gridBagConstraints);

        add(jPanel2, java.awt.BorderLayout.SOUTH);

        // A divider at 200 pixels gives the path list its starting width; the tabs fill the rest.
        jSplitPane1.setDividerLocation(200);
        jList1.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                jList1ValueChanged(evt);
            }
        });

        jList1.setBackground(new java.awt.Color(224, 224, 255));
        jScrollPane1.setViewportView(jList1);

        jSplitPane1.setLeftComponent(jScrollPane1);

        jPanel1.setLayout(new java.awt.BorderLayout());

        jPanel1.add(tb, java.awt.BorderLayout.CENTER);

        jPanel4.setLayout(new java.awt.FlowLayout(FlowLayout.RIGHT));

        saveButton.setFont(new java.awt.Font("Dialog", Font.PLAIN, 10));
        saveButton.setMnemonic('S');
        saveButton.setToolTipText("Save");
        // getResource with a relative name resolves the image against this class's package, so the
        // images folder must sit beside the class on the class path.
        saveButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("images/Save24.gif")));
        saveButton.setHorizontalAlignment(SwingConstants.LEFT);
        saveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveConfigFile(evt);
            }
        });

        jSplitPane1.setRightComponent(jPanel1);

        add(jSplitPane1, java.awt.BorderLayout.CENTER);

        jPanel3.setLayout(new java.awt.FlowLayout(FlowLayout.LEFT));

        addButton.setFont(new java.awt.Font("Dialog", Font.PLAIN, 10));
        addButton.setMnemonic('A');
        addButton.setToolTipText("Add");
        addButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("images/Add24.gif")));
        addButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addButtonActionPerformed(evt);
            }
        });

        jPanel3.add(addButton);

        newButton.setFont(new java.awt.Font("Dialog", Font.PLAIN, 10));
        newButton.setMnemonic('N');
        newButton.setToolTipText("New");
        newButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("images/New24.gif")));
        newButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                newButtonActionPerformed(evt);
            }
        });

        jPanel3.add(newButton);
        
        JButton templateButton = new JButton();
        templateButton.setToolTipText("Manage configuration Templates");
        templateButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("images/History24.gif")));
        templateButton.setFont(new java.awt.Font("Dialog", Font.PLAIN, 10));
        templateButton.setMnemonic('T');
        templateButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // The template dialog is modal, so this handler does not return until it closes;
                // DISPOSE_ON_CLOSE releases it after that.
                ComponentDefinitionDialog dlg = new ComponentDefinitionDialog();
                dlg.setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );
                dlg.setSize(800,400);
                dlg.setModal(true);
                dlg.setVisible(true);
            }
        });

        jPanel3.add(templateButton);
        

        // Save goes into the top toolbar after the template button.
        jPanel3.add(saveButton);

        removeButton.setFont(new java.awt.Font("Dialog", Font.PLAIN, 10));
        removeButton.setMnemonic('R');
        removeButton.setToolTipText("Remove");
        removeButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("images/Delete24.gif")));
        removeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                removeButtonActionPerformed(evt);
            }
        });

        jPanel3.add(removeButton);
        
        JButton closeTabButton = new JButton();
        closeTabButton.setToolTipText("Close the active tab");
        closeTabButton.setMnemonic('C');
        closeTabButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("images/Stop24.gif")));
        closeTabButton.setFont(new java.awt.Font("Dialog", Font.PLAIN, 10));
        closeTabButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                
                // getSelectedIndex is -1 when no tab is open, and the test skips removal then.
                // Closing a tab leaves its path in the list, so selecting the path again parses
                // the file from disk into a new tab.
                if (tb.getSelectedIndex() != -1) {
                    tb.removeTabAt(tb.getSelectedIndex());
                }
            }
        });
        jLabel1.setFont(new java.awt.Font("Dialog", Font.PLAIN, 10));

        jPanel3.add(closeTabButton);

        checkConfigButton = new JButton("Check");
        checkConfigButton.setSize(getWidth(), closeTabButton.getHeight());
        checkConfigButton.setToolTipText("Check the config file for errors");
        // Neutral starting icon; after a check it turns green when the checker printed nothing and
        // red when it reported anything.
        checkConfigButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("images/button2.png")));
        checkConfigButton.setFont(new java.awt.Font("Dialog", Font.PLAIN, 10));
        checkConfigButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                 // Shared by the normal path and the InvocationTargetException handler, so both
                 // can map a reported line number back through findError against the same text.
                 String recon = null;
            	try {
                    
                    
                    Class cl = null;
                    Class configFile = null;
                    
                    // The checker classes come from one of two loaders: the thread's context
                    // loader when the class path names jsk-platform.jar, and otherwise the loader
                    // held by FirstTimeLauncher.
                    String cpath = System.getProperty("java.class.path");
                    ClassLoader deferLoadingTo = null;
                    
                    if (cpath.indexOf("jsk-platform.jar") != -1) {
                        deferLoadingTo = Thread.currentThread().getContextClassLoader();
                    } else {
                        deferLoadingTo = FirstTimeLauncher.classLoader;
                    }
                        
                    // Both classes are found by name through that loader, so this panel needs no
                    // compile-time link to them; if either is absent the ClassNotFoundException
                    // handler prints a trace and nothing is marked.
                    cl = Class.forName("com.sun.jini.tool.CheckConfigurationFile", true, deferLoadingTo);
                    configFile = Class.forName("net.jini.config.ConfigurationFile", true, deferLoadingTo);
                    
                    // No open tab means nothing to check. The cast relies on every tab holding a
                    // JScrollPane, as displayConfig creates them.
                    JScrollPane spane = (JScrollPane) tb.getSelectedComponent();
                    if (spane == null) return;
                    
                    // Warnings left by an earlier check are cleared first, so only problems from
                    // this run stay marked.
                    clearErrorIcons(spane);
                    
                    // Looks up check(ConfigurationFile, Properties, ClassLoader, PrintStream).
                    // getMethod throws instead of returning null when the method is absent, so
                    // that case ends in the NoSuchMethodException handler.
                    Method m = cl.getMethod("check", new Class[] {configFile, Properties.class,
                                                                  ClassLoader.class, PrintStream.class});
                    
                    if (m != null) {
                    	System.out.println("Configuration Checking Enabled");
                    	
                        ConfigurationFilePanel cfpane = (ConfigurationFilePanel) spane.getViewport().getView();
                        
                        ConfigurationFileScan scan = cfpane.getScan();
                        
                        // The checker sees text rebuilt from the scan, the same call
                        // saveConfigFile writes to disk, so reported line numbers refer to that
                        // text and not to the file as last read.
                        StringWriter writer = new StringWriter();
                        writer.write(scan.reconstitute());
                        writer.flush();
                        try {
                            writer.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                        
                        // Sets the thread's context loader to the checker's loader before the
                        // check runs; the code does not restore it afterwards.
                        Thread.currentThread().setContextClassLoader(deferLoadingTo);
                        recon = writer.getBuffer().toString();

                       
                        StringWriter errorWriter = new StringWriter();
                        
                        // The checker's output goes through a PrintStream into a temporary file,
                        // which is read back after the stream is flushed and closed; an empty file
                        // means no problems.
                        File errFile = File.createTempFile("cnf", "err");
                        
                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(errFile));
                        
                        StringReader reader = new StringReader(writer.getBuffer().toString());
                                    
                        // ConfigurationFile is built from a Reader over the rebuilt text and an
                        // empty options array.
                        Constructor configFileConstructor = configFile.getConstructor(new Class[]{Reader.class, String[].class});
                        
                        Object configFileInstance = configFileConstructor.newInstance(new Object[]{reader, new String[0]});
                        
                        // check is static, so the target is null; no Properties are passed, and
                        // the chosen loader is the one used for class lookups.
                        m.invoke(null, new Object[]{configFileInstance, null, deferLoadingTo, new PrintStream(bos)});

                        bos.flush();
                        bos.close();
                        
                        BufferedReader errReader = new BufferedReader(new FileReader(errFile)); 
                        // read in the errors file
                        String errLine = errReader.readLine();
                        // Nothing printed by the checker: the button turns green and the loop
                        // below does not run.
                        if (errLine == null) {
                            System.out.println("No problems detected");
                            checkConfigButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("images/greenbutton.png")));
                        }

                        // Each output line turns the button red and is echoed to standard error. A
                        // line starting with "problem" is taken to be followed by a location line,
                        // which is consumed here so the loop's next read moves past it.
                        while (errLine != null) {
                        	checkConfigButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("images/redbutton.png")));
                            System.err.println(errLine);
                            if (errLine.startsWith("problem")) {
                                String locationLine = errReader.readLine().trim();
                                String linenum = locationLine.substring(locationLine.indexOf("Line") + 5, 
                                            locationLine.indexOf(":")); 
                                
                                // findError turns the number into "section/entry" or
                                // "imports/name", and highlightError marks it with the problem
                                // line as tooltip; a null result from findError marks nothing.
                                highlightError(findError(Integer.parseInt(linenum), recon), errLine);
                            }
                            
                            
                           errLine = errReader.readLine(); 
                        }
                        errReader.close();
                        
                        
                        System.out.println("Check completed");
                    }
                    
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    
                    // An exception thrown inside check or the ConfigurationFile constructor
                    // arrives wrapped, and its cause's message is what gets parsed. recon is
                    // already set by then, since it is assigned before the constructor runs.
                    String mesg = e.getCause().getMessage();
                    
                    // if the exception appears to contain Line numbers, then highlight
                    // the appropriate setting
                    checkConfigButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("images/redbutton.png")));
                    if (e.getCause().getClass().getName().equals("net.jini.config.ConfigurationException") &&
                         mesg.indexOf("Line") != -1) {

                        int linestart = mesg.indexOf("Line");
                        int lineend = mesg.indexOf(":", linestart);
                        String linedata = mesg.substring(linestart + 5, lineend);
                        int number = Integer.parseInt(linedata);
                                  
                        String item = findError(number, recon);

                        highlightError(item, mesg.substring(lineend + 1));
                    } else {
                        // could be something plain weird, like the class can't be found
                        // or anything like that
                        e.printStackTrace();
                    }
                } catch (InstantiationException e) {
                	e.printStackTrace();
                } catch (FileNotFoundException e) {
                	e.printStackTrace();
                } catch (IOException e) {
                	e.printStackTrace();
                }

             
            }

    		// Walks every component panel of the tab and resets each label that shows a warning to
    		// black plain text with no border or icon. Only labels inside entry panels are reset;
    		// the imports panel is not touched here.
    		private void clearErrorIcons(JScrollPane spane) {
    			ConfigurationFilePanel pane = (ConfigurationFilePanel) spane.getViewport().getView();
    			
    			List l = pane.getComponentPanels();
    			Iterator iter = l.iterator();
    			while (iter.hasNext()) {
    				ComponentPanel cp = (ComponentPanel) iter.next();
    				
    				EntryPanel ep = cp.getEntryPanel();
    				Component[] comps = ep.getComponents();
    				for (int i = 0; i < comps.length; i++) {
    					if (comps[i] instanceof LabelPanel) {
    						LabelPanel label =(LabelPanel) comps[i];
    						if (label.isWarningOn()) {
		    					label.setBorder(null);
		                		label.setWarningIconOff();
		                		label.setForeground(Color.BLACK);
		                		label.setFont(new java.awt.Font("Dialog", Font.PLAIN, 10));
    						}
    					}
    				}
    			}
    		}

    		// item comes from findError as "section/name" and is split at the first slash, so
    		// "service/port" gives component "service" and entry "port". A null item returns at
    		// once.
    		private void highlightError(String item, String message) {
    		       if (item == null) return;
    			
    		       String errComponent = item.substring(0, item.indexOf("/"));
    		       String errItem = item.substring(item.indexOf("/") + 1);
    		       
    		       JScrollPane spane = null;
    		       spane = (JScrollPane) tb.getSelectedComponent();
    		       
    		       StringBuffer tooltipMessage = new StringBuffer();
    		       // The tooltip is HTML, so the checker's message is shown inside a body and can
    		       // be followed by list markup.
    		       tooltipMessage.append("<html><body>" + message);
    		       // Extra hints are added only for the message about resolving a type, which
    		       // usually comes from imports or the class path.
    		       if (message.trim().startsWith("problem obtaining actual type")) {
    		    	   // add some helpful notes
    		    	   tooltipMessage.append("<br>Try one of the following:<ul><li>Check your import statements are correct</li><li>Ensure this utility has access to the class (i.e. classpath)</li><li>If the class is fully qualified (i.e. not in the 'import' section)<br>Check the spelling of the classname</li></ul>");
    		       }
    		       tooltipMessage.append("</body></html>");
    		       
    		       // Always looks in the currently selected tab, which is the tab that was
    		       // checked, since the check runs within one event.
    		       ConfigurationFilePanel pane = (ConfigurationFilePanel) spane.getViewport().getView();
    		       
    		       // "imports/..." goes to the ImportsPanel. Any other item searches component
    		       // panels named exactly as the section and labels whose text exactly equals the
    		       // entry; every match is marked, not just the first.
    		       if (! item.startsWith("imports")) {
    		       
		               List l = pane.getComponentPanels();
		               Iterator iter = l.iterator();
		               while (iter.hasNext()) {
		                   ComponentPanel cp = (ComponentPanel) iter.next();
		                       if (cp.getComponentName().equals(errComponent)) {
		                           EntryPanel ep = cp.getEntryPanel();
		                           Component[] comps = ep.getComponents();
		                           for (int i = 0; i < comps.length; i++) {
		                               if (comps[i] instanceof LabelPanel) {
		                                   LabelPanel label =(LabelPanel) comps[i];
		                                   if (label.getText().equals(errItem)) {
		                                       // The warning icon carries the HTML tooltip, and the
		                                       // white-on-red raised look makes the label stand out
		                                       // until clearErrorIcons resets it.
		                                       label.setWarningIconOn(tooltipMessage.toString());
		                                       label.setForeground(Color.WHITE);
		                                       label.setBackground(Color.RED);
		                                       label.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		                                       label.setFont(new java.awt.Font("Dialog", Font.PLAIN, 10));
		                                   }
		                               }
		                           }
		                       }
		               }
		               
    		       } else {
    		    	   ImportsPanel imp = pane.getImportsPanel();
    		    	   // The imports panel receives only the import name, for example "a.b.C", and
    		    	   // does its own marking.
    		    	   imp.setInvalidImport(errItem);
    		       }
    		}
        });

        jPanel3.add(checkConfigButton);

        add(jPanel3, BorderLayout.NORTH);

    }
    // </editor-fold>//GEN-END:initComponents

    private String findError(int lineNum, String reconstituted) {

        // Maps a 1-based line number of the reconstituted text to "section/entry" or
        // "imports/name". A line without "=" inside a block continues the value of the last
        // entry above it. Returns null if the text has fewer lines than lineNum, or if the line
        // names no entry or import.
        BufferedReader reader = new BufferedReader(new StringReader(reconstituted));
        
        // The first line is read before the loop; each later read happens at the end of a
        // non-target iteration, and the target line returns before reading further.
        String line = null;
        try {
            line = reader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        // bracketCount is the block nesting depth, currentSection the name of the outermost block
        // opened last, and lastEntry the last "name =" seen inside a block.
        int bracketCount = 0;
        String currentSection = null;
        String badEntry = null; 
        String lastEntry = null;
        
        int lineCount = 0;
        while (line != null) {
                lineCount++;
                // Lines before the target only update the state above; the target line is the only
                // one that yields a result.
                if (lineCount == lineNum) {
                    // this is the error line
                    System.out.println("Bad Line found: " + line);
                    
                    // The "=" test runs on the target line untrimmed, and the name before "=" is
                    // trimmed, so "  port = 4160;" in section "service" gives "service/port".
                    if (line.indexOf("=") != -1) {
                    
                        badEntry = line.substring(0,line.indexOf("=")).trim();
                        System.out.println(currentSection + "/" + badEntry);
                        return currentSection + "/" + badEntry;
                    } else if (bracketCount > 0 && lastEntry != null) {
                        return currentSection + "/" + lastEntry;
                    } else {
                        // this would indicate that the line number is pointing to
                        // a problem with the 'imports' section
                        System.out.println("Line: " + line);
                        // A line without "=" outside a block is taken to be an import. Its name
                        // runs from seven characters past "import" up to ";". For "import a.b.C;"
                        // the result is "a.b.C". Any other line, such as a section header, names
                        // no entry.
                        if (line.indexOf("import") == -1 || line.indexOf(";") == -1) return null;
                        badEntry = line.substring(line.indexOf("import") + 7, line.indexOf(";"));
                        return "imports/" + badEntry;
                    }
                            
                } else {
                    // count declaration sections, this will allow us to find the current
                    // section being defined and highlight the problem
                    line = line.trim();
                    // Entry names are recorded only at depth one or more, so lines outside any
                    // block never become lastEntry.
                    if (bracketCount > 0 && line.indexOf("=") != -1) {
                        lastEntry = line.substring(0, line.indexOf("=")).trim();
                    }
                    // A trimmed line ending in "{" with no "=" opens a block. Only reaching depth
                    // one sets the section name and clears lastEntry: "service {" gives "service",
                    // while nested blocks keep the outer name.
                    if (line.endsWith("{") && line.indexOf("=") == -1) {
                        bracketCount++;
                        if (bracketCount == 1) {
                            currentSection = line.substring(0, line.length() - 1).trim();
                            lastEntry = null;
                            System.out.println("Section found: " + currentSection);
                        }
                        System.out.println("BracketCount=" + bracketCount);
                    }
                    
                    // Each trimmed line ending in "}" closes one level. At depth zero
                    // currentSection keeps its old value until the next block opens.
                    if (line.endsWith("}")) {
                        bracketCount--;
                        if (bracketCount == 0) {
                            System.out.println("Section ended: " + currentSection);
                        }
                        System.out.println("BracketCount=" + bracketCount);
                    }

                    try {
                        // On to the next line; readLine returns null past the last line, which
                        // ends the loop.
                        line = reader.readLine();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }   
                }
          }
        return null;
    }

    private void jList1ValueChanged(javax.swing.event.ListSelectionEvent evt) {//GEN-FIRST:event_jList1ValueChanged
        
        // Acts once the selection has settled, whether made with the mouse or the keyboard, and
        // not when a removal leaves nothing selected.
        if (!evt.getValueIsAdjusting() && jList1.getSelectedIndex() != -1) {
            // The list entry is matched against tab titles, and a tab with that title is reused
            // instead of parsing the file again.
            String filename = (String) dlm.get(jList1.getSelectedIndex());
            
            boolean alreadyOpen = false;
            int alreadyOpenIndex = 0;
            for (int i = 0; i < tb.getTabCount(); i++) {
                if (tb.getTitleAt(i).equals(filename)) {
                    alreadyOpen = true;
                    alreadyOpenIndex = i;
                    break;
                }
            }
            
            if (! alreadyOpen) {
                // displayConfig returns the index of the tab it appends, which is the tab count
                // before the add.
                alreadyOpenIndex = displayConfig(filename);
            }
                          
            jLabel1.setText("Selected File: " + filename);
            // Selecting the tab makes it the one that save, check and close-tab act on.
            tb.setSelectedIndex(alreadyOpenIndex);
        }
    }

    /**
     * Parses the file through ConfigurationHandler and wraps the resulting scan in a
     * ConfigurationFilePanel inside a pane that always shows a vertical scroll bar. It appends a
     * tab titled with the filename and returns its index: with two tabs open the new one is index
     * 2. A parse IOException is only printed, and getScan is still called, so a tab is added even
     * then. It does not check for an existing tab; its callers do that.
     */
    private int displayConfig(String filename) {

        JScrollPane pane = new JScrollPane();
        
        pane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        
        ConfigurationHandler fscan = new ConfigurationHandler(filename);
        try {
            fscan.parse();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        ConfigurationFileScan scan = fscan.getScan();

        pane.setViewportView(new ConfigurationFilePanel(scan));
        int alreadyOpenIndex = tb.getTabCount();
        tb.addTab(filename, pane); 
        return alreadyOpenIndex;
    }
    
    /**
     * Cancel clears selFile, so getSelectedConfigFile returns null after it.
     */
    private void jButton2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton2ActionPerformed
        selFile = null;
    }//GEN-LAST:event_jButton2ActionPerformed

    /**
     * The path chosen with Okay; null until then, or after Cancel.
     */
    private String selFile = null;
    
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButton2;
    private javax.swing.JButton addButton;
    private javax.swing.JButton newButton;
    private javax.swing.JButton removeButton;
    private JButton checkConfigButton;

    private javax.swing.JButton checkButton;
    private javax.swing.JButton saveButton;
    private javax.swing.JEditorPane jEditorPane1;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JList jList1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JSplitPane jSplitPane1;
    // End of variables declaration//GEN-END:variables
    
    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed
        // Okay records the file selected in the list as the chosen configuration, if one is.
        if (jList1.getSelectedIndex() != -1) selFile = (String) dlm.get(jList1.getSelectedIndex());
    }//GEN-LAST:event_jButton1ActionPerformed
    
    
   
    
    private void saveConfigFile(ActionEvent evt) {
        
        // The tab title is the path written to. The file is overwritten with the scan's
        // reconstituted text. With no tab open there is nothing to save.
        if (tb.getSelectedIndex() == -1) return;
        String filename = tb.getTitleAt(tb.getSelectedIndex());
      
        try {
            // FileWriter truncates the file as soon as it is opened, before the reconstituted text
            // is written.
            FileWriter writer = new FileWriter(new File(filename));
            
            Object o = tb.getSelectedComponent();
            System.out.println(o.getClass().getName());
            // Same cast chain as the check code: the tab's component is a JScrollPane whose view
            // is a ConfigurationFilePanel.
            JScrollPane spane = (JScrollPane) tb.getSelectedComponent();
            ConfigurationFilePanel pane = (ConfigurationFilePanel) spane.getViewport().getView();

            ConfigurationFileScan scan = pane.getScan();
            
            writer.write(scan.reconstitute());
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the selected path's tab, if one has that title, then drops the path from the list and
     * rewrites the saved list; the file on disk is left as it is.
     */
    private void removeButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_removeButtonActionPerformed
        if (jList1.getSelectedIndex() != -1) {
        
            String filename = (String) dlm.get(jList1.getSelectedIndex());
            
            // remove the tab associated with this filename
            boolean alreadyOpen = false;
            int alreadyOpenIndex = 0;
            for (int i = 0; i < tb.getTabCount(); i++) {
                if (tb.getTitleAt(i).equals(filename)) {
                    alreadyOpen = true;
                    alreadyOpenIndex = i;
                    break;
                }
            }

            if (alreadyOpen) {
                tb.removeTabAt(alreadyOpenIndex);
            }

            // The tab is removed before the list entry, because the filename used to find the tab
            // was read from that entry.
            dlm.remove(jList1.getSelectedIndex());
            saveNames();
        }
    }//GEN-LAST:event_removeButtonActionPerformed

    /**
     * Opens a save dialog that shows directories and files ending in ".config". The approved path
     * is appended as typed, even if it is already listed, and no extension is added. An empty file
     * is then written at that path, which also empties an existing file there.
     */
    private void newButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_newButtonActionPerformed
        JFileChooser chooser = new JFileChooser();
        GuiUtils.setLabelFonts(chooser);
        chooser.setFileFilter(new FileFilter() {
            public boolean accept(File f) {
                if (f.isDirectory()) {
                    return true;
                }
                return f.getAbsolutePath().endsWith(".config");
            }
            public String getDescription()
            {
                return "Jini Configuration files (*.config)";
            }
        });
        chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        int option = chooser.showSaveDialog(this);
        if (option == JFileChooser.APPROVE_OPTION) {
            // The path is added to the list before the file is written, so it stays listed even if
            // writing fails.
            dlm.addElement(chooser.getSelectedFile().getPath());
            
            // create the file
            try {
                FileWriter w = new FileWriter(chooser.getSelectedFile());
                
                w.flush();
                w.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            
            saveNames();
        }
    }//GEN-LAST:event_newButtonActionPerformed

    /**
     * Opens a dialog with the same filter as New and appends the approved path to the list and the
     * saved file; the file is not opened until its entry is selected.
     */
    private void addButtonActionPerformed(ActionEvent evt) {
       
        JFileChooser chooser = new JFileChooser();
        GuiUtils.setLabelFonts(chooser);
        chooser.setFileFilter(new FileFilter() {
            public boolean accept(File f) {
                if (f.isDirectory()) {
                    return true;
                }
                return f.getAbsolutePath().endsWith(".config");
            }
            public String getDescription()
            {
                return "Jini Configuration files (*.config)";
            }
        });
        chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        int option = chooser.showOpenDialog(this);
        if (option == JFileChooser.APPROVE_OPTION) {
            dlm.addElement(chooser.getSelectedFile().getPath());
            saveNames();
        }
    }
    
    /**
     * Called by whatever hosts this panel after Okay or Cancel; it returns null if Okay was
     * pressed with nothing selected.
     */
    public String getSelectedConfigFile() {
        return selFile;
    }
    
    /**
     * Writes one path per line to launchList.dat in the .lamplighter directory under the user's
     * home, in list order. That directory is created if it is missing.
     */
    private void saveNames() {
        // saveout the configuration names so that this list can be reloaded
        // the next time the utility is used
        
        try {
            // The settings directory is .lamplighter under the user's home, the same location
            // loadNames reads from.
            File lamplightersettings = new File(System.getProperty("user.home") + 
                    File.separator + ".lamplighter");
            lamplightersettings.mkdirs();
            
            // FileWriter replaces the old file, so after each save it holds exactly the current
            // list, one path per line.
            BufferedWriter writer = new BufferedWriter(new FileWriter(new File(lamplightersettings, "launchList.dat")));
            
            for (int i = 0; i < dlm.getSize(); i++) {
                writer.write((String) dlm.get(i));
                writer.newLine();
                writer.flush();
            }
            writer.close();
            
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Reads launchList.dat one path per line and appends each to dlm in file order. A missing file
     * leaves the list empty, and listed paths are not checked for existence on disk.
     */
    private void loadNames() {
        File lamplightersettings = new File(System.getProperty("user.home") + 
                File.separator + ".lamplighter");
        
        File f = new File(lamplightersettings, "launchList.dat");
        if (f.exists()) {
            try {
                BufferedReader reader = new BufferedReader(new FileReader(f));
                
                String line = reader.readLine();
                while (line != null) {
                    if (line != null) {
                        dlm.addElement(line);
                    }
                    line = reader.readLine();
                }
                
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
