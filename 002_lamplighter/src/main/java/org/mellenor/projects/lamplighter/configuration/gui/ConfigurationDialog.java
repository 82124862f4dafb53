/*
 * Shows a persistent list of configuration file paths and opens each one as a tab holding a
 * ConfigurationFilePanel built from a parsed scan. When Okay is pressed, the dialog returns the
 * path of the selected tab. The list model dlm is the shared state: it is filled from
 * launchList.dat in the user's home folder at construction, and every add, new or remove rewrites
 * that file through saveNames. Each tab is titled with its file path, and save, check, Okay and
 * close-tab all find their file through the selected tab's title. The Check button loads a Jini
 * configuration checker by reflection, feeds it text rebuilt from the scan, and maps each reported
 * line number back to a section/entry pair so the matching label or import can be marked.
 */
package org.mellenor.projects.lamplighter.configuration.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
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
import javax.swing.JFileChooser;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.filechooser.FileFilter;

import org.mellenor.projects.lamplighter.configuration.scan.ConfigurationFileScan;
import org.mellenor.projects.lamplighter.configuration.scan.ConfigurationHandler;
import org.mellenor.projects.lamplighter.launcher.FirstTimeLauncher;

public class ConfigurationDialog extends javax.swing.JDialog
{
    /**
     * Paths shown in the left list; jList1 is built over this model, so changes appear at once,
     * and its order is the order saveNames writes. Only the filename constructor checks for
     * duplicates; Add and New append whatever path is chosen.
     */
    DefaultListModel dlm = new DefaultListModel();
    /**
     * One tab per open file, titled with its path; that title is the key used to find an already
     * open file and to name the file that Save writes and Okay returns.
     */
    JTabbedPane tb = new JTabbedPane(JTabbedPane.BOTTOM);
    
    /**
     * A Dialog to choose a Jini configuration file
     *  This constructor will cause the config file
     *  to be immediately scanned and displayed in the 
     *  dialog and an option to supply the File to a caller
     *  program.
     *    
     * @param filename The name of an initial config file to feature in the dialog
     */
    public ConfigurationDialog(java.awt.Frame parent, boolean modal, String filename)
    {
        // Runs initComponents and loadNames first, so the saved list is already in dlm before the
        // contains check below.
        this(parent, modal);
        // The path is compared and stored in absolute form; for example "a.config" run from
        // /home/u becomes /home/u/a.config.
        String initFile = new File(filename).getAbsolutePath();
        
        System.out.println("InitFile: " + initFile);
       
       
        // The path is appended and the list file rewritten only when it is new, so reopening the
        // same file does not duplicate the entry.
        if (!dlm.contains(initFile))
        {
            dlm.addElement(initFile);
            saveNames();
        }
        
        // No tab exists yet, so this file becomes tab 0; the list selection is left unchanged.
        displayConfig(initFile);
    }
    /**
     * A Dialog to choose a Jini configuration file
     *  from the list of previously used files.
     */
    public ConfigurationDialog(java.awt.Frame parent, boolean modal)
    {
        // Layout is built before loadNames, because the list model is attached to jList1 inside
        // initComponents.
        super(parent, modal);
        initComponents();
        loadNames();
    }
    
    /**
     * Builds three areas: a south bar with a status label and Okay/Cancel, a central split pane
     * with the path list on the left and the tabs on the right, and a north toolbar whose buttons
     * each delegate to a handler below or run inline code.
     */
    private void initComponents()
    {
        setTitle("Jini Configuration Chooser");
        tb.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));

        jPanel2 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jButton1 = new javax.swing.JButton();
        jButton2 = new javax.swing.JButton();
        jSplitPane1 = new javax.swing.JSplitPane();
        jScrollPane1 = new javax.swing.JScrollPane();
        // The list is bound to dlm here, so every later dlm change shows without further calls.
        jList1 = new javax.swing.JList(dlm);
        jList1.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        jPanel1 = new javax.swing.JPanel();
        jScrollPane2 = new javax.swing.JScrollPane();
        jEditorPane1 = new javax.swing.JEditorPane();
        jPanel4 = new javax.swing.JPanel();
        checkButton = new javax.swing.JButton();
        saveButton = new javax.swing.JButton();
        jPanel3 = new javax.swing.JPanel();
        addButton = new javax.swing.JButton();
        newButton = new javax.swing.JButton();
        removeButton = new javax.swing.JButton();

        // Closing the window disposes it without touching selFile, so the result stays null unless
        // Okay has set it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        jPanel2.setLayout(new java.awt.GridBagLayout());

        jPanel2.setBorder(new javax.swing.border.EtchedBorder());
        java.awt.GridBagConstraints gridBagConstraints1;
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 1.0;
        jPanel2.add(jLabel1, gridBagConstraints1);

        jButton1.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        jButton1.setMnemonic('O');
        jButton1.setText("Okay");
        jButton1.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jButton1ActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.insets = new java.awt.Insets(12, 6, 12, 0);
        jPanel2.add(jButton1, gridBagConstraints1);

        jButton2.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        jButton2.setText("Cancel");
        jButton2.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jButton2ActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.insets = new java.awt.Insets(12, 6, 12, 12);
        jPanel2.add(jButton2, gridBagConstraints1);

        getContentPane().add(jPanel2, java.awt.BorderLayout.SOUTH);

        // Gives the path list 200 pixels before the divider.
        jSplitPane1.setDividerLocation(200);
        jList1.addListSelectionListener(new javax.swing.event.ListSelectionListener()
        {
            public void valueChanged(javax.swing.event.ListSelectionEvent evt)
            {
                jList1ValueChanged(evt);
            }
        });

        jList1.setBackground(new java.awt.Color(224, 224, 255));
        jScrollPane1.setViewportView(jList1);

        jSplitPane1.setLeftComponent(jScrollPane1);

        jPanel1.setLayout(new java.awt.BorderLayout());

        jPanel1.add(tb, java.awt.BorderLayout.CENTER);

        jPanel4.setLayout(new java.awt.FlowLayout(FlowLayout.RIGHT));
        saveButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
        saveButton.setMnemonic('S');
        saveButton.setToolTipText("Save");
        // Icons are resolved relative to this class's package through getResource.
        saveButton.setIcon(new ImageIcon(getClass().getResource("images/Save24.gif")));
        saveButton.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        saveButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                saveConfigFile(evt);
            }
        });

        jSplitPane1.setRightComponent(jPanel1);
        getContentPane().add(jSplitPane1, java.awt.BorderLayout.CENTER);

        jPanel3.setLayout(new java.awt.FlowLayout(FlowLayout.LEFT));
        addButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
        addButton.setMnemonic('A');
        addButton.setToolTipText("Add");
        addButton.setIcon(new ImageIcon(getClass().getResource("images/Add24.gif")));
        addButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                addButtonActionPerformed(evt);
            }
        });

        jPanel3.add(addButton);

        newButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
        newButton.setMnemonic('N');
        newButton.setToolTipText("New");
        newButton.setIcon(new ImageIcon(getClass().getResource("images/New24.gif")));
        newButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                newButtonActionPerformed(evt);
            }
        });

        jPanel3.add(newButton);
        
        javax.swing.JButton templateButton = new javax.swing.JButton();
        templateButton.setToolTipText("Manage configuration Templates");
        templateButton.setIcon(new ImageIcon(getClass().getResource("images/History24.gif")));
        templateButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
        templateButton.setMnemonic('T');
        templateButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                // The template dialog is modal, so this handler blocks until that dialog is
                // closed.
                ComponentDefinitionDialog dlg = new ComponentDefinitionDialog();
                dlg.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
                dlg.setSize(800,400);
                dlg.setModal(true);
                dlg.setVisible(true);
            }
        });
        jPanel3.add(templateButton);
        jPanel3.add(saveButton);


        removeButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
        removeButton.setMnemonic('R');
        removeButton.setToolTipText("Remove");
        removeButton.setIcon(new ImageIcon(getClass().getResource("images/Delete24.gif")));
        removeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                removeButtonActionPerformed(evt);
            }
        });

        jPanel3.add(removeButton);

        javax.swing.JButton closeTabButton = new javax.swing.JButton();
        closeTabButton.setToolTipText("Close the active tab");
        closeTabButton.setMnemonic('C');        
        closeTabButton.setIcon(new ImageIcon(getClass().getResource("images/Stop24.gif")));
        closeTabButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
        closeTabButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                // An index of -1 means no tab is open. Closing a tab only drops its view; the list
                // entry stays.
                if (tb.getSelectedIndex() != -1)
                {
                    tb.removeTabAt(tb.getSelectedIndex());

                }
            }
        });


        jLabel1.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
        jPanel3.add(closeTabButton);
        checkConfigButton = new JButton("Check");
        checkConfigButton.setSize(getWidth(), closeTabButton.getHeight());
        checkConfigButton.setToolTipText("Check the config file for errors");
        checkConfigButton.setIcon(new ImageIcon(getClass().getResource("images/button2.png")));
        checkConfigButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
        checkConfigButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                // Declared outside the try so the InvocationTargetException handler can map a line
                // number against the same rebuilt text.
                String recon = null;
                try
                {
                    Class cl = null;
                    Class configFile = null;
                    String cpath = System.getProperty("java.class.path");
                    ClassLoader deferLoadingTo = null;
                    // The checker classes are loaded by name from the chosen loader, so this file
                    // needs no compile-time link to them. If the class path names
                    // jsk-platform.jar, the thread's context loader is used; otherwise the
                    // launcher's loader is used.
                    if( cpath.indexOf("jsk-platform.jar") != -1)
                    {
                        deferLoadingTo = Thread.currentThread().getContextClassLoader();
                    }
                    else
                    {
                        deferLoadingTo = FirstTimeLauncher.classLoader;
                    }
                    // Passing true runs the class's static initialisers. If the chosen loader
                    // cannot see the class, ClassNotFoundException is caught below and only
                    // printed.
                    cl = Class.forName("com.sun.jini.tool.CheckConfigurationFile", true, deferLoadingTo);
                    configFile = Class.forName("net.jini.config.ConfigurationFile", true, deferLoadingTo);

                    // An open tab is required. The tab must be a JScrollPane whose view is a
                    // ConfigurationFilePanel. With no tab open there is nothing to check.
                    JScrollPane spane = (JScrollPane) tb.getSelectedComponent();
                    if (spane == null) return;
                    // Earlier warnings are removed first, so after this check only the problems it
                    // reports are marked.
                    clearErrorIcons(spane);
                    // The signature is check(ConfigurationFile, Properties, ClassLoader,
                    // PrintStream); getMethod throws NoSuchMethodException if the class has no
                    // such public method.
                    Method m = cl.getMethod("check", new Class[]{configFile, Properties.class, ClassLoader.class, PrintStream.class});
                    if (m != null)
                    {
                        System.out.println("Configuration Checking Enabled");
                        ConfigurationFilePanel cfpane = (ConfigurationFilePanel) spane.getViewport().getView();
                        ConfigurationFileScan scan = cfpane.getScan();
                        StringWriter writer = new StringWriter();
                        // The text is rebuilt from the in-memory scan rather than read from disk,
                        // so unsaved edits are checked and all reported line numbers refer to this
                        // text.
                        writer.write(scan.reconstitute());
                        writer.flush();
                        try
                        {
                            writer.close();
                        }
                        catch (IOException e1)
                        {
                            e1.printStackTrace();
                        }

                        // The checker may resolve classes through the thread's context loader, so
                        // it is pointed at the same loader that found the checker. It stays set
                        // after this handler returns.
                        Thread.currentThread().setContextClassLoader(deferLoadingTo);

                        recon = writer.getBuffer().toString();

                        StringWriter errWriter = new StringWriter();

                        // the checker's report is written to a temporary file and read back line by line
                        File errFile = File.createTempFile("cnf", "err");
                        // The checker's PrintStream writes into this buffered stream, which is
                        // backed by the temporary file.
                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(errFile));

                        StringReader reader = new StringReader(writer.getBuffer().toString());
                        // The ConfigurationFile(Reader, String[]) constructor parses the text as
                        // it is built; the empty array supplies no overrides. A syntax error
                        // surfaces as a ConfigurationException wrapped in
                        // InvocationTargetException by newInstance.
                        Constructor configFileConstructor = configFile.getConstructor(new Class[]{Reader.class, String[].class});
                        Object configFileInstance = configFileConstructor.newInstance(new Object[]{reader, new String[0]});

                        // check is invoked statically, so there is no target object; the
                        // Properties argument is null.
                        m.invoke(null, new Object[]{configFileInstance
                                                   , null
                                                   , deferLoadingTo
                                                   , new PrintStream(bos)

                        });

                        // Flushed and closed before the file is reopened, so the reader sees the
                        // whole report.
                        bos.flush();
                        bos.close();

                        BufferedReader errReader = new BufferedReader(new FileReader(errFile));
                        String errLine = errReader.readLine();

                        // An empty report is the only case that turns the button green.
                        if (errLine == null)
                        {
                            System.out.println("No problems detected");

                            checkConfigButton.setIcon(new ImageIcon(getClass().getResource("images/greenbutton.png")));
                        }

                        while (errLine != null)
                        {
                            checkConfigButton.setIcon(new ImageIcon(getClass().getResource("images/redbutton.png")));
                            System.err.println(errLine);
                            if (errLine.startsWith("problem"))
                            {
                                String locationLine = errReader.readLine().trim();
                                String linenum = locationLine.substring(locationLine.indexOf("Line") + 5, locationLine.indexOf(":"));
                                // findError may return null, and highlightError then marks
                                // nothing.
                                highlightError(findError(Integer.parseInt(linenum), recon), errLine);
                            }
                            errLine = errReader.readLine();
                        }

                        errReader.close();

                        System.out.println("Check completed");
                    }
                }
                catch (ClassNotFoundException e)
                {
                    e.printStackTrace();
                }
                catch (SecurityException e)
                {
                    e.printStackTrace();
                }
                catch (NoSuchMethodException e)
                {
                    e.printStackTrace();
                }
                catch (IllegalArgumentException e)
                {
                    e.printStackTrace();
                }
                catch (IllegalAccessException e)
                {
                    e.printStackTrace();
                }
                catch (InvocationTargetException e)
                {
                    String mesg = e.getCause().getMessage();
                    checkConfigButton.setIcon(new ImageIcon(getClass().getResource("images/redbutton.png")));
                    if (e.getCause().getClass().getName().equals("net.jini.config.ConfigurationException") && mesg.indexOf("Line") != -1)
                    {
                        int linestart = mesg.indexOf("Line");
                        int lineend = mesg.indexOf(":", linestart);
                        String linedata = mesg.substring(linestart + 5, lineend);
                        int number = Integer.parseInt(linedata);
                        // recon is assigned before the ConfigurationFile constructor runs, so it
                        // holds the text the reported line number refers to.
                        String item = findError(number, recon);
                        // Now, highlight the item in the main window
                        highlightError(item, mesg.substring(lineend + 1));
                    }
                    else
                    {
                        e.printStackTrace();
                    }
                }
                catch (InstantiationException e)
                {
                    e.printStackTrace();
                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            // Walks every component panel of the given tab and resets any LabelPanel with its
            // warning on to black, borderless plain text. Markings in the imports panel are not
            // touched here.
            private void clearErrorIcons(JScrollPane spane)
            {
                ConfigurationFilePanel pane = (ConfigurationFilePanel) spane.getViewport().getView();
                List l = pane.getComponentPanels();
                Iterator iter = l.iterator();

                while (iter.hasNext())
                {
                    ComponentPanel cp = (ComponentPanel) iter.next();

                    EntryPanel ep = cp.getEntryPanel();
                    Component[] comps = ep.getComponents();

                    for (int i = 0; i < comps.length; i++)
                    {
                        if (comps[i] instanceof LabelPanel)
                        {
                            LabelPanel label = (LabelPanel) comps[i];

                            if (label.isWarningOn())
                            {
                                label.setBorder(null);
                                label.setWarningIconOff();
                                label.setForeground(Color.BLACK);
                                label.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
                            }
                        }
                    }
                }
            }

            // Expects item as "section/entry", split at the first slash: "svc/port" gives
            // errComponent "svc" and errItem "port". The message is placed unescaped inside an
            // HTML body, so it renders as a tooltip.
            private void highlightError(String item, String message)
            {
                if (item == null) return;
                // split the string at the forward slash
                String errComponent = item.substring(0, item.indexOf("/"));
                String errItem = item.substring(item.indexOf("/") + 1);

                JScrollPane spane = null;

                spane = (JScrollPane) tb.getSelectedComponent();


                StringBuffer tooltipMessage = new StringBuffer();
                tooltipMessage.append("<html><body>");
                tooltipMessage.append(message);

                // Adds hints only for failures to resolve a type, which are usually caused by
                // imports or the class path.
                if (message.trim().startsWith("problem obtaining actual type"))
                {
                    tooltipMessage.append("<br>");
                    tooltipMessage.append("Try one of the following:");
                    tooltipMessage.append("<ul>");
                    tooltipMessage.append("<li>Check your import statements are correct</li>");
                    tooltipMessage.append("<li>Ensure this utility has access to the class (i.e. classpath)</li>");
                    tooltipMessage.append("<li>If the class is fully qualified (i.e. not in the 'import' section)");
                    tooltipMessage.append("<br>Check the spelling of the classname</li>");
                    tooltipMessage.append("</ul>");
                }

                tooltipMessage.append("</body></html>");
                ConfigurationFilePanel pane = (ConfigurationFilePanel) spane.getViewport().getView();

                // "imports/name" marks the import in the imports panel. Any other item marks every
                // label whose text exactly equals the entry name, inside each component panel
                // whose name equals the section.
                if (!item.startsWith("imports"))
                {
                    List l = pane.getComponentPanels();
                    Iterator iter = l.iterator();
                    while (iter.hasNext())
                    {
                        ComponentPanel cp = (ComponentPanel) iter.next();

                        // This loop iterates the config components
                        if (cp.getComponentName().equals(errComponent))
                        {
                            // Found it
                            EntryPanel ep = cp.getEntryPanel();
                            Component[] comps = ep.getComponents();

                            for (int i = 0; i < comps.length; i++)
                            {
                                if (comps[i] instanceof LabelPanel)
                                {
                                    LabelPanel label = (LabelPanel) comps[i];
                                    if (label.getText().equals(errItem))
                                    {
                                        label.setWarningIconOn(tooltipMessage.toString());
                                        // The marking is white text on red with a raised bevel,
                                        // plus the warning icon carrying the tooltip;
                                        // clearErrorIcons reverts it.
                                        label.setForeground(Color.WHITE);
                                        label.setBackground(Color.RED);
                                        label.setBorder(BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED));
                                        label.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
                                    }
                                }
                            }
                        }
                    }
                }
                else
                {
                    ImportsPanel imp = pane.getImportsPanel();
                    imp.setInvalidImport(errItem);
                }
            }
        });

        jPanel3.add(checkConfigButton);


        getContentPane().add(jPanel3, java.awt.BorderLayout.NORTH);


        pack();
    }

    /**
     * Maps a 1-based line number of the rebuilt text to "section/entry", or to "imports/name" when
     * the line has no "=" and lies outside a block. A line without "=" inside a block continues the
     * value of the last entry above it. Returns null if lineNum is past the last line, or if the
     * line names no entry or import.
     */
    private String findError(int lineNum, String reconstituted)
    {
        // Lines are numbered from 1 in the order read here, which matches the rebuilt text handed
        // to the checker.
        BufferedReader reader = new BufferedReader(new StringReader(reconstituted));

        String line = null;
        try
        {
            line = reader.readLine();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // bracketCount is the depth of open "{" header lines. Only a depth-1 header sets
        // currentSection, and lastEntry is tracked only while depth is above zero.
        int bracketCount = 0;
        String currentSection = null;
        String badEntry = null;
        String lastEntry = null;
        int lineCount = 0;


        while (line != null)
        {
            lineCount++;

            // The target line is tested before trimming and before its own braces are counted, so
            // a "{" or "}" on that line does not change the result.
            if (lineCount == lineNum)
            {
                System.out.println("Bad Line found: " + line);
                // this line contains a problem
                if (line.indexOf("=") != -1)
                {
                    // The key is the text before the first "="; for example "  port = 4160;"
                    // inside "svc {" gives "svc/port".
                    badEntry = line.substring(0, line.indexOf("=")).trim();

                    System.out.println(currentSection + "/" + badEntry);

                    return (currentSection + "/" + badEntry);
                }
                // Covers a continuation line of a multi-line value: it is blamed on the nearest
                // entry above it in the same block.
                if (bracketCount > 0 && lastEntry != null)
                {
                    return (currentSection + "/" + lastEntry);
                }
                System.out.println("Line: " + line);
                // The import name lies between "import " and ";". For example, "import a.B;" gives
                // "imports/a.B". Any other line, such as a section header, names no entry.
                if (line.indexOf("import") == -1 || line.indexOf(";") == -1) return null;
                badEntry = line.substring(line.indexOf("import") + 7, line.indexOf(";"));

                return "imports/" + badEntry;
            }

            line = line.trim();
            // The entry name is recorded for every "=" line inside a block, so the continuation
            // case above can use it.
            if (bracketCount > 0 && line.indexOf("=") != -1)
            {
                lastEntry = line.substring(0, line.indexOf("=")).trim();
            }

            // A line ending in "{" that also contains "=" is an entry whose value opens a brace,
            // not a section header, so it is not counted.
            if (line.endsWith("{") && line.indexOf("=") == -1)
            {
                bracketCount++;
                if (bracketCount == 1)
                {
                    // Strips the trailing brace, so "svc {" becomes "svc". lastEntry is cleared so
                    // a continuation line cannot be blamed on an entry from the previous section.
                    currentSection = line.substring(0, line.length() - 1).trim();
                    lastEntry = null;
                    System.out.println("Section found: " + currentSection);
                }
                System.out.println("BracketCount=" + bracketCount);
            }

            // Each line ending in "}" closes one level. currentSection keeps its value after depth
            // returns to 0.
            if (line.endsWith("}"))
            {
                bracketCount--;
                if (bracketCount == 0)
                {
                    System.out.println("Section ended: " + currentSection);
                }
                System.out.println("BracketCount=" + bracketCount);
            }

            try
            {
                line = reader.readLine();
            }
            catch (IOException e1)
            {
                e1.printStackTrace();
            }
        }
        // Reached when lineNum is less than 1 or greater than the number of lines.
        return null;
    }

    private void jList1ValueChanged(javax.swing.event.ListSelectionEvent evt)
    {
        // Acts once the selection has settled, whether made with the mouse or the keyboard,
        // and not when a removal leaves nothing selected.
        if (!evt.getValueIsAdjusting() && jList1.getSelectedIndex() != -1)
        {
            // The model holds paths as Strings; the cast relies on every add going through a path
            // string.
            String filename = (String) dlm.get(jList1.getSelectedIndex());
            boolean alreadyOpen = false;
            int alreadyOpenIndex = 0;
            // Searches the tab titles for the path so a file is parsed and shown only once.
            for (int i = 0; i < tb.getTabCount(); i++)
            {
                if (tb.getTitleAt(i).equals(filename))
                {
                    alreadyOpen = true;
                    alreadyOpenIndex = i;
                    break;
                }
            }

            if (!alreadyOpen)
            {
                // displayConfig returns the new tab's index, so either branch leaves a valid index
                // to select.
                alreadyOpenIndex = displayConfig(filename);

            }

            // The status label and the selected tab both follow the list, so Okay returns the file
            // just picked here.
            jLabel1.setText("Selected File: " + filename);
            tb.setSelectedIndex(alreadyOpenIndex);
            
        }

    }

    /**
     * Parses the file and appends it as a new tab titled with the path, returning that tab's
     * index. A parse IOException is only printed, and whatever scan the handler then holds is
     * still shown.
     */
    private int displayConfig(String filename)
    {
        JScrollPane pane = new JScrollPane();
        
        pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);


        ConfigurationHandler fscan = new ConfigurationHandler(filename);
        try
        {
            fscan.parse();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        ConfigurationFileScan scan = fscan.getScan();

        pane.setViewportView(new ConfigurationFilePanel(scan));

        // The count is read before addTab, so it equals the new tab's index; with two tabs open,
        // the new one is index 2.
        int alreadyOpenIndex = tb.getTabCount();
        tb.addTab(filename, pane);
        return alreadyOpenIndex;
    }
    
    private void jButton2ActionPerformed(java.awt.event.ActionEvent evt)
    {
        // Cancel forces a null result even if a tab is selected.
        selFile = null;
        dispose();
    }
    
    /**
     * Result read by getSelectedConfigFile: the selected tab's path after Okay, otherwise null.
     */
    private String selFile = null;
    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButton2;
    private javax.swing.JButton addButton;
    private javax.swing.JButton newButton;
    private javax.swing.JButton removeButton;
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
    private JButton checkConfigButton;
    
    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt)
    {
        // The result is the selected tab's path, not the list selection; with no tab open there
        // is none.
        if (tb.getSelectedIndex() != -1) selFile = tb.getTitleAt(tb.getSelectedIndex());
        
        // Dispose ends a modal show, returning control to the caller, which then reads selFile.
        dispose();
        
    }
    
    private void saveConfigFile(java.awt.event.ActionEvent evt)
    {
        // The tab title is the target path. The whole file is replaced by the rebuilt text. With
        // no tab open there is nothing to save.
        if (tb.getSelectedIndex() == -1) return;
        String filename = tb.getTitleAt(tb.getSelectedIndex());
        
        try
        {
            // FileWriter truncates the file when opened, before the tab contents are read.
            FileWriter writer = new FileWriter(new File(filename));
            Object o = tb.getSelectedComponent();
            System.out.println(o.getClass().getName());
            // Each tab component is a JScrollPane whose view is the ConfigurationFilePanel created
            // in displayConfig.
            JScrollPane spane = (JScrollPane) tb.getSelectedComponent();
            ConfigurationFilePanel pane = (ConfigurationFilePanel) spane.getViewport().getView();
            ConfigurationFileScan scan = pane.getScan();
            writer.write(scan.reconstitute());
            writer.flush();
            writer.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        
    }

    
    /**
     * Removes the selected path from the list, closes its tab if one is open, and rewrites the
     * list file. The configuration file itself is left on disk.
     */
    private void removeButtonActionPerformed(java.awt.event.ActionEvent evt)
    {
        if (jList1.getSelectedIndex() != -1)
        {
            
            String filename = (String) dlm.get(jList1.getSelectedIndex());
            
            boolean alreadyOpen = false;
            int alreadyOpenIndex = 0;
            for (int i = 0; i < tb.getTabCount(); i++)
            {
                if (tb.getTitleAt(i).equals(filename))
                {
                    alreadyOpen = true;
                    alreadyOpenIndex = i;
                    break;
                }
            }
            if (alreadyOpen)
            {
                tb.removeTabAt(alreadyOpenIndex);
            }
            
            // Removing the entry clears the selection, which jList1ValueChanged ignores because
            // the index is then -1.
            dlm.remove(jList1.getSelectedIndex());
            saveNames();
        }
        
    }
    
    /**
     * Uses a save dialog to pick a path, appends it to the list, and creates it as an empty file;
     * choosing an existing file truncates it to zero length. The filter only limits what the
     * chooser shows, and no ".config" suffix is added.
     */
    private void newButtonActionPerformed(java.awt.event.ActionEvent evt)
    {
        JFileChooser chooser = new JFileChooser();
        GuiUtils.setLabelFonts(chooser);
        chooser.setFileFilter(new FileFilter()
        {
            public boolean accept(File f)
            {
                if (f.isDirectory())
                {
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
        if (option == JFileChooser.APPROVE_OPTION)
        {
            // The path is added before the file is written, so it stays in the list even if the
            // write fails.
            dlm.addElement(chooser.getSelectedFile().getPath());
            
            try
            {
                FileWriter w = new FileWriter(chooser.getSelectedFile());
                w.flush();
                w.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            saveNames();
        }
    }        
    
    /**
     * Same chooser setup as New, but uses an open dialog and never writes to the chosen file; the
     * path is appended without a duplicate check.
     */
    private void addButtonActionPerformed(java.awt.event.ActionEvent evt)
    {
        JFileChooser chooser = new JFileChooser();
        GuiUtils.setLabelFonts(chooser);
        chooser.setFileFilter(new FileFilter()
        {
            public boolean accept(File f)
            {
                if (f.isDirectory())
                {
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
        if (option == JFileChooser.APPROVE_OPTION)
        {
            dlm.addElement(chooser.getSelectedFile().getPath());                
            saveNames();
        }
    }
    
    /**
     * @param args the command line arguments
     */
    public static void main(String args[])
    {
        try
        {
            // A look-and-feel failure is only printed, and the dialog still opens with the default
            // look and feel.
            UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (InstantiationException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (UnsupportedLookAndFeelException e)
        {
            e.printStackTrace();
        }
        
        ConfigurationDialog dlg = new ConfigurationDialog(new javax.swing.JFrame(), true);
        dlg.setSize(400,350);
        dlg.show();
        System.out.println("Selected file is: " + dlg.getSelectedConfigFile());
        System.exit(0);
        
    }
    
    /**
     * Meaningful after the dialog is disposed: null after Cancel or a window close, otherwise the
     * path of the tab selected at Okay.
     */
    public String getSelectedConfigFile()
    {
        return this.selFile;
    }
    
    /**
     * Rewrites the whole list to launchList.dat in ~/.lamplighter, one path per line, in list
     * order. The folder is created if it is missing.
     */
    private void saveNames()
    {
        try
        {
        	File lamplightersettings = new File(System.getProperty("user.home") + File.separator + ".lamplighter");
        	// mkdirs does nothing if the folder exists, so this is safe on every call.
        	lamplightersettings.mkdirs();
            BufferedWriter writer = new BufferedWriter(new FileWriter(new File(lamplightersettings, "launchList.dat")));
            for (int i = 0; i < dlm.getSize(); i++)
            {
                writer.write((String) dlm.get(i));
                writer.newLine();
                // Flushing after each line pushes the text written so far to the file as the loop
                // runs.
                writer.flush();
            }
            writer.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Appends each line of launchList.dat to dlm in file order, so the list matches what saveNames
     * last wrote; empty lines become empty entries. If the file does not exist, the list stays
     * empty.
     */
    private void loadNames()
    {
    	File lamplightersettings = new File(System.getProperty("user.home") + File.separator + ".lamplighter");
        File f = new File(lamplightersettings, "launchList.dat");
        if (f.exists())
        {
            try
            {
                BufferedReader reader = new BufferedReader(new FileReader(f));
                String line = reader.readLine();
                
                while (line != null)
                {
                    if(line != null)
                        dlm.addElement(line);
                    
                    line = reader.readLine();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }


}
